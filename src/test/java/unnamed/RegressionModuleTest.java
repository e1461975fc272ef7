/*
 * Drives the Regression screens of the one shared GraphCanvas through Phone, in test-name order.
 * Each test's @Before opens the module from the home screen and asserts that the home screen was
 * showing, so every test ends with exit(); a test that fails before it also fails the next test's
 * setup. The helpers turn grid rows and columns into tap points, type values key by key, and walk
 * the soft-key menu by key codes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The Regression module (home button 1) as a user runs it: cells typed by tap, keypad keys and OK;
// actions from the keypad bar's labels or the key menu (left soft key, down, select).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegressionModuleTest {
    private static GraphCanvas canvas;

    @Before
    public void openModule() {
        canvas = Phone.start();
        assertTrue(canvas.homeScreen);
        // Home button 1; the title check below confirms that the tap opened the module.
        Phone.tap(180, 80);
        assertTrue(Phone.shows("Regression", Phone.TITLE));
    }

    /**
     * Taps the centre of cell (row, col); for example, a cellWidth of 60 puts column 1 at gridX +
     * 90.
     */
    private static void select(int row, int col) {
        Phone.tap(canvas.gridX + col * canvas.cellWidth + canvas.cellWidth / 2,
            canvas.gridTop + row * canvas.cellHeight + canvas.cellHeight / 2);
    }

    private static void cell(int row, int col, String text) {
        select(row, col);
        type(text);
    }

    /**
     * Each character is a separate keypad key found on screen. OK commits the value, so one call
     * types a whole cell.
     */
    private static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            Phone.keypad(text.substring(i, i + 1));
        }
        Phone.keypad("OK");
    }

    /**
     * Puts x = 1..4 in column 0 and y = 3, 5, 7, 9 in column 1, an exact line y = 1 + 2x, which is
     * the equation the fit tests expect.
     */
    private static void fourPoints() {
        for (int row = 0; row < 4; row++) {
            cell(row, 0, "" + (row + 1));
            cell(row, 1, "" + (3 + 2 * row));
        }
    }

    /**
     * Opens the menu with −6, moves down item times with −2 and selects with −5, so item 0 is the
     * first entry.
     */
    private static void menu(int item) {
        Phone.key(-6);
        for (int i = 0; i < item; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
    }

    private static void back() {
        Phone.tap(Phone.WIDTH - 2, Phone.HEIGHT - 2);
    }

    private static void exit() {
        Phone.label("Exit");
        assertTrue(canvas.homeScreen);
    }

    private static boolean banner() {
        return Phone.shows(Phone.DEMO, DataTables.smallFont);
    }

    /**
     * Counts only exact colour matches; smoothed edge pixels of another shade are not counted.
     */
    private static int pixels(int color) {
        int count = 0;
        for (int p : Phone.screen()) {
            count += (p & 0xFFFFFF) == color ? 1 : 0;
        }
        return count;
    }

    @Test
    public void a_fitLabelAndResultsItemShowEquationAndGraph() {
        fourPoints();
        Phone.label("Fit");
        assertTrue(Phone.shows("Resulted Graph", Phone.TITLE));
        assertTrue(Phone.shows("y=+1.0+2.0*x", GraphCanvas.font));
        // The four points and the line across the graph, in series 1's colour.
        assertTrue(pixels(DataTables.classColors[1]) > 200);
        back();
        assertTrue(Phone.shows("Regression", Phone.TITLE));
        // Item 5 is the results entry, which shows the same graph as the Fit label.
        menu(5);
        assertTrue(Phone.shows("Resulted Graph", Phone.TITLE));
        assertTrue(pixels(DataTables.classColors[1]) > 200);
        Phone.key(-6);
        assertTrue(Phone.shows("y=+1.0+2.0*x", GraphCanvas.font));
        Phone.key(-7);
        exit();
    }

    @Test
    public void b_twoSeriesListedAndArrowsMoveInTheText() {
        fourPoints();
        // From cell (0, 1) two right presses and down type 4 and 1 into a second series. The pairs
        // (1, 4) and (2, 1) give slope −3 and intercept 7.
        select(0, 1);
        Phone.key(-4);
        Phone.key(-4);
        type("4");
        Phone.key(-2);
        type("1");
        Phone.label("Fit");
        assertTrue(Phone.shows("y=+1.0+2.0*x", GraphCanvas.font));
        assertTrue(Phone.shows("y=+7.0-3.0*x", GraphCanvas.font));
        int top = canvas.cursorY;
        Phone.key(-2);
        // One down press moves the cursor by a text line: font height plus lineSpacing.
        assertEquals(top + GraphCanvas.font.getHeight() + canvas.lineSpacing, canvas.cursorY);
        Phone.key(-1);
        assertEquals(top, canvas.cursorY);
        back();
        exit();
    }

    @Test
    public void c_tooFewPointsShowsThePage() {
        cell(0, 0, "1");
        cell(0, 1, "3");
        Phone.label("Fit");
        // A single point is too few for a fit. The page title is the first low-degree error
        // followed by "!!".
        assertTrue(Phone.shows(DataTables.lowDegreeErrors[0] + "!!", Phone.TITLE));
        back();
        assertFalse(canvas.fitFailed);
        exit();
    }

    @Test
    public void d_newEmptiesTheTableToFiveColumns() {
        fourPoints();
        Phone.label("Param");
        // The parameter count 3 becomes the table's column count and switches the title to
        // multi-linear.
        type("3");
        assertEquals(3, canvas.tableColumns);
        assertTrue(Phone.shows("MultiLin:3", Phone.TITLE));
        Phone.label("New");
        // New restores 5 columns and polynomial order 1, and each of the first 20 cells holds the
        // empty marker "\t\f".
        assertEquals(5, canvas.tableColumns);
        assertFalse(canvas.multiLinear);
        for (int i = 0; i < 20; i++) {
            assertEquals("\t\f", DataTables.cellTexts[i]);
        }
        assertTrue(Phone.shows("PolyOrd:1", Phone.TITLE));
        exit();
    }

    @Test
    public void e_promptsAndFunctionList() {
        Phone.label("Param");
        assertTrue(Phone.shows("Num. of param.: ", GraphCanvas.font));
        assertTrue(Phone.shows("Back", DataTables.smallFont));
        Phone.label("Back");
        assertFalse(GraphCanvas.inInput);
        // The value prompt after a cancelled parameter prompt sets the degree.
        Phone.label("Degree");
        assertTrue(Phone.shows(DataTables.degreeLabels[0], GraphCanvas.font));
        type("2");
        assertFalse(canvas.multiLinear);
        assertTrue(Phone.shows("PolyOrd:2", Phone.TITLE));
        Phone.label("Funcs");
        assertTrue(Phone.shows("y=ax/(1+bx)", GraphCanvas.font));
        assertTrue(Phone.shows("y=ax^b", GraphCanvas.font));
        int line = GraphCanvas.font.getHeight() + canvas.lineSpacing;
        // Taps the middle of the list's second line; with a line of 16 pixels that is headerHeight
        // + 24.
        Phone.tap(60, canvas.headerHeight + line + line / 2);
        assertFalse(canvas.functionListShown);
        assertTrue(Phone.shows("Non-linear fit", Phone.TITLE));
        assertTrue(Phone.shows("NonLin:2", Phone.TITLE));
        exit();
    }

    @Test
    public void f_demoRefusesHigherOrderNonLinearAndMultiLinear() {
        fourPoints();
        Phone.label("Degree");
        type("2");
        Phone.label("Fit");
        assertTrue(banner());
        // No equation was listed: the arrows have an empty text to move in.
        Phone.key(-2);
        assertFalse(canvas.keyPending);
        back();
        Phone.label("Funcs");
        // The first function line, just under the header.
        Phone.tap(60, canvas.headerHeight + 2);
        Phone.label("Fit");
        assertTrue(banner());
        back();
        Phone.label("Param");
        type("3");
        Phone.label("Fit");
        assertTrue(banner());
        Phone.label("New");
        Phone.label("Param");
        type("3");
        // Menu items 2 to 5 each end on the demo banner. Key −7 must clear the banner, the
        // finished state and the menu before the next item is tried.
        for (int item = 2; item <= 5; item++) {
            menu(item);
            assertTrue("item " + item, canvas.finished && banner());
            Phone.key(-7);
            assertFalse(canvas.finished || canvas.menuOpen || banner());
        }
        exit();
    }

    @Test
    public void g_plotKeepsTheTableTitleAndExitGoesHome() {
        fourPoints();
        menu(0);
        Phone.key(-7);
        assertEquals(DataTables.regressionTitles[0], canvas.title);
        // A scroll down past the last visible row keeps the keypad.
        for (int i = 0; i < canvas.visibleGridRows; i++) {
            Phone.key(-2);
        }
        assertTrue(Phone.shows("OK", DataTables.smallFont));
        exit();
        assertTrue(Phone.shows("TouchSheet v3.0", DataTables.smallFont));
    }
}
