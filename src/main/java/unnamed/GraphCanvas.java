package unnamed;

import TouchExel.TextInputMIDlet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphCanvas extends Canvas {
    public Display display;
    private TextInputMIDlet midlet;
    public Timer timer;
    public boolean pointerPending = false;
    public Hashtable variables;
    public static String currentItem;
    public boolean savedKeypadShown = false;
    public boolean arrowPressed = false;
    public int arrowSlotWidth;
    public int buttonGap;
    public int buttonX;
    public int nextArrowX;
    public boolean bodyDrawn = false;
    public boolean busy = false;
    public boolean wasEditingMatrix = false;
    public boolean wasEditingMatrixA = false;
    public boolean resultShown = false;
    public static boolean statisticsMode = false;
    private int freedom = 0;
    private int pointCount = 0;
    public static int selectionCount;
    private int degree = 1;
    private int coefficientCount = 0;
    public static boolean editMode = false;
    public static boolean pasteMode = false;
    public static boolean inputLocked = false;
    public boolean finished = false;
    public char arrowDirection = 'W';
    public boolean canvasActive = true;
    public boolean inputStarted = false;
    public boolean tableFocused = false;
    public int savedCaretX;
    public int savedCaretY;
    public int valueCount;
    public int touchColumns = 0;
    public int touchIndex;
    public boolean aboutShown = false;
    public boolean homeScreen;
    public boolean homeLayoutDrawn = false;
    /**
     * The array reference is final, but its entries can still be changed.
     */
    public static final boolean[] enabledItems = {true, true, true, true, true, true};
    // buttons whose labels are drawn as enabled
    public static boolean symbolMode = false;
    public static int activeSheet;
    public boolean drawPending = false;
    public boolean flashPending = false;
    public static boolean keypadShown = false;
    public boolean drawn = false;
    public double minValue;
    public double maxValue;
    public static int canvasHeight;
    private boolean cursorVisible = false;
    public static int fontHeight;
    /**
     * Selects the entry used from each DataTables text array, such as titles, labels and messages.
     */
    public static int language = 0;
    public static int keypadTop = 0;
    public static int keysTop = 0;
    public static int gridBottom = 0;
    public static int colWidth = 0;
    public static int rowHeight = 0;
    /**
     * Only sizes textBuffer at class load; changing it later does not resize the buffer.
     */
    public static int bufferLength = 500;
    public static boolean upperCase = true;
    public static int gridLeft = 0;
    public static int gridHeight;
    public static char[] textBuffer = new char[bufferLength];
    /**
     * Field initializers run before the constructor body, so this reads whatever language holds at
     * construction time. On first creation that is 0, not the locale detected in the constructor.
     */
    public String alertText = DataTables.errorTexts[language];
    public static boolean paused;
    public boolean active = true;
    public int searchStart;
    public int listY;
    public int nameStart;
    public int writeIndex;
    public int charIndex;
    public int bufferRows;
    public int cellIndex;
    public int markIndex;
    public int colOffset;
    public int endRow;
    public int drawX;
    public int drawY;
    public int cellCount;
    public static Font font;
    public int halfWidth;
    public double result;
    /**
     * Holds the substituted value's text ended by '\r'; Double.toString output fits in 50 chars.
     */
    public char[] infoBuffer = new char[50];
    public int lineStartIndex;
    public int blockStart;
    public int menuPanelTop;
    public int bottomY;
    public int redrawX;
    public int redrawY;
    public int scanOrigin;
    public int menuType;
    public char keyChar;
    public int headerWidth;
    public int markRow;
    public int frameWidth;
    public int headerY;
    public int visibleRows = 6;
    public int textLength;
    /**
     * Indexed by menuType; only slots 0 to 3 are filled in by the left soft key.
     */
    public int[] menuSizes = new int[10];
    public int cursorPos = 0;
    public boolean keyPending = false;
    public int keyCode;
    /**
     * Both this array and lineStartX have 200 slots. Setting up input resets slots 0 to 198.
     */
    /**
     * history and lineStartX are indexed by historyCount. lineStartX holds each line's drawing x
     * offset.
     */
    public int[] history = new int[200];
    public int historyCount;
    public int textStartX;
    public boolean menuOpen = false;
    public String currentText;
    public int pageNumber = 1;
    public int gridTop;
    public int bottomBarTop;
    // Text position of the selected cell
    public int cursorX;
    public int cursorY;
    public static boolean touchGrid;
    public int matrixRows;
    public int matrixColumns;
    public int bottomLimit;
    /**
     * Left edge of the edit-line clip. paintHeader sets it to 0.
     */
    public int leftMargin = 2;
    public int headerHeight;
    public static int canvasWidth;
    public static int screenWidth;
    public boolean keyTyped = false;
    public int textRows;
    public boolean hasDetail = false;
    public String resultLine1;
    public String resultLine2;
    public String resultLine3 = "";
    public boolean errorShown = false;
    public String savedTitle;
    public int cursorLineStart;
    public boolean gridConfirmed = false;
    public boolean savedComputed;
    public int bodyHeight;
    public static boolean errorFlag;
    public double determinant;
    public boolean gridMode = false;
    public boolean fitFailed = false;
    public static boolean interpolationMode;
    public boolean determinantMode = false;
    public boolean inverseMode = false;
    public boolean savedMatrixResultShown = false;
    public boolean savedMatrixShown = false;
    public boolean savedEditingMatrix = false;
    public boolean transposeMode = false;
    public boolean editingMatrixA = false;
    /**
     * The down key is refused in matrix mode once row exceeds this value.
     */
    public int maxMatrixRow = 18;
    public boolean matrixResultShown = false;
    public int matrixCellIndex;
    public String title;
    public boolean editingMatrix = false;
    public boolean matrixShown = false;
    public int lineHeight;
    public double parsedResult;
    public static boolean matrixMode;
    public boolean paramEntry = false;
    public boolean multiLinear = false;
    public boolean plotting = false;
    public int savedSelCol;
    public int savedSelRow;
    public int savedVisibleColumn;
    public int savedVisibleRow;
    public char cellFlag = ' ';
    public int originX;
    public String caption;
    public int bottomGap;
    // The chosen non-linear model (1..3)
    public int nonLinearModel;
    public int originY;
    public double minY;
    public double maxY;
    public boolean fitGraphShown = false;
    public boolean functionListShown = false;
    public boolean nonLinear = false;
    public int polyOrder = 1;
    public int savedCursorIndex;
    // Positions saved before a result or error text is drawn
    public int savedLeftMargin;
    public int savedHeaderHeight;
    public int savedCursorX;
    public int savedCursorY;
    public int savedColor;
    public boolean savedCellEditing;
    public int menuItemY;
    public int menuX;
    public double xPerPixel;
    public static boolean moduleOpen;
    public boolean layoutDone = false;
    public boolean cellLocked = false;
    public boolean resultTextShown = false;
    // Cursor position within the visible part of the table
    public int visibleRow = 1;
    public int visibleColumn = 0;
    /**
     * Visible grid size in cells. visibleColumn runs from 0 and visibleRow from 1.
     */
    public int visibleColumns = 2;
    public int visibleGridRows = 10;
    public int cellLeft;
    public int selCol;
    public int cellRight;
    public static int keyRow;
    public static int keyRowCount;
    public static int keyColumn;
    public static int keyColumnCount;
    /**
     * Sample count per series, indexed by seriesIndex.
     */
    public int[] sampleCounts = new int[10];
    public int selRow;
    public int tableColumns;
    public boolean divideMode = false;
    public double currentValue;
    public double columnValue;
    public int sampleIndex;
    public int seriesIndex;
    public double[][] matrix = new double[50][50];
    public double[] minValues = new double[5];
    public double[] maxValues = new double[5];
    public boolean undoAvailable = false;
    public boolean redoAvailable = false;
    public int firstRow;
    public boolean keysLocked = false;
    public boolean isSplash;
    public boolean computed = false;
    /**
     * Indexed by historyCount, which must stay below 200.
     */
    /**
     * Start x of each text row, indexed by firstRow; more than 200 rows overrun it.
     */
    public int[] lineStartX = new int[200];
    public boolean plotShown = false;
    public int topLineStart;
    public int digitSetting;
    public boolean isFrozen = false;
    public boolean hasFunction = false;
    public boolean underlineText = false;
    public int lineSpacing = 4;
    public static boolean inInput;
    public int lineTotal;
    /**
     * Reset to this colour before each input prompt is drawn.
     */
    /**
     * Used as a fill colour for the edit line when isFrozen is false.
     */
    /**
     * This is the fill for the active line. parseDigitSetting switches it to white.
     */
    public int backgroundColor = 15790080;
    public boolean highlightShown = false;
    public int repeatCount = 0;
    public int cellWidth;
    public int cellHeight;
    public int clipWidth;
    public int gridX;
    public int operation = 0;
    public int savedOperation = 0;
    public int cellNumber;

    static {
        paused = false;
        touchGrid = false;
        errorFlag = false;
        interpolationMode = false;
        matrixMode = false;
        moduleOpen = false;
        inInput = false;
    }

    public GraphCanvas(TextInputMIDlet midlet) {
        variables = new Hashtable();
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        setFullScreenMode(true);
        font = DataTables.defaultFont;
        DataTables.canvasCreated = true;
        screenWidth = getWidth();
        canvasHeight = getHeight();
        canvasWidth = screenWidth;
        halfWidth = screenWidth / 2;
        fontHeight = font.getHeight();
        homeScreen = true;
        DataTables.spacing = 2;
        DataTables.lineHeight = font.getHeight();
        gridTop = DataTables.headerBottom + DataTables.defaultFont.getHeight() / 2;
        // language index follows the device locale
        // The platform may leave the locale undefined: English then.
        String locale = System.getProperty("microedition.locale");
        locale = locale == null ? "en" : locale.substring(0, 2);
        // The language index selects entries in the DataTables text tables: 1 fr, 2 de, 3 it, 4 es,
        // 5 pt. The early returns only skip the remaining comparisons, because nothing follows them.
        language = 0;
        if (locale.equalsIgnoreCase("fr")) {
            language = 1;
            return;
        }
        if (locale.equalsIgnoreCase("de")) {
            language = 2;
            return;
        }
        if (locale.equalsIgnoreCase("it")) {
            language = 3;
            return;
        }
        if (locale.equalsIgnoreCase("es")) {
            language = 4;
            return;
        }
        if (locale.equalsIgnoreCase("pt")) {
            language = 5;
        }
    }

    /**
     * Only sets flags and never clears them; callers must reset any mode they leave. blankSheet
     * also marks the sheet as not loaded.
     */
    private void setMode(boolean dialog, boolean blankSheet, boolean list, boolean grid, boolean open) {
        if (dialog) {
            moduleOpen = true;
        }
        if (blankSheet) {
            matrixMode = true;
            inputStarted = false;
        }
        if (list) {
            interpolationMode = true;
        }
        if (grid) {
            gridMode = true;
        }
        if (open) {
            statisticsMode = true;
        }
        repaint();
    }

    private void paintMode(Graphics graphics) {
        // Priority when no dialog is open: matrixMode, then interpolationMode, then gridMode. statisticsMode
        // takes the title over moduleOpen.
        if (!moduleOpen && !statisticsMode) {
            if (matrixMode) {
                keypadShown = true;
                computed = true;
                // Every one of the first 498 DataTables.cellTexts entries becomes a tab followed by
                // a form feed. DataTables.cellTexts must therefore hold at least 498 entries.
                for (int i = 0; i < 498; i++) {
                    DataTables.cellTexts[i] = "";
                    DataTables.cellTexts[i] = new StringBuffer().append(DataTables.cellTexts[i]).append('\t').toString();
                    DataTables.cellTexts[i] = new StringBuffer().append(DataTables.cellTexts[i]).append('\f').toString();
                }
                resetLayout(graphics);
                resetData();
                return;
            }
            if (interpolationMode) {
                interpolationMode = true;
                title = DataTables.interpolationTitles[language];
                initInputTable(graphics);
                computed = false;
                return;
            }
            if (gridMode) {
                computed = true;
                // With drawPending, the first column and row left by paintGrid are saved and
                // restored after the other draw calls, so those calls do not move the view.
                if (drawPending) {
                    tableFocused = false;
                    paintGrid(graphics);
                    computed = false;
                    savedCaretX = cursorX;
                    savedCaretY = cursorY;
                }
                selRow = 0;
                selCol = 0;
                visibleColumn = 0;
                visibleRow = 1;
                savedCursorY = font.getHeight();
                drawTableLeft(graphics);
                drawCells(graphics);
                drawCursorPosition(graphics);
                KeypadScreen.paint(graphics);
            }
            if (drawPending) {
                cursorX = savedCaretX;
                cursorY = savedCaretY;
            }
            return;
        }
        if (statisticsMode) {
            title = DataTables.graphTitles[language];
        } else {
            title = DataTables.regressionTitles[language];
        }
        initInputTable(graphics);
        computed = false;
    }

    // shortens the text with "..." so that it fits into one cell
    private String clipToCell(String clippedText) {
        drawX = 0;
        boolean fits = true;
        int length = 0;
        while (length < clippedText.length() && fits) {
            drawX += font.charWidth(clippedText.charAt(length));
            if (drawX > cellWidth) {
                fits = false;
                continue;
            }
            length++;
        }
        if (length == clippedText.length()) {
            this.currentText = clippedText;
        } else {
            this.currentText = new StringBuffer().append(clippedText.substring(0, length - 1)).append("...").toString();
        }
        return this.currentText;
    }

    /**
     * Same clipping rule as clipToCell, but against DataTables.menuWidth instead of the cell
     * width. It also stores the result in the currentText field.
     */
    private String clipToWidth(String clippedText) {
        drawX = 0;
        boolean fits = true;
        int length = 0;
        while (length < clippedText.length() && fits) {
            drawX += font.charWidth(clippedText.charAt(length));
            if (drawX > DataTables.menuWidth) {
                fits = false;
                continue;
            }
            length++;
        }
        if (length == clippedText.length()) {
            this.currentText = clippedText;
        } else {
            this.currentText = new StringBuffer().append(clippedText.substring(0, length - 1)).append("...").toString();
        }
        return this.currentText;
    }

    // finds the on-screen key under the pointer
    private void pressKeyboardKey(Graphics graphics) {
        int column = 0;
        int row = 0;
        int keysPerRow = 11;
        if (symbolMode) {
            keysPerRow = 5;
        }
        boolean searching = true;
        charIndex = 1;
        while (searching && charIndex <= 15) {
            // Rows and columns are 1-based and limited to 15 each. A row matches on the first band
            // whose bottom lies below the pointer (strict <), and a column matches when its right
            // edge is at or past the pointer (<=). If no column matches, the column ends up as 15.
            if (DataTables.pointerY < keysTop + rowHeight * charIndex) {
                row = charIndex;
                bufferRows = 1;
                boolean scanning = true;
                while (scanning && bufferRows <= 15) {
                    if (DataTables.pointerX <= gridLeft + colWidth * bufferRows) {
                        scanning = false;
                    }
                    bufferRows++;
                }
                column = bufferRows - 1;
                searching = false;
            }
            charIndex++;
        }
        // The key index is row-major with 11 keys per row, or 5 in symbol mode. For example, row
        // 2, column 3 on the letter keyboard gives 1 × 11 + 2 = 13.
        DataTables.keyIndex = (row - 1) * keysPerRow + column - 1;
        handleKey(graphics, column, row);
    }

    private void showWaitMessage(Graphics graphics) {
        drawMessage(graphics, DataTables.waitTexts[language]);
    }

    private void drawMessage(Graphics graphics, String s) {
        graphics.setColor(13884671);
        // The box's top edge sits at the vertical centre and it is centred horizontally.
        graphics.fillRect((getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, font.stringWidth(s),
                font.getHeight());
        graphics.setColor(255);
        graphics.drawRect((getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, font.stringWidth(s),
                font.getHeight());
        graphics.setColor(255);
        graphics.drawString(s, (getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    private static boolean inKeyboardArea() {
        // Both bounds are inclusive.
        if (DataTables.pointerY >= keypadTop && DataTables.pointerY <= gridBottom) {
            return true;
        }
        return false;
    }

    private void flashKey() {
        flashPending = true;
        repaint();
        // serviceRepaints() blocks until the highlight has actually been painted. Without it, the
        // repaint would be queued behind the busy wait and the highlight would only appear once
        // the pause had ended.
        serviceRepaints();
        delay();
    }

    // busy wait so the highlighted key stays visible for a moment
    private void delay() {
        charIndex = 0;
        while (charIndex < 5000) {
            bufferRows = 0;
            while (bufferRows < 500) {
                bufferRows++;
            }
            charIndex++;
        }
    }

    private void handleKey(Graphics graphics, int column, int row) {
        if (symbolMode) {
            currentItem = new String(DataTables.gridLabels[DataTables.keyIndex]);
        } else if (upperCase) {
            currentItem = new String(DataTables.upperLabels[DataTables.keyIndex]);
        } else {
            currentItem = new String(DataTables.lowerLabels[DataTables.keyIndex]);
        }
        // The column and row stored here are 0-based, unlike the 1-based arguments.
        keyColumn = column;
        keyRow = row;
        keyColumn--;
        keyRow--;
        flashKey();
        graphics.setColor(8231907);
        KeypadScreen.drawBackground(graphics);
        KeypadScreen.drawKeys(graphics);
        graphics.setFont(font);
        if (symbolMode) {
            typeSymbol(graphics);
            computed = false;
            // Symbol mode lasts for a single key press; the next press uses the letter tables
            // again.
            symbolMode = false;
            KeypadScreen.paint(graphics);
            return;
        }
        // Indexes outside these groups and outside 10, 42, 44 and 46 only redraw the keyboard and
        // do nothing else.
        if (DataTables.keyIndex >= 0 && DataTables.keyIndex <= 9 || DataTables.keyIndex >= 11 && DataTables.keyIndex <= 31
                || DataTables.keyIndex >= 33 && DataTables.keyIndex <= 41
                || DataTables.keyIndex >= 52 && DataTables.keyIndex <= 54 || DataTables.keyIndex == 48) {
            // Keys 19, 41, 29 and 31 map to the same codes the arrow buttons send in handleArrows
            // (-1 up, -2 down, -3 left, -4 right). They are checked before the
            // matrixMode/editingMatrix guard, so cursor movement still works when typing is blocked.
            if (DataTables.keyIndex == 19) {
                keyCode = -1;
                handleKeyPress(graphics);
                return;
            }
            if (DataTables.keyIndex == 41) {
                keyCode = -2;
                handleKeyPress(graphics);
                return;
            }
            if (DataTables.keyIndex == 29) {
                keyCode = -3;
                handleKeyPress(graphics);
                return;
            }
            if (DataTables.keyIndex == 31) {
                keyCode = -4;
                handleKeyPress(graphics);
                return;
            }
            if (matrixMode && !editingMatrix) {
                return;
            }
            // Only the first character of the key label is inserted.
            keyChar = currentItem.charAt(0);
            if (cursorVisible) {
                drawCursor(graphics);
            }
            keyTyped = true;
            repeatCount = 0;
            insertKey(graphics);
            drawCursor(graphics);
            computed = false;
            return;
        }
        if (DataTables.keyIndex == 10) {
            if (matrixMode && !editingMatrix) {
                return;
            }
            keyCode = -8;
            handleKeyPress(graphics);
            return;
        }
        if (DataTables.keyIndex == 42) {
            if (matrixMode && !editingMatrix) {
                return;
            }
            keyCode = -5;
            handleKeyPress(graphics);
            drawCursor(graphics);
            computed = false;
            return;
        }
        if (DataTables.keyIndex == 44) {
            upperCase = true;
            KeypadScreen.paint(graphics);
            return;
        }
        if (DataTables.keyIndex == 46) {
            upperCase = false;
            KeypadScreen.paint(graphics);
            return;
        }
    }

    /**
     * Showing the canvas always starts with the keyboard hidden and no input pending.
     */
    public final void show() {
        display.setCurrent(this);
        keysLocked = false;
        plotShown = false;
        computed = false;
        keypadShown = false;
        repaint();
    }

    private void handlePointer(Graphics graphics) {
        int column = 0;
        int row = 0;
        if (keypadShown) {
            if (inKeyboardArea()) {
                // Keys are hit only strictly inside the left and right margins and from keysTop
                // down. The remaining keyboard strip opens a context menu chosen by the current
                // mode, or in symbol mode switches back to letters when the right edge is tapped.
                if (DataTables.pointerY >= keysTop && DataTables.pointerY <= gridBottom && DataTables.pointerX > gridLeft
                        && DataTables.pointerX < getWidth() - gridLeft) {
                    pressKeyboardKey(graphics);
                    return;
                }
                if (!symbolMode) {
                    if (matrixMode) {
                        handleLabelTap(graphics, 8, DataTables.matrixLabels);
                        return;
                    }
                    if (moduleOpen) {
                        if (statisticsMode) {
                            handleLabelTap(graphics, 3, DataTables.statisticsLabels);
                            return;
                        }
                        if (interpolationMode) {
                            if (inInput) {
                                handleLabelTap(graphics, 0, DataTables.promptLabels);
                                return;
                            }
                            handleLabelTap(graphics, 1, DataTables.interpolationLabels);
                            return;
                        }
                        if (inInput) {
                            handleLabelTap(graphics, 0, DataTables.promptLabels);
                            return;
                        }
                        handleLabelTap(graphics, 5, DataTables.regressionLabels);
                        return;
                    }
                    if (statisticsMode) {
                        handleLabelTap(graphics, 3, DataTables.statisticsLabels);
                    }
                    return;
                }
                if (DataTables.pointerX >= getWidth() - DataTables.smallFont.charWidth('a') - gridLeft
                        && DataTables.pointerX <= getWidth() - gridLeft) {
                    symbolMode = false;
                    KeypadScreen.paint(graphics);
                }
                return;
            }
            if (inInput) {
                return;
            }
            if (matrixMode) {
                if (!editingMatrix && !matrixShown) {
                    return;
                }
                if (handleSheetTouch(graphics)) {
                    return;
                }
            }
            if (handleSheetTouch(graphics)) {
                return;
            }
        } else if (!homeScreen) {
            if (DataTables.pointerY >= getHeight() - TextInputMIDlet.BackToScreen.getHeight()
                    && DataTables.pointerX >= getWidth() - TextInputMIDlet.BackToScreen.getWidth()) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                resultShown = false;
                keypadShown = true;
                keyCode = -7;
                handleKeyPress(graphics);
                // wasEditingMatrix is cleared here, and wasEditingMatrixA decides whether the formula is
                // kept for the next edit. Both flags are consumed once.
                if (wasEditingMatrix) {
                    computed = false;
                    matrixResultShown = false;
                    matrixShown = false;
                    wasEditingMatrix = false;
                    editingMatrix = true;
                    hasDetail = false;
                    if (wasEditingMatrixA) {
                        editingMatrixA = true;
                        wasEditingMatrixA = false;
                        return;
                    }
                    editingMatrixA = false;
                }
                return;
            }
            if (moduleOpen) {
                if (functionListShown) {
                    int itemTop = headerHeight;
                    int item = 0;
                    while (item < 3) {
                        // Menu rows start at headerHeight and are each font height + lineSpacing
                        // tall. The bounds are strict, so with headerHeight 100, font 16 and
                        // lineSpacing 4, y = 120 falls between item 0 (100..120) and item 1 and
                        // selects nothing.
                        if (DataTables.pointerY > itemTop && DataTables.pointerY < itemTop + font.getHeight() + lineSpacing) {
                            switch (item) {
                                case 0:
                                    keypadShown = true;
                                    historyCount = 0;
                                    startNonLinear(graphics);
                                    return;
                                case 1:
                                    keypadShown = true;
                                    historyCount = 1;
                                    startNonLinear(graphics);
                                    return;
                                case 2:
                                    keypadShown = true;
                                    historyCount = 2;
                                    startNonLinear(graphics);
                                    return;
                                default:
                                    break;
                            }
                        }
                        item++;
                        itemTop += font.getHeight() + lineSpacing;
                    }
                    return;
                }
                if (resultTextShown && !errorShown) {
                    if (DataTables.pointerY > getHeight() - TextInputMIDlet.ArrowU.getHeight()) {
                        handleArrows(graphics);
                    }
                    return;
                }
            }
        }
        if (homeScreen) {
            touchColumns = 2;
        } else if (!touchGrid) {
            return;
        }
        if (DataTables.pointerY > gridTop) {
            if (menuOpen) {
                menuType = 5;
                visibleRows = 2;
                menuSizes[menuType] = 2;
                // Together these conditions reduce to a band one font height tall ending at
                // bottomBarTop, limited to the width of the text "Help".
                if (DataTables.pointerY >= bottomBarTop - 2 * font.getHeight() && DataTables.pointerY <= bottomBarTop
                        && DataTables.pointerX < font.stringWidth("Help")
                        && DataTables.pointerY >= bottomBarTop - font.getHeight()) {
                    graphics.setGrayScale(255);
                    graphics.fillRect(0, 0, getWidth(), getHeight());
                    drawTitleBackground(graphics);
                    drawAboutScreen(graphics);
                    graphics.drawImage(TextInputMIDlet.BackToScreen,
                            getWidth() - TextInputMIDlet.BackToScreen.getWidth(),
                            getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
                    aboutShown = true;
                    computed = false;
                    return;
                }
                if (DataTables.pointerX > getWidth() - TextInputMIDlet.BackToScreen.getWidth()
                        && DataTables.pointerY > bottomBarTop) {
                    resetState();
                    return;
                }
                return;
            }
            if (DataTables.pointerY > bottomBarTop) {
                if (homeScreen) {
                    Image image;
                    // The drawing branch above always returns, so drawing is false here and
                    // the Exit image width defines the corner.
                    if (menuOpen) {
                        image = TextInputMIDlet.BackToScreen;
                    } else {
                        image = TextInputMIDlet.Exit;
                    }
                    if (DataTables.pointerX > getWidth() - image.getWidth()) {
                        if (menuOpen || aboutShown) {
                            resetState();
                            return;
                        }
                        midlet.quit();
                    }
                    graphics.setFont(font);
                    if (DataTables.pointerX < font.stringWidth("About")) {
                        graphics.setGrayScale(255);
                        graphics.fillRect(0, 0, getWidth(), getHeight());
                        drawTitleBackground(graphics);
                        drawAboutScreen(graphics);
                        graphics.drawImage(TextInputMIDlet.BackToScreen,
                                getWidth() - TextInputMIDlet.BackToScreen.getWidth(),
                                getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
                        aboutShown = true;
                        computed = false;
                        return;
                    }
                    return;
                }
                return;
            }
            if (aboutShown) {
                return;
            }
            boolean searching = true;
            charIndex = 1;
            while (searching && charIndex <= 15) {
                // The grid hit test starts at gridTop vertically but at x = 0 horizontally, in
                // cells of cellWidth × cellHeight. On the home screen touchColumns is 2, so row 2,
                // column 1 gives touchIndex 2.
                if (DataTables.pointerY <= gridTop + cellHeight * charIndex) {
                    row = charIndex;
                    bufferRows = 1;
                    boolean scanning = true;
                    while (scanning && bufferRows <= 15) {
                        if (DataTables.pointerX <= cellWidth * bufferRows) {
                            scanning = false;
                        }
                        bufferRows++;
                    }
                    column = bufferRows - 1;
                    searching = false;
                }
                charIndex++;
            }
            touchIndex = (row - 1) * touchColumns + column - 1;
            keyColumn = column;
            keyRow = row;
            keyColumn--;
            keyRow--;
            operation = touchIndex;
            showWaitMessage(graphics);
            keyCode = -5;
            handleKeyPress(graphics);
        }
    }

    // the arrow buttons at the bottom of the screen act as cursor keys
    private void handleArrows(Graphics graphics) {
        Image image = TextInputMIDlet.BackToScreen;
        arrowSlotWidth = (getWidth() / 2 - image.getWidth() - TextInputMIDlet.Done.getWidth() / 2) / 2;
        // The Left slot uses ArrowR's width for its margin, so both arrow images are expected to
        // be equally wide. The same holds for Down, which uses ArrowU's width.
        buttonGap = (arrowSlotWidth - TextInputMIDlet.ArrowR.getWidth()) / 2;
        buttonX = (getWidth() + TextInputMIDlet.Done.getWidth()) / 2 + buttonGap;
        nextArrowX = arrowSlotWidth + buttonGap + getWidth() / 2 + TextInputMIDlet.Done.getWidth() / 2;
        if (DataTables.pointerX > buttonX && DataTables.pointerX < buttonX + TextInputMIDlet.ArrowR.getWidth()) {
            arrowPressed = true;
            arrowDirection = 'R';
            flashKey();
            drawTintedImage(graphics, TextInputMIDlet.ArrowR, buttonX, getHeight() - TextInputMIDlet.ArrowR.getHeight(), 16777215);
            keyCode = -4;
            handleKeyPress(graphics);
            return;
        }
        if (DataTables.pointerX > nextArrowX && DataTables.pointerX < nextArrowX + TextInputMIDlet.ArrowL.getWidth()) {
            // buttonX is moved to the pressed arrow so the highlight is drawn over it and not over
            // the Right arrow.
            buttonX = arrowSlotWidth + buttonGap + getWidth() / 2 + TextInputMIDlet.Done.getWidth() / 2;
            arrowPressed = true;
            arrowDirection = 'L';
            flashKey();
            drawTintedImage(graphics, TextInputMIDlet.ArrowL, buttonX, getHeight() - TextInputMIDlet.ArrowL.getHeight(), 16777215);
            keyCode = -3;
            handleKeyPress(graphics);
            return;
        }
        arrowSlotWidth = (getWidth() / 2 - image.getWidth() - TextInputMIDlet.Done.getWidth() / 2) / 2;
        buttonGap = (arrowSlotWidth - TextInputMIDlet.ArrowU.getWidth()) / 2;
        buttonX = image.getWidth() + buttonGap;
        nextArrowX = arrowSlotWidth + buttonGap + image.getWidth();
        if (DataTables.pointerX > buttonX && DataTables.pointerX < buttonX + TextInputMIDlet.ArrowU.getWidth()) {
            arrowDirection = 'U';
            arrowPressed = true;
            flashKey();
            drawTintedImage(graphics, TextInputMIDlet.ArrowU, buttonX, getHeight() - TextInputMIDlet.ArrowU.getHeight(), 16777215);
            keyCode = -1;
            handleKeyPress(graphics);
            return;
        }
        if (DataTables.pointerX > nextArrowX && DataTables.pointerX < nextArrowX + TextInputMIDlet.ArrowD.getWidth()) {
            arrowPressed = true;
            arrowDirection = 'D';
            buttonX = arrowSlotWidth + buttonGap + TextInputMIDlet.BackToScreen.getWidth();
            flashKey();
            drawTintedImage(graphics, TextInputMIDlet.ArrowD, buttonX, getHeight() - TextInputMIDlet.ArrowD.getHeight(), 16777215);
            keyCode = -2;
            handleKeyPress(graphics);
        }
    }

  /**
   * Parses the typed cell texts into values, or reads them another way when
   * the values come from a file
   */
  private void parseInputs() {
    // Does nothing unless a cell buffer is active. It clears editingMatrix before parsing, so a second
    // call is a no-op until a caller sets editingMatrix again.
    if (!editingMatrix) {
      return;
    } else {
      menuOpen = false;
      computed = true;
      editingMatrix = false;
      if (!editingMatrixA) {

        int j = 1; // cursor
        // Parse the values in the cells to save them
        int k;
        // Covers all 498 cells, the same count that initInputTable fills.
        for (int i = 0; i < 498; i++) {
          currentText = "";
          j = 1;
          // Index 0 holds the leading char 9 that initInputTable writes, so reading starts at 1
          // and stops at the 0x0c terminator. Every cell text must contain 0x0c after index 0, or
          // charAt runs past the end and throws.
          for (k = j; DataTables.cellTexts[i].charAt(k) != 0x0c; k++) {
            currentText =
                currentText + DataTables.cellTexts[i].charAt(k);
          }
          // A blank cell becomes NaN rather than 0, so later sums and matrix code can tell "no
          // value" from a typed zero.
          if (currentText.equals("")) {
            DataTables.matrixB[i] = Double.NaN;
          } else {
            try {
              DataTables.matrixB[i] = Double.
                  parseDouble(currentText);
            } catch (NumberFormatException e) {
              // Text that does not parse is stored as NaN, the same as a blank cell, and no error
              // is reported.
              DataTables.matrixB[i] = Double.NaN;
            }
          }
        }

      } else {
            // Values loaded from a file are not in cellTexts, so a separate reader handles them.
            parseValues();
      }

      // Both flags are cleared on either path, so the next edit starts from typed input.
      matrixResultShown = false;
      editingMatrixA = false;
    }
  }

    /**
     * Lays the labels out left to right from gridLeft, each taking its text width plus a 5-pixel
     * gap, and runs the action of the label under DataTables.pointerX. labels must have at least
     * lastIndex + 1 entries.
     */
    private void handleLabelTap(final Graphics graphics, final int lastIndex, final String[] labels) {
    drawX = gridLeft;

    listY = 0;
    while (listY <= lastIndex) {
      // The label has been selected ?
      if (DataTables.pointerX >= drawX && DataTables.pointerX <= drawX + DataTables.smallFont.stringWidth(labels[listY])) {
        graphics.setFont(DataTables.smallFont);
        currentItem = labels[listY];
        // keypadShown is switched off while flashKey runs and restored afterwards, so the
        // refresh does not start a full drawing pass before the highlight is painted.
        savedKeypadShown = keypadShown;
        keypadShown = false;
        flashKey();
        graphics.setFont(DataTables.smallFont);
        graphics.setColor(0xffffff);
                graphics.fillRect(drawX, keypadTop + 1, DataTables.smallFont.stringWidth(currentItem),
                DataTables.smallFont.getHeight() - 2);

        graphics.setColor(0);
                graphics.
                    drawString(currentItem, drawX, keypadTop + 1, Graphics.LEFT | Graphics.TOP);
        keypadShown = savedKeypadShown;
        graphics.setFont(font);

        // We refresh in case of click
                bodyDrawn = false;
        switch (listY) {
          case 0:
                        if (matrixMode) {
                            inputStarted = true;
              if (editingMatrix) {
                if (editingMatrixA) {
                  // Pressing this button is refused while the file-loaded buffer is still active.
                  return; // en train de calculer, on peut pas appuyer sur le bouton
                }
                // Commits the typed cells before matrix A is serialised into the grid.
                parseInputs();
              }
                            matrixShown = false;
                            keypadShown = true;
                            tableColumns = 20;
              selCol = 0;
              selRow = 0;
              matrixRows = 0;
              matrixColumns = 0;
              serializeMatrixA();
              layoutDone = false;
                            // Marks the new buffer as file-backed, so the next parseInputs goes
                            // through parseValues instead of the cell texts.
                            editingMatrixA = true;
                            editingMatrix = true;
                            title = (new StringBuffer()).append(DataTables.editPrefixes[language]).append(DataTables.separators[language]).append("matrix A").toString();
              computed = false;
              // An error box (checkMatrixSizes) or the end of an edit (-6) locks the keys; the grid
              // opened here takes typing again, as the key menu's Edit A/B does.
              keysLocked = false;
                            matrixShown = false;
              menuOpen = false;
              drawMatrixEditor(graphics);
                            matrixShown = false;
              return;
            }
            if (moduleOpen) {
                                if (statisticsMode) {
                    keypadShown = false;
                    plotValues(graphics, 1);
                    return;
                }
                                if (inInput) {
                                    keypadShown = true;
                                    // -7 is passed on as a key code to handleKeyPress.
                                    keyCode = -7;
                    handleKeyPress(graphics);
                    return;
                }
                if (interpolationMode) {
                                    keypadShown = true;
                    cursorPos = 0;
                    menuOpen = false;
                    saveState();
                    DataTables.editing = true;

                                    backgroundColor = 0xf0f000;
                                    caption = DataTables.countLabels[language];
                                    currentText = DataTables.interpolationTitles[language];
                    drawInputTitle(graphics);
                    drawCaption(graphics);
                    resetBuffer();

                                    // Every line is reset to start at the current text x, and the
                                    // key history is emptied before the overlay is shown.
                                    leftMargin = cursorX;
                                    for (int i = 0; i < 199; i++) {
                                        lineStartX[i] = leftMargin;
                                        history[i] = 0;
                    }
                                    historyCount = 0;
                    KeypadScreen.paint(graphics);

                                    inInput = true;
                    return;
                }
                                    keypadShown = true;
                    tableColumns = 5;
                    multiLinear = false;
                    nonLinear = false;
                    visibleColumn = 0;
                    visibleRow = 1;
                                    selCol = 0;
                    selRow = 0;
                                    cursorX = originX;
                                    cursorY = headerHeight;

                                    // Returns to maximal size.
                                    DataTables.editing = false; // We return to maximal size
                    menuOpen = false;

                    polyOrder = 1;

                    title = DataTables.regressionTitles[language];
                    // A new, empty table (drawPageWithBody would add the prompt's soft keys and flag).
                    initInputTable(graphics);
                    return;
            }
                            if (statisticsMode) {
                                keypadShown = false;
                              plotValues(graphics,1);
                              return;
              }
            return;
          case 1:
                        if (matrixMode) {
                            inputStarted = true;
              if (editingMatrix) {
                // Unlike case 0, this button goes ahead only when no buffer is active or the
                // active one is file-backed.
                if (!editingMatrixA) {
                  return;
                }
                parseInputs();
              }
                            matrixShown = false;
                            keypadShown = true;
                            tableColumns = 20;
              selCol = 0;
              selRow = 0;
              serializeMatrixB();
              layoutDone = false;
                            editingMatrix = true;
                            title = (new StringBuffer()).append(DataTables.editPrefixes[language]).append(DataTables.separators[language]).append("vector/matrix B").
                                toString();
                            computed = false;
              keysLocked = false;
              menuOpen = false;
                            matrixShown = false;
              drawMatrixEditor(graphics);
                            matrixShown = false;
              return;

                        }
                        if (moduleOpen) {
                            if (statisticsMode) {
                                return;
                            }
                            if (interpolationMode) {
                                keypadShown = true;
                menuOpen = false;
                cursorPos = 0;
                resetState();
                return;
              }
                                keypadShown = true;
                computed = false;
                paramEntry = true;
                            functionListShown = false;
                            nonLinear = false;
                            cursorPos = 0;
                menuOpen = false;
                saveState();
                DataTables.editing = true;
                backgroundColor = 0xf0f000;
                caption = "Num. of param.: ";
                currentText = DataTables.regressionTitles[language];
                drawInputTitle(graphics);
                drawCaption(graphics);
                            resetBuffer();
                KeypadScreen.paint(graphics);
                            inInput = true;
                return;
            }
            return;
          case 2:
                        if (matrixMode) {
                            // Pressed too early: cases 2 to 7 need case 0 or 1 to have set
                            // inputStarted first.
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
                if (editingMatrix) {
                                    // Both flags are copied before parseInputs, because
                                    // parseInputs clears editingMatrix and editingMatrixA.
                                    wasEditingMatrix = editingMatrix;
                                    wasEditingMatrixA = editingMatrixA;
                  parseInputs();
                }
                // When checkMatrixSizes returns false, nothing further happens and the current screen
                // stays as it is.
                if (!checkMatrixSizes(graphics)) {
                  return;
                }
                            matrixShown = true;
                            tableColumns = 20;
                selCol = 0;
                selRow = 0;
                                // Results are cleared before the sum is written, so cells the
                                // addition does not fill show as NaN.
                                clearResults();
                layoutDone = false;
                                editingMatrixA = false;
                editingMatrix = false;

                                title = (new StringBuffer()).append(DataTables.resultPrefixes[language]).append(DataTables.separators[language]).append("A+B").toString();
                computed = false;
                menuOpen = false;
                                matrixShown = false;
                                matrixResultShown = true;
                computed = false;
                // Order matters: the sum is computed, then serialised into the grid, then painted.
                addMatrices();
                serializeResult();
                drawMatrixEditor(graphics);
                menuOpen = false;
                return;
                        }
                        if (moduleOpen) {
                            if (statisticsMode) {
                                return;
                            }
                            if (interpolationMode) {
                                return;
                            }
                                keypadShown = true;
                cursorPos = 0;
                computed = false;
                menuOpen = false;
                saveState();
                DataTables.editing = true;
                backgroundColor = 0xf0f000;
                currentText = DataTables.regressionTitles[language];
                caption = DataTables.degreeLabels[language];
                // A cancelled "Num. of param." prompt leaves paramEntry set: this one is not it.
                paramEntry = false;
                drawInputTitle(graphics);
                drawCaption(graphics);
                                resetBuffer();
                KeypadScreen.paint(graphics);
                                inInput = true;
                return;
            }
            return;
          case 3:
                        if (matrixMode) {
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
                if (editingMatrix) {
                                    wasEditingMatrix = editingMatrix;
                                    wasEditingMatrixA = editingMatrixA;
                  parseInputs();
                }
                if (!checkMatrixSizes(graphics)) {
                  return;
                }
                            matrixShown = true;
                            tableColumns = 20;
                selCol = 0;
                selRow = 0;
                layoutDone = false;
                editingMatrixA = false;
                                editingMatrix = false;
                                title = (new StringBuffer()).append(DataTables.resultPrefixes[language]).append(DataTables.separators[language]).append("A-B").toString();
                computed = false;
                menuOpen = false;
                                matrixShown = false;
                                clearResults();
                                matrixResultShown = true;
                computed = false;
                subtractMatrices();
                serializeResult();
                drawMatrixEditor(graphics);
                menuOpen = false;
                return;
                        }
                        if (moduleOpen) {
                            if (statisticsMode) {
                menuOpen = false;
                cursorPos = 0;
                resetState();
                return;
                            }
                            if (interpolationMode) {
                                return;
                            }
                                keypadShown = false;
                currentText = "";
                // Builds a menu text: a leading tab, three model lines separated by char 13, and a
                // 0x0c terminator copied into DataTables.buffer. DataTables.buffer must hold at least
                // textLength + 1 chars.
                currentText += (char) 9;
                currentText += "y=ax/(1+bx)";
                currentText += (char) 13;
                currentText += "y=a/x+b";
                currentText += (char) 13;
                currentText += "y=ax^b";
                textLength = currentText.length();
                currentText.getChars(0, textLength, DataTables.buffer, 0);
                DataTables.buffer[textLength] = (char) 0x0c;
                currentText = DataTables.regressionTitles[language];
                cursorPos = 0;
                menuOpen = false;
                saveState();
                functionListShown = true;
                DataTables.editing = true;
                // Indents the lines by the width of a "1. " number prefix.
                leftMargin = font.stringWidth("1. ");
                drawInputTitle(graphics);
                // Moves the header down one text line plus spacing, to clear the title bar just
                // drawn.
                headerHeight += font.getHeight() +
                    lineSpacing;
                drawFunctionList(graphics);
                return;
                            }
                            if (statisticsMode) {
                menuOpen = false;
                cursorPos = 0;
                resetState();
            }
            return;
          case 4:
                        if (matrixMode) {
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
                if (editingMatrix) {
                                    wasEditingMatrix = editingMatrix;
                                    wasEditingMatrixA = editingMatrixA;
                  parseInputs();
                }
                if (!checkMatrixSizes(graphics)) {
                  return;
                }
                            matrixShown = true;
                            tableColumns = 20;
                selCol = 0;
                selRow = 0;
                multiply(graphics);
                return;
                        }
                        if (moduleOpen) {
                            if (interpolationMode) {
                                return;
                            }
                            if (multiLinear) {
                                // Multi-linear results are not in the demo version: its banner says so.
                                drawDemoBanner(graphics);
                                return;
                            }
                                keypadShown = false;
                saveState();
                menuOpen = false;
                cursorPos = 0;
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                lineHeight = graphics.getFont().getHeight() + 2; // Padding top and bottom
                graphics.setFont(font);
                // Starts the buffer with the tab marker. The last char that drawGraphResults leaves
                // is then overwritten with the 0x0c terminator, so DataTables.cursorIndex must be at
                // least 1 on return.
                DataTables.buffer[0] = (char) 9;
                DataTables.cursorIndex = 1;
                drawGraphResults(graphics);
                DataTables.buffer[DataTables.cursorIndex - 1] = (char) 0x0c;
                // With no equation written that was the '\t' the text moves stop at: put back.
                DataTables.buffer[0] = (char) 9;
                                if (fitFailed) {
                  return;
                }

                                // Saves the cursor and layout so the screen can be restored after
                                // the drawing below.
                                savedCursorY = cursorY;
                                savedCursorX = cursorX;
                                savedHeaderHeight = headerHeight;
                                savedLeftMargin = leftMargin;

                                if (polyOrder <= 1 && !nonLinear
                    && !multiLinear) {
                    drawEquationList(graphics);
                                } else {
                    drawDemoBanner(graphics);
                }
                                fitGraphShown = false;
                                resultTextShown = true;
                return;
                            }
            return;
          case 5:
                        if (matrixMode) {
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
                if (editingMatrix) {
                                    wasEditingMatrix = editingMatrix;
                                    wasEditingMatrixA = editingMatrixA;
                  parseInputs();
                }
                                busy = true;
                if (!checkMatrixSizes(graphics)) {
                  return;
                }
                                busy = false;
                drawDemoBanner(graphics);
                return;
                        }
                        if (moduleOpen) {
                            if (interpolationMode) {
                                return;
                            }
                menuOpen = false;
                cursorPos = 0;
                                keysLocked = false;
                resetState();
                return;
                        }
            return;
          case 6:
                        if (matrixMode) {
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
              if (editingMatrix) {
                                wasEditingMatrix = editingMatrix;
                                wasEditingMatrixA = editingMatrixA;
                parseInputs();
              }
                            bodyDrawn = true;
                            busy = true;
              if (!checkMatrixSizes(graphics)) {
                return;
              }
              determinantMode = true;
              computed = true;
              // drawFrame may move headerHeight. It is saved here and restored after the banner so
              // the layout is unchanged.
              savedHeaderHeight = headerHeight;
              drawFrame(graphics);
              drawDemoBanner(graphics);
              headerHeight = savedHeaderHeight;
                            bodyDrawn = true;
              determinantMode = false;
              return;
                        }
            return;
          case 7:
                        if (matrixMode) {
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
              if (editingMatrix) {
                                wasEditingMatrix = editingMatrix;
                                wasEditingMatrixA = editingMatrixA;
                parseInputs();
              }
              if (!checkMatrixSizes(graphics)) {
                return;
              }
                            divideMode = true;
              inverseMode = true;
              drawDemoBanner(graphics);
              inverseMode = false;
                            divideMode = false;
              return;
                        }
            return;
          case 8:
                        if (matrixMode) {
            menuOpen = false;
            cursorPos = 0;
            resetState();
            return;
                        }
            return;
          default:
            break;
        }
      }
        // Next label starts after this one's width plus a 5-pixel gap.
        drawX += DataTables.smallFont.stringWidth(labels[listY]) + 5;
      listY++;
    }
  }

    public final void activate() {
    display.setCurrent(this);

    homeLayoutDrawn = false;
    // Returns to the default font before repainting, since other screens may have changed it.
    font = DataTables.defaultFont;
    repaint();
  }

  private void eraseGridCursor(Graphics g) {
    // The cursor is set in the original cell
        cellNumber = selRow * tableColumns + selCol;
    drawX = visibleColumn * cellWidth + originX;
    // Drawing of the cursor if the cell is visible
        if (drawPending) {
      g.setColor(DataTables.cellColors[cellNumber]);
      g.drawRect(drawX, cursorY + 1,
                 cellWidth - 2, font.getHeight() - 3);
    }
  }

  private void drawAboutScreen(final Graphics g) {
        g.setColor(0xffffff);

        g.drawString("About", getWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);

        // Text starts one title line plus 2 pixels down. The rows below are spaced by the height
        // of font, not smallFont, and skipped multiples leave blank lines between groups.
        drawY = g.getFont().getHeight() + 2;

        g.setFont(DataTables.smallFont);

        g.setColor(0x0000ff);

        g.drawString("The famous TouchSheet made", 0, drawY, Graphics.LEFT | Graphics.TOP);
        g.drawString("by www.sheetmaker.example", 0, drawY + font.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.drawString("For any info:", 0, drawY + 2 * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString("contact@sheetmaker.example", 0, drawY + 3 * font.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.drawString("If you find it useful", 0, drawY + 5 * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString("please visit the site to", 0, drawY + 6 * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString("purchase the files.", 0, drawY + 7 * font.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.drawString("Different modes of payment", 0, drawY + 9 * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString("are available.", 0, drawY + 10 * font.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.setColor(0xff0000);
        g.drawString("Copyright @ 2008-2014", 0, drawY + 12 * font.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.setFont(font);
    }

    /**
     * Generates random text
     */
    public static void generateRandomText() {
        int i = 0;
        Random random = new Random();
        DataTables.randomCode = "";

        // Runs for i = 0..7, giving 8 characters.
        while (i <= 7) {
            DataTables.randomCode = new StringBuffer().append(DataTables.randomCode).append(randomChar(32, random)).toString();
            ++i;
        }

    }

    /**
     * Picks a random character from the character table
     * @param limit upper bound for the random index
     * @param random source of random numbers
     * @return char
     */
    private static char randomChar(final int limit, final Random random) {
        int j;
        do {
            // With limit 32, nextInt returns 0..31, so the loop ends on the first pass. The upper
            // bound keeps the index at 32 or below when a larger limit is passed, so codeChars
            // needs up to 33 entries.
            j = Math.abs(random.nextInt(limit));
        } while (j < 0 || j > 32);

        return DataTables.codeChars[j];
    }

    /**
     * Start of information screen
     * @param g
     */
    private void setupInfoScreen(final Graphics g) {
        backgroundColor = 0xf0f000;
        caption = DataTables.infoCaptions[language];

        // Zeroing margin and header makes the caption draw from the top-left corner.
        leftMargin = 0;
        headerHeight = 0;

        drawCaption(g);
        resetBuffer();

        leftMargin = cursorX;

        for (int i = 0; i < 199; i++) {
            lineStartX[i] = leftMargin;
            history[i] = 0;
        }
        historyCount = 0;

        inInput = true;
    }

    private void initInputTable(final Graphics graphics) {

        topLineStart = 1;

        backgroundColor = 0xffffff;

        moduleOpen = true;
        layoutDone = false;
        if (statisticsMode) {
            // Title mode uses a two-column table. Other modes use five columns.
            tableColumns = 2;
        } else {
            tableColumns = 5;
        }
        multiLinear = false;
        nonLinear = false;
        polyOrder = 1;


        for (int i = 0; i < 498; i++) {
            DataTables.cellTexts[i] = "";

            // An empty cell is char 9 followed by the 0x0c terminator. parseInputs reads this as
            // blank and stores NaN.
            DataTables.cellTexts[i] = DataTables.cellTexts[i] + (char)9;
            DataTables.cellTexts[i] = DataTables.cellTexts[i] + (char)12;
        }

        layoutScreen(graphics);

    }

    private void layoutScreen(final Graphics graphics) {
        if (moduleOpen) {
            // The full layout runs only once. layoutDone is then set, and later calls only redraw
            // the toolbar and position bar.
            if (!layoutDone) {
                visibleRow = 1;
                visibleColumn = 0;

                graphics.setClip(0, 0, getWidth(), getHeight());
                graphics.setColor(0xffffff);
                graphics.
                   fillRect(0, 0, getWidth(), getHeight());

                // Rows for header and footer
                bottomLimit = getHeight() - DataTables.smallFont.getHeight() * 6;
                // Six small-font rows at the bottom are kept for the menu and footer. For example,
                // height 320 with a 14-pixel small font gives 320 - 84 = 236.
                keypadTop = bottomLimit;
                // Visible rows of the matrix
                textRows = (short) (bottomLimit -
                                      font.getHeight()) /
                    font.getHeight();
                bodyHeight = getHeight() - font.getHeight() -
                    bottomLimit;

                paintTableTitleBar(graphics);
                bottomGap = font.getHeight();

                operation = savedOperation;
                redrawLayout(graphics);
                layoutDone = true;
            }

            if (!statisticsMode) {
                // Title mode has no toolbar.
                drawModeBar(graphics);
            }
            drawCursorPosition(graphics);
        }
        }

    private void computeRegression() {
        // Number of coefficients: degree 1 gives 2, an intercept and a slope.
        coefficientCount = degree+1;

        pointCount = countFilledRows();
        freedom = pointCount - coefficientCount;
        // At least one degree of freedom is needed. For example, degree 1 needs 3 points, and 3 -
        // 2 = 1.
        if (freedom < 1) {
            errorFlag = true; // No enough points
            return;
        }

        // Creation of design matrix
        double[][] X = new double[coefficientCount][100];

        double lastValue;
        for (int j = 0; j < 99; j++) {
            // Row 0 is the constant term. Only columns 0..98 are set, and column 99 stays 0.0.
            X[0][j] = 1.0;
        }

        for (int i = 1; i < coefficientCount; i++) {
            for (int j = 0; j < 99; j++) {
                // NaN cells are left at the array default of 0.0, so a blank x counts as zero.
                if (!Double.isNaN(lastValue = getCell(i,j))) {
                    X[i][j] = lastValue;
                }
            }
        }

        // No weight
        for (int j = 0; j < 99; j++) {
            // Every weight is 1.0, so the divisions by squared weights below leave the sums
            // unchanged.
            DataTables.weights[j] = 1.0;
        }

        // Handles the least square method
        solveLeastSquares(X);

    }

    /**
     * Calculates estimates for least square
     * @param X design matrix
     */
    private void solveLeastSquares(final double[][] X
    ) {
        // Test of dimensions
        int i, j, k;
        // Leaves DataTables.coefficients as it was when there are no more points than coefficients.
        // computeRegression's freedom check already keeps this from happening on that path.
        if (pointCount <= coefficientCount) {
            return;
        }

        double yValue, sum;
        double[][] cov = new double[coefficientCount][coefficientCount];
        double[] c = new double[coefficientCount];

        DataTables.coefficients = new double[coefficientCount];

        for (i = 0; i < coefficientCount; i++) {
            sum = 0.0;
            for (j = 0; j < 99; j++) {
                // Right-hand side c[i] is the sum of y times X[i][j] over points whose y is not
                // NaN.
                if (!Double.isNaN(yValue = getRowHead(0,j))) {
                    if (!Double.isNaN(X[i][j])) {
                        sum += yValue * X[i][j] / ((DataTables.weights[j] * DataTables.weights[j]));
                    }
                }
            }
            c[i] = sum;
        }

        int l;

        // Normal equations matrix
        for (i = 0; i < coefficientCount; i++) {
            for (j = 0; j < coefficientCount; j++) {
                sum = 0.0;
                l = 0;
                for (k = 0; k < 99; k++) {
                    l++;

                    // The constant row is 1.0 across 99 columns here, so entry (0, 0) is limited
                    // to the first pointCount columns. With 5 points it equals 5 rather than 99.
                    if (i != 0 || j != 0 || l <= pointCount) {
                        if (!Double.isNaN(X[i][k]) && !Double.isNaN(X[j][k]
                            )) {
                            sum += X[i][k] * X[j][k] /
                                ((DataTables.weights[j] * DataTables.weights[j]));
                        }
                    }
                }
                cov[j][i] = sum;
            }
        }

        // Solves the normal equations cov times beta = c for the coefficients.
        Matrix matrix = new Matrix(cov);
        DataTables.coefficients = matrix.solve(c);
    }

    private void clearResults() {
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < tableColumns; j++) {
                // Indices are offset by 1. With 20 columns the last index is 19 * 20 + 19 + 1 =
                // 400, so DataTables.resultMatrix needs at least 401 entries.
                cellNumber = i * tableColumns + j + 1;
                DataTables.resultMatrix[cellNumber] =
                    Double.NaN;
            }
        }
    }

    /**
     * Draws a banner three text rows tall at one third of the screen height, with a blue title row
     * and two message lines. It then sets computed and bodyDrawn so callers treat the operation as
     * finished.
     */
    private void drawDemoBanner(Graphics graphics) {
        graphics.setFont(DataTables.smallFont);
    graphics.setColor(0xd3dcff);
    graphics.fillRect(0, getHeight() / 3, getWidth(),
                      font.getHeight() * 3);
    graphics.setColor(0x000000);
    graphics.drawRect(0, getHeight() / 3, getWidth(),
                      font.getHeight() * 3);
    graphics.setColor(0x0000ff);
        graphics.fillRect(0, getHeight() / 3, getWidth(), font.getHeight());
        graphics.setColor(0xffffff);
        // Centring uses the width of "Demo mode" in font, so demoTitle sits centred only when its
        // width matches.
        graphics.drawString(DataTables.demoTitle, (getWidth() -
                                  font.stringWidth(
                                      "Demo mode")) / 2,
                           getHeight() / 3,
                           Graphics.TOP | Graphics.LEFT);
    graphics.setColor(0xff0000);
    graphics.drawString("Sorry, demo mode. Visit the site",0, getHeight() / 3+ font.getHeight(),Graphics.TOP | Graphics.LEFT);
    graphics.drawString("to get the full version.",0, getHeight()/3 + 2*font.getHeight(),Graphics.TOP | Graphics.LEFT);
    computed = true;
    bodyDrawn = true;
    graphics.setFont(font);
  }

  /**
   * Data deleted
   */
  private void resetData() {
    for (int i = 0; i < 20; i++) {
      for (int j = 0; j < tableColumns; j++) {
        // Uses the same 1-based layout as clearResults and clears results, matrix values and
        // inputs together.
        cellNumber = i * tableColumns + j + 1;
        DataTables.resultMatrix[cellNumber] = Double.NaN;
        DataTables.matrixA[cellNumber] = Double.NaN;
        DataTables.matrixB[cellNumber] = Double.NaN;
      }
    }
  }

  private void resetLayout(Graphics graphics) {
    graphics.setClip(0, 0, getWidth(), getHeight());
    
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0,0, getWidth(), getHeight());
    
    tableColumns = 20;
    selCol = 0; 
    selRow = 0;
    visibleColumn = 0;
    visibleRow = 1;
    matrixMode = true;
    moduleOpen = true;
    operation = savedOperation; 
    cellWidth = 0;
    cellHeight = 0; 
    clipWidth = 0;
    gridHeight = 0;
    cellNumber = operation;
    
    selRow = 0;
    selCol = 0;
    originX = 2;
    cursorX = originX;
    cursorY = headerHeight;
    gridX = originX;
    // Example: width 240, originX 2 and 2 columns give cells 119 pixels wide.
    cellWidth = (getWidth() - originX) / visibleColumns;
    
    // With tableColumns 20 this clears 24 rows, cells 1 to 480, which is more than the 20 rows the
    // matrix loops cover. The DataTables arrays need at least 481 entries.
    for (bufferRows = 0; bufferRows < 499 / tableColumns; bufferRows++) {
      for(charIndex = 0; charIndex < tableColumns; charIndex++) {
        cellIndex = bufferRows * tableColumns + charIndex + 1;
        DataTables.textOffsets[cellIndex] = 2;
        DataTables.cursorOffsets[cellIndex] = 2;
        DataTables.cellCursor[cellIndex] = 0;
      }
    }
    
    graphics.setColor(0, 0, 0);
    
    // headerHeight must hold only the title bar height here, as set by paintTableTitleBar. Each call
    // adds one row for the column labels.
    headerHeight += font.getHeight();
    cursorY = headerHeight;
    // The rows that fit between the labels and a footer six bottom-font lines tall. Example:
    // height 320, header 30, both fonts 16 give (320 - 30 - 96) / 16 = 12 rows.
    visibleGridRows = (getHeight() - headerHeight - 6 * DataTables.smallFont.getHeight()) /
        font.getHeight();
    drawX = getHeight() - bottomGap;
    drawY = headerHeight + visibleGridRows * 
        font.getHeight();
    cellCount = (drawX - drawY - font.getHeight()) / 2;
    computeGeometry(graphics);
    gridTop = headerHeight;
    cellNumber = selRow * tableColumns + selCol + 1;
    cursorX = DataTables.cursorOffsets[cellNumber];
    cellLeft = visibleColumn * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    DataTables.editing = false;
    keypadTop = getHeight() - 
        6 * DataTables.smallFont.getHeight();
    keypadShown = true;

    textRows = (short)(getHeight() / font.getHeight());
    bottomLimit = (textRows - 2) * font.getHeight();
    bodyHeight = getHeight() - 2 * font.getHeight();
    title = DataTables.matrixTitles[language];
    paintTableTitleBar(graphics);
        bottomGap = font.getHeight();
        
        KeypadScreen.paint(graphics);
  }

  /**
   * Each cell is rebuilt as '\t' + value + '\f'. NaN becomes the empty cell "\t\f".
   */
  private void serializeMatrixA() {
    int row;
    int col;
    for(row = 0; row < 20; row++) {
      for(col = 0; col < tableColumns; col++) {
        matrixCellIndex = row * tableColumns + col + 1;
        DataTables.cellTexts[matrixCellIndex] = "";
        DataTables.cellTexts[matrixCellIndex] += '\t';
        if(Double.isNaN(DataTables.matrixA[matrixCellIndex]) == false) {
          DataTables.cellTexts[matrixCellIndex] += Double.toString(DataTables.matrixA[matrixCellIndex]);
          // Only non-NaN cells are copied, so empty cells keep whatever matrix held before.
          if(row < matrixRows && col < matrixColumns)
            matrix[row][col] = DataTables.matrixA[matrixCellIndex];
        }
        DataTables.cellTexts[matrixCellIndex] += '\f';
      }
    }
  }

  
  private void serializeMatrixB() {
    int row;
    int col;
    for(row = 0; row < 20; row++) {
      for(col = 0; col < tableColumns; col++) {
        matrixCellIndex = row * tableColumns + col + 1;
        DataTables.cellTexts[matrixCellIndex] = "";
        DataTables.cellTexts[matrixCellIndex] += '\t';
        if(Double.isNaN(DataTables.matrixB[matrixCellIndex]) == false)
          DataTables.cellTexts[matrixCellIndex] += Double.toString(DataTables.matrixB[matrixCellIndex]);
        DataTables.cellTexts[matrixCellIndex] += '\f';
      }
    }
  }

  

  /**
   * Terms where either factor is NaN are skipped, acting as zero; the result is NaN only when no
   * term had both factors. Example: A row [1, NaN], B column [3, 7] gives 1*3 = 3.
   */
  private void multiplyMatrices() {
    int row;
    int col;
    int i;
    boolean hasTerm;
    for(row = 0; row < 20; row++)
      for(col = 0; col < tableColumns; col++) {
        hasTerm = false;
        i = row * tableColumns + col + 1;
        // The 1-based index keeps slot 0 out of use. Example: with tableColumns 20, row 2, col 3
        // is cell 44.
        DataTables.resultMatrix[i] = 0.0D;
        for(int k = 0; k < tableColumns; k++) {
          int indexA = row * tableColumns + k + 1;
          int indexB = k * tableColumns + col + 1;
          if(Double.isNaN(DataTables.matrixA[indexA]) == false && Double.isNaN(DataTables.matrixB[indexB]) == false) {
            hasTerm = true;
            DataTables.resultMatrix[i] += DataTables.matrixA[indexA] * DataTables.matrixB[indexB];
          }
        }
        if(hasTerm == false)
          DataTables.resultMatrix[i] = Double.NaN;
      }
  }

  
  /**
   * Unlike the product, a sum cell is NaN as soon as either operand is NaN.
   */
  private void addMatrices() {
    boolean bothDefined = false;
    for(int row = 0; row < 20; row++) {
      for(int col = 0; col < tableColumns; col++) {
        bothDefined = false;
        matrixCellIndex = row * tableColumns + col + 1;
        if(Double.isNaN(DataTables.matrixA[matrixCellIndex]) == false && Double.isNaN(DataTables.matrixB[matrixCellIndex]) == false) {
          bothDefined = true;
          DataTables.resultMatrix[matrixCellIndex] = DataTables.matrixA[matrixCellIndex] + DataTables.matrixB[matrixCellIndex];
        }
        if(bothDefined == false)
          DataTables.resultMatrix[matrixCellIndex] = Double.NaN;
      }
    }
  }

  
  private void subtractMatrices() {
    boolean bothDefined = false;
    for(int row = 0; row < 20; row++) {
      for(int col = 0; col < tableColumns; col++) {
        bothDefined = false;
        matrixCellIndex = row * tableColumns + col + 1;
        if(Double.isNaN(DataTables.matrixA[matrixCellIndex]) == false && Double.isNaN(DataTables.matrixB[matrixCellIndex]) == false) {
          bothDefined = true;
          DataTables.resultMatrix[matrixCellIndex] = DataTables.matrixA[matrixCellIndex] - DataTables.matrixB[matrixCellIndex];
        }
        if(bothDefined == false)
          DataTables.resultMatrix[matrixCellIndex] = Double.NaN;
      }
    }
  }

  

  private void serializeResult() {
    int row;
    int col;
    for(row = 0; row < 20; row++) {
      for(col = 0; col < tableColumns; col++) {
        matrixCellIndex = row * tableColumns + col + 1;
        DataTables.cellTexts[matrixCellIndex] = "";
        DataTables.cellTexts[matrixCellIndex] += '\t';
        if(Double.isNaN(DataTables.resultMatrix[matrixCellIndex]) == false)
          DataTables.cellTexts[matrixCellIndex] += Double.toString(DataTables.resultMatrix[matrixCellIndex]);
        DataTables.cellTexts[matrixCellIndex] += '\f';
      }
    }
  }

  /**
   * Covers rows 0 to 19 only; restoreValues copies the same cells back.
   */
  private void backupValues() {
    for(int row = 0; row < 20; row++)
      for(int col = 0; col < tableColumns; col++) {
        matrixCellIndex = row * tableColumns + col + 1;
        DataTables.matrixABackup[matrixCellIndex] = DataTables.matrixA[matrixCellIndex];
      }
  }

  

  private void saveCellTexts() {
    for(int row = 0; row < 20; row++)
      for(int col = 0; col < tableColumns; col++) {
        matrixCellIndex = row * tableColumns + col + 1;
        DataTables.cellTextsBackup[matrixCellIndex] = DataTables.cellTexts[matrixCellIndex];
      }
  }

  

  private void restoreCellTexts() {
    for(int row = 0; row < 20; row++)
      for(int col = 0; col < tableColumns; col++) {
        matrixCellIndex = row * tableColumns + col + 1;
        DataTables.cellTexts[matrixCellIndex] = DataTables.cellTextsBackup[matrixCellIndex];
      }
  }

  

  private void restoreValues() {
    for(int row = 0; row < 20; row++)
      for(int col = 0; col < tableColumns; col++) {
        matrixCellIndex = row * tableColumns + col + 1;
        DataTables.matrixA[matrixCellIndex] = DataTables.matrixABackup[matrixCellIndex];
      }
  }

  

  /**
   * NaN results are copied too, so those cells of matrixA become empty.
   */
  private void applyResult() {
    for(int row = 0; row < 20; row++)
      for(int col = 0; col < tableColumns; col++) {
        matrixCellIndex = row * tableColumns + col + 1;
        DataTables.matrixA[matrixCellIndex] = DataTables.resultMatrix[matrixCellIndex];
      }
  }

  

  private void drawMatrixEditor(Graphics graphics) {
    matrixShown = true;
    layoutScreen(graphics);
    graphics.setFont(font);
    paintGrid(graphics);
  }

  

  private void paintGrid(Graphics graphics) {
    graphics.setClip(0, headerHeight, getWidth(), getHeight());
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, headerHeight, getWidth(), 
    getHeight() - headerHeight - font.getHeight());
     
    graphics.setColor(0xD3DCFF);
    int col;
    for(col = 0; col <= visibleColumns; col++) {
      graphics.drawLine(gridX + col * cellWidth, 
          gridTop, gridX + col * cellWidth,
          gridTop + visibleGridRows * cellHeight);
    }
    for(col = 0; col < visibleGridRows + 1; col++) {
      graphics.drawLine(gridX, gridTop + cellHeight * 
          col, gridX + 2 * cellWidth,
        gridTop + col * cellHeight);
    }
    
    int saveSelCol = selCol;
    
    // selCol is shifted to the first visible column only while the labels are drawn, then
    // restored.
    if(visibleColumn != 0) {
      selCol -= visibleColumn; 
    }
    drawTableLeft(graphics);
    
    selCol = saveSelCol;
    
    graphics.setClip(0, headerHeight, getWidth(), getHeight());
    cellLeft = visibleColumn * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    
    if(DataTables.editing == false) {
      graphics.setColor(0, 0, 0);
      graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft,
          font.getHeight());
    }
    KeypadScreen.paint(graphics);
        bottomGap = font.getHeight();
    drawModeBar(graphics);
    drawCursorPosition(graphics);
  }

  

  /**
   * The title bar is the bold small font height plus 2 pixels, and the grid starts right below it.
   */
  private void paintTableTitleBar(Graphics graphics) {

    graphics.setGrayScale(255);
    graphics.fillRect(0, headerHeight, getWidth(), bodyHeight);
    

    graphics.setColor(0x525252);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
        Font.STYLE_BOLD, Font.SIZE_SMALL));
    int headerH = graphics.getFont().getHeight() + 2;
    graphics.fillRect(0, 0, getWidth(), headerH);
    graphics.setColor(255, 255, 255);
    graphics.drawString(title, 0,
        1, Graphics.TOP | Graphics.LEFT);
    headerHeight = headerH;
    gridTop = headerHeight;
    bottomBarTop = getHeight() - 
        6 * DataTables.smallFont.getHeight();
    upperCase = true;
  }

  private void paintFooter(Graphics graphics) {
    graphics.setColor(16777215);
    graphics.fillRect(0, getHeight() - TextInputMIDlet.Menu.getHeight(), getWidth(),
        TextInputMIDlet.Menu.getHeight());
  }

  

  private void redrawLayout(Graphics graphics) {
    graphics.setClip(0, 0, getWidth(), getHeight());
    
    // This is 0xFFFFFF, white, the colour used to erase the caret.
    backgroundColor = 255 * 256 * 256 + 255 * 256 + 255;
    cellWidth = 0;
    cellHeight = 0;
    clipWidth = 0;
    gridHeight = 0;
    cellNumber = operation;
    selRow = 0;
    selCol = 0;
    originX = 2;
    cursorX = originX;
    cursorY = headerHeight;
    gridX = originX;
    cellWidth = (getWidth() - originX) / visibleColumns;
    
    for(int row = 0; row < 499 / tableColumns; row++) {
      for(int col = 0; col < tableColumns; col++) {
        int cell = row * tableColumns + col + 1;
        DataTables.textOffsets[cell] = 2;
        DataTables.cursorOffsets[cell] = 2;
        DataTables.cellCursor[cell] = 0;
      }
    }
    
    graphics.setColor(0, 0, 0);
    for(int col = selCol; col < tableColumns; col++) {
      int left;
      int right = (left = col * cellWidth + originX) + cellWidth;
      
      // Label precedence is multiLinear, then matrixMode, then statisticsMode, then the default x/y
      // labels. Only the matrixMode labels number from 1.
      if(multiLinear) { 
        if(col == 0)
          {

            graphics.drawString("y", (right - left) / 2, headerHeight,
            Graphics.TOP | Graphics.LEFT);
          }
        else
          {
          graphics.drawString("x" + Integer.toString(col),
          left + (right - left) / 2, headerHeight,
          Graphics.TOP | Graphics.LEFT);
          }
      }
      else if(matrixMode) {
        graphics.drawString(DataTables.columnPrefix[language] + Integer.toString(col + 1),
            left + (right - left) / 2, headerHeight,
            Graphics.TOP | Graphics.LEFT);
      } else if(statisticsMode) {
        graphics.drawString(DataTables.headerText[language],
            (getWidth() - font.stringWidth(DataTables.headerText[language])) / 2, headerHeight,
            Graphics.TOP | Graphics.LEFT);
      } else if(col == 0) {
        graphics.drawString("x",
            (right - left) / 2, headerHeight,
            Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.drawString("y" + Integer.toString(col),
            left + (right - left) / 2, headerHeight,
            Graphics.TOP | Graphics.LEFT);
      }
    }
    headerHeight += font.getHeight();
    cursorY = headerHeight;
    visibleGridRows = (getHeight() - headerHeight - 6 * DataTables.smallFont.getHeight()) /
        font.getHeight();
    drawX = getHeight() - bottomGap; 
    drawY = headerHeight + visibleGridRows * 
        font.getHeight(); 
    cellCount = (drawX - drawY - font.getHeight()) / 2;
    computeGeometry(graphics);
    paintGridLines(graphics);
    gridTop = headerHeight;
    cellNumber = selRow * tableColumns + selCol + 1;
    cursorX = DataTables.cursorOffsets[cellNumber];
    cellLeft = visibleColumn * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    graphics.setColor(0, 0, 0);
    graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft,
        font.getHeight());
    DataTables.editing = false;
    keypadTop = getHeight() - 
        6 * DataTables.smallFont.getHeight();
    keypadShown = true;
    
       KeypadScreen.paint(graphics);

  }

  

  private void toggleCellEdit(Graphics graphics) {
    cellLeft = visibleColumn * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    cellNumber = selRow * tableColumns + selCol + 1;
    // Editing ends only when isNumericText accepts the text; otherwise the cell stays in edit
    // mode.
    if(DataTables.editing == true) {
      if(isNumericText()) {
        if(cursorVisible)
          drawCursor(graphics);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft,
            font.getHeight());
        DataTables.editing = false;
      }
    } else {
      graphics.setColor(0xD3DCFF);
      graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft,
          font.getHeight());
      // Re-entering a cell puts the caret back at its saved offset within the cell.
      cursorX = DataTables.cursorOffsets[cellNumber] + cellLeft;
      DataTables.editing = true;
    }
  }

  

  /**
   * The clip is full screen when this runs, so clipWidth equals the screen width.
   */
  private void computeGeometry(Graphics graphics) { 
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
        Font.STYLE_PLAIN, Font.SIZE_SMALL));
    clipWidth = graphics.getClipWidth();
    gridHeight = bottomBarTop - gridTop;
    cellHeight = font.getHeight(); 
    cellWidth = (clipWidth - originX) / visibleColumns;
    cellNumber = operation; 
  }

  

  private void paintGridLines(Graphics graphics) { 
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
        Font.STYLE_PLAIN, Font.SIZE_SMALL));
    graphics.setColor(0xD3DCFF);

    for(int col = 0; col <= visibleColumns; col++)
    {
      // In statisticsMode the divider between the two columns starts one row lower, leaving the first
      // row as one spanning cell.
      if (statisticsMode && col == 1) {
        graphics.drawLine(gridX + col * cellWidth,
          gridTop + cellHeight, gridX + col * cellWidth,
          gridTop + (visibleGridRows + 1) * cellHeight);
      } else {
        graphics.drawLine(gridX + col * cellWidth, 
          gridTop, gridX + col * cellWidth,
          gridTop + (visibleGridRows + 1) * cellHeight);
      }
    }
    for(int row = 0; row <= visibleGridRows + 1; row++) {
      graphics.drawLine(gridX, gridTop + cellHeight * 
          row, gridX + 2 * cellWidth,
        gridTop + row * cellHeight);
    }
  }

  

  private void commitEdit(Graphics graphics) {
    cellLeft = savedVisibleColumn * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    int cell = savedSelRow * tableColumns + savedSelCol + 1;
    charIndex = 1;
    drawX = DataTables.textOffsets[cell] + 
        cellLeft;
    currentText = "";
    // Cell text is stored as '\t', the value text, then '\f'. Reading starts after the '\t' and
    // stops at '\f', so every cell string must end in '\f'.
    while(DataTables.cellTexts[cell].charAt(charIndex) != '\f') {
      currentText += DataTables.cellTexts[cell].charAt(charIndex);
      charIndex++;
    }
    
    // Only a failed parse changes anything, and empty text fails too. The cell is then reset to
    // the empty form "\t\f" with default offsets, and its rectangle is repainted as unselected.
    try {
      Double.parseDouble(currentText);
    } catch(NumberFormatException e) {
      DataTables.cellTexts[cell] = "";
      DataTables.cellTexts[cell] += '\t';
      DataTables.cellTexts[cell] += '\f';
      DataTables.textOffsets[cell] = 2;
      DataTables.cursorOffsets[cell] = 2;
      DataTables.cellCursor[cell] = 0;
      graphics.setColor(16777215);
      graphics.fillRect(cellLeft, savedCursorY, cellRight - cellLeft,
        font.getHeight());
      graphics.setColor(0xD3DCFF);
      graphics.drawRect(cellLeft, savedCursorY, cellRight - cellLeft,
        font.getHeight());
    }
  }

  

  /**
   * Returns true when the tap was handled, or at once while bodyDrawn is set. Returns false,
   * changing nothing, for points outside the grid.
   */
  private boolean handleSheetTouch(Graphics graphics) {
    if(bodyDrawn) {
      return true;
    }
    if(!((DataTables.pointerY >= gridTop && DataTables.pointerY <= gridTop +
         cellHeight * visibleGridRows) &&
        (DataTables.pointerX >= gridX && DataTables.pointerX <= gridX +
         cellWidth * visibleColumns))) {
      return false;
    }
    // The old cell's caret x, row y, row, column and visible column are saved before any of them
    // move, so commitEdit and the old border repaint act on the cell being left, not the one
    // tapped.
    savedCursorX = cursorX;
    savedCursorY = cursorY;
    savedSelRow = selRow;
    savedSelCol = selCol;
    savedVisibleColumn = visibleColumn;
    int colStart = gridX;
    int colEnd = gridX + 1 * cellWidth;
    boolean searchingCol = true;
    int colNumber = 0;
    // The bounds check above already puts the pointer inside the grid, so this search always ends.
    // Boundaries are inclusive, so a tap exactly on a line picks the left column.
    while(searchingCol) {
      if(DataTables.pointerX >= colStart && DataTables.pointerX <= colEnd) {
        searchingCol = false;
      } else {
        colStart = colEnd;
        colNumber++;
        colEnd += cellWidth;
      }
    }
    
    // selCol is the absolute column and visibleColumn the visible one; shifting selCol by their
    // difference keeps the scroll offset. Example: selCol 5 shown at column 1, tap column 0, so
    // selCol becomes 4.
    if(visibleColumn > colNumber) {
      selCol -= visibleColumn - colNumber; 
    } else { 
      selCol += colNumber - visibleColumn; 
    }
    visibleColumn = colNumber;
    
    int rowStart = gridTop;
    int rowEnd = gridTop + 1 * this.cellHeight;
    this.cursorY = gridTop;
    boolean searchingRow = true;
    // Rows count from 1 here, and visibleRow holds the last such 1-based visible row, so selRow
    // moves by the same difference as selCol does for columns.
    int rowNumber = 1; 
    keyRow = 0;
    while(searchingRow) {
      if(DataTables.pointerY >= rowStart && DataTables.pointerY <= rowEnd) {
        searchingRow = false;
      } else {
        rowStart = rowEnd;
        rowEnd += this.cellHeight;
        cursorY += font.getHeight();
        rowNumber++;
      keyRow++;
      }
    }
    
    if(visibleRow > rowNumber) { 
      selRow -= visibleRow - rowNumber; 
    } else { 
      selRow += rowNumber - visibleRow; 
    }
    visibleRow = rowNumber;
    
    // A tap on the cell already selected places the caret if editing. Otherwise it goes through
    // handleKeyPress with keyCode -5, the same path as a key press.
    if(savedSelRow == selRow && savedSelCol == selCol) {
      
      if(DataTables.editing) {
        beginEditCell(graphics);
      } else {
        keyCode = -5;
        handleKeyPress(graphics);
        drawCursor(graphics);
        computed = false;
      }
    } else {


      if(DataTables.editing) {
        if(cursorVisible) {
          // Painting the caret line in the background colour erases it before the old cell is
          // committed.
          graphics.setColor(backgroundColor);
          graphics.drawLine(savedCursorX - 1, savedCursorY + 1,
              savedCursorX - 1, savedCursorY + font.getHeight() - 2);
        }
        commitEdit(graphics);
        DataTables.editing = false;
      } else {
        cellLeft = savedVisibleColumn * cellWidth + originX;
        cellRight = cellLeft + cellWidth;
        graphics.setColor(0xD3DCFF);
        graphics.drawRect(cellLeft, savedCursorY, cellRight - cellLeft,
          font.getHeight());
      }
      
      cellLeft = visibleColumn * cellWidth + originX;
      cellRight = cellLeft + cellWidth;
      graphics.setColor(0, 0, 0);
      graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft,
        font.getHeight());
      drawCursorPosition(graphics);
    }
    
    return true;
  }

  

  private void beginEditCell(Graphics graphics) {
    cellLeft = visibleColumn * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    cellNumber = selRow * tableColumns + selCol + 1;

    charIndex = 1;
    drawX = DataTables.textOffsets[cellNumber] + cellLeft;
    // drawX is the right edge of the character at charIndex. The caret lands after it when the
    // next character is the end marker, or when the tap falls left of the middle of the next
    // character. For an empty cell the loop never runs and the caret is left as it was.
    while(DataTables.cellTexts[cellNumber].charAt(charIndex) != '\f') {
      drawX += font.charWidth(DataTables.cellTexts[cellNumber].charAt(charIndex));
      if(DataTables.cellTexts[cellNumber].charAt(charIndex + 1) == '\f') {
        if(cursorVisible)
          drawCursor(graphics);
        cursorX = drawX;
        DataTables.cursorOffsets[cellNumber] = cursorX - cellLeft;
        // DataTables.cellCursor counts from 1 because index 0 of the string is the '\t' marker.
        DataTables.cellCursor[cellNumber] = charIndex;
        return;
      }
      if(DataTables.pointerX <= drawX + font.charWidth(DataTables.cellTexts[cellNumber].
         charAt(charIndex + 1)) / 2) {
        if(cursorVisible)
          drawCursor(graphics);
        cursorX = drawX;
        DataTables.cursorOffsets[cellNumber] = cursorX - cellLeft;
        DataTables.cellCursor[cellNumber] = charIndex;
        return;
      }
      charIndex++;
    }
  }

  

  private void applyMatrixOp() {
    Matrix workMatrix = new Matrix(matrix);
    // The flags are tested in this order: inverse, then transpose, then determinant. The
    // determinant branch returns early, leaving matrix and resultMatrix as they were. With no flag
    // set, the matrix is copied to the result unchanged.
    if(inverseMode) {
      title = DataTables.resultPrefixes[language] +
          DataTables.separators[language] + "1/A";
      workMatrix = Matrix.inverse(workMatrix);
    } else if(transposeMode) {
      title = DataTables.resultPrefixes[language] +
          DataTables.separators[language] + DataTables.operationLabels[language] +
          DataTables.separators[language] + "A";
      workMatrix = Matrix.transpose(workMatrix);
    } else if(determinantMode) {
      determinant = Matrix.determinant(workMatrix);
      return;
    }
    matrix = workMatrix.toArray();
    for(int row = 0; row < 20; row++) {
      for(int col = 0; col < tableColumns; col++) {
        cellNumber = row * tableColumns + col + 1;
        DataTables.resultMatrix[cellNumber] = Double.NaN;
        // Result cells outside matrixRows by matrixColumns stay NaN, so they serialize as empty.
        if(row < matrixRows && col < matrixColumns)
          DataTables.resultMatrix[cellNumber] = matrix[row][col];
      }
    }
  }

    /**
     * Checks that table A is square with size at least 2, then runs the matrix operation chosen by
     * determinantMode, divideMode or the default path. On failure it shows the not-square message.
     */
    private void runMatrixOperation(Graphics graphics) {
        saveCellTexts();
        layoutDone = false;
        editingMatrixA = false;
        editingMatrix = false;
        keysLocked = false;
        menuOpen = false;
        matrixShown = false;
        clearResults();
        int invalid = 0;
        matrixResultShown = true;
        keysLocked = false;
        // Row stride for cell lookups must be 20 before counting, because getCell indexes with
        // tableColumns.
        tableColumns = 20;
        matrixRows = 0;
        matrixColumns = 0;
        serializeMatrixA();
        // countRowLength reads the count of filled cells in row 0, and countMatrixRows needs it in
        // matrixColumns. The order of these two calls matters.
        matrixColumns = countRowLength(0);
        matrixRows = countMatrixRows(0);
        if (matrixRows == matrixColumns && matrixRows > 1) {
            // The matrix is resized to n×n before the second serializeMatrixA call, so that call
            // sees the new size.
            matrix = new double[matrixRows][matrixColumns];
            serializeMatrixA();
            applyMatrixOp();
        } else {
            invalid = 1;
            keypadShown = false;
        }
        if (determinantMode) {
            if (invalid != 0) {
                restoreCellTexts();
                determinantMode = false;
                // errorFlag is raised only while the box and entry are drawn, then lowered again.
                errorFlag = true;
                resultLine1 = DataTables.notSquareTitle[language];
                resultLine2 = DataTables.notSquareText[language];
                resultLine3 = DataTables.errorHint[language];
                keysLocked = true;
                hasDetail = true;
                drawFrame(graphics);
                drawEntry(graphics);
                errorFlag = false;
                return;
            }
            // The determinant path ends here and skips serializeResult and painting.
            resultLine1 = new StringBuffer().append("det=").append(Double.toString(determinant)).toString();
            resultLine2 = "";
            resultLine3 = "";
            restoreCellTexts();
            determinantMode = false;
            return;
        }
        // Returns before inverseMode and transposeMode are cleared at the end.
        if (divideMode) {
            title = new StringBuffer().append(DataTables.resultPrefixes[language]).append(DataTables.separators[language]).append("B/A").toString();
            applyResult();
            return;
        }
        serializeResult();
        if (invalid == 0) {
            drawMatrixEditor(graphics);
        }
        menuOpen = false;
        if (invalid != 0) {
            restoreCellTexts();
            errorFlag = true;
            resultLine1 = DataTables.notSquareTitle[language];
            resultLine2 = DataTables.notSquareText[language];
            resultLine3 = DataTables.errorHint[language];
            keysLocked = true;
            hasDetail = true;
            drawFrame(graphics);
            drawEntry(graphics);
            errorFlag = false;
            keypadShown = false;
        }
        inverseMode = false;
        transposeMode = false;
    }

    private void multiply(Graphics graphics) {
        layoutDone = false;
        editingMatrixA = false;
        editingMatrix = false;
        // When divideMode is set, the title keeps the "B/A" text set in runMatrixOperation and the flag is
        // consumed here. Otherwise the title becomes "A*B".
        if (divideMode) {
            divideMode = false;
        } else {
            title = new StringBuffer().append(DataTables.resultPrefixes[language]).append(DataTables.separators[language]).append("A*B").toString();
        }
        keysLocked = false;
        menuOpen = false;
        matrixShown = false;
        clearResults();
        matrixResultShown = true;
        keysLocked = false;
        multiplyMatrices();
        serializeResult();
        drawMatrixEditor(graphics);
        menuOpen = false;
    }

    // Collects the points of every class from the table and marks them on the graph.
    private void plotPoints(Graphics graphics) {
        // Slots 1..4 count the points of each class. Only 0..5 are reset.
        for (int i = 0; i < 6; i++) {
            sampleCounts[i] = 0;
        }
        sampleIndex = 0;
        while (sampleIndex < 100) {
            seriesIndex = 0;
            // Column 0 of each row holds x, and columns 1..4 hold one value per class.
            cellNumber = sampleIndex * tableColumns + seriesIndex + 1;
            int pos = 1;
            currentText = "";
            for (; DataTables.cellTexts[cellNumber].charAt(pos) != '\f'; pos++) {
                currentText = new StringBuffer().append(currentText).append(DataTables.cellTexts[cellNumber].charAt(pos)).toString();
            }
            if (!currentText.equals("")) {
                currentValue = Double.parseDouble(currentText);
                seriesIndex++;
                while (seriesIndex < 5) {
                    cellNumber = sampleIndex * tableColumns + seriesIndex + 1;
                    int valuePos = 1;
                    currentText = "";
                    for (; DataTables.cellTexts[cellNumber].charAt(valuePos) != '\f'; valuePos++) {
                        currentText = new StringBuffer().append(currentText).append(DataTables.cellTexts[cellNumber].charAt(valuePos)).toString();
                    }
                    if (!currentText.equals("")) {
                        columnValue = Double.parseDouble(currentText);
                        // Points go into classPoints[n][1] as x and classPoints[n][0] as y, where
                        // n is the running count for that class.
                        DataTables.classPoints[sampleCounts[seriesIndex]][1][seriesIndex] = currentValue;
                        DataTables.classPoints[sampleCounts[seriesIndex]][0][seriesIndex] = columnValue;
                        sampleCounts[seriesIndex]++;
                        if (!interpolationMode) {
                            // Maps x linearly onto 1..width-1. For width 176, range 0..10 and x=5:
                            // 1+5*175/10 = 88.
                            int pointX = (int) (1.0 + (currentValue - minValue) * (getWidth() - 1) / (maxValue - minValue));
                            // Leaves 19 px at the top and bottom. For height 208, range 0..10 and
                            // y=5: 189-5*170/10 = 104.
                            int pointY = (int) (getHeight() - 19 - (columnValue - minY) * (getHeight() - 38) / (maxY - minY));
                            graphics.setColor(DataTables.classColors[seriesIndex]);
                            graphics.fillRect(pointX - 2, pointY - 2, 4, 4);
                        }
                    }
                    seriesIndex++;
                }
            }
            sampleIndex++;
        }
    }

    // True when every class has fewer than the given number of points.
    private boolean allClassesBelow(int minimum) {
        // Only classes 1..4 are checked. errorFlag is used as scratch and keeps the result, and
        // seriesIndex ends at 5.
        seriesIndex = 1;
        errorFlag = true;
        while (seriesIndex < 5) {
            if (sampleCounts[seriesIndex] >= minimum) {
                errorFlag = false;
            }
            seriesIndex++;
        }
        return errorFlag;
    }

    private void drawCursorPosition(Graphics graphics) {
        graphics.setColor(5395026);
        // The canvas font is restored at the end.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int barHeight = graphics.getFont().getHeight() + 2;
        // Clears a box just right of the title, as wide as nine "L" characters, before writing the
        // position.
        graphics.fillRect(graphics.getFont().stringWidth(new StringBuffer().append(title).append(" ").toString()), 0,
                graphics.getFont().stringWidth("LLLLLLLLL"), barHeight);
        currentText = "";
        currentText = new StringBuffer().append(currentText).append("L").toString();
        currentText = new StringBuffer().append(currentText).append(':').toString();
        // Row and column are shown 1-based.
        currentText = new StringBuffer().append(currentText).append(Integer.toString(selRow + 1)).toString();
        currentText = new StringBuffer().append(currentText).append(' ').toString();
        currentText = new StringBuffer().append(currentText).append("C").toString();
        currentText = new StringBuffer().append(currentText).append(':').toString();
        currentText = new StringBuffer().append(currentText).append(Integer.toString(selCol + 1)).toString();
        graphics.setColor(16777215);
        graphics.drawString(currentText, graphics.getFont().stringWidth(new StringBuffer().append(title).append(" ").toString()),
                0, Graphics.TOP | Graphics.LEFT);
        graphics.setFont(font);
    }

    private void drawModeBar(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int barHeight = graphics.getFont().getHeight() + 2;
        graphics.setColor(5395026);
        graphics.fillRect(0, 0, getWidth(), barHeight);
        // Precedence is nonLinear, then multiLinear, then interpolationMode, then the polynomial order.
        // Column modes blank the label.
        if (nonLinear) {
            currentText = "NonLin:";
            currentText = new StringBuffer().append(currentText).append(Integer.toString(nonLinearModel)).toString();
        } else if (multiLinear) {
            currentText = "MultiLin:";
            currentText = new StringBuffer().append(currentText).append(Integer.toString(tableColumns)).toString();
        } else if (interpolationMode) {
            currentText = "";
        } else {
            currentText = "PolyOrd:";
            currentText = new StringBuffer().append(currentText).append(Integer.toString(polyOrder)).toString();
        }
        if (matrixMode || statisticsMode) {
            currentText = "";
        }
        graphics.setColor(16777215);
        graphics.drawString(title, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Right-aligned. The bold small font stays set after this method.
        graphics.drawString(currentText, getWidth() - graphics.getFont().stringWidth(currentText), 0, Graphics.TOP | Graphics.LEFT);
    }

    // Draws the numbered text lines; '\r' ends a line and '\f' ends the text.
    private void drawFunctionList(Graphics graphics) {
        // Text starts at index 1. The count is one more than the number of '\r' before '\f'.
        lineTotal = 1;
        for (int i = 1; DataTables.buffer[i] != '\f'; i++) {
            if (DataTables.buffer[i] == '\r') {
                lineTotal++;
            }
        }
        backgroundColor = 15790080;
        // Lines stop two font heights above the bottom edge.
        bottomLimit = getHeight() - 2 * font.getHeight();
        int line = 0;
        drawY = headerHeight;
        DataTables.cursorIndex = 1;
        // Line numbers are drawn only when gridMode is false.
        if (!gridMode) {
            graphics.setColor(0);
            graphics.drawString(new StringBuffer().append(Integer.toString(1)).append(". ").toString(), 0,
                    headerHeight + 0 * (font.getHeight() + lineSpacing), Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(backgroundColor);
        // Only the first line gets backgroundColor as its highlight. Later lines are filled with
        // 16777215.
        graphics.fillRect(leftMargin, headerHeight + 0 * (font.getHeight() + lineSpacing), getWidth(), font.getHeight());
        graphics.setColor(0);
        drawX = leftMargin;
        while (DataTables.buffer[DataTables.cursorIndex] != '\r' && DataTables.buffer[DataTables.cursorIndex] != '\f') {
            graphics.drawChar(DataTables.buffer[DataTables.cursorIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(DataTables.buffer[DataTables.cursorIndex]);
            DataTables.cursorIndex++;
        }
        if (DataTables.buffer[DataTables.cursorIndex] == '\r') {
            DataTables.cursorIndex++;
            line++;
            // Line n sits at headerHeight + n*(font height + lineSpacing). With font 12 and
            // spacing 4, line 3 is 48 px down.
            drawY = headerHeight + 1 * (font.getHeight() + lineSpacing);
            seriesIndex++;
        }
        while (DataTables.buffer[DataTables.cursorIndex] != '\f' && drawY < bottomLimit) {
            if (!gridMode) {
                graphics.setColor(0);
                graphics.drawString(new StringBuffer().append(Integer.toString(line + 1)).append(". ").toString(), 0,
                        headerHeight + line * (font.getHeight() + lineSpacing), Graphics.TOP | Graphics.LEFT);
            }
            graphics.setColor(16777215);
            graphics.fillRect(leftMargin, headerHeight + line * (font.getHeight() + lineSpacing), getWidth(), font.getHeight());
            graphics.setColor(0);
            drawX = leftMargin;
            while (DataTables.buffer[DataTables.cursorIndex] != '\r' && DataTables.buffer[DataTables.cursorIndex] != '\f') {
                graphics.drawChar(DataTables.buffer[DataTables.cursorIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                drawX += font.charWidth(DataTables.buffer[DataTables.cursorIndex]);
                DataTables.cursorIndex++;
            }
            if (DataTables.buffer[DataTables.cursorIndex] == '\r') {
                DataTables.cursorIndex++;
            }
            line++;
            drawY = headerHeight + line * (font.getHeight() + lineSpacing);
            seriesIndex++;
        }
        cursorX = leftMargin;
        cursorY = headerHeight;
        // Leaves the text position and cursor at the start, ready for editing.
        DataTables.cursorIndex = 0;
        textStartX = leftMargin;
        DataTables.cursorIndex = 0;
        highlightShown = true;
        // Entries 0..198 are reset. Entry 199 is untouched.
        for (int i = 0; i < 199; i++) {
            lineStartX[i] = leftMargin;
            history[i] = 0;
        }
        historyCount = 0;
    }

    private void startNonLinear(Graphics graphics) {
        nonLinear = true;
        // Five columns per row must be set before resetTableView and paintGrid, since cell
        // indexing uses it as the row stride.
        tableColumns = 5;
        multiLinear = false;
        // Degrees 1..3 come from historyCount 0..2. Any other value keeps the previous degree.
        if (historyCount == 0) {
            nonLinearModel = 1;
        } else if (historyCount == 1) {
            nonLinearModel = 2;
        } else if (historyCount == 2) {
            nonLinearModel = 3;
        }
        highlightShown = false;
        inInput = false;
        fitGraphShown = false;
        // The function list is closed.
        functionListShown = false;
        resetTableView();
        title = DataTables.nonLinearTitle[language];
        paintGrid(graphics);
        // Set after drawing, so paintGrid still sees the previous color.
        backgroundColor = 16777215;
    }

    private void resetTableView() {
        visibleColumn = 0;
        visibleRow = 1;
        selCol = 0;
        selRow = 0;
        cursorX = originX;
        leftMargin = savedLeftMargin;
        headerHeight = savedHeaderHeight;
        cursorY = headerHeight;
        DataTables.editing = false;
    }

    /**
     * Counts filled cells from column 0 of the given row up to the first empty one, at most 20.
     */
    private int countRowLength(int row) {
        int count = 0;
        for (int column = 0; column < 20; column++) {
            if (Double.isNaN(getCell(column, row))) {
                return count;
            }
            count++;
        }
        return count;
    }

    // Returns 0 when a row is shorter than the first one.
    private int countMatrixRows(int row) {
        // Counts filled rows from row 0 until the first empty first cell. Each counted row must
        // have matrixColumns filled cells. The argument is not used.
        matrixRows = 0;
        for (int r = 0; r < 20; r++) {
            if (Double.isNaN(getCell(0, r))) {
                return matrixRows;
            }
            for (int column = 0; column < matrixColumns; column++) {
                if (Double.isNaN(getCell(column, r))) {
                    return 0;
                }
            }
            matrixRows++;
        }
        return matrixRows;
    }

    /**
     * A must be square with size at least 2, and B must then have as many rows as A. Returns false
     * and shows a message otherwise.
     */
    private boolean checkMatrixSizes(Graphics graphics) {
        saveCellTexts();
        matrixRows = 0;
        matrixColumns = 0;
        serializeMatrixA();
        matrixColumns = countRowLength(0);
        matrixRows = countMatrixRows(0);
        if (matrixRows == matrixColumns && matrixRows > 1) {
            // One-shot bypass of the B check. It is cleared once used.
            if (wasEditingMatrixA) {
                wasEditingMatrixA = false;
                return true;
            }
            int previousColumns = matrixRows;
            matrixRows = 0;
            matrixColumns = 0;
            // B is counted with the same stride as A. Only its row count is compared with A's.
            serializeMatrixB();
            matrixColumns = countRowLength(0);
            matrixRows = countMatrixRows(0);
            if (matrixRows != previousColumns) {
                errorFlag = true;
                resultLine1 = DataTables.sizeMismatchTitle[language];
                resultLine2 = DataTables.sizeMismatchText[language];
                resultLine3 = DataTables.errorHint[language];
                keysLocked = true;
                // This overwrites savedHeaderHeight, which resetTableView also reads, to bring headerHeight
                // back after drawing the message.
                savedHeaderHeight = headerHeight;
                drawFrame(graphics);
                drawEntry(graphics);
                headerHeight = savedHeaderHeight;
                errorFlag = false;
                restoreCellTexts();
                wasEditingMatrix = true;
                return false;
            }
            restoreCellTexts();
            return true;
        }
        errorFlag = true;
        resultLine1 = DataTables.notSquareTitle[language];
        resultLine2 = DataTables.notSquareText[language];
        resultLine3 = DataTables.errorHint[language];
        keysLocked = true;
        savedHeaderHeight = headerHeight;
        drawFrame(graphics);
        drawEntry(graphics);
        headerHeight = savedHeaderHeight;
        errorFlag = false;
        restoreCellTexts();
        wasEditingMatrixA = false;
        wasEditingMatrix = true;
        return false;
    }

    // Parses the cell text; an empty cell gives NaN.
    private double getCell(int column, int row) {
        // Cell index is row*tableColumns + column + 1, so with stride 20, row 2 column 3 is 44.
        // Cell text starts at char 1 and ends at '\f'.
        cellNumber = row * tableColumns + column + 1;
        int pos = 1;
        currentText = "";
        for (; DataTables.cellTexts[cellNumber].charAt(pos) != '\f'; pos++) {
            currentText = new StringBuffer().append(currentText).append(DataTables.cellTexts[cellNumber].charAt(pos)).toString();
        }
        if (currentText.equals("")) {
            currentValue = Double.NaN;
        } else {
            currentValue = Double.parseDouble(currentText);
        }
        return currentValue;
    }

    // Parses the first cell of the row; the column argument is not used.
    private double getRowHead(int column, int row) {
        cellNumber = row * tableColumns + 0 + 1;
        int pos = 1;
        currentText = "";
        for (; DataTables.cellTexts[cellNumber].charAt(pos) != '\f'; pos++) {
            currentText = new StringBuffer().append(currentText).append(DataTables.cellTexts[cellNumber].charAt(pos)).toString();
        }
        if (currentText.equals("")) {
            currentValue = Double.NaN;
        } else {
            currentValue = Double.parseDouble(currentText);
        }
        return currentValue;
    }

    private int countFilledRows() {
        pointCount = 0;
        // Scans rows 0..98 and counts every row whose first cell is filled. It does not stop at
        // gaps.
        for (int row = 0; row < 99; row++) {
            if (!Double.isNaN(getRowHead(0, row))) {
                pointCount++;
            }
        }
        return pointCount;
    }

    /**
     * Draws the header and visibleColumns columns starting at selCol, so the selected column is
     * leftmost.
     */
    private void drawTableLeft(Graphics graphics) {
        int column = 0;
        int startColumn = this.selCol;
        headerY = headerHeight - font.getHeight();
        graphics.setClip(0, headerY, getWidth(), font.getHeight());
        graphics.setColor(16777215);
        graphics.fillRect(0, headerY + 1, getWidth(), font.getHeight());
        graphics.setColor(0);
        int labelColumn = 0;
        int firstColumn = startColumn;
        // At column 0 the first header cell names the key column, and numbered labels start one
        // cell later.
        if (this.selCol == 0) {
            labelColumn++;
            firstColumn++;
            int left;
            int right = (left = this.originX) + cellWidth;
            if (multiLinear) {
                graphics.drawString("y", left + (right - left) / 2, headerY, Graphics.TOP | Graphics.LEFT);
            } else if (matrixMode) {
                graphics.drawString("Col1", left + (right - left) / 2, headerY, Graphics.TOP | Graphics.LEFT);
            } else if (!statisticsMode) {
                graphics.drawString("x", left + (right - left) / 2, headerY, Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.setColor(0);
        if (statisticsMode) {
            graphics.drawString(DataTables.headerText[language], (canvasWidth - font.stringWidth(DataTables.headerText[language])) / 2, headerY, Graphics.TOP | Graphics.LEFT);
        }
        for (int col = firstColumn; col < tableColumns; col++) {
            int left;
            int right = (left = labelColumn * cellWidth + this.originX) + cellWidth;
            if (multiLinear) {
                graphics.drawString(new StringBuffer().append("x").append(Integer.toString(col)).toString(),
                        left + (right - left) / 2, headerY, Graphics.TOP | Graphics.LEFT);
            } else if (matrixMode) {
                graphics.drawString(new StringBuffer().append(DataTables.columnPrefix[language]).append(Integer.toString(col + 1)).toString(),
                        left + (right - left) / 2, headerY, Graphics.TOP | Graphics.LEFT);
            } else if (!statisticsMode) {
                graphics.drawString(new StringBuffer().append("y").append(Integer.toString(col)).toString(),
                        left + (right - left) / 2, headerY, Graphics.TOP | Graphics.LEFT);
            }
            labelColumn++;
        }
        int drawnColumns = 0;
        graphics.setColor(16711680);
        int rest;
        for (rest = selRow + 1; rest > 0; rest -= visibleGridRows) {}
        int line = 1;
        // Ends on the bottom visible row: headerHeight + (visibleGridRows-1) * font height.
        headerY = headerHeight;
        for (; line < visibleGridRows; line++) {
            headerY += font.getHeight();
        }
        // Rows are drawn bottom-up from lastRow. With selRow 3, visibleRow 4 and 10 visible rows,
        // rows 9 down to 0 are drawn.
        int lastRow = selRow + Math.abs(visibleRow - visibleGridRows);
        while (drawnColumns < visibleColumns) {
            int visibleLine = 0;
            int dataRow = lastRow;
            drawY = headerY;
            for (; visibleLine < visibleGridRows; visibleLine++) {
                int left;
                int right = (left = column * cellWidth + this.originX) + cellWidth;
                cellNumber = dataRow * tableColumns + startColumn + 1;
                // Clips each cell to inside its grid lines. The clip is left on the last cell when
                // the method returns.
                graphics.setClip(left + 1, drawY, right - left - 1, font.getHeight());
                // textOffsets gives the text indent within the cell.
                drawX = DataTables.textOffsets[cellNumber] + drawnColumns * cellWidth + this.originX;
                graphics.setColor(0);
                for (int pos = 1; DataTables.cellTexts[cellNumber].charAt(pos) != '\f'; pos++) {
                    graphics.drawChar(DataTables.cellTexts[cellNumber].charAt(pos), drawX, drawY + 1, Graphics.TOP | Graphics.LEFT);
                    drawX += font.charWidth(DataTables.cellTexts[cellNumber].charAt(pos));
                }
                drawY -= font.getHeight();
                dataRow--;
            }
            drawnColumns++;
            startColumn++;
            column++;
        }
    }

    private void drawTableRight(Graphics graphics) {
        int column = 0;
        // The selected column is rightmost. With selCol 5 and 2 visible columns, columns 4 and 5
        // are drawn.
        int startColumn = selCol - visibleColumns + 1;
        headerY = headerHeight - font.getHeight();
        graphics.setClip(0, headerY, getWidth(), font.getHeight());
        graphics.setColor(16777215);
        graphics.fillRect(0, headerY + 1, getWidth(), font.getHeight());
        graphics.setColor(0);
        int labelColumn = 0;
        for (int col = startColumn; col < tableColumns; col++) {
            int left;
            int right = (left = labelColumn * cellWidth + originX) + cellWidth;
            if (multiLinear) {
                // In multi-linear mode column 0 is y and the others are x1, x2 and so on.
                if (col == 0) {
                    graphics.drawString("y", left + (right - left) / 2, headerY, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawString(new StringBuffer().append("x").append(Integer.toString(col)).toString(),
                            left + (right - left) / 2, headerY, Graphics.TOP | Graphics.LEFT);
                }
            } else if (matrixMode) {
                graphics.drawString(new StringBuffer().append(DataTables.columnPrefix[language]).append(Integer.toString(col + 1)).toString(),
                        left + (right - left) / 2, headerY, Graphics.TOP | Graphics.LEFT);
            } else if (statisticsMode) {
                graphics.drawString(DataTables.headerText[language], (getWidth() - font.stringWidth(DataTables.headerText[language])) / 2, headerHeight, Graphics.TOP | Graphics.LEFT);
            } else if (col == 0) {
                graphics.drawString("x", left + (right - left) / 2, headerY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString(new StringBuffer().append("y").append(Integer.toString(col)).toString(),
                        left + (right - left) / 2, headerY, Graphics.TOP | Graphics.LEFT);
            }
            labelColumn++;
        }
        int drawnColumns = 0;
        int rest;
        for (rest = selRow + 1; rest > 0; rest -= visibleGridRows) {}
        int line = 1;
        headerY = headerHeight;
        for (; line < visibleGridRows; line++) {
            headerY += font.getHeight();
        }
        int lastRow = selRow + Math.abs(visibleRow - visibleGridRows);
        while (drawnColumns < visibleColumns) {
            int visibleLine = 0;
            int dataRow = lastRow;
            drawY = headerY;
            for (; visibleLine < visibleGridRows; visibleLine++) {
                int left;
                int right = (left = column * cellWidth + originX) + cellWidth;
                cellNumber = dataRow * tableColumns + startColumn + 1;
                graphics.setClip(left + 1, drawY, right - left - 1, font.getHeight());
                drawX = DataTables.textOffsets[cellNumber] + drawnColumns * cellWidth + originX;
                graphics.setColor(0);
                for (int pos = 1; DataTables.cellTexts[cellNumber].charAt(pos) != '\f'; pos++) {
                    graphics.drawChar(DataTables.cellTexts[cellNumber].charAt(pos), drawX, drawY + 1, Graphics.TOP | Graphics.LEFT);
                    drawX += font.charWidth(DataTables.cellTexts[cellNumber].charAt(pos));
                }
                drawY -= font.getHeight();
                dataRow--;
            }
            drawnColumns++;
            startColumn++;
            column++;
        }
    }

    private void drawTableCells(Graphics graphics) {
        int column = 0;
        // Starts visibleColumn columns left of the selection and draws rows upward from selRow at
        // cursorY.
        int dataColumn = selCol - visibleColumn;
        while (column < visibleColumns) {
            int visibleLine = 0;
            int dataRow = this.selRow;
            drawY = cursorY;
            for (; visibleLine < visibleGridRows; visibleLine++) {
                int left;
                int right = (left = column * cellWidth + originX) + cellWidth;
                cellNumber = dataRow * tableColumns + dataColumn + 1;
                graphics.setClip(left + 1, drawY, right - left - 1, font.getHeight());
                drawX = DataTables.textOffsets[cellNumber] + column * cellWidth + originX;
                graphics.setColor(0);
                for (int pos = 1; DataTables.cellTexts[cellNumber].charAt(pos) != '\f'; pos++) {
                    graphics.drawChar(DataTables.cellTexts[cellNumber].charAt(pos), drawX, drawY + 1, Graphics.TOP | Graphics.LEFT);
                    drawX += font.charWidth(DataTables.cellTexts[cellNumber].charAt(pos));
                }
                drawY -= font.getHeight();
                dataRow--;
            }
            column++;
            dataColumn++;
        }
        // Restores the full clip, unlike the two header-drawing table methods.
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    
    
    private  void drawCells(Graphics g)
    {    
        int row;
        int dataColumn=selCol - visibleColumn; 
        
        for (int column = 0; column < visibleColumns; column++) {

            row = selRow;
            drawY =  headerHeight;
            
            for(int visibleLine = 0; visibleLine < visibleGridRows; visibleLine++)
            {
                final int left=column * cellWidth + originX;
                final int right=left+cellWidth;
                // Cell texts are stored row-major with tableColumns entries per row, offset by
                // one; for example row 2, dataColumn = 1 and tableColumns = 5 give index 2*5 + 1 + 1 = 12.
                cellNumber=(row*tableColumns +dataColumn+1); 
                // The clip is one pixel narrower than the cell and starts one pixel right of its
                // left gridline, so long text is cut off instead of spilling into the next column.
                g.setClip(left+1,drawY,right-left-1, font.getHeight());
                drawX = (DataTables.textOffsets[cellNumber] + column * cellWidth + originX);
                g.setColor(0);
                // Character 0 of each cell text is skipped and '\f' ends the text, so every entry
                // needs that terminator or charAt runs past the end.
                for(int i = 1; DataTables.cellTexts[cellNumber].charAt(i)!='\f';i++)
                {
                    g.drawChar(DataTables.cellTexts[cellNumber].charAt(i), drawX, drawY + 1, Graphics.TOP|Graphics.LEFT);
                    
                    drawX = drawX + font.charWidth(DataTables.cellTexts[cellNumber].charAt(i));
                }
                drawY += font.getHeight();                
                row++;
            }
            dataColumn++;    

        }
        // Restore the full clip, since later drawing assumes the whole canvas is writable.
        g.setClip(0, 0, getWidth(), getHeight());
    }

    
    private  boolean isNumericText() {
        boolean isNumeric = true;
        currentText = "";
        
        // Reads the cell chosen by cellNumber, so that index must already be set, as drawCells
        // does.
        for(int i = 1; DataTables.cellTexts[cellNumber].charAt(i)!='\f';i++)
        {
            currentText = currentText + DataTables.cellTexts[cellNumber].charAt(i);
        }

        if (currentText.equals("")) {
            // empty cell counts as valid
            isNumeric = true;
        } else {
            try {
                final double value = Double.parseDouble(currentText);
                // reject text that parses as NaN
                if (Double.isNaN(value) && currentText.length() != 0) {
                    isNumeric = false;
                }
            } catch (final NumberFormatException badFormat) {
                isNumeric = false;
            }
        }
        return isNumeric;
    }

    

    
    
    
    private  void drawCursor(final Graphics g) {
            // Any overlay or computation in progress keeps the cursor from being drawn over it.
            if (resultShown) return;
            if (redoAvailable) return;
            if (plotShown) return;    
            if (computed) return;
            if (moduleOpen&&resultTextShown==false&&paramEntry!=true&&DataTables.editing==false) return;
            if (fitGraphShown) return; 
            if (menuOpen) return;
            // Each call toggles the cursor. It is drawn in black, then erased in the background
            // colour, so one call per blink tick makes it flash.
            if (cursorVisible) {
                g.setColor(backgroundColor);
                g.drawLine(cursorX - 1, cursorY + 1, cursorX - 1, cursorY + font.getHeight()  - 2);

                cursorVisible = !cursorVisible;
            } else {
                g.setColor(0);
                g.drawLine(cursorX - 1, cursorY + 1, cursorX - 1, cursorY + font.getHeight() - 2);
                
                cursorVisible = !cursorVisible;
            }
        
    }

   
    private  void drawResult(final Graphics g) {
        if(finished) {        
            computed=true;
            g.setColor(0x00FFFFFF);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(0x00525252);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
                    int barHeight=g.getFont().getHeight()+2;    
                    g.fillRect(0, 0, getWidth(),barHeight);        
                    drawY=barHeight+4;        
                    g.setColor(0x00FFFFFF);
                    g.setColor(0x00FFFFFF);
                    g.drawString(DataTables.resultTitles[language], getWidth()/2, 1, Graphics.TOP | Graphics.HCENTER);
            
                    
                    GraphicsBridge.draw(g, drawY,font.getHeight());
                    paintFooter(g);
                    try {
                    g.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    catch (Exception ee)
                    {
                        
                    }
            
            
        }
        else if(matrixMode)
        {
            computed=true;
            // drawFrame resets headerHeight through drawHeader, so the previous value is saved and
            // restored around it.
            savedHeaderHeight = headerHeight;  // position of header
            drawFrame(g);
            drawInputLine(g);
            headerHeight= savedHeaderHeight;
            bodyDrawn=true;
        }
        else {
        
        currentText="";

          for(int i = 1; DataTables.buffer[i] !='\f';i++)
            {
                currentText = currentText + DataTables.buffer[i];
            }
         

            try {
                parsedResult = Double.parseDouble(currentText);
            } catch (final NumberFormatException badResult) {
                // Input that does not parse leaves the screen as it is and computed unchanged.
                return;
            }
            
            keypadShown=false;
            inInput=false;
        
            hasDetail = true;

            drawResultPage(g);
            computed=true;
            resultShown=true;
            if (errorFlag) {
                errorFlag = false;
                g.setColor(0xff0000);    
         
             g.drawString(alertText, 0, headerHeight,Graphics.TOP | Graphics.LEFT);
                return;
            }
            drawInputLine(g);
        
        }
}

     private  void drawHeader(final Graphics g) {
            g.setColor(0x00525252);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            // The bar is the font height plus 2, and content starts 4 pixels below it; a 12-pixel
            // font gives a 14-pixel bar and drawY 18.
            int barHeight=g.getFont().getHeight()+2;
            g.fillRect(0, 0, getWidth(),barHeight );
            drawY=barHeight+4;
            headerHeight=drawY;
            g.setColor(0x00FFFFFF); // text color
            g.setColor(0x00FFFFFF);
            if(determinantMode) {
            g.drawString(DataTables.resultTitles[language], getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);}
            else {g.drawString(DataTables.keypadTitles[language], getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);}
        }

     
    
     private  void drawTitle(final Graphics g) {
            g.setColor(0x00525252);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            int barHeight=g.getFont().getHeight()+2;
            g.fillRect(0, 0, getWidth(),barHeight );
            drawY=barHeight+4;
            headerHeight=drawY;
            g.setColor(0x00FFFFFF); // text color
            g.setColor(0x00FFFFFF);
            g.drawString(DataTables.resultTitles[language], getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
        }

    
    
    private  void drawFrame(final Graphics g) { 
        
        g.setColor(0xffffff);
        g.fillRect(0,0, getWidth(), getHeight());
         drawHeader(g);
         KeypadScreen.paint(g);
        
    }

    
    private  void drawResultPage(final Graphics g) { 
        
        g.setColor(0xffffff);
        g.fillRect(0,0, getWidth(), getHeight());
        drawTitle(g);
        drawBackButton(g);
        
    }

    
    
    
    private  void drawBackButton(final Graphics g) {
        
        paintFooter(g);
        try {
            g.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            catch (Exception ee)
            {
                
            }
        
    }

    
    private  void drawInputLine(final Graphics g) {
        leftMargin = 2;
        
        
        if ( errorFlag ) {
            // The error line must be copied while errorFlag is still set, because drawEntry clears
            // the flag.
            copyInputBuffer();
            
            // Skips drawing once; isSplash is cleared so the next call draws normally.
            if(isSplash && isFrozen)
            {
                isSplash = false;
                return;
            }
            
        }
        
        drawEntry(g);
        
        

        if ( !interpolationMode && !matrixMode ) {
            int b;
            // Restores DataTables.buffer from savedChars, including the '\f' terminator, so the edited
            // line is discarded unless interpolationMode or matrixMode is set.
            for(b = 0;DataTables.savedChars[b]!='\f';b++)
                DataTables.buffer[b]=DataTables.savedChars[b];
            DataTables.buffer[b]='\f';    
        }
    }

 
    
    private static void copyInputBuffer() {
        int to=0;
        int from=0;
        // Copies up to and including the '\n' terminator. errorLine must contain '\n' and
        // outputLine must be at least as long, or an array index exception is thrown.
        while (DataTables.errorLine[from]!='\n' )
        {
            DataTables.outputLine[to]=DataTables.errorLine[from];
            from++;
            to++;
        }
        DataTables.outputLine[to]='\n';
    }

    
 
    private  void drawEntry(final Graphics g) {
        if (errorFlag) {
            // Cleared here, so the red colour applies to a single draw only.
            errorFlag = false;
            g.setColor(0xff0000);
        }
        else {
            g.setColor(0x000000FF);
        }
        
        if(undoAvailable && hasFunction)
        {
            g.drawString("no zero function", 2, headerHeight,Graphics.TOP | Graphics.LEFT);
            return;
        }
        
        if (interpolationMode) {
            drawDemoBanner(g);
            return;
        } 
       
       if (matrixMode) {
           
                      // The three result lines are stacked one font height apart.
                      g.drawString(resultLine1, 5, drawY, Graphics.TOP | Graphics.LEFT);
            
                                g.drawString(resultLine2, 5, drawY+font.getHeight(), Graphics.TOP | Graphics.LEFT);
           
                               g.drawString(resultLine3, 5, drawY+2*font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        
            return;
        }
        
        int i = 0;
        
        // outputLine ends at '\n'; characters are placed one by one by advancing each one's width.
        for (drawX=2;DataTables.outputLine[i] != '\n'; i++) {
            g.drawChar(DataTables.outputLine[i], drawX, headerHeight, Graphics.TOP | Graphics.LEFT);
            drawX = drawX + font.charWidth(DataTables.outputLine[i]);  // shift ahead
        }
   }

    
    
    public final void paint( final Graphics g ) {
        g.setFont(font);
        // Paint is driven by flags in priority order. Each one-shot flag is cleared before
        // drawing, so the next repaint falls through to the next state.
        if ( flashPending ) {
            flashPending = false;
            if ( arrowPressed ) {
                arrowPressed = false;
                switch(arrowDirection) {
                    case 'U':
                        drawTintedImage(g, TextInputMIDlet.ArrowU, buttonX, getHeight() - TextInputMIDlet.ArrowU.getHeight(), 0x00FF00FF);
                        // 'W' matches no case, so a stray repaint draws no arrow until a new
                        // direction is set.
                        arrowDirection = 'W';
                    break;
                    case 'L':
                        drawTintedImage(g, TextInputMIDlet.ArrowL, buttonX, getHeight() - TextInputMIDlet.ArrowL.getHeight(), 0x00FF00FF);
                        arrowDirection = 'W';
                    break;
                    case 'R':
                        drawTintedImage(g, TextInputMIDlet.ArrowR, buttonX, getHeight() - TextInputMIDlet.ArrowR.getHeight(), 0x00FF00FF);
                        arrowDirection = 'W';
                    break;
                    case 'D':
                        drawTintedImage(g, TextInputMIDlet.ArrowD, buttonX, getHeight() - TextInputMIDlet.ArrowD.getHeight(), 0x00FF00FF);
                        arrowDirection = 'W';
                    break;
                    default:
                    break;
                        
                }
                return;
            }
            if ( keypadShown ||  symbolMode ) {
                
                g.setColor(0x003333CC);
                KeypadScreen.drawCursor(g);
                paused = true;
                return;
            }
            g.setFont(DataTables.smallFont);
            g.setColor(0xFF0000);
            g.fillRect(drawX, keypadTop+1, DataTables.smallFont.stringWidth(currentItem), DataTables.smallFont.getHeight()-2);
            g.setColor(0x00FFFFFF);
            g.drawString(currentItem, drawX, keypadTop+1, Graphics.TOP | Graphics.LEFT);
                g.setFont(font);
            return;
        } else if (keyPending) {
            handleKeyPress(g);
            keyPending=false;
            drawCursor(g);
            return;
        } else if (pointerPending) {
            pointerPending = false;
            // process a pointer click here
            // touch coordinates are in DataTables.pointerX and DataTables.pointerY
            handlePointer(g);
            return;
        }
        else if ( homeScreen ) {
            computed=true;
            if(this.homeLayoutDrawn)
            {
                
                drawSelectionChange(g);
                return;
            }
            else if ( canvasActive ) {
                // Cleared first so DeviceInfo.initialize runs only on the first focused paint.
                canvasActive = false;
                DeviceInfo.initialize();
            }
            layoutAndDraw( g );
            return;
        }
        else if ( active ) {
             keypadShown = true;
            active = false;
            paintMode( g );
        }
        else {
            drawCursor( g );
        }
    }

    
    private  void layoutAndDraw( final Graphics g ) {
        g.setClip(0,0,getWidth(),getHeight());        
        g.setColor( 0xFFFFFF );
        g.fillRect( 0, 0, getWidth(), getHeight() );
        // With a height of 320 and a font height of 16 this gives 20 rows, so writeIndex = 18 * 16
        // = 288 and bodyHeight = 320 - 32 = 288.
        textRows = (short) (getHeight() / font.getHeight());
        DataTables.listHeight = ( textRows - 2 ) * font.getHeight();    // without header and footer
        bodyHeight = (getHeight() - (2 * font.getHeight()));
        
        // Must run before drawGridArea, because it sets gridTop and bottomBarTop, which the grid
        // measurement uses.
        drawTitleBar( g );
        drawFooter( g );
        drawGridArea( g );
        
        // From now on paint takes the drawSelectionChange branch, so only the changed cells are
        // repainted instead of the whole layout.
        homeLayoutDrawn = true;
    }

    
    private  void drawGridArea( Graphics g ) {
        g.setClip(0,0, getWidth(), getHeight());
        cellWidth = 0;
        cellHeight = 0;
        clipWidth = 0;
        gridHeight = 0;
        DataTables.selectedButton = operation;
        measureGrid( g );
        drawButtons( g );
    }

    
    private  void drawButtons( Graphics g ) {
        
        g.setClip(0, gridTop, getWidth(), bottomBarTop);
        g.setFont(DataTables.smallFont);
        g.setColor(0xD3DCFF);
        
        //vertical
        
        for ( int i = 0; i <= 2; i++ ) {
            // Three lines at 0, 1 and 2 cell widths bound two columns; the loop below does the
            // same for rows.
            g.drawLine(gridX+i*cellWidth, gridTop, gridX+i*cellWidth, gridTop+2*cellHeight);    
            }
         
         // horizontal
         
        for ( int i = 0; i <= 2; i++ ) {
           g.drawLine(gridX, (gridTop+(i*cellHeight)), gridX+(2*cellWidth), (gridTop+(i*cellHeight)));
        }
        
        
        // fill the selected cell area
        for (int i = 0; i < 4 ; i++)
        {
            if(i == operation) 
            {
                 g.setColor(0xFF00FF);
                 g.fillRect(gridX + ((i % 2) * cellWidth) + 1 , gridTop + ((i / 2) * cellHeight) + 1  , cellWidth-1 , cellHeight-1);
            }
           
            g.setColor(0xD3DCFF);
            
            if (enabledItems[i])
            {
                 g.setColor(0x00000000);
                 if(i==operation){ g.setColor(0x00FFFFFF);}
            }
            
             
            currentText = new String(DataTables.buttonLabels[language][i]);
              
             g.setFont(DataTables.smallFont);
               drawButtonIcon(g,i);
                // The label is centred in its cell three pixels below the top line.
                g.drawString(clipToCell(currentText),gridX + ((i % 2) * cellWidth) + cellWidth/2 +1,gridTop+((i/2)*cellHeight)+1+2,Graphics.TOP | Graphics.HCENTER);
        
        }
        
        g.setClip(0, 0, getWidth(), getHeight());  
        
    }

    
    
    
    private  void measureGrid( final Graphics g )
    {
        g.setFont(DataTables.smallFont);
        // The clip was reset to the full canvas just before, so this is the screen width. A width
        // of 240 gives cellWidth 120.
        clipWidth = g.getClipWidth();
        gridHeight = (bottomBarTop - gridTop);
        // The grid has two rows, for example (304 - 14) / 2 = 145 pixels each.
        cellHeight = (gridHeight/2);
        cellWidth = (clipWidth / 2);
        gridX = 0;
        DataTables.selectedButton = operation;  
        
    }

    
    private  void drawFooter(final Graphics g) {
        g.setFont(font);
        g.setColor(0x00FFFFFF);
        g.fillRect(0, getHeight() - (font.getHeight()), getWidth(), font.getHeight());
        g.setColor(0xD3DCFF); 
        g.fillRect(0, getHeight() - (font.getHeight()), font.stringWidth("About"), font.getHeight());
        
        g.setColor(0x000000);
        g.drawString("About", 0, getHeight() - (font.getHeight()), Graphics.TOP | Graphics.LEFT);
        // Any exception from drawing the image, such as a missing image, is ignored, so the footer
        // still shows.
        try {
            g.drawImage(TextInputMIDlet.Exit, getWidth() - TextInputMIDlet.Exit.getWidth(), getHeight() - TextInputMIDlet.Exit.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            catch (Exception ee)
            {
                
            }
        
    }

    
    
    private  void drawTitleBar(final Graphics g) {
        g.setGrayScale(255);
        // Fills from the headerBottom left by the previous layout; the new value is stored below.
        g.fillRect(0, DataTables.headerBottom, getWidth(), bodyHeight);
        drawTitleBackground(g);    
        // drawTitleBackground switched to smallFont, so this is the small font height plus 2.
        int barHeight=g.getFont().getHeight()+2;
        g.setColor(0x00FFFFFF);
            g.drawString("TouchSheet v3.0", getWidth()/2, 1, Graphics.TOP|Graphics.HCENTER);
            DataTables.headerBottom = barHeight;    // title bar start
        gridTop = DataTables.headerBottom;
        bottomBarTop = (getHeight() - (font.getHeight()));
    }

    
    private  void drawTitleBackground(final Graphics g) {
        g.setColor(0x00525252);
        g.setFont(DataTables.smallFont);
        int barHeight=g.getFont().getHeight()+2;
        g.fillRect(0, 0, getWidth(),barHeight);
    }

    /**
     * Only records the press and requests a repaint; the actual handling happens inside paint.
     */
    public  final synchronized void pointerPressed(final int x, final int y) {
        // store the coordinates; the press itself is handled in paint
        DataTables.pointerX = x;
        DataTables.pointerY = y;
        pointerPending = true;
        repaint();
    }

    
    private  void drawSelectionChange(Graphics g){
        g.setClip(0, gridTop, getWidth(), bottomBarTop);
        // When the selection is unchanged nothing is drawn; only the clip is reset.
        if(DataTables.selectedButton!=operation){
        g.setFont(DataTables.smallFont);
        g.setColor(0x00FF00FF);
        // New selection: fill its cell inset by one pixel so the gridlines survive. Index 3 is
        // column 3 % 2 = 1, row 3 / 2 = 1.
        g.fillRect(gridX + ((DataTables.selectedButton % 2) * cellWidth) + 1 , gridTop + ((DataTables.selectedButton / 2) * cellHeight) + 1  , cellWidth-1 , cellHeight-1);
        g.setColor(0x00FFFFFF);
        g.fillRect(gridX + ((operation % 2) * cellWidth) + 1 , gridTop + ((operation / 2) * cellHeight) + 1  , cellWidth-1 , cellHeight-1);
        
        g.setColor(0x00ff0000);
        if (enabledItems[DataTables.selectedButton] )
        {
           g.setColor(0x00FFFFFF);
       
        }
        currentText = new String(DataTables.buttonLabels[language][DataTables.selectedButton]);
          
         g.setFont(DataTables.smallFont);
           drawButtonIcon(g,DataTables.selectedButton);
                g.drawString(clipToCell(currentText),gridX + ((DataTables.selectedButton % 2) * cellWidth) + cellWidth/2 +1,gridTop+((DataTables.selectedButton/2)*cellHeight)+1+2,Graphics.TOP | Graphics.HCENTER);
         
        
          
        g.setColor(0x00ff0000);  // previously selected button
        
        
        if (enabledItems[operation])
        {
           g.setColor(0x00000000);
       
        }
        

        

        currentText = new String(DataTables.buttonLabels[language][operation]);
          
        g.setFont(DataTables.smallFont);
          drawButtonIcon(g,operation);
               g.drawString(clipToCell(currentText),gridX + ((operation % 2) * cellWidth) + cellWidth/2 +1,gridTop+((operation/2)*cellHeight)+1+2,Graphics.TOP | Graphics.HCENTER);
         
        
        // Updated only after both cells are redrawn, because the old cell is located through
        // operation.
        operation = DataTables.selectedButton;
        
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    
    private  void drawButtonIcon( Graphics g, int i )
    {
          if( i==0 )
      {
          
        // Icons sit one font height below the cell top, under the label; the offsets differ
        // slightly per image.
        g.drawImage(TextInputMIDlet.Statistics, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1 , gridTop + ((i / 2) * cellHeight)+ font.getHeight()-2, Graphics.TOP|Graphics.HCENTER);
        return;
          
      }
      else if( i==1 )
      {
        g.drawImage(TextInputMIDlet.Regression, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1 , gridTop + ((i / 2) * cellHeight)+ font.getHeight()-3, Graphics.TOP|Graphics.HCENTER);
        return;
          
      }
      else if( i==2 )
      {
           
        g.drawImage(TextInputMIDlet.Interpolation, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1 , gridTop + ((i / 2) * cellHeight)+ font.getHeight()-2, Graphics.TOP|Graphics.HCENTER);
        return;
          
      }
      else if( i==3)
      {
          
        g.drawImage(TextInputMIDlet.Matrix, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1, gridTop + ((i / 2) * cellHeight)+ font.getHeight()-2, Graphics.TOP|Graphics.HCENTER);
        return;
          
      }
      else if( i==4)
      {
          
        // Indices 4 and 5 fall in a third row, below the four-cell grid drawn by drawButtons.
        g.drawImage(TextInputMIDlet.Back, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1, gridTop + ((i / 2) * cellHeight) + font.getHeight(), Graphics.TOP|Graphics.HCENTER);
        return;
          
      }
      else if( i==5)
      {
          
        g.drawImage(TextInputMIDlet.Forward, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1, gridTop + ((i / 2) * cellHeight) + font.getHeight(), Graphics.TOP|Graphics.HCENTER);
          
      }
    }

    /**
     * Dispatches the last key. Positive codes are characters: digits start an entry, and '#' and
     * '*' are inserted. Negative codes are device keys. Each case checks the overlay states in
     * priority order, and the first state that matches swallows the key.
     */
    private void handleKeyPress(Graphics graphics)
    {
        if (handleHomeKey(graphics))
        {
            return;
        }
        if (keyCode > 0)
        {
            char ch = (char) keyCode;
            // headerY records every positive code, including ones ignored below. A positive key
            // other than a digit, '#' or '*' has no further effect.
            headerY = keyCode;
            if (ch >= '0' && ch <= '9')
            {
                startEntry(graphics);
                return;
            }
            // '#' or '*'
            if (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR)
            {
                insertChar(graphics, ch);
                return;
            }
        }
        if (keyCode < 0)
        {
            switch (keyCode)
            {
                case -8: // clear key
                    if (finished)
                    {
                        return;
                    }
                    if (interpolationMode && hasDetail)
                    {
                        return;
                    }
                    if (keysLocked)
                    {
                        return;
                    }
                    // In the grid, the clear key leaves a cell only when that cell is not being
                    // edited; during an edit it is ignored.
                    if (drawPending)
                    {
                        if (!tableFocused)
                        {
                            backspace(graphics);
                        }
                        return;
                    }
                    if (moduleOpen)
                    {
                        if (!resultTextShown && !fitGraphShown)
                        {
                            // Clear leaves active input. Otherwise it deletes one character while
                            // editing, and otherwise it empties the whole cell.
                            if (inInput)
                            {
                                backspace(graphics);
                                return;
                            }
                            if (DataTables.editing)
                            {
                                deleteCellChar(graphics, selRow, selCol);
                                return;
                            }
                            clearCell(graphics, selRow, selCol);
                            return;
                        }
                        return;
                    }
                    break;

                case -7: // right soft key
                    // This block runs only when no input, plot or computation is active. Otherwise
                    // control goes to the reset further down, which clears every overlay flag.
                    if (!inInput && !plotShown && !hasDetail)
                    {
                        if (finished)
                        {
                            finished = false;
                            if (!matrixMode)
                            {
                                keysLocked = false;
                                // The menu that led to the notice is closed with it.
                                menuOpen = false;
                                paintGrid(graphics);
                                return;
                            }
                            // With a matrix result on screen, dismissing a message returns to the
                            // result. Otherwise the matrix home screen is drawn and the checks
                            // below still run.
                            if (matrixResultShown)
                            {
                                keysLocked = false;
                                paintGrid(graphics);
                                return;
                            }
                            keysLocked = false;
                            resetLayout(graphics);
                        }
                        if (gridMode)
                        {
                            if (drawPending)
                            {
                                if (!tableFocused)
                                {
                                    backspace(graphics);
                                }
                                return;
                            }
                            return;
                        }
                        if (matrixMode)
                        {
                            // This cancels a running matrix operation (its message box).
                            // editingMatrix is set again only when no result is shown, so the
                            // editor resumes.
                            // An open menu closes below, back to the matrix home or the result.
                            if (hasDetail)
                            {
                                menuOpen = false;
                                keysLocked = false;
                                restoreSavedState();
                                if (!matrixResultShown)
                                {
                                    editingMatrix = true;
                                }
                                paintGrid(graphics);
                                hasDetail = false;
                                return;
                            }
                            if (menuOpen)
                            {
                                if (!matrixResultShown)
                                {
                                    resetLayout(graphics);
                                }
                                else
                                {
                                    paintGrid(graphics);
                                }
                                menuOpen = false;
                                return;
                            }
                            if (!matrixShown && !editingMatrix)
                            {
                                return;
                            }
                        }
                        if (moduleOpen)
                        {
                            if (drawn)
                            {
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, screenWidth, canvasHeight);
                                drawn = false;
                                title = DataTables.graphTitles[language];
                                paintGrid(graphics);
                                return;
                            }
                            if (interpolationMode && hasDetail)
                            {
                                hasDetail = false;
                                keysLocked = false;
                                title = DataTables.interpolationTitles[language];
                                restoreSavedState();
                                paintGrid(graphics);
                                return;
                            }
                            if (functionListShown)
                            {
                                return;
                            }
                            if (resultTextShown)
                            {
                                keysLocked = false;
                                highlightShown = false;
                                errorShown = false;
                                resultTextShown = false;
                                restoreSavedState();
                                title = DataTables.regressionTitles[language];
                                paintGrid(graphics);
                                return;
                            }
                            if (menuOpen)
                            {
                                if (interpolationMode)
                                {
                                    title = DataTables.interpolationTitles[language];
                                }
                                else if (statisticsMode)
                                {
                                    title = DataTables.graphTitles[language];
                                }
                                else
                                {
                                    title = DataTables.regressionTitles[language];
                                }
                                menuOpen = false;
                                paintGrid(graphics);
                                return;
                            }
                            if (fitGraphShown)
                            {
                                fitFailed = false;
                                fitGraphShown = false;
                                title = DataTables.regressionTitles[language];
                                paintGrid(graphics);
                                return;
                            }
                            // Otherwise behave like the clear key
                            keyCode = -8;
                            // This recursion happens only once, because the -8 case never
                            // re-enters -7. keyCode is left at -8 afterwards.
                            handleKeyPress(graphics);
                            return;
                        }
                        break;
                    }
                    // This path is reached when input, a plot or a computation was active. The
                    // title follows the mode being left, and all overlay flags are cleared.
                    if (interpolationMode)
                    {
                        title = DataTables.interpolationTitles[language];
                    }
                    else if (functionListShown)
                    {
                        title = DataTables.regressionTitles[language];
                    }
                    // The Regression table's own plot (table menu item 0) keeps its title.
                    else if (plotShown && !statisticsMode)
                    {
                        title = DataTables.regressionTitles[language];
                    }
                    else if (plotShown)
                    {
                        title = DataTables.graphTitles[language];
                    }
                    // restoreSavedState is skipped when leaving a plot.
                    if (!plotShown)
                    {
                        restoreSavedState();
                    }
                    wasEditingMatrix = false;
                    hasDetail = false;
                    highlightShown = false;
                    drawn = false;
                    keypadShown = true;
                    functionListShown = false;
                    inInput = false;
                    plotShown = false;
                    paintGrid(graphics);
                    return;

                case -6: // left soft key
                    if (finished)
                    {
                        return;
                    }
                    if (gridMode)
                    {
                        // In grid mode the left soft key leaves the module outright.
                        resetState();
                        return;
                    }
                    if (gridConfirmed)
                    {
                        // Once select has confirmed the grid, the left soft key submits it.
                        paintResult(graphics);
                        return;
                    }
                    if (matrixMode && hasDetail)
                    {
                        return;
                    }
                    if (moduleOpen)
                    {
                        if (interpolationMode && hasDetail)
                        {
                            return;
                        }
                        if (interpolationMode && inInput)
                        {
                            inInput = false;
                            keysLocked = false;
                            title = DataTables.interpolationTitles[language];
                            restoreSavedState();
                            paintGrid(graphics);
                            return;
                        }
                        if (functionListShown)
                        {
                            highlightShown = false;
                            inInput = false;
                            functionListShown = false;
                            restoreSavedState();
                            title = DataTables.regressionTitles[language];
                            paintGrid(graphics);
                            return;
                        }
                        if (resultTextShown)
                        {
                            return;
                        }
                        if (fitGraphShown)
                        {
                            // A locked detail view ignores the left soft key; otherwise the detail
                            // view turns into the result view.
                            if (fitFailed)
                            {
                                return;
                            }
                            savedCursorY = cursorY;
                            savedCursorX = cursorX;
                            savedHeaderHeight = headerHeight;
                            savedLeftMargin = leftMargin;
                            drawEquationList(graphics);
                            fitGraphShown = false;
                            resultTextShown = true;
                            return;
                        }
                        if (!fitGraphShown && !inInput)
                        {
                            if (cursorVisible)
                            {
                                drawCursor(graphics);
                            }
                            menuOpen = true;
                            if (matrixMode)
                            {
                                if (editingMatrix)
                                {
                                    // In the matrix editor the left soft key ends editing instead
                                    // of opening the menu. The cell texts are parsed into values,
                                    // and keys stay locked.
                                    menuOpen = false;
                                    keysLocked = true;
                                    editingMatrix = false;
                                    if (editingMatrixA)
                                    {
                                        parseValues();
                                    }
                                    else
                                    {
                                        // Parse each cell's text (from its second character up to the '\f' terminator)
                                        for (int i = 0; i < 498; i++)
                                        {
                                            int pos = 1;
                                            currentText = "";
                                            // Each cell text is read from index 1 up to the first
                                            // '\f'. A cell with no '\f' makes charAt throw
                                            // StringIndexOutOfBoundsException, and a text that is
                                            // not a number makes Double.parseDouble throw
                                            // NumberFormatException; neither is caught here.
                                            for (; DataTables.cellTexts[i].charAt(pos) != '\f'; pos++)
                                            {
                                                currentText += DataTables.cellTexts[i].charAt(pos);
                                            }
                                            // An empty cell becomes NaN rather than 0, so a blank
                                            // cell stays distinct from a zero entry.
                                            if (currentText.equals(""))
                                            {
                                                DataTables.matrixB[i] = Double.NaN;
                                            }
                                            else
                                            {
                                                DataTables.matrixB[i] = Double.parseDouble(currentText);
                                            }
                                        }
                                    }
                                    matrixResultShown = false;
                                    resetLayout(graphics);
                                    editingMatrixA = false;
                                    return;
                                }
                                // Menu sizes per mode are matrix 10, series 3, graph 4 and table
                                // 7. menuSizes keeps each size under its menuType (0 to 3).
                                saveState();
                                menuType = 1;
                                visibleRows = 10;
                                menuSizes[menuType] = 10;
                            }
                            else if (interpolationMode)
                            {
                                menuType = 2;
                                visibleRows = 3;
                                menuSizes[menuType] = 3;
                            }
                            else if (statisticsMode)
                            {
                                menuType = 3;
                                visibleRows = 4;
                                menuSizes[menuType] = 4;
                            }
                            else
                            {
                                menuType = 0;
                                visibleRows = 7;
                                menuSizes[menuType] = 7;
                            }
                            drawMenuFrame(graphics);
                            drawRowsPanel(graphics, blockStart, cursorPos, menuPanelTop, menuItemY);
                            return;
                        }
                        if (inInput)
                        {
                            inInput = false;
                            restoreSavedState();
                            title = DataTables.regressionTitles[language];
                            paintGrid(graphics);
                        }
                        return;
                    }
                    break;

                case -5: // select
                    // On the start screen, select either picks a start item when the menu is open,
                    // or leaves the start screen for the main menu.
                    if (homeScreen)
                    {
                        if (menuOpen)
                        {
                            paintState(graphics);
                            return;
                        }
                        homeScreen = false;
                        active = true;
                        keypadShown = true;
                        openSelectedModule(graphics);
                        return;
                    }
                    if (finished)
                    {
                        return;
                    }
                    if (gridMode)
                    {
                        if (drawPending)
                        {
                            if (!tableFocused)
                            {
                                gridConfirmed = true;
                                gridMode = false;
                                keysLocked = true;
                                // If checkPlatform returns true, nothing is drawn and only
                                // finished is cleared. gridConfirmed and keysLocked stay set.
                                if (checkPlatform(graphics))
                                {
                                    finished = false;
                                    return;
                                }
                                drawGridScreen(graphics);
                                GridOverlay.draw(graphics);
                                return;
                            }
                            // Ending the edit redraws the cell outline in the cell's own colour
                            // and returns the cursor to where it was when editing began.
                            tableFocused = false;
                            savedCursorY = cursorY;
                            // Grid cells are indexed as row * tableColumns + column. Example: row
                            // 2, column 1 and 5 columns give 11.
                            cellNumber = selRow * tableColumns + selCol;
                            drawX = visibleColumn * cellWidth + originX;
                            graphics.setColor(DataTables.cellColors[cellNumber]);
                            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                            leftMargin = font.stringWidth(caption);
                            headerHeight = 0;
                            keysLocked = false;
                            cursorX = savedCaretX;
                            cursorY = savedCaretY;
                            insertSymbol(graphics);
                            return;
                        }
                        showDetails(graphics);
                        return;
                    }
                    if (matrixMode && !matrixShown && !editingMatrix && !menuOpen)
                    {
                        return;
                    }
                    if (moduleOpen)
                    {
                        if (interpolationMode && hasDetail)
                        {
                            return;
                        }
                        if (functionListShown)
                        {
                            startNonLinear(graphics);
                            return;
                        }
                        if (!fitGraphShown && !resultTextShown)
                        {
                            if (inInput)
                            {
                                if (interpolationMode)
                                {
                                    drawResult(graphics);
                                    return;
                                }
                                if (paramEntry)
                                {
                                    parseDigitSetting();
                                    if (!inInput)
                                    {
                                        // A parameter count of 1 or less is not accepted.
                                        // inInput is turned back on and the prompt stays open.
                                        if (polyOrder > 1)
                                        {
                                            // resetTableView runs before tableColumns takes the new
                                            // polyOrder, so it still sees the old column count.
                                            resetTableView();
                                            tableColumns = polyOrder;
                                            multiLinear = true;
                                            paramEntry = false;
                                            title = DataTables.regressionTitles[language];
                                            paintGrid(graphics);
                                            return;
                                        }
                                        inInput = true;
                                        return;
                                    }
                                }
                                else
                                {
                                    parseDigitSetting();
                                    if (!inInput)
                                    {
                                        // Any accepted value input returns the table to 5 columns
                                        // without a polynomial fit.
                                        tableColumns = 5;
                                        multiLinear = false;
                                        nonLinear = false;
                                        resetTableView();
                                        title = DataTables.regressionTitles[language];
                                        paintGrid(graphics);
                                    }
                                }
                                return;
                            }
                            if (menuOpen)
                            {
                                if (interpolationMode)
                                {
                                    switch (cursorPos)
                                    {
                                        case 0:
                                            menuOpen = false;
                                            plotData(graphics);
                                            return;
                                        case 1:
                                            if (checkPlatform(graphics))
                                            {
                                                return;
                                            }
                                            menuOpen = false;
                                            cursorPos = 0;
                                            menuOpen = false;
                                            saveState();
                                            DataTables.editing = true;
                                            backgroundColor = 15790080;
                                            caption = DataTables.countLabels[language];
                                            currentText = DataTables.interpolationTitles[language];
                                            drawInputTitle(graphics);
                                            drawCaption(graphics);
                                            resetBuffer();
                                            leftMargin = cursorX;
                                            // Every entry offset starts at the caret position
                                            // right after the prompt, and every entry value starts
                                            // at 0.
                                            for (int i = 0; i < 199; i++)
                                            {
                                                lineStartX[i] = leftMargin;
                                                history[i] = 0;
                                            }
                                            historyCount = 0;
                                            drawInputFooter(graphics);
                                            inInput = true;
                                            return;
                                        case 2:
                                            menuOpen = false;
                                            cursorPos = 0;
                                            resetState();
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                if (matrixMode)
                                {
                                    // Every matrix item except 7, 9 and 10 puts the on-screen
                                    // cursor back on the top-left cell (visibleRow 1,
                                    // visibleColumn 0).
                                    if (cursorPos != 7 && cursorPos != 9 && cursorPos != 10)
                                    {
                                        visibleColumn = 0;
                                        visibleRow = 1;
                                    }
                                    switch (cursorPos)
                                    {
                                        case 0:
                                            tableColumns = 20;
                                            selCol = 0;
                                            selRow = 0;
                                            matrixRows = 0;
                                            matrixColumns = 0;
                                            serializeMatrixA();
                                            layoutDone = false;
                                            editingMatrixA = true;
                                            editingMatrix = true;
                                            title = DataTables.editPrefixes[language] + DataTables.separators[language] + "matrix A";
                                            keysLocked = false;
                                            matrixShown = false;
                                            menuOpen = false;
                                            drawMatrixEditor(graphics);
                                            matrixShown = false;
                                            return;
                                        case 1:
                                            tableColumns = 20;
                                            selCol = 0;
                                            selRow = 0;
                                            serializeMatrixB();
                                            layoutDone = false;
                                            editingMatrix = true;
                                            title = DataTables.editPrefixes[language] + DataTables.separators[language]
                                                    + "vector/matrix B";
                                            keysLocked = false;
                                            menuOpen = false;
                                            matrixShown = false;
                                            drawMatrixEditor(graphics);
                                            matrixShown = false;
                                            return;
                                        case 2:
                                            tableColumns = 20;
                                            selCol = 0;
                                            selRow = 0;
                                            clearResults();
                                            layoutDone = false;
                                            editingMatrixA = false;
                                            editingMatrix = false;
                                            title = DataTables.resultPrefixes[language] + DataTables.separators[language] + "A+B";
                                            keysLocked = false;
                                            menuOpen = false;
                                            matrixShown = false;
                                            matrixResultShown = true;
                                            keysLocked = false;
                                            addMatrices();
                                            serializeResult();
                                            drawMatrixEditor(graphics);
                                            menuOpen = false;
                                            return;
                                        case 3:
                                            tableColumns = 20;
                                            selCol = 0;
                                            selRow = 0;
                                            layoutDone = false;
                                            editingMatrixA = false;
                                            editingMatrix = false;
                                            title = DataTables.resultPrefixes[language] + DataTables.separators[language] + "A-B";
                                            keysLocked = false;
                                            menuOpen = false;
                                            matrixShown = false;
                                            clearResults();
                                            matrixResultShown = true;
                                            keysLocked = false;
                                            subtractMatrices();
                                            serializeResult();
                                            drawMatrixEditor(graphics);
                                            menuOpen = false;
                                            return;
                                        case 4:
                                            tableColumns = 20;
                                            selCol = 0;
                                            selRow = 0;
                                            multiply(graphics);
                                            return;
                                        case 5:
                                            if (checkPlatform(graphics))
                                            {
                                                return;
                                            }
                                            saveState();
                                            tableColumns = 20;
                                            selCol = 0;
                                            selRow = 0;
                                            inverseMode = true;
                                            runMatrixOperation(graphics);
                                            return;
                                        case 6:
                                            tableColumns = 20;
                                            selCol = 0;
                                            selRow = 0;
                                            transposeMode = true;
                                            runMatrixOperation(graphics);
                                            return;
                                        case 7:
                                            if (checkPlatform(graphics))
                                            {
                                                return;
                                            }
                                            determinantMode = true;
                                            saveState();
                                            runMatrixOperation(graphics);
                                            drawResult(graphics);
                                            return;
                                        case 8:
                                            if (checkPlatform(graphics))
                                            {
                                                return;
                                            }
                                            tableColumns = 20;
                                            selCol = 0;
                                            selRow = 0;
                                            // Inverse check: the operands are backed up, the
                                            // inverse is computed and multiplied with both flags
                                            // set, then the operands are restored and the flags
                                            // cleared.
                                            divideMode = true;
                                            inverseMode = true;
                                            backupValues();
                                            runMatrixOperation(graphics);
                                            multiply(graphics);
                                            restoreValues();
                                            inverseMode = false;
                                            divideMode = false;
                                            return;
                                        case 9:
                                            menuOpen = false;
                                            cursorPos = 0;
                                            resetState();
                                            return;
                                        case 10:
                                            menuOpen = false;
                                            cursorPos = 0;
                                            resetState();
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                if (statisticsMode)
                                {
                                    menuOpen = false;
                                    drawn = true;
                                    switch (cursorPos)
                                    {
                                        case 0:
                                            plotValues(graphics, 1);
                                            return;
                                        case 1:
                                            if (checkPlatform(graphics))
                                            {
                                                return;
                                            }
                                            plotValues(graphics, 2);
                                            return;
                                        case 2:
                                            if (checkPlatform(graphics))
                                            {
                                                return;
                                            }
                                            plotValues(graphics, 3);
                                            return;
                                        case 3:
                                            menuOpen = false;
                                            cursorPos = 0;
                                            resetState();
                                            return;
                                        case 4:
                                            menuOpen = false;
                                            cursorPos = 0;
                                            resetState();
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                switch (cursorPos)
                                {
                                    case 0:
                                        menuOpen = false;
                                        plotData(graphics);
                                        return;
                                    case 1:
                                        tableColumns = 5;
                                        multiLinear = false;
                                        nonLinear = false;
                                        visibleColumn = 0;
                                        visibleRow = 1;
                                        selCol = 0;
                                        selRow = 0;
                                        cursorX = originX;
                                        cursorY = headerHeight;
                                        DataTables.editing = false;
                                        menuOpen = false;
                                        polyOrder = 1;
                                        title = DataTables.regressionTitles[language];
                                        // New table: emptied and laid out again, as the New label does.
                                        initInputTable(graphics);
                                        return;
                                    case 2:
                                        if (checkPlatform(graphics))
                                        {
                                            return;
                                        }
                                        paramEntry = true;
                                        functionListShown = false;
                                        nonLinear = false;
                                        cursorPos = 0;
                                        menuOpen = false;
                                        saveState();
                                        DataTables.editing = true;
                                        backgroundColor = 15790080;
                                        caption = "Num. of param.: ";
                                        currentText = DataTables.regressionTitles[language];
                                        drawInputTitle(graphics);
                                        drawCaption(graphics);
                                        resetBuffer();
                                        drawInputFooter(graphics);
                                        inInput = true;
                                        return;
                                    case 3:
                                        if (checkPlatform(graphics))
                                        {
                                            return;
                                        }
                                        cursorPos = 0;
                                        menuOpen = false;
                                        saveState();
                                        DataTables.editing = true;
                                        backgroundColor = 15790080;
                                        currentText = DataTables.regressionTitles[language];
                                        caption = DataTables.degreeLabels[language];
                                        // A cancelled "Num. of param." prompt leaves paramEntry set: this one is not it.
                                        paramEntry = false;
                                        drawInputTitle(graphics);
                                        drawCaption(graphics);
                                        resetBuffer();
                                        drawInputFooter(graphics);
                                        inInput = true;
                                        return;
                                    case 4:
                                        if (checkPlatform(graphics))
                                        {
                                            return;
                                        }
                                        // Build the list of fit functions, '\r' separated and '\f' terminated
                                        currentText = "";
                                        currentText += '\t';
                                        currentText += "y=ax/(1+bx)";
                                        currentText += '\r';
                                        currentText += "y=a/x+b";
                                        currentText += '\r';
                                        currentText += "y=ax^b";
                                        textLength = currentText.length();
                                        currentText.getChars(0, textLength, DataTables.buffer, 0);
                                        // Example: the list is 1 + 11 + 1 + 7 + 1 + 6 = 27
                                        // characters, so '\f' goes to index 27 and DataTables.buffer
                                        // needs at least 28 slots.
                                        DataTables.buffer[textLength] = '\f';
                                        currentText = DataTables.regressionTitles[language];
                                        cursorPos = 0;
                                        menuOpen = false;
                                        saveState();
                                        functionListShown = true;
                                        DataTables.editing = true;
                                        // The list text starts after enough room for a "1. "
                                        // number prefix.
                                        leftMargin = font.stringWidth("1. ");
                                        drawInputTitle(graphics);
                                        headerHeight += font.getHeight() + lineSpacing;
                                        drawFunctionList(graphics);
                                        return;
                                    case 5:
                                        saveState();
                                        menuOpen = false;
                                        cursorPos = 0;
                                        // The bold small font's height plus 2 pixels gives the
                                        // line pitch of bold text, and the table font is set
                                        // again straight after.
                                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                                        lineHeight = graphics.getFont().getHeight() + 2;
                                        graphics.setFont(font);
                                        if (multiLinear)
                                        {
                                            // Reached without item 2 through the Param label: the lock holds here too.
                                            if (checkPlatform(graphics))
                                            {
                                                return;
                                            }
                                            // The degree is one less than the parameter count, so
                                            // three columns give a quadratic fit.
                                            degree = tableColumns - 1;
                                            computeRegression();
                                            if (errorFlag)
                                            {
                                                keysLocked = true;
                                                currentText = DataTables.errorMessages[language];
                                                savedCursorY = cursorY;
                                                savedCursorX = cursorX;
                                                savedHeaderHeight = headerHeight;
                                                savedLeftMargin = leftMargin;
                                                drawResultMessage(graphics);
                                                highlightShown = true;
                                                resultTextShown = true;
                                                errorShown = true;
                                                return;
                                            }
                                            // Write the fitted polynomial into the formula buffer
                                            DataTables.buffer[0] = '\t';
                                            DataTables.cursorIndex = 1;
                                            appendFormulaStart(graphics);
                                            int i = 0;
                                            storeFormattedValue(0);
                                            i++;
                                            for (; i < tableColumns; i++)
                                            {
                                                // Only a positive coefficient gets an explicit '+'
                                                // here; nothing is inserted before a zero or
                                                // negative one.
                                                if (DataTables.coefficients[i] > 0.0)
                                                {
                                                    DataTables.buffer[DataTables.cursorIndex] = '+';
                                                    DataTables.cursorIndex++;
                                                }
                                                storeFormattedValue(i);
                                                DataTables.buffer[DataTables.cursorIndex] = '*';
                                                DataTables.cursorIndex++;
                                                DataTables.buffer[DataTables.cursorIndex] = 'x';
                                                DataTables.cursorIndex++;
                                                DataTables.buffer[DataTables.cursorIndex] = DataTables.digits[i];
                                                DataTables.cursorIndex++;
                                            }
                                            // The terminator is not counted in cursorIndex. For
                                            // degree 2 the order is coefficient 0, then
                                            // coefficient 1 with "*x" and digits[1], then
                                            // coefficient 2 with "*x" and digits[2].
                                            DataTables.buffer[DataTables.cursorIndex] = '\f';
                                            savedCursorY = cursorY;
                                            savedCursorX = cursorX;
                                            savedHeaderHeight = headerHeight;
                                            savedLeftMargin = leftMargin;
                                            drawEquationList(graphics);
                                            return;
                                        }
                                        DataTables.buffer[0] = '\t';
                                        DataTables.cursorIndex = 1;
                                        drawGraphResults(graphics);
                                        // The terminator overwrites the last character
                                        // drawGraphResults wrote. If it wrote nothing,
                                        // cursorIndex is still 1 and the '\t' at index 0 is
                                        // replaced.
                                        DataTables.buffer[DataTables.cursorIndex - 1] = '\f';
                                        // With no equation written that was the '\t' the text moves stop at: put back.
                                        DataTables.buffer[0] = '\t';
                                        return;
                                    case 6:
                                        menuOpen = false;
                                        cursorPos = 0;
                                        undoAvailable = false;
                                        resetState();
                                        return;
                                    default:
                                        break;
                                }
                            }
                            toggleCellEdit(graphics);
                            return;
                        }
                        return;
                    }
                    break;

                case -4: // right
                    if (finished)
                    {
                        return;
                    }
                    // In grid mode, right and left move the grid cursor while editing or when no
                    // cell cursor is shown; otherwise they fall through.
                    if (gridMode && (tableFocused || !drawPending))
                    {
                        moveGridCursorRight(graphics);
                        return;
                    }
                    if (matrixMode)
                    {
                        if (hasDetail)
                        {
                            return;
                        }
                        if (!matrixShown && !editingMatrix && !menuOpen)
                        {
                            return;
                        }
                    }
                    if (moduleOpen)
                    {
                        if (interpolationMode)
                        {
                            if (hasDetail)
                            {
                                return;
                            }
                            if (inInput)
                            {
                                moveCursorRight(graphics);
                                return;
                            }
                        }
                        if (!resultTextShown && !functionListShown)
                        {
                            if (!menuOpen && !fitGraphShown)
                            {
                                if (DataTables.editing)
                                {
                                    shiftCellRight(graphics);
                                    return;
                                }
                                selCol++;
                                visibleColumn++;
                                // visibleColumn stays in 0..visibleColumns-1. Stepping past the
                                // right edge either undoes the move at the last column or scrolls
                                // the table.
                                if (visibleColumn >= visibleColumns)
                                {
                                    if (selCol >= tableColumns)
                                    {
                                        selCol--;
                                        visibleColumn--;
                                        return;
                                    }
                                    // Scroll the table one column to the right
                                    selCol--;
                                    graphics.setClip(0, headerHeight, getWidth(), getHeight());
                                    graphics.setColor(16777215);
                                    // The fill stops one font line above the bottom, so that
                                    // line is left untouched.
                                    graphics.fillRect(0, headerHeight, getWidth(), getHeight() - headerHeight - font.getHeight());
                                    graphics.setColor(13884671);
                                    for (int i = 0; i <= visibleColumns; i++)
                                    {
                                        graphics.drawLine(gridX + i * cellWidth, gridTop, gridX + i * cellWidth,
                                                gridTop + visibleGridRows * cellHeight);
                                    }
                                    for (int i = 0; i < visibleGridRows + 1; i++)
                                    {
                                        // Horizontal lines span exactly two cells, matching
                                        // visibleColumns's initial value of 2. The vertical lines
                                        // are drawn visibleColumns + 1 times.
                                        graphics.drawLine(gridX, gridTop + cellHeight * i, gridX + 2 * cellWidth,
                                                gridTop + i * cellHeight);
                                    }
                                    // selCol was stepped back just above, so drawTableLeft runs
                                    // with the column from before the key press. The cursor then
                                    // lands on visible column 0.
                                    drawTableLeft(graphics);
                                    graphics.setClip(0, headerHeight, getWidth(), getHeight());
                                    visibleColumn = 0;
                                    cellLeft = visibleColumn * cellWidth + originX;
                                    cellRight = cellLeft + cellWidth;
                                    graphics.setColor(0);
                                    graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                    DataTables.editing = false;
                                    KeypadScreen.paint(graphics);
                                    drawCursorPosition(graphics);
                                    return;
                                }
                                // The old outline is repainted in the grid-line colour before the
                                // new one is drawn in black (0).
                                graphics.setColor(13884671);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                // Table cell arrays are row-major with one extra slot of offset.
                                // Example: row 3, column 1 and 5 columns give 3*5+1+1 = 17.
                                cellNumber = selRow * tableColumns + selCol + 1;
                                cursorX = DataTables.cursorOffsets[cellNumber];
                                cellLeft = visibleColumn * cellWidth + originX;
                                cellRight = cellLeft + cellWidth;
                                graphics.setColor(0);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                KeypadScreen.paint(graphics);
                                drawCursorPosition(graphics);
                                return;
                            }
                            return;
                        }
                        moveCursorRight(graphics);
                        return;
                    }
                    moveCursorRight(graphics);
                    return;

                case -3: // left
                    if (finished)
                    {
                        return;
                    }
                    if (gridMode && (tableFocused || !drawPending))
                    {
                        moveGridCursorLeft(graphics);
                        return;
                    }
                    if (matrixMode)
                    {
                        if (hasDetail)
                        {
                            return;
                        }
                        if (!matrixShown && !editingMatrix && !menuOpen)
                        {
                            return;
                        }
                    }
                    if (moduleOpen)
                    {
                        if (interpolationMode)
                        {
                            if (hasDetail)
                            {
                                return;
                            }
                            if (inInput)
                            {
                                moveCursorLeft(graphics);
                                return;
                            }
                        }
                        if (!resultTextShown && !functionListShown)
                        {
                            if (!menuOpen && !fitGraphShown)
                            {
                                if (DataTables.editing)
                                {
                                    shiftCellLeft(graphics);
                                    return;
                                }
                                selCol--;
                                visibleColumn--;
                                if (visibleColumn < 0)
                                {
                                    if (selCol < 0)
                                    {
                                        selCol++;
                                        visibleColumn++;
                                        return;
                                    }
                                    // Scroll the table one column to the left
                                    graphics.setClip(0, headerHeight, getWidth(), getHeight());
                                    graphics.setColor(16777215);
                                    graphics.fillRect(0, headerHeight, getWidth(), getHeight() - headerHeight - font.getHeight());
                                    graphics.setColor(13884671);
                                    for (int i = 0; i <= visibleColumns; i++)
                                    {
                                        graphics.drawLine(gridX + i * cellWidth, gridTop, gridX + i * cellWidth,
                                                gridTop + visibleGridRows * cellHeight);
                                    }
                                    for (int i = 0; i < visibleGridRows + 1; i++)
                                    {
                                        graphics.drawLine(gridX, gridTop + cellHeight * i, gridX + 2 * cellWidth,
                                                gridTop + i * cellHeight);
                                    }
                                    selCol++;
                                    // selCol is back to its value from before the key press when
                                    // drawTableRight runs. The cursor then sits on the rightmost
                                    // visible column.
                                    drawTableRight(graphics);
                                    graphics.setClip(0, headerHeight, getWidth(), getHeight());
                                    visibleColumn = visibleColumns - 1;
                                    cellLeft = visibleColumn * cellWidth + originX;
                                    cellRight = cellLeft + cellWidth;
                                    graphics.setColor(0);
                                    graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                    DataTables.editing = false;
                                    KeypadScreen.paint(graphics);
                                    drawCursorPosition(graphics);
                                    return;
                                }
                                graphics.setColor(13884671);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                cellNumber = selRow * tableColumns + selCol + 1;
                                cellLeft = visibleColumn * cellWidth + originX;
                                cellRight = cellLeft + cellWidth;
                                cursorX = DataTables.cursorOffsets[cellNumber] + cellLeft;
                                graphics.setColor(0);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                KeypadScreen.paint(graphics);
                                drawCursorPosition(graphics);
                                return;
                            }
                            return;
                        }
                        moveCursorLeft(graphics);
                        return;
                    }
                    moveCursorLeft(graphics);
                    return;

                case -2: // down
                    if (finished)
                    {
                        return;
                    }
                    if (functionListShown)
                    {
                        moveCursorDown(graphics, font);
                        return;
                    }
                    if (gridMode)
                    {
                        if (!tableFocused && drawPending)
                        {
                            if (cursorVisible)
                            {
                                drawCursor(graphics);
                            }
                            // Keys stay locked until select finishes the edit.
                            keysLocked = true;
                            savedCaretX = cursorX;
                            savedCaretY = cursorY;
                            // The down key starts editing the selected grid cell. The cell cursor
                            // is stored here and put back when select ends the edit.
                            tableFocused = true;
                            headerHeight = font.getHeight();
                            cursorY = savedCursorY;
                            cursorX = leftMargin + font.stringWidth(caption);
                            cellNumber = selRow * tableColumns + selCol;
                            drawX = visibleColumn * cellWidth + originX;
                            if (drawPending)
                            {
                                graphics.setColor(0);
                                graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                            }
                            return;
                        }
                        moveGridCursorDown(graphics);
                        return;
                    }
                    if (matrixMode)
                    {
                        if (hasDetail)
                        {
                            return;
                        }
                        if (!matrixShown && !editingMatrix && !menuOpen)
                        {
                            return;
                        }
                        // In matrix mode the down key is refused once selRow exceeds maxMatrixRow.
                        if (selRow > maxMatrixRow)
                        {
                            return;
                        }
                    }
                    if (moduleOpen)
                    {
                        if (interpolationMode && hasDetail)
                        {
                            return;
                        }
                        if (functionListShown)
                        {
                            moveCursorDown(graphics, font);
                            return;
                        }
                        if (resultTextShown)
                        {
                            moveDownWithoutRedraw(graphics, font);
                            return;
                        }
                        if (!inInput && !fitGraphShown)
                        {
                            if (menuOpen)
                            {
                                scrollMenuDown(graphics);
                                return;
                            }
                            cellLeft = visibleColumn * cellWidth + originX;
                            cellRight = cellLeft + cellWidth;
                            cellNumber = selRow * tableColumns + selCol + 1;
                            // A pending cell edit must be committed first. If isNumericText rejects
                            // it, the cursor stays where it is.
                            if (DataTables.editing && !isNumericText())
                            {
                                return;
                            }
                            if (cursorVisible)
                            {
                                drawCursor(graphics);
                            }
                            // Rows end at 96: a move down is refused once selRow is above 95.
                            if (selRow > 95)
                            {
                                return;
                            }
                            // visibleRow is 1-based (1..visibleGridRows) while selRow is 0-based. Moving
                            // past the last visible row scrolls the table instead of moving the
                            // outline.
                            visibleRow++;
                            if (visibleRow > visibleGridRows)
                            {
                                // Scroll the table one row down
                                graphics.setClip(0, headerHeight, getWidth(), getHeight());
                                graphics.setColor(16777215);
                                graphics.fillRect(0, headerHeight, getWidth(), getHeight() - headerHeight - font.getHeight());
                                graphics.setColor(13884671);
                                for (int i = 0; i <= visibleColumns; i++)
                                {
                                    graphics.drawLine(gridX + i * cellWidth, gridTop, gridX + i * cellWidth,
                                            gridTop + visibleGridRows * cellHeight);
                                }
                                for (int i = 0; i < visibleGridRows + 1; i++)
                                {
                                    graphics.drawLine(gridX, gridTop + cellHeight * i, gridX + 2 * cellWidth,
                                            gridTop + i * cellHeight);
                                }
                                // selRow advances before drawTableCells. visibleRow is then taken back,
                                // so the cursor stays on the bottom visible row and cursorY does
                                // not change.
                                selRow++;
                                drawTableCells(graphics);
                                graphics.setColor(0);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                DataTables.editing = false;
                                visibleRow--;
                                // The scroll cleared the keypad too, as the other scrolls do.
                                KeypadScreen.paint(graphics);
                                drawCursorPosition(graphics);
                                return;
                            }
                            selRow++;
                            graphics.setColor(13884671);
                            graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                            cellNumber = selRow * tableColumns + selCol + 1;
                            cursorX = DataTables.cursorOffsets[cellNumber];
                            // Each row down moves the outline by one font height.
                            cursorY += font.getHeight();
                            DataTables.editing = false;
                            graphics.setColor(0);
                            graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                            drawCursorPosition(graphics);
                            return;
                        }
                        return;
                    }
                    moveDownWithoutRedraw(graphics, font);
                    return;

                case -1: // up
                    if (finished)
                    {
                        return;
                    }
                    if (functionListShown)
                    {
                        moveCursorUp(graphics, font);
                        return;
                    }
                    if (gridMode)
                    {
                        moveGridCursorUp(graphics);
                        return;
                    }
                    if (matrixMode)
                    {
                        if (hasDetail)
                        {
                            return;
                        }
                        if (!matrixShown && !editingMatrix && !menuOpen)
                        {
                            return;
                        }
                    }
                    if (moduleOpen)
                    {
                        if (interpolationMode && hasDetail)
                        {
                            return;
                        }
                        if (functionListShown)
                        {
                            moveCursorUp(graphics, font);
                            return;
                        }
                        if (resultTextShown)
                        {
                            // While an error is shown, the result text cannot be scrolled up;
                            // scrolling down is not blocked this way.
                            if (errorShown)
                            {
                                return;
                            }
                            moveUpWithoutRedraw(graphics, font);
                            return;
                        }
                        if (!inInput && !fitGraphShown)
                        {
                            if (menuOpen)
                            {
                                scrollMenuUp(graphics);
                                return;
                            }
                            cellLeft = visibleColumn * cellWidth + originX;
                            cellRight = cellLeft + cellWidth;
                            cellNumber = selRow * tableColumns + selCol + 1;
                            if (DataTables.editing && !isNumericText())
                            {
                                return;
                            }
                            if (cursorVisible)
                            {
                                drawCursor(graphics);
                            }
                            visibleRow--;
                            selRow--;
                            // selRow and visibleRow step together. At row 0 the move is undone;
                            // otherwise the table scrolls up one row.
                            if (visibleRow < 1)
                            {
                                if (selRow < 0)
                                {
                                    selRow++;
                                    visibleRow++;
                                    return;
                                }
                                // Scroll the table one row up
                                graphics.setClip(0, headerHeight, getWidth(), getHeight());
                                graphics.setColor(16777215);
                                graphics.fillRect(0, headerHeight, getWidth(), getHeight() - headerHeight - font.getHeight());
                                graphics.setColor(13884671);
                                for (int i = 0; i <= visibleColumns; i++)
                                {
                                    graphics.drawLine(gridX + i * cellWidth, gridTop, gridX + i * cellWidth,
                                            gridTop + visibleGridRows * cellHeight);
                                }
                                for (int i = 0; i < visibleGridRows + 1; i++)
                                {
                                    graphics.drawLine(gridX, gridTop + cellHeight * i, gridX + 2 * cellWidth,
                                            gridTop + i * cellHeight);
                                }
                                drawCells(graphics);
                                graphics.setColor(0);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                DataTables.editing = false;
                                visibleRow++;
                                KeypadScreen.paint(graphics);
                                drawCursorPosition(graphics);
                                return;
                            }
                            graphics.setColor(13884671);
                            graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                            cellNumber = selRow * tableColumns + selCol + 1;
                            cursorX = DataTables.cursorOffsets[cellNumber];
                            cursorY -= font.getHeight();
                            DataTables.editing = false;
                            graphics.setColor(0);
                            graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                            KeypadScreen.paint(graphics);
                            drawCursorPosition(graphics);
                            return;
                        }
                        return;
                    }
                    // Outside a module, the up key does nothing while input is active.
                    if (inInput)
                    {
                        return;
                    }
                    moveUpWithoutRedraw(graphics, font);
                    return;

                default:
                    break;
            }
        }
    }

    // Parses every table line into a number; empty or invalid entries become NaN.
    private void parseValues() {
        valueCount = 0;
        // Every line must hold a char 12 after index 0, or charAt runs past the end. Index 0 is
        // never part of the number.
        for (int i = 0; i < 498; i++) {
            int j = 1;
            currentText = "";
            while (DataTables.cellTexts[i].charAt(j) != 12) {
                currentText += DataTables.cellTexts[i].charAt(j);
                j++;
            }
            if (currentText.equals("")) {
                DataTables.matrixA[i] = Double.NaN;
            } else {
                valueCount++;
                try {
                    DataTables.matrixA[i] = Double.parseDouble(currentText);
                } catch (NumberFormatException e) {
                    // Undoes the count, so valueCount always equals the number of non-NaN
                    // entries. plotValues sizes its array from it.
                    valueCount--;
                    DataTables.matrixA[i] = Double.NaN;
                }
            }
        }
    }

    private void paintState(Graphics g) {
        menuOpen = false;
        // The meaning of a cursorPos value depends on whether the current table has 5 rows. Values
        // with no case do nothing.
        if (menuSizes[menuType] == 5) {
            switch(cursorPos) {
              case 0:
                repaint();
                break;
              case 1:
                saveState();
                break;
              case 2:
                break;
              case 3:
                saveState();
                break;
              case 4:
                drawHourglass(g);
                break;
            }
        }else {
            switch(cursorPos) {
              case 0:
                saveState();
                break;
              case 1:
                break;
              case 2:
                saveState();
                break;
              case 3:
                drawHourglass(g);
                break;
            }
        }
    }

    private void plotValues(Graphics g,int kind) {
        parseValues();
        // Fewer than two valid numbers cannot be plotted, so the results grid is shown instead.
        if (valueCount < 2) {
            keypadShown=true;
            paintGrid(g);
            return;
        }
        // Values keep table order with the NaN gaps dropped, and bufferRows is reused as the fill
        // index. Example: entries 3, NaN, 5 give {3, 5}.
        double[] GraphValues = new double[valueCount];
        plotShown = true;
        bufferRows = 0;
        for (int i = 0; i < 498; i++) {
            if (!Double.isNaN(DataTables.matrixA[i])) {
                GraphValues[bufferRows] = DataTables.matrixA[i];
                bufferRows++;
            }
        }
        keypadShown = false;
        GraphPlotter.plot(g,kind, GraphValues);
    }

    private void paintResult(Graphics g) {
        gridMode = true;
        plotting = false;
        functionListShown = false;
        inInput = false;
        highlightShown = false;
        currentText = DataTables.titles[language];
        drawInputTitle(g);
        if(!drawPending) { 
            restoreSavedState();
         }
        KeypadScreen.drawSelection(g);
        if(drawPending) { 
                    g.setClip(0,0,screenWidth,canvasHeight);
                    g.setColor(0xffffff);
                    g.fillRect(0,0,getWidth(),font.getHeight());
                    g.setColor(0);
                    g.drawString(caption,0,0,Graphics.LEFT | Graphics.TOP);
                    g.setColor(backgroundColor);
                    g.fillRect(font.stringWidth(caption),0,getWidth(),font.getHeight());
                    g.setColor(0);
                    cellIndex = 1;
                    drawX = lineStartX[historyCount];
                    g.setClip(leftMargin,cursorY,getWidth(),font.getHeight());
                    while ((DataTables.buffer[cellIndex] != 12)&&(DataTables.buffer[cellIndex] != 13)) {
                        // Buffer index 0 is skipped and the text stops at 12 or 13.
                        g.drawChar(DataTables.buffer[cellIndex],drawX,cursorY,Graphics.LEFT | Graphics.TOP);
                        drawX += font.charWidth(DataTables.buffer[cellIndex]);
                        cellIndex++;
                    }

                    keysLocked = false;
        }
        drawInputFooter(g);
        gridConfirmed = false;
    }

    /**
     * Returns without deleting when the cursor is on a 9 or 13. When isFrozen, it also returns on
     * cellFlag or '='.
     */
    private void backspace(Graphics g) {
        if (DataTables.buffer[DataTables.cursorIndex] == 9) {
            return;
        }

        if (DataTables.buffer[DataTables.cursorIndex] == 13) {
            return;
        }
        if (isFrozen) {
            if ((DataTables.buffer[DataTables.cursorIndex] == cellFlag) || (DataTables.buffer[DataTables.cursorIndex] == '=')) {
                return;
            }
        }
        if (cursorVisible) {
            drawCursor(g);
        }

        clearBuffer();

        // The x the cursor would reach after removing the character. Below leftMargin the line
        // has to scroll instead.
        drawX = cursorX - font.charWidth(DataTables.buffer[DataTables.cursorIndex]);

        if (drawX < leftMargin) {
            deleteCharAndScroll(g);
            return;
        }

        deleteCharInLine(g);
    }

    /**
     * Deletes the character at cursorIndex by copying the text after it, up to and including the 12
     * terminator, one slot to the left. Example: 'a','b','c',12 at 5..8 with cursorIndex 6 becomes
     * 'a','c',12 at 5..7, and cursorIndex ends at 5.
     */
    private void deleteCharInLine(Graphics g) {

        if (DataTables.buffer[DataTables.cursorIndex] != 13) {
            cursorX = cursorX - font.charWidth(DataTables.buffer[DataTables.cursorIndex]);
        }
        DataTables.cursorIndex--;
        colOffset = DataTables.cursorIndex + 1;
        redrawX = cursorX;
        redrawY = cursorY;
        clearRestOfLine(g);
        bufferRows = colOffset + 1;
        cellIndex = 0;
        drawX = redrawX;

        while (DataTables.buffer[bufferRows] != 12) {
            DataTables.tempBuffer[cellIndex] = DataTables.buffer[bufferRows];
            cellIndex++;
            bufferRows++;
        }
        DataTables.tempBuffer[cellIndex] = DataTables.buffer[bufferRows];

        drawX = redrawX;
        writeIndex = colOffset - 1;
        cellIndex = 0;
        while (DataTables.tempBuffer[cellIndex] != 12) {
            writeIndex++;
            DataTables.buffer[writeIndex] = DataTables.tempBuffer[cellIndex];
            cellIndex++;
        }

        writeIndex++;
        DataTables.buffer[writeIndex] = 12;

        paintLineFrom(g, colOffset);
        
    }

    
    /**
     * Resets leftMargin to 0, so later clips start at the left edge. Example: a bold small font
     * of height 12 gives a bar of 14 and headerHeight 18.
     */
    private void paintHeader(Graphics g) {
            leftMargin=0;
            g.setGrayScale(255);
            g.fillRect(0,0,getWidth(),getHeight());
            
            g.setColor(0x525252);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            int textHeight = g.getFont().getHeight() + 2;
            g.fillRect(0, 0, getWidth(), textHeight);
            g.setColor(0xffffff);
            g.drawString(currentText, getWidth()/2, 1, Graphics.HCENTER | Graphics.TOP);
            headerHeight = textHeight+4;

        }

    
    private void clearRestOfLine(Graphics g) {
        drawX = redrawX;
        cellIndex = colOffset;
        if (isFrozen) {
            g.setColor(0xffffff);
        } else {
            g.setColor(backgroundColor);
        }
        g.fillRect(drawX, cursorY, getWidth(), font.getHeight());
    }

    private void paintLineFrom(Graphics g, int startIndex) {
        g.setColor(0, 0, 0);

        drawY = redrawY;
        drawX = redrawX;

        cellIndex = startIndex;
        drawX = cursorX;
        drawY = cursorY;
        if (isFrozen) {
            if ((DataTables.buffer[cellIndex] == 13) && (DataTables.buffer[cellIndex - 1] == '=')) {
                g.setColor(0xf0f000);
                g.fillRect(drawX, drawY, 2 * font.charWidth(' '), font.getHeight());
            }
        }
        while ((DataTables.buffer[cellIndex] != 12)&&(DataTables.buffer[cellIndex]!=13)) {
            
            // With isFrozen, ordinary characters get a 0xf0f000 background. 'x', '=', cellFlag
            // and characters right after 'x' do not. buffer[cellIndex - 1] is read, so cellIndex
            // must be at least 1.
            if (isFrozen) {
                if (DataTables.buffer[cellIndex] == '=') {
                    g.setColor(0xf0f000);
                    g.fillRect(drawX + font.charWidth(DataTables.buffer[cellIndex]), drawY, 2 * font.charWidth(' '),
                            font.getHeight());
                } else if ((DataTables.buffer[cellIndex] == 'x') && (DataTables.buffer[cellIndex - 1] == ' ')) {
                    g.setColor(0xf0f000);
                    g.fillRect(drawX - 2 * font.charWidth(' '), drawY, 2 * font.charWidth(' '), font.getHeight());

                }
                if ((DataTables.buffer[cellIndex] != 'x') && (DataTables.buffer[cellIndex] != '=') && (DataTables.buffer[cellIndex] != cellFlag) && (DataTables.buffer[cellIndex - 1] != 'x')) {
                    g.setColor(0xf0f000);
                    g.fillRect(drawX, drawY, font.charWidth(DataTables.buffer[cellIndex]), font.getHeight());
                }
            }
            g.setColor(0);
            g.drawChar(DataTables.buffer[cellIndex], drawX, drawY, Graphics.LEFT | Graphics.TOP);
            drawX = drawX + font.charWidth(DataTables.buffer[cellIndex]);
            cellIndex++;
        }
    }

    /**
     * Same deletion as deleteCharInLine, used when the cursor would move left of leftMargin. The line's
     * offset is shifted by halfWidth and the whole line is redrawn from its start, so cursorX is
     * recomputed from the redrawn text.
     */
    private void deleteCharAndScroll(Graphics g) {
        DataTables.cursorIndex--;
        colOffset = DataTables.cursorIndex + 1;
        redrawX = cursorX;
        redrawY = cursorY;
        bufferRows = colOffset + 1;

        cellIndex = 0;
        drawX = redrawX;

        while (DataTables.buffer[bufferRows] != 12) {
            DataTables.tempBuffer[cellIndex] = DataTables.buffer[bufferRows];
            cellIndex++;
            bufferRows++;
        }
        DataTables.tempBuffer[cellIndex] = DataTables.buffer[bufferRows];
        drawX = redrawX;
        writeIndex = colOffset - 1;
        cellIndex = 0;
        while (DataTables.tempBuffer[cellIndex] != 12) {
            writeIndex++;
            DataTables.buffer[writeIndex] = DataTables.tempBuffer[cellIndex];
            cellIndex++;
        }
        writeIndex++;
        DataTables.buffer[writeIndex] = 12;

        markIndex = DataTables.cursorIndex;
        drawY = cursorY;
        // shift the line right so the cursor stays visible
        lineStartX[historyCount] += halfWidth;

        if (isFrozen) {
            g.setColor(0xffffff);
        } else {
            g.setColor(backgroundColor);
        }

        g.fillRect(leftMargin,cursorY, getWidth(), font.getHeight());

        drawX = lineStartX[historyCount];

        cellIndex = DataTables.cursorIndex;

        // Scans back to the 13 or 9 that opens the line, so one of them must exist before
        // cursorIndex or the index runs below zero.
        while ((DataTables.buffer[cellIndex] != 13)&&(DataTables.buffer[cellIndex] != 9)) {
            cellIndex--;
        }
        cellIndex++;

        g.setClip(leftMargin, cursorY, getWidth(), font.getHeight());

        while ((DataTables.buffer[cellIndex] != 12)&&(DataTables.buffer[cellIndex] != 13)) {
            if (isFrozen) {
                if ((DataTables.buffer[cellIndex] != 'x') && (DataTables.buffer[cellIndex] != '=') && (DataTables.buffer[cellIndex] != cellFlag) && DataTables.buffer[cellIndex - 1] != 'x') {
                    g.setColor(0xf0f000);
                    g.fillRect(drawX, cursorY, font.charWidth(DataTables.buffer[cellIndex]), font.getHeight());
                }
            }
            g.setColor(0);
            g.drawChar(DataTables.buffer[cellIndex], drawX, cursorY, Graphics.LEFT | Graphics.TOP);
            
            
            if (cellIndex == DataTables.cursorIndex) {
                cursorX = drawX;
                cursorX = cursorX + font.charWidth(DataTables.buffer[cellIndex]);
            }

            drawX = drawX + font.charWidth(DataTables.buffer[cellIndex]);
            cellIndex++;
        }
    }

    
    private void startEntry(Graphics g) {
        // digit key code minus '0' selects the character set of that key
        headerY = keyCode - Canvas.KEY_NUM0;
        // Multi-tap starts at the first character of the key's set, so the keyChars entry must not
        // be empty.
        frameWidth = 0;
        keyChar = DataTables.keyChars[headerY].charAt(frameWidth);
        if(cursorVisible == true){
          drawCursor(g);
        }
        keyTyped = true;
        repeatCount = 0;
        insertKey(g);
    }

    /**
     * Only 4000 slots are reset and no 12 is written, so tempBuffer must hold at least 4000 chars.
     * Every copy into it must add its own terminator.
     */
    private void clearBuffer() {
        cellIndex = 0;
        while (cellIndex < 4000) {
            DataTables.tempBuffer[cellIndex] = '0';
            cellIndex++;
        }
    }

    
    private void insertKey(Graphics g) {

        if (finished) {
            return;
        }
        if (keysLocked) {
            return;
        }
        
        if (gridConfirmed) {
            return;
        }
        if (moduleOpen) {
            if (interpolationMode && hasDetail && (tableFocused || !drawPending)) {
                return;
            }
            if (cellLocked || fitGraphShown || savedMatrixResultShown) {
                return;
            }
            if (!inInput) {

                // The first key in a cell outlines it and puts the cursor at the end of the cell's
                // stored width. Setting DataTables.editing makes later keys skip this outline.
                if (DataTables.editing) {
                    insertKeyInCell(g, selRow, selCol);
                    return;
                } else {

                    g.setColor(0xd3dcff);
                    g.drawRect(cellLeft, cursorY,  cellRight - cellLeft, font.getHeight());
                    cursorX = DataTables.cursorOffsets[cellNumber] +  cellLeft;

                    DataTables.editing = true;
                    insertKeyInCell(g, selRow, selCol);
                    return;
                }

            }
        }
        // In this mode an entry is only accepted while the buffer holds no text after index 0.
        if (inInput && !plotting && !interpolationMode && !gridMode) {

            int cnt = 0;
            charIndex = 1;
            while (DataTables.buffer[charIndex] != 12) {
                cnt++;
                charIndex++;
            }
            if (cnt > 0) {
                return;
            }
        }
        repeatCount = 0;
        keyTyped = true;
        redrawX = cursorX;
        redrawY = cursorY;
        // tempBuffer becomes keyChar followed by everything after cursorIndex, including the 12,
        // ready for appendChars.
        clearBuffer();
        charIndex = DataTables.cursorIndex;
        charIndex++;
        colOffset = charIndex;
        DataTables.tempBuffer[0] = keyChar;
        cellIndex = 1;

        while (DataTables.buffer[charIndex] != 12) {
            DataTables.tempBuffer[cellIndex] = DataTables.buffer[charIndex];
            cellIndex++;
            charIndex++;
        }

        DataTables.tempBuffer[cellIndex] = DataTables.buffer[charIndex];

        appendChars(g);
    }

private void openSelectedModule(Graphics g) {
    savedOperation=operation;
    // Operations 4 and 5 return early. Any value outside 0–5 skips the flag update but still
    // reaches drawHourglass.
    if(operation==0){
        setMode(false,false,false,false,true);
    }
    else if(operation==1){
        setMode(true,false,false,false,false);
    }
    else if(operation==2){
        setMode(false,false,true,false,false);
    }
    else if(operation==3){
        setMode(false,true,false,false,false);
    }
    else if(operation==4) {
        return;
    }
    else if(operation==5) {
        return;
    }
    drawHourglass(g);
}

    /**
     * Writes tempBuffer back from colOffset (cursorIndex + 1), so keyChar lands just after the
     * cursor and the tail moves one slot right. Example: cursorIndex 6 with 'c',12 at 7..8 gives
     * keyChar at 7, 'c' at 8 and 12 at 9. firstPos records where the new character went.
     */
    private void appendChars(Graphics g) {

        drawX = redrawX;
        writeIndex = colOffset;
        DataTables.tempBuffer[0] = keyChar;
        cellIndex = 0;
        // A leading 13 starts a new line. cursorIndex is advanced here, drawing restarts at x 0,
        // and the copy loop starts at 1 so the 13 is not written twice.
        if (DataTables.tempBuffer[0] == 13) {
            DataTables.cursorIndex++;
            drawX = 0;
            cellIndex = 1;
            DataTables.buffer[writeIndex] = 13;
            writeIndex++;
            DataTables.firstPos = colOffset;
        }

        while (DataTables.tempBuffer[cellIndex] != 12) {

            if (DataTables.tempBuffer[cellIndex] == 13) {
                DataTables.buffer[writeIndex] = 13;
                drawX = 0;
            } else {
                DataTables.buffer[writeIndex] = DataTables.tempBuffer[cellIndex];
            }
            if (cellIndex == 0) {
                DataTables.firstPos = writeIndex;
            }
            writeIndex++;
            cellIndex++;
        }
        DataTables.buffer[writeIndex] = 12;

        checkLineWrap(g);
    }

    private void checkLineWrap(Graphics g) {
        g.setFont(font);

        drawY = redrawY;
        drawX = redrawX;
        cellIndex = DataTables.firstPos;
        markIndex = cellIndex;

        bufferRows = cursorY;
        cellCount = cursorX + font.charWidth(DataTables.buffer[cellIndex]);

        // If the new character would pass the screen width, the line offset moves left by halfWidth
        // and the whole line is redrawn. Otherwise only the part from the cursor on is redrawn.
        if (cellCount > getWidth()) {
            lineStartX[historyCount] -= halfWidth;

            if (isFrozen) {
                g.setColor(0xffffff);
                g.fillRect(leftMargin, cursorY, getWidth(), font.getHeight());
            } else {

                g.setColor(backgroundColor);
                g.fillRect(leftMargin, cursorY, getWidth(), font.getHeight());
            }

            wrapCursorLine(g);
            return;
        } else {

            drawRemainder(g);
            return;
        }
    }

    private void wrapCursorLine(Graphics g) {

        while (!(DataTables.buffer[cellIndex] == 13 || DataTables.buffer[cellIndex] == 9)) {
            cellIndex--;
        }
        cellIndex++;
        drawX = lineStartX[historyCount];

        cursorX = drawX;

        g.setClip(leftMargin, cursorY, getWidth(), font.getHeight());
        while (!((DataTables.buffer[cellIndex] == 12)||(DataTables.buffer[cellIndex] == 13))) {
            if (isFrozen) {
                if ((DataTables.buffer[cellIndex] != 'x') && (DataTables.buffer[cellIndex] != '=') && (DataTables.buffer[cellIndex] != cellFlag)
                        && DataTables.buffer[cellIndex - 1] != 'x') {
                    g.setColor(0xf0f000);
                    g.fillRect(drawX, cursorY, font.charWidth(DataTables.buffer[cellIndex]), font.getHeight());
                } else if (DataTables.buffer[cellIndex + 1] == 'x') {
                    g.setColor(0xf0f000);
                    g.fillRect(drawX - font.charWidth(' '), cursorY, 2 * font.charWidth(' '), font.getHeight());

                } else if (DataTables.buffer[cellIndex + 1] == 13 || DataTables.buffer[cellIndex + 1] == 12) {
                    g.setColor(0xf0f000);
                    g.fillRect(drawX + font.charWidth('='), cursorY, 2 * font.charWidth(' '), font.getHeight());

                }
            }
            g.setColor(0);
            g.drawChar(DataTables.buffer[cellIndex], drawX, cursorY, Graphics.LEFT | Graphics.TOP);
            // cursorIndex advances only once, when the freshly inserted character at firstPos is
            // drawn.
            if (cellIndex == DataTables.firstPos) {
                keyTyped = true;
                repeatCount = 0;
                frameWidth = 0;
                DataTables.cursorIndex++;

                cursorX = drawX;
                cursorX = cursorX + font.charWidth(DataTables.buffer[cellIndex]);

                redrawY = cursorY;
                redrawX = cursorX;
            }
            drawX = drawX + font.charWidth(DataTables.buffer[cellIndex]);
            cellIndex++;
        }
    }

    private void drawRemainder(Graphics g) {
        if (isFrozen) {
            g.setColor(0xffffff);
            g.fillRect(cursorX, cursorY, getWidth(), font.getHeight());
        } else {

            g.setColor(backgroundColor);
            g.fillRect(cursorX, cursorY, getWidth(), font.getHeight());
        }

        // cellIndex is firstPos here, set in checkLineWrap, so the caret shows the inserted
        // character.
        drawCaret(g);

        g.setColor(0);
        drawX = drawX + font.charWidth(DataTables.buffer[cellIndex]);
        cellIndex++;

        while (!((DataTables.buffer[cellIndex] == 13)||(DataTables.buffer[cellIndex] == 12))) {
            if (isFrozen) {
                if ((DataTables.buffer[cellIndex] != 'x') && (DataTables.buffer[cellIndex] != '=') && (DataTables.buffer[cellIndex] != cellFlag)
                        && DataTables.buffer[cellIndex - 1] != 'x') {
                    g.setColor(0xf0f000);
                    g.fillRect(drawX, cursorY, font.charWidth(DataTables.buffer[cellIndex]), font.getHeight());
                }else if (DataTables.buffer[cellIndex + 1] == 'x') {
                    g.setColor(0xf0f000);
                    g.fillRect(drawX - font.charWidth(' '), cursorY, 2 * font.charWidth(' '), font.getHeight());

                } else if (DataTables.buffer[cellIndex + 1] == 13 || DataTables.buffer[cellIndex + 1] == 12) {
                    g.setColor(0xf0f000);
                    g.fillRect(drawX + font.charWidth('='), cursorY, 2 * font.charWidth(' '), font.getHeight());

                }
            }
            g.setColor(0);
            g.drawChar(DataTables.buffer[cellIndex], drawX, cursorY, Graphics.LEFT | Graphics.TOP);

            drawX = drawX + font.charWidth(DataTables.buffer[cellIndex]);
            cellIndex++;
        }
    }

    /**
     * With keyTyped the character is committed: drawn normally, cursorIndex advanced and cursorX
     * moved past it. Otherwise it is only drawn inverted and the cursor stays.
     */
    private void drawCaret(Graphics g) {

        if (keyTyped) {

            if (isFrozen) {
                g.setColor(0xf0f000);
                g.fillRect(cursorX, cursorY, font.charWidth(DataTables.buffer[cellIndex]), font.getHeight());
            }

            g.setColor(0);
            g.drawChar(DataTables.buffer[cellIndex], cursorX, cursorY, Graphics.LEFT | Graphics.TOP);

            repeatCount = 0;
            frameWidth = 0;
            DataTables.cursorIndex++;

            cursorX = cursorX + font.charWidth(DataTables.buffer[cellIndex]);
            return;
        }

        // unsetChar suppresses exactly one inverted draw and is cleared here.
        if (DataTables.unsetChar) {
            DataTables.unsetChar = false;
            return;
        }

        // inverted character marks the pending input position
        g.setGrayScale(0);
        g.fillRect(cursorX, cursorY, font.charWidth(DataTables.buffer[cellIndex]), font.getHeight());

        g.setColor(0xffffff);
        g.drawChar(DataTables.buffer[cellIndex], cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
    }

    // Inserts keyChar at the cell's cursor position and redraws the cell text.
    private void insertKeyInCell(Graphics g, int row, int col) {

        cellLeft = visibleColumn * cellWidth + originX;
        cellRight = cellLeft + cellWidth;
        // Cell numbering is row-major with a +1 shift. Example: row 2, col 1 with 4 columns gives
        // 2 * 4 + 1 + 1 = 10.
        this.cellNumber = row * tableColumns + col + 1;

        charIndex = 0;

        // Copies the cell text up to and including position cellCursor[cellNumber], then puts
        // keyChar at the next slot and appends the rest. The rebuilt line ends in '\f' (char
        // 12), which keeps the terminator every reader of lines expects.
        while (charIndex <= DataTables.cellCursor[cellNumber]) {
            if (DataTables.cellTexts[cellNumber].charAt(charIndex) != 12) {
                DataTables.buffer[charIndex] = DataTables.cellTexts[cellNumber].charAt(charIndex);
                charIndex++;
            } else {
                break;
            }
        }

        DataTables.buffer[charIndex] = keyChar;
        bufferRows = charIndex;
        pageNumber++;

        if (DataTables.cellTexts[cellNumber].charAt(charIndex) != 12) {
            charIndex++;
            while (DataTables.cellTexts[cellNumber].charAt(bufferRows) != 12) {
                DataTables.buffer[charIndex] = DataTables.cellTexts[cellNumber].charAt(bufferRows);
                charIndex++;
                bufferRows++;
            }
        } else {
            charIndex++;
        }

        DataTables.buffer[charIndex] = 12;
        charIndex = 0;

        DataTables.cellTexts[cellNumber] = "";

        while (DataTables.buffer[charIndex] != 12) {
            DataTables.cellTexts[cellNumber] += DataTables.buffer[charIndex];
            charIndex++;
        }

        DataTables.cellTexts[cellNumber] += '\f';


        // cursorOffsets holds the cursor's pixel offset from cellLeft. This checks whether the
        // inserted character would cross the cell's right edge cellRight.
        if ( DataTables.cursorOffsets[cellNumber] + cellLeft + font.charWidth(keyChar) > cellRight) {
            // text overflows the cell: scroll it left by half a cell
            DataTables.textOffsets[cellNumber] = DataTables.textOffsets[cellNumber] - (cellRight - cellLeft) / 2;

            g.setColor(0xffffff);
            g.fillRect(cellLeft + 1,  cursorY + 1, cellRight - cellLeft - 1, font.getHeight() - 1);
            g.setClip(cellLeft + 1,  cursorY, cellRight - cellLeft - 1, font.getHeight());

            drawX = DataTables.textOffsets[cellNumber] + cellLeft;
            g.setColor(0);
            charIndex = 1;
            while (DataTables.cellTexts[cellNumber].charAt(charIndex) != 12) {
                g.drawChar(DataTables.cellTexts[cellNumber].charAt(charIndex), drawX,  cursorY + 1, Graphics.LEFT | Graphics.TOP);
                
                // After the insert the cursor sits on the new character at cellCursor + 1, so
                // cursorX and cursorOffsets are taken from that character's right edge.
                if (DataTables.cellCursor[cellNumber] == charIndex - 1) {
                    cursorX = drawX + font.charWidth(DataTables.cellTexts[cellNumber].charAt(charIndex));
                    DataTables.cursorOffsets[cellNumber] = cursorX - cellLeft;
                }
                drawX = drawX + font.charWidth(DataTables.cellTexts[cellNumber].charAt(charIndex));
                charIndex++;
            }
        } else {
            g.setColor(0xffffff);
            g.fillRect(cursorX,  cursorY + 1, cellRight - cursorX, font.getHeight() - 1);

            charIndex = DataTables.cellCursor[cellNumber] + 1;
            drawX = DataTables.cursorOffsets[cellNumber] + cellLeft;

            g.setClip(cellLeft + 1,  cursorY, cellRight - cellLeft - 1, font.getHeight());
            g.setColor(0);
            while (DataTables.cellTexts[cellNumber].charAt(charIndex) != 12) {
                g.drawChar(DataTables.cellTexts[cellNumber].charAt(charIndex), drawX,  cursorY + 1, Graphics.LEFT | Graphics.TOP);
                drawX = drawX + font.charWidth(DataTables.cellTexts[cellNumber].charAt(charIndex));
                charIndex++;
            }

            DataTables.cursorOffsets[cellNumber] = DataTables.cursorOffsets[cellNumber] + font.charWidth(keyChar);
            cursorX = DataTables.cursorOffsets[cellNumber] + cellLeft;
        }
        // Must run after drawing, because both branches above locate the cursor from the old
        // value.
        DataTables.cellCursor[cellNumber]++;

        
    }

 
    /**
     * Filling the image's rectangle first lets the tint show through transparent pixels.
     */
    static private void drawTintedImage(Graphics g, Image image, int x, int y, int tint) {
        g.setColor(tint);
        g.fillRect(x, y, image.getWidth(), image.getHeight());
        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    private void insertChar(Graphics g, char pressedChar) {


        int charCode;
        // The cast below gives '-' for pound and '.' otherwise, or ')' and '(' while drawPending is
        // set and tableFocused is not.
        if (keyCode == Canvas.KEY_POUND) {
            charCode = 45;
            if (!tableFocused) {
                if (drawPending) {
                    charCode = 41;
                }
            }
        } else {
            charCode = 46;
            if (!tableFocused) {
                if (drawPending) {
                    charCode = 40;
                }
            }
        }
        frameWidth = 0;
        // With repeatCount 1 the character already pending in keyChar is inserted first, then the
        // new one.
        if (repeatCount == 1) {

            keyTyped = true;
            insertKey(g);
            keyChar = (char) charCode;
            if (cursorVisible == true) {
                drawCursor(g);
            }

            insertKey(g);
            keyTyped = false;
            return;
        } else {
            keyChar = (char) charCode;
            if (cursorVisible == true) {
                drawCursor(g);
            }
            insertKey(g);
            keyTyped = false;
            return;
        }

    }

    private void moveCursorLeft(Graphics g) {
        // A 9 under the cursor marks the start of the text, so nothing is deleted.
        if (DataTables.buffer[DataTables.cursorIndex] == 9) {
            return;
        }
        if (cursorVisible == true) {
            drawCursor(g);
        }
        DataTables.cursorIndex--;

        // Deletion does not cross a 13. The position is restored and nothing else happens.
        if (DataTables.buffer[DataTables.cursorIndex + 1] == 13) {
            DataTables.cursorIndex++;

            return;
        } else {
            drawLeftOverflow(g);
            return;
        }
    }

 // Scrolls the current line right by half a width when the cursor passes the left margin.
 private void drawLeftOverflow(Graphics g) {
  // The caret moves back by the width of the character after cursorIndex, the one it stepped over.
  cursorX -= font.charWidth(DataTables.buffer[DataTables.cursorIndex+1]);
                
  if (cursorX < leftMargin)
  {
    g.setColor(backgroundColor);
   
    g.fillRect(leftMargin,cursorY, getWidth(), font.getHeight());
    
    // A larger line offset shifts the whole line right by halfWidth so the caret comes back into
    // view.
    lineStartX[historyCount] +=halfWidth;
   
    drawX = lineStartX[historyCount];
   
    cellIndex = DataTables.cursorIndex;
   
    while ((DataTables.buffer[cellIndex] != '\r') && (DataTables.buffer[cellIndex] != '\t')) cellIndex --;
   
    
    // The backward scan stops on the '\r' or '\t' before the line, so this step lands on its first
    // character. The scan relies on buffer[0] being '\t'.
    cellIndex ++;
    g.setClip(leftMargin,cursorY, getWidth(), font.getHeight());
   
    while ((DataTables.buffer[cellIndex] != '\f') && (DataTables.buffer[cellIndex] != '\r')) 
    {
     
     g.setColor(0);
     g.drawChar(DataTables.buffer[cellIndex], drawX, cursorY,
              Graphics.LEFT | Graphics.TOP);
     if (cellIndex == DataTables.cursorIndex) 
     {
      cursorX = drawX;
      cursorX += font.charWidth(DataTables.buffer[cellIndex]);
     }
          
     drawX += font.charWidth(DataTables.buffer[cellIndex]);
       
     cellIndex ++;
    } 
  }
 }

 
 private void shiftCellLeft(Graphics g) {
        
  // Cell index is row * columns + column + 1. For example, selRow 2, tableColumns 4 and selCol
  // 1 give 10.
  cellLeft = visibleColumn*cellWidth+originX;
        
  cellRight = cellLeft+cellWidth;
   
  cellNumber = selRow * tableColumns + selCol +1;
   

  charIndex = DataTables.cellCursor[cellNumber];
  // Index 0 of a cell text is the '\t' start marker, so the caret is already at the left end of
  // the cell.
  if(DataTables.cellTexts[cellNumber].charAt(charIndex) == '\t')
  {    
   return;
  }  
  
  // The offset shrinks by the width of the character being stepped over, so this must run before
  // cellCursor is decremented.
  DataTables.cursorOffsets[cellNumber] -= font.charWidth(DataTables.cellTexts[cellNumber].charAt(charIndex));

  
  drawX = cellLeft + DataTables.cursorOffsets[cellNumber];
  
  if (cursorVisible) drawCursor(g);

  // Cursor left the cell: scroll the cell text by half its width and redraw it
  if (drawX <= cellLeft)
  {
    
    DataTables.cellCursor[cellNumber] --;
    // Positive textOffsets moves the text right by half the cell width. For example, a 40-pixel
    // cell scrolls by 20.
    DataTables.textOffsets[cellNumber] += (cellRight-cellLeft)/2;
   
    g.setColor(16777215);
    // Fill and clip are inset by one pixel so the cell border is left intact.
    g.fillRect(cellLeft+1,cursorY+1, cellRight-cellLeft-1, font.getHeight()-1);
    g.setClip(cellLeft+1,cursorY, cellRight-cellLeft-1, font.getHeight());
    drawX = DataTables.textOffsets[cellNumber] + cellLeft;
    g.setColor(0);
            
    charIndex = 1;
            
    while (DataTables.cellTexts[cellNumber].charAt(charIndex) != '\f') 
    {
     g.drawChar(DataTables.cellTexts[cellNumber].charAt(charIndex), drawX, cursorY+1,
              Graphics.LEFT | Graphics.TOP);
     
     if (DataTables.cellCursor[cellNumber] == charIndex)
     {
      
      // The caret x is the right edge of the character at cellCursor, and the offset is re-derived
      // from the new scroll.
      cursorX = drawX + font.charWidth(DataTables.cellTexts[cellNumber].charAt(charIndex));
     
      DataTables.cursorOffsets[cellNumber] = cursorX-cellLeft;
     }
     
     drawX += font.charWidth(DataTables.cellTexts[cellNumber].charAt(charIndex));
     charIndex ++;
    }
  }
  else 
  {
   
   DataTables.cellCursor[cellNumber] --;
   
   cursorX = DataTables.cursorOffsets[cellNumber] + cellLeft;
  }
 }

 private void shiftCellRight(Graphics g)
 {
        
  cellLeft = visibleColumn*cellWidth+originX;
        
  cellRight = cellLeft+cellWidth;
          
  cellNumber = selRow * tableColumns + selCol +1;

  charIndex = DataTables.cellCursor[cellNumber];
  // The caret sits after the last character when the next one is the '\f' end marker, so there is
  // nothing to step over.
  if(DataTables.cellTexts[cellNumber].charAt(charIndex+1) == '\f')
  {
   return;
  }  
           
  DataTables.cellCursor[cellNumber]++;
  
  // The width added is that of the newly passed character, read after the increment.
  DataTables.cursorOffsets[cellNumber] += font.charWidth(DataTables.cellTexts[cellNumber].charAt(DataTables.cellCursor[cellNumber]));
                
  drawX = cellLeft + DataTables.cursorOffsets[cellNumber];

  if(cursorVisible) drawCursor(g);
  
  // Cursor left the cell: scroll the cell text by half its width and redraw it
  if (drawX >= cellRight)
  {
   
   DataTables.textOffsets[cellNumber] -= (cellRight-cellLeft)/2;
   g.setColor(16777215);
   g.fillRect(cellLeft+1,cursorY+1, cellRight-cellLeft-1, font.getHeight()-1);
   g.setClip(cellLeft+1,cursorY, cellRight-cellLeft-1, font.getHeight());
   drawX = DataTables.textOffsets[cellNumber] + cellLeft;
   g.setColor(0);
            
   charIndex = 1;
   
   while (DataTables.cellTexts[cellNumber].charAt(charIndex) != '\f')
   {
    g.drawChar(DataTables.cellTexts[cellNumber].charAt(charIndex), drawX, cursorY+1,
              Graphics.LEFT | Graphics.TOP);
    
    if(DataTables.cellCursor[cellNumber] == charIndex)
    {
     cursorX = drawX + font.charWidth(DataTables.cellTexts[cellNumber].charAt(charIndex));
     
     DataTables.cursorOffsets[cellNumber] = cursorX-cellLeft;
    }
    
    drawX += font.charWidth(DataTables.cellTexts[cellNumber].charAt(charIndex));
    charIndex ++;
   }
  }
  else 
  {
    cursorX = DataTables.cursorOffsets[cellNumber] + cellLeft;
  }
 }

 private void moveCursorRight(Graphics g) {
  if  (DataTables.buffer[DataTables.cursorIndex+1] == '\f') return;
  
  if (cursorVisible) drawCursor(g);
  
  DataTables.cursorIndex ++;
  
  // The cursor never crosses a '\r' line break, so the index is restored and nothing moves.
  if(DataTables.buffer[DataTables.cursorIndex] == '\r')
  {
   DataTables.cursorIndex --;
   return;
  }
  // This is the caret x the move would produce. Past canvasWidth the line scrolls instead of the
  // caret advancing.
  drawX = cursorX + font.charWidth(DataTables.buffer[DataTables.cursorIndex]);
      
  if (drawX > canvasWidth) rewindLine(g);
    
  else cursorX += font.charWidth(DataTables.buffer[DataTables.cursorIndex]);   
 }

    
 // Scrolls the current line left by half a width and redraws it.
 private void rewindLine(Graphics g) {
  g.setColor(backgroundColor);

  g.fillRect(leftMargin,cursorY, getWidth(), font.getHeight());
            
  // The line start moves left by halfWidth. For example, offset 2 with halfWidth 60 becomes -58,
  // so the start is drawn off-screen.
  lineStartX[historyCount] -=halfWidth;
   
  drawX = lineStartX[historyCount];
   
  cellIndex = DataTables.cursorIndex;
            
  while ((DataTables.buffer[cellIndex] != '\r') && (DataTables.buffer[cellIndex] != '\t')) cellIndex --;
            
  cellIndex ++;
  
  g.setClip(leftMargin,cursorY, getWidth(), font.getHeight());
   

  while ((DataTables.buffer[cellIndex] != '\f') && (DataTables.buffer[cellIndex] != '\r'))   
  {
   g.setColor(0);
    
   g.drawChar(DataTables.buffer[cellIndex], drawX, cursorY,
              Graphics.LEFT | Graphics.TOP);
    
   if (cellIndex == DataTables.cursorIndex) 
   {
    cursorX = drawX;
    
    cursorX += font.charWidth(DataTables.buffer[cellIndex]);
   }
    
   drawX += font.charWidth(DataTables.buffer[cellIndex]);
  
   cellIndex ++;
  } 
 }

 private void moveCursorUp(Graphics g, Font font)
    {
     lineStartIndex = findLineStart(DataTables.cursorIndex);
     
     headerY = lineStartX[historyCount];
     
     history[historyCount] = lineStartIndex;
     
     if (cursorVisible) drawCursor(g);
     
     scanOrigin = DataTables.cursorIndex;
     
     while (DataTables.buffer[DataTables.cursorIndex] != '\t' && DataTables.buffer[DataTables.cursorIndex] != '\r')   DataTables.cursorIndex--;

     
     // Already on the first line: only scroll it back to the margin
     if ( DataTables.buffer[DataTables.cursorIndex] == '\t' )
     {
    cursorX = leftMargin;
    if ( lineStartX[historyCount] != leftMargin )
    {
     lineStartX[historyCount] = leftMargin;
     markIndex = DataTables.cursorIndex;
     drawY = cursorY;
     
     drawCurrentLine(g);
    }
    return;

     }
     
     // The line being left is repainted on white, so only the active line keeps backgroundColor.
     g.setColor(16777215);
    g.fillRect(leftMargin-1,cursorY, getWidth(), font.getHeight());
    g.setColor(0);
    
    DataTables.cursorIndex = scanOrigin;            
    
    while ((DataTables.buffer[DataTables.cursorIndex] != '\t') & (DataTables.buffer[DataTables.cursorIndex] != '\r'))    DataTables.cursorIndex--;
    

    DataTables.cursorIndex++;
    charIndex = lineStartX[historyCount];
    
    g.setClip(leftMargin,cursorY, getWidth(), font.getHeight());
    
    while ((DataTables.buffer[DataTables.cursorIndex] != '\f') & (DataTables.buffer[DataTables.cursorIndex] != '\r'))
    {
     g.drawChar(DataTables.buffer[DataTables.cursorIndex], charIndex, cursorY,
                                    Graphics.LEFT | Graphics.TOP);
            
     charIndex += font.charWidth(DataTables.buffer[DataTables.cursorIndex]);
     
     DataTables.cursorIndex ++;
    }            
    
    // One row step is the font height plus lineSpacing.
    cursorY -= font.getHeight()+lineSpacing;
    
    if (cursorY < headerHeight) 
       {
     g.setClip(0,0, getWidth(), getHeight());
           
     DataTables.cursorIndex = scanOrigin;

     scrollTextUp(g);
        
            
     cursorY = headerHeight;
            
     // historyCount indexes history and lineStartX. The first-line return above keeps it from
     // going below 0 here.
     historyCount--;
            
     DataTables.cursorIndex = findLineOfIndex(historyCount) + history[historyCount];
            
     headerY = lineStartX[historyCount];
            
     // The caret x is the line offset plus the widths of the characters from cursorIndex back to
     // the line start. For example, offset 2 and two 6-pixel characters give 14.
     for (int pos = DataTables.cursorIndex; DataTables.buffer[pos]!= '\r' && DataTables.buffer[pos]!= '\t'; pos --)
              headerY += font.charWidth(DataTables.buffer[pos]);
            
     cursorX = headerY;  
            
     return;
       }  
          
    historyCount--;
        
    headerY = lineStartX[historyCount];
    
    DataTables.cursorIndex = findLineOfIndex(historyCount) + history[historyCount];
    
    for (int pos = DataTables.cursorIndex; DataTables.buffer[pos] != '\r' && DataTables.buffer[pos] != '\t'; pos --)
            headerY += font.charWidth(DataTables.buffer[pos]);
           
    cursorX = headerY;      
    
    bufferRows = DataTables.cursorIndex;
    
    while ((DataTables.buffer[bufferRows] != '\t') & (DataTables.buffer[bufferRows] != '\r')) bufferRows --;
            
    bufferRows ++;
    charIndex = lineStartX[historyCount];
    g.setClip(leftMargin,cursorY, getWidth(), font.getHeight());
    g.setColor(backgroundColor);
    
    g.fillRect(leftMargin,cursorY, getWidth(), font.getHeight());
    g.setColor(0);
    
    while ((DataTables.buffer[bufferRows] != '\f') & (DataTables.buffer[bufferRows] != '\r'))
    {
     g.drawChar(DataTables.buffer[bufferRows], charIndex, cursorY,
                                    Graphics.LEFT | Graphics.TOP);
            
     charIndex += font.charWidth(DataTables.buffer[bufferRows]);
     
     bufferRows ++;
    }            
    
    g.setClip(0,0, getWidth(), getHeight());            
 }

 /**
  * This mirrors moveCursorUp but does not repaint the old or new row. When scrolling is needed it
  * uses drawTextBlock.
  */
 private void moveUpWithoutRedraw(Graphics g, Font font) {
  lineStartIndex = findLineStart(DataTables.cursorIndex);
     
     headerY = lineStartX[historyCount];
     
     history[historyCount] = lineStartIndex;
     
  if (cursorVisible) drawCursor(g);
  
  scanOrigin = DataTables.cursorIndex;
   
  while (DataTables.buffer[DataTables.cursorIndex] != '\t' && DataTables.buffer[DataTables.cursorIndex] != '\r')   DataTables.cursorIndex--;

  
  if(DataTables.buffer[DataTables.cursorIndex] == '\t')
  {
   cursorX = leftMargin;
   
   if(lineStartX[historyCount] != leftMargin)
   {
    lineStartX[historyCount] = leftMargin;
    
    markIndex = DataTables.cursorIndex;
    drawY = cursorY;
    
    drawCurrentLine(g);
   }
   return;
  }
  
  cursorY -= font.getHeight()+lineSpacing;
  if (cursorY < headerHeight) 
  {
    drawTextBlock(g);
  
    cursorY = headerHeight;
  }
    
    historyCount--;
    
    headerY = lineStartX[historyCount];
    
    DataTables.cursorIndex = findLineOfIndex(historyCount) + history[historyCount];
    
    for(int pos = DataTables.cursorIndex; DataTables.buffer[pos] != '\r' && DataTables.buffer[pos] != '\t'; pos --)
     headerY += font.charWidth(DataTables.buffer[pos]);
            
    cursorX = headerY;  
 }

        
 private void scrollMenuUp(Graphics g)
 {

  menuItemY -= font.getHeight();
  // Selection is at the top row: scroll the whole list instead
  if(menuItemY<menuPanelTop)
  {
    menuItemY += font.getHeight();
            
    if(cursorPos>0) 
    {
      cursorPos--;
      // The newly selected item becomes the first visible row.
      blockStart = cursorPos;

      drawRowsPanel(g, blockStart, cursorPos, menuPanelTop, menuItemY);
      return;
    }
            
    return;
  }

  menuItemY += font.getHeight();
        
  if(cursorPos == 0) return;
        
  // The old item is repainted in the normal colours, then the item above is repainted with the
  // highlight colours.
  g.setColor(13884671);
  g.fillRect(menuX, menuItemY, DataTables.menuWidth - 2, font.getHeight());

  g.setColor(255);
    
  g.drawString(clipToWidth(DataTables.menuItems[cursorPos][menuType][language]),
                         menuX, menuItemY, Graphics.LEFT|Graphics.TOP);        
            
  cursorPos--;
  menuItemY -= font.getHeight();
  g.setColor(65280);
  g.fillRect(menuX, menuItemY, DataTables.menuWidth - 2, font.getHeight());
        
  g.setColor(16777215);
    
  g.drawString(clipToWidth(DataTables.menuItems[cursorPos][menuType][language]),
                         menuX, menuItemY, Graphics.LEFT|Graphics.TOP);
 }

 /**
  * Only the first visibleRows items set the width. The widest of them is clamped to the screen
  * width.
  */
 private void computeMenuWidth()
 {
   drawX =font.stringWidth(DataTables.menuItems[0][menuType][language]);
   
   charIndex = 1;
   
   while(charIndex<visibleRows)
   {
    drawY = font.stringWidth(DataTables.menuItems[charIndex][menuType][language]);
    if(drawY>drawX) drawX = drawY;
    
    charIndex++;
   }
   DataTables.menuWidth = drawX;
   if(DataTables.menuWidth>getWidth()) DataTables.menuWidth = getWidth();
 }

 private void moveCursorDown(Graphics g, Font font) {
    int shifts = 0;    
    
    lineStartIndex = findLineStart(DataTables.cursorIndex);
        
    headerY = lineStartX[historyCount];
        
    history[historyCount] = lineStartIndex;
        
    if (cursorVisible) drawCursor(g);
        
  scanOrigin = DataTables.cursorIndex;
  
  // Standing on a '\r' means the next line begins after it. shifts records the step so it can be
  // undone on the last line.
  if(DataTables.buffer[DataTables.cursorIndex] == '\r')
  {
      DataTables.cursorIndex++;
   shifts = 1;
  }
   
  int lineEnd;
  for (lineEnd = DataTables.cursorIndex; DataTables.buffer[lineEnd] != '\f' && DataTables.buffer[lineEnd] != '\r'; lineEnd++) {}

  // Last line: nothing to move to
  if( DataTables.buffer[lineEnd] == '\f' ) 
  {
   if(shifts == 1)
   {
    DataTables.cursorIndex--;
   }
   return;
  }
  
  g.setColor(16777215);
  g.fillRect(leftMargin-1,cursorY, getWidth(), font.getHeight());
  g.setColor(0);
    
  DataTables.cursorIndex = scanOrigin;            

  while ((DataTables.buffer[DataTables.cursorIndex] != '\t') & (DataTables.buffer[DataTables.cursorIndex] != '\r'))   DataTables.cursorIndex--;
  
  DataTables.cursorIndex++;
  charIndex = lineStartX[historyCount];
       
  g.setClip(leftMargin,cursorY, getWidth(), font.getHeight());
   
  while ((DataTables.buffer[DataTables.cursorIndex] != '\f') & (DataTables.buffer[DataTables.cursorIndex] != '\r'))
  {
    g.drawChar(DataTables.buffer[DataTables.cursorIndex], charIndex, cursorY,
                                   Graphics.LEFT | Graphics.TOP);
           
    charIndex += font.charWidth(DataTables.buffer[DataTables.cursorIndex]);
       
    DataTables.cursorIndex ++;
  }            

  // The cursor is set to the first character of the next line, and cursorLineStart keeps that index before
  // cursorIndex is recomputed from history.
  DataTables.cursorIndex = lineEnd;
  DataTables.cursorIndex++;
        
  cursorLineStart = DataTables.cursorIndex;
  cursorY += font.getHeight()+lineSpacing;
    
  // history and lineStartX hold 200 entries, so historyCount must stay below 200.
  historyCount++;
  headerY = lineStartX[historyCount];
  DataTables.cursorIndex = findLineOfIndex(historyCount) + history[historyCount];
        
  // When the new row falls below bottomLimit, the text scrolls and the row goes back up one step.
  if (cursorY > bottomLimit) 
  {
   g.setClip(0,0, getWidth(), getHeight());

   scrollTextDown(g);
    
   cursorY -= font.getHeight()+lineSpacing;
  }
    
  for (int pos = DataTables.cursorIndex; DataTables.buffer[pos]!= '\r' && DataTables.buffer[pos]!= '\t'; pos --)
       headerY += font.charWidth(DataTables.buffer[pos]);
         
  cursorX = headerY;
    
  bufferRows = DataTables.cursorIndex;
    
  while ((DataTables.buffer[bufferRows] != '\t') & (DataTables.buffer[bufferRows] != '\r')) bufferRows --;
    
  bufferRows ++;
    
  charIndex = lineStartX[historyCount];
    
  g.setClip(leftMargin,cursorY, getWidth(), font.getHeight());
     
        
    g.setColor(backgroundColor);
    g.fillRect(leftMargin,cursorY, getWidth(),font.getHeight());
    g.setColor(0);
    
    while ((DataTables.buffer[bufferRows] != '\f') & (DataTables.buffer[bufferRows] != '\r'))
    {
     g.drawChar(DataTables.buffer[bufferRows], charIndex, cursorY,
                                    Graphics.LEFT | Graphics.TOP);
            
     charIndex += font.charWidth(DataTables.buffer[bufferRows]);
     bufferRows ++;
    }            
            
    g.setClip(0,0, getWidth(), getHeight());
  
 }

 
 /**
  * This mirrors moveCursorDown without repainting rows. When scrolling is needed it uses
  * drawTextBackward.
  */
 private void moveDownWithoutRedraw(Graphics g, Font font) {
    int shifts = 0;    
    
    lineStartIndex = findLineStart(DataTables.cursorIndex);
        
    headerY = lineStartX[historyCount];
        
    history[historyCount] = lineStartIndex;
        
    if (cursorVisible) drawCursor(g);
        
  scanOrigin = DataTables.cursorIndex;
  
  if(DataTables.buffer[DataTables.cursorIndex] == '\r')
  {
      DataTables.cursorIndex++;
   shifts = 1;
  }
   
  int lineEnd;
  for (lineEnd = DataTables.cursorIndex; DataTables.buffer[lineEnd] != '\f' && DataTables.buffer[lineEnd] != '\r'; lineEnd++) {}

  if( DataTables.buffer[lineEnd] == '\f' ) 
  {
   if(shifts == 1)
   {
    DataTables.cursorIndex--;
   }
   return;
  }

  DataTables.cursorIndex = lineEnd;
  DataTables.cursorIndex++;
        
  cursorLineStart = DataTables.cursorIndex;
  cursorY += font.getHeight()+lineSpacing;
    
  historyCount++;
  headerY = lineStartX[historyCount];
  DataTables.cursorIndex = findLineOfIndex(historyCount) + history[historyCount];
        
  if (cursorY > bottomLimit) 
  {

   drawTextBackward(g);
    
   cursorY -= font.getHeight()+lineSpacing;
  }
    
  for (int pos = DataTables.cursorIndex; DataTables.buffer[pos]!= '\r' && DataTables.buffer[pos]!= '\t'; pos --)
       headerY += font.charWidth(DataTables.buffer[pos]);
         
  cursorX = headerY;
 }

 private void scrollMenuDown(Graphics g)
 {

  menuItemY += font.getHeight();
  // Selection is at the bottom row: scroll the whole list instead
  if(menuItemY>=menuPanelTop+visibleRows*font.getHeight())
  {
    menuItemY -= font.getHeight();
            
    // The list never advances past menuSizes for the current table.
    if((cursorPos+1)<menuSizes[menuType])
    {
     cursorPos++;
     // The new item becomes the last visible row. For example, cursorPos 8 with 6 rows shows
     // items 3 to 8.
     blockStart = cursorPos-visibleRows+1;

     drawRowsPanel(g, blockStart, cursorPos, menuPanelTop, menuItemY);    
     return;
    }
    return;
  }

  menuItemY -= font.getHeight();            
  g.setColor(13884671);
  g.fillRect(menuX, menuItemY, DataTables.menuWidth - 2, font.getHeight());
  g.setColor(255);
    
  g.drawString(clipToWidth(DataTables.menuItems[cursorPos][menuType][language]),
                         menuX, menuItemY, Graphics.LEFT|Graphics.TOP);
        
  cursorPos++;
  menuItemY += font.getHeight();
  g.setColor(65280);
  g.fillRect(menuX, menuItemY, DataTables.menuWidth - 2, font.getHeight());
        
  g.setColor(16777215);
        
  g.drawString(clipToWidth(DataTables.menuItems[cursorPos][menuType][language]),
                         menuX, menuItemY, Graphics.LEFT|Graphics.TOP);    
 }

 private void parseDigitSetting()
 {
  // buffer[1] is the first character after the '\t' start marker. In an empty buffer it is '\f',
  // so parsing fails and nothing changes.
  currentText = "" + DataTables.buffer[1];
  try 
  {
   charIndex = Integer.parseInt(currentText);
  } catch (NumberFormatException e) 
  {
   return;
  }
  
  // digitSetting keeps values 0 and 1, but only values 2 to 9 reach polyOrder and reset the buffer
  // flag and background.
  digitSetting = charIndex;
  
  if (digitSetting < 2 ||
               digitSetting > 9) return;
  
  polyOrder = digitSetting;
    
  inInput = false;
  backgroundColor = 0x00ffffff;
 }

       
 private void saveState()
 {
  savedLeftMargin = leftMargin;
  savedHeaderHeight = headerHeight;
  savedCursorX = cursorX;
  savedCursorY = cursorY;
  savedColor = backgroundColor;
  // savedCursorIndex holds the saved cursorIndex.
  savedCursorIndex = DataTables.cursorIndex;
  savedCellEditing = DataTables.editing;
  // These flags are stored under names that differ from their sources. Any restore must pair them
  // the same way.
  savedMatrixResultShown = matrixResultShown;
  savedMatrixShown = matrixShown;
  savedEditingMatrix = editingMatrix;
  savedComputed = computed;
  
  savedSelCol = selCol;
  savedSelRow = selRow;
  savedVisibleColumn = visibleColumn;
  savedVisibleRow = visibleRow;
  savedTitle = title;
 }

 private void drawCaption(Graphics g)
    {
        //Draw title
         g.setFont(font); 
         
    g.setColor(0);
    g.drawString(caption,
                    leftMargin, headerHeight, Graphics.LEFT|Graphics.TOP);                
    
    g.setColor(backgroundColor);
    cursorY = headerHeight;
    
    cursorX = leftMargin + font.stringWidth(caption);
    
    // The fill starts after the caption, so the caption just drawn is not overwritten.
    g.fillRect(cursorX,cursorY, getWidth(),font.getHeight());
 }

        
 // An empty buffer: '\t' marks the start of the text, '\f' its end
 private static void resetBuffer()
 {
  inInput = true;
  DataTables.buffer[0] = '\t';
  DataTables.buffer[1] = '\f';
  DataTables.cursorIndex = 0;
 }

 private void drawArrowSoftKeys(Graphics g)
 {
  g.setColor(0x00ffffff);
  // The bottom strip, one font height tall, is cleared to white before the keys are drawn.
  g.fillRect(0,
                     getHeight()-font.getHeight(),
                        getWidth(),
                        font.getHeight());

  if (!inInput && !functionListShown) 
  {
   Image backImage = TextInputMIDlet.BackToScreen; 
   
   try 
   {
    drawImageAt(g, backImage,
                    getWidth()-backImage.getWidth(),
                    getHeight()-backImage.getHeight());

    // This is half the free width in the right half beside Clear and Done. For example, width 240,
    // Clear 40 and Done 30 give (120 - 40 - 15) / 2 = 32.
    arrowSlotWidth = (getWidth()/2 - TextInputMIDlet.Clear.getWidth() - (TextInputMIDlet.Done.getWidth()/2) )/2;

    // This centres an arrow in its slot. For example, a 16-pixel arrow in a 32-pixel slot gives a
    // gap of 8.
    buttonGap = (arrowSlotWidth - TextInputMIDlet.ArrowR.getWidth()) / 2; 
           
    // ArrowR sits just right of the centred Done image. With the numbers above, (240 + 30) / 2 + 8
    // = 143.
    buttonX = ( getWidth() + TextInputMIDlet.Done.getWidth() ) / 2 + buttonGap;
    
    drawImageAt(g, TextInputMIDlet.ArrowR, buttonX,
    getHeight() - TextInputMIDlet.ArrowR.getHeight());

    buttonX = arrowSlotWidth + buttonGap + getWidth()/2 + (TextInputMIDlet.Done.getWidth() / 2);
    
    drawImageAt(g, TextInputMIDlet.ArrowL, buttonX,  
             getHeight() - TextInputMIDlet.ArrowL.getHeight()); 
    
    // The left half is laid out the same way, using the BackToScreen width in place of Clear.
    arrowSlotWidth = (getWidth()/2 - TextInputMIDlet.BackToScreen.getWidth() - (TextInputMIDlet.Done.getWidth()/2) )/2;

    buttonGap = (arrowSlotWidth - TextInputMIDlet.ArrowU.getWidth()) / 2; 
           
    buttonX = TextInputMIDlet.BackToScreen.getWidth() + buttonGap;
    
    drawImageAt(g, TextInputMIDlet.ArrowU, buttonX,
                   getHeight() - TextInputMIDlet.ArrowU.getHeight()); 
                
    buttonX = arrowSlotWidth + buttonGap + TextInputMIDlet.BackToScreen.getWidth();

    drawImageAt(g, TextInputMIDlet.ArrowD, buttonX,
                   getHeight() - TextInputMIDlet.ArrowD.getHeight()); 
    
   } catch(Exception e) 
   {
    // A null image throws inside the try, so the remaining keys are skipped. Images already drawn
    // stay on screen.
    return;
   }
  
  } else 
   {
    try 
    {
     drawImageAt(g, TextInputMIDlet.BackToScreen,
                    getWidth()-TextInputMIDlet.BackToScreen.getWidth(),
                    getHeight()-TextInputMIDlet.BackToScreen.getHeight());
    } catch(Exception e) 
      {
      }  
   }
 }

 private static void drawImageAt(Graphics g, 
                                Image image, int x, int y) 
 {
  // The image bounds are filled first, so transparent pixels show this colour and not what was
  // under them.
  g.setColor(13884671);
  g.fillRect(x,
                     y,
                        image.getWidth(),
                        image.getHeight());

  g.drawImage(image, x, y, 
              Graphics.TOP | Graphics.LEFT);    
 }

 private void drawInputFooter(Graphics g)
 {
  // Soft keys are painted last, so their white strip and images cover anything drawn earlier in
  // that row.
  paintFooter(g);
  drawArrowSoftKeys(g);
 }

    /**
     * Returns all mode flags to idle, including the static ones shared by every instance. It then
     * marks the canvas ready, goes to homeScreen and asks for a repaint. upperCase is set to true,
     * not false.
     */
    private void resetState() {
        this.pointerPending = false;
        this.savedKeypadShown = false;
        this.bodyDrawn = false;
        this.busy = false;
        GraphCanvas.statisticsMode = false;
        GraphCanvas.editMode = false;
        GraphCanvas.pasteMode = false;
        GraphCanvas.inputLocked = false;
        this.finished = false;
        this.inputStarted = false;
        this.tableFocused = false;
        this.aboutShown = false;
        this.flashPending = false;
        GraphCanvas.keypadShown = false;
        this.drawn = false;
        this.cursorVisible = false;
        GraphCanvas.upperCase = true;
        GraphCanvas.paused = false;
        this.active = false;
        this.keyPending = false;
        this.menuOpen = false;
        GraphCanvas.touchGrid = false;
        this.keyTyped = false;
        this.hasDetail = false;
        this.errorShown = false;
        this.gridConfirmed = false;
        GraphCanvas.errorFlag = false;
        this.gridMode = false;
        this.fitFailed = false;
        GraphCanvas.interpolationMode = false;
        this.determinantMode = false;
        this.inverseMode = false;
        this.savedMatrixResultShown = false;
        this.savedMatrixShown = false;
        this.savedEditingMatrix = false;
        this.transposeMode = false;
        this.editingMatrixA = false;
        this.matrixResultShown = false;
        this.editingMatrix = false;
        this.matrixShown = false;
        GraphCanvas.matrixMode = false;
        this.paramEntry = false;
        this.plotting = false;
        this.fitGraphShown = false;
        this.functionListShown = false;
        this.nonLinear = false;
        GraphCanvas.moduleOpen = false;
        this.layoutDone = false;
        this.resultTextShown = false;
        this.divideMode = false;
        this.undoAvailable = false;
        this.redoAvailable = false;
        this.keysLocked = false;
        this.computed = false;
        GraphCanvas.inInput = false;
        GraphCanvas.keypadShown = false;
        this.active = false;
        this.gridMode = false;
        this.gridConfirmed = false;
        this.tableFocused = false;
        GraphCanvas.matrixMode = false;
        this.matrixShown = false;
        GraphCanvas.errorFlag = false;
        this.plotting = false;
        this.editingMatrix = false;
        GraphCanvas.moduleOpen = false;
        GraphCanvas.interpolationMode = false;
        this.hasDetail = false;
        this.functionListShown = false;
        this.fitGraphShown = false;
        this.resultTextShown = false;
        GraphCanvas.statisticsMode = false;
        this.drawn = false;
        this.paramEntry = false;
        this.plotShown = false;
        this.redoAvailable = false;
        this.finished = false;
        this.drawPending = false;
        this.nonLinear = false;
        this.fitGraphShown = false;
        this.plotShown = false;
        this.keysLocked = false;
        GraphCanvas.touchGrid = false;
        this.menuOpen = false;
        this.computed = false;
        this.homeLayoutDrawn = false;
        GraphCanvas.inInput = false;
        this.homeScreen = false;
        this.multiLinear = false;
        this.homeScreen = true;
        this.operation = this.savedOperation;
        this.repaint();
    }

    private void drawInputTitle(Graphics g) {
        this.backgroundColor = 0xF0F000;
        // In drawPending mode only the bottom strip is repainted and headerHeight becomes one font
        // line. Otherwise the whole screen is cleared and a title bar is drawn.
        if (this.drawPending) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, this.getHeight() - font.getHeight(),
                       this.getWidth(), font.getHeight());
            this.headerHeight = font.getHeight();
        } else {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0x525252);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                   Font.SIZE_SMALL));
            // The title bar is the bold small font height plus 2, and the title is centred at y 1.
            int height = g.getFont().getHeight() + 2;
            g.fillRect(0, 0, this.getWidth(), height);
            g.setColor(0xFFFFFF);
            g.drawString(this.currentText,
                         this.getWidth() / 2,
                         1, Graphics.HCENTER | Graphics.TOP);
            this.headerHeight = height;
            // Restores the shared font after the bold title.
            g.setFont(font);
        }
    }

    private void drawPageWithBody(Graphics g) {
        // The text page is drawn first and drawInputFooter on top of it. Afterwards the page counts as
        // drawn and no longer open.
        this.paintGrid(g);
        this.drawInputFooter(g);
        GraphCanvas.inInput = true;
        this.computed = false;
    }

    private void drawResultMessage(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0x525252);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                               Font.SIZE_SMALL));
        int height = g.getFont().getHeight() + 2;
        g.fillRect(0, 0, this.getWidth(), height);
        // The message is drawn 4 pixels below the title bar.
        this.drawY = height + 4;
        g.setColor(0xFFFFFF);
        g.setColor(0xFFFFFF);
        g.drawString(DataTables.errorTitles[GraphCanvas.language],
                     this.getWidth() / 2,
                     1,
                     Graphics.HCENTER | Graphics.TOP);
        this.drawBackButton(g);
        // Drawing the message clears errorFlag.
        GraphCanvas.errorFlag = false;
        g.setColor(0xFF0000);
        g.drawString(new StringBuffer().append(this.currentText).append("!!").toString(),
                     0, this.drawY, Graphics.LEFT | Graphics.TOP);
    }

    private void drawFooterWithBackImage(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.paintFooter(g);
        g.setColor(0xD3DCFF);
        g.fillRect(0, this.getHeight() - font.getHeight(), this.getWidth(),
                   font.getHeight());
        // Any exception while drawing the image, including one from a null image, is dropped so
        // the footer bar still shows.
        try {
            // The image is placed by its own size so that it sits in the bottom-right corner.
            g.drawImage(TextInputMIDlet.BackToScreen,
                        this.getWidth() - TextInputMIDlet.BackToScreen.getWidth(),
                        this.getHeight()
                        - TextInputMIDlet.BackToScreen.getHeight(),
                        Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
        }
        g.setColor(0x525252);
        // Leaves the bold small font and the dark colour set for the caller.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                               Font.SIZE_SMALL));
    }

    /**
     * Appends DataTables.coefficients[term] as text at DataTables.cursorIndex and leaves
     * cursorIndex just past it. No separator or end marker is written.
     */
    private void storeFormattedValue(int term) {
        String s = Double.toString(DataTables.coefficients[term]);
        this.textLength = s.length();
        s.getChars(0, this.textLength, DataTables.lineBuffer, 0);
        // '\n' ends the digits in lineBuffer, so lineBuffer needs room for the text plus one.
        // Example: 2.5 becomes "2.5", textLength 3, with '\n' at index 3.
        DataTables.lineBuffer[this.textLength] = '\n';
        // The copy below stops at the first '\n', so whatever trimNumberExponent leaves before it
        // is what gets appended.
        this.trimNumberExponent();
        this.bufferRows = 0;
        // append the formatted number to the equation buffer
        while (DataTables.lineBuffer[this.bufferRows] != '\n') {
            DataTables.buffer[DataTables.cursorIndex] =
                    DataTables.lineBuffer[this.bufferRows];
            ++DataTables.cursorIndex;
            ++this.bufferRows;
        }
    }

    /**
     * Lists the equations held in DataTables.buffer, one row each. The buffer starts with
     * a '\t' marker at index 0, separates equations with '\r' and ends at '\f', so drawing starts
     * at index 1.
     */
    private void drawEquationList(Graphics g) {
        if (this.cursorVisible) {
            this.drawCursor(g);
        }
        g.setFont(font);
        this.lineTotal = 1;
        this.backgroundColor = 0xF0F000;
        // charIndex briefly holds the old header height so bottomLimit can be measured from it
        // before headerHeight grows by one row.
        this.charIndex = this.headerHeight;
        this.headerHeight += font.getHeight() + this.lineSpacing;
        // Equation text starts after the width of this fixed label, however many digits the drawn
        // "eqN: " label has.
        this.leftMargin = font.stringWidth("eq=  ");
        // Rows stop above the footer line. Example: height 320, font 16 and old header 18 give a
        // limit of 286.
        this.bottomLimit = this.getHeight() - font.getHeight()
                           - this.charIndex;
        this.seriesIndex = 1;
        this.charIndex = 0;
        this.drawY = this.headerHeight;
        DataTables.cursorIndex = 1;
        while (DataTables.buffer[DataTables.cursorIndex] != '\f'
                && this.drawY < this.bottomLimit) {
            g.setColor(DataTables.classColors[this.seriesIndex]);
            // Each row is font height plus lineSpacing tall. With font 16 and spacing 4, the third
            // row sits 40 pixels below headerHeight.
            g.drawString(new StringBuffer().append("eq")
                         .append(Integer.toString(this.charIndex + 1))
                         .append(": ").toString(), 0,
                         this.headerHeight + this.charIndex * (font.getHeight() + this.lineSpacing),
                         Graphics.LEFT | Graphics.TOP);
            g.setColor(this.backgroundColor);
            g.fillRect(this.leftMargin,
                       this.headerHeight + this.charIndex * (font.getHeight() + this.lineSpacing),
                       this.getWidth(), font.getHeight());
            g.setColor(0x000000);
            this.drawX = this.leftMargin;
            while (DataTables.buffer[DataTables.cursorIndex] != '\r'
                    && DataTables.buffer[DataTables.cursorIndex] != '\f') {
                g.drawChar(DataTables.buffer[DataTables.cursorIndex],
                           this.drawX, this.drawY,
                           Graphics.LEFT | Graphics.TOP);
                this.drawX += font.charWidth(DataTables.buffer[DataTables.cursorIndex]);
                ++DataTables.cursorIndex;
            }
            // Steps over the separator so the next row starts on its first character. At '\f' the
            // index stays put and the outer loop ends.
            if (DataTables.buffer[DataTables.cursorIndex] == '\r') {
                ++DataTables.cursorIndex;
            }
            ++this.charIndex;
            this.drawY = this.headerHeight
                         + this.charIndex * (font.getHeight() + this.lineSpacing);
            // lineTotal starts at 1, so after the loop it is one more than the number of rows
            // drawn.
            ++this.lineTotal;
            ++this.seriesIndex;
        }
        this.cursorX = this.leftMargin;
        this.cursorY = this.headerHeight;
        DataTables.cursorIndex = 0;
        this.textStartX = this.leftMargin;
        this.highlightShown = true;
        this.resultTextShown = true;
        this.charIndex = 0;
        // Clears the start x and history entry of every drawn row plus one.
        while (this.charIndex < this.lineTotal) {
            this.lineStartX[this.charIndex] = this.leftMargin;
            this.history[this.charIndex] = 0;
            ++this.charIndex;
        }
        this.historyCount = 0;
    }

    /**
     * Scans up to 100 table rows for the value ranges, draws the axis and points, then either
     * shows a degree error or fits and draws curves. fitGraphShown is set on every path.
     */
    private void drawGraphResults(Graphics g) {
        double max;
        double min;
        this.drawFooterWithBackImage(g);
        this.drawArrowSoftKeys(g);
        // Column 0 of a row holds the x value and columns 1 to 4 hold the y series. Cell text runs
        // from index 1 up to the '\f' marker.
        this.sampleIndex = 0;
        while (this.sampleIndex < 100) {
            this.seriesIndex = 0;
            this.cellNumber = this.sampleIndex * this.tableColumns + this.seriesIndex + 1;
            this.bufferRows = 1;
            this.currentText = "";
            while (DataTables.cellTexts[this.cellNumber].charAt(this.bufferRows) != '\f') {
                this.currentText +=
                        DataTables.cellTexts[this.cellNumber].charAt(this.bufferRows);
                ++this.bufferRows;
            }
            // A row whose x cell is empty is skipped entirely, including its y cells.
            if (!this.currentText.equals("")) {
                this.currentValue = Double.parseDouble(this.currentText);
                // Row 0 seeds the ranges. If its cell is empty, the ranges keep whatever values
                // they held before.
                if (this.sampleIndex == 0) {
                    this.minValue = this.currentValue;
                    this.maxValue = this.currentValue;
                } else if (this.currentValue > this.maxValue) {
                    this.maxValue = this.currentValue;
                } else if (this.currentValue < this.minValue) {
                    this.minValue = this.currentValue;
                }
                this.seriesIndex++;
                while (this.seriesIndex < 5) {
                    this.cellNumber = this.sampleIndex * this.tableColumns + this.seriesIndex + 1;
                    this.bufferRows = 1;
                    this.currentText = "";
                    while (DataTables.cellTexts[this.cellNumber].charAt(this.bufferRows) != '\f') {
                        this.currentText +=
                                DataTables.cellTexts[this.cellNumber].charAt(this.bufferRows);
                        ++this.bufferRows;
                    }
                    if (!this.currentText.equals("")) {
                        this.columnValue = Double.parseDouble(this.currentText);
                        if (this.sampleIndex == 0) {
                            this.minValues[this.seriesIndex] = this.columnValue;
                            this.maxValues[this.seriesIndex] = this.columnValue;
                        } else if (this.columnValue > this.maxValues[this.seriesIndex]) {
                            this.maxValues[this.seriesIndex] = this.columnValue;
                        } else if (this.columnValue < this.minValues[this.seriesIndex]) {
                            this.minValues[this.seriesIndex] = this.columnValue;
                        }
                    }
                    this.seriesIndex++;
                }
            }
            this.sampleIndex++;
        }
        // The y range covers series 1 to 4 together. Index 0 of these arrays is not used.
        min = this.minValues[1];
        max = this.maxValues[1];
        for (this.seriesIndex = 2; this.seriesIndex < 5; this.seriesIndex++) {
            if (this.minValues[this.seriesIndex] < min) {
                min = this.minValues[this.seriesIndex];
            }
            if (this.maxValues[this.seriesIndex] > max) {
                max = this.maxValues[this.seriesIndex];
            }
        }
        this.minY = min;
        this.maxY = max;
        g.setColor(0xD3DCFF);
        g.fillRect(0, 0, this.getWidth(), g.getFont().getHeight() + 2);
        g.setColor(0x000000);
        g.drawString("Resulted Graph", this.getWidth() / 2, 1,
                     Graphics.HCENTER | Graphics.TOP);
        g.setFont(font);
        g.setColor(0x0000FF);
        this.seriesIndex = 1;
        this.drawAxes(g);
        g.setColor(0xFF0000);
        this.plotPoints(g);
        // In nonLinear mode the degree check uses 3. Otherwise a polyOrder above 1 uses 3, and any
        // other polyOrder uses 2.
        if (this.nonLinear == true) {
            if (this.allClassesBelow(3)) {
                this.currentText = DataTables.highDegreeErrors[GraphCanvas.language];
                this.drawResultMessage(g);
                this.fitFailed = true;
                this.fitGraphShown = true;
                return;
            } else {
                this.polyOrder = 1;
                // Resets the equation list to empty: the start marker followed at once by the end
                // marker.
                DataTables.buffer[0] = '\t';
                DataTables.buffer[1] = '\f';
                this.seriesIndex = 1;
                if (this.nonLinearModel == 1) {
                    while (this.seriesIndex < 5) {
                        this.seriesIndex++;
                    }
                }
                if (this.nonLinearModel == 2) {
                    while (this.seriesIndex < 5) {
                        this.seriesIndex++;
                    }
                }
                if (this.nonLinearModel == 3) {
                    while (this.seriesIndex < 5) {
                        this.seriesIndex++;
                    }
                }
                this.fitGraphShown = true;
                return;
            }
        } else {
            if (this.polyOrder > 1) {
                if (this.allClassesBelow(3)) {
                    this.currentText = DataTables.highDegreeErrors[GraphCanvas.language];
                    this.drawResultMessage(g);
                    this.fitFailed = true;
                    this.fitGraphShown = true;
                    return;
                }
            } else {
                if (this.allClassesBelow(2)) {
                    this.currentText = DataTables.lowDegreeErrors[GraphCanvas.language];
                    this.drawResultMessage(g);
                    this.fitFailed = true;
                    this.fitGraphShown = true;
                    return;
                }
            }
            // Resets the equation list to empty before any fitted equations are added.
            DataTables.buffer[0] = '\t';
            DataTables.buffer[1] = '\f';
            // A series is fitted and drawn only when its coefficient count is above 1 and
            // polyOrder is at most 1.
            for (this.seriesIndex = 1; this.seriesIndex < 5; this.seriesIndex++) {
                if (this.polyOrder <= 1) {
                    if (this.sampleCounts[this.seriesIndex] > 1) {
                        this.fitPolynomial(g, 1);
                        this.drawFunctionCurve(g);
                    }
                }
            }
            this.fitGraphShown = true;
        }
    }

    /**
     * Moves the cursor of one cell back by one character and redraws the affected text. cellCursor
     * indexes the cell string, whose index 0 is the '\t' start marker.
     */
    private void deleteCellChar(Graphics g, int row, int col) {
        this.cellLeft = this.visibleColumn * this.cellWidth + this.originX;
        this.cellRight = this.cellLeft + this.cellWidth;
        this.cellNumber = row * this.tableColumns + col + 1;
        // With the cursor on the start marker there is nothing before it, so nothing changes.
        if (DataTables.cellTexts[this.cellNumber].charAt(
                    DataTables.cellCursor[this.cellNumber]) == '\t') {
            return;
        }
        // Tests whether stepping left by the width of the character under the cursor would cross
        // the cell's left edge.
        if (this.cellLeft + DataTables.cursorOffsets[this.cellNumber]
                - font.charWidth(DataTables.cellTexts[this.cellNumber].charAt(
                                     DataTables.cellCursor[this.cellNumber]))
                < this.cellLeft) {
            // the cursor would leave the cell: scroll the text and redraw it
            this.removeCharFromCellText();
            // A larger textOffsets entry draws the text further right. The shift is half the cell
            // width, so cellWidth 40 moves the text 20 pixels.
            DataTables.textOffsets[this.cellNumber] += (this.cellRight - this.cellLeft) / 2;
            g.setColor(0xFFFFFF);
            g.fillRect(this.cellLeft + 1, this.cursorY + 1,
                       this.cellRight - this.cellLeft - 1, font.getHeight() - 1);
            // The clip keeps the shifted text inside the cell borders and is still set when the
            // method returns.
            g.setClip(this.cellLeft + 1, this.cursorY,
                      this.cellRight - this.cellLeft - 1, font.getHeight());
            this.drawX = DataTables.textOffsets[this.cellNumber] + this.cellLeft;
            g.setColor(0x000000);
            this.charIndex = 1;
            while (DataTables.cellTexts[this.cellNumber].charAt(this.charIndex) != '\f') {
                g.drawChar(DataTables.cellTexts[this.cellNumber].charAt(this.charIndex),
                           this.drawX, this.cursorY + 1,
                           Graphics.LEFT | Graphics.TOP);
                // cellCursor is not decremented yet, so this puts the cursor just right of the
                // character at the index the cursor will hold after the decrement below.
                if (DataTables.cellCursor[this.cellNumber] == this.charIndex + 1) {
                    this.cursorX = this.drawX
                                   + font.charWidth(DataTables.cellTexts[this.cellNumber].charAt(this.charIndex));
                    DataTables.cursorOffsets[this.cellNumber] = this.cursorX - this.cellLeft;
                }
                this.drawX += font.charWidth(DataTables.cellTexts[this.cellNumber].charAt(this.charIndex));
                ++this.charIndex;
            }
        } else {
            DataTables.cursorOffsets[this.cellNumber] -=
                    font.charWidth(DataTables.cellTexts[this.cellNumber].charAt(
                                       DataTables.cellCursor[this.cellNumber]));
            this.cursorX = DataTables.cursorOffsets[this.cellNumber] + this.cellLeft;
            g.setColor(0xFFFFFF);
            // Only the part from the new cursor x to the cell's right edge is cleared and redrawn.
            // Text left of it stays as drawn.
            g.fillRect(this.cellLeft + DataTables.cursorOffsets[this.cellNumber],
                       this.cursorY + 1,
                       this.cellRight - this.cellLeft - DataTables.cursorOffsets[this.cellNumber],
                       font.getHeight() - 1);
            this.removeCharFromCellText();
            this.charIndex = DataTables.cellCursor[this.cellNumber];
            this.drawX = DataTables.cursorOffsets[this.cellNumber] + this.cellLeft;
            g.setColor(0x000000);
            g.setClip(this.cellLeft + 1, this.cursorY,
                      this.cellRight - this.cellLeft - 1, font.getHeight());
            while (DataTables.cellTexts[this.cellNumber].charAt(this.charIndex) != '\f') {
                g.drawChar(DataTables.cellTexts[this.cellNumber].charAt(this.charIndex),
                           this.drawX, this.cursorY + 1,
                           Graphics.LEFT | Graphics.TOP);
                this.drawX += font.charWidth(DataTables.cellTexts[this.cellNumber].charAt(this.charIndex));
                ++this.charIndex;
            }
        }
        // Both paths decrement last because both read the character at the old cursor index first.
        --DataTables.cellCursor[this.cellNumber];
    }

    /**
     * Empties one cell to the two markers "\t\f" and puts its cursor on the start marker. Its text
     * and cursor sit 2 pixels in from the cell's left edge.
     */
    private void clearCell(Graphics g, int row, int col) {
        this.cellLeft = this.visibleColumn * this.cellWidth + this.originX;
        this.cellRight = this.cellLeft + this.cellWidth;
        // Cells are stored row by row, one past the computed index. Example: row 2, column 3 with
        // tableColumns 6 is cell 16.
        this.cellNumber = row * this.tableColumns + col + 1;
        DataTables.cellCursor[this.cellNumber] = 0;
        DataTables.textOffsets[this.cellNumber] = 2;
        DataTables.cursorOffsets[this.cellNumber] = 2;
        g.setColor(0xFFFFFF);
        g.fillRect(this.cellLeft + 1, this.cursorY + 1,
                   this.cellRight - this.cellLeft - 1,
                   font.getHeight() - 1);
        DataTables.cellTexts[this.cellNumber] = "";
        DataTables.cellTexts[this.cellNumber] += '\t';
        DataTables.cellTexts[this.cellNumber] += '\f';
    }

    /**
     * Copies back the saved fields, takes DataTables.cursorIndex from savedCursorIndex and takes
     * DataTables.editing from savedCellEditing. The saved values must have been stored before this runs.
     */
    private void restoreSavedState() {
        this.leftMargin = this.savedLeftMargin;
        this.headerHeight = this.savedHeaderHeight;
        this.cursorX = this.savedCursorX;
        this.cursorY = this.savedCursorY;
        this.backgroundColor = this.savedColor;
        DataTables.cursorIndex = this.savedCursorIndex;
        DataTables.editing = this.savedCellEditing;
        this.matrixResultShown = this.savedMatrixResultShown;
        this.matrixShown = this.savedMatrixShown;
        this.editingMatrix = this.savedEditingMatrix;
        this.title = this.savedTitle;
        this.selCol = this.savedSelCol;
        this.selRow = this.savedSelRow;
        this.visibleColumn = this.savedVisibleColumn;
        this.visibleRow = this.savedVisibleRow;
        this.computed = this.savedComputed;
    }

    private void drawMenuFrame(Graphics g) {
        this.drawSoftKeys(g);
        g.setColor(0x0000FF);
        g.fillRect(0, 0, 100, 100);
        this.computeMenuWidth();
        // The row grid sits above the footer line. Example: height 320, font 16 and 6 visible rows
        // put it at 208.
        this.menuPanelTop = this.getHeight() - font.getHeight()
                       - this.visibleRows * font.getHeight();
        this.menuItemY = this.menuPanelTop;
        this.menuX = 0;
        this.blockStart = 0;
        this.cursorPos = 0;
    }

    // Counts the characters from the given index back to the previous line start.
    private static int findLineStart(int charindex) {
        int i = 0;
        // The empty loop leaves i at charindex + 1 and the decrement brings it back, so the scan
        // starts at charindex itself.
        for (; i <= charindex; i++) {
        }
        --i;
        int linelen = 0;
        // Walks left to the previous '\r' or the '\t' start marker, without counting the marker.
        // Example: for "\tab\rcd", index 5 ('d') gives 2, and an index sitting on '\r' gives 0.
        // charindex must be at least 0.
        while (DataTables.buffer[i] != '\r'
                && DataTables.buffer[i] != '\t') {
            --i;
            ++linelen;
        }
        return linelen;
    }

    /**
     * Redraws the line at cursorY from lineStartX[historyCount], reading the buffer from index 1
     * to the first '\r' or '\f'. On return the clip is still set to this line and
     * DataTables.cursorIndex is 0.
     */
    private void drawCurrentLine(Graphics g) {
        g.setColor(this.backgroundColor);
        g.fillRect(this.leftMargin, this.cursorY, this.getWidth(),
                   font.getHeight());
        g.setColor(0x000000);
        this.drawX = this.lineStartX[this.historyCount];
        this.cellIndex = 1;
        g.setClip(this.leftMargin, this.cursorY, this.getWidth(),
                  font.getHeight());
        while (DataTables.buffer[this.cellIndex] != '\f'
                && DataTables.buffer[this.cellIndex] != '\r') {
            g.drawChar(DataTables.buffer[this.cellIndex],
                       this.drawX, this.cursorY,
                       Graphics.LEFT | Graphics.TOP);
            this.drawX += font.charWidth(DataTables.buffer[this.cellIndex]);
            ++this.cellIndex;
        }
        this.cursorX = this.lineStartX[this.historyCount];
        DataTables.cursorIndex = 0;
    }

    private void scrollTextUp(Graphics g) {
        if (this.highlightShown) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, this.headerHeight, this.getWidth(),
                       this.getHeight() - font.getHeight() - this.headerHeight);
            // Walks back from DataTables.cursorIndex to the break that begins the current line.
            // Reaching '\t' means this is the first line and there is nothing above it.
            this.charIndex = DataTables.cursorIndex;
            while (DataTables.buffer[this.charIndex] != '\r'
                    && DataTables.buffer[this.charIndex] != '\t') {
                --this.charIndex;
            }
            if (DataTables.buffer[this.charIndex] == '\t') {
                return;
            }
            // Walks back again to the break before the previous line. The increment then lands on
            // that line's first character, which is kept in topLineStart.
            do {
                --this.charIndex;
            } while (DataTables.buffer[this.charIndex] != '\r'
                     && DataTables.buffer[this.charIndex] != '\t');
            ++this.charIndex;
            this.topLineStart = this.charIndex;
            this.drawLineNumbersFromCurrent(g);
            this.drawVisibleLines(g);
        }
    }

    private void scrollTextDown(Graphics g) {
        if (this.highlightShown) {
            this.charIndex = this.topLineStart;
            // Walks forward from topLineStart to the end of its line. '\f' means this is the last line,
            // and the method returns before clearing anything.
            while (DataTables.buffer[this.charIndex] != '\r'
                    && DataTables.buffer[this.charIndex] != '\f') {
                ++this.charIndex;
            }
            if (DataTables.buffer[this.charIndex] == '\f') {
                return;
            }
            g.setColor(0xFFFFFF);
            g.fillRect(0, this.headerHeight, this.getWidth(),
                       this.getHeight() - font.getHeight() - this.headerHeight);
            // Steps past the '\r' so topLineStart holds the first character of the next line.
            ++this.charIndex;
            this.topLineStart = this.charIndex;
            this.drawLineNumbersFromFirst(g);
            this.drawLinesWithCursor(g);
        }
    }

    private void drawLineNumbersFromCurrent(Graphics g) {
        if (this.gridConfirmed) {
            return;
        }
        // Numbering starts at historyCount, shown one-based, and each row's text area is blanked
        // to white.
        this.charIndex = this.historyCount - 1;
        this.bufferRows = 0;
        this.drawY = this.headerHeight
                     + this.bufferRows * (font.getHeight() + this.lineSpacing);
        while (this.charIndex <= this.lineTotal + 1
                && this.drawY < this.bottomLimit) {
            g.setColor(0x000000);
            g.drawString(new StringBuffer().append(Integer.toString(this.charIndex + 1))
                         .append(".").toString(), 0,
                         this.headerHeight + this.bufferRows * (font.getHeight() + this.lineSpacing),
                         Graphics.LEFT | Graphics.TOP);
            g.setColor(0xFFFFFF);
            g.fillRect(this.leftMargin,
                       this.headerHeight + this.bufferRows * (font.getHeight() + this.lineSpacing),
                       this.getWidth(), font.getHeight());
            ++this.charIndex;
            ++this.bufferRows;
            this.drawY = this.headerHeight
                         + this.bufferRows * (font.getHeight() + this.lineSpacing);
        }
    }

    private void drawLineNumbersFromFirst(Graphics g) {
        // rebuildLineIndex runs before the header check, so it also runs when no numbers are
        // drawn.
        this.rebuildLineIndex();
        if (this.gridConfirmed) {
            return;
        }
        this.charIndex = this.firstRow;
        this.bufferRows = 0;
        this.drawY = this.headerHeight
                     + this.bufferRows * (font.getHeight() + this.lineSpacing);
        while (this.charIndex <= this.lineTotal + 1
                && this.drawY < this.bottomLimit) {
            g.setColor(0x000000);
            g.drawString(new StringBuffer().append(Integer.toString(this.charIndex + 1))
                         .append(".").toString(), 0,
                         this.headerHeight + this.bufferRows * (font.getHeight() + this.lineSpacing),
                         Graphics.LEFT | Graphics.TOP);
            g.setColor(0xFFFFFF);
            g.fillRect(this.leftMargin,
                       this.headerHeight + this.bufferRows * (font.getHeight() + this.lineSpacing),
                       this.getWidth(), font.getHeight());
            ++this.charIndex;
            ++this.bufferRows;
            this.drawY = this.headerHeight
                         + this.bufferRows * (font.getHeight() + this.lineSpacing);
        }
    }

    // Returns the buffer index of the line break that ends the given number of lines.
    private static int findLineOfIndex(int lineIndex) {
        int i = 0;
        int j = 0;
        // Stops once lineIndex '\r' breaks have been passed, so the buffer must hold at least that
        // many breaks.
        while (j < lineIndex) {
            if (DataTables.buffer[i] == '\r') {
                j++;
            }
            ++i;
        }
        // i is one past the last break counted. Example: "\tab\rcd\r" with lineIndex 2 returns 6.
        // lineIndex 0 leaves -1, which is clamped to 0, the '\t' start marker.
        --i;
        if (i < 0) {
            i = 0;
        }
        return i;
    }

    /**
     * Draws the buffer from cursorLineStart line by line until '\f' or until drawY passes bottomLimit.
     * Each line starts at textStartX.
     */
    private void drawTextBlock(Graphics g) {
        this.drawY = this.headerHeight;
        this.drawX = this.textStartX;
        this.cellIndex = this.cursorLineStart;
        g.setColor(0x000000);
        while (DataTables.buffer[this.cellIndex] != '\f'
                && this.drawY <= this.bottomLimit) {
            while (DataTables.buffer[this.cellIndex] != '\f'
                    && DataTables.buffer[this.cellIndex] != '\r') {
                g.drawChar(DataTables.buffer[this.cellIndex],
                           this.drawX, this.drawY,
                           Graphics.LEFT | Graphics.TOP);
                this.drawX += font.charWidth(DataTables.buffer[this.cellIndex]);
                ++this.cellIndex;
            }
            if (DataTables.buffer[this.cellIndex] == '\f') {
                return;
            }
            this.drawX = this.textStartX;
            ++this.cellIndex;
            // Lines here advance by font height only, without lineSpacing, unlike the numbered
            // rows.
            this.drawY += font.getHeight();
        }
    }

    /**
     * Draws the label list for the active slot starting at label row, then highlights rowselected
     * at cursorY.
     */
    private void drawRowsPanel(Graphics g, int row, int rowselected,
                               int panelTop, int cursorY) {
        g.setColor(0xD3DCFF);
        // The panel is sized with visibleRows as it stands before the clamp below.
        g.fillRect(0, panelTop - 1, DataTables.menuWidth,
                   this.visibleRows * font.getHeight() + 1);
        g.setColor(0x0000FF);
        g.drawRect(0, panelTop - 1, DataTables.menuWidth,
                   this.visibleRows * font.getHeight() + 1);
        g.setColor(0x0000FF);
        int y = panelTop;
        // The clamp is stored in the field, so later calls keep the smaller row count.
        if (this.visibleRows > this.menuSizes[this.menuType]) {
            this.visibleRows = this.menuSizes[this.menuType];
        }
        this.bufferRows = 1;
        this.charIndex = row;
        while (this.bufferRows <= this.visibleRows) {
            // menuItems is indexed by row, then slot, then language. row + visibleRows - 1 must
            // stay within the first dimension.
            g.drawString(this.clipToWidth(DataTables.menuItems[this.charIndex][this.menuType][GraphCanvas.language]),
                         0, y,
                         Graphics.LEFT | Graphics.TOP);
            y += font.getHeight();
            ++this.charIndex;
            ++this.bufferRows;
        }
        g.setColor(0x00FF00);
        g.fillRect(0, cursorY, DataTables.menuWidth - 2,
                   font.getHeight());
        g.setColor(0xFFFFFF);
        g.drawString(this.clipToWidth(DataTables.menuItems[rowselected][this.menuType][GraphCanvas.language]),
                     0, cursorY,
                     Graphics.LEFT | Graphics.TOP);
    }

    
    private void drawTextBackward(Graphics graphics)
    {
        // Draws the line starting at cursorLineStart, then walks DataTables.buffer backwards and draws
        // earlier lines upward until a row would go above headerHeight. A line starts after '\t' or
        // '\r' and ends at '\f' or '\r'. A break must precede every line reached, or the backward
        // scan goes below index 0.
        markIndex = cursorLineStart;
        drawY = cursorY - font.getHeight();
        drawX = textStartX;
        graphics.setColor(0);
        
        cellIndex = markIndex;
        
        while(DataTables.buffer[cellIndex] != '\f' && DataTables.buffer[cellIndex] != '\r')
        {
            graphics.drawChar(DataTables.buffer[cellIndex], drawX, drawY, Graphics.LEFT | Graphics.TOP);
            drawX += font.charWidth(DataTables.buffer[cellIndex]);
            
            cellIndex++;
        }
        
        drawY -= font.getHeight();
        // cursorLineStart - 1 is the break before the current line, so cursorLineStart - 2 is the last character
        // of the line above.
        markIndex -= 2;
        
        while(drawY >= headerHeight)
        {
            drawX = textStartX;
            colOffset = markIndex;
            
            while(DataTables.buffer[colOffset] != '\t' && DataTables.buffer[colOffset] != '\r')
                colOffset--;
            
            markIndex = colOffset - 1;
            colOffset++;
            cellIndex = colOffset;
            
            while(DataTables.buffer[cellIndex] != '\f' && DataTables.buffer[cellIndex] != '\r')
            {
                graphics.drawChar(DataTables.buffer[cellIndex], drawX, drawY, Graphics.LEFT | Graphics.TOP);
                drawX += font.charWidth(DataTables.buffer[cellIndex]);
                
                cellIndex++;
            }
            
            drawY -= font.getHeight();
            colOffset = markIndex;
        }
    }

    // Cuts the number in lineBuffer to three decimals, keeping any exponent part
    private void trimNumberExponent()
    {
        // lineBuffer must hold a '\n' end mark. A number without '.' is left as it is.
        charIndex = 0;
        while(DataTables.lineBuffer[charIndex] != '.' & DataTables.lineBuffer[charIndex] != '\n')
        {
            charIndex++;
        }
        
        if(DataTables.lineBuffer[charIndex] == '.')
        {
            charIndex++;
            bufferRows = charIndex;
            int i;
            for(i = 3; DataTables.lineBuffer[bufferRows] != 'E' & DataTables.lineBuffer[bufferRows] != '\n' & i >= 1; i--)
            {
                bufferRows++;
            }

            if(i < 1)
            {
                // Three digits follow the point. Digits after them up to 'E' are dropped and the
                // exponent moves up. Example: "1.234567E-5" becomes "1.234E-5" and "0.12345"
                // becomes "0.123", while "2.5" stays.
                charIndex = bufferRows;
                
                while(DataTables.lineBuffer[charIndex] != 'E' & DataTables.lineBuffer[charIndex] != '\n')
                {
                    charIndex++;
                }
                
                if(DataTables.lineBuffer[charIndex] == 'E')
                {
                    for(; DataTables.lineBuffer[charIndex] != '\n'; bufferRows++)
                    {
                        DataTables.lineBuffer[bufferRows] = DataTables.lineBuffer[charIndex];
                        charIndex++;
                    }

                    DataTables.lineBuffer[bufferRows] = '\n';
                } else
                {
                    DataTables.lineBuffer[bufferRows] = '\n';
                }
            }
        }
    }

    
    private void drawAxes(Graphics graphics)
    {
        double axisX = minValue;
        // x units per pixel. Example: minValue -5, maxValue 5 and width 101 give 0.1, which puts
        // the vertical axis at column 50.
        xPerPixel = (maxValue - minValue) / (double)(getWidth() - 1);
        // Row of the horizontal axis. Equal minY and maxY get a fixed row, with no division. If
        // minY is above 0 the axis sits on the bottom margin. Otherwise the row is height-19 +
        // minY*(height-38)/(maxY-minY); for example, height 240 with minY -1 and maxY 1 gives 120.
        if(minY == maxY)
        {
            if(minY > 0.0D)
                drawY = (int)((double)getHeight() - 19D);
            else
                drawY = getHeight() / 2 - 19;
        } else
        if(minY > 0.0D)
            drawY = (int)((double)getHeight() - 19D);
        else
            drawY = (int)((double)getHeight() - 19D + minY * (double)(getHeight() - 38) / (maxY - minY));

        if(minValue > 0.0D || minValue < 0.0D && maxValue < 0.0D)
            axisX = 1.0D;
        if(minValue < 0.0D && maxValue < 0.0D)
            drawY = getHeight() - 19;
        graphics.drawLine((int)axisX, drawY, getWidth() - 1, drawY);
        graphics.drawLine((getWidth() - 1) - 4, drawY - 3, getWidth() - 1, drawY);
        graphics.drawLine((getWidth() - 1) - 4, drawY + 3, getWidth() - 1, drawY);
        graphics.drawLine((getWidth() - 1) - 4, drawY - 3, (getWidth() - 1) - 4, drawY + 3);
        // When the labels would overlap the header, only maxValue is shown, right-aligned at
        // headerHeight.
        if(drawY - font.getHeight() < headerHeight)
        {
            graphics.drawString(Double.toString(maxValue), (getWidth() - 1) - font.stringWidth(Double.toString(maxValue)), headerHeight, Graphics.LEFT | Graphics.TOP);
        } else
        {
            graphics.drawString(Double.toString(minValue), 0, drawY - font.getHeight(), Graphics.LEFT | Graphics.TOP);
            graphics.drawString(Double.toString(maxValue), (getWidth() - 1) - font.stringWidth(Double.toString(maxValue)), drawY - font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        // The vertical axis goes where x = 0 when the range spans 0, else at column 1.
        if(minValue >= 0.0D || minValue < 0.0D && maxValue <= 0.0D)
            axisX = 1.0D;
        else
            axisX = (int)(-minValue / xPerPixel);
        graphics.drawLine((int)axisX, 19, (int)axisX, getHeight() - 19);
        graphics.drawLine((int)axisX - 4, 22, (int)axisX, 19);
        graphics.drawLine((int)axisX + 4, 22, (int)axisX, 19);
        graphics.drawLine((int)axisX - 4, 22, (int)axisX + 4, 22);
        if(minY != maxY)
        {
            // Keeps one digit after the point: "12.3456" becomes "12.3".
            String s = Double.toString(maxY);
            charIndex = s.length();
            for(bufferRows = 0; bufferRows < charIndex && s.charAt(bufferRows) != '.'; bufferRows++);
            if(s.charAt(bufferRows) == '.')
                s = s.substring(0, bufferRows + 2);
            graphics.drawString(s, (int)axisX, 19, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Least-squares fit of degree order to series seriesIndex. It builds the normal equations
     * lhs[l][k] = sum of x^(l+k) and rhs[l] = sum of y*x^l, with y from classPoints[j][0] and x
     * from classPoints[j][1]. coefficients[seriesIndex] is the sample count. Example: points (0,1) and
     * (1,3) at degree 1 give lhs=[[2,1],[1,1]], rhs=[4,3] and the solution 1 + 2x.
     */
    private double[][] fitPolynomial(Graphics graphics, int order)
    {
        double lhs[][] = new double[order + 1][order + 1];
        double rhs[] = new double[order + 1];
        double powers[] = new double[order + 1];
        for(int j = 0; j < sampleCounts[seriesIndex]; j++)
        {
            rhs[0] += DataTables.classPoints[j][0][seriesIndex];
            double xPower = 1.0D;
            
            for(int k = 0; k < order + 1; k++)
            {
                powers[k] = xPower;
                lhs[0][k] = lhs[0][k] + xPower;
                xPower *= DataTables.classPoints[j][1][seriesIndex];
            }

            for(int l = 1; l < order + 1; l++)
            {
                rhs[l] += DataTables.classPoints[j][0][seriesIndex] * powers[l];
                for(int m = 0; m < rhs.length; m++)
                    lhs[l][m] = lhs[l][m] + powers[l] * powers[m];

            }

        }

        // Kept in the shared DataTables.solution, which drawFunctionCurve reads.
        DataTables.solution = solveLinear(lhs, rhs);
        return DataTables.solution;
    }

    
    private boolean checkPlatform(Graphics graphics)
    {
        String Platform = System.getProperty("microedition.platform");
        final String expectedModel = DataTables.expectedModel;
        final String model = DeviceInfo.getModel();
        // Shows the loading screen and returns true only when the model differs from expectedModel
        // and the platform property differs from expectedPlatform. A missing property is null,
        // which equals no String; an expected value that this program does not hold (null)
        // matches nothing.
        if (expectedModel == null || !(expectedModel.equals(model))) {
            final String expectedPlatform =  DataTables.expectedPlatform;
            if (expectedPlatform == null || !(expectedPlatform.equals(Platform))) {
                showLoading(graphics);
                return true;
            }
        }
        return false;
    }

    
    /**
     * Gaussian elimination without row swaps, done on copies so lhs and rhs are unchanged. A zero
     * pivot gives NaN or Infinity rather than an exception. drawFunctionCurve skips the curve when
     * the constant term is NaN. Only column seriesIndex of the 20x10 result is filled, so there can be
     * at most 20 unknowns and seriesIndex must be below 10.
     */
    private double[][] solveLinear(double lhs[][], double rhs[])
    {
        int i = 0;
        double lhsCopy[][] = new double[lhs.length][lhs[0].length];
        double rhsCopy[] = new double[rhs.length];
        int size = rhsCopy.length;
        double solution[][] = new double[20][10];
        for(i = 0; i < lhs.length; i++)
        {
            for(int k = 0; k < lhs[i].length; k++)
                lhsCopy[i][k] = lhs[i][k];

            rhsCopy[i] = rhs[i];
        }

        // Entries below the diagonal are never zeroed. Back substitution reads only columns right
        // of the diagonal.
        for(i = 0; i < size - 1; i++)
        {
            double pivot = lhsCopy[i][i];
            for(int l = i + 1; l < size; l++)
            {
                double factor = lhsCopy[l][i] / pivot;
                for(int k = i + 1; k < size; k++)
                    lhsCopy[l][k] = lhsCopy[l][k] - factor * lhsCopy[i][k];

                rhsCopy[l] -= factor * rhsCopy[i];
            }

        }

        solution[size - 1][seriesIndex] = rhsCopy[size - 1] / lhsCopy[size - 1][size - 1];
        for(i = size - 2; i >= 0; i--)
        {
            double sum = rhsCopy[i];
            for(int j = i + 1; j < size; j++)
                sum -= lhsCopy[i][j] * solution[j][seriesIndex];

            solution[i][seriesIndex] = sum / lhsCopy[i][i];
        }

        return solution;
    }

    private void drawFunctionCurve(Graphics graphics)
    {
        if(Double.isNaN(DataTables.solution[0][seriesIndex]))
        {
            return;
        } else
        {
            currentText = "f(x)=";
            // Besides plotting, this writes a readable copy "y=..." into DataTables.buffer at
            // DataTables.cursorIndex, with each coefficient cut to three decimals and '\r' at the
            // end. Example: coefficients 1.5 and -0.25 with polyOrder 1 give "y=+1.5-0.25*x".
            DataTables.buffer[DataTables.cursorIndex] = 'y';
            DataTables.cursorIndex++;
            DataTables.buffer[DataTables.cursorIndex] = '=';
            DataTables.cursorIndex++;
            
            // Terms 0 through polyOrder are written, so polyOrder acts as the degree here.
            for(int i = 0; i <= polyOrder; i++)
            {
                // Negative coefficients carry their own '-' from Double.toString. The others get
                // an explicit '+'.
                if(!(DataTables.solution[i][seriesIndex] < 0.0D))
                {
                    currentText = new StringBuffer().append(currentText).append('+').toString();
                    DataTables.buffer[DataTables.cursorIndex] = '+';
                    DataTables.cursorIndex++;
                }
                
                String s = Double.toString(DataTables.solution[i][seriesIndex]);
                textLength = s.length();
                s.getChars(0, textLength, DataTables.lineBuffer, 0);
                DataTables.lineBuffer[textLength] = '\n';
                trimNumberExponent();

                for(charIndex = 0; DataTables.lineBuffer[charIndex] != '\n'; charIndex++)
                {
                    DataTables.buffer[DataTables.cursorIndex] = DataTables.lineBuffer[charIndex];
                    DataTables.cursorIndex++;
                }

                currentText = new StringBuffer().append(currentText).append(Double.toString(DataTables.solution[i][seriesIndex])).toString();
                currentText = new StringBuffer().append(currentText).append('*').toString();
                currentText = new StringBuffer().append(currentText).append("x^").toString();
                currentText = new StringBuffer().append(currentText).append(Integer.toString(i)).toString();
                if(i != 0)
                {
                    DataTables.buffer[DataTables.cursorIndex] = '*';
                    DataTables.cursorIndex++;
                    DataTables.buffer[DataTables.cursorIndex] = 'x';
                    DataTables.cursorIndex++;
                    if(i != 1)
                    {
                        DataTables.buffer[DataTables.cursorIndex] = '^';
                        DataTables.cursorIndex++;
                        DataTables.buffer[DataTables.cursorIndex] = DataTables.digits[i];
                        DataTables.cursorIndex++;
                    }
                }
            }

            DataTables.buffer[DataTables.cursorIndex] = '\r';
            DataTables.cursorIndex++;
            // The full-precision f(x)=... text goes into lineBuffer only after the loop, because
            // trimNumberExponent reuses lineBuffer for each coefficient. Every evaluateAt call
            // below re-parses this text, so lineBuffer must stay unchanged until plotting ends.
            textLength = currentText.length();
            currentText.getChars(0, textLength, DataTables.lineBuffer, 0);
            DataTables.lineBuffer[textLength] = '\n';
            double step = (maxValue - minValue) / (double)getWidth();
            currentValue = minValue;
            // The first point is computed before the loop, so each step draws a segment from the
            // previous point. x maps to 1 + (x - minValue)*(width-1)/(maxValue - minValue). y maps
            // to (height-19) - (f - minY)*(height-38)/(maxY - minY), which leaves 19 px above and
            // below. Example: height 240, minY 0, maxY 10 and f 5 give row 120.
            keyRow = (int)(1.0D + ((currentValue - minValue) * (double)(getWidth() - 1)) / (maxValue - minValue));
            keyColumn = (int)((double)(getHeight() - 19) - ((evaluateAt(currentValue) - minY) * (double)(getHeight() - 38)) / (maxY - minY));
            graphics.setColor(DataTables.classColors[seriesIndex]);
            // Keeps the curve out of the band above lineHeight and the bottom text line. The clip
            // is reset after the loop.
            graphics.setClip(0, lineHeight, getWidth(), (getHeight() - lineHeight) - font.getHeight());
            for(; currentValue < maxValue; currentValue += step)
            {
                keyRowCount = (int)(1.0D + ((currentValue - minValue) * (double)(getWidth() - 1)) / (maxValue - minValue));
                keyColumnCount = (int)((double)(getHeight() - 19) - ((evaluateAt(currentValue) - minY) * (double)(getHeight() - 38)) / (maxY - minY));
                graphics.drawLine(keyRow, keyColumn, keyRowCount, keyColumnCount);
                
                keyColumn = keyColumnCount;
                keyRow = keyRowCount;
            }

            graphics.setClip(0, 0, getWidth(), getHeight());
            return;
        }
    }

    private void removeCharFromCellText()
    {
        // Drops the one character at index cellCursor[cellNumber] from cellTexts[cellNumber].
        // Example: "ab|cd\f" with cellCursor 2 becomes "abcd\f". The row must hold '\f' after that
        // index. DataTables.buffer is overwritten as scratch.
        for(charIndex = 0; charIndex <= DataTables.cellCursor[cellNumber] - 1 && DataTables.cellTexts[cellNumber].charAt(charIndex) != '\f'; charIndex++)
        {
            DataTables.buffer[charIndex] = DataTables.cellTexts[cellNumber].charAt(charIndex);
        }

        bufferRows = DataTables.cellCursor[cellNumber] + 1;
        for(; DataTables.cellTexts[cellNumber].charAt(bufferRows) != '\f'; bufferRows++)
        {
            DataTables.buffer[charIndex] = DataTables.cellTexts[cellNumber].charAt(bufferRows);
            charIndex++;
        }

        DataTables.buffer[charIndex] = '\f';
        DataTables.cellTexts[cellNumber] = "";
        for(charIndex = 0; DataTables.buffer[charIndex] != '\f';)
        {
            DataTables.cellTexts[cellNumber] = (new StringBuffer()).append(DataTables.cellTexts[cellNumber]).append(DataTables.buffer[charIndex]).toString();
            charIndex++;
        }

        DataTables.cellTexts[cellNumber] = (new StringBuffer()).append(DataTables.cellTexts[cellNumber]).append('\f').toString();
    }

    
    private void drawSoftKeys(Graphics graphics)
    {
        Image menuImage;
        Image backImage;
        paintFooter(graphics);
        // Any failure here, such as a null image, leaves only the footer drawn.
        try
        {
             menuImage = TextInputMIDlet.Menu;
             backImage = TextInputMIDlet.BackToScreen;
             graphics.drawImage(menuImage, 0, getHeight() - menuImage.getHeight(), Graphics.LEFT | Graphics.TOP);
             graphics.drawImage(backImage, getWidth() - backImage.getWidth(), getHeight() - backImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        catch(Exception exception)
        {
            return;
        }
    }

    
    private void drawVisibleLines(Graphics graphics)
    {
        // lineStartX[row] is the x where a row starts, and characters left of leftMargin are not
        // drawn. Drawing stops at '\f' or once the next row would start below bottomLimit.
        firstRow = historyCount - 1;
        graphics.setColor(backgroundColor);
        graphics.fillRect(leftMargin, headerHeight, getWidth(), font.getHeight());
        boolean moreLines = true;
        graphics.setFont(font);
        graphics.setColor(0);
        charIndex = topLineStart;
        boolean startsAtBreak = false;
        // A '\r' right at topLineStart does not advance the row, so the text does not open with a blank
        // row.
        if(DataTables.buffer[charIndex] == '\r')
            startsAtBreak = true;
        bufferRows = 0;
        drawX = lineStartX[firstRow];
        while(moreLines) 
        {
            while(DataTables.buffer[charIndex] != '\r' && DataTables.buffer[charIndex] != '\f')
            {
                if(drawX >= leftMargin)
                    graphics.drawChar(DataTables.buffer[charIndex], drawX, headerHeight + bufferRows * (font.getHeight() + lineSpacing), Graphics.LEFT | Graphics.TOP);
                drawX += font.charWidth(DataTables.buffer[charIndex]);
                charIndex++;
            }

            if(DataTables.buffer[charIndex] == '\f')
            {
                moreLines = false;
            } else
            {
                charIndex++;
                if(startsAtBreak == true)
                    startsAtBreak = false;
                else
                    bufferRows++;
                if(headerHeight + bufferRows * (font.getHeight() + lineSpacing) > bottomLimit)
                    moreLines = false;
                firstRow++;
                drawX = lineStartX[firstRow];
            }
        }
    }

    private void drawLinesWithCursor(Graphics graphics)
    {
        // Sets firstRow to the row holding topLineStart before its lineStartX entry is read.
        buildLineIndex();
        boolean moreLines = true;
        graphics.setFont(font);
        graphics.setColor(0);
        charIndex = topLineStart;
        bufferRows = 0;
        drawX = lineStartX[firstRow];
        while(moreLines) 
        {
            while(DataTables.buffer[charIndex] != '\r' && DataTables.buffer[charIndex] != '\f')
            {
                if(drawX >= leftMargin)
                    graphics.drawChar(DataTables.buffer[charIndex], drawX, headerHeight + bufferRows * (font.getHeight() + lineSpacing), Graphics.LEFT | Graphics.TOP);
                drawX += font.charWidth(DataTables.buffer[charIndex]);
                charIndex++;
            }

            if(DataTables.buffer[charIndex] == '\f')
            {
                moreLines = false;
            } else
            {
                charIndex++;
                bufferRows++;
                if(headerHeight + bufferRows * (font.getHeight() + lineSpacing) > bottomLimit)
                    moreLines = false;
                else
                if(headerHeight + (bufferRows + 1) * (font.getHeight() + lineSpacing) > bottomLimit)
                {
                    // The last row that still fits is painted with the background before its text
                    // is drawn over it.
                    graphics.setColor(backgroundColor);
                    graphics.fillRect(leftMargin, headerHeight + bufferRows * (font.getHeight() + lineSpacing), getWidth(), font.getHeight());
                }
                firstRow++;
                drawX = lineStartX[firstRow];
            }
        }
    }

    /**
     * Counts '\t' and '\r' breaks from index 0 until one sits at topLineStart or right before it;
     * firstRow is then that break's zero-based count. Otherwise the scan runs to '\f', and
     * firstRow ends as the last break's count, or -1 if there are none.
     */
    private void buildLineIndex()
    {
        boolean scanning = true;
        firstRow = -1;
        for(int i = 0; scanning;)
        {
            for(; DataTables.buffer[i] != '\t' && DataTables.buffer[i] != '\r' && DataTables.buffer[i] != '\f'; i++);
            if(DataTables.buffer[i] == '\t' || DataTables.buffer[i] == '\r')
            {
                i++;
                firstRow++;
                if(topLineStart == i || topLineStart == i - 1)
                    scanning = false;
            } else
            {
                scanning = false;
            }
        }

    }

    /**
     * Same scan as buildLineIndex.
     */
    private void rebuildLineIndex()
    {
        boolean scanning = true;
        firstRow = -1;
        for(int i = 0; scanning;)
        {
            for(; DataTables.buffer[i] != '\t' && DataTables.buffer[i] != '\r' && DataTables.buffer[i] != '\f'; i++);
            if(DataTables.buffer[i] == '\t' || DataTables.buffer[i] == '\r')
            {
                i++;
                firstRow++;
                if(topLineStart == i || topLineStart == i - 1)
                    scanning = false;
            } else
            {
                scanning = false;
            }
        }

    }

    private double evaluateAt(double x)
    {
        // Writes the text of x into infoBuffer, ended by '\r', for substituteParameter to read. If
        // parsing or evaluation throws, result keeps its earlier value.
        DataTables.valueText = Double.toString(x);
        textLength = DataTables.valueText.length();
        DataTables.valueText.getChars(0, textLength, infoBuffer, 0);
        infoBuffer[textLength] = '\r';
        buildEquation();
        evaluateExpression();
        return result;
    }

    
    /**
     * Turns the definition in lineBuffer into lhs=rhs, with the value in infoBuffer put in for the
     * parameter. Example: lineBuffer "f(x)=2*x+1\n" and value 0.5 give expression "x=2*0.5+1\t";
     * the '\t' marks the end for evaluateExpression.
     */
    private void buildEquation()
    {
        searchStart = 0;
        parseVariables();
        // findNameAt sets searchStart to where the name was found and substituteParameter splices the
        // value in there, so the next search starts at the inserted number. The loop ends when no
        // whole name is left in rhsText.
        for(; findNameAt(searchStart); substituteParameter());

        DataTables.exprBuffer = new char[DataTables.exprLength];
        int i;
        int j;
        for(i = 0; DataTables.lhsText.charAt(i) != '\n'; i++)
        {
            DataTables.exprBuffer[i] = DataTables.lhsText.charAt(i);
        }

        DataTables.exprBuffer[i] = '=';
        j = i + 1;
        for(i = 0; DataTables.rhsText.charAt(i) != '\n'; j++)
        {
            DataTables.exprBuffer[j] = DataTables.rhsText.charAt(i);
            i++;
        }

        DataTables.exprBuffer[j] = '\t';
        DataTables.expression = new String(DataTables.exprBuffer);
    }

    private void evaluateExpression()
    {
        try
        {
            // Parser gets the index of the '\t' that buildEquation put at the end.
            for(charIndex = 0; DataTables.expression.charAt(charIndex) != '\t'; charIndex++);
            Parser parser = new Parser(DataTables.expression, charIndex, 0);
            ParseNode parsenode = parser.parse(midlet);
            
            try
            {
                result = parsenode.evaluate(variables);
                // A NaN result returns before DataTables.outputLine is written, so outputLine keeps
                // its previous text.
                if(Double.isNaN(result)) return;
                
                double lastValue;
                if(Double.isNaN(lastValue = parser.lastValue))
                {
                    result = lastValue;
                    DataTables.valueText = "'not a number'";
                    textLength = DataTables.valueText.length();
                    DataTables.valueText.getChars(0, textLength, DataTables.outputLine, 0);
                    DataTables.outputLine[textLength] = '\n';
                    return;
                }

                DataTables.valueText = Double.toString(result);
                textLength = DataTables.valueText.length();
                DataTables.valueText.getChars(0, textLength, DataTables.outputLine, 0);
                DataTables.outputLine[textLength] = '\n';
            }
            catch(ParseException parseexception)
            {
                DataTables.errorText = parseexception.getMessage();
                loadPendingText();
            }
            
            // Returning here leaves the outer loadPendingText call to parse failures alone, so each
            // error path calls it once.
            return;
        }
        catch(ParseException parseexception)
        {
            DataTables.errorText = parseexception.getMessage();
        }
        
        loadPendingText();
    }

    
    /**
     * Needs '(', ')', '=' and a closing '\n' in lineBuffer. The text between the parentheses, with
     * cellFlag characters dropped, becomes one name, and listY counts its length. Everything after
     * the first '=' up to '\n' goes to rhsBuffer.
     */
    private void parseVariables()
    {
        int i;
        for(i = 0; DataTables.lineBuffer[i] != '('; i++);
        i++;
        listY = 0;
        int j;
        for(j = 0; DataTables.lineBuffer[i] != ')'; i++)
            if(DataTables.lineBuffer[i] != cellFlag)
            {
                DataTables.lhsBuffer[j] = DataTables.lineBuffer[i];
                listY++;
                j++;
            }

        DataTables.lhsBuffer[j] = '\n';
        // The String takes the whole array, including characters left past '\n' by earlier calls.
        // Readers stop at '\n', not at the String length.
        DataTables.lhsText = new String(DataTables.lhsBuffer);
        for(i = 0; DataTables.lineBuffer[i] != '='; i++);
        i++;
        int k;
        for(k = 0; DataTables.lineBuffer[i] != '\n'; k++)
        {
            DataTables.rhsBuffer[k] = DataTables.lineBuffer[i];
            i++;
        }

        DataTables.rhsBuffer[k] = '\n';
        DataTables.rhsText = new String(DataTables.rhsBuffer);
    }

    /**
     * Searches rhsText from index i for a word equal to the name in lhsBuffer. A word starts with
     * a-z and goes on over a-z and 1-9, and '0' ends it. Only whole words match, so name "x" is
     * not found inside "exp". rhsText must end with '\n'.
     */
    private boolean findNameAt(int i)
    {
        String name = "";
        for(charIndex = 0; DataTables.lhsBuffer[charIndex] != '\n'; charIndex++)
        {
            name = (new StringBuffer()).append(name).append(DataTables.lhsBuffer[charIndex]).toString();
        }

        boolean scanning;
        for(scanning = true; scanning;)
        {
            if(DataTables.rhsText.charAt(i) >= 'a' && DataTables.rhsText.charAt(i) <= 'z')
            {
                String word;
                for(word = ""; DataTables.rhsText.charAt(i) >= 'a' && DataTables.rhsText.charAt(i) <= 'z' || DataTables.rhsText.charAt(i) >= '1' && DataTables.rhsText.charAt(i) <= '9'; i++)
                    word = (new StringBuffer()).append(word).append(DataTables.rhsText.charAt(i)).toString();

                if(word.equals(name))
                {
                    // i is past the word here; stepping back by the name length gives its start.
                    i -= name.length();
                    nameStart = i;
                    searchStart = i;
                    return true;
                }
            }
            scanning = true;
            if(DataTables.rhsText.charAt(i) == '\n')
                scanning = false;
            i++;
        }

        return false;
    }

    /**
     * Rebuilds rhsText as rhs[0, nameStart), then infoBuffer up to '\r', then rhs after the name,
     * which is listY chars long. Example: rhs "2*x+1", nameStart 2, listY 1 and value "0.5" give
     * "2*0.5+1".
     */
    private void substituteParameter()
    {
        for(charIndex = 0; charIndex < nameStart; charIndex++)
            DataTables.tempBuffer[charIndex] = DataTables.rhsText.charAt(charIndex);

        bufferRows = 0;
        for(; infoBuffer[bufferRows] != '\r'; charIndex++)
        {
            DataTables.tempBuffer[charIndex] = infoBuffer[bufferRows];
            bufferRows++;
        }

        bufferRows = nameStart + listY;
        for(; DataTables.rhsText.charAt(bufferRows) != '\n'; charIndex++)
        {
            DataTables.tempBuffer[charIndex] = DataTables.rhsText.charAt(bufferRows);
            bufferRows++;
        }

        DataTables.tempBuffer[charIndex] = '\r';
        charIndex = 0;
        while (DataTables.tempBuffer[charIndex] != '\r') {
            DataTables.rhsBuffer[charIndex] = DataTables.tempBuffer[charIndex];
            charIndex++;
        }

        DataTables.rhsBuffer[charIndex] = '\n';
        DataTables.rhsText = new String(DataTables.rhsBuffer);
    }

    
    private void initLayout(Graphics graphics)
    {
        currentText = DataTables.titles[language];
        drawInputTitle(graphics);
        cursorY = headerHeight;
        gridTop = headerHeight;
        bottomBarTop = getHeight();
        gridHeight = bottomBarTop - gridTop;
        cellHeight = gridHeight / 5;
        cellWidth = getWidth() / 6;
        gridX = 0;
        tableColumns = 18;
        visibleColumns = 6;
        // The cast applies to gridHeight before the division. Example: gridHeight 280 with a 16 px
        // font gives 17, which is capped to 9.
        visibleGridRows = (short) gridHeight / font.getHeight();
        if(visibleGridRows > 9)
            visibleGridRows = 9;
        originX = 2;
        
        initCellLabels();
        initCellColors();
    }

    /**
     * When checkPlatform returns true for a cell other than 0, only the modes are reset and no
     * details are drawn.
     */
    private void showDetails(Graphics graphics) {
        cellNumber = selRow * tableColumns + selCol;
        if (cellNumber > 0 && checkPlatform(graphics)) {
            inputStarted = false;
            resetBuffer();
            gridMode = false;
            errorShown = true;
            fitFailed = true;
            nonLinear = true;
            return;
        }
        buildDetailText(cellNumber);
        topLineStart = 1;
        textLength = currentText.length();
        // DataTables.buffer needs textLength + 1 slots for the '\f' terminator. The copy has to
        // happen before currentText is replaced by the status text below.
        currentText.getChars(0, textLength, DataTables.buffer, 0);
        DataTables.buffer[textLength] = '\f';
        currentText = DataTables.detailTitles[language];
        resetBuffer();
        lineSpacing = 0;
        leftMargin = 2;
        drawInputTitle(graphics);
        drawDetailLines(graphics);
        gridMode = false;
        errorShown = true;
        fitFailed = true;
        nonLinear = true;
    }

    /**
     * Repaints the grid, then draws the cursor frame at visibleColumn.
     */
    private void redrawTable(Graphics graphics) {
        graphics.setColor(0);
        drawTableArea(graphics);
        drawGridFrame(graphics);
        cellNumber = selRow * tableColumns + selCol;
        drawX = visibleColumn * cellWidth + originX;
        graphics.setColor(0);
        graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
    }

    private void drawTableArea(Graphics graphics) {
        graphics.setClip(0, headerHeight, getWidth(), getHeight());
        graphics.setColor(16777215);
        graphics.fillRect(0, headerHeight, getWidth(), getHeight());
        graphics.setColor(13884671);
        // drawElementCells reads selCol, so any shift made for drawing must be undone afterwards.
        int oldSelCol = this.selCol;
        if (errorShown) {
            // draw from the first visible column instead of the selected one
            this.selCol -= visibleColumn;
        }
        drawElementCells(graphics);
        this.selCol = oldSelCol;
    }

    /**
     * Draws visibleColumns columns starting at selCol, skipping cells that isCellUsed reports as
     * empty. drawY is set here and then moves upward.
     */
    private void drawElementCells(Graphics graphics) {
        cellIndex = selCol;
        bufferRows = cellIndex;
        int col = 0;
        graphics.setColor(16711680);
        charIndex = 1;
        // The bottom line is headerHeight + (visibleGridRows - 1) font heights. For example, 10 rows
        // of 12 pixels gives headerHeight + 108.
        bottomY = headerHeight;
        while (charIndex < visibleGridRows) {
            bottomY += font.getHeight();
            charIndex++;
        }
        // This is the row drawn at the bottom of the grid. For example, with visibleGridRows 10,
        // visibleRow 1 and selRow 0, the grid is drawn from row 9 up to row 0.
        int startRow = selRow + Math.abs(visibleRow - visibleGridRows);
        // each column is drawn from its bottom row upwards
        while (col < visibleColumns) {
            bufferRows = 0;
            endRow = startRow;
            drawY = bottomY;
            while (bufferRows < visibleGridRows) {
                cellNumber = endRow * tableColumns + cellIndex;
                if (isCurrentValid()) {
                    drawX = col * cellWidth + originX;
                    graphics.setColor(DataTables.cellColors[cellNumber]);
                    graphics.fillRect(drawX, drawY + 1, cellWidth - 2, font.getHeight() - 2);
                    graphics.setColor(0);
                    drawX++;
                    // labels start with '\t' and end with '\f'
                    charIndex = 1;
                    while (DataTables.cellLabels[cellNumber].charAt(charIndex) != '\f') {
                        graphics.drawChar(DataTables.cellLabels[cellNumber].charAt(charIndex), drawX, drawY + 1, Graphics.LEFT | Graphics.TOP);
                        drawX += font.charWidth(DataTables.cellLabels[cellNumber].charAt(charIndex));
                        charIndex++;
                    }
                }
                drawY -= font.getHeight();
                endRow--;
                bufferRows++;
            }
            col++;
            cellIndex++;
        }
    }

    /**
     * The header background is filled first, then the title strip is drawn over its top part.
     */
    private void drawTableTitleBar(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, canvasHeight);
        graphics.setColor(16711680);
        graphics.fillRect(0, 0, screenWidth, fontHeight);
        graphics.setColor(0);
        graphics.drawString(DataTables.titles[language], 0, 0, Graphics.LEFT | Graphics.TOP);
        drawTitleIcons(graphics);
    }

    private void moveGridCursorLeft(Graphics graphics) {
        cellNumber = selRow * tableColumns + selCol;
        // cellNumber is row * columns + column. These jumps cross the empty gaps reported by
        // isCellUsed, from 17 to 0, 30 to 19 and 48 to 37.
        if (cellNumber == 17) {
            cellNumber = 0;
            selCol = 0;
            visibleColumn = 0;
            redrawTable(graphics);
            return;
        }
        if (cellNumber == 30) {
            cellNumber = 19;
            selCol = 0;
            visibleColumn = 1;
            redrawTable(graphics);
            selCol = 1;
            return;
        }
        if (cellNumber == 48) {
            cellNumber = 37;
            selCol = 0;
            visibleColumn = 1;
            redrawTable(graphics);
            selCol = 1;
            return;
        }
        // To the left of 129 and 147 the cells are empty. From those cells a move only scrolls the
        // view, and only when visibleColumn is 0.
        if (cellNumber != 129 && cellNumber != 147) {
            selCol--;
            visibleColumn--;
            if (visibleColumn < 0) {
                // The cursor was already in the first column, so the step is undone and nothing is
                // redrawn.
                if (selCol < 0) {
                    selCol++;
                    visibleColumn++;
                    return;
                }
                visibleColumn = 0;
                redrawTable(graphics);
                return;
            }
            drawX = (visibleColumn + 1) * cellWidth + originX;
            // cellNumber still holds the cell being left, so its colour erases the old cursor frame
            // before the new one is drawn in black.
            graphics.setColor(DataTables.cellColors[cellNumber]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            drawX = visibleColumn * cellWidth + originX;
            graphics.setColor(0);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            return;
        }
        if (visibleColumn == 0) {
            selCol = 0;
            visibleColumn = 3;
            redrawTable(graphics);
            selCol = 3;
        }
    }

    private void moveGridCursorRight(Graphics graphics) {
        cellNumber = selRow * tableColumns + selCol;
        // These jumps mirror moveGridCursorLeft across the gaps. selCol is set to one value for
        // drawing and reset to the target cell afterwards.
        if (cellNumber == 0) {
            cellNumber = 17;
            selCol = 12;
            visibleColumn = visibleColumns - 1;
            redrawTable(graphics);
            selCol = 17;
            return;
        }
        if (cellNumber == 19) {
            cellNumber = 30;
            selCol = 12;
            visibleColumn = 0;
            redrawTable(graphics);
            return;
        }
        if (cellNumber == 37) {
            cellNumber = 48;
            selCol = 12;
            visibleColumn = 0;
            redrawTable(graphics);
            return;
        }
        // The cells right of 116, 142 and 160 are empty, so these cells only scroll the view when
        // the cursor sits in the last visible column.
        if (cellNumber == 116) {
            if (visibleColumn == visibleColumns - 1) {
                visibleColumn--;
                selCol = selCol - visibleColumns + 2;
                redrawTable(graphics);
                selCol = selCol + visibleColumns - 2;
            }
            return;
        }
        if (cellNumber != 142 && cellNumber != 160) {
            selCol++;
            visibleColumn++;
            if (visibleColumn >= visibleColumns) {
                if (selCol >= tableColumns) {
                    selCol--;
                    visibleColumn--;
                    return;
                }
                // The redraw starts from the column visibleColumns - 1 to the left, so the new column
                // appears last. selCol is then restored.
                selCol = selCol - visibleColumns + 1;
                visibleColumn = visibleColumns - 1;
                redrawTable(graphics);
                selCol = selCol + visibleColumns - 1;
                cellNumber = selRow * tableColumns + selCol;
                // 143 and 161 are empty cells, so the cursor steps back one column.
                if (cellNumber == 143 || cellNumber == 161) {
                    visibleColumn--;
                    selCol--;
                }
                return;
            }
            drawX = (visibleColumn - 1) * cellWidth + originX;
            graphics.setColor(DataTables.cellColors[cellNumber]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            drawX = visibleColumn * cellWidth + originX;
            graphics.setColor(0);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            return;
        }
        if (visibleColumn == visibleColumns - 1) {
            visibleColumn--;
            selCol = selCol - visibleColumns + 2;
            redrawTable(graphics);
            selCol = selCol + visibleColumns - 2;
        }
    }

    private void moveGridCursorDown(Graphics graphics) {
        cellNumber = selRow * tableColumns + selCol;
        if (cellNumber == 107) {
            return;
        }
        // For 99 to 106 the cell below is empty, so the cursor moves down two rows. 107 to 110
        // have only empty cells below and do not move.
        if (cellNumber >= 99 && cellNumber <= 106) {
            drawX = visibleColumn * cellWidth + originX;
            visibleRow += 2;
            selRow += 2;
            graphics.setColor(DataTables.cellColors[cellNumber]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            cursorY += 2 * font.getHeight();
            drawX = visibleColumn * cellWidth + originX;
            graphics.setColor(0);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            return;
        }
        if (cellNumber >= 108 && cellNumber <= 110) {
            return;
        }
        // 111 to 116 move down one row to 129 to 134.
        if (cellNumber >= 111 && cellNumber <= 116) {
            visibleRow++;
            if (visibleRow > visibleGridRows) {
                cellNumber = 148;
                selCol = 0;
                selRow++;
                redrawTable(graphics);
                selCol = 3;
                return;
            }
            selRow++;
            drawX = visibleColumn * cellWidth + originX;
            graphics.setColor(DataTables.cellColors[cellNumber]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            cursorY += font.getHeight();
            drawX = visibleColumn * cellWidth + originX;
            graphics.setColor(0);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            return;
        }
        // Row 8 is the last row, so moving down stops there.
        if (selRow >= 8) {
            return;
        }
        visibleRow++;
        // The grid scrolls one row when the cursor would pass the bottom, so visibleRow stays at
        // visibleGridRows.
        if (visibleRow > visibleGridRows) {
            selRow++;
            redrawTable(graphics);
            visibleRow--;
            return;
        }
        selRow++;
        drawX = visibleColumn * cellWidth + originX;
        graphics.setColor(DataTables.cellColors[cellNumber]);
        graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
        cursorY += font.getHeight();
        drawX = visibleColumn * cellWidth + originX;
        graphics.setColor(0);
        graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
        cellNumber = selRow * tableColumns + selCol;
    }

    /**
     * Only acts when the table was opened from the editor. It stores the cursor row in
     * savedCursorY, erases the cursor frame, and restores the editor caret and offsets.
     */
    private void exitTable(Graphics graphics) {
        if (drawPending) {
            savedCursorY = cursorY;
            tableFocused = false;
            cellNumber = selRow * tableColumns + selCol;
            drawX = visibleColumn * cellWidth + originX;
            graphics.setColor(DataTables.cellColors[cellNumber]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            leftMargin = font.stringWidth(caption);
            headerHeight = 0;
            keysLocked = false;
            cursorX = savedCaretX;
            cursorY = savedCaretY;
        }
    }

    private void moveGridCursorUp(Graphics graphics) {
        // While the editor owns the input and the table has no focus, up presses are ignored.
        if (drawPending && !tableFocused) {
            return;
        }
        cellNumber = selRow * tableColumns + selCol;
        // These cells have empty cells above them, so moving up leaves the table.
        if (cellNumber == 19) {
            exitTable(graphics);
            return;
        }
        if (cellNumber >= 30 && cellNumber <= 34) {
            exitTable(graphics);
            return;
        }
        if (cellNumber >= 56 && cellNumber <= 65) {
            exitTable(graphics);
            return;
        }
        // 129 to 134 move up one row. 135 to 142 move up two rows, mirroring moveGridCursorDown.
        if (cellNumber >= 129 && cellNumber <= 142) {
            drawX = visibleColumn * cellWidth + originX;
            graphics.setColor(DataTables.cellColors[cellNumber]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            if (cellNumber >= 129 && cellNumber <= 134) {
                selRow--;
                visibleRow--;
                cursorY -= font.getHeight();
            } else {
                cellNumber = 108;
                selRow -= 2;
                visibleRow -= 2;
                cursorY -= 2 * font.getHeight();
            }
            drawX = visibleColumn * cellWidth + originX;
            graphics.setColor(0);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            return;
        }
        visibleRow--;
        selRow--;
        if (visibleRow < 1) {
            // Above row 0 the table is left. Otherwise the grid scrolls one row and visibleRow stays
            // at 1.
            if (selRow < 0) {
                selRow++;
                visibleRow++;
                exitTable(graphics);
                return;
            }
            redrawTable(graphics);
            visibleRow++;
            return;
        }
        cellNumber = selRow * tableColumns + selCol;
        drawX = visibleColumn * cellWidth + originX;
        graphics.setColor(DataTables.cellColors[cellNumber]);
        graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
        cursorY -= font.getHeight();
        drawX = visibleColumn * cellWidth + originX;
        graphics.setColor(0);
        graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
    }

    private boolean isCurrentValid() {
        if (isCellUsed(cellNumber)) {
            return true;
        }
        return false;
    }

    /**
     * The text starts with '\t', separates entries with '\r' and ends with '\f', the markers that
     * drawEditLine scans for. language selects the label set.
     */
    private void buildDetailText(int element) {
        currentText = "";
        currentText = new StringBuffer().append(currentText).append('\t').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.nameLabels[language])
                .append(Elements.names[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.numberLabels[language])
                .append(Integer.toString(Elements.atomicNumbers[element])).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.symbolLabels[language])
                .append(Elements.symbols[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.seriesLabels[language])
                .append(Elements.series[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.massLabels[language]).append("(gr/mol): ")
                .append(Double.toString(Elements.atomicMasses[element])).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.meltingLabels[language]).append("(K): ")
                .append(Elements.meltingPoints[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.boilingLabels[language]).append("(K): ")
                .append(Elements.boilingPoints[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.configLabels[language])
                .append(Elements.electronConfigs[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.oxidationLabels[language])
                .append(Elements.oxidationStates[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.structureLabels[language])
                .append(Elements.crystalStructures[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.electronegativityLabels[language])
                .append("(Pauling): ").append(Elements.electronegativities[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.densityLabels[language])
                .append("(gr/cm^3): ").append(Elements.densities[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.ionizationLabels[language])
                .append("(KJ/mol): ").append(Elements.ionizationEnergies[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.specificHeatLabels[language])
                .append("(J/mol.K): ").append(Elements.specificHeats[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.volumeLabels[language])
                .append("(cm^3/mol): ").append(Elements.atomicVolumes[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.fusionLabels[language])
                .append("(kJ/mol): ").append(Elements.heatsOfFusion[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.conductivityLabels[language])
                .append("(W/cm*K): ").append(Elements.thermalConductivities[element]).append('\r').toString();
        currentText = new StringBuffer().append(currentText).append(DataTables.vaporizationLabels[language])
                .append("(kJ/mol): ").append(Elements.heatsOfVaporization[element]).append('\f').toString();
    }

    /**
     * Each of the 162 labels is '\t' + symbol + '\f'. Readers start at index 1 and stop at '\f',
     * so Elements.symbols needs at least 162 entries.
     */
    private void initCellLabels() {
        charIndex = 0;
        while (charIndex < 162) {
            DataTables.cellLabels[charIndex] = "";
            DataTables.cellLabels[charIndex] = new StringBuffer().append(DataTables.cellLabels[charIndex])
                    .append('\t').toString();
            DataTables.cellLabels[charIndex] = new StringBuffer().append(DataTables.cellLabels[charIndex])
                    .append(Elements.symbols[charIndex]).toString();
            DataTables.cellLabels[charIndex] = new StringBuffer().append(DataTables.cellLabels[charIndex])
                    .append('\f').toString();
            charIndex++;
        }
    }

    /**
     * Every cell first gets the default colour, then group colours are laid over it using period *
     * 18 offsets. The groups do not overlap, so their order is free.
     */
    private void initCellColors() {
        charIndex = 0;
        while (charIndex < 162) {
            DataTables.cellColors[charIndex] = 16711680;
            charIndex++;
        }
        for (int period = 0; period <= 6; period++) {
            int first = period * 18;
            DataTables.cellColors[first] = 16764159;
            DataTables.cellColors[first + 1] = 16764159;
        }
        for (int period = 1; period <= 5; period++) {
            int first = period * 18 + 12;
            DataTables.cellColors[first] = 15790320;
            DataTables.cellColors[first + 1] = 15790320;
            DataTables.cellColors[first + 2] = 15790320;
            DataTables.cellColors[first + 3] = 15790320;
            DataTables.cellColors[first + 4] = 15790320;
        }
        for (int period = 0; period <= 5; period++) {
            DataTables.cellColors[period * 18 + 17] = 65280;
        }
        for (int period = 3; period <= 6; period++) {
            int first = period * 18 + 2;
            DataTables.cellColors[first] = 15790080;
            DataTables.cellColors[first + 1] = 15790080;
            DataTables.cellColors[first + 2] = 15790080;
            DataTables.cellColors[first + 3] = 15790080;
            DataTables.cellColors[first + 4] = 15790080;
            DataTables.cellColors[first + 5] = 15790080;
            DataTables.cellColors[first + 6] = 15790080;
            DataTables.cellColors[first + 7] = 15790080;
            DataTables.cellColors[first + 8] = 15790080;
            DataTables.cellColors[first + 9] = 15790080;
        }
        // period 7 covers cells 129 to 142 and period 8 covers cells 147 to 160.
        for (int period = 7; period <= 8; period++) {
            int first = period * 18 + 3;
            DataTables.cellColors[first] = 13884671;
            DataTables.cellColors[first + 1] = 13884671;
            DataTables.cellColors[first + 2] = 13884671;
            DataTables.cellColors[first + 3] = 13884671;
            DataTables.cellColors[first + 4] = 13884671;
            DataTables.cellColors[first + 5] = 13884671;
            DataTables.cellColors[first + 6] = 13884671;
            DataTables.cellColors[first + 7] = 13884671;
            DataTables.cellColors[first + 8] = 13884671;
            DataTables.cellColors[first + 9] = 13884671;
            DataTables.cellColors[first + 10] = 13884671;
            DataTables.cellColors[first + 11] = 13884671;
            DataTables.cellColors[first + 12] = 13884671;
            DataTables.cellColors[first + 13] = 13884671;
        }
    }

    // false for the empty gaps of the table layout
    private static boolean isCellUsed(int index) {
        if (index > 0 && index < 17) {
            return false;
        }
        if (index > 19 && index < 30) {
            return false;
        }
        if (index > 37 && index < 48) {
            return false;
        }
        if (index > 116 && index <= 125) {
            return false;
        }
        if (index >= 144 && index <= 146) {
            return false;
        }
        if (index >= 126 && index <= 128) {
            return false;
        }
        if (index == 161) {
            return false;
        }
        if (index == 143) {
            return false;
        }
        return true;
    }

    /**
     * errorLine needs room for the text plus the '\n' terminator.
     */
    private static void loadPendingText() {
        int length = DataTables.errorText.length();
        DataTables.errorText.getChars(0, length, DataTables.errorLine, 0);
        DataTables.errorLine[length] = '\n';
        errorFlag = true;
    }

    public final void refresh() {
        repaint();
    }

    /**
     * Synchronized because key events and the repeat timer touch the same fields.
     */
    public final synchronized void keyReleased(int keyCode) {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so each repeat needs a new Timer.
            timer.cancel();
        }
        keyPending = false;
    }

    /**
     * Inserts the symbol of the selected cell into DataTables.buffer after the caret. It goes
     * through tempBuffer and advances DataTables.cursorIndex and cursorX by the symbol. textBuffer
     * and DataTables.buffer must have room for the added characters plus their terminators.
     */
    private void insertSymbol(Graphics graphics) {
        String symbol = "";
        cellNumber = selRow * tableColumns + selCol;
        charIndex = 1;
        while (DataTables.cellLabels[cellNumber].charAt(charIndex) != '\f') {
            symbol = new StringBuffer().append(symbol).append(DataTables.cellLabels[cellNumber].charAt(charIndex))
                    .toString();
            charIndex++;
        }
        textLength = symbol.length();
        symbol.getChars(0, textLength, textBuffer, 0);
        textBuffer[textLength] = '\n';
        cellIndex = 0;
        charIndex = 0;
        int caret = DataTables.cursorIndex;
        // the symbol goes first, then the text after the caret
        while (textBuffer[charIndex] != '\n') {
            DataTables.tempBuffer[cellIndex] = textBuffer[charIndex];
            caret++;
            cursorX += font.charWidth(textBuffer[charIndex]);
            cellIndex++;
            charIndex++;
        }
        // The text after the caret is written back from cursorIndex + 1, so the symbol lands just
        // after the caret character. For example, with "abcd", cursorIndex 1 and symbol "Fe",
        // tempBuffer holds "Fecd\f", the buffer becomes "abFecd\f", and cursorIndex moves to 3.
        charIndex = DataTables.cursorIndex;
        charIndex++;
        bufferRows = charIndex;
        while (DataTables.buffer[charIndex] != '\f') {
            DataTables.tempBuffer[cellIndex] = DataTables.buffer[charIndex];
            cellIndex++;
            charIndex++;
        }
        // Copies the '\f' terminator too, so the loop below knows where to stop.
        DataTables.tempBuffer[cellIndex] = DataTables.buffer[charIndex];
        charIndex = 0;
        while (DataTables.tempBuffer[charIndex] != '\f') {
            DataTables.buffer[bufferRows] = DataTables.tempBuffer[charIndex];
            bufferRows++;
            charIndex++;
        }
        DataTables.buffer[bufferRows] = DataTables.tempBuffer[charIndex];
        DataTables.cursorIndex = caret;
        // Once the caret passes the right edge, the line is shifted left by halfWidth and its
        // background is cleared before it is redrawn.
        if (cursorX > getWidth()) {
            lineStartX[historyCount] -= halfWidth;
            graphics.setColor(backgroundColor);
            graphics.fillRect(leftMargin, cursorY, getWidth(), font.getHeight());
        }
        drawEditLine(graphics);
    }

    /**
     * Repaints the caret's line at lineStartX[historyCount] and sets cursorX to the right edge of
     * the caret character. The line runs from the character after a '\r' or '\t' up to the next
     * '\r' or '\f'.
     */
    private void drawEditLine(Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(leftMargin, cursorY, getWidth(), font.getHeight());
        cellIndex = DataTables.cursorIndex;
        // back up to the start of the current line
        while (DataTables.buffer[cellIndex] != '\r' && DataTables.buffer[cellIndex] != '\t') {
            cellIndex--;
        }
        // Steps past the '\r' or '\t' found above. The scan above only stops because the text
        // always begins with a '\t' marker.
        cellIndex++;
        graphics.setColor(0);
        // Drawing is clipped to the caret's line and restored to the full screen afterwards.
        graphics.setClip(leftMargin, cursorY, getWidth(), font.getHeight());
        drawX = lineStartX[historyCount];
        while (DataTables.buffer[cellIndex] != '\r' && DataTables.buffer[cellIndex] != '\f') {
            graphics.drawChar(DataTables.buffer[cellIndex], drawX, cursorY, Graphics.LEFT | Graphics.TOP);
            drawX += font.charWidth(DataTables.buffer[cellIndex]);
            if (cellIndex == DataTables.cursorIndex) {
                cursorX = drawX;
            }
            cellIndex++;
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Any exception, including a missing image, is swallowed and nothing is drawn.
     */
    private void drawHourglass(Graphics graphics) {
        try {
            graphics.drawImage(TextInputMIDlet.hourglass, (getWidth() - TextInputMIDlet.hourglass.getWidth()) / 2,
                    getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
        }
    }

    private void resumeEditing(Graphics graphics) {
        menuOpen = false;
        inputStarted = true;
        drawInputScreen(graphics);
    }

    /**
     * Read by KeypadScreen (an empty label bar when true). No part sets it, so it stays false.
     */
    public static boolean isCorrect;

    /**
     * Like pointerPressed: only stores the raw key code and asks for a repaint; paint then runs
     * handleKeyPress (keyPending branch).
     */
    public final synchronized void keyPressed(int keyCode) {
        this.keyCode = keyCode;
        keyPending = true;
        repaint();
    }

    /**
     * Home-screen keys, checked first by handleKeyPress. The arrows move the highlight over the
     * 2x2 module grid (drawSelectionChange draws it and takes it into operation, which select
     * then opens). Characters have no field here. While About is shown, the arrows and select do
     * nothing, as taps on the grid do.
     */
    private boolean handleHomeKey(Graphics graphics) {
        if (!homeScreen || menuOpen) {
            return false;
        }
        if (keyCode > 0) {
            return true;
        }
        if (aboutShown) {
            return keyCode >= -5;
        }
        if (keyCode < -4) {
            return false;
        }
        int item = operation;
        if (keyCode == -1 && item > 1) {
            item -= 2;
        } else if (keyCode == -2 && item < 2) {
            item += 2;
        } else if (keyCode == -3 && item % 2 == 1) {
            item--;
        } else if (keyCode == -4 && item % 2 == 0) {
            item++;
        }
        DataTables.selectedButton = item;
        // The grid geometry exists once the home layout has been painted (homeLayoutDrawn).
        if (homeLayoutDrawn) {
            drawSelectionChange(graphics);
        }
        return true;
    }

    /**
     * Symbol keypad (symbolMode): types the tapped symbol's label (currentItem) at the caret, one
     * character at a time through the same entry code as a letter key.
     */
    private void typeSymbol(Graphics graphics) {
        if (matrixMode && !editingMatrix) {
            return;
        }
        if (cursorVisible) {
            drawCursor(graphics);
        }
        for (int i = 0; i < currentItem.length(); i++) {
            keyChar = currentItem.charAt(i);
            keyTyped = true;
            repeatCount = 0;
            insertKey(graphics);
        }
        drawCursor(graphics);
    }

    /**
     * Periodic table title strip: an arrow at its right end for each side on which columns lie
     * outside the view (the first shown column is selCol - visibleColumn).
     */
    private void drawTitleIcons(Graphics graphics) {
        int first = selCol - visibleColumn;
        int x = screenWidth - TextInputMIDlet.ArrowR.getWidth();
        graphics.setClip(0, 0, screenWidth, fontHeight);
        if (first + visibleColumns < tableColumns) {
            graphics.drawImage(TextInputMIDlet.ArrowR, x, 0, Graphics.LEFT | Graphics.TOP);
        }
        if (first > 0) {
            graphics.drawImage(TextInputMIDlet.ArrowL, x - TextInputMIDlet.ArrowL.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        }
        graphics.setClip(0, 0, screenWidth, canvasHeight);
    }

    /**
     * Periodic table grid lines, drawn into the gaps drawElementCells leaves around each cell:
     * visibleColumns columns and visibleGridRows rows of one font height from headerHeight.
     */
    private void drawGridFrame(Graphics graphics) {
        int bottom = headerHeight + visibleGridRows * font.getHeight();
        graphics.setClip(0, headerHeight, getWidth(), getHeight());
        graphics.setColor(13884671);
        for (int i = 0; i <= visibleColumns; i++) {
            graphics.drawLine(gridX + i * cellWidth, headerHeight, gridX + i * cellWidth, bottom);
        }
        for (int j = 0; j <= visibleGridRows; j++) {
            graphics.drawLine(gridX, headerHeight + j * font.getHeight(), gridX + visibleColumns * cellWidth,
                    headerHeight + j * font.getHeight());
        }
    }

    /**
     * Element details: the '\r'-separated lines of buffer from topLineStart up to '\f', at leftMargin,
     * one font height plus lineSpacing apart below the title bar, as far as the screen goes.
     */
    private void drawDetailLines(Graphics graphics) {
        graphics.setFont(font);
        graphics.setColor(0);
        drawY = headerHeight + 2;
        charIndex = topLineStart;
        while (DataTables.buffer[charIndex] != '\f' && drawY + font.getHeight() <= getHeight()) {
            drawX = leftMargin;
            while (DataTables.buffer[charIndex] != '\r' && DataTables.buffer[charIndex] != '\f') {
                graphics.drawChar(DataTables.buffer[charIndex], drawX, drawY, Graphics.LEFT | Graphics.TOP);
                drawX += font.charWidth(DataTables.buffer[charIndex]);
                charIndex++;
            }
            if (DataTables.buffer[charIndex] == '\r') {
                charIndex++;
            }
            drawY += font.getHeight() + lineSpacing;
        }
    }

    /**
     * The input prompt again after a busy phase, keeping the typed text: title bar, caption
     * (drawn left of leftMargin, where the prompt put it), the caret's line and the soft keys.
     */
    private void drawInputScreen(Graphics graphics) {
        int margin = leftMargin;
        currentText = title;
        drawInputTitle(graphics);
        leftMargin = margin - font.stringWidth(caption);
        drawCaption(graphics);
        leftMargin = margin;
        drawEditLine(graphics);
        drawInputFooter(graphics);
    }

    /**
     * Table menu and series menu "plot": scatter plot of the table, x in column 0 and the series
     * y1..y4 in columns 1..4, each in its class colour. Nothing is saved: the right soft key (or a
     * tap on the Back corner) leaves through the plotShown path, which skips restoreSavedState.
     */
    private void plotData(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        drawFooterWithBackImage(graphics);
        // drawFooterWithBackImage leaves the bold small font and the bar colour set.
        int barHeight = graphics.getFont().getHeight() + 2;
        graphics.fillRect(0, 0, getWidth(), barHeight);
        graphics.setColor(16777215);
        graphics.drawString(title, getWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);
        graphics.setFont(font);
        // Ranges over the rows whose x is filled. An empty table leaves them at 0.
        minValue = maxValue = minY = maxY = 0.0;
        boolean xFound = false;
        boolean yFound = false;
        for (int row = 0; row < 100; row++) {
            double x = getCell(0, row);
            if (Double.isNaN(x)) {
                continue;
            }
            if (!xFound) {
                minValue = maxValue = x;
                xFound = true;
            }
            minValue = Math.min(minValue, x);
            maxValue = Math.max(maxValue, x);
            for (int col = 1; col < 5; col++) {
                double y = getCell(col, row);
                if (Double.isNaN(y)) {
                    continue;
                }
                if (!yFound) {
                    minY = maxY = y;
                    yFound = true;
                }
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        graphics.setColor(0x0000FF);
        drawAxes(graphics);
        // plotPoints marks the points only outside Interpolation; the plot marks them in both.
        boolean seriesModule = interpolationMode;
        interpolationMode = false;
        plotPoints(graphics);
        interpolationMode = seriesModule;
        plotShown = true;
        // Keypad gone: a tap now goes to the Back corner.
        keypadShown = false;
    }

    /**
     * The device lock's notice (checkPlatform refused): the demo banner, held like a message, so
     * every key but the right soft key is ignored until that key dismisses it and redraws.
     */
    private void showLoading(Graphics graphics) {
        drawDemoBanner(graphics);
        finished = true;
        keysLocked = true;
    }

    /**
     * Periodic table, edit line confirmed: the composed text is shown taken, on white without the
     * input background. Only the edit line changes, so paintResult (left soft key) restores it.
     */
    private void drawGridScreen(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setFont(font);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), font.getHeight());
        graphics.fillRect(0, cursorY, getWidth(), font.getHeight());
        graphics.setColor(0);
        graphics.drawString(caption, 0, 0, Graphics.LEFT | Graphics.TOP);
        drawX = lineStartX[historyCount];
        for (cellIndex = 1; DataTables.buffer[cellIndex] != '\f' && DataTables.buffer[cellIndex] != '\r'; cellIndex++) {
            graphics.drawChar(DataTables.buffer[cellIndex], drawX, cursorY, Graphics.LEFT | Graphics.TOP);
            drawX += font.charWidth(DataTables.buffer[cellIndex]);
        }
        // The fill took the caret with it.
        cursorVisible = false;
    }

    // Writes "y=" at the formula write position, ahead of the multi-linear coefficients.
    private void appendFormulaStart(Graphics graphics) {
        DataTables.buffer[DataTables.cursorIndex] = 'y';
        DataTables.cursorIndex++;
        DataTables.buffer[DataTables.cursorIndex] = '=';
        DataTables.cursorIndex++;
    }
}
