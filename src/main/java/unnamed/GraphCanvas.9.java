package unnamed;

import TouchExel.TextInputMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws the program's screens with Graphics primitives.
 */
public final class GraphCanvas extends Canvas {
    public Display display;
    public boolean started = false;
    public static String message;
    public boolean paused = false;
    public boolean closing = false;
    public int menuIndex;
    public int lastKey;
    public boolean editing = false;
    public boolean selecting = false;
    public static boolean inputActive = false;
    public static boolean menuOpen = false;
    public static boolean helpOpen = false;
    public static boolean aboutOpen = false;
    public boolean tableShown = false;
    public boolean graphShown = false;
    public boolean listShown = false;
    public boolean resultShown = false;
    public boolean ready;
    public boolean scrolling = false;
    public boolean footerOnly = false;
    public boolean saving = false;
    public static boolean loading = false;
    public boolean deleting = false;
    public double minValue;
    public double maxValue;
    private boolean cursorVisible = false;
    public static int currentIndex = 0;
    public static boolean firstRun = true;
    public static boolean exiting;
    public boolean fullRedraw = true;
    public int charIndex;
    public int bufferRows;
    public int cellIndex;
    public int originX;
    public int originY;
    public int drawX;
    public int drawY;
    public static Font font;
    public int rowHeight;
    public int scrollOffset;
    public int bottomY;
    public int columnCount;
    public int activeSlot;
    public int visibleRows = 6;
    public int textLength;
    public int[] maxRowsPerTable = new int[10];
    public int cursorPos = 0;
    public boolean inserting = false;
    public int[] history = new int[200];
    public int historyCount;
    public int historyPos;
    public boolean cellEditing = false;
    public String currentText;
    public int cursorX;
    public int cursorY;
    public static boolean dialogOpen;
    public int bottomLimit;
    public int halfWidth = 2;
    public int headerHeight;
    public boolean confirmShown = false;
    public boolean errorShown = false;
    public boolean warningShown = false;
    public String savedTitle;
    public int anchorY;
    public boolean isHeaderShown = false;
    public boolean savedPageOpen;
    public static boolean errorFlag;
    public boolean optionsShown = false;
    public boolean isConfirmed = false;
    public static boolean keyLocked;
    public boolean rowSelected = false;
    public boolean columnSelected = false;
    public boolean savedCellMode = false;
    public boolean savedRowMode = false;
    public boolean savedColumnMode = false;
    public boolean sorting = false;
    public boolean filtering = false;
    public boolean cellMode = false;
    public String title;
    public boolean columnMode = false;
    public boolean rowMode = false;
    public static boolean soundOn;
    public boolean zoomed = false;
    public boolean panning = false;
    public boolean plotting = false;
    public int savedSelectedColumn;
    public int savedSelectedRow;
    public int savedColIndexBase;
    public int savedCursorPos2;
    public int pivotRow;
    public int curveType;
    public int pointCount;
    public double minY;
    public double maxY;
    public boolean goingBack = false;
    public boolean tracing = false;
    public boolean autoSize = false;
    public int fontScale = 1;
    public int pageIndex;
    public int savedX;
    public int savedY;
    public int savedCursorX;
    public int savedCursorY;
    public int savedColor;
    public boolean savedFlag;
    public int gridTop;
    public int contentLeft;
    public static boolean helpShown;
    public boolean copying = false;
    public boolean drawnDone = false;
    public int cursorPos2 = 1;
    public int colIndexBase = 0;
    public int decimalPlaces = 2;
    public int cellLeft;
    public int selectedColumn;
    public int cellRight;
    public static int menuX;
    public static int menuY;
    public int[] coefficients = new int[10];
    public int selectedRow;
    public int rowStride;
    public boolean pasting = false;
    public double currentValue;
    public double columnValue;
    public int sampleIndex;
    public int dialogY;
    public double[] minValues = new double[5];
    public double[] maxValues = new double[5];
    public boolean undoAvailable = false;
    public boolean redoAvailable = false;
    public int firstRow;
    public boolean markerShown = false;
    public boolean pageOpen = false;
    public int[] lineWidths = new int[200];
    public boolean gridShown = false;
    public int cellX;
    public int lineSpacing = 4;
    public static boolean pageDrawn;
    public int colorIndex;
    public int backgroundColor = 0xF0F000;
    public boolean hasTable = false;
    public int widthUnit;
    public int currentScreen = 0;
    public int homeScreen = 0;
    public int cellIndex2;

    /**
     * Returns all mode flags to idle, including the static ones shared by every instance. It then
     * marks the canvas ready, goes to homeScreen and asks for a repaint. firstRun is set to true,
     * not false.
     */
    private void resetState() {
        this.started = false;
        this.paused = false;
        this.editing = false;
        this.selecting = false;
        GraphCanvas.inputActive = false;
        GraphCanvas.menuOpen = false;
        GraphCanvas.helpOpen = false;
        GraphCanvas.aboutOpen = false;
        this.tableShown = false;
        this.graphShown = false;
        this.listShown = false;
        this.resultShown = false;
        this.saving = false;
        GraphCanvas.loading = false;
        this.deleting = false;
        this.cursorVisible = false;
        GraphCanvas.firstRun = true;
        GraphCanvas.exiting = false;
        this.fullRedraw = false;
        this.inserting = false;
        this.cellEditing = false;
        GraphCanvas.dialogOpen = false;
        this.confirmShown = false;
        this.errorShown = false;
        this.warningShown = false;
        this.isHeaderShown = false;
        GraphCanvas.errorFlag = false;
        this.optionsShown = false;
        this.isConfirmed = false;
        GraphCanvas.keyLocked = false;
        this.rowSelected = false;
        this.columnSelected = false;
        this.savedCellMode = false;
        this.savedRowMode = false;
        this.savedColumnMode = false;
        this.sorting = false;
        this.filtering = false;
        this.cellMode = false;
        this.columnMode = false;
        this.rowMode = false;
        GraphCanvas.soundOn = false;
        this.zoomed = false;
        this.plotting = false;
        this.goingBack = false;
        this.tracing = false;
        this.autoSize = false;
        GraphCanvas.helpShown = false;
        this.copying = false;
        this.drawnDone = false;
        this.pasting = false;
        this.undoAvailable = false;
        this.redoAvailable = false;
        this.markerShown = false;
        this.pageOpen = false;
        GraphCanvas.pageDrawn = false;
        GraphCanvas.loading = false;
        this.fullRedraw = false;
        this.optionsShown = false;
        this.isHeaderShown = false;
        this.listShown = false;
        GraphCanvas.soundOn = false;
        this.rowMode = false;
        GraphCanvas.errorFlag = false;
        this.plotting = false;
        this.columnMode = false;
        GraphCanvas.helpShown = false;
        GraphCanvas.keyLocked = false;
        this.errorShown = false;
        this.tracing = false;
        this.goingBack = false;
        this.drawnDone = false;
        GraphCanvas.inputActive = false;
        this.deleting = false;
        this.zoomed = false;
        this.gridShown = false;
        this.redoAvailable = false;
        this.tableShown = false;
        this.footerOnly = false;
        this.autoSize = false;
        this.goingBack = false;
        this.gridShown = false;
        this.markerShown = false;
        GraphCanvas.dialogOpen = false;
        this.cellEditing = false;
        this.pageOpen = false;
        this.scrolling = false;
        GraphCanvas.pageDrawn = false;
        this.ready = false;
        this.panning = false;
        this.ready = true;
        this.currentScreen = this.homeScreen;
        this.repaint();
    }

    private void drawTitleBar2(Graphics g) {
        this.backgroundColor = 0xF0F000;
        // In footerOnly mode only the bottom strip is repainted and headerHeight becomes one font
        // line. Otherwise the whole screen is cleared and a title bar is drawn.
        if (this.footerOnly) {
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
        // The text page is drawn first and drawAll on top of it. Afterwards the page counts as
        // drawn and no longer open.
        this.drawTextPage(g);
        this.drawAll(g);
        GraphCanvas.pageDrawn = true;
        this.pageOpen = false;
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
        g.drawString(DataTables.screenTitles[GraphCanvas.currentIndex],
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
     * Appends DataTables.values[mode] as text at DataTables.bufferIndex and leaves bufferIndex
     * just past it. No separator or end marker is written.
     */
    private void storeFormattedValue(int mode) {
        String s = Double.toString(DataTables.values[mode]);
        this.textLength = s.length();
        s.getChars(0, this.textLength, DataTables.numberChars, 0);
        // '\n' ends the digits in numberChars, so numberChars needs room for the text plus one.
        // Example: 2.5 becomes "2.5", textLength 3, with '\n' at index 3.
        DataTables.numberChars[this.textLength] = '\n';
        // The copy below stops at the first '\n', so whatever removeTrailingZeros leaves before it
        // is what gets appended.
        this.removeTrailingZeros();
        this.bufferRows = 0;
        // append the formatted number to the equation buffer
        while (DataTables.numberChars[this.bufferRows] != '\n') {
            DataTables.equationBuffer[DataTables.bufferIndex] =
                    DataTables.numberChars[this.bufferRows];
            ++DataTables.bufferIndex;
            ++this.bufferRows;
        }
    }

    /**
     * Lists the equations held in DataTables.equationBuffer, one row each. The buffer starts with
     * a '\t' marker at index 0, separates equations with '\r' and ends at '\f', so drawing starts
     * at index 1.
     */
    private void drawTableRows(Graphics g) {
        if (this.cursorVisible) {
            this.drawCursor(g);
        }
        g.setFont(font);
        this.colorIndex = 1;
        this.backgroundColor = 0xF0F000;
        // charIndex briefly holds the old header height so bottomLimit can be measured from it
        // before headerHeight grows by one row.
        this.charIndex = this.headerHeight;
        this.headerHeight += font.getHeight() + this.lineSpacing;
        // Equation text starts after the width of this fixed label, however many digits the drawn
        // "eqN: " label has.
        this.halfWidth = font.stringWidth("eq=  ");
        // Rows stop above the footer line. Example: height 320, font 16 and old header 18 give a
        // limit of 286.
        this.bottomLimit = this.getHeight() - font.getHeight()
                           - this.charIndex;
        this.dialogY = 1;
        this.charIndex = 0;
        this.drawY = this.headerHeight;
        DataTables.bufferIndex = 1;
        while (DataTables.equationBuffer[DataTables.bufferIndex] != '\f'
                && this.drawY < this.bottomLimit) {
            g.setColor(DataTables.lineColors[this.dialogY]);
            // Each row is font height plus lineSpacing tall. With font 16 and spacing 4, the third
            // row sits 40 pixels below headerHeight.
            g.drawString(new StringBuffer().append("eq")
                         .append(Integer.toString(this.charIndex + 1))
                         .append(": ").toString(), 0,
                         this.headerHeight + this.charIndex * (font.getHeight() + this.lineSpacing),
                         Graphics.LEFT | Graphics.TOP);
            g.setColor(this.backgroundColor);
            g.fillRect(this.halfWidth,
                       this.headerHeight + this.charIndex * (font.getHeight() + this.lineSpacing),
                       this.getWidth(), font.getHeight());
            g.setColor(0x000000);
            this.drawX = this.halfWidth;
            while (DataTables.equationBuffer[DataTables.bufferIndex] != '\r'
                    && DataTables.equationBuffer[DataTables.bufferIndex] != '\f') {
                g.drawChar(DataTables.equationBuffer[DataTables.bufferIndex],
                           this.drawX, this.drawY,
                           Graphics.LEFT | Graphics.TOP);
                this.drawX += font.charWidth(DataTables.equationBuffer[DataTables.bufferIndex]);
                ++DataTables.bufferIndex;
            }
            // Steps over the separator so the next row starts on its first character. At '\f' the
            // index stays put and the outer loop ends.
            if (DataTables.equationBuffer[DataTables.bufferIndex] == '\r') {
                ++DataTables.bufferIndex;
            }
            ++this.charIndex;
            this.drawY = this.headerHeight
                         + this.charIndex * (font.getHeight() + this.lineSpacing);
            // colorIndex starts at 1, so after the loop it is one more than the number of rows
            // drawn.
            ++this.colorIndex;
            ++this.dialogY;
        }
        this.cursorX = this.halfWidth;
        this.cursorY = this.headerHeight;
        DataTables.bufferIndex = 0;
        this.historyPos = this.halfWidth;
        DataTables.bufferIndex = 0;
        this.hasTable = true;
        this.drawnDone = true;
        this.charIndex = 0;
        // Clears the start x and history entry of every drawn row plus one.
        while (this.charIndex < this.colorIndex) {
            this.lineWidths[this.charIndex] = this.halfWidth;
            this.history[this.charIndex] = 0;
            ++this.charIndex;
        }
        this.historyCount = 0;
    }

    /**
     * Scans up to 100 table rows for the value ranges, draws the axis and points, then either
     * shows a degree error or fits and draws curves. goingBack is set on every path.
     */
    private void drawGraphResults(Graphics g) {
        double max;
        double min;
        this.drawFooterWithBackImage(g);
        this.drawSoftKeys2(g);
        // Column 0 of a row holds the x value and columns 1 to 4 hold the y series. Cell text runs
        // from index 1 up to the '\f' marker.
        this.sampleIndex = 0;
        while (this.sampleIndex < 100) {
            this.dialogY = 0;
            this.cellIndex2 = this.sampleIndex * this.rowStride + this.dialogY + 1;
            this.bufferRows = 1;
            this.currentText = "";
            while (DataTables.cells[this.cellIndex2].charAt(this.bufferRows) != '\f') {
                this.currentText +=
                        DataTables.cells[this.cellIndex2].charAt(this.bufferRows);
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
                this.dialogY++;
                while (this.dialogY < 5) {
                    this.cellIndex2 = this.sampleIndex * this.rowStride + this.dialogY + 1;
                    this.bufferRows = 1;
                    this.currentText = "";
                    while (DataTables.cells[this.cellIndex2].charAt(this.bufferRows) != '\f') {
                        this.currentText +=
                                DataTables.cells[this.cellIndex2].charAt(this.bufferRows);
                        ++this.bufferRows;
                    }
                    if (!this.currentText.equals("")) {
                        this.columnValue = Double.parseDouble(this.currentText);
                        if (this.sampleIndex == 0) {
                            this.minValues[this.dialogY] = this.columnValue;
                            this.maxValues[this.dialogY] = this.columnValue;
                        } else if (this.columnValue > this.maxValues[this.dialogY]) {
                            this.maxValues[this.dialogY] = this.columnValue;
                        } else if (this.columnValue < this.minValues[this.dialogY]) {
                            this.minValues[this.dialogY] = this.columnValue;
                        }
                    }
                    this.dialogY++;
                }
            }
            this.sampleIndex++;
        }
        // The y range covers series 1 to 4 together. Index 0 of these arrays is not used.
        min = this.minValues[1];
        max = this.maxValues[1];
        for (this.dialogY = 2; this.dialogY < 5; this.dialogY++) {
            if (this.minValues[this.dialogY] < min) {
                min = this.minValues[this.dialogY];
            }
            if (this.maxValues[this.dialogY] > max) {
                max = this.maxValues[this.dialogY];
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
        this.dialogY = 1;
        this.drawYAxis(g);
        g.setColor(0xFF0000);
        this.plotPoints(g);
        // In auto size mode the degree check uses 3. Otherwise a fontScale above 1 uses 3, and any
        // other fontScale uses 2.
        if (this.autoSize == true) {
            int lowest = 3;
            if (this.allColumnsAtLeast(lowest)) {
                this.currentText = DataTables.highDegreeErrors[GraphCanvas.currentIndex];
                this.drawResultMessage(g);
                this.isConfirmed = true;
                this.goingBack = true;
                return;
            } else {
                this.fontScale = 1;
                // Resets the equation list to empty: the start marker followed at once by the end
                // marker.
                DataTables.equationBuffer[0] = '\t';
                DataTables.equationBuffer[1] = '\f';
                this.dialogY = 1;
                if (this.curveType == 1) {
                    while (this.dialogY < 5) {
                        this.dialogY++;
                    }
                }
                if (this.curveType == 2) {
                    while (this.dialogY < 5) {
                        this.dialogY++;
                    }
                }
                if (this.curveType == 3) {
                    while (this.dialogY < 5) {
                        this.dialogY++;
                    }
                }
                this.goingBack = true;
                return;
            }
        } else {
            if (this.fontScale > 1) {
                int lowest = 3;
                if (this.allColumnsAtLeast(lowest)) {
                    this.currentText = DataTables.highDegreeErrors[GraphCanvas.currentIndex];
                    this.drawResultMessage(g);
                    this.isConfirmed = true;
                    this.goingBack = true;
                    return;
                }
            } else {
                int lowest = 2;
                if (this.allColumnsAtLeast(lowest)) {
                    this.currentText = DataTables.lowDegreeErrors[GraphCanvas.currentIndex];
                    this.drawResultMessage(g);
                    this.isConfirmed = true;
                    this.goingBack = true;
                    return;
                }
            }
            // Resets the equation list to empty before any fitted equations are added.
            DataTables.equationBuffer[0] = '\t';
            DataTables.equationBuffer[1] = '\f';
            // A series is fitted and drawn only when its coefficient count is above 1 and
            // fontScale is at most 1.
            for (this.dialogY = 1; this.dialogY < 5; this.dialogY++) {
                if (this.fontScale <= 1) {
                    if (this.coefficients[this.dialogY] > 1) {
                        this.fitPolynomial(g, 1);
                        this.drawFunctionCurve(g);
                    }
                }
            }
            this.goingBack = true;
        }
    }

    /**
     * Moves the cursor of one cell back by one character and redraws the affected text. cellCursor
     * indexes the cell string, whose index 0 is the '\t' start marker.
     */
    private void drawShiftedCell(Graphics g, int row, int col) {
        this.cellLeft = this.colIndexBase * this.widthUnit + this.pivotRow;
        this.cellRight = this.cellLeft + this.widthUnit;
        this.cellIndex2 = row * this.rowStride + col + 1;
        // With the cursor on the start marker there is nothing before it, so nothing changes.
        if (DataTables.cells[this.cellIndex2].charAt(
                    DataTables.cellCursor[this.cellIndex2]) == '\t') {
            return;
        }
        // Tests whether stepping left by the width of the character under the cursor would cross
        // the cell's left edge.
        if (this.cellLeft + DataTables.cellCursorX[this.cellIndex2]
                - font.charWidth(DataTables.cells[this.cellIndex2].charAt(
                                     DataTables.cellCursor[this.cellIndex2]))
                < this.cellLeft) {
            // the cursor would leave the cell: scroll the text and redraw it
            this.removeLine();
            // A larger cellScrollX draws the text further right. The shift is half the cell width,
            // so widthUnit 40 moves the text 20 pixels.
            DataTables.cellScrollX[this.cellIndex2] += (this.cellRight - this.cellLeft) / 2;
            g.setColor(0xFFFFFF);
            g.fillRect(this.cellLeft + 1, this.cursorY + 1,
                       this.cellRight - this.cellLeft - 1, font.getHeight() - 1);
            // The clip keeps the shifted text inside the cell borders and is still set when the
            // method returns.
            g.setClip(this.cellLeft + 1, this.cursorY,
                      this.cellRight - this.cellLeft - 1, font.getHeight());
            this.drawX = DataTables.cellScrollX[this.cellIndex2] + this.cellLeft;
            g.setColor(0x000000);
            this.charIndex = 1;
            while (DataTables.cells[this.cellIndex2].charAt(this.charIndex) != '\f') {
                g.drawChar(DataTables.cells[this.cellIndex2].charAt(this.charIndex),
                           this.drawX, this.cursorY + 1,
                           Graphics.LEFT | Graphics.TOP);
                // cellCursor is not decremented yet, so this puts the cursor just right of the
                // character at the index the cursor will hold after the decrement below.
                if (DataTables.cellCursor[this.cellIndex2] == this.charIndex + 1) {
                    this.cursorX = this.drawX
                                   + font.charWidth(DataTables.cells[this.cellIndex2].charAt(this.charIndex));
                    DataTables.cellCursorX[this.cellIndex2] = this.cursorX - this.cellLeft;
                }
                this.drawX += font.charWidth(DataTables.cells[this.cellIndex2].charAt(this.charIndex));
                ++this.charIndex;
            }
        } else {
            DataTables.cellCursorX[this.cellIndex2] -=
                    font.charWidth(DataTables.cells[this.cellIndex2].charAt(
                                       DataTables.cellCursor[this.cellIndex2]));
            this.cursorX = DataTables.cellCursorX[this.cellIndex2] + this.cellLeft;
            g.setColor(0xFFFFFF);
            // Only the part from the new cursor x to the cell's right edge is cleared and redrawn.
            // Text left of it stays as drawn.
            g.fillRect(this.cellLeft + DataTables.cellCursorX[this.cellIndex2],
                       this.cursorY + 1,
                       this.cellRight - this.cellLeft - DataTables.cellCursorX[this.cellIndex2],
                       font.getHeight() - 1);
            this.removeLine();
            this.charIndex = DataTables.cellCursor[this.cellIndex2];
            this.drawX = DataTables.cellCursorX[this.cellIndex2] + this.cellLeft;
            g.setColor(0x000000);
            g.setClip(this.cellLeft + 1, this.cursorY,
                      this.cellRight - this.cellLeft - 1, font.getHeight());
            while (DataTables.cells[this.cellIndex2].charAt(this.charIndex) != '\f') {
                g.drawChar(DataTables.cells[this.cellIndex2].charAt(this.charIndex),
                           this.drawX, this.cursorY + 1,
                           Graphics.LEFT | Graphics.TOP);
                this.drawX += font.charWidth(DataTables.cells[this.cellIndex2].charAt(this.charIndex));
                ++this.charIndex;
            }
        }
        // Both paths decrement last because both read the character at the old cursor index first.
        --DataTables.cellCursor[this.cellIndex2];
    }

    /**
     * Empties one cell to the two markers "\t\f" and puts its cursor on the start marker. Its text
     * and cursor sit 2 pixels in from the cell's left edge.
     */
    private void clearCell(Graphics g, int row, int col) {
        this.cellLeft = this.colIndexBase * this.widthUnit + this.pivotRow;
        this.cellRight = this.cellLeft + this.widthUnit;
        // Cells are stored row by row, one past the computed index. Example: row 2, column 3 with
        // rowStride 6 is cell 16.
        this.cellIndex2 = row * this.rowStride + col + 1;
        DataTables.cellCursor[this.cellIndex2] = 0;
        DataTables.cellScrollX[this.cellIndex2] = 2;
        DataTables.cellCursorX[this.cellIndex2] = 2;
        g.setColor(0xFFFFFF);
        g.fillRect(this.cellLeft + 1, this.cursorY + 1,
                   this.cellRight - this.cellLeft - 1,
                   font.getHeight() - 1);
        DataTables.cells[this.cellIndex2] = "";
        DataTables.cells[this.cellIndex2] += '\t';
        DataTables.cells[this.cellIndex2] += '\f';
    }

    /**
     * Copies back the saved fields, takes bufferIndex from pageIndex and takes DataTables.modified
     * from savedFlag. The saved values must have been stored before this runs.
     */
    private void restoreSavedState() {
        this.halfWidth = this.savedX;
        this.headerHeight = this.savedY;
        this.cursorX = this.savedCursorX;
        this.cursorY = this.savedCursorY;
        this.backgroundColor = this.savedColor;
        DataTables.bufferIndex = this.pageIndex;
        DataTables.modified = this.savedFlag;
        this.cellMode = this.savedCellMode;
        this.rowMode = this.savedRowMode;
        this.columnMode = this.savedColumnMode;
        this.title = this.savedTitle;
        this.selectedColumn = this.savedSelectedColumn;
        this.selectedRow = this.savedSelectedRow;
        this.colIndexBase = this.savedColIndexBase;
        this.cursorPos2 = this.savedCursorPos2;
        this.pageOpen = this.savedPageOpen;
    }

    private void drawStartScreen(Graphics g) {
        this.drawSoftKeys(g);
        g.setColor(0x0000FF);
        g.fillRect(0, 0, 100, 100);
        this.computeMenuWidth();
        // The row grid sits above the footer line. Example: height 320, font 16 and 6 visible rows
        // put it at 208.
        this.bottomY = this.getHeight() - font.getHeight()
                       - this.visibleRows * font.getHeight();
        this.gridTop = this.bottomY;
        this.contentLeft = 0;
        this.scrollOffset = 0;
        this.cursorPos = 0;
    }

    // Counts the characters from the given index back to the previous line start.
    private static int findLineStart(int charindex) {
        int i = 0;
        int j = 0;
        // The empty loop leaves i at charindex + 1 and the decrement brings it back, so the scan
        // starts at charindex itself.
        for (; i <= charindex; i++) {
        }
        --i;
        int linelen = 0;
        // Walks left to the previous '\r' or the '\t' start marker, without counting the marker.
        // Example: for "\tab\rcd", index 5 ('d') gives 2, and an index sitting on '\r' gives 0.
        // charindex must be at least 0.
        while (DataTables.equationBuffer[i] != '\r'
                && DataTables.equationBuffer[i] != '\t') {
            --i;
            ++linelen;
        }
        return linelen;
    }

    /**
     * Redraws the line at cursorY from lineWidths[historyCount], reading the buffer from index 1
     * to the first '\r' or '\f'. On return the clip is still set to this line and bufferIndex is
     * 0.
     */
    private void drawCurrentLine(Graphics g) {
        g.setColor(this.backgroundColor);
        g.fillRect(this.halfWidth, this.cursorY, this.getWidth(),
                   font.getHeight());
        g.setColor(0x000000);
        this.drawX = this.lineWidths[this.historyCount];
        this.cellIndex = 1;
        g.setClip(this.halfWidth, this.cursorY, this.getWidth(),
                  font.getHeight());
        while (DataTables.equationBuffer[this.cellIndex] != '\f'
                && DataTables.equationBuffer[this.cellIndex] != '\r') {
            g.drawChar(DataTables.equationBuffer[this.cellIndex],
                       this.drawX, this.cursorY,
                       Graphics.LEFT | Graphics.TOP);
            this.drawX += font.charWidth(DataTables.equationBuffer[this.cellIndex]);
            ++this.cellIndex;
        }
        this.cursorX = this.lineWidths[this.historyCount];
        DataTables.bufferIndex = 0;
    }

    private void scrollTextUp(Graphics g) {
        if (this.hasTable) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, this.headerHeight, this.getWidth(),
                       this.getHeight() - font.getHeight() - this.headerHeight);
            // Walks back from bufferIndex to the break that begins the current line. Reaching '\t'
            // means this is the first line and there is nothing above it.
            this.charIndex = DataTables.bufferIndex;
            while (DataTables.equationBuffer[this.charIndex] != '\r'
                    && DataTables.equationBuffer[this.charIndex] != '\t') {
                --this.charIndex;
            }
            if (DataTables.equationBuffer[this.charIndex] == '\t') {
                return;
            }
            // Walks back again to the break before the previous line. The increment then lands on
            // that line's first character, which is kept in cellX.
            do {
                --this.charIndex;
            } while (DataTables.equationBuffer[this.charIndex] != '\r'
                     && DataTables.equationBuffer[this.charIndex] != '\t');
            ++this.charIndex;
            this.cellX = this.charIndex;
            this.drawLineNumbersFromCurrent(g);
            this.drawVisibleLines(g);
        }
    }

    private void scrollTextDown(Graphics g) {
        if (this.hasTable) {
            this.charIndex = this.cellX;
            // Walks forward from cellX to the end of its line. '\f' means this is the last line,
            // and the method returns before clearing anything.
            while (DataTables.equationBuffer[this.charIndex] != '\r'
                    && DataTables.equationBuffer[this.charIndex] != '\f') {
                ++this.charIndex;
            }
            if (DataTables.equationBuffer[this.charIndex] == '\f') {
                return;
            }
            g.setColor(0xFFFFFF);
            g.fillRect(0, this.headerHeight, this.getWidth(),
                       this.getHeight() - font.getHeight() - this.headerHeight);
            // Steps past the '\r' so cellX holds the first character of the next line.
            ++this.charIndex;
            this.cellX = this.charIndex;
            this.drawLineNumbersFromFirst(g);
            this.drawLinesWithCursor(g);
        }
    }

    private void drawLineNumbersFromCurrent(Graphics g) {
        if (this.isHeaderShown) {
            return;
        }
        // Numbering starts at historyCount, shown one-based, and each row's text area is blanked
        // to white.
        this.charIndex = this.historyCount - 1;
        this.bufferRows = 0;
        this.drawY = this.headerHeight
                     + this.bufferRows * (font.getHeight() + this.lineSpacing);
        while (this.charIndex <= this.colorIndex + 1
                && this.drawY < this.bottomLimit) {
            g.setColor(0x000000);
            g.drawString(new StringBuffer().append(Integer.toString(this.charIndex + 1))
                         .append(".").toString(), 0,
                         this.headerHeight + this.bufferRows * (font.getHeight() + this.lineSpacing),
                         Graphics.LEFT | Graphics.TOP);
            g.setColor(0xFFFFFF);
            g.fillRect(this.halfWidth,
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
        if (this.isHeaderShown) {
            return;
        }
        this.charIndex = this.firstRow;
        this.bufferRows = 0;
        this.drawY = this.headerHeight
                     + this.bufferRows * (font.getHeight() + this.lineSpacing);
        while (this.charIndex <= this.colorIndex + 1
                && this.drawY < this.bottomLimit) {
            g.setColor(0x000000);
            g.drawString(new StringBuffer().append(Integer.toString(this.charIndex + 1))
                         .append(".").toString(), 0,
                         this.headerHeight + this.bufferRows * (font.getHeight() + this.lineSpacing),
                         Graphics.LEFT | Graphics.TOP);
            g.setColor(0xFFFFFF);
            g.fillRect(this.halfWidth,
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
            if (DataTables.equationBuffer[i] == '\r') {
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
     * Draws the buffer from anchorY line by line until '\f' or until drawY passes bottomLimit.
     * Each line starts at historyPos.
     */
    private void drawTextBlock(Graphics g) {
        this.drawY = this.headerHeight;
        this.drawX = this.historyPos;
        this.cellIndex = this.anchorY;
        g.setColor(0x000000);
        while (DataTables.equationBuffer[this.cellIndex] != '\f'
                && this.drawY <= this.bottomLimit) {
            this.cellIndex = this.cellIndex;
            while (DataTables.equationBuffer[this.cellIndex] != '\f'
                    && DataTables.equationBuffer[this.cellIndex] != '\r') {
                g.drawChar(DataTables.equationBuffer[this.cellIndex],
                           this.drawX, this.drawY,
                           Graphics.LEFT | Graphics.TOP);
                this.drawX += font.charWidth(DataTables.equationBuffer[this.cellIndex]);
                ++this.cellIndex;
            }
            if (DataTables.equationBuffer[this.cellIndex] == '\f') {
                return;
            }
            this.drawX = this.historyPos;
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
                               int cellY, int cursorY) {
        g.setColor(0xD3DCFF);
        // The panel is sized with visibleRows as it stands before the clamp below.
        g.fillRect(0, cellY - 1, DataTables.panelWidth,
                   this.visibleRows * font.getHeight() + 1);
        g.setColor(0x0000FF);
        g.drawRect(0, cellY - 1, DataTables.panelWidth,
                   this.visibleRows * font.getHeight() + 1);
        g.setColor(0x0000FF);
        int y = cellY;
        // The clamp is stored in the field, so later calls keep the smaller row count.
        if (this.visibleRows > this.maxRowsPerTable[this.activeSlot]) {
            this.visibleRows = this.maxRowsPerTable[this.activeSlot];
        }
        this.bufferRows = 1;
        this.charIndex = row;
        while (this.bufferRows <= this.visibleRows) {
            // labels is indexed by row, then slot, then screen. row + visibleRows - 1 must stay
            // within the first dimension.
            g.drawString(this.clipText(DataTables.labels[this.charIndex][this.activeSlot][GraphCanvas.currentIndex]),
                         0, y,
                         Graphics.LEFT | Graphics.TOP);
            y += font.getHeight();
            ++this.charIndex;
            ++this.bufferRows;
        }
        g.setColor(0x00FF00);
        g.fillRect(0, cursorY, DataTables.panelWidth - 2,
                   font.getHeight());
        g.setColor(0xFFFFFF);
        g.drawString(this.clipText(DataTables.labels[rowselected][this.activeSlot][GraphCanvas.currentIndex]),
                     0, cursorY,
                     Graphics.LEFT | Graphics.TOP);
    }
}
