/*
 * Starts the phone and checks that tapping the exit image ends the TextInputMIDlet.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import TouchExel.TextInputMIDlet;

public class ExitTest {
    @Test
    public void exitImageEndsTheMidlet() {
        Phone.start();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof TextInputMIDlet);
        // The bottom-right corner, where HomeScreenTest finds the exit image drawn.
        Phone.tap(Phone.WIDTH - 2, Phone.HEIGHT - 2);
        // The host's launcher takes over once the MIDlet has ended.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof TextInputMIDlet);
    }
}
