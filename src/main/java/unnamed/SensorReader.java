/*
 * Finds the first acceleration sensor through the Java ME sensor API, opens it and polls it on its
 * own thread, storing each channel's latest value in a shared TiltCalibration. Every field except
 * running is static, so the static accessors work on whatever the last constructed reader set up.
 * When the microedition.sensor.version property is absent, the constructor and each accessor
 * return early, and getValue gives 0. requestReset only sets a flag, and the polling thread
 * calibrates before its next read.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

// reads the acceleration sensor on a background thread
public final class SensorReader implements Runnable {
	private static boolean resetRequested;
	private static TiltCalibration sensorData;
	private boolean running;
	private static SensorInfo[] sensors;
	private static Data[] sensorData0;
	private static long lastTime, previousTime;
	private static SensorConnection connection = null;
	private static int sleepMillis = 50;

	public SensorReader() {
		String version = System.getProperty("microedition.sensor.version");
		// Without the sensor API the constructor leaves sensorData null and starts no thread.
		if (version == null) {
			return;
		}
		resetRequested = false;
		sensorData = new TiltCalibration();

		running = false;
		sensors = SensorManager.findSensors(null, null); // search for
							    // sensors
		openAccelerationSensor(); // open the first acceleration sensor
		lastTime = previousTime = System.currentTimeMillis();
	}

	public static void requestReset() {
		String version = System.getProperty("microedition.sensor.version");
		if (version == null) {
			return;
		}
		resetRequested = true;
	}

	public static double getValue(int axis) {
		String version = System.getProperty("microedition.sensor.version");
		if (version == null) {
			return 0;
		}
		return sensorData.getCalibratedValue(axis);
	}
	
	public static void setValue(int axis, double value) {
		String version = System.getProperty("microedition.sensor.version");
		if (version == null) {
			return;
		}
		sensorData.setCalibratedValue(axis, value);
	}

	private void openAccelerationSensor() {
		for (int i = 0; i < sensors.length; i++) { // search for an
							   // acceleration
							   // sensor
			SensorInfo sinfo = sensors[i];
			String sensorURL = sinfo.getUrl();
			System.out.println("Sensor: " + sensorURL);
			// Matches a URL that contains "acceleration" anywhere after its first character. Only
			// the first match is opened.
			if (sensorURL.indexOf("acceleration") > 0) { // is this an
								     // accelerometer?
				try {
					connection = (SensorConnection) Connector.open(sensorURL);
				} catch (SecurityException se) {
					System.out.println("No permission to use the sensor!");
					return;
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Couldn't open sensor " + sensorURL);
					return;
				}
				System.out.println("Connected: " + sensorURL);
				// running must be true before the thread starts, or run would exit at once.
				running = true;
				Thread catchSensorEvents = new Thread(this);
				catchSensorEvents.start();
				break;
			}
		}
	}

	// conversion of the received values into basic numbers

	private static double converseValue(ChannelInfo channelInfo, double rawValue) {
		// Scales the raw value by ten to the power of the channel scale. Raw 981 with scale -2
		// gives 9.81, and scale 2 multiplies by 100.
		final int scale = channelInfo.getScale();
		final int noOfShifts = Math.abs(scale);
		double factorValue = 1.0;
		for (int shift = 0; shift < noOfShifts; ++shift) {
			if (scale > 0) {
				factorValue *= 10.0;
			} else {
				factorValue /= 10.0;
			}
		}
		double convertedValue = rawValue * factorValue;
		return convertedValue;
	}

	public static TiltCalibration getSensorData() {
		return sensorData;
	}

	public final void run() {
		while (running) {
			previousTime = lastTime;
			lastTime = System.currentTimeMillis();
			try {
				// Calibration runs on this thread between reads, so it never runs at the same time
				// as this thread's setRawValue calls.
				if (resetRequested) {
					sensorData.calibrate();
					resetRequested = false;
				}

				// get the latest sensordata (timeout: sleepmillis)
				sensorData0 = connection.getData(0, sleepMillis, false, false, false);
				for (int i = 0; sensorData0 != null && i < sensorData0.length; i++) {
					Data sensorData2 = sensorData0[i];
					ChannelInfo channelInfo = sensorData2.getChannelInfo();

					double value0 = 0.0;
					switch (channelInfo.getDataType()) {

					case ChannelInfo.TYPE_DOUBLE:
						double[] doubeData = sensorData2.getDoubleValues();
						if (doubeData.length > 0) {
							// Only the newest sample of each channel is kept, and the channel's
							// index is used as its axis.
							int lastValue = doubeData.length - 1;
							value0 = doubeData.length > 0 ? converseValue(channelInfo, doubeData[lastValue]) : 0.0;
							sensorData.setRawValue(value0, i);
						}
						break;

					case ChannelInfo.TYPE_INT:
						int[] intData = sensorData2.getIntValues();
						int lastValueIntData = intData.length;
						if (lastValueIntData > 0) {
							value0 = lastValueIntData > 0 ? converseValue(channelInfo, intData[lastValueIntData - 1])
									: 0.0;
							sensorData.setRawValue(value0, i);
						}
						break;

					case ChannelInfo.TYPE_OBJECT:
						System.out.println("ChannelInfo.TYPE_OBJECT not supported");
						break;
					}

				}
				Thread.sleep(sleepMillis);

			} catch (Exception e) {
				// Errors are printed, then the loop waits one period and reads again. The loop
				// ends only when running turns false.
				e.printStackTrace();
				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException ie) {
				}
			}
		}
	}
}
