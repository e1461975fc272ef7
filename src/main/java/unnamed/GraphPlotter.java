package unnamed;

import TouchExel.TextInputMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The Statistics graph (GraphCanvas.plotValues), the values in table order.
public final class GraphPlotter {

    private GraphPlotter() {
    }

    // values: at least two, NaN gaps already dropped by the caller. kind is the graph item; only 1
    // gets past the device lock (2 and 3 are refused before), and all are drawn the same way.
    public static void plot(Graphics g, int kind, double[] values) {
        int w = GraphCanvas.canvasWidth;
        int h = GraphCanvas.canvasHeight;
        Font font = GraphCanvas.font;
        g.setClip(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);

        // Title bar as on the other pages.
        Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        int top = bold.getHeight() + 2;
        g.setColor(0x525252);
        g.fillRect(0, 0, w, top);
        g.setFont(bold);
        g.setColor(0xFFFFFF);
        g.drawString(DataTables.graphTitles[GraphCanvas.language], w / 2, 1, Graphics.HCENTER | Graphics.TOP);
        g.setFont(font);

        // Back image bottom right: a tap there is the right soft key, which returns to the table.
        int bottom = h;
        try {
            bottom = h - TextInputMIDlet.BackToScreen.getHeight();
            g.drawImage(TextInputMIDlet.BackToScreen, w - TextInputMIDlet.BackToScreen.getWidth(), bottom,
                    Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
        }

        double min = values[0];
        double max = values[0];
        for (int i = 1; i < values.length; i++) {
            min = Math.min(min, values[i]);
            max = Math.max(max, values[i]);
        }
        // A flat series is drawn across the middle.
        double low = min;
        double high = max;
        if (high == low) {
            low -= 1.0;
            high += 1.0;
        }
        // Plot area between the max label row and the min label row.
        int left = 3;
        int right = w - 3;
        int yTop = top + font.getHeight() + 1;
        int yBottom = bottom - font.getHeight() - 2;

        g.setColor(0x0000FF);
        int axisY = yBottom;
        if (low <= 0.0 && high >= 0.0) {
            axisY = yOf(0.0, low, high, yTop, yBottom);
        }
        g.drawLine(left, yTop, left, yBottom);
        g.drawLine(left, axisY, right, axisY);
        g.drawString(Double.toString(max), left + 2, yTop - font.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString(Double.toString(min), left + 2, yBottom + 1, Graphics.LEFT | Graphics.TOP);

        // The values joined in table order, each marked by a 4x4 dot.
        g.setColor(0xFF0000);
        int n = values.length;
        int lastX = 0;
        int lastY = 0;
        for (int i = 0; i < n; i++) {
            int x = n > 1 ? left + i * (right - left) / (n - 1) : (left + right) / 2;
            int y = yOf(values[i], low, high, yTop, yBottom);
            if (i > 0) {
                g.drawLine(lastX, lastY, x, y);
            }
            g.fillRect(x - 2, y - 2, 4, 4);
            lastX = x;
            lastY = y;
        }
    }

    private static int yOf(double v, double low, double high, int yTop, int yBottom) {
        return (int) (yBottom - (v - low) * (yBottom - yTop) / (high - low));
    }
}
