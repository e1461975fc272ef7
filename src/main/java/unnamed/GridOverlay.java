package unnamed;

import TouchExel.TextInputMIDlet;

import javax.microedition.lcdui.Graphics;

// The footer of the periodic table once its edit line is confirmed (GraphCanvas
// drawGridScreen). Only the left soft key acts then; it returns to the edit line.
public final class GridOverlay {

    private GridOverlay() {
    }

    // A white strip with the Back image on the left, the side of that soft key.
    public static void draw(Graphics g) {
        g.setClip(0, 0, GraphCanvas.canvasWidth, GraphCanvas.canvasHeight);
        try {
            int height = TextInputMIDlet.BackToScreen.getHeight();
            g.setColor(0xFFFFFF);
            g.fillRect(0, GraphCanvas.canvasHeight - height, GraphCanvas.canvasWidth, height);
            g.drawImage(TextInputMIDlet.BackToScreen, 0, GraphCanvas.canvasHeight - height, Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
            // A missing image leaves the footer as it was.
        }
    }
}
