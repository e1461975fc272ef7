/*
 * Loads sixteen PNG images into public static fields and then builds and shows a GraphCanvas, so
 * the images exist before anything is drawn and other classes read them through the fields.
 * startApp keeps one canvas for the life of the MIDlet: on resume it only sets that canvas current
 * again, so its state survives a pause. quit calls destroyApp and then notifyDestroyed to end the
 * MIDlet. An image that cannot be read makes startApp throw instead of running on with a null
 * field.
 */
package TouchExel;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GraphCanvas;

// The MIDlet. Loads the images the canvas draws (resources /<name>.png) and shows the canvas.
public final class TextInputMIDlet extends MIDlet {
    public static Image BackToScreen;
    public static Image Exit;
    public static Image Menu;
    public static Image Done;
    public static Image Clear;
    public static Image ArrowU;
    public static Image ArrowD;
    public static Image ArrowL;
    public static Image ArrowR;
    public static Image Statistics;
    public static Image Regression;
    public static Image Interpolation;
    public static Image Matrix;
    public static Image Back;
    public static Image Forward;
    public static Image hourglass;

    private GraphCanvas canvas;

    protected void startApp() {
        // startApp runs again after pauseApp: the canvas and its state are kept.
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
            return;
        }
        // The images are static and so outlive this instance; they are loaded only while
        // BackToScreen is still null, so a later startApp with no canvas reuses them.
        if (BackToScreen == null) {
            BackToScreen = load("BackToScreen");
            Exit = load("Exit");
            Menu = load("Menu");
            Done = load("Done");
            Clear = load("Clear");
            ArrowU = load("ArrowU");
            ArrowD = load("ArrowD");
            ArrowL = load("ArrowL");
            ArrowR = load("ArrowR");
            Statistics = load("Statistics");
            Regression = load("Regression");
            Interpolation = load("Interpolation");
            Matrix = load("Matrix");
            Back = load("Back");
            Forward = load("Forward");
            hourglass = load("hourglass");
        }
        canvas = new GraphCanvas(this);
        canvas.show();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean parUnconditional) {
    }

    // Ends the MIDlet (the Exit image on the home screen).
    public void quit() {
        // destroyApp is called first so that any cleanup placed in it runs before notifyDestroyed
        // tells the runtime the MIDlet has ended.
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Builds the resource path from the name, so "Exit" reads "/Exit.png", and turns the checked
     * IOException into a RuntimeException that carries that path.
     */
    private static Image load(String parName) {
        try {
            return Image.createImage("/" + parName + ".png");
        } catch (IOException e) {
            throw new RuntimeException("cannot load /" + parName + ".png: " + e.getMessage());
        }
    }
}
