package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws the About page's body (GraphicsBridge.draw's only caller is drawResult's About
// branch, which passes the y below its title bar and the main font's line height).
public final class ImageRenderer {
    // One entry a line; "" leaves a blank line between groups; the last line is drawn red.
    private static final String[] LINES = {
        "The famous TouchSheet made", "by www.sheetmaker.example",
        "For any info:", "contact@sheetmaker.example", "",
        "If you find it useful", "please visit the site to", "purchase the files.", "",
        "Different modes of payment", "are available.", "",
        "Copyright @ 2008-2014"
    };

    private ImageRenderer() {
    }

    // Draws the body from parTop down, one line each parLineHeight, in the small system font, and
    // leaves the Graphics' font as it found it.
    public static void draw(Graphics parGraphics, int parTop, int parLineHeight) {
        Font old = parGraphics.getFont();
        parGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        parGraphics.setColor(0x0000FF);
        for (int i = 0; i < LINES.length; i++) {
            if (i == LINES.length - 1) {
                parGraphics.setColor(0xFF0000);
            }
            parGraphics.drawString(LINES[i], 0, parTop + i * parLineHeight, Graphics.LEFT | Graphics.TOP);
        }
        parGraphics.setFont(old);
    }
}
