/*
 * Records a moving object's pose as a stream of key frames and plays the frames back with
 * interpolation. setRotation sets the starting pose. recordFrame converts a rotation and
 * translation into a unit quaternion and appends it, with timing and index fields, to an in-memory
 * byte buffer. rewind snapshots that buffer for reading and restores the starting pose.
 * computeMatrix then reads keys as time passes and blends the last two into an output array, which
 * holds a row-major 3x3 rotation in entries 0 to 8 and a translation in 9 to 11.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class MotionRecorder {
    /**
     * Current quaternion: the starting pose after setRotation and rewind, and during playback the
     * key read most recently.
     */
    private float qx;
    private float qy;
    private float qz;
    private float qw;
    private float tx;
    private float ty;
    private float tz;
    /**
     * Last rotation blended by computeMatrix; it also chooses the sign of the next blend.
     */
    private float lerpX;
    private float lerpY;
    private float lerpZ;
    private float lerpW;
    /**
     * Key the playback blends from, copied from the current key when the next key is read.
     */
    private float prevX;
    private float prevY;
    private float prevZ;
    private float prevW;
    private float lerpTx;
    private float lerpTy;
    private float lerpTz;
    private float prevTx;
    private float prevTy;
    private float prevTz;
    /**
     * Starting pose from setRotation; rewind restores it, and it serves as the key before the
     * first recorded one.
     */
    private float savedQx;
    private float savedQy;
    private float savedQz;
    private float savedQw;
    private float savedTx;
    private float savedTy;
    private float savedTz;
    private float[] scratch;
    /**
     * Maps each axis to the next one cyclically, x to y, y to z and z to x, for the quaternion
     * extraction used when the trace is not positive.
     */
    private int[] axisOrder;
    private long keyTime;
    private long prevKeyTime;
    private long lastRecordTime;
    /**
     * recordInterval is the minimum time between recorded frames, and recordLimit is the exclusive
     * upper time bound for recording. record sets the limit to 0; setRotation, rewind and
     * clearRecording restore the default.
     */
    private long recordInterval;
    private long defaultRecordLimit;
    private long recordLimit;
    private int rate;
    private int auxRate;
    private int frameIndex;
    private int subIndex;
    private ByteArrayOutputStream recordBuffer;
    private DataOutputStream recordWriter;
    private ByteArrayInputStream playBuffer;
    private DataInputStream playReader;

    public MotionRecorder(final long time, final long limit) {
        this.axisOrder = new int[] { 1, 2, 0 };
        this.recordInterval = time;
        this.recordLimit = limit;
        this.defaultRecordLimit = limit;
        this.recordBuffer = null;
        this.recordWriter = null;
        this.playReader = null;
        this.playBuffer = null;
        this.scratch = new float[4];
        this.lastRecordTime = 0L;
        this.frameIndex = 0;
        this.subIndex = 0;
    }

    /**
     * Stores the pose in array as the starting pose and resets playback times and indexes. For a
     * positive trace, w comes from the trace: the identity has trace 3, so root is 2, w is 1 and
     * x, y and z are 0. Otherwise the largest diagonal entry picks the component computed first,
     * which keeps the square root argument away from zero.
     */
    public final void setRotation(final float[] array) {
        final float trace = array[0] + array[4] + array[8];
        int axis;
        if (trace > 0.0f) {
            final float root = (float)Math.sqrt(trace + 1.0f);
            this.qw = root / 2.0f;
            final float factor = 0.5f / root;
            this.qx = (array[7] - array[5]) * factor;
            this.qy = (array[2] - array[6]) * factor;
            this.qz = (array[3] - array[1]) * factor;
        }
        else {
            axis = 0;
            if (array[4] > array[0]) {
                axis = 1;
            }
            if (array[8] > array[axis << 2]) {
                axis = 2;
            }
            final int next = this.axisOrder[axis];
            final int last = this.axisOrder[next];
            float root = (float)Math.sqrt(array[axis << 2] - (array[next << 2] + array[last << 2]) + 1.0);
            this.scratch[axis] = root * 0.5f;
            if (root != 0.0) {
                root = 0.5f / root;
            }
            this.scratch[3] = (array[next + last * 3] - array[last + next * 3]) * root;
            this.scratch[next] = (array[axis + next * 3] + array[next + axis * 3]) * root;
            this.scratch[last] = (array[axis + last * 3] + array[last + axis * 3]) * root;
            this.qx = this.scratch[0];
            this.qy = this.scratch[1];
            this.qz = this.scratch[2];
            this.qw = this.scratch[3];
        }
        // Normalising gives unit length even if the matrix is not exactly orthonormal.
        final float length = (float)Math.sqrt(this.qx * this.qx + this.qy * this.qy + this.qz * this.qz + this.qw * this.qw);
        this.savedQx = (this.qx /= length);
        this.savedQy = (this.qy /= length);
        this.savedQz = (this.qz /= length);
        this.savedQw = (this.qw /= length);
        this.savedTx = (this.tx = array[9]);
        this.savedTy = (this.ty = array[10]);
        this.savedTz = (this.tz = array[11]);
        this.prevKeyTime = 0L;
        this.keyTime = 0L;
        this.recordLimit = this.defaultRecordLimit;
        this.frameIndex = 0;
        this.subIndex = 0;
    }

    public final void clearRecording(final byte[] data) {
        this.recordBuffer = null;
        this.recordWriter = null;
        this.playReader = null;
        this.playBuffer = null;
        this.prevKeyTime = 0L;
        this.keyTime = 0L;
        this.lastRecordTime = 0L;
        this.recordLimit = this.defaultRecordLimit;
    }

    /**
     * Writes one frame at once. It gets past the interval check by backdating lastRecordTime, then
     * sets the limit to 0 so later recordFrame calls write nothing until the limit is restored.
     * The frame is still skipped if time is not below the current limit.
     */
    public final void record(final float[] array, final long time, final int rate, final int auxRate, final int frameIndex, final int subIndex, final int extra) {
        this.lastRecordTime = time - this.recordInterval;
        this.recordFrame(array, time, rate, auxRate, frameIndex, subIndex, extra);
        this.recordLimit = 0L;
    }

    /**
     * Appends one 50-byte frame: seven float bit patterns for the quaternion and translation, the
     * time as a long, rate and auxRate divided by 5 in one byte each, and three ints. A frame is
     * written only when time is below recordLimit and at least recordInterval after the previous
     * written frame.
     */
    public final void recordFrame(final float[] array, final long time, final int rate, final int auxRate, final int frameIndex, final int subIndex, final int extra) {
        final float trace = array[0] + array[4] + array[8];
        if (time >= this.recordLimit) {
            return;
        }
        if (time >= this.recordLimit || time - this.lastRecordTime < this.recordInterval) {
            return;
        }
        this.lastRecordTime = time;
        // The first frame after a clear starts a new buffer and drops any play stream built from
        // an older one.
        if (this.recordBuffer == null) {
            this.recordBuffer = new ByteArrayOutputStream();
            this.recordWriter = new DataOutputStream(this.recordBuffer);
            this.playReader = null;
            this.playBuffer = null;
        }
        // Borrows the current quaternion as scratch for the conversion and restores it at the end,
        // so recording during playback leaves the key being blended untouched.
        final float keptX = this.qx, keptY = this.qy, keptZ = this.qz, keptW = this.qw;
        if (trace > 0.0f) {
            final float root = (float)Math.sqrt(trace + 1.0f);
            this.qw = root / 2.0f;
            final float factor = 0.5f / root;
            this.qx = (array[7] - array[5]) * factor;
            this.qy = (array[2] - array[6]) * factor;
            this.qz = (array[3] - array[1]) * factor;
        }
        else {
            int axis = 0;
            if (array[4] > array[0]) {
                axis = 1;
            }
            if (array[8] > array[axis << 2]) {
                axis = 2;
            }
            final int next = this.axisOrder[axis];
            final int last = this.axisOrder[next];
            float root = (float)Math.sqrt(array[axis << 2] - (array[next << 2] + array[last << 2]) + 1.0);
            this.scratch[axis] = root * 0.5f;
            if (root != 0.0) {
                root = 0.5f / root;
            }
            this.scratch[3] = (array[next + last * 3] - array[last + next * 3]) * root;
            this.scratch[next] = (array[axis + next * 3] + array[next + axis * 3]) * root;
            this.scratch[last] = (array[axis + last * 3] + array[last + axis * 3]) * root;
            this.qx = this.scratch[0];
            this.qy = this.scratch[1];
            this.qz = this.scratch[2];
            this.qw = this.scratch[3];
        }
        final float length = (float)Math.sqrt(this.qx * this.qx + this.qy * this.qy + this.qz * this.qz + this.qw * this.qw);
        this.qx /= length;
        this.qy /= length;
        this.qz /= length;
        this.qw /= length;
        try {
            this.recordWriter.writeInt(Float.floatToIntBits(this.qx));
            this.recordWriter.writeInt(Float.floatToIntBits(this.qy));
            this.recordWriter.writeInt(Float.floatToIntBits(this.qz));
            this.recordWriter.writeInt(Float.floatToIntBits(this.qw));
            this.recordWriter.writeInt(Float.floatToIntBits(array[9]));
            this.recordWriter.writeInt(Float.floatToIntBits(array[10]));
            this.recordWriter.writeInt(Float.floatToIntBits(array[11]));
            this.recordWriter.writeLong(time);
            // Stored as rate / 5 in a signed byte, so 123 reads back as 120. The quotient must fit
            // in -128..127 to read back with the same sign and size, which means rates below 640.
            this.recordWriter.writeByte(rate / 5);
            this.recordWriter.writeByte(auxRate / 5);
            this.recordWriter.writeInt(frameIndex);
            this.recordWriter.writeInt(subIndex);
            this.recordWriter.writeInt(extra);
        }
        catch (Exception ex) {
            ex.getMessage();
        }
        this.qx = keptX;
        this.qy = keptY;
        this.qz = keptZ;
        this.qw = keptW;
    }

    /**
     * The play stream is built once, from a snapshot of the record buffer, so frames recorded
     * after playback starts are not in it. reset returns the stream to position 0, the default
     * mark of a ByteArrayInputStream. The pose and times then go back to the starting values.
     */
    public final void rewind() {
        if (this.playReader == null && this.recordBuffer != null) {
            this.playBuffer = new ByteArrayInputStream(this.recordBuffer.toByteArray());
            this.playReader = new DataInputStream(this.playBuffer);
        }
        if (this.playReader != null) {
            try {
                this.playReader.reset();
            }
            catch (Exception ex) {
                ex.getMessage();
            }
        }
        this.qx = this.savedQx;
        this.qy = this.savedQy;
        this.qz = this.savedQz;
        this.qw = this.savedQw;
        this.tx = this.savedTx;
        this.ty = this.savedTy;
        this.tz = this.savedTz;
        this.prevKeyTime = 0L;
        this.keyTime = 0L;
        this.lastRecordTime = 0L;
        this.recordLimit = this.defaultRecordLimit;
        this.frameIndex = 0;
        this.subIndex = 0;
    }

    /**
     * Fills array with the pose at time and returns it; with nothing recorded, array is returned
     * unchanged. Earlier times are not searched backwards; only rewind returns to the first key.
     */
    public final float[] computeMatrix(final float[] array, final long time) {
        if (this.playBuffer != null || this.recordBuffer != null) {
            try {
                // Once the stream is used up and time is past the last key, entry 10 is set to
                // -10000, marking the end, and the rest of array is left as given.
                if (this.playReader != null && this.keyTime < time && this.playReader.available() == 0) {
                    array[10] = -10000.0f;
                    return array;
                }
                if (this.playBuffer == null && this.recordBuffer != null) {
                    this.playBuffer = new ByteArrayInputStream(this.recordBuffer.toByteArray());
                    this.playReader = new DataInputStream(this.playBuffer);
                }
                if (this.keyTime < time && this.playReader.available() == 0) {
                    array[10] = -10000.0f;
                    return array;
                }
                // Shifts the current key into the previous slot, reads the next key and recurses,
                // so one call skips every key whose time is before time. The trailing int written
                // as extra is read and dropped.
                if (this.keyTime < time) {
                    // advance to the next recorded key frame
                    this.prevX = this.lerpX = this.qx;
                    this.prevY = this.lerpY = this.qy;
                    this.prevZ = this.lerpZ = this.qz;
                    this.prevW = this.lerpW = this.qw;
                    this.prevTx = this.tx;
                    this.prevTy = this.ty;
                    this.prevTz = this.tz;
                    this.prevKeyTime = this.keyTime;
                    this.qx = Float.intBitsToFloat(this.playReader.readInt());
                    this.qy = Float.intBitsToFloat(this.playReader.readInt());
                    this.qz = Float.intBitsToFloat(this.playReader.readInt());
                    this.qw = Float.intBitsToFloat(this.playReader.readInt());
                    this.tx = Float.intBitsToFloat(this.playReader.readInt());
                    this.ty = Float.intBitsToFloat(this.playReader.readInt());
                    this.tz = Float.intBitsToFloat(this.playReader.readInt());
                    this.keyTime = this.playReader.readLong();
                    this.rate = this.playReader.readByte() * 5;
                    this.auxRate = this.playReader.readByte() * 5;
                    this.frameIndex = this.playReader.readInt();
                    this.subIndex = this.playReader.readInt();
                    this.playReader.readInt();
                    return this.computeMatrix(array, time);
                }
                // Blend factor from the key times: a previous key at 100, a next key at 200 and
                // time 150 give 0.5. Equal key times give 1, which avoids dividing by zero.
                final float fraction = this.keyTime == this.prevKeyTime ? 1.0f : (float)(time - this.prevKeyTime) / (this.keyTime - this.prevKeyTime);
                // When the last blend and the target lie in opposite hemispheres, the target is
                // negated so the blend takes the shorter way round; q and -q give the same
                // rotation.
                if (this.lerpX * this.qx + this.lerpY * this.qy + this.lerpZ * this.qz + this.lerpW * this.qw < 0.0f) {
                    this.lerpX = this.prevX - fraction * (this.qx + this.prevX);
                    this.lerpY = this.prevY - fraction * (this.qy + this.prevY);
                    this.lerpZ = this.prevZ - fraction * (this.qz + this.prevZ);
                    this.lerpW = this.prevW - fraction * (this.qw + this.prevW);
                }
                else {
                    this.lerpX = this.prevX + fraction * (this.qx - this.prevX);
                    this.lerpY = this.prevY + fraction * (this.qy - this.prevY);
                    this.lerpZ = this.prevZ + fraction * (this.qz - this.prevZ);
                    this.lerpW = this.prevW + fraction * (this.qw - this.prevW);
                }
                // Linear blending shortens the quaternion, so it is renormalised before it becomes
                // a matrix.
                final float length = (float)Math.sqrt(this.lerpX * this.lerpX + this.lerpY * this.lerpY + this.lerpZ * this.lerpZ + this.lerpW * this.lerpW);
                this.lerpX /= length;
                this.lerpY /= length;
                this.lerpZ /= length;
                this.lerpW /= length;
                this.lerpTx = this.prevTx + fraction * (this.tx - this.prevTx);
                this.lerpTy = this.prevTy + fraction * (this.ty - this.prevTy);
                this.lerpTz = this.prevTz + fraction * (this.tz - this.prevTz);
                final double xx = this.lerpX * this.lerpX;
                final double xy = this.lerpX * this.lerpY;
                final double xz = this.lerpX * this.lerpZ;
                final double xw = this.lerpX * this.lerpW;
                final double yy = this.lerpY * this.lerpY;
                final double yz = this.lerpY * this.lerpZ;
                final double yw = this.lerpY * this.lerpW;
                final double zz = this.lerpZ * this.lerpZ;
                final double zw = this.lerpZ * this.lerpW;
                // Unit-quaternion to row-major rotation matrix, the inverse of the conversion in
                // setRotation; translation is blended linearly.
                array[0] = (float)(1.0 - 2.0 * (yy + zz));
                array[1] = (float)(2.0 * (xy - zw));
                array[2] = (float)(2.0 * (xz + yw));
                array[3] = (float)(2.0 * (xy + zw));
                array[4] = (float)(1.0 - 2.0 * (xx + zz));
                array[5] = (float)(2.0 * (yz - xw));
                array[6] = (float)(2.0 * (xz - yw));
                array[7] = (float)(2.0 * (yz + xw));
                array[8] = (float)(1.0 - 2.0 * (xx + yy));
                array[9] = this.lerpTx;
                array[10] = this.lerpTy;
                array[11] = this.lerpTz;
            }
            catch (Exception ex) {
                ex.getMessage();
            }
        }
        return array;
    }

    /**
     * Last read rate scaled by 500; a frame recorded with rate 100 gives 50000.
     */
    public final float getRate() {
        return this.rate * 500.0f;
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    public final int getSubIndex() {
        return this.subIndex;
    }
}
