package unnamed;

import javax.microedition.lcdui.Graphics;

// One-off: thin static wrapper to draw cached button images by id.
public final class GraphicsBridge {
    // Draw cached button image by id.
    public static void draw(Graphics parGraphics, int parFlag, int parOffset) {
        // Passes all three arguments unchanged to ImageRenderer.draw and adds no logic.
        ImageRenderer.draw(parGraphics, parFlag, parOffset);
    }
}
