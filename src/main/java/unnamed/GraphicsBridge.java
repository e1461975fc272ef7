package unnamed;

import javax.microedition.lcdui.Graphics;

// Thin static wrapper to draw the About page's body through ImageRenderer.
public final class GraphicsBridge {
    // Draws the body from parTop down, one line each parLineHeight.
    public static void draw(Graphics parGraphics, int parTop, int parLineHeight) {
        // Passes all three arguments unchanged to ImageRenderer.draw and adds no logic.
        ImageRenderer.draw(parGraphics, parTop, parLineHeight);
    }
}
