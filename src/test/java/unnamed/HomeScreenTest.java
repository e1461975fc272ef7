/*
 * Drives the home screen of one started phone: its texts and exit image, opening and closing each
 * module by tap and by keys, the About page, and the language chosen when the locale is unset.
 * Tests run in name order and share the canvas, so each one must end back on the home screen for
 * the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import TouchExel.TextInputMIDlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeScreenTest {
    private static GraphCanvas canvas;

    @BeforeClass
    public static void startPhone() {
        canvas = Phone.start();
    }

    @Test
    public void a_startShowsHomeScreen() {
        assertTrue(canvas.homeScreen);
        assertEquals(0, GraphCanvas.language);
        assertTrue(Phone.shows("TouchSheet v3.0", DataTables.smallFont));
        for (int i = 0; i < 4; i++) {
            assertTrue(DataTables.buttonLabels[0][i], Phone.shows(DataTables.buttonLabels[0][i], DataTables.smallFont));
        }
        assertTrue(Phone.shows("About", DataTables.defaultFont));
        // Pixel (2, 2) of the exit image must match the screen pixel at the same offset inside a
        // box of the image's size set flush into the bottom-right corner.
        int[] exit = new int[1];
        TextInputMIDlet.Exit.getRGB(exit, 0, 1, 2, 2, 1, 1);
        assertEquals(exit[0] & 0xFFFFFF,
            Phone.pixel(Phone.WIDTH - TextInputMIDlet.Exit.getWidth() + 2, Phone.HEIGHT - TextInputMIDlet.Exit.getHeight() + 2));
    }

    @Test
    public void b_tapOpensEachModuleAndExitReturnsHome() {
        String[][] labels = {DataTables.statisticsLabels, DataTables.regressionLabels, DataTables.interpolationLabels, DataTables.matrixLabels};
        for (int module = 0; module < 4; module++) {
            // The buttons form a 2x2 grid: module 0 at (60, 80), 1 at (180, 80), 2 at (60, 230)
            // and 3 at (180, 230).
            Phone.tap(60 + 120 * (module % 2), 80 + 150 * (module / 2));
            assertOpen(module, labels[module]);
            // Each label list ends with the label that returns home.
            Phone.label(labels[module][labels[module].length - 1]);
            assertTrue("home after module " + module, canvas.homeScreen);
            assertTrue(Phone.shows("TouchSheet v3.0", DataTables.smallFont));
        }
    }

    @Test
    public void c_arrowKeysAndSelectOpenModules() {
        Phone.key(-4);
        Phone.key(-2);
        Phone.key(-5);
        assertOpen(3, DataTables.matrixLabels);
        Phone.label("Exit");
        assertTrue(canvas.homeScreen);
    }

    @Test
    public void d_aboutAndBack() {
        Phone.tap(2, Phone.HEIGHT - 4);
        assertTrue(canvas.aboutShown);
        assertFalse(Phone.shows("TouchSheet v3.0", DataTables.smallFont));
        // find returns x and y; a y of 1 puts About at the top of the screen.
        assertEquals(1, Phone.find("About", DataTables.smallFont)[1]);
        Phone.tap(Phone.WIDTH - 2, Phone.HEIGHT - 2);
        assertFalse(canvas.aboutShown);
        assertTrue(Phone.shows("TouchSheet v3.0", DataTables.smallFont));
    }

    // A device may leave the locale undefined: the canvas then starts in English.
    @Test
    public void e_undefinedLocaleStartsInEnglish() {
        // With the property cleared, the new canvas sees no locale; finally restores en-US so
        // later tests and classes see the usual one.
        System.clearProperty("microedition.locale");
        try {
            new GraphCanvas((TextInputMIDlet) MIDletBridge.getCurrentMIDlet());
        } finally {
            System.setProperty("microedition.locale", "en-US");
        }
        assertEquals(0, GraphCanvas.language);
    }

    private static void assertOpen(int module, String[] labels) {
        assertFalse(canvas.homeScreen);
        // Regression has no flag of its own: it counts as an open module with none of the other
        // three flags set.
        boolean[] flags = {GraphCanvas.statisticsMode, GraphCanvas.moduleOpen && !GraphCanvas.statisticsMode && !GraphCanvas.interpolationMode && !GraphCanvas.matrixMode,
            GraphCanvas.interpolationMode, GraphCanvas.matrixMode};
        for (int i = 0; i < 4; i++) {
            assertEquals("module " + module + " flag " + i, i == module, flags[i]);
        }
        for (int i = 0; i < labels.length; i++) {
            // The search starts at keypadTop, so only labels on the keypad bar count.
            assertNotNull(labels[i], Phone.find(labels[i], DataTables.smallFont, GraphCanvas.keypadTop));
        }
    }
}
