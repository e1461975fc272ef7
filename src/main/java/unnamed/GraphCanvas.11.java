package unnamed;

import TouchExel.TextInputMIDlet;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphCanvas extends Canvas {
    public Timer keyTimer;
    public int pressedKey;
    public int repeatCount;
    public boolean inputMode = false;
    public boolean tableFocused = false;
    public int savedCaretX;
    public int savedCaretY;
    public boolean openedFromEditor = false;
    public static int headerHeight;
    public static int titleHeight;
    public static int language = 0;
    public static char[] symbolChars = new char[((unnamed.GraphCanvas) null).maxChars];
    public int loopIndex;
    public int writeIndex;
    public int readIndex;
    public int rowIndex;
    public int drawX;
    public int drawY;
    public int lineCount;
    public static Font font;
    public int scrollStep;
    public double value;
    public char[] numberBuffer = new char[50];
    public int selectionStart;
    public int selectionEnd;
    public int scrollY;
    public int bottomY;
    public int textLength;
    public boolean keyRepeating = false;
    public int releasedKey;
    public int lineNumber;
    public boolean busy = false;
    public String detailText;
    public int caretX;
    public int cursorY;
    public int textStartX = 2;
    public int topOffset;
    public static int screenWidth;
    public boolean alignColumns = false;
    public static boolean textLoaded;
    public boolean tableMode = false;
    public boolean fullRedraw = false;
    public int charCount;
    public int gridX;
    public String prompt;
    public int marginTop;
    public int marginBottom;
    public boolean repaintPending = false;
    public int page = 1;
    public int tableCursorY;
    public int visibleRow = 1;
    public int visibleColumn = 0;
    public int visibleColumns = 2;
    public int visibleRows = 10;
    public int column;
    public static int savedIndex;
    public int row;
    public int columns;
    public int caretRow;
    public int caretColumn;
    public int selectionLength;
    public boolean tableShown = false;
    public int[] lineOffsets = new int[200];
    public int detailLine;
    public int firstLine;
    public int mode = 4;
    public int lastLine;
    public int highlightColor = 15790080;
    public int textColor = 0;
    public int cellWidth;
    public int maxLine;
    public int cellIndex;

    /**
     * When insertSelection returns true for a cell other than 0, only the modes are reset and no
     * details are drawn.
     */
    private void showDetails(Graphics graphics) {
        cellIndex = row * columns + column;
        if (cellIndex > 0 && insertSelection(graphics)) {
            inputMode = false;
            resetInput();
            tableMode = false;
            alignColumns = true;
            fullRedraw = true;
            repaintPending = true;
            return;
        }
        buildDetailText(cellIndex);
        detailLine = 1;
        textLength = detailText.length();
        // textBuffer needs textLength + 1 slots for the '\f' terminator. The copy has to happen
        // before detailText is replaced by the status text below.
        detailText.getChars(0, textLength, TableData.textBuffer, 0);
        TableData.textBuffer[textLength] = '\f';
        detailText = TableData.statusTexts[language];
        resetInput();
        mode = 0;
        textStartX = 2;
        drawDetailBox(graphics);
        drawDetailLines(graphics);
        tableMode = false;
        alignColumns = true;
        fullRedraw = true;
        repaintPending = true;
    }

    /**
     * Repaints the grid, then draws the cursor frame at visibleColumn.
     */
    private void redrawTable(Graphics graphics) {
        graphics.setColor(0);
        drawTableArea(graphics);
        drawGridFrame(graphics);
        cellIndex = row * columns + column;
        drawX = visibleColumn * cellWidth + gridX;
        graphics.setColor(0);
        graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
    }

    private void drawTableArea(Graphics graphics) {
        graphics.setClip(0, topOffset, getWidth(), getHeight());
        graphics.setColor(16777215);
        graphics.fillRect(0, topOffset, getWidth(), getHeight());
        graphics.setColor(13884671);
        // drawCells reads column, so any shift made for drawing must be undone afterwards.
        int savedColumn = this.column;
        if (alignColumns) {
            // draw from the first visible column instead of the selected one
            this.column -= visibleColumn;
        }
        drawCells(graphics);
        this.column = savedColumn;
    }

    /**
     * Draws visibleColumns columns starting at column, skipping cells that isCellUsed reports as
     * empty. drawY is set here and then moves upward.
     */
    private void drawCells(Graphics graphics) {
        readIndex = column;
        writeIndex = readIndex;
        int col = 0;
        graphics.setColor(16711680);
        loopIndex = 1;
        // The bottom line is topOffset + (visibleRows - 1) font heights. For example, 10 rows of
        // 12 pixels gives topOffset + 108.
        bottomY = topOffset;
        while (loopIndex < visibleRows) {
            bottomY += font.getHeight();
            loopIndex++;
        }
        // This is the row drawn at the bottom of the grid. For example, with visibleRows 10,
        // visibleRow 1 and row 0, the grid is drawn from row 9 up to row 0.
        int startRow = row + Math.abs(visibleRow - visibleRows);
        // each column is drawn from its bottom row upwards
        while (col < visibleColumns) {
            writeIndex = 0;
            rowIndex = startRow;
            drawY = bottomY;
            while (writeIndex < visibleRows) {
                cellIndex = rowIndex * columns + readIndex;
                if (isCurrentValid()) {
                    drawX = col * cellWidth + gridX;
                    graphics.setColor(TableData.cellColors[cellIndex]);
                    graphics.fillRect(drawX, drawY + 1, cellWidth - 2, font.getHeight() - 2);
                    graphics.setColor(0);
                    drawX++;
                    // labels start with '\t' and end with '\f'
                    loopIndex = 1;
                    while (TableData.cellLabels[cellIndex].charAt(loopIndex) != '\f') {
                        graphics.drawChar(TableData.cellLabels[cellIndex].charAt(loopIndex), drawX, drawY + 1, 20);
                        drawX += font.charWidth(TableData.cellLabels[cellIndex].charAt(loopIndex));
                        loopIndex++;
                    }
                }
                drawY -= font.getHeight();
                rowIndex--;
                writeIndex++;
            }
            col++;
            readIndex++;
        }
    }

    /**
     * The header background is filled first, then the title strip is drawn over its top part.
     */
    private void drawTitleBar(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, headerHeight);
        graphics.setColor(16711680);
        graphics.fillRect(0, 0, screenWidth, titleHeight);
        graphics.setColor(0);
        graphics.drawString(TableData.titles[language], 0, 0, 20);
        drawTitleIcons(graphics);
    }

    private void moveLeft(Graphics graphics) {
        cellIndex = row * columns + column;
        // cellIndex is row * columns + column. These jumps cross the empty gaps reported by
        // isCellUsed, from 17 to 0, 30 to 19 and 48 to 37.
        if (cellIndex == 17) {
            cellIndex = 0;
            column = 0;
            visibleColumn = 0;
            redrawTable(graphics);
            return;
        }
        if (cellIndex == 30) {
            cellIndex = 19;
            column = 0;
            visibleColumn = 1;
            redrawTable(graphics);
            column = 1;
            return;
        }
        if (cellIndex == 48) {
            cellIndex = 37;
            column = 0;
            visibleColumn = 1;
            redrawTable(graphics);
            column = 1;
            return;
        }
        // To the left of 129 and 147 the cells are empty. From those cells a move only scrolls the
        // view, and only when visibleColumn is 0.
        if (cellIndex != 129 && cellIndex != 147) {
            column--;
            visibleColumn--;
            if (visibleColumn < 0) {
                // The cursor was already in the first column, so the step is undone and nothing is
                // redrawn.
                if (column < 0) {
                    column++;
                    visibleColumn++;
                    return;
                }
                visibleColumn = 0;
                redrawTable(graphics);
                return;
            }
            drawX = (visibleColumn + 1) * cellWidth + gridX;
            // cellIndex still holds the cell being left, so its colour erases the old cursor frame
            // before the new one is drawn in black.
            graphics.setColor(TableData.cellColors[cellIndex]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            drawX = visibleColumn * cellWidth + gridX;
            graphics.setColor(0);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            return;
        }
        if (visibleColumn == 0) {
            column = 0;
            visibleColumn = 3;
            redrawTable(graphics);
            column = 3;
        }
    }

    private void moveRight(Graphics graphics) {
        cellIndex = row * columns + column;
        // These jumps mirror moveLeft across the gaps. The column is set to one value for drawing
        // and reset to the target cell afterwards.
        if (cellIndex == 0) {
            cellIndex = 17;
            column = 12;
            visibleColumn = visibleColumns - 1;
            redrawTable(graphics);
            column = 17;
            return;
        }
        if (cellIndex == 19) {
            cellIndex = 30;
            column = 12;
            visibleColumn = 0;
            redrawTable(graphics);
            return;
        }
        if (cellIndex == 37) {
            cellIndex = 48;
            column = 12;
            visibleColumn = 0;
            redrawTable(graphics);
            return;
        }
        // The cells right of 116, 142 and 160 are empty, so these cells only scroll the view when
        // the cursor sits in the last visible column.
        if (cellIndex == 116) {
            if (visibleColumn == visibleColumns - 1) {
                visibleColumn--;
                column = column - visibleColumns + 2;
                redrawTable(graphics);
                column = column + visibleColumns - 2;
            }
            return;
        }
        if (cellIndex != 142 && cellIndex != 160) {
            column++;
            visibleColumn++;
            if (visibleColumn >= visibleColumns) {
                if (column >= columns) {
                    column--;
                    visibleColumn--;
                    return;
                }
                // The redraw starts from the column visibleColumns - 1 to the left, so the new
                // column appears last. column is then restored.
                column = column - visibleColumns + 1;
                visibleColumn = visibleColumns - 1;
                redrawTable(graphics);
                column = column + visibleColumns - 1;
                cellIndex = row * columns + column;
                // 143 and 161 are empty cells, so the cursor steps back one column.
                if (cellIndex == 143 || cellIndex == 161) {
                    visibleColumn--;
                    column--;
                }
                return;
            }
            drawX = (visibleColumn - 1) * cellWidth + gridX;
            graphics.setColor(TableData.cellColors[cellIndex]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            drawX = visibleColumn * cellWidth + gridX;
            graphics.setColor(0);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            return;
        }
        if (visibleColumn == visibleColumns - 1) {
            visibleColumn--;
            column = column - visibleColumns + 2;
            redrawTable(graphics);
            column = column + visibleColumns - 2;
        }
    }

    private void moveDown(Graphics graphics) {
        cellIndex = row * columns + column;
        if (cellIndex == 107) {
            return;
        }
        // For 99 to 106 the cell below is empty, so the cursor moves down two rows. 107 to 110
        // have only empty cells below and do not move.
        if (cellIndex >= 99 && cellIndex <= 106) {
            drawX = visibleColumn * cellWidth + gridX;
            visibleRow += 2;
            row += 2;
            graphics.setColor(TableData.cellColors[cellIndex]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            cursorY += 2 * font.getHeight();
            drawX = visibleColumn * cellWidth + gridX;
            graphics.setColor(0);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            return;
        }
        if (cellIndex >= 108 && cellIndex <= 110) {
            return;
        }
        // 111 to 116 move down one row to 129 to 134.
        if (cellIndex >= 111 && cellIndex <= 116) {
            visibleRow++;
            if (visibleRow > visibleRows) {
                cellIndex = 148;
                column = 0;
                row++;
                redrawTable(graphics);
                column = 3;
                return;
            }
            row++;
            drawX = visibleColumn * cellWidth + gridX;
            graphics.setColor(TableData.cellColors[cellIndex]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            cursorY += font.getHeight();
            drawX = visibleColumn * cellWidth + gridX;
            graphics.setColor(0);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            return;
        }
        // Row 8 is the last row, so moving down stops there.
        if (row >= 8) {
            return;
        }
        visibleRow++;
        // The grid scrolls one row when the cursor would pass the bottom, so visibleRow stays at
        // visibleRows.
        if (visibleRow > visibleRows) {
            row++;
            redrawTable(graphics);
            visibleRow--;
            return;
        }
        row++;
        drawX = visibleColumn * cellWidth + gridX;
        graphics.setColor(TableData.cellColors[cellIndex]);
        graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
        cursorY += font.getHeight();
        drawX = visibleColumn * cellWidth + gridX;
        graphics.setColor(0);
        graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
        cellIndex = row * columns + column;
    }

    /**
     * Only acts when the table was opened from the editor. It stores the cursor row in
     * tableCursorY, erases the cursor frame, and restores the editor caret and offsets.
     */
    private void exitTable(Graphics graphics) {
        if (openedFromEditor) {
            tableCursorY = cursorY;
            tableFocused = false;
            cellIndex = row * columns + column;
            drawX = visibleColumn * cellWidth + gridX;
            graphics.setColor(TableData.cellColors[cellIndex]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            textStartX = font.stringWidth(prompt);
            topOffset = 0;
            tableShown = false;
            caretX = savedCaretX;
            cursorY = savedCaretY;
        }
    }

    private void moveUp(Graphics graphics) {
        // While the editor owns the input and the table has no focus, up presses are ignored.
        if (openedFromEditor && !tableFocused) {
            return;
        }
        cellIndex = row * columns + column;
        // These cells have empty cells above them, so moving up leaves the table.
        if (cellIndex == 19) {
            exitTable(graphics);
            return;
        }
        if (cellIndex >= 30 && cellIndex <= 34) {
            exitTable(graphics);
            return;
        }
        if (cellIndex >= 56 && cellIndex <= 65) {
            exitTable(graphics);
            return;
        }
        // 129 to 134 move up one row. 135 to 142 move up two rows, mirroring moveDown.
        if (cellIndex >= 129 && cellIndex <= 142) {
            drawX = visibleColumn * cellWidth + gridX;
            graphics.setColor(TableData.cellColors[cellIndex]);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            if (cellIndex >= 129 && cellIndex <= 134) {
                row--;
                visibleRow--;
                cursorY -= font.getHeight();
            } else {
                cellIndex = 108;
                row -= 2;
                visibleRow -= 2;
                cursorY -= 2 * font.getHeight();
            }
            drawX = visibleColumn * cellWidth + gridX;
            graphics.setColor(0);
            graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            return;
        }
        visibleRow--;
        row--;
        if (visibleRow < 1) {
            // Above row 0 the table is left. Otherwise the grid scrolls one row and visibleRow
            // stays at 1.
            if (row < 0) {
                row++;
                visibleRow++;
                exitTable(graphics);
                return;
            }
            redrawTable(graphics);
            visibleRow++;
            return;
        }
        cellIndex = row * columns + column;
        drawX = visibleColumn * cellWidth + gridX;
        graphics.setColor(TableData.cellColors[cellIndex]);
        graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
        cursorY -= font.getHeight();
        drawX = visibleColumn * cellWidth + gridX;
        graphics.setColor(0);
        graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
    }

    private boolean isCurrentValid() {
        if (isCellUsed(cellIndex)) {
            return true;
        }
        return false;
    }

    /**
     * The text starts with '\t', separates entries with '\r' and ends with '\f', the markers that
     * drawEditLine scans for. language selects the label set.
     */
    private void buildDetailText(int element) {
        detailText = "";
        detailText = new StringBuffer().append(detailText).append('\t').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.nameLabels[language])
                .append(Elements.names[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.numberLabels[language])
                .append(Integer.toString(Elements.atomicNumbers[element])).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.symbolLabels[language])
                .append(Elements.symbols[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.seriesLabels[language])
                .append(Elements.series[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.massLabels[language]).append("(gr/mol): ")
                .append(Double.toString(Elements.atomicMasses[element])).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.meltingLabels[language]).append("(K): ")
                .append(Elements.meltingPoints[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.boilingLabels[language]).append("(K): ")
                .append(Elements.boilingPoints[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.configLabels[language])
                .append(Elements.electronConfigs[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.oxidationLabels[language])
                .append(Elements.oxidationStates[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.structureLabels[language])
                .append(Elements.crystalStructures[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.electronegativityLabels[language])
                .append("(Pauling): ").append(Elements.electronegativities[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.densityLabels[language])
                .append("(gr/cm^3): ").append(Elements.densities[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.ionizationLabels[language])
                .append("(KJ/mol): ").append(Elements.ionizationEnergies[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.specificHeatLabels[language])
                .append("(J/mol.K): ").append(Elements.specificHeats[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.volumeLabels[language])
                .append("(cm^3/mol): ").append(Elements.atomicVolumes[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.fusionLabels[language])
                .append("(kJ/mol): ").append(Elements.heatsOfFusion[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.conductivityLabels[language])
                .append("(W/cm*K): ").append(Elements.thermalConductivities[element]).append('\r').toString();
        detailText = new StringBuffer().append(detailText).append(TableData.vaporizationLabels[language])
                .append("(kJ/mol): ").append(Elements.heatsOfVaporization[element]).append('\f').toString();
    }

    /**
     * Each of the 162 labels is '\t' + symbol + '\f'. Readers start at index 1 and stop at '\f',
     * so Elements.symbols needs at least 162 entries.
     */
    private void initCellLabels() {
        loopIndex = 0;
        while (loopIndex < 162) {
            TableData.cellLabels[loopIndex] = "";
            TableData.cellLabels[loopIndex] = new StringBuffer().append(TableData.cellLabels[loopIndex])
                    .append('\t').toString();
            TableData.cellLabels[loopIndex] = new StringBuffer().append(TableData.cellLabels[loopIndex])
                    .append(Elements.symbols[loopIndex]).toString();
            TableData.cellLabels[loopIndex] = new StringBuffer().append(TableData.cellLabels[loopIndex])
                    .append('\f').toString();
            loopIndex++;
        }
    }

    /**
     * Every cell first gets the default colour, then group colours are laid over it using period *
     * 18 offsets. The groups do not overlap, so their order is free.
     */
    private void initCellColors() {
        loopIndex = 0;
        loopIndex = loopIndex;
        while (loopIndex < 162) {
            TableData.cellColors[loopIndex] = 16711680;
            loopIndex++;
        }
        int filled = 0;
        for (int period = 0; period <= 6; period++) {
            int first = period * 18;
            TableData.cellColors[first] = 16764159;
            TableData.cellColors[first + 1] = 16764159;
        }
        for (int period = 1; period <= 5; period++) {
            int first = period * 18 + 12;
            TableData.cellColors[first] = 15790320;
            TableData.cellColors[first + 1] = 15790320;
            TableData.cellColors[first + 2] = 15790320;
            TableData.cellColors[first + 3] = 15790320;
            TableData.cellColors[first + 4] = 15790320;
        }
        for (int period = 0; period <= 5; period++) {
            TableData.cellColors[period * 18 + 17] = 65280;
        }
        for (int period = 3; period <= 6; period++) {
            int first = period * 18 + 2;
            TableData.cellColors[first] = 15790080;
            TableData.cellColors[first + 1] = 15790080;
            TableData.cellColors[first + 2] = 15790080;
            TableData.cellColors[first + 3] = 15790080;
            TableData.cellColors[first + 4] = 15790080;
            TableData.cellColors[first + 5] = 15790080;
            TableData.cellColors[first + 6] = 15790080;
            TableData.cellColors[first + 7] = 15790080;
            TableData.cellColors[first + 8] = 15790080;
            TableData.cellColors[first + 9] = 15790080;
        }
        // period 7 covers cells 129 to 142 and period 8 covers cells 147 to 160.
        for (int period = 7; period <= 8; period++) {
            int first = period * 18 + 3;
            TableData.cellColors[first] = 13884671;
            TableData.cellColors[first + 1] = 13884671;
            TableData.cellColors[first + 2] = 13884671;
            TableData.cellColors[first + 3] = 13884671;
            TableData.cellColors[first + 4] = 13884671;
            TableData.cellColors[first + 5] = 13884671;
            TableData.cellColors[first + 6] = 13884671;
            TableData.cellColors[first + 7] = 13884671;
            TableData.cellColors[first + 8] = 13884671;
            TableData.cellColors[first + 9] = 13884671;
            TableData.cellColors[first + 10] = 13884671;
            TableData.cellColors[first + 11] = 13884671;
            TableData.cellColors[first + 12] = 13884671;
            TableData.cellColors[first + 13] = 13884671;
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
     * loadedChars needs room for the text plus the '\n' terminator.
     */
    private static void loadPendingText() {
        int length = TableData.loadedText.length();
        TableData.loadedText.getChars(0, length, TableData.loadedChars, 0);
        TableData.loadedChars[length] = '\n';
        textLoaded = true;
    }

    public final void refresh() {
        repaint();
    }

    /**
     * Synchronized because key events and the repeat timer touch the same fields.
     */
    public final synchronized void keyReleased(int keyCode) {
        releasedKey = keyCode;
        if (keyTimer != null) {
            // A cancelled Timer cannot schedule again, so each repeat needs a new Timer.
            keyTimer.cancel();
        }
        keyRepeating = false;
    }

    /**
     * Inserts the symbol of the selected cell into textBuffer after the caret. It goes through
     * tempBuffer and advances caretIndex and caretX by the symbol. symbolChars and textBuffer must
     * have room for the added characters plus their terminators.
     */
    private void insertSymbol(Graphics graphics) {
        String symbol = "";
        cellIndex = row * columns + column;
        loopIndex = 1;
        while (TableData.cellLabels[cellIndex].charAt(loopIndex) != '\f') {
            symbol = new StringBuffer().append(symbol).append(TableData.cellLabels[cellIndex].charAt(loopIndex))
                    .toString();
            loopIndex++;
        }
        textLength = symbol.length();
        symbol.getChars(0, textLength, symbolChars, 0);
        symbolChars[textLength] = '\n';
        readIndex = 0;
        loopIndex = 0;
        int caret = TableData.caretIndex;
        // the symbol goes first, then the text after the caret
        while (symbolChars[loopIndex] != '\n') {
            TableData.tempBuffer[readIndex] = symbolChars[loopIndex];
            caret++;
            caretX += font.charWidth(symbolChars[loopIndex]);
            readIndex++;
            loopIndex++;
        }
        // The text after the caret is written back from caretIndex + 1, so the symbol lands just
        // after the caret character. For example, with "abcd", caretIndex 1 and symbol "Fe",
        // tempBuffer holds "Fecd\f", the buffer becomes "abFecd\f", and caretIndex moves to 3.
        loopIndex = TableData.caretIndex;
        loopIndex++;
        writeIndex = loopIndex;
        loopIndex = loopIndex;
        while (TableData.textBuffer[loopIndex] != '\f') {
            TableData.tempBuffer[readIndex] = TableData.textBuffer[loopIndex];
            readIndex++;
            loopIndex++;
        }
        // Copies the '\f' terminator too, so the loop below knows where to stop.
        TableData.tempBuffer[readIndex] = TableData.textBuffer[loopIndex];
        loopIndex = 0;
        while (TableData.tempBuffer[loopIndex] != '\f') {
            TableData.textBuffer[writeIndex] = TableData.tempBuffer[loopIndex];
            writeIndex++;
            loopIndex++;
        }
        TableData.textBuffer[writeIndex] = TableData.tempBuffer[loopIndex];
        TableData.caretIndex = caret;
        // Once the caret passes the right edge, the line is shifted left by scrollStep and its
        // background is cleared before it is redrawn.
        if (caretX > getWidth()) {
            lineOffsets[lineNumber] -= scrollStep;
            graphics.setColor(highlightColor);
            graphics.fillRect(textStartX, cursorY, getWidth(), font.getHeight());
        }
        drawEditLine(graphics);
    }

    /**
     * Repaints the caret's line at lineOffsets[lineNumber] and sets caretX to the right edge of
     * the caret character. The line runs from the character after a '\r' or '\t' up to the next
     * '\r' or '\f'.
     */
    private void drawEditLine(Graphics graphics) {
        graphics.setColor(highlightColor);
        graphics.fillRect(textStartX, cursorY, getWidth(), font.getHeight());
        readIndex = TableData.caretIndex;
        // back up to the start of the current line
        while (TableData.textBuffer[readIndex] != '\r' && TableData.textBuffer[readIndex] != '\t') {
            readIndex--;
        }
        // Steps past the '\r' or '\t' found above. The scan above only stops because the text
        // always begins with a '\t' marker.
        readIndex++;
        graphics.setColor(0);
        // Drawing is clipped to the caret's line and restored to the full screen afterwards.
        graphics.setClip(textStartX, cursorY, getWidth(), font.getHeight());
        drawX = lineOffsets[lineNumber];
        while (TableData.textBuffer[readIndex] != '\r' && TableData.textBuffer[readIndex] != '\f') {
            graphics.drawChar(TableData.textBuffer[readIndex], drawX, cursorY, 20);
            drawX += font.charWidth(TableData.textBuffer[readIndex]);
            if (readIndex == TableData.caretIndex) {
                caretX = drawX;
            }
            readIndex++;
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Any exception, including a missing image, is swallowed and nothing is drawn.
     */
    private void drawHourglass(Graphics graphics) {
        try {
            graphics.drawImage(TextInputMIDlet.hourglass, (getWidth() - TextInputMIDlet.hourglass.getWidth()) / 2,
                    getHeight() / 2, 20);
        } catch (Exception e) {
        }
    }

    private void resumeEditing(Graphics graphics) {
        busy = false;
        inputMode = true;
        drawInputScreen(graphics);
    }
}
