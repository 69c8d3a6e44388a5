/*
 * Stand-in for the JSR-256 sensor API (the accelerometer, a device). There is no sensor unless the
 * system property "sensor.acceleration" holds a reading "x,y,z"; then one acceleration sensor
 * reports that reading, read again on every getData call.
 */
package javax.microedition.sensor;

public interface SensorInfo {
    String getUrl();
}
