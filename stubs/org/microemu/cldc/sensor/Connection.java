/*
 * Stand-in for the JSR-256 sensor API (the accelerometer, a device): MicroEmulator's Connector
 * opens "sensor:" URLs through this class. Each getData call returns the three axes of the
 * reading "x,y,z" in the system property "sensor.acceleration".
 */
package org.microemu.cldc.sensor;

import java.io.IOException;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, SensorConnection {
    public javax.microedition.io.Connection open(String name) throws IOException {
        return new Connection();
    }

    /**
     * Ignores the buffer size and flags, giving one value per axis, where JSR-256 buffers up to
     * bufferSize values per channel.
     */
    public Data[] getData(int bufferSize, long bufferingPeriod, boolean isTimestampIncluded,
            boolean isUncertaintyIncluded, boolean isValidityIncluded) {
        String reading = System.getProperty("sensor.acceleration");
        if (reading == null) {
            return null;
        }
        String[] parts = reading.split(",");
        Data[] data = new Data[parts.length];
        for (int i = 0; i < parts.length; i++) {
            final double value = Double.parseDouble(parts[i].trim());
            data[i] = new Data() {
                public ChannelInfo getChannelInfo() {
                    return new ChannelInfo() {
                        public int getScale() {
                            return 0;
                        }

                        public int getDataType() {
                            return TYPE_DOUBLE;
                        }
                    };
                }

                public double[] getDoubleValues() {
                    return new double[] { value };
                }

                // Empty here, where JSR-256 throws IllegalStateException for channels that are not
                // TYPE_INT.
                public int[] getIntValues() {
                    return new int[0];
                }
            };
        }
        return data;
    }

    public void close() {
    }
}
