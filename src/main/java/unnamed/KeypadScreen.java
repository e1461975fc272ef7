/*
 * Draws an on-screen keypad into the band below keypadTop, using layout fields shared on
 * GraphCanvas and fonts and label tables from DataTables. paint runs drawBackground, which fixes
 * keysTop, gridBottom, the row and column counts, colWidth and gridLeft, and then layoutAndDraw,
 * which derives rowHeight and calls drawKeys for lines, bevels and labels. There are two layouts:
 * a plain 5x5 grid when symbolMode is set, and a 5x11 grid that leaves out some borders to merge
 * cells into wider keys on row 4 and an L-shaped key at the right. drawCursor and drawSelection
 * redraw a single key afterwards and read the metrics stored by the last paint, so they depend on
 * paint having run first.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Paints the on-screen keypad (function keys, grid, selection, footer labels).
public final class KeypadScreen {

    // Full keypad refresh.
    public static void paint(Graphics parGraphics) {
        // Order matters: drawBackground sets keysTop, gridBottom, keyRowCount and keyColumnCount, and
        // layoutAndDraw reads them to derive rowHeight and colWidth.
        drawBackground(parGraphics);
        // layoutAndDraw resets the clip to the full canvas before drawing, so any clip the caller
        // set is gone after this call.
        layoutAndDraw(parGraphics);
        // Set only after both stages have returned, so the flag is not raised if either stage
        // throws.
        GraphCanvas.keypadShown = true;
    }

    // Keypad background, header bar and footer hint labels.
    public static void drawBackground(Graphics parGraphics) {
        // Every height in the keypad is a multiple of this font's height, so a larger font makes
        // the header and the grid grow together.
        Font font = DataTables.smallFont;
        parGraphics.setFont(font);

        // The header bar takes one font height below keypadTop. The grid is five font heights tall,
        // so after layoutAndDraw divides by keyRowCount each row is one font height.
        GraphCanvas.keysTop = GraphCanvas.keypadTop + font.getHeight();
        GraphCanvas.gridBottom = GraphCanvas.keysTop + 5 * font.getHeight();

        // symbolMode selects the 5x5 grid. Otherwise the grid is 5 rows of 11 columns, which gives 55
        // cells.
        if (GraphCanvas.symbolMode) {
            // Both layouts keep five rows, so rowHeight comes out the same in either mode and only
            // colWidth changes.
            GraphCanvas.keyRowCount = 5;
            GraphCanvas.keyColumnCount = 5;
        } else {
            GraphCanvas.keyRowCount = 5;
            GraphCanvas.keyColumnCount = 11;
        }

        parGraphics.setColor(0xFFFFFF);
        // Clears the whole band from keypadTop to gridBottom across the full canvas width, margins
        // included, before anything is drawn over it.
        parGraphics.fillRect(0, GraphCanvas.keypadTop, GraphCanvas.canvasWidth, GraphCanvas.gridBottom - GraphCanvas.keypadTop);

        // Integer division leaves canvasWidth % keyColumnCount spare pixels, and gridLeft puts
        // half of them on the left to centre the grid. Example: width 240 with 11 columns gives
        // colWidth 21, uses 231 px and leaves 9 spare, so gridLeft is 4 and 5 px remain on the
        // right.
        GraphCanvas.colWidth = GraphCanvas.canvasWidth / GraphCanvas.keyColumnCount;
        GraphCanvas.gridLeft = (GraphCanvas.canvasWidth - GraphCanvas.colWidth * GraphCanvas.keyColumnCount) / 2;

        if (GraphCanvas.symbolMode) {
            parGraphics.setColor(0x3333CC);
            // The header bar spans the centred grid width and is one font height tall, filling the
            // band between keypadTop and keysTop.
            parGraphics.fillRect(GraphCanvas.gridLeft, GraphCanvas.keypadTop, GraphCanvas.canvasWidth - 2 * GraphCanvas.gridLeft, font.getHeight());

            parGraphics.setColor(0xFFFFFF);
            // A white box one 'a' wide sits at the right end of the header, inset 1 px at the top
            // and bottom. The two lines below cross it diagonally from corner to corner.
            parGraphics.fillRect(GraphCanvas.canvasWidth - font.charWidth('a') - GraphCanvas.gridLeft, GraphCanvas.keypadTop + 1, font.charWidth('a'), font.getHeight() - 2);
            parGraphics.setColor(0x000000);
            parGraphics.drawLine(GraphCanvas.canvasWidth - font.charWidth('a') - GraphCanvas.gridLeft, GraphCanvas.keypadTop + 1, GraphCanvas.canvasWidth - GraphCanvas.gridLeft, GraphCanvas.keypadTop + font.getHeight() - 1);
            parGraphics.drawLine(GraphCanvas.canvasWidth - font.charWidth('a') - GraphCanvas.gridLeft, GraphCanvas.keypadTop + font.getHeight() - 1, GraphCanvas.canvasWidth - GraphCanvas.gridLeft, GraphCanvas.keypadTop + 1);

            parGraphics.setColor(0x7D9BE3);
            // The key area is filled light blue from keysTop to gridBottom. drawKeys later draws
            // the black lines, white bevels and labels over it.
            parGraphics.fillRect(GraphCanvas.gridLeft, GraphCanvas.keysTop, GraphCanvas.canvasWidth - 2 * GraphCanvas.gridLeft, GraphCanvas.gridBottom - GraphCanvas.keysTop);

        } else {
            // Without symbolMode the header and key area get the same fills, but there is no box
            // at the right of the header. The header instead carries one of the footer label sets
            // below.
            parGraphics.setColor(0x3333CC);
            parGraphics.fillRect(GraphCanvas.gridLeft, GraphCanvas.keypadTop, GraphCanvas.canvasWidth - 2 * GraphCanvas.gridLeft, font.getHeight());

            parGraphics.setColor(0x7D9BE3);
            parGraphics.fillRect(GraphCanvas.gridLeft, GraphCanvas.keysTop, GraphCanvas.canvasWidth - 2 * GraphCanvas.gridLeft, GraphCanvas.gridBottom - GraphCanvas.keysTop);
            // Footer label sets are checked in priority order and the first match wins. isCorrect
            // shows none, then statisticsMode, then matrixMode, then the selection states.
            if (GraphCanvas.isCorrect) {
                return;
            }
            if (GraphCanvas.statisticsMode) {
                // The second argument is the last index drawn, not a count. Here 3 draws four
                // labels, indexes 0 to 3 of statisticsLabels.
                drawLabels(parGraphics, 3, DataTables.statisticsLabels);
                return;
            }
            if (GraphCanvas.matrixMode) {
                drawLabels(parGraphics, 8, DataTables.matrixLabels);
                return;
            }
            if (GraphCanvas.moduleOpen) {
                // inInput shows promptLabels whether or not interpolationMode is set. interpolationMode only matters
                // when inInput is false.
                if (GraphCanvas.interpolationMode) {
                    if (GraphCanvas.inInput) {
                        // promptLabels uses index 0 only, so exactly one label is drawn.
                        // interpolationLabels below draws two.
                        drawLabels(parGraphics, 0, DataTables.promptLabels);
                        return;
                    } else {
                        drawLabels(parGraphics, 1, DataTables.interpolationLabels);
                        return;
                    }
                } else if (GraphCanvas.inInput) {
                    drawLabels(parGraphics, 0, DataTables.promptLabels);
                    return;
                } else {
                    drawLabels(parGraphics, 5, DataTables.regressionLabels);
                    return;
                }
            } else {
                // When no module is open the default set is drawn, six labels from indexes 0 to 5.
                drawLabels(parGraphics, 5, DataTables.defaultLabels);
            }
        }
    }

    // Draw a set of footer function-key hint labels.
    private static void drawLabels(Graphics parGraphics, int parLast, String[] parKeys) {
        // parKeys must hold at least parLast + 1 entries, or the loop throws
        // ArrayIndexOutOfBoundsException. Labels are laid out left to right from gridLeft.
        Font font = DataTables.smallFont;
        int x = GraphCanvas.gridLeft;
        parGraphics.setFont(font);
        for (int j = 0; j <= parLast; j++) {
            parGraphics.setColor(0xFFFFFF);
            // Each label gets a white patch exactly as wide as its string and inset 1 px from the
            // header's top and bottom. The blue bar shows through in the 5 px gaps left by the x
            // step below.
            parGraphics.fillRect(x, GraphCanvas.keypadTop + 1, font.stringWidth(parKeys[j]), font.getHeight() - 2);
            parGraphics.setColor(0x000000);
            parGraphics.drawString(parKeys[j], x, GraphCanvas.keypadTop + 1, Graphics.TOP | Graphics.LEFT);
            x += font.stringWidth(parKeys[j]) + 5;
        }
    }

    // Fill the selected keypad cell and redraw its label.
    public static void drawCursor(Graphics parGraphics) {
        // The cell position comes from keyIndex: column = index % columns and row = index /
        // columns. The 5x5 branch uses 5 columns and the rest use 11. Example: index 32 in the
        // 11-column grid is row 2, column 10.
        parGraphics.setFont(DataTables.smallFont);

        // In the 5x5 grid every key is a single cell, so nothing is snapped, and the fill colour
        // is set here rather than taken from the caller.
        if (GraphCanvas.symbolMode) {
            parGraphics.setColor(0x3333CC);
            parGraphics.fillRect(GraphCanvas.gridLeft + DataTables.keyIndex % 5 * GraphCanvas.colWidth + 1, GraphCanvas.keysTop + DataTables.keyIndex / 5 * GraphCanvas.rowHeight + 1, GraphCanvas.colWidth - 1, GraphCanvas.rowHeight - 1);
            parGraphics.setColor(0xFFFFFF);
            // This trims GraphCanvas.currentItem itself rather than a copy, so later readers also
            // see the text without the part from the last '(' onward. Example: "sin(" becomes
            // "sin". A '(' at index 0 is kept because the test is > 0.
            if (GraphCanvas.currentItem.lastIndexOf('(') > 0) {
                GraphCanvas.currentItem = GraphCanvas.currentItem.substring(0, GraphCanvas.currentItem.lastIndexOf('('));
            }
            // Uses the same x and y offsets as drawSmallGrid uses for its labels, so the cursor
            // text lands exactly over the label it covers.
            parGraphics.drawString(GraphCanvas.currentItem, GraphCanvas.gridLeft + DataTables.keyIndex % 5 * GraphCanvas.colWidth + GraphCanvas.colWidth / 2 + 1, GraphCanvas.keysTop + DataTables.keyIndex / 5 * GraphCanvas.rowHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            return;
        }

        // In the 11-column grid the fill colour is whatever the caller left set; only the text
        // colour is chosen here. Row 4 holds merged keys, so keyIndex is snapped to the first
        // cell of the key.
        if (GraphCanvas.keyRow == 4) {
            if (GraphCanvas.keyColumn == 0 || GraphCanvas.keyColumn == 1) {
                // Columns 0 and 1 share cell 44, which is filled two colWidths wide. The label is
                // centred one colWidth in, at the middle of the pair, which is where drawKeys
                // places label 44.
                DataTables.keyIndex = GraphCanvas.keyRow * 11 + 0;
                parGraphics.fillRect(GraphCanvas.gridLeft + DataTables.keyIndex % 11 * GraphCanvas.colWidth + 1, GraphCanvas.keysTop + DataTables.keyIndex / 11 * GraphCanvas.rowHeight + 1, 2 * GraphCanvas.colWidth - 1, GraphCanvas.rowHeight - 1);
                // paused chooses black text over white and is cleared at once, so it affects only
                // this one redraw. The same pattern repeats in the branches below.
                if (GraphCanvas.paused) {
                    parGraphics.setColor(0x000000);
                    GraphCanvas.paused = false;
                } else {
                    parGraphics.setColor(0xFFFFFF);
                }
                parGraphics.drawString(GraphCanvas.currentItem, GraphCanvas.gridLeft + DataTables.keyIndex % 11 * GraphCanvas.colWidth + GraphCanvas.colWidth + 1, GraphCanvas.keysTop + DataTables.keyIndex / 11 * GraphCanvas.rowHeight + 1 + 1, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            if (GraphCanvas.keyColumn == 2 || GraphCanvas.keyColumn == 3) {
                // Columns 2 and 3 snap to cell 46, the second double-wide key, and are drawn the
                // same way as the 44 case.
                DataTables.keyIndex = GraphCanvas.keyRow * 11 + 2;
                parGraphics.fillRect(GraphCanvas.gridLeft + DataTables.keyIndex % 11 * GraphCanvas.colWidth + 1, GraphCanvas.keysTop + DataTables.keyIndex / 11 * GraphCanvas.rowHeight + 1, 2 * GraphCanvas.colWidth - 1, GraphCanvas.rowHeight - 1);
                if (GraphCanvas.paused) {
                    parGraphics.setColor(0x000000);
                    GraphCanvas.paused = false;
                } else {
                    parGraphics.setColor(0xFFFFFF);
                }
                parGraphics.drawString(GraphCanvas.currentItem, GraphCanvas.gridLeft + DataTables.keyIndex % 11 * GraphCanvas.colWidth + GraphCanvas.colWidth + 1, GraphCanvas.keysTop + DataTables.keyIndex / 11 * GraphCanvas.rowHeight + 1 + 1, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            if (GraphCanvas.keyColumn == 4 | GraphCanvas.keyColumn == 5 || GraphCanvas.keyColumn == 6 || GraphCanvas.keyColumn == 7) {
                // Columns 4 to 7 snap to cell 48 and are filled four colWidths wide. This branch
                // returns without drawing any label.
                DataTables.keyIndex = GraphCanvas.keyRow * 11 + 4;
                parGraphics.fillRect(GraphCanvas.gridLeft + DataTables.keyIndex % 11 * GraphCanvas.colWidth + 1, GraphCanvas.keysTop + DataTables.keyIndex / 11 * GraphCanvas.rowHeight + 1, 4 * GraphCanvas.colWidth - 1, GraphCanvas.rowHeight - 1);
                return;
            }
            // Columns 8 to 10 of row 4 are single cells, so keyIndex comes straight from the row
            // and column. Example: column 9 gives 4 * 11 + 9 = 53.
            DataTables.keyIndex = GraphCanvas.keyRow * 11 + GraphCanvas.keyColumn;
            parGraphics.fillRect(GraphCanvas.gridLeft + DataTables.keyIndex % 11 * GraphCanvas.colWidth + 1, GraphCanvas.keysTop + DataTables.keyIndex / 11 * GraphCanvas.rowHeight + 1, GraphCanvas.colWidth - 1, GraphCanvas.rowHeight - 1);
            if (GraphCanvas.paused) {
                parGraphics.setColor(0x000000);
                GraphCanvas.paused = false;
            } else {
                parGraphics.setColor(0xFFFFFF);
            }
            parGraphics.drawString(GraphCanvas.currentItem, GraphCanvas.gridLeft + DataTables.keyIndex % 11 * GraphCanvas.colWidth + GraphCanvas.colWidth / 2 + 1, GraphCanvas.keysTop + DataTables.keyIndex / 11 * GraphCanvas.rowHeight + 1 + 1, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // Row 2 column 10 and row 3 columns 9-10 form one L-shaped key. The upper cell is filled a
        // full rowHeight, without the 1 px gap, so it meets the lower fill. keyIndex ends at 42
        // and no label is drawn.
        if (GraphCanvas.keyColumn == 10 && GraphCanvas.keyRow == 2 || GraphCanvas.keyColumn == 9 && GraphCanvas.keyRow == 3 || GraphCanvas.keyColumn == 10 && GraphCanvas.keyRow == 3) {
            DataTables.keyIndex = 32;
            parGraphics.fillRect(GraphCanvas.gridLeft + DataTables.keyIndex % 11 * GraphCanvas.colWidth + 1, GraphCanvas.keysTop + DataTables.keyIndex / 11 * GraphCanvas.rowHeight + 1, GraphCanvas.colWidth - 1, GraphCanvas.rowHeight);
            DataTables.keyIndex = 42;
            parGraphics.fillRect(GraphCanvas.gridLeft + DataTables.keyIndex % 11 * GraphCanvas.colWidth + 1, GraphCanvas.keysTop + DataTables.keyIndex / 11 * GraphCanvas.rowHeight + 1, 2 * GraphCanvas.colWidth - 1, GraphCanvas.rowHeight - 1);

            return;
        }

        // In this general case keyIndex is used as already stored and is not rebuilt from keyRow
        // and keyColumn, so the caller must keep it in step with the selection.
        parGraphics.fillRect(GraphCanvas.gridLeft + DataTables.keyIndex % 11 * GraphCanvas.colWidth + 1, GraphCanvas.keysTop + DataTables.keyIndex / 11 * GraphCanvas.rowHeight + 1, GraphCanvas.colWidth - 1, GraphCanvas.rowHeight - 1);

        if (GraphCanvas.paused) {
            parGraphics.setColor(0x000000);
            // These five indexes are the cells drawKeys labels in blue, so a paused redraw keeps
            // their colour instead of turning them black.
            if (DataTables.keyIndex == 10 || DataTables.keyIndex == 19
                    || DataTables.keyIndex == 29 || DataTables.keyIndex == 31 || DataTables.keyIndex == 41) {
                parGraphics.setColor(0x0000FF);
            }

            GraphCanvas.paused = false;
        } else {

            parGraphics.setColor(0xFFFFFF);
        }

        parGraphics.drawString(GraphCanvas.currentItem, GraphCanvas.gridLeft + DataTables.keyIndex % 11 * GraphCanvas.colWidth + GraphCanvas.colWidth / 2 + 1, GraphCanvas.keysTop + DataTables.keyIndex / 11 * GraphCanvas.rowHeight + 1 + 1, Graphics.TOP | Graphics.HCENTER);

    }

    // Set layout metrics and repaint all keypad elements.
    private static void layoutAndDraw(Graphics parGraphics) {
        // Resets the clip to the full canvas, so colWidth below comes out as canvasWidth /
        // keyColumnCount, the same as in drawBackground.
        parGraphics.setClip(0, 0, GraphCanvas.canvasWidth, GraphCanvas.canvasHeight);
        GraphCanvas.colWidth = parGraphics.getClipWidth() / GraphCanvas.keyColumnCount;
        parGraphics.setFont(DataTables.smallFont);
        GraphCanvas.gridHeight = GraphCanvas.gridBottom - GraphCanvas.keysTop;
        // rowHeight equals one font height. Example: a 14 px font gives gridHeight 70, and 70 / 5
        // is 14.
        GraphCanvas.rowHeight = GraphCanvas.gridHeight / GraphCanvas.keyRowCount;

        drawKeys(parGraphics);
    }

    // Highlight currently selected keypad cell.
    public static void drawSelection(Graphics parGraphics) {
        int x = 0;

        // Draws white top and left edges on the selected cell, the same bevel drawBevels draws.
        // It relies on rowHeight, colWidth and gridLeft from the last paint.
        parGraphics.setColor(0xFFFFFF);

        // x comes from keyColumn and is used unchanged for single cells. The merged-key branches
        // below replace it with the left edge of the whole key.
        x = GraphCanvas.gridLeft + GraphCanvas.keyColumn * GraphCanvas.colWidth;

        if (GraphCanvas.symbolMode) {
            // In the 5x5 grid every cell gets the same bevel, so the edges follow keyRow and
            // keyColumn directly.
            parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + GraphCanvas.colWidth - 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1);
            parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + GraphCanvas.rowHeight - 1);

            return;

        } else {
            // Row 4 follows the same snapping as drawCursor: columns 0-1, 2-3 and 4-7 each bevel
            // the whole merged key from its first cell.
            if (GraphCanvas.keyRow == 4) {
                if (GraphCanvas.keyColumn == 0 || GraphCanvas.keyColumn == 1) {

                    x = GraphCanvas.gridLeft;
                    // The top edge runs across both merged cells and stops 1 px short of the key's
                    // right border, while the left edge stays one cell tall.
                    parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + 2 * GraphCanvas.colWidth - 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1);
                    parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + GraphCanvas.rowHeight - 1);
                    return;

                } else if (GraphCanvas.keyColumn == 2 || GraphCanvas.keyColumn == 3) {

                    x = GraphCanvas.gridLeft + 2 * GraphCanvas.colWidth;
                    parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + 2 * GraphCanvas.colWidth - 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1);
                    parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + GraphCanvas.rowHeight - 1);
                    return;

                } else if (GraphCanvas.keyColumn == 4 | GraphCanvas.keyColumn == 5 || GraphCanvas.keyColumn == 6
                        || GraphCanvas.keyColumn == 7) {

                    // Column 4 starts the four-wide key, so x is fixed there and the top edge
                    // spans four colWidths.
                    x = GraphCanvas.gridLeft + 4 * GraphCanvas.colWidth;
                    parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + 4 * GraphCanvas.colWidth - 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1);
                    parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + GraphCanvas.rowHeight - 1);
                    return;
                }

                // Row 4 columns 8 to 10 are single cells and use the x taken from keyColumn.
                parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + GraphCanvas.colWidth - 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1);
                parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + GraphCanvas.rowHeight - 1);
                return;
            }
            if (GraphCanvas.keyColumn == 10 && GraphCanvas.keyRow == 3 || GraphCanvas.keyColumn == 9 && GraphCanvas.keyRow == 3 || GraphCanvas.keyColumn == 10 && GraphCanvas.keyRow == 2) {

                // The L-shaped key gets bevels at both top-left corners: row 2 column 10 and row 3
                // column 9. These rows are fixed and not taken from keyRow.
                x = GraphCanvas.gridLeft + 10 * GraphCanvas.colWidth;
                parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * 2 + 1, x + GraphCanvas.colWidth - 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * 2 + 1);
                parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * 2 + 1, x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * 2 + GraphCanvas.rowHeight - 1);

                x = GraphCanvas.gridLeft + 9 * GraphCanvas.colWidth;
                parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * 3 + 1, x + GraphCanvas.colWidth - 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * 3 + 1);
                parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * 3 + 1, x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * 3 + GraphCanvas.rowHeight - 1);
                return;
            }
            if (GraphCanvas.keyColumn == 1 && GraphCanvas.keyRow == 4 || GraphCanvas.keyColumn == 3 && GraphCanvas.keyRow == 4 || GraphCanvas.keyColumn >= 4 && GraphCanvas.keyColumn < 8 && GraphCanvas.keyRow == 4) {
                parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + GraphCanvas.colWidth, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1);
                return;
            }

            // The top and left edges start 1 px inside the cell, so they do not cover the black
            // border lines drawn by drawKeys.
            parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + GraphCanvas.colWidth - 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1);
            parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + 1, x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * GraphCanvas.keyRow + GraphCanvas.rowHeight - 1);
            return;

        }

    }

    // Paint keypad grid, labels and highlights (internal).
    public static void drawKeys(Graphics parGraphics) {
        parGraphics.setFont(DataTables.smallFont);
        // Grid lines are drawn in black. drawBevels and the label loop change the colour after
        // these lines are drawn.
        parGraphics.setColor(0x000000);

        if (GraphCanvas.symbolMode) {
            drawSmallGrid(parGraphics);
            return;
        }

        // The loop runs to keyColumnCount + 1, but no case matches 12, so the last line drawn is the
        // right edge at 11.
        for (int i = 0; i <= GraphCanvas.keyColumnCount + 1; i++) {
            // Borders 1, 3, 5, 6 and 7 stop at the top of row 4, so their cells merge there into
            // the keys spanning columns 0-1, 2-3 and 4-7. Border 4 matches this test as well, but
            // it is drawn again at full height below.
            if (i == 1 || i >= 3 && i < 8) {
                parGraphics.drawLine(GraphCanvas.gridLeft + i * GraphCanvas.colWidth, GraphCanvas.keysTop, GraphCanvas.gridLeft + i * GraphCanvas.colWidth, GraphCanvas.keysTop + (GraphCanvas.keyRowCount - 1) * GraphCanvas.rowHeight);
            }
            // Border 10 skips row 3 only, which joins columns 9 and 10 in that row.
            if (i == 10) {
                parGraphics.drawLine(GraphCanvas.gridLeft + i * GraphCanvas.colWidth, GraphCanvas.keysTop, GraphCanvas.gridLeft + i * GraphCanvas.colWidth, GraphCanvas.keysTop + (GraphCanvas.keyRowCount - 2) * GraphCanvas.rowHeight);
                parGraphics.drawLine(GraphCanvas.gridLeft + i * GraphCanvas.colWidth, GraphCanvas.keysTop + (GraphCanvas.keyRowCount - 1) * GraphCanvas.rowHeight, GraphCanvas.gridLeft + i * GraphCanvas.colWidth, GraphCanvas.keysTop + GraphCanvas.keyRowCount * GraphCanvas.rowHeight);
            }
            // These borders run the full grid height and form the outer sides of every merged key.
            if (i == 0 || i == 2 || i == 4 || i == 8 || i == 9 || i == 11) {
                parGraphics.drawLine(GraphCanvas.gridLeft + i * GraphCanvas.colWidth, GraphCanvas.keysTop, GraphCanvas.gridLeft + i * GraphCanvas.colWidth, GraphCanvas.keysTop + GraphCanvas.keyRowCount * GraphCanvas.rowHeight);
            }
        }

        for (int i = 0; i <= GraphCanvas.keyRowCount; i++) {
            // The line between rows 2 and 3 stops one column short of the right edge, so column 10
            // of rows 2 and 3 join. Together with the gap in border 10, this forms the L-shaped
            // key.
            if (i == 3) {
                parGraphics.drawLine(GraphCanvas.gridLeft, GraphCanvas.keysTop + GraphCanvas.rowHeight * i, GraphCanvas.gridLeft + (GraphCanvas.keyColumnCount - 1) * GraphCanvas.colWidth, GraphCanvas.keysTop + i * GraphCanvas.rowHeight);
            } else {
                parGraphics.drawLine(GraphCanvas.gridLeft, GraphCanvas.keysTop + GraphCanvas.rowHeight * i, GraphCanvas.gridLeft + GraphCanvas.keyColumnCount * GraphCanvas.colWidth, GraphCanvas.keysTop + i * GraphCanvas.rowHeight);
            }
        }

        // Bevels are drawn after the lines and before the labels, so the labels sit on top of the
        // white edges.
        drawBevels(parGraphics);

        // Draws 55 labels, one per cell of the 5x11 grid, from upperLabels or lowerLabels
        // according to upperCase.
        for (int i = 0; i < 55; i++) {
            parGraphics.setColor(0x000000);
            String str;
            // upperCase picks which table of labels is shown. The loop reads indexes 0 to 54 of
            // either table.
            if (GraphCanvas.upperCase) {
                str = new String(DataTables.upperLabels[i]);
            } else {
                str = new String(DataTables.lowerLabels[i]);
            }
            // Cells 44 and 46 are double-wide, so their labels are centred one colWidth in. Cells
            // 45 and 47 lie under them and are skipped. The red key is 44 when upperCase and 46
            // otherwise.
            if (i == 44 || i == 46) {
                if (GraphCanvas.upperCase) {
                    if (i == 44) {
                        parGraphics.setColor(0xFF0000);
                    }
                } else {
                    if (i == 46) {
                        parGraphics.setColor(0xFF0000);
                    }
                }
                parGraphics.drawString(str, GraphCanvas.gridLeft + i % 11 * GraphCanvas.colWidth + GraphCanvas.colWidth, GraphCanvas.keysTop + i / 11 * GraphCanvas.rowHeight + 2, Graphics.TOP | Graphics.HCENTER);
                // Resetting the colour here stops the red from carrying over to the next cell. The
                // blue set in the other branch is reset by the setColor at the top of each pass.
                parGraphics.setColor(0x000000);
            } else {
                if (i != 45 && i != 47) {
                    // These five cells are drawn in blue. drawCursor uses the same set for its
                    // paused text.
                    if (i == 10 || i == 19 || i == 29 || i == 31 || i == 41) {
                        parGraphics.setColor(0x0000FF);
                    }
                    parGraphics.drawString(str, GraphCanvas.gridLeft + i % 11 * GraphCanvas.colWidth + GraphCanvas.colWidth / 2, GraphCanvas.keysTop + i / 11 * GraphCanvas.rowHeight + 2, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
    }

    // Draw the compact 5x5 keypad grid.
    private static void drawSmallGrid(Graphics parGraphics) {
        int x = 0;

        // Six vertical and six horizontal lines bound the 5x5 cells. The horizontal lines run to
        // canvasWidth - gridLeft, the right edge of the centred grid.
        for (int j = 0; j <= 5; j++) {
            parGraphics.drawLine(GraphCanvas.gridLeft + j * GraphCanvas.colWidth, GraphCanvas.keysTop, GraphCanvas.gridLeft + j * GraphCanvas.colWidth, GraphCanvas.keysTop + 5 * GraphCanvas.rowHeight);
        }

        for (int j = 0; j <= 5; j++) {
            parGraphics.drawLine(GraphCanvas.gridLeft, GraphCanvas.keysTop + GraphCanvas.rowHeight * j, GraphCanvas.canvasWidth - GraphCanvas.gridLeft, GraphCanvas.keysTop + j * GraphCanvas.rowHeight);
        }

        parGraphics.setColor(0x000000);

        for (int j = 0; j < 25; j++) {
            String str = new String(DataTables.gridLabels[j]);
            // Text from the last '(' onward is dropped before drawing. This is the same trim
            // drawCursor applies, and it also keeps a '(' at index 0.
            if (str.lastIndexOf('(') > 0) {
                str = str.substring(0, str.lastIndexOf('('));
            }
            parGraphics.drawString(str, GraphCanvas.gridLeft + j % 5 * GraphCanvas.colWidth + GraphCanvas.colWidth / 2 + 1, GraphCanvas.keysTop + j / 5 * GraphCanvas.rowHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        }
        // White top and left bevels for each cell, offset 1 px inside the black lines, the same as
        // the single-cell case of drawBevels.
        parGraphics.setColor(0xFFFFFF);
        for (int j = 0; j <= GraphCanvas.keyRowCount; j++) { // Rows
            x = GraphCanvas.gridLeft;

            for (int k = 0; k <= GraphCanvas.keyColumnCount; k++) { // Columns
                parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * j + 1, x + GraphCanvas.colWidth - 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * j + 1);

                parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * j + 1, x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * j + GraphCanvas.rowHeight - 1);

                x += GraphCanvas.colWidth;
            }
        }
    }

    // Draw white bevel highlights on each keypad cell.
    private static void drawBevels(Graphics parGraphics) {
        int x = 0;
        parGraphics.setColor(0xFFFFFF);

        for (int j = 0; j <= GraphCanvas.keyRowCount; j++) { // Rows

            x = GraphCanvas.gridLeft;
            for (int k = 0; k <= GraphCanvas.keyColumnCount; k++) { // Columns

                // Row 3 column 10 lies inside the L-shaped key and gets no bevel. The key
                // therefore shows highlights only at row 2 column 10 and row 3 column 9.
                if (!(k == 10 && j == 3)) {
                    // Inner cells of the merged row-4 keys (columns 1, 3, 5, 6 and 7) get only a
                    // top edge spanning the full colWidth, so the highlight runs unbroken across
                    // the key with no left edge inside it. Column 4 starts its key and gets the
                    // full bevel.
                    if ((k == 1 && j == 4) || (k == 3 && j == 4) || (k >= 5 && k < 8 && j == 4)) {
                        parGraphics.drawLine(x, GraphCanvas.keysTop + GraphCanvas.rowHeight * j + 1, x + GraphCanvas.colWidth, GraphCanvas.keysTop + GraphCanvas.rowHeight * j + 1);

                    } else {
                        // All other cells get a top and a left edge inset 1 px from the black
                        // lines, and the right and bottom sides are left dark.
                        parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * j + 1, x + GraphCanvas.colWidth - 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * j + 1);
                        parGraphics.drawLine(x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * j + 1, x + 1, GraphCanvas.keysTop + GraphCanvas.rowHeight * j + GraphCanvas.rowHeight - 1);
                    }
                }
                x += GraphCanvas.colWidth;
            }
        }
    }

}
