/*
 * Keeps the latest three-axis sensor readings and a calibrated rest position, and turns the first
 * two axes into tilt values relative to that rest. calibrate copies the current readings as the
 * new rest, and getTiltX and getTiltY then report the difference.
 */
package unnamed;

public final class TiltCalibration
{
    private double[] rawValues;
    private double[] calibratedValues;

   
    public TiltCalibration() {
        this.rawValues = new double[3];
        this.calibratedValues = new double[3];
        this.calibratedValues[0] = 0.0;
        this.calibratedValues[1] = 0.0;
        // The rest stays at 0, 0, 1 until calibrate runs; the tilt getters never read the third
        // value.
        this.calibratedValues[2] = 1.0;
    }


    public final double getCalibratedValue(final int index) {
        if (index < 0 || index >= this.calibratedValues.length) {
            return 0.0;
        }
        return this.calibratedValues[index];
    }

    public final void setCalibratedValue(final int index, final double calibratedValue) {
        if (index < 0 || index >= this.calibratedValues.length) {
            return;
        }
        this.calibratedValues[index] = calibratedValue;
    }

    // ignores changes smaller than 0.001 to filter sensor jitter
    public final void setRawValue(final double value, final int axis) {
        // Example: with 0.5 stored, 0.5008 is ignored and 0.5011 replaces it.
        if (axis < this.rawValues.length && (value > this.rawValues[axis] + 0.001 || value < this.rawValues[axis] - 0.001)) {
            this.rawValues[axis] = value;
        }
    }

    public final void calibrate() {
        this.calibratedValues[0] = this.rawValues[0];
        this.calibratedValues[1] = this.rawValues[1];
        this.calibratedValues[2] = this.rawValues[2];
        System.out.println("Calibrate: " + this.calibratedValues[0] + "  " + this.calibratedValues[1] + "   " + this.calibratedValues[2]);
    }

  
    public final int getTiltX(final int x, final int y) {
        // Maps a difference of -1 to 1 onto -100 to 100 without clamping: raw 0.5 against rest 0
        // gives (1.5 / 2) * 200 = 150, and 150 - 100 = 50.
        return -100 + (int)(((this.rawValues[0] - this.calibratedValues[0] + 1.0) / 2.0) * 200.0);
    }

    public final int getTiltY(final int x, final int y) {
        return -100 + (int)(((this.rawValues[1] - this.calibratedValues[1] + 1.0) / 2.0) * 200.0);
    }
}
