package unnamed;

// Log, exp and logGamma, which CLDC 1.1's Math lacks.
public final class MathUtils {
    private static final double LN2 = 0.6931471805599453;
    // LN2 split so that k * LN2_HI is exact for the k that exp meets.
    private static final double LN2_HI = 6.93147180369123816490e-01;
    private static final double LN2_LO = 1.90821492927058770002e-10;
    private static final double SQRT2 = 1.4142135623730951;
    private static final double LN_SQRT_2PI = 0.9189385332046728;
    // Lanczos coefficients for g = 7, n = 9.
    private static final double[] LANCZOS = {
        0.99999999999980993, 676.5203681218851, -1259.1392167224028,
        771.32342877765313, -176.61502916214059, 12.507343278686905,
        -0.13857109526572012, 9.9843695780195716e-6, 1.5056327351493116e-7
    };

    private MathUtils() {
    }

    // Natural logarithm: x = m * 2^e with m near 1, then log m = 2 atanh((m - 1) / (m + 1)).
    public static double log(double parX) {
        if (parX != parX || parX < 0.0) {
            return Double.NaN;
        }
        if (parX == 0.0) {
            return Double.NEGATIVE_INFINITY;
        }
        if (parX == Double.POSITIVE_INFINITY) {
            return parX;
        }
        int e = 0;
        if (parX < Double.MIN_VALUE * 4503599627370496.0) { // subnormal: scale by 2^54 first
            parX *= 18014398509481984.0;
            e = -54;
        }
        long bits = Double.doubleToLongBits(parX);
        e += (int) ((bits >> 52) & 0x7FF) - 1023;
        double m = Double.longBitsToDouble((bits & 0x000FFFFFFFFFFFFFL) | 0x3FF0000000000000L);
        if (m > SQRT2) {
            m *= 0.5;
            e++;
        }
        double s = (m - 1.0) / (m + 1.0);
        double s2 = s * s;
        double term = s;
        double sum = 0.0;
        for (int k = 1; k < 60; k += 2) {
            double add = term / k;
            sum += add;
            if (add < 1e-18 && add > -1e-18) {
                break;
            }
            term *= s2;
        }
        return e * LN2_HI + (2.0 * sum + e * LN2_LO);
    }

    // e^x: x = k ln2 + r with |r| <= ln2 / 2, a Taylor series for e^r, then times 2^k.
    public static double exp(double parX) {
        if (parX != parX) {
            return Double.NaN;
        }
        if (parX > 709.782712893384) {
            return Double.POSITIVE_INFINITY;
        }
        if (parX < -745.2) {
            return 0.0;
        }
        int k = (int) Math.floor(parX / LN2 + 0.5);
        double r = (parX - k * LN2_HI) - k * LN2_LO;
        double term = 1.0;
        double sum = 1.0;
        for (int n = 1; n < 40; n++) {
            term *= r / n;
            sum += term;
            if (term < 1e-18 && term > -1e-18) {
                break;
            }
        }
        // 2^k in at most two steps, so k outside the normal exponent range still works.
        while (k > 1023) {
            sum *= 8.98846567431158e307; // 2^1023
            k -= 1023;
        }
        while (k < -1022) {
            sum *= 2.2250738585072014e-308; // 2^-1022
            k += 1022;
        }
        return sum * Double.longBitsToDouble((long) (k + 1023) << 52);
    }

    // ln Gamma(x) (log of |Gamma(x)| for negative x): Lanczos, reflection below 0.5.
    public static double logGamma(double parX) {
        if (parX != parX) {
            return Double.NaN;
        }
        if (parX < 0.5) {
            double s = Math.sin(Math.PI * parX);
            if (s == 0.0) {
                return Double.POSITIVE_INFINITY;
            }
            return log(Math.PI / Math.abs(s)) - logGamma(1.0 - parX);
        }
        double z = parX - 1.0;
        double a = LANCZOS[0];
        double t = z + 7.5;
        for (int i = 1; i < 9; i++) {
            a += LANCZOS[i] / (z + i);
        }
        return LN_SQRT_2PI + (z + 0.5) * log(t) - t + log(a);
    }
}
