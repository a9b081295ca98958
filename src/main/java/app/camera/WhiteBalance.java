/*
 * Static white-balance helpers: a table of mode codes and names, a 3x3 identity matrix, a mapping
 * from illuminant codes to colour temperatures, an approximate RGB gain for a Kelvin value, a
 * linear blend of two 3x3 matrices, and conversion of a camera2 ColorSpaceTransform to doubles.
 */
package app.camera;

import android.hardware.camera2.params.ColorSpaceTransform;

import kotlin.collections.CollectionsKt;

import kotlin.Pair;

import java.util.List;

import kotlin.ranges.RangesKt;

public abstract class WhiteBalance {
    public static final List whiteBalanceModes;
    public static final double[][] identityMatrix;
    static {
        // Each pair holds an integer mode code (1 to 8) and its lowercase name, kept in code
        // order.
        Pair[] options = new Pair[8];
        options[0] = new Pair(1, "auto");
        options[1] = new Pair(2, "incandescent");
        options[2] = new Pair(3, "fluorescent");
        options[3] = new Pair(4, "warm_fluorescent");
        options[4] = new Pair(5, "daylight");
        options[5] = new Pair(6, "cloudy");
        options[6] = new Pair(7, "twilight");
        options[7] = new Pair(8, "shade");
        whiteBalanceModes = CollectionsKt.listOf(options);
        // Built row by row so each row is its own array; callers writing into one row do not
        // affect others.
        double[][] matrix = new double[3][];
        int i = 0;
        while (i < 3) {
            double[] row = new double[3];
            int j = 0;
            while (j < 3) {
                row[j] = (i == j) ? 1.0 : 0.0;
                j = j + 1;
            }
            matrix[i] = row;
            i = i + 1;
        }
        identityMatrix = matrix;
    }
    /**
     * Several codes share one temperature; any code not listed returns null, so callers must
     * handle an absent value.
     */
    public static Double illuminantToKelvin(int illuminant) {
        Object kelvin;
        switch (illuminant) {
            case 1:
            case 4:
            case 9:
                kelvin = 5500.0;
                break;
            case 2:
            case 14:
                kelvin = 4150.0;
                break;
            case 3:
            case 17:
                kelvin = 2856.0;
                break;
            case 10:
                kelvin = 6500.0;
                break;
            case 11:
                kelvin = 7500.0;
                break;
            case 12:
                kelvin = 6430.0;
                break;
            case 13:
                kelvin = 5000.0;
                break;
            case 15:
                kelvin = 3525.0;
                break;
            case 18:
                kelvin = 4874.0;
                break;
            case 19:
                kelvin = 6774.0;
                break;
            case 20:
                kelvin = 5503.0;
                break;
            case 21:
                kelvin = 6504.0;
                break;
            case 22:
                kelvin = 7504.0;
                break;
            case 23:
                kelvin = 5003.0;
                break;
            case 24:
                kelvin = 3200.0;
                break;
            default:
                kelvin = null;
        }
        return (Double) kelvin;
    }
    public static double[] kelvinToRgb(int kelvin) {
        // The temperature is clamped to 1000..40000 K and divided by 100 before the curve fits,
        // which switch formulas at 66 (6600 K).
        double temp = RangesKt.coerceIn(kelvin, 1000, 40000) / 100.0;
        double r = (temp <= 66.0) ? 255.0 : Math.pow(temp - 60, -0.1332047592) * 329.698727446;
        double g = (temp <= 66.0) ? 99.4708025861 * Math.log(temp) - 161.1195681661 : 288.1221695283 * Math.pow(temp - 60, -0.0755148492);
        double b = (temp >= 66.0) ? 255.0 : (temp <= 19.0) ? 0.0 : (Math.log(temp - 10) * 138.5177312231 - 305.0447927307);
        // Clamping to 1..255 keeps every channel above zero, so the smallest gain is 1/255.
        // Example: 6500 K gives temp 65, red 255, green about 254.1, blue about 250.1, returning
        // roughly {1.0, 0.997, 0.981}.
        r = RangesKt.coerceIn(r, 1.0, 255.0);
        g = RangesKt.coerceIn(g, 1.0, 255.0);
        b = RangesKt.coerceIn(b, 1.0, 255.0);
        return new double[] { r / 255, g / 255, b / 255 };
    }
    /**
     * Weights m1 by t and m2 by 1 - t: t = 1 returns m1, t = 0 returns m2, and values outside 0..1
     * extrapolate; both inputs need at least 3x3 entries.
     */
    public static double[][] blendMatrices(double[][] m1, double[][] m2, double t) {
        double[][] result = new double[3][];
        int i = 0;
        while (i < 3) {
            double[] row = new double[3];
            int j = 0;
            while (j < 3) {
                double val1 = m1[i][j] * t;
                double val2 = m2[i][j] * (1 - t);
                row[j] = val1 + val2;
                j++;
            }
            result[i] = row;
            i++;
        }
        return result;
    }
    public static double[][] toMatrix(ColorSpaceTransform transform) {
        // A null transform yields a null matrix rather than identity.
        if (transform == null) return null;
        double[][] result = new double[3][];
        int i = 0;
        while (i < 3) {
            double[] row = new double[3];
            int j = 0;
            while (j < 3) {
                // getElement takes column then row, so passing (j, i) places the element at row i,
                // column j, giving a row-major result.
                android.util.Rational rational = transform.getElement(j, i);
                row[j] = rational.doubleValue();
                j++;
            }
            result[i] = row;
            i++;
        }
        return result;
    }
}
