/*
 * Stand-in for the JSR-256 sensor API (the accelerometer, a device). There is no sensor unless the
 * system property "sensor.acceleration" holds a reading "x,y,z"; then one acceleration sensor
 * reports that reading, read again on every getData call.
 */
package javax.microedition.sensor;

public final class SensorManager {
    private SensorManager() {
    }

    /** Returns the acceleration sensor when readings are given and it matches, else null. */
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if (System.getProperty("sensor.acceleration") == null
                || (quantity != null && !"acceleration".equals(quantity))) {
            return null;
        }
        return new SensorInfo[] { new SensorInfo() {
            public String getUrl() {
                return "sensor:acceleration;contextType=user";
            }
        } };
    }
}
