package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Statistics (home button 0, statisticsMode) and Interpolation (home button 2, interpolationMode), run as a user
// runs them: cells typed on the keypad, label taps and the soft-key menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatisticsInterpolationTest {
    private static GraphCanvas canvas;

    @BeforeClass
    public static void startPhone() {
        canvas = Phone.start();
    }

    @Test
    public void a_statisticsPlotsTheTypedValuesInTableOrder() {
        Phone.tap(60, 80);
        type(60, 38, "2");
        // One value cannot be plotted: the table and its labels stay.
        Phone.label("Graph1");
        assertFalse(canvas.plotShown);
        assertNotNull(Phone.find("Graph1", DataTables.smallFont, GraphCanvas.keypadTop));
        type(60, 52, "4");
        type(60, 66, "3");
        type(60, 80, "5");
        Phone.label("Graph1");
        assertTrue(canvas.plotShown);
        assertNull(Phone.find("Graph1", DataTables.smallFont));
        assertTrue(Phone.find("5.0", GraphCanvas.font)[1] < Phone.find("2.0", GraphCanvas.font)[1]);
        // The four red dots, left to right, stand at the heights of 2, 4, 3, 5.
        int[] y = new int[4];
        for (int i = 0; i < 4; i++) {
            y[i] = redRow(3 + i * (Phone.WIDTH - 6) / 3);
        }
        assertTrue(y[0] > y[2] && y[2] > y[1] && y[1] > y[3]);
        // The Back corner returns to the table with the values kept.
        Phone.tap(Phone.WIDTH - 2, Phone.HEIGHT - 2);
        assertTrue(Phone.shows("Graph1", DataTables.smallFont));
        assertTrue(Phone.shows("5", GraphCanvas.font));
        Phone.label("Exit");
    }

    @Test
    public void b_statisticsOtherGraphKindsAreRefusedAndExitGoesHome() {
        Phone.tap(60, 80);
        type(60, 38, "2");
        type(60, 52, "4");
        int[] table = Phone.screen();
        int tableEnd = GraphCanvas.keypadTop * Phone.WIDTH;
        // Phone.find takes Graph2 and Graph3 for Graph1 (one glyph apart): tapped by their place.
        tapLabel(1);
        tapLabel(2);
        assertArrayEquals(Arrays.copyOf(table, tableEnd), Arrays.copyOf(Phone.screen(), tableEnd));
        assertFalse(canvas.plotShown);
        for (int item = 1; item <= 2; item++) {
            Phone.key(-6);
            for (int i = 0; i < item; i++) {
                Phone.key(-2);
            }
            Phone.key(-5);
            assertTrue("graph " + (item + 1), Phone.shows(Phone.DEMO, DataTables.smallFont));
            assertFalse(canvas.plotShown);
            Phone.key(-7);
            assertFalse(Phone.shows(Phone.DEMO, DataTables.smallFont));
            assertTrue(Phone.shows("Graph1", DataTables.smallFont));
        }
        Phone.label("Exit");
        assertTrue(canvas.homeScreen);
        assertTrue(Phone.shows("TouchSheet v3.0", DataTables.smallFont));
    }

    @Test
    public void c_interpolationCountPromptEndsOnTheDemoBanner() {
        Phone.tap(60, 230);
        assertTrue(GraphCanvas.interpolationMode);
        Phone.label("Points");
        assertTrue(GraphCanvas.inInput);
        assertTrue(Phone.shows("Num. of points: ", GraphCanvas.font));
        assertTrue(Phone.shows("Interpolation", Phone.TITLE));
        assertNotNull(Phone.find("Back", DataTables.smallFont, GraphCanvas.keypadTop));
        Phone.keypad("3");
        assertEquals('3', DataTables.buffer[1]);
        int[] caption = Phone.find("Num. of points: ", GraphCanvas.font);
        int[] typed = Phone.find("3", GraphCanvas.font);
        assertEquals(caption[1], typed[1]);
        assertTrue(typed[0] >= caption[0] + GraphCanvas.font.stringWidth("Num. of points: "));
        Phone.keypad("OK");
        assertFalse(GraphCanvas.inInput);
        assertTrue(Phone.shows("Result", Phone.TITLE));
        assertTrue(Phone.shows(Phone.DEMO, DataTables.smallFont));
        Phone.tap(Phone.WIDTH - 2, Phone.HEIGHT - 2);
        Phone.label("Exit");
        assertTrue(canvas.homeScreen);
        assertFalse(GraphCanvas.interpolationMode);
    }

    @Test
    public void d_interpolationMenuPlotsTheTable() {
        Phone.tap(60, 230);
        type(60, 38, "1");
        type(180, 38, "2");
        type(60, 52, "2");
        type(180, 52, "3");
        type(60, 66, "3");
        type(180, 66, "5");
        Phone.key(-6);
        assertTrue(Phone.shows(DataTables.menuItems[0][2][0], GraphCanvas.font));
        Phone.key(-5);
        assertTrue(canvas.plotShown);
        assertNull(Phone.find("Points", DataTables.smallFont));
        assertTrue(Phone.shows("Interpolation", Phone.TITLE));
        assertTrue(Phone.shows("3.0", GraphCanvas.font));
        // (2, 3) lies midway in x and a third of the way up between 2 and 5, in the y1 colour.
        assertEquals(DataTables.classColors[1], Phone.pixel(1 + 239 / 2, Phone.HEIGHT - 19 - (Phone.HEIGHT - 38) / 3));
        // The menu's second item, the count prompt, meets the device lock.
        Phone.key(-7);
        assertTrue(Phone.shows("Points", DataTables.smallFont));
        Phone.key(-6);
        Phone.key(-2);
        Phone.key(-5);
        assertTrue(Phone.shows(Phone.DEMO, DataTables.smallFont));
        assertFalse(GraphCanvas.inInput);
        Phone.key(-7);
        Phone.label("Exit");
        assertTrue(canvas.homeScreen);
    }

    // Taps Statistics label i, laid out from gridLeft, each its text width plus 5.
    private static void tapLabel(int index) {
        int x = GraphCanvas.gridLeft;
        for (int i = 0; i < index; i++) {
            x += DataTables.smallFont.stringWidth(DataTables.statisticsLabels[i]) + 5;
        }
        Phone.tap(x + 2, GraphCanvas.keypadTop + 2);
    }

    // Types text into the cell at (x, y): tap, keypad keys, OK.
    private static void type(int x, int y, String text) {
        Phone.tap(x, y);
        for (int i = 0; i < text.length(); i++) {
            Phone.keypad(text.substring(i, i + 1));
        }
        Phone.keypad("OK");
    }

    // The mean row of the red pixels in column x.
    private static int redRow(int x) {
        int[] rgb = Phone.screen();
        int sum = 0;
        int count = 0;
        for (int y = 0; y < Phone.HEIGHT; y++) {
            if ((rgb[y * Phone.WIDTH + x] & 0xFFFFFF) == 0xFF0000) {
                sum += y;
                count++;
            }
        }
        assertTrue("red in column " + x, count > 0);
        return sum / count;
    }
}
