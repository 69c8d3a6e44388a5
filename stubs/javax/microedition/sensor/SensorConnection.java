/*
 * Stand-in for the JSR-256 sensor API (the accelerometer, a device). There is no sensor unless the
 * system property "sensor.acceleration" holds a reading "x,y,z"; then one acceleration sensor
 * reports that reading, read again on every getData call.
 */
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection {
    Data[] getData(int bufferSize, long bufferingPeriod, boolean isTimestampIncluded,
            boolean isUncertaintyIncluded, boolean isValidityIncluded);
}
