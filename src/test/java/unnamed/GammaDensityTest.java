/*
 * Checks GammaDensity.evaluate against two closed-form values, to 1e-12.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GammaDensityTest {
    @Test
    public void densityOfShapeTwoAtOneIsOneOverE() {
        GammaDensity d = new GammaDensity();
        d.shape = 2.0;
        // Shape 2 at x 1 gives 1 times e^-1 over Gamma(2) = 1, which is 1/e.
        assertEquals(0.36787944117144233, d.evaluate(new double[] {1.0, 1.0}, new double[] {1.0}), 1e-12);
        // shape 3, rate 1, x 2: 2^2 e^-2 / Gamma(3) = 2 e^-2
        d.shape = 3.0;
        assertEquals(0.2706705664732254, d.evaluate(new double[] {1.0, 1.0}, new double[] {2.0}), 1e-12);
    }
}
