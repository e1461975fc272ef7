package unnamed;

import TouchExel.TextInputMIDlet;

import java.util.Hashtable;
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
    public boolean timerStarted = false;
    public Hashtable cellTable;
    public static String keyText;
    public boolean redrawAll = false;
    public boolean arrowPressed = false;
    public int arrowSlotWidth;
    public int arrowMargin;
    public int arrowX;
    public int nextArrowX;
    public boolean selecting = false;
    public boolean editing = false;
    public boolean returnPending = false;
    public boolean restoreFormula = false;
    public boolean helpVisible = false;
    public static boolean openDialog = false;
    private int markStart = 0;
    private int markEnd = 0;
    public static int selectionCount;
    private int stepSize = 1;
    private int stepOffset = 0;
    public static boolean copyMode = false;
    public static boolean pasteMode = false;
    public static boolean cutMode = false;
    public boolean scrolling = false;
    public char arrowDirection = 'W';
    public boolean firstPaint = true;
    public boolean sheetLoaded = false;
    public boolean gridDrawn = false;
    public int savedColumn;
    public int savedRow;
    public int cursorColumn;
    public int touchColumns = 0;
    public int touchIndex;
    public boolean aboutShown = false;
    public boolean homeScreen;
    public boolean busy = false;
    /**
     * The array reference is final, but its entries can still be changed.
     */
    public static final boolean[] enabledItems = {true, true, true, true, true, true};
    public static boolean symbolKeys = false;
    public static int activeSheet;
    public boolean keepScroll = false;
    public boolean keyHighlight = false;
    public static boolean keyboardShown = false;
    public boolean formulaMode = false;
    public double cellValue;
    public double previousValue;
    public static int screenHeight;
    private boolean redrawBeforeKey = false;
    public static int fontHeight;
    public static int language = 0;
    public static int keyboardTop = 0;
    public static int keysTop = 0;
    public static int keyboardBottom = 0;
    public static int keyWidth = 0;
    public static int keyHeight = 0;
    /**
     * Only sizes textBuffer at class load; changing it later does not resize the buffer.
     */
    public static int bufferLength = 500;
    public static boolean upperCase = true;
    public static int keyboardLeft = 0;
    public static int bufferPos;
    public static char[] textBuffer = new char[bufferLength];
    /**
     * Field initializers run before the constructor body, so this reads whatever language holds at
     * construction time. On first creation that is 0, not the locale detected in the constructor.
     */
    public String defaultName = Globals.defaultNames[language];
    public static boolean sheetChanged;
    public boolean showGrid = true;
    public int cellLeft;
    public int cellTop;
    public int cellRight;
    public int cellBottom;
    public int rowCounter;
    public int columnCounter;
    public int startColumn;
    public int startRow;
    public int endColumn;
    public int endRow;
    public int textWidth;
    public int columnWidth;
    public int rowHeight;
    public static Font font;
    public int halfWidth;
    public double zoom;
    public char[] inputChars = new char[50];
    public int inputLength;
    public int caretPos;
    public int scrollX;
    public int scrollY;
    public int visibleColumns;
    public int visibleRows;
    public int stateIndex;
    public char keyChar;
    public int headerWidth;
    public int headerHeight;
    public int titleHeight;
    public int statusHeight;
    public int inputMode = 6;
    public int blinkCounter;
    public int[] itemStates = new int[10];
    public int selectedItem = 0;
    public boolean menuOpen = false;
    public int pendingKey;
    public int[] columnWidths = new int[200];
    public int menuChoice;
    public int itemCount;
    public boolean subScreen = false;
    public String clippedText;
    public int pageNumber = 1;
    public int gridTop;
    public int bottomBarTop;
    public int firstColumn;
    public int firstRow;
    public static boolean touchGrid;
    public int dialogX;
    public int dialogY;
    public int dialogWidth;
    public int decimals = 2;
    public int menuTop;
    public int canvasWidth;
    public static int screenWidth;
    public boolean keyTyped = false;
    public int dialogHeight;
    public boolean formulaEntered = false;
    public String fileName;
    public String sheetTitle;
    public String editText = "";
    public boolean confirming = false;
    public String statusText;
    public int listOffset;
    public boolean saving = false;
    public boolean loading;
    public int listCount;
    public static boolean calculating;
    public double result;
    public boolean gridMode = false;
    public boolean sorted = false;
    public static boolean listMode;
    public boolean columnSelected = false;
    public boolean rowSelected = false;
    public boolean rangeSelected = false;
    public boolean insertMode = false;
    public boolean deleteMode = false;
    public boolean chartMode = false;
    public boolean keepFormula = false;
    public int columnLimit = 18;
    public boolean formulaShown = false;
    public int formulaLength;
    public String screenTitle;
    public boolean editAllowed = false;
    public boolean viewAllowed = false;
    public int errorCode;
    public double minimum;
    public static boolean newSheet;
    public boolean ascending = false;
    public boolean descending = false;
    public boolean filtered = false;
    public int chartX;
    public int chartY;
    public int chartWidth;
    public int chartHeight;
    public char separator = ' ';
    public int barCount;
    public String chartTitle;
    public int originX;
    public int originY;
    public double scaleX;
    public double scaleY;
    public boolean axesShown = false;
    public boolean menuShown = false;
    public boolean legendShown = false;
    public int lineStep = 1;
    public int barWidth;
    public int barGap;
    public int maxBarHeight;
    public int legendX;
    public int lineSpacing;
    public int legendY;
    public boolean pieChart;
    public int pieX;
    public int pieY;
    public double total;
    public static boolean dialogMode;
    public boolean scrollBarShown = false;
    public boolean arrowsShown = false;
    public int currentPage = 1;
    public int pageOffset = 0;
    public int pageStep = 2;
    public int pageSize = 10;
    public int listTop;
    public int listIndex;
    public int listBottom;
    public static int keyRow;
    public static int keyRowCount;
    public static int keyColumn;
    public static int keyColumnCount;
    public int[] rowHeights = new int[10];
    public int scrollAmount;
    public int scrollLimit;
    public boolean dragging = false;
    public double rangeMin;
    public double rangeMax;
    public int dragX;
    public int dragY;
    public double[][] values = new double[50][50];
    public double[] sums = new double[5];
    public double[] averages = new double[5];
    public boolean sumShown = false;
    public boolean averageShown = false;
    public int sumColumn;
    public boolean inputPending = false;
    public boolean landscape;
    public boolean painting = false;
    public int[] rowFlags = new int[200];
    public boolean inputActive = false;
    public int touchX;
    public int touchY;
    public boolean boldText = false;
    public boolean italicText = false;
    public boolean underlineText = false;
    public int menuGap = 4;
    public static boolean fileList;
    public int fileCount;
    public int highlightColor = 15790080;
    public boolean highlightShown = false;
    public int repeatCount = 0;
    public int cellWidth;
    public int cellHeight;
    public int gridWidth;
    public int gridHeight;
    public int lastTouchIndex = 0;
    public int touchCount = 0;
    public int visibleCells;

    static {
        new String(textBuffer);
        sheetChanged = false;
        touchGrid = false;
        calculating = false;
        listMode = false;
        newSheet = false;
        dialogMode = false;
        fileList = false;
    }

    public GraphCanvas(TextInputMIDlet midlet) {
        cellTable = new Hashtable();
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        setFullScreenMode(true);
        font = Globals.font;
        Globals.canvasCreated = true;
        screenWidth = getWidth();
        screenHeight = getHeight();
        canvasWidth = screenWidth;
        halfWidth = screenWidth / 2;
        fontHeight = font.getHeight();
        homeScreen = true;
        Globals.spacing = 2;
        Globals.lineHeight = font.getHeight();
        getWidth();
        getWidth();
        Globals.font.charWidth('.');
        gridTop = Globals.headerHeight + Globals.font.getHeight() / 2;
        // language index follows the device locale
        String locale = System.getProperty("microedition.locale").substring(0, 2);
        // The language index selects entries in the Globals text tables: 1 fr, 2 de, 3 it, 4 es, 5
        // pt. The early returns only skip the remaining comparisons, because nothing follows them.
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
            dialogMode = true;
        }
        if (blankSheet) {
            newSheet = true;
            sheetLoaded = false;
        }
        if (list) {
            listMode = true;
        }
        if (grid) {
            gridMode = true;
        }
        if (open) {
            openDialog = true;
        }
        repaint();
    }

    private void paintMode(Graphics graphics) {
        // Priority when no dialog is open: newSheet, then listMode, then gridMode. openDialog
        // takes the title over dialogMode.
        if (!dialogMode && !openDialog) {
            if (newSheet) {
                keyboardShown = true;
                painting = true;
                // Every one of the first 498 Globals.cells entries becomes a tab followed by a
                // form feed. Globals.cells must therefore hold at least 498 entries.
                for (int i = 0; i < 498; i++) {
                    Globals.cells[i] = "";
                    StringBuffer buffer = new StringBuffer();
                    String[] cells = Globals.cells;
                    cells[i] = buffer.append(cells[i]).append('\t').toString();
                    StringBuffer buffer1 = new StringBuffer();
                    String[] cells1 = Globals.cells;
                    cells1[i] = buffer1.append(cells1[i]).append('\f').toString();
                }
                drawNewSheet(graphics);
                resetSheet();
                return;
            }
            if (listMode) {
                listMode = true;
                screenTitle = Globals.listTitles[language];
                drawTitleScreen(graphics);
                painting = false;
                return;
            }
            if (gridMode) {
                painting = true;
                // With keepScroll, the first column and row left by drawGrid are saved and
                // restored after the other draw calls, so those calls do not move the view.
                if (keepScroll) {
                    gridDrawn = false;
                    drawGrid(graphics);
                    painting = false;
                    savedColumn = firstColumn;
                    savedRow = firstRow;
                }
                scrollAmount = 0;
                listIndex = 0;
                pageOffset = 0;
                currentPage = 1;
                lineSpacing = font.getHeight();
                drawHeaders(graphics);
                drawCells(graphics);
                drawScrollBars(graphics);
                drawStatusBar(graphics);
            }
            if (keepScroll) {
                firstColumn = savedColumn;
                firstRow = savedRow;
            }
            return;
        }
        if (openDialog) {
            screenTitle = Globals.openTitles[language];
        } else {
            screenTitle = Globals.dialogTitles[language];
        }
        drawTitleScreen(graphics);
        painting = false;
    }

    // shortens the text with "..." so that it fits into one cell
    private String clipToCell(String clippedText) {
        textWidth = 0;
        boolean fits = true;
        int length = 0;
        while (length < clippedText.length() && fits) {
            textWidth += font.charWidth(clippedText.charAt(length));
            if (textWidth > cellWidth) {
                fits = false;
                continue;
            }
            length++;
        }
        if (length == clippedText.length()) {
            this.clippedText = clippedText;
        } else {
            this.clippedText = new StringBuffer().append(clippedText.substring(0, length - 1)).append("...").toString();
        }
        return this.clippedText;
    }

    /**
     * Same clipping rule as clipToCell, but against Globals.maxTextWidth instead of the cell
     * width. It also stores the result in the clippedText field.
     */
    private String clipToWidth(String clippedText) {
        textWidth = 0;
        boolean fits = true;
        int length = 0;
        while (length < clippedText.length() && fits) {
            textWidth += font.charWidth(clippedText.charAt(length));
            if (textWidth > Globals.maxTextWidth) {
                fits = false;
                continue;
            }
            length++;
        }
        if (length == clippedText.length()) {
            this.clippedText = clippedText;
        } else {
            this.clippedText = new StringBuffer().append(clippedText.substring(0, length - 1)).append("...").toString();
        }
        return this.clippedText;
    }

    // finds the on-screen key under the pointer
    private void pressKeyboardKey(Graphics graphics) {
        int column = 0;
        int row = 0;
        int keysPerRow = 11;
        if (symbolKeys) {
            keysPerRow = 5;
        }
        boolean searching = true;
        rowCounter = 1;
        while (searching && rowCounter <= 15) {
            // Rows and columns are 1-based and limited to 15 each. A row matches on the first band
            // whose bottom lies below the pointer (strict <), and a column matches when its right
            // edge is at or past the pointer (<=). If no column matches, the column ends up as 15.
            if (Globals.pointerY < keysTop + keyHeight * rowCounter) {
                row = rowCounter;
                columnCounter = 1;
                boolean scanning = true;
                while (scanning && columnCounter <= 15) {
                    if (Globals.pointerX <= keyboardLeft + keyWidth * columnCounter) {
                        scanning = false;
                    }
                    columnCounter++;
                }
                column = columnCounter - 1;
                searching = false;
            }
            rowCounter++;
        }
        // The key index is row-major with 11 keys per row, or 5 in symbol mode. For example, row
        // 2, column 3 on the letter keyboard gives 1 × 11 + 2 = 13.
        Globals.keyIndex = (row - 1) * keysPerRow + column - 1;
        handleKey(graphics, column, row);
    }

    private void showHint(Graphics graphics) {
        drawMessage(graphics, Globals.hints[language]);
    }

    private void drawMessage(Graphics graphics, String s) {
        graphics.setColor(13884671);
        // The box's top edge sits at the vertical centre and it is centred horizontally. Anchor 20
        // is TOP | LEFT.
        graphics.fillRect((getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, font.stringWidth(s),
                font.getHeight());
        graphics.setColor(255);
        graphics.drawRect((getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, font.stringWidth(s),
                font.getHeight());
        graphics.setColor(255);
        graphics.drawString(s, (getWidth() - font.stringWidth(s)) / 2, getHeight() / 2, 20);
    }

    private static boolean inKeyboardArea() {
        // Both bounds are inclusive.
        if (Globals.pointerY >= keyboardTop && Globals.pointerY <= keyboardBottom) {
            return true;
        }
        return false;
    }

    private void flashKey() {
        keyHighlight = true;
        repaint();
        // serviceRepaints() blocks until the highlight has actually been painted. Without it, the
        // repaint would be queued behind the busy wait and the highlight would only appear once
        // the pause had ended.
        serviceRepaints();
        delay();
    }

    // busy wait so the highlighted key stays visible for a moment
    private void delay() {
        rowCounter = 0;
        while (rowCounter < 5000) {
            columnCounter = 0;
            while (columnCounter < 500) {
                columnCounter++;
            }
            rowCounter++;
        }
    }

    private void handleKey(Graphics graphics, int column, int row) {
        if (symbolKeys) {
            keyText = new String(Globals.symbolLabels[Globals.keyIndex]);
        } else if (upperCase) {
            keyText = new String(Globals.upperLabels[Globals.keyIndex]);
        } else {
            keyText = new String(Globals.lowerLabels[Globals.keyIndex]);
        }
        // The column and row stored here are 0-based, unlike the 1-based arguments.
        keyColumn = column;
        keyRow = row;
        keyColumn--;
        keyRow--;
        flashKey();
        graphics.setColor(8231907);
        Keyboard.drawBackground(graphics);
        Keyboard.drawKeys(graphics);
        graphics.setFont(font);
        if (symbolKeys) {
            drawSymbolKeys(graphics);
            painting = false;
            // Symbol mode lasts for a single key press; the next press uses the letter tables
            // again.
            symbolKeys = false;
            Keyboard.draw(graphics);
            return;
        }
        // Indexes outside these groups and outside 10, 42, 44 and 46 only redraw the keyboard and
        // do nothing else.
        if (Globals.keyIndex >= 0 && Globals.keyIndex <= 9 || Globals.keyIndex >= 11 && Globals.keyIndex <= 31
                || Globals.keyIndex >= 33 && Globals.keyIndex <= 41
                || Globals.keyIndex >= 52 && Globals.keyIndex <= 54 || Globals.keyIndex == 48) {
            // Keys 19, 41, 29 and 31 map to the same codes the arrow buttons send in handleArrows
            // (-1 up, -2 down, -3 left, -4 right). They are checked before the
            // newSheet/editAllowed guard, so cursor movement still works when typing is blocked.
            if (Globals.keyIndex == 19) {
                pendingKey = -1;
                processKey(graphics);
                return;
            }
            if (Globals.keyIndex == 41) {
                pendingKey = -2;
                processKey(graphics);
                return;
            }
            if (Globals.keyIndex == 29) {
                pendingKey = -3;
                processKey(graphics);
                return;
            }
            if (Globals.keyIndex == 31) {
                pendingKey = -4;
                processKey(graphics);
                return;
            }
            if (newSheet && !editAllowed) {
                return;
            }
            // Only the first character of the key label is inserted.
            keyChar = keyText.charAt(0);
            if (redrawBeforeKey) {
                drawInput(graphics);
            }
            keyTyped = true;
            repeatCount = 0;
            insertKey(graphics);
            drawInput(graphics);
            painting = false;
            return;
        }
        if (Globals.keyIndex == 10) {
            if (newSheet && !editAllowed) {
                return;
            }
            pendingKey = -8;
            processKey(graphics);
            return;
        }
        if (Globals.keyIndex == 42) {
            if (newSheet && !editAllowed) {
                return;
            }
            pendingKey = -5;
            processKey(graphics);
            drawInput(graphics);
            painting = false;
            return;
        }
        if (Globals.keyIndex == 44) {
            upperCase = true;
            Keyboard.draw(graphics);
            return;
        }
        if (Globals.keyIndex == 46) {
            upperCase = false;
            Keyboard.draw(graphics);
            return;
        }
    }

    /**
     * Showing the canvas always starts with the keyboard hidden and no input pending.
     */
    public final void show() {
        display.setCurrent(this);
        inputPending = false;
        inputActive = false;
        painting = false;
        keyboardShown = false;
        repaint();
    }

    private void handlePointer(Graphics graphics) {
        int column = 0;
        int row = 0;
        if (keyboardShown) {
            if (inKeyboardArea()) {
                // Keys are hit only strictly inside the left and right margins and from keysTop
                // down. The remaining keyboard strip opens a context menu chosen by the current
                // mode, or in symbol mode switches back to letters when the right edge is tapped.
                if (Globals.pointerY >= keysTop && Globals.pointerY <= keyboardBottom && Globals.pointerX > keyboardLeft
                        && Globals.pointerX < getWidth() - keyboardLeft) {
                    pressKeyboardKey(graphics);
                    return;
                }
                if (!symbolKeys) {
                    if (newSheet) {
                        showMenu(graphics, 8, Globals.newSheetItems);
                        return;
                    }
                    if (dialogMode) {
                        if (openDialog) {
                            showMenu(graphics, 3, Globals.openItems);
                            return;
                        }
                        if (listMode) {
                            if (fileList) {
                                showMenu(graphics, 0, Globals.fileItems);
                                return;
                            }
                            showMenu(graphics, 1, Globals.listItems);
                            return;
                        }
                        if (fileList) {
                            showMenu(graphics, 0, Globals.fileItems);
                            return;
                        }
                        showMenu(graphics, 5, Globals.dialogItems);
                        return;
                    }
                    if (openDialog) {
                        showMenu(graphics, 3, Globals.openItems);
                    }
                    return;
                }
                if (Globals.pointerX >= getWidth() - Globals.smallFont.charWidth('a') - keyboardLeft
                        && Globals.pointerX <= getWidth() - keyboardLeft) {
                    symbolKeys = false;
                    Keyboard.draw(graphics);
                }
                return;
            }
            if (fileList) {
                return;
            }
            if (newSheet) {
                if (!editAllowed && !viewAllowed) {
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
            if (Globals.pointerY >= getHeight() - TextInputMIDlet.BackToScreen.getHeight()
                    && Globals.pointerX >= getWidth() - TextInputMIDlet.BackToScreen.getWidth()) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                helpVisible = false;
                keyboardShown = true;
                pendingKey = -7;
                processKey(graphics);
                // returnPending is cleared here, and restoreFormula decides whether the formula is
                // kept for the next edit. Both flags are consumed once.
                if (returnPending) {
                    painting = false;
                    formulaShown = false;
                    viewAllowed = false;
                    returnPending = false;
                    editAllowed = true;
                    formulaEntered = false;
                    if (restoreFormula) {
                        keepFormula = true;
                        restoreFormula = false;
                        return;
                    }
                    keepFormula = false;
                }
                return;
            }
            if (dialogMode) {
                if (menuShown) {
                    int itemTop = menuTop;
                    int item = 0;
                    while (item < 3) {
                        // Menu rows start at menuTop and are each font height + menuGap tall. The
                        // bounds are strict, so with menuTop 100, font 16 and gap 4, y = 120 falls
                        // between item 0 (100..120) and item 1 and selects nothing.
                        if (Globals.pointerY > itemTop && Globals.pointerY < itemTop + font.getHeight() + menuGap) {
                            switch (item) {
                                case 0:
                                    keyboardShown = true;
                                    menuChoice = 0;
                                    runMenuChoice(graphics);
                                    return;
                                case 1:
                                    keyboardShown = true;
                                    menuChoice = 1;
                                    runMenuChoice(graphics);
                                    return;
                                case 2:
                                    keyboardShown = true;
                                    menuChoice = 2;
                                    runMenuChoice(graphics);
                                    return;
                                default:
                                    break;
                            }
                        }
                        item++;
                        itemTop += font.getHeight() + menuGap;
                    }
                    return;
                }
                if (arrowsShown && !confirming) {
                    if (Globals.pointerY > getHeight() - TextInputMIDlet.ArrowU.getHeight()) {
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
        if (Globals.pointerY > gridTop) {
            if (subScreen) {
                stateIndex = 5;
                inputMode = 2;
                itemStates[stateIndex] = 2;
                // Together these conditions reduce to a band one font height tall ending at
                // bottomBarTop, limited to the width of the text "Help".
                if (Globals.pointerY >= bottomBarTop - 2 * font.getHeight() && Globals.pointerY <= bottomBarTop
                        && Globals.pointerX < font.stringWidth("Help")
                        && Globals.pointerY >= bottomBarTop - font.getHeight()) {
                    graphics.setGrayScale(255);
                    graphics.fillRect(0, 0, getWidth(), getHeight());
                    drawHeader(graphics);
                    drawAbout(graphics);
                    graphics.drawImage(TextInputMIDlet.BackToScreen,
                            getWidth() - TextInputMIDlet.BackToScreen.getWidth(),
                            getHeight() - TextInputMIDlet.BackToScreen.getHeight(), 20);
                    aboutShown = true;
                    painting = false;
                    return;
                }
                if (Globals.pointerX > getWidth() - TextInputMIDlet.BackToScreen.getWidth()
                        && Globals.pointerY > bottomBarTop) {
                    goBack();
                    return;
                }
                return;
            }
            if (Globals.pointerY > bottomBarTop) {
                if (homeScreen) {
                    Image image;
                    // The subScreen branch above always returns, so subScreen is false here and
                    // the Exit image width defines the corner.
                    if (subScreen) {
                        image = TextInputMIDlet.BackToScreen;
                    } else {
                        image = TextInputMIDlet.Exit;
                    }
                    if (Globals.pointerX > getWidth() - image.getWidth()) {
                        if (subScreen || aboutShown) {
                            goBack();
                            return;
                        }
                        midlet.quit();
                    }
                    graphics.setFont(font);
                    if (Globals.pointerX < font.stringWidth("About")) {
                        graphics.setGrayScale(255);
                        graphics.fillRect(0, 0, getWidth(), getHeight());
                        drawHeader(graphics);
                        drawAbout(graphics);
                        graphics.drawImage(TextInputMIDlet.BackToScreen,
                                getWidth() - TextInputMIDlet.BackToScreen.getWidth(),
                                getHeight() - TextInputMIDlet.BackToScreen.getHeight(), 20);
                        aboutShown = true;
                        painting = false;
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
            rowCounter = 1;
            while (searching && rowCounter <= 15) {
                // The grid hit test starts at gridTop vertically but at x = 0 horizontally, in
                // cells of cellWidth × cellHeight. On the home screen touchColumns is 2, so row 2,
                // column 1 gives touchIndex 2.
                if (Globals.pointerY <= gridTop + cellHeight * rowCounter) {
                    row = rowCounter;
                    columnCounter = 1;
                    boolean scanning = true;
                    while (scanning && columnCounter <= 15) {
                        if (Globals.pointerX <= cellWidth * columnCounter) {
                            scanning = false;
                        }
                        columnCounter++;
                    }
                    column = columnCounter - 1;
                    searching = false;
                }
                rowCounter++;
            }
            touchIndex = (row - 1) * touchColumns + column - 1;
            keyColumn = column;
            keyRow = row;
            keyColumn--;
            keyRow--;
            lastTouchIndex = touchIndex;
            showHint(graphics);
            pendingKey = -5;
            processKey(graphics);
        }
    }

    // the arrow buttons at the bottom of the screen act as cursor keys
    private void handleArrows(Graphics graphics) {
        Image image = TextInputMIDlet.BackToScreen;
        arrowSlotWidth = (getWidth() / 2 - image.getWidth() - TextInputMIDlet.Done.getWidth() / 2) / 2;
        // The Left slot uses ArrowR's width for its margin, so both arrow images are expected to
        // be equally wide. The same holds for Down, which uses ArrowU's width.
        arrowMargin = (arrowSlotWidth - TextInputMIDlet.ArrowR.getWidth()) / 2;
        arrowX = (getWidth() + TextInputMIDlet.Done.getWidth()) / 2 + arrowMargin;
        nextArrowX = arrowSlotWidth + arrowMargin + getWidth() / 2 + TextInputMIDlet.Done.getWidth() / 2;
        if (Globals.pointerX > arrowX && Globals.pointerX < arrowX + TextInputMIDlet.ArrowR.getWidth()) {
            arrowPressed = true;
            arrowDirection = 'R';
            flashKey();
            highlightImage(graphics, TextInputMIDlet.ArrowR, arrowX, getHeight() - TextInputMIDlet.ArrowR.getHeight(), 16777215);
            pendingKey = -4;
            processKey(graphics);
            return;
        }
        if (Globals.pointerX > nextArrowX && Globals.pointerX < nextArrowX + TextInputMIDlet.ArrowL.getWidth()) {
            // arrowX is moved to the pressed arrow so the highlight is drawn over it and not over
            // the Right arrow.
            arrowX = arrowSlotWidth + arrowMargin + getWidth() / 2 + TextInputMIDlet.Done.getWidth() / 2;
            arrowPressed = true;
            arrowDirection = 'L';
            flashKey();
            highlightImage(graphics, TextInputMIDlet.ArrowL, arrowX, getHeight() - TextInputMIDlet.ArrowL.getHeight(), 16777215);
            pendingKey = -3;
            processKey(graphics);
            return;
        }
        arrowSlotWidth = (getWidth() / 2 - image.getWidth() - TextInputMIDlet.Done.getWidth() / 2) / 2;
        arrowMargin = (arrowSlotWidth - TextInputMIDlet.ArrowU.getWidth()) / 2;
        arrowX = image.getWidth() + arrowMargin;
        nextArrowX = arrowSlotWidth + arrowMargin + image.getWidth();
        if (Globals.pointerX > arrowX && Globals.pointerX < arrowX + TextInputMIDlet.ArrowU.getWidth()) {
            arrowDirection = 'U';
            arrowPressed = true;
            flashKey();
            highlightImage(graphics, TextInputMIDlet.ArrowU, arrowX, getHeight() - TextInputMIDlet.ArrowU.getHeight(), 16777215);
            pendingKey = -1;
            processKey(graphics);
            return;
        }
        if (Globals.pointerX > nextArrowX && Globals.pointerX < nextArrowX + TextInputMIDlet.ArrowD.getWidth()) {
            arrowPressed = true;
            arrowDirection = 'D';
            arrowX = arrowSlotWidth + arrowMargin + TextInputMIDlet.BackToScreen.getWidth();
            flashKey();
            highlightImage(graphics, TextInputMIDlet.ArrowD, arrowX, getHeight() - TextInputMIDlet.ArrowD.getHeight(), 16777215);
            pendingKey = -2;
            processKey(graphics);
        }
    }
}
