package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

// Test helper: the real MIDlet in MicroEmulator's headless host on a 240x320 touch screen (one per
// test JVM: surefire forks a JVM for each test class). Presses go through the canvas's own
// pointerPressed/keyPressed; what the host painted is read back from its screen image.
final class Phone {
    static final int WIDTH = 240;
    static final int HEIGHT = 320;
    // The module screens' bold title font, and the start of the demo banner's text.
    static final Font TITLE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final String DEMO = "Sorry, demo mode. Visit the site";
    static GraphCanvas canvas;

    private Phone() {
    }

    static synchronized GraphCanvas start() {
        if (canvas == null) {
            System.setProperty("microedition.locale", "en-US");
            Headless.main(new String[] {"--device", "org/microemu/device/resizable/device.xml",
                "--resizableDevice", "" + WIDTH, "" + HEIGHT, "--rms", "memory", "--appclassloader", "system",
                "TouchExel.TextInputMIDlet"});
            for (int i = 0; i < 200 && canvas == null; i++) {
                pause(50);
                canvas = (GraphCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
            settle();
        }
        return canvas;
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        settle();
    }

    static void key(int code) {
        canvas.keyPressed(code);
        settle();
    }

    // Taps the label of the keypad bar whose text is given (labels are laid out left to right,
    // each its text width plus 5).
    static void label(String text) {
        int[] at = find(text, DataTables.smallFont, GraphCanvas.keypadTop);
        if (at == null) {
            throw new AssertionError("no label " + text);
        }
        tap(at[0] + 1, at[1] + 1);
    }

    // Taps the keypad key showing text (first match from the top left).
    static void keypad(String text) {
        int[] at = find(text, DataTables.smallFont, GraphCanvas.keysTop);
        if (at == null) {
            throw new AssertionError("no key " + text);
        }
        tap(at[0] + 1, at[1] + 1);
    }

    // Lets the host paint what the presses asked for, including repaints asked for while painting.
    static void settle() {
        for (int i = 0; i < 4; i++) {
            canvas.serviceRepaints();
            pause(40);
        }
    }

    private static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static int[] screen() {
        Image image = (Image) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] rgb = new int[WIDTH * HEIGHT];
        image.getRGB(rgb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        return rgb;
    }

    static int pixel(int x, int y) {
        return screen()[y * WIDTH + x] & 0xFFFFFF;
    }

    static boolean shows(String text, Font font) {
        return find(text, font) != null;
    }

    static int[] find(String text, Font font) {
        return find(text, font, 0);
    }

    // Where the screen shows text in the given font, in any one colour on any one background: the
    // top left {x, y} of the best match at or below top, or null. The host smooths glyph edges, so
    // each pixel of the glyphs and of the ring around them must lie between the two colours as the
    // probe's ink does; a few pixels may miss (the host draws some texts a character at a time),
    // a miss in the glyphs' solid core weighing three.
    static int[] find(String text, Font font, int top) {
        int w = font.stringWidth(text);
        int h = font.getHeight();
        Image probe = Image.createImage(w, h);
        Graphics g = probe.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setColor(0);
        g.setFont(font);
        g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] mask = new int[w * h];
        probe.getRGB(mask, 0, w, 0, 0, w, h);
        int ink = 0;
        for (int i = 0; i < mask.length; i++) {
            mask[i] = 255 - (mask[i] & 0xFF);
            ink = mask[i] > mask[ink] ? i : ink;
        }
        int[] near = new int[mask.length];
        int count = 0;
        int paper = -1;
        for (int i = 0; i < mask.length; i++) {
            boolean close = false;
            for (int d = 0; d < 9 && !close; d++) {
                int nx = i % w + d % 3 - 1;
                int ny = i / w + d / 3 - 1;
                close = nx >= 0 && ny >= 0 && nx < w && ny < h && mask[ny * w + nx] > 0;
            }
            if (close) {
                near[count++] = i;
                paper = mask[i] == 0 && paper < 0 ? i : paper;
            }
        }
        int[] rgb = screen();
        int[] best = null;
        int fewest = count / 12 + 1;
        for (int y = top; y + h <= HEIGHT; y++) {
            for (int x = 0; x + w <= WIDTH; x++) {
                int fg = rgb[(y + ink / w) * WIDTH + x + ink % w];
                int bg = rgb[(y + paper / w) * WIDTH + x + paper % w];
                int contrast = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    contrast = Math.max(contrast, Math.abs((fg >> shift & 0xFF) - (bg >> shift & 0xFF)));
                }
                int misses = contrast >= 100 ? 0 : count;
                for (int k = 0; k < count && misses < fewest; k++) {
                    int i = near[k];
                    int p = rgb[(y + i / w) * WIDTH + x + i % w];
                    for (int shift = 0; shift < 24; shift += 8) {
                        int f = fg >> shift & 0xFF;
                        int b = bg >> shift & 0xFF;
                        if (Math.abs((p >> shift & 0xFF) - (b + mask[i] * (f - b) / 255)) >= contrast / 4) {
                            misses += mask[i] == 255 ? 3 : 1;
                            break;
                        }
                    }
                }
                if (misses < fewest) {
                    fewest = misses;
                    best = new int[] {x, y};
                }
            }
        }
        return best;
    }
}
