/*
 * Builds a two-glyph font file in memory, writes it beside the test classes, loads it through
 * BitmapFont and checks the reported sizes and one drawn row of pixels. startDevice must run
 * first, because lcdui Image calls need a device; it sets one up once per JVM from a minimal
 * EmulatorContext.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

public class BitmapFontTest {
    @Test
    public void loadsFontAndDrawsString() throws Exception {
        startDevice();
        // Strip 5x4: glyph 'A' 3 wide black, glyph 'B' 2 wide red, on the 0xFFFFFF key colour.
        BufferedImage strip = new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB);
        // Columns 0 to 2 become glyph 'A' and columns 3 and 4 glyph 'B'; every row gets the same
        // colour, so any row of the drawn text shows the whole layout.
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 4; y++) {
                strip.setRGB(x, y, x < 3 ? 0x000000 : 0xFF0000);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(strip, "png", png);
        ByteArrayOutputStream font = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(font);
        // Layout that load reads back: the glyph count, then a char and a width byte for each
        // glyph, then the PNG's byte length and its bytes. The widths 3 and 2 add up to the
        // strip's 5 columns.
        out.writeInt(2);
        out.writeChar('A');
        out.writeByte(3);
        out.writeChar('B');
        out.writeByte(2);
        out.writeInt(png.size());
        png.writeTo(out);
        // As a resource beside the classes, where BitmapFont.load looks.
        File dir = new File(BitmapFontTest.class.getResource("BitmapFontTest.class").toURI()).getParentFile();
        FileOutputStream file = new FileOutputStream(new File(dir, "test.font"));
        font.writeTo(file);
        file.close();

        BitmapFont.load("test.font");
        Image screen = Image.createImage(8, 4);
        javax.microedition.lcdui.Graphics g = screen.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 8, 4);
        // Drawn from x 1, 'B' fills x 1 and 2 red and 'A' fills x 3 to 5 black, so x 0, 6 and 7
        // keep the white fill; the expected row holds only if '?' adds no width.
        BitmapFont.getInstance().drawText(g, "B?A", 1, 0); // '?' has no glyph
        // 5 is 2 for 'B' plus 3 for 'A'; 4 is the strip's height.
        assertEquals(5, BitmapFont.textWidth);
        assertEquals(4, BitmapFont.glyphHeight);
        int[] row = new int[8];
        // Reads all 8 pixels of row y 2 into row; the mask below drops the alpha byte before
        // comparing.
        screen.getRGB(row, 0, 8, 0, 2, 8, 1);
        int[] want = {0xFFFFFF, 0xFF0000, 0xFF0000, 0, 0, 0, 0xFFFFFF, 0xFFFFFF};
        for (int x = 0; x < 8; x++) {
            assertEquals("x=" + x, want[x], row[x] & 0xFFFFFF);
        }
    }

    // MicroEmulator's images need a device, as its Headless runner sets up.
    static void startDevice() throws Exception {
        // A device left by an earlier test is reused, so every test may call this.
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        // Supplies only a display, fonts and input; there is no display component, and platform
        // requests are refused.
        EmulatorContext context = new EmulatorContext() {
            private final org.microemu.device.DeviceDisplay display =
                new org.microemu.device.j2se.J2SEDeviceDisplay(this);
            private final org.microemu.device.FontManager fonts = new org.microemu.device.j2se.J2SEFontManager();
            private final org.microemu.device.InputMethod input = new org.microemu.device.j2se.J2SEInputMethod();

            public org.microemu.DisplayComponent getDisplayComponent() {
                return null;
            }

            public org.microemu.device.InputMethod getDeviceInputMethod() {
                return input;
            }

            public org.microemu.device.DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public org.microemu.device.FontManager getDeviceFontManager() {
                return fonts;
            }

            // Resources are looked up beside this test class.
            public java.io.InputStream getResourceAsStream(String parName) {
                return BitmapFontTest.class.getResourceAsStream(parName);
            }

            public boolean platformRequest(String parUrl) {
                return false;
            }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, BitmapFontTest.class.getClassLoader(),
            DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }
}
