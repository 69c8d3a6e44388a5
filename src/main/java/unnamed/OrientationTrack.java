package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** Per-frame orientation/position recorder that interpolates between recorded frames. */
public final class OrientationTrack {

    // --- Current frame state (written by setFromMatrix / interpolate) ---
    public float qx;                     // current frame quaternion x-component
    public float qy;                     // current frame quaternion y-component
    public float qz;                     // current frame quaternion z-component
    public float qw;                     // current frame quaternion w-component
    public float posX;                   // current frame world-space position x
    public float posY;                   // current frame world-space position y
    public float posZ;                   // current frame world-space position z

    // --- Playback interpolation endpoints (set by interpolate) ---
    public float interpX;                // interpolated quaternion x
    public float interpY;                // interpolated quaternion y
    public float interpZ;                // interpolated quaternion z
    public float interpW;                // interpolated quaternion w
    public float startX;                 // quaternion x at interval start
    public float startY;                 // quaternion y at interval start
    public float startZ;                 // quaternion z at interval start
    public float startW;                 // quaternion w at interval start
    public float startPosX;              // position x at interval start
    public float startPosY;              // position y at interval start
    public float startPosZ;              // position z at interval start
    public float outX;                   // output interpolated position x
    public float outY;                   // output interpolated position y
    public float outZ;                   // output interpolated position z

    // --- Saved initial state for rewind ---
    public float savedQx;                // saved initial quaternion x for rewind
    public float savedQy;                // saved initial quaternion y for rewind
    public float savedQz;                // saved initial quaternion z for rewind
    public float savedQw;                // saved initial quaternion w for rewind
    public float savedPosX;              // saved initial position x for rewind
    public float savedPosY;              // saved initial position y for rewind
    public float savedPosZ;              // saved initial position z for rewind

    public float[] savedQuat;            // quaternion component scratch buffer

    public int[] axisOrder = {1, 2, 0};  // Shepperd rotation-matrix cycle index permutation {1,2,0}
    public long nextFrameTime;           // timestamp of the frame read last
    public long lastFrameTime;           // timestamp of the frame before it
    public long lastRecordTime;          // timestamp at which a frame was captured last
    public long captureInterval;         // minimum time between captured frames
    public long defaultRecordLimit;      // value recordLimit is reset to
    public long recordLimit;             // frames are only captured before this time
    private int frameSpeedX;             // first byte value of the frame read last, times 5
    private int frameSpeedY;             // second byte value of the frame read last, times 5
    public int cursorStage;              // first int value of the frame read last
    public int cursorRank;               // second int value of the frame read last

    private ByteArrayOutputStream recordBuffer; // recording byte buffer
    private DataOutputStream recordWriter;
    private ByteArrayInputStream playBuffer;    // playback byte buffer
    private DataInputStream playReader;

    public OrientationTrack(long interval, long limit) {
        captureInterval = interval;
        recordLimit = limit;
        defaultRecordLimit = limit;
        recordBuffer = null;
        recordWriter = null;
        playReader = null;
        playBuffer = null;
        savedQuat = new float[4];
        lastRecordTime = 0L;
        cursorStage = 0;
        cursorRank = 0;
    }

    /** Updates quaternion/position from a rotation matrix (Shepperd's method). */
    public final void setFromMatrix(float[] matrix) {
        float trace = matrix[0] + matrix[4] + matrix[8];
        if (trace > 0.0f) {
            float scale = (float) Math.sqrt(trace + 1.0f);
            qw = scale / 2.0f;
            scale = 0.5f / scale;
            qx = (matrix[7] - matrix[5]) * scale;
            qy = (matrix[2] - matrix[6]) * scale;
            qz = (matrix[3] - matrix[1]) * scale;
        } else {
            int axisA = 0;
            if (matrix[4] > matrix[0]) {
                axisA = 1;
            }
            if (matrix[8] > matrix[axisA * 4]) {
                axisA = 2;
            }
            int axisB = axisOrder[axisA];
            int axisC = axisOrder[axisB];
            float scale = (float) Math.sqrt(
                    matrix[axisA * 4] - (matrix[axisB * 4] + matrix[axisC * 4]) + 1.0);
            savedQuat[axisA] = scale * 0.5f;
            if (scale != 0.0d) {
                scale = 0.5f / scale;
            }
            savedQuat[3] = (matrix[axisB + axisC * 3] - matrix[axisC + axisB * 3]) * scale;
            savedQuat[axisB] = (matrix[axisA + axisB * 3] + matrix[axisB + axisA * 3]) * scale;
            savedQuat[axisC] = (matrix[axisA + axisC * 3] + matrix[axisC + axisA * 3]) * scale;
            qx = savedQuat[0];
            qy = savedQuat[1];
            qz = savedQuat[2];
            qw = savedQuat[3];
        }
        float length = (float) Math.sqrt(qx * qx + qy * qy + qz * qz + qw * qw);
        qx /= length;
        qy /= length;
        qz /= length;
        qw /= length;
        savedQx = qx;
        savedQy = qy;
        savedQz = qz;
        savedQw = qw;
        posX = matrix[9];
        posY = matrix[10];
        posZ = matrix[11];
        savedPosX = posX;
        savedPosY = posY;
        savedPosZ = posZ;
        lastFrameTime = 0L;
        nextFrameTime = 0L;
        recordLimit = defaultRecordLimit;
        cursorStage = 0;
        cursorRank = 0;
    }

    /** Sets playback data stream (null clears playback buffer). */
    public final void setPlayback(byte[] data) {
        if (data == null) {
            recordBuffer = null;
            recordWriter = null;
            playReader = null;
            playBuffer = null;
        } else {
            playBuffer = new ByteArrayInputStream(data);
            playReader = new DataInputStream(playBuffer);
            recordBuffer = null;
            recordWriter = null;
        }
        lastFrameTime = 0L;
        nextFrameTime = 0L;
        lastRecordTime = 0L;
        recordLimit = defaultRecordLimit;
    }

    /** Records one frame immediately, then stops further recording. */
    public final void beginRecord(float[] matrix, long time, int amplitudeX,
                                   int amplitudeY, int stage, int rank, int reserved) {
        lastRecordTime = time - captureInterval;
        recordFrame(matrix, time, amplitudeX, amplitudeY, stage, rank, reserved);
        recordLimit = 0L;
    }

    /** Captures current vehicle state at configured interval. */
    public final void recordFrame(float[] matrix, long time, int amplitudeX,
                                   int amplitudeY, int stage, int rank, int reserved) {
        float trace = matrix[0] + matrix[4] + matrix[8];
        if (time >= recordLimit) {
            return;
        }
        if (time >= recordLimit || time - lastRecordTime < captureInterval) {
            return;
        }
        lastRecordTime = time;
        if (recordBuffer == null) {
            recordBuffer = new ByteArrayOutputStream();
            recordWriter = new DataOutputStream(recordBuffer);
            playReader = null;
            playBuffer = null;
        }
        if (trace > 0.0f) {
            float scale = (float) Math.sqrt(trace + 1.0f);
            qw = scale / 2.0f;
            scale = 0.5f / scale;
            qx = (matrix[7] - matrix[5]) * scale;
            qy = (matrix[2] - matrix[6]) * scale;
            qz = (matrix[3] - matrix[1]) * scale;
        } else {
            int axisA = 0;
            if (matrix[4] > matrix[0]) {
                axisA = 1;
            }
            if (matrix[8] > matrix[axisA * 4]) {
                axisA = 2;
            }
            int axisB = axisOrder[axisA];
            int axisC = axisOrder[axisB];
            float scale = (float) Math.sqrt(
                    matrix[axisA * 4] - (matrix[axisB * 4] + matrix[axisC * 4]) + 1.0);
            savedQuat[axisA] = scale * 0.5f;
            if (scale != 0.0d) {
                scale = 0.5f / scale;
            }
            savedQuat[3] = (matrix[axisB + axisC * 3] - matrix[axisC + axisB * 3]) * scale;
            savedQuat[axisB] = (matrix[axisA + axisB * 3] + matrix[axisB + axisA * 3]) * scale;
            savedQuat[axisC] = (matrix[axisA + axisC * 3] + matrix[axisC + axisA * 3]) * scale;
            qx = savedQuat[0];
            qy = savedQuat[1];
            qz = savedQuat[2];
            qw = savedQuat[3];
        }
        float length = (float) Math.sqrt(qx * qx + qy * qy + qz * qz + qw * qw);
        qx /= length;
        qy /= length;
        qz /= length;
        qw /= length;
        try {
            recordWriter.writeInt(Float.floatToIntBits(qx));
            recordWriter.writeInt(Float.floatToIntBits(qy));
            recordWriter.writeInt(Float.floatToIntBits(qz));
            recordWriter.writeInt(Float.floatToIntBits(qw));
            recordWriter.writeInt(Float.floatToIntBits(matrix[9]));
            recordWriter.writeInt(Float.floatToIntBits(matrix[10]));
            recordWriter.writeInt(Float.floatToIntBits(matrix[11]));
            recordWriter.writeLong(time);
            recordWriter.writeByte(amplitudeX / 5);
            recordWriter.writeByte(amplitudeY / 5);
            recordWriter.writeInt(stage);
            recordWriter.writeInt(rank);
            recordWriter.writeInt(reserved);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /** Rewinds playback reader and restores initial quaternion/position. */
    public final void rewind() {
        if (playReader == null && recordBuffer != null) {
            playBuffer = new ByteArrayInputStream(recordBuffer.toByteArray());
            playReader = new DataInputStream(playBuffer);
        }
        if (playReader != null) {
            try {
                playReader.reset();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        qx = savedQx;
        qy = savedQy;
        qz = savedQz;
        qw = savedQw;
        posX = savedPosX;
        posY = savedPosY;
        posZ = savedPosZ;
        lastFrameTime = 0L;
        nextFrameTime = 0L;
        lastRecordTime = 0L;
        recordLimit = defaultRecordLimit;
        cursorStage = 0;
        cursorRank = 0;
    }

    /** Interpolates matrix from playback data at the requested time. */
    public final float[] interpolate(float[] matrix, long time) {
        if (playBuffer == null && recordBuffer == null) {
            return matrix;
        }
        try {
            if (playReader != null && nextFrameTime < time && playReader.available() == 0) {
                matrix[10] = -10000.0f;
                return matrix;
            }
            if (playBuffer == null && recordBuffer != null) {
                playBuffer = new ByteArrayInputStream(recordBuffer.toByteArray());
                playReader = new DataInputStream(playBuffer);
            }
            if (nextFrameTime < time && playReader.available() == 0) {
                matrix[10] = -10000.0f;
                return matrix;
            }
            if (nextFrameTime < time) {
                startX = interpX = qx;
                startY = interpY = qy;
                startZ = interpZ = qz;
                startW = interpW = qw;
                startPosX = posX;
                startPosY = posY;
                startPosZ = posZ;
                lastFrameTime = nextFrameTime;
                qx = Float.intBitsToFloat(playReader.readInt());
                qy = Float.intBitsToFloat(playReader.readInt());
                qz = Float.intBitsToFloat(playReader.readInt());
                qw = Float.intBitsToFloat(playReader.readInt());
                posX = Float.intBitsToFloat(playReader.readInt());
                posY = Float.intBitsToFloat(playReader.readInt());
                posZ = Float.intBitsToFloat(playReader.readInt());
                nextFrameTime = playReader.readLong();
                frameSpeedX = playReader.readByte() * 5;
                frameSpeedY = playReader.readByte() * 5;
                cursorStage = playReader.readInt();
                cursorRank = playReader.readInt();
                playReader.readInt();
                return interpolate(matrix, time);
            }
            float ratio = nextFrameTime == lastFrameTime ? 1.0f
                    : (float) (time - lastFrameTime) / (float) (nextFrameTime - lastFrameTime);
            float dot = interpX * qx + interpY * qy + interpZ * qz + interpW * qw;
            if (dot < 0.0f) {
                interpX = startX - ratio * (qx + startX);
                interpY = startY - ratio * (qy + startY);
                interpZ = startZ - ratio * (qz + startZ);
                interpW = startW - ratio * (qw + startW);
            } else {
                interpX = startX + ratio * (qx - startX);
                interpY = startY + ratio * (qy - startY);
                interpZ = startZ + ratio * (qz - startZ);
                interpW = startW + ratio * (qw - startW);
            }
            float length = (float) Math.sqrt(
                    interpX * interpX + interpY * interpY + interpZ * interpZ + interpW * interpW);
            interpX /= length;
            interpY /= length;
            interpZ /= length;
            interpW /= length;
            outX = startPosX + ratio * (posX - startPosX);
            outY = startPosY + ratio * (posY - startPosY);
            outZ = startPosZ + ratio * (posZ - startPosZ);
            double m00 = interpX * interpX;
            double m01 = interpX * interpY;
            double m02 = interpX * interpZ;
            double m03 = interpX * interpW;
            double m11 = interpY * interpY;
            double m12 = interpY * interpZ;
            double m13 = interpY * interpW;
            double m22 = interpZ * interpZ;
            double m23 = interpZ * interpW;
            matrix[0] = (float) (1.0 - 2.0 * (m11 + m22));
            matrix[1] = (float) (2.0 * (m01 - m23));
            matrix[2] = (float) (2.0 * (m02 + m13));
            matrix[3] = (float) (2.0 * (m01 + m23));
            matrix[4] = (float) (1.0 - 2.0 * (m00 + m22));
            matrix[5] = (float) (2.0 * (m12 - m03));
            matrix[6] = (float) (2.0 * (m02 - m13));
            matrix[7] = (float) (2.0 * (m12 + m03));
            matrix[8] = (float) (1.0 - 2.0 * (m00 + m11));
            matrix[9] = outX;
            matrix[10] = outY;
            matrix[11] = outZ;
        } catch (Exception e) {
            e.getMessage();
        }
        return matrix;
    }

    /** Returns the first byte value of the frame read last, scaled by 500. */
    public final float getInterval() {
        return frameSpeedX * 500.0f;
    }
}
