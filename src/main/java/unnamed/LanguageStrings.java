/*
 * Holds the eight user-facing texts of the motion-sensor settings in one static table, filled by
 * setLanguage and read by index through getString. Languages 0 to 4 assign literal strings, while
 * 5 to 8 read eight entries in order from a resource file; any failure there puts the marker
 * "<ERROR|LANG>" in every slot. Because the table is static, a setLanguage call changes the text
 * for every caller, and until the first call all slots are null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class LanguageStrings {
	/**
	 * Slots by position: 0 the heading, 1 and 2 the labels that include the switch state, 3 and 4
	 * the bare on/off words, 5 the calibration instruction, 6 the confirmation, 7 the calibrate
	 * action; every branch must fill all eight.
	 */
	private static String[] strings = new String[8];
	/**
	 * Only records the last requested code; the default 1 does not fill the table by itself.
	 */
	private static int language = 1;
	/**
	 * Class object fetched lazily on the first resource load and reused by the later ones.
	 */
	private static Class bundleClass;

	/**
	 * Codes outside 0 to 8 match no case, so the code is stored but the table keeps its previous
	 * texts.
	 */
	public static void setLanguage(int language) {
		LanguageStrings.language = language;
		try {
			switch (LanguageStrings.language) {
			case 0:
				strings[0] = "Bewegungssensor";
				strings[1] = "Bewegungssensor an";
				strings[2] = "Bewegungssensor aus";
				strings[3] = "an";
				strings[4] = "aus";
				strings[5] = "Halte das Gerät in der gewünschten Spielposition und drücke OK, um den Bewegungssensor zu kalibrieren.";
				strings[6] = "Bewegungssensor ist jetzt kalibiert.";
				strings[7] = "Kalibrieren";
				break;
			case 1:
				strings[0] = "Motion sensor";
				strings[1] = "Motion sensor on";
				strings[2] = "Motion sensor off";
				strings[3] = "on";
				strings[4] = "off";
				strings[5] = "Hold the device in the desired position for playing the game and press OK to calibrate the sensor.";
				strings[6] = "Motion sensor is now calibrated.";
				strings[7] = "Calibrate";
				break;
			case 2:
				strings[0] = "Capt. de mouvements";
				strings[1] = "Capt. de mouvements oui";
				strings[2] = "Capt. de mouvements non";
				strings[3] = "oui";
				strings[4] = "non";
				strings[5] = "Tiens ton télephone dans la position souhaitée pour jouer et appuie sur OK pour talonner le capteur.";
				strings[6] = "Le capteur de mouvements est maintenant reglé.";
				strings[7] = "Talonner";
				break;
			case 3:
				strings[0] = "Sensori di movimento";
				strings[1] = "Sensori di movimento sì";
				strings[2] = "Sensori di movimento no";
				strings[3] = "sì";
				strings[4] = "no";
				strings[5] = "Tieni il dispositivo nella posizione desiderata per giocare la partita e premi OK per calibrare il sensore di movimento.";
				strings[6] = "Sensori di movimento calibrati.";
				strings[7] = "Calibrare";
				break;
			case 4:
				strings[0] = "Sensor de movi.";
				strings[1] = "Sensor de movimiento sì";
				strings[2] = "Sensor de movimiento no";
				strings[3] = "sì";
				strings[4] = "no";
				strings[5] = "Coloca el móvil en la posición deseada para jugar y pulsa OK para calibrar el sensor de movimiento.";
				strings[6] = "El sensor de movimiento está calibrado.";
				strings[7] = "Calibrar";
				break;
			case 5:
				try {
					// getResourceAsStream returns null for a missing file, so the first readUTF
					// throws and the catch writes the marker. Entries are length-prefixed modified
					// UTF-8 strings; a file holding fewer than eight throws EOFException, and the
					// catch overwrites all slots, so a partly read file never mixes with older
					// text.
					InputStream input = (bundleClass == null ? (bundleClass = classForName("java.lang.Class")) : bundleClass).getResourceAsStream("/Sensor/sensor_ru.lang");
					DataInputStream dataInputStream = new DataInputStream(input);
	
					for (int i = 0; i < strings.length; i++) {
						strings[i] = dataInputStream.readUTF();
					}
	
					dataInputStream.close();
				} catch (Exception ignored) {
					for (int i = 0; i < strings.length; i++) {
						strings[i] = "<ERROR|LANG>";
					}
				}
				break;
			case 6:
				try {
					InputStream input = (bundleClass == null ? (bundleClass = classForName("java.lang.Class")) : bundleClass).getResourceAsStream("/Sensor/sensor_zh.lang");
					DataInputStream dataInputStream = new DataInputStream(
							input);
	
					for (int i = 0; i < strings.length; i++)
						strings[i] = dataInputStream.readUTF();
					dataInputStream.close();
				} catch (Exception ignored) {
					for (int i = 0; i < strings.length; i++)
						strings[i] = "<ERROR|LANG>";
				}
	
				break;
			case 7:
				try {
					InputStream input = (bundleClass == null ? (bundleClass = classForName("java.lang.Class")) : bundleClass).getResourceAsStream("/Sensor/sensor_zs.lang");
					DataInputStream dataInputStream = new DataInputStream(input);
					for (int i = 0; i < strings.length; i++) {
						strings[i] = dataInputStream.readUTF();
					}
					dataInputStream.close();
				} catch (Exception ignored) {
					for (int i = 0; i < strings.length; i++)
						strings[i] = "<ERROR|LANG>";
				}
	
				break;
			case 8:
				try {
					InputStream input = (bundleClass == null ? (bundleClass = classForName("java.lang.Class")) : bundleClass).getResourceAsStream("/Sensor/sensor_zt.lang");
					DataInputStream dataInputStream = new DataInputStream(input);
					for (int i = 0; i < strings.length; i++) {
						strings[i] = dataInputStream.readUTF();
					}
					dataInputStream.close();
				} catch (Exception ignored) {
					for (int i = 0; i < strings.length; i++)
						strings[i] = "<ERROR|LANG>";
				}
				break;
			}
		} catch (Exception ignored) {
			for (int i = 0; i < strings.length; i++)
				strings[i] = "<ERROR|LANG>";
		}
	}

	/**
	 * No range check: an index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getString(int index) {
		return strings[index];
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * resource lookups need no extra handler.
	 */
	private static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
