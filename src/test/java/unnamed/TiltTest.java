package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tilt (job 14) with an accelerometer reporting the reading in sensor.acceleration (x,y,z) from the start. Steering: RaceModesTest.tilt. */
public class TiltTest extends GameTestCase {
    static {
        System.setProperty("microedition.sensor.version", "1.0");
        System.setProperty("sensor.acceleration", "0,0,1");
    }

    static void tiltTo(String reading, float scaleX, float scaleY) {
        System.setProperty("sensor.acceleration", reading);
        for (int i = 0; i < 100 && (Game.canvas.scaleX != scaleX || Game.canvas.scaleY != scaleY); i++) {
            sleep(20);
        }
        assertEquals(scaleX, Game.canvas.scaleX, 0.001f);
        assertEquals(scaleY, Game.canvas.scaleY, 0.001f);
        sleep(200);
    }

    @Test
    public static void tiltReachesTheCanvasAShakeIsFireAndTheCalibrationIsSaved() {
        passSplash();
        assertTrue(Game.sensorsAvailable);
        Game.tiltEnabled = true;
        // On the title's language list; the 320x240 layout steers with x/2 and y. Steps of 30 or
        // less are no shake.
        tiltTo("0.25,-0.25,1", -12.5f, 25f);
        tiltTo("0.25,-0.375,1", -12.5f, 38f);
        assertFalse(Game.optionsLoaded);
        // A jump of more than 30 is fire: it picks the highlighted language.
        tiltTo("0.25,0.25,1", -12.5f, -25f);
        assertTrue(Game.optionsLoaded);
        assertEquals(0, Game.language);
        // Calibration takes the reading as the new level.
        SensorReader.requestReset();
        tiltTo("0.25,0.25,1", 0f, 0f);
        // The three calibration values are saved with the options.
        Game.tiltEnabled = false;
        SaveStore.saveOptions();
        for (int i = 0; i < 3; i++) {
            SensorReader.setValue(i, 0);
        }
        SaveStore.loadOptions();
        assertEquals(0.25, SensorReader.getValue(0), 0.0);
        assertEquals(0.25, SensorReader.getValue(1), 0.0);
        assertEquals(1.0, SensorReader.getValue(2), 0.0);
    }
}
