package unnamed;

// Dense rows x columns matrix with Gaussian elimination (partial pivoting) for solve,
// inverse and determinant. A singular matrix gives NaN entries (solve, inverse) or 0 (determinant).
public final class Matrix {
    private final double[][] data;
    private final int rows, cols;

    // A rows x columns matrix of zeros.
    public Matrix(int parRows, int parCols) {
        rows = parRows;
        cols = parCols;
        data = new double[parRows][parCols];
    }

    // A copy of parValues; its size is that of the array (all rows as long as the first).
    public Matrix(double[][] parValues) {
        this(parValues.length, parValues.length == 0 ? 0 : parValues[0].length);
        for (int i = 0; i < rows; i++) {
            System.arraycopy(parValues[i], 0, data[i], 0, cols);
        }
    }

    // A copy of the entries.
    public double[][] toArray() {
        return new Matrix(data).data;
    }

    // x with this times x = parB, for a square matrix.
    public double[] solve(double[] parB) {
        int n = rows;
        double[][] a = new double[n][n + 1];
        for (int i = 0; i < n; i++) {
            System.arraycopy(data[i], 0, a[i], 0, n);
            a[i][n] = parB[i];
        }
        double[] x = new double[n];
        eliminate(a, n);
        if (singular(a, n)) {
            for (int i = 0; i < n; i++) {
                x[i] = Double.NaN;
            }
            return x;
        }
        for (int i = n - 1; i >= 0; i--) {
            double s = a[i][n];
            for (int j = i + 1; j < n; j++) {
                s -= a[i][j] * x[j];
            }
            x[i] = s / a[i][i];
        }
        return x;
    }

    // Inverse of a square matrix: solves for each column of the identity at once.
    public static Matrix inverse(Matrix parM) {
        int n = parM.rows;
        double[][] a = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(parM.data[i], 0, a[i], 0, n);
            a[i][n + i] = 1.0;
        }
        Matrix r = new Matrix(n, n);
        eliminate(a, n);
        boolean singular = singular(a, n);
        for (int c = 0; c < n; c++) {
            for (int i = n - 1; i >= 0; i--) {
                double s = a[i][n + c];
                for (int j = i + 1; j < n; j++) {
                    s -= a[i][j] * r.data[j][c];
                }
                r.data[i][c] = singular ? Double.NaN : s / a[i][i];
            }
        }
        return r;
    }

    public static Matrix transpose(Matrix parM) {
        Matrix r = new Matrix(parM.cols, parM.rows);
        for (int i = 0; i < parM.rows; i++) {
            for (int j = 0; j < parM.cols; j++) {
                r.data[j][i] = parM.data[i][j];
            }
        }
        return r;
    }

    // Determinant of a square matrix: product of the pivots, sign flipped for each row swap.
    public static double determinant(Matrix parM) {
        int n = parM.rows;
        double[][] a = new double[n][];
        for (int i = 0; i < n; i++) {
            a[i] = new double[n];
            System.arraycopy(parM.data[i], 0, a[i], 0, n);
        }
        return eliminate(a, n);
    }

    // After eliminate: true if a pivot is zero (eliminate stops there).
    private static boolean singular(double[][] parA, int parN) {
        for (int i = 0; i < parN; i++) {
            if (parA[i][i] == 0.0) {
                return true;
            }
        }
        return false;
    }

    // Brings the first parN columns of parA to upper triangular form, swapping in the row with the
    // largest pivot each step; the other columns follow. Returns the determinant (0 if singular).
    private static double eliminate(double[][] parA, int parN) {
        double det = 1.0;
        for (int k = 0; k < parN; k++) {
            int p = k;
            for (int i = k + 1; i < parN; i++) {
                if (Math.abs(parA[i][k]) > Math.abs(parA[p][k])) {
                    p = i;
                }
            }
            if (parA[p][k] == 0.0) {
                return 0.0;
            }
            if (p != k) {
                double[] t = parA[p];
                parA[p] = parA[k];
                parA[k] = t;
                det = -det;
            }
            det *= parA[k][k];
            for (int i = k + 1; i < parN; i++) {
                double f = parA[i][k] / parA[k][k];
                for (int j = k; j < parA[i].length; j++) {
                    parA[i][j] -= f * parA[k][j];
                }
            }
        }
        return det;
    }
}
