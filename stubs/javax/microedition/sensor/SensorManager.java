/*
 * Stand-in for the JSR-256 sensor API (the accelerometer, a device). There is no sensor API unless
 * the system property "microedition.sensor.version" is set, and no sensor unless "sensor.acceleration"
 * holds a reading "x,y,z"; then one acceleration sensor reports that reading, read again on every
 * getData call.
 */
package javax.microedition.sensor;

public final class SensorManager {
    private SensorManager() {
    }

    /** Returns the acceleration sensor when readings are given and it matches, else null. */
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if (System.getProperty("sensor.acceleration") == null
                || (quantity != null && !"acceleration".equals(quantity))) {
            // A device with the sensor API but no matching sensor finds none.
            return System.getProperty("microedition.sensor.version") == null ? null : new SensorInfo[0];
        }
        return new SensorInfo[] { new SensorInfo() {
            public String getUrl() {
                return "sensor:acceleration;contextType=user";
            }
        } };
    }
}
