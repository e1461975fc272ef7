package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Renders text by compositing single-char bitmap glyphs.
public final class BitmapFont {

    private char[] glyphChars; // Set in load()
    private Image[] glyphImages; // Set in load()
    private byte[] glyphWidths; // Set in load()
    public static boolean renderFailed = false;
    public static int textWidth, glyphHeight; // Total width of previously rendered string, glyph height

    private static BitmapFont instance = null;
    private Image lastImage;
    private String lastText;

    private BitmapFont() {
    }

    // Load font: read glyph widths/images and bitmap strip from JAR resource.
    public static void load(String parResourceName) throws IOException {
        // Resource layout: an int glyph count, then a char and a byte width for each glyph, then
        // an int byte length followed by that many bytes of one image strip holding all glyphs
        // side by side in table order. Each load replaces the shared instance.
        instance = new BitmapFont();
        DataInputStream dIn = new DataInputStream(instance.getClass().getResourceAsStream(parResourceName));

        try {
            int cnt = dIn.readInt();
            instance.glyphChars = new char[cnt];
            instance.glyphImages = new Image[cnt];
            instance.glyphWidths = new byte[cnt];

            for (int i = 0; i < cnt; i++) {
                instance.glyphChars[i] = dIn.readChar();
                instance.glyphWidths[i] = dIn.readByte();
            }

            int len = dIn.readInt();
            byte[] imageData = new byte[len];
            dIn.readFully(imageData, 0, len);
            Image img = null;
            if ((img = Image.createImage(imageData, 0, len)) != null) {
                glyphHeight = img.getHeight();

                // Create all the character glyphs
                // so they can just be copied to rendered
                // strings.
                int stripX = 0;
                // Glyph i is cut from the strip at the sum of the earlier widths. Example: widths 4, 5
                // and 3 give offsets 0, 4 and 9.
                for (int i = 0; i < cnt; i++) {
                    instance.glyphImages[i] = Image.createImage(instance.glyphWidths[i],
                        glyphHeight);
                    Graphics g = instance.glyphImages[i].getGraphics();
                    g.setClip(0, 0, instance.glyphWidths[i], glyphHeight);
                    g.drawImage(img, -stripX, 0, Graphics.LEFT | Graphics.TOP);
                    stripX += instance.glyphWidths[i];
                }
            }
        } finally {
            dIn.close();
        }
    }

    /**
     * Returns null until load has run.
     */
    public static BitmapFont getInstance() {
        return instance;
    }

    // Render text into image (cached by string).
    private Image renderText(String parText) {
        BitmapFont.renderFailed = false;
        // Only the most recent string is cached, matched by equals.
        if (parText.equals(lastText)) {
            return lastImage;
        }
        textWidth = 0;

        // Check sizes
        int[] glyphIndexes = new int[parText.length()];
        for (int i = 0; i < glyphIndexes.length; i++) {
            int idx = indexOf(parText.charAt(i));
            glyphIndexes[i] = idx;
            // Characters without a glyph add no width and are skipped when drawing.
            if (idx != -1) {
                textWidth += glyphWidths[idx];
            }
        }

        Image img = null;
        try {
            // A string with no known glyphs gives width 0, which createImage rejects. That case is
            // reported through renderFailed, and lastText is left unchanged.
            img = Image.createImage(textWidth, glyphHeight);
        } catch (IllegalArgumentException iaex) {
            BitmapFont.renderFailed = true;
            return null;
        }
        int imageWidth = img.getWidth();
        Graphics g = img.getGraphics();
        int x = 0;
        for (int idx, i = 0; i < glyphIndexes.length; i++) {
            if ((idx = glyphIndexes[i]) != -1) {
                // Clip to the glyph's cell while drawing it, then
                // restore the clip to the whole image.
                g.setClip(x, 0, glyphWidths[idx], glyphHeight);
                g.drawImage(glyphImages[idx], x, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, imageWidth, glyphHeight);
                x += glyphWidths[idx];
            }
        }
        lastText = parText;

        // Keep an immutable copy of the rendered text.
        try {
            lastImage = Image.createImage(img);
        } catch (IllegalArgumentException iaex) {
            BitmapFont.renderFailed = true;
            return null;
        }
        return lastImage;
    }

    // Render and remove background color to transparent.
    private Image renderTextKeyed(String parText, int parBgColor) {
        renderText(parText);
        if (BitmapFont.renderFailed) {
            return null;
        }
        // Replaces the cached image with the keyed one, so a repeat of the same text returns the
        // keyed image.
        lastImage = BitmapFont.makeTransparent(lastImage, parBgColor);
        return lastImage;
    }

    // Draw text at position (top-left anchor).
    public final void drawText(Graphics g, String parText, int parX, int parY) {
        Image img = renderTextKeyed(parText, 0xFFFFFF);
        if (BitmapFont.renderFailed) {
            return;
        }
        g.drawImage(img, parX, parY, Graphics.LEFT | Graphics.TOP);
    }

    // Index of the glyph for a character, or -1 if the font has none.
    private int indexOf(char parChar) {
        boolean bFound = false;
        int idx = 0;
        // If a character appears twice, the first match wins. The decrement below undoes the final
        // loop increment past the match.
        for (; !bFound && idx < glyphChars.length; idx++) {
            if (glyphChars[idx] == parChar) {
                bFound = true;
            }
        }
        idx--;
        if (!bFound) {
            idx = -1;
        }
        return idx;
    }

    // Utility - Create a new image with the key color made transparent
    private static Image makeTransparent(Image parImg, int parBgColor) {
        int w = parImg.getWidth(), h = parImg.getHeight();
        int[] rgb = new int[w * h];
        parImg.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // Every pixel becomes fully opaque except exact RGB matches to the key, which become
            // fully transparent; source alpha is discarded. Example: 0xFFFFFFFF with key 0xFFFFFF
            // becomes 0x00FFFFFF.
            int alpha = 0xFF;
            int c = rgb[i];
            c &= 0x00FFFFFF;
            if (parBgColor == c) {
                alpha = 0x00;
            }
            rgb[i] = (c + (alpha << 24));
        }
        return Image.createRGBImage(rgb, w, h, true);
    }
}
