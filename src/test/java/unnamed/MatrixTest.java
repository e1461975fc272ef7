/*
 * Checks Matrix on one 3x3 system whose first pivot is zero: solve must recover (1, 2, 3), and
 * inverse is checked by multiplying A by it and comparing each entry with the identity.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatrixTest {
    // Needs a row swap: the first pivot is 0.
    private static final double[][] A = {{0, 2, 1}, {1, 1, 1}, {2, 1, 3}};

    @Test
    public void solvesAndInvertsThreeByThree() {
        // A (1, 2, 3) = (7, 6, 13)
        assertArrayEquals(new double[] {1, 2, 3}, new Matrix(A).solve(new double[] {7, 6, 13}), 1e-12);
        // Expanding along the first row gives 0·(1·3−1·1) − 2·(1·3−1·2) + 1·(1·1−1·2) = 0 − 2 − 1
        // = −3.
        assertEquals(-3.0, Matrix.determinant(new Matrix(A)), 1e-12);
        double[][] inv = Matrix.inverse(new Matrix(A)).toArray();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                double s = 0;
                for (int k = 0; k < 3; k++) {
                    s += A[i][k] * inv[k][j];
                }
                assertEquals(i == j ? 1.0 : 0.0, s, 1e-12);
            }
        }
    }
}
