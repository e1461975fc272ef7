/*
 * Drives the keypad and phone keys of one started phone through the regression table and the
 * interpolation prompt. It checks cell texts, the cursor position in the title and what the screen
 * shows. Tests run in name order, and the @After step closes any prompt and module so that each
 * test opens from the home screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The on-screen keypad and the phone's keys typing into the table cells and prompts of the modules.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeypadEntryTest {
    // Keypad key indexes (row-major, 11 a row): see DataTables.upperLabels.
    private static final int ONE = 0, TWO = 1, THREE = 2, FIVE = 4, CLEAR = 10, A = 11, B = 12, UP = 19,
        LEFT = 29, RIGHT = 31, DOWN = 41, OK = 42, CAPS = 44, LOWER = 46, DOT = 52;
    private static GraphCanvas canvas;

    @BeforeClass
    public static void startPhone() {
        canvas = Phone.start();
    }

    @After
    public void home() {
        // An open prompt is closed with -7 first; only then is the module's Exit label tapped.
        if (GraphCanvas.inInput) {
            Phone.key(-7);
        }
        if (!canvas.homeScreen) {
            Phone.label("Exit");
        }
        assertTrue(canvas.homeScreen);
    }

    // Taps the middle of keypad key i.
    private static void keys(int... index) {
        // Key i sits in column i % 11 and row i / 11 of the keypad; OK = 42, for example, is row
        // 3, column 9.
        for (int i : index) {
            Phone.tap(GraphCanvas.gridLeft + GraphCanvas.colWidth * (i % 11) + GraphCanvas.colWidth / 2,
                GraphCanvas.keysTop + GraphCanvas.rowHeight * (i / 11) + GraphCanvas.rowHeight / 2);
        }
    }

    private static void openRegressionAtSecondRow() {
        // (180, 80) opens regression from home; (60, 60) then lands on the table's second line,
        // first column.
        Phone.tap(180, 80);
        Phone.tap(60, 60);
        assertPosition("L:2 C:1");
    }

    private static String cell(int row, int col) {
        // A cell is stored as a leading marker char, its text and a closing '\f', such as
        // "\t12.5\f"; each row takes tableColumns slots, and the first cell sits at index 1.
        String text = DataTables.cellTexts[row * canvas.tableColumns + col + 1];
        return text.substring(1, text.indexOf('\f'));
    }

    private static String prompt() {
        // The prompt's text starts at buffer index 1 and is cursorIndex chars long.
        return new String(DataTables.buffer, 1, DataTables.cursorIndex);
    }

    private static void assertPosition(String position) {
        assertTrue(position, Phone.shows(position, Phone.TITLE));
    }

    private static void assertShown(String text) {
        assertTrue(text, Phone.shows(text, GraphCanvas.font));
    }

    @Test
    public void a_keypadTypesANumberIntoACell() {
        openRegressionAtSecondRow();
        keys(ONE, TWO, DOT, FIVE);
        assertTrue(DataTables.editing);
        keys(OK);
        assertFalse(DataTables.editing);
        assertEquals("12.5", cell(1, 0));
        assertShown("12.5");
    }

    @Test
    public void b_caseKeysSwitchLabelsAndLettersTypeInAPrompt() {
        // (60, 230) opens the interpolation module, whose Points prompt is opened below.
        Phone.tap(60, 230);
        keys(LOWER);
        assertNotNull(Phone.find("q", DataTables.smallFont, GraphCanvas.keysTop));
        assertNull(Phone.find("Q", DataTables.smallFont, GraphCanvas.keysTop));
        keys(CAPS);
        assertNotNull(Phone.find("Q", DataTables.smallFont, GraphCanvas.keysTop));
        assertNull(Phone.find("q", DataTables.smallFont, GraphCanvas.keysTop));
        Phone.label("Points");
        assertTrue(GraphCanvas.inInput);
        // A is typed in capitals, then LOWER makes B come out as 'b'.
        keys(A, LOWER, B);
        assertEquals("Ab", prompt());
        assertShown(DataTables.countLabels[0]);
        assertShown("Ab");
        // The prompt has its module's title bar, over a cleared screen.
        assertFalse(Phone.shows(DataTables.keypadTitles[0], Phone.TITLE));
        assertFalse(Phone.shows("y1", GraphCanvas.font));
        Phone.label("Back");
        assertFalse(GraphCanvas.inInput);
        assertShown("y1");
    }

    @Test
    public void c_arrowsMoveTheCursorClearDeletesSelectStartsAndEndsEditing() {
        openRegressionAtSecondRow();
        keys(DOWN);
        assertPosition("L:3 C:1");
        keys(RIGHT);
        assertPosition("L:3 C:2");
        keys(UP);
        assertPosition("L:2 C:2");
        // Phone keys: -2 goes down to L:3 C:2 and -3 left to C:1, then -1 up and -4 right lead
        // back to L:2 C:2.
        Phone.key(-2);
        assertPosition("L:3 C:2");
        Phone.key(-3);
        assertPosition("L:3 C:1");
        Phone.key(-1);
        Phone.key(-4);
        assertPosition("L:2 C:2");
        keys(OK);
        assertTrue(DataTables.editing);
        // With 123 typed and the cursor moved left of the 3, CLEAR removes the 2 and leaves "13".
        keys(ONE, TWO, THREE, LEFT, CLEAR);
        assertEquals("13", cell(1, 1));
        keys(OK);
        assertFalse(DataTables.editing);
        assertShown("13");
    }

    @Test
    public void d_aCellThatIsNoNumberIsRefusedOnLeaving() {
        openRegressionAtSecondRow();
        keys(ONE, DOT, TWO, DOT, THREE);
        // Neither -2 nor OK followed by DOWN gets away from "1.2.3": the position and the editing
        // state stay.
        Phone.key(-2);
        keys(OK, DOWN);
        assertPosition("L:2 C:1");
        assertTrue(DataTables.editing);
        // Two deletions leave "1.2", which is accepted when -2 moves down.
        keys(CLEAR, CLEAR);
        Phone.key(-2);
        assertPosition("L:3 C:1");
        assertEquals("1.2", cell(1, 0));
        // Tapped away from, the cell is emptied.
        keys(ONE, DOT, TWO, DOT, THREE);
        Phone.tap(180, 60);
        assertPosition("L:2 C:2");
        assertEquals("", cell(2, 0));
        assertFalse(Phone.shows("1.2.3", GraphCanvas.font));
    }

    @Test
    public void e_phoneKeysTypeAndSoftKeysAct() {
        openRegressionAtSecondRow();
        // In this test '#' types the minus and '*' the point; -5 then commits "-7.5".
        Phone.key('#');
        Phone.key('7');
        Phone.key('*');
        Phone.key('5');
        Phone.key(-5);
        assertEquals("-7.5", cell(1, 0));
        assertShown("-7.5");
        // Left soft key: the module's menu; right soft key: back to the table.
        Phone.key(-6);
        assertTrue(canvas.menuOpen);
        assertShown(DataTables.menuItems[0][0][0]);
        Phone.key(-7);
        assertFalse(canvas.menuOpen);
        assertShown("-7.5");
        Phone.label("Exit");
        Phone.tap(60, 230);
        Phone.label("Points");
        // Digit keys type into the prompt too, and -6 closes it.
        Phone.key('4');
        Phone.key('2');
        assertEquals("42", prompt());
        Phone.key(-6);
        assertFalse(GraphCanvas.inInput);
    }
}
