package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The Matrix module (home button 3) as a user drives it: label taps on the keypad bar, cell taps,
// keypad keys, and the key menu (left soft key). Each test starts on the home screen.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatrixModuleTest {
    private static GraphCanvas canvas;

    @BeforeClass
    public static void startPhone() {
        canvas = Phone.start();
    }

    @Before
    public void openMatrix() {
        if (!canvas.homeScreen) {
            Phone.label("Exit"); // after a failed test
        }
        Phone.tap(180, 230);
        assertTrue(GraphCanvas.matrixMode);
    }

    @Test
    public void a_editAAndB() {
        enter("A", "1", "2", "3", "4");
        assertTrue(Phone.shows("Edit matrix A", Phone.TITLE));
        enter("B", "5", "6", "7", "8");
        assertTrue(Phone.shows("Edit vector/matrix B", Phone.TITLE));
        // Opening B committed A's typed cells (rows of 20 cells, the first at index 1).
        assertEquals(1.0, DataTables.matrixA[1], 0);
        assertEquals(4.0, DataTables.matrixA[22], 0);
        assertGrid("5", "6", "7", "8");
        Phone.label("A");
        assertGrid("1.0", "2.0", "3.0", "4.0");
        Phone.label("Exit");
    }

    @Test
    public void b_sumDifferenceProduct() {
        enter("A", "1", "2", "3", "4");
        enter("B", "5", "6", "7", "8");
        Phone.label("A+B");
        assertTrue(Phone.shows("Result: A+B", Phone.TITLE));
        assertGrid("6.0", "8.0", "10.0", "12.0");
        Phone.label("A-B");
        assertTrue(Phone.shows("Result: A-B", Phone.TITLE));
        assertGrid("-4.0", "-4.0", "-4.0", "-4.0");
        Phone.label("A*B");
        assertTrue(Phone.shows("Result: A*B", Phone.TITLE));
        assertGrid("19.0", "22.0", "43.0", "50.0");
        Phone.label("Exit");
    }

    // B with 3 rows: A*B and A+B show the size error; B is then mended in its grid (which must take
    // keys again after the error box) and A*B computes.
    @Test
    public void c_sizeErrorsThenMendB() {
        enter("A", "1", "2", "3", "4");
        enter("B", "5", "6", "7", "8", "9", "1");
        Phone.label("A*B");
        assertTrue(Phone.shows("Sizes of A and B differ", DataTables.smallFont));
        assertTrue(Phone.shows("B needs as many rows as A.", DataTables.smallFont));
        Phone.label("A+B");
        assertTrue(Phone.shows("Sizes of A and B differ", DataTables.smallFont));
        assertEquals(Double.NaN, DataTables.resultMatrix[1], 0);
        Phone.label("B");
        for (int col = 0; col < 2; col++) {
            tapCell(2, col);
            Phone.keypad("Del");
        }
        Phone.label("A*B");
        assertGrid("19.0", "22.0", "43.0", "50.0");
        Phone.label("Exit");
    }

    // 1/A, det and B/A: the demo banner on the bar; the key menu's inverse, determinant and B/A
    // items: the lock's notice. Nothing is computed.
    @Test
    public void d_demoItemsRefused() {
        enter("A", "1", "2", "3", "4");
        enter("B", "5", "6", "7", "8");
        for (String item : new String[] {"1/A", "det", "B/A"}) {
            Phone.label(item);
            assertTrue(item, Phone.shows(Phone.DEMO, DataTables.smallFont));
            assertEquals(item, Double.NaN, DataTables.resultMatrix[1], 0);
        }
        for (int item = 5; item <= 8; item += item == 5 ? 2 : 1) {
            Phone.label("A");
            Phone.key(-6);
            menu(item);
            assertTrue("menu " + item, canvas.finished);
            assertTrue(Phone.shows(Phone.DEMO, DataTables.smallFont));
            assertEquals(Double.NaN, DataTables.resultMatrix[1], 0);
            Phone.key(-7);
            assertFalse(canvas.finished);
        }
        assertEquals(1.0, DataTables.matrixA[1], 0);
        assertEquals(5.0, DataTables.matrixB[1], 0);
        Phone.label("Exit");
    }

    @Test
    public void e_exitThenOtherModulesOpen() {
        enter("A", "1", "2", "3", "4");
        Phone.label("Exit");
        assertTrue(canvas.homeScreen);
        assertFalse(GraphCanvas.matrixMode);
        Phone.tap(60, 80);
        assertTrue(GraphCanvas.statisticsMode);
        Phone.label("Exit");
        Phone.tap(180, 230);
        assertTrue(Phone.shows("Matrix", Phone.TITLE));
        menu(9);
        assertTrue(canvas.homeScreen);
        Phone.tap(180, 80);
        assertTrue(GraphCanvas.moduleOpen && !GraphCanvas.matrixMode && !GraphCanvas.statisticsMode);
        Phone.label("Exit");
        // @Before opens the Matrix module once more.
        openMatrix();
        assertNotNull(Phone.find("A*B", DataTables.smallFont, GraphCanvas.keypadTop));
        Phone.label("Exit");
    }

    // Key menu item 6: A's transpose, in A's size (filled cells of row 0 and of column 0); a value
    // below that size takes no part.
    @Test
    public void f_transpose() {
        enter("A", "1", "2", "3", "4", "", "5");
        Phone.label("A");
        Phone.key(-6);
        menu(6);
        assertTrue(Phone.shows("Result: transpose A", Phone.TITLE));
        assertGrid("1.0", "3.0", "2.0", "4.0");
        Phone.label("Exit");
    }

    // Opens matrix A or B and types the values row by row into its two columns.
    private static void enter(String matrix, String... values) {
        Phone.label(matrix);
        for (int i = 0; i < values.length; i++) {
            tapCell(i / 2, i % 2);
            tapCell(i / 2, i % 2);
            for (int k = 0; k < values[i].length(); k++) {
                Phone.keypad(values[i].substring(k, k + 1));
            }
            Phone.keypad("OK");
        }
    }

    private static void tapCell(int row, int col) {
        Phone.tap(canvas.gridX + col * canvas.cellWidth + canvas.cellWidth / 2,
            canvas.gridTop + row * canvas.cellHeight + canvas.cellHeight / 2);
    }

    // Left soft key, down to the item, select.
    private static void menu(int item) {
        Phone.key(-6);
        for (int i = 0; i < item; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
    }

    // Taps a label of the bar over the keypad (the search starts at the bar, not above it).
    // The 2x2 top left of the grid holds these texts, row by row, and the grid shows them.
    private static void assertGrid(String... texts) {
        for (int i = 0; i < texts.length; i++) {
            assertEquals("\t" + texts[i] + "\f", DataTables.cellTexts[i / 2 * 20 + i % 2 + 1]);
            int[] at = Phone.find(texts[i], GraphCanvas.font, canvas.gridTop);
            assertTrue(texts[i], at != null && at[1] < canvas.gridTop + 2 * canvas.cellHeight);
        }
    }
}
