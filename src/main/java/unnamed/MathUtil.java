package unnamed;

/**
 * Integer helpers in 4096-based fixed point: an angle of 4096 is a full turn, and a sine, cosine or
 * unit length of 4096 is 1.0.
 */
public final class MathUtil {
    private static final double TURN = 2.0 * Math.PI / 4096.0;

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int sin(int angle) {
        return (int) Math.floor(Math.sin((angle & 4095) * TURN) * 4096.0 + 0.5);
    }

    public static int cos(int angle) {
        return (int) Math.floor(Math.cos((angle & 4095) * TURN) * 4096.0 + 0.5);
    }

    /**
     * Angle of the point (x, y), from -2048 to 2048. The arctangent of a ratio up to 1 is taken as
     * pi/4 z + 0.273 z (1 - z), which is within a third of a degree.
     */
    public static int atan2(int y, int x) {
        if (x == 0 && y == 0) {
            return 0;
        }
        int ax = abs(x), ay = abs(y);
        double z = ax >= ay ? (double) ay / ax : (double) ax / ay;
        double a = (Math.PI / 4.0) * z + 0.273 * z * (1.0 - z);
        if (ay > ax) {
            a = Math.PI / 2.0 - a;
        }
        if (x < 0) {
            a = Math.PI - a;
        }
        if (y < 0) {
            a = -a;
        }
        return (int) Math.floor(a / TURN + 0.5);
    }

    /**
     * Angle whose sine is value (4096 is 1.0), from -1024 to 1024.
     */
    public static int asin(int value) {
        if (value >= 4096) {
            return 1024;
        }
        if (value <= -4096) {
            return -1024;
        }
        return atan2(value, (int) Math.sqrt(4096.0 * 4096.0 - (double) value * value));
    }

    /**
     * 4096 divided by the square root of a squared length given in 4096 units, so that a vector
     * times the result, shifted right by 12, has length 4096. Zero gives zero.
     */
    public static int invSqrt(int squaredLength) {
        if (squaredLength <= 0) {
            return 0;
        }
        return (int) (262144.0 / Math.sqrt(squaredLength));
    }

    public static int sqrt(long value) {
        return value <= 0 ? 0 : (int) Math.sqrt(value);
    }

    public static int distance(int dx, int dz) {
        return sqrt((long) dx * dx + (long) dz * dz);
    }
}
