package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphCanvas extends Canvas {

    public Display display;
    public boolean paused = false;
    public boolean finished = false;
    public boolean firstPaint = true;
    public boolean Popfinished = false;
    public int maxChecked;
    public boolean editCells = false;
    public static boolean show_results = false;
    public static int height;
    private boolean showCaret = false;
    public static int mode = 0;
    public static boolean firstRun = true;
    public static boolean flipScreen;
    public int listHeight;
    public int charIndex;
    public int bufferRows;
    public int cellIndex;
    public int markIndex;
    public int lineCount;
    public int drawX;
    public int drawY;
    public int savedDrawX;
    public static Font font;
    public int ovfFlag;
    public int index;
    public int lastCol;
    public int dType;
    public char firstChar;
    public int dynamicSelection;
    public int selection_index;
    /**
     * Indexed by dType, which must stay in 0–9.
     */
    public int[] maxRowsPerTable = new int[10];
    public int cursors = 0;
    public int keyCode;
    public int lineIndex;
    public int prevCursor;
    public boolean stateChanged = false;
    public String op_string;
    public int count = 1;
    public int lastCharX;
    public int cursorX;
    public int cursorY;
    public int saveY;
    public int selectOffsetX;
    public int Y1;
    /**
     * Left edge of the edit-line clip. paintHeader sets it to 0.
     */
    public int charIndex2 = 2;
    public int savedFontHeight;
    public static int width;
    public boolean keyPressed = false;
    public int viewCursorY;
    public boolean sel_link = false;
    public int rightScreenOffset;
    public boolean operation_finished = false;
    public int savedDotX;
    public boolean protectedCode = false;
    public static boolean LText;
    public boolean inputLocked = false;
    public boolean AllowCursor = false;
    public int YCurr;
    public char cellFlag = ' ';
    public int tableLeft;
    public String destinations;
    public int anim_delay;
    public int coldef;
    public boolean cellReadOnly = false;
    public boolean handleTitleButton = false;
    public static boolean cellsengaged;
    public boolean cellLocked = false;
    public int columnIndex = 0;
    public int X0;
    public int currentRow;
    public int X1;
    public int currentRowInViews;
    public int columnCount2;
    public boolean editPending = false;
    /**
     * Indexed by lineIndex, which must stay below 200.
     */
    public int[] lineOffsets = new int[200];
    public boolean firstC_desc = false;
    public boolean lineReady = false;
    public static boolean enable_selection_boxes;
    /**
     * Used as a fill colour for the edit line when lineReady is false.
     */
    public int menusHeight = 0xf0f000;
    public boolean numberBlocks = false;
    public int caretBlink = 0;
    public int cellWidth;
    public int operation = 0;
    public int op = 0;
    public int cellIndex2;

    // Parses every table line into a number; empty or invalid entries become NaN.
    private void parseValues() {
        maxChecked = 0;
        // Every line must hold a char 12 after index 0, or charAt runs past the end. Index 0 is
        // never part of the number.
        for (int i = 0; i < 498; i++) {
            int j = 1;
            op_string = "";
            while (DataTables.lines[i].charAt(j) != 12) {
                op_string += DataTables.lines[i].charAt(j);
                j++;
            }
            if (op_string.equals("")) {
                DataTables.numbers[i] = Double.NaN;
            } else {
                maxChecked++;
                try {
                    DataTables.numbers[i] = Double.parseDouble(op_string);
                } catch (NumberFormatException e) {
                    // Undoes the count, so maxChecked always equals the number of non-NaN entries.
                    // scrollScreenUp sizes its array from it.
                    maxChecked--;
                    DataTables.numbers[i] = Double.NaN;
                }
            }
        }
    }

	private void paintState(Graphics g) {
        stateChanged = false;
		// The meaning of a cursors value depends on whether the current table has 5 rows. Values
		// with no case do nothing.
		if (maxRowsPerTable[dType] == 5) {
			switch(cursors) {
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
			switch(cursors) {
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

	private void scrollScreenUp(Graphics g,int gt) {
        parseValues();
        // Fewer than two valid numbers cannot be plotted, so the results grid is shown instead.
        if (maxChecked < 2) {
        	show_results=true;
        	paintGrid(g);
            return;
        }
        // Values keep table order with the NaN gaps dropped, and bufferRows is reused as the fill
        // index. Example: entries 3, NaN, 5 give {3, 5}.
        double[] GraphValues = new double[maxChecked];
        firstC_desc = true;
        bufferRows = 0;
        for (int i = 0; i < 498; i++) {
            if (!Double.isNaN(DataTables.numbers[i])) {
                GraphValues[bufferRows] = DataTables.numbers[i];
                bufferRows++;
            }
        }
        show_results = false;
        GraphPlotter.plot(g,gt, GraphValues);
    }


    private void paintResult(Graphics g) {
        protectedCode = true;
        AllowCursor = false;
        handleTitleButton = false;
        enable_selection_boxes = false;
        numberBlocks = false;
        op_string = DataTables.titles[mode];
        drawTitleBar2(g);
        if(!editCells) { 
            restoreSavedState();
         }
        drawSelection(g);
        if(editCells) { 
                    g.setClip(0,0,width,height);
                    g.setColor(0xffffff);
                    g.fillRect(0,0,getWidth(),font.getHeight());
                    g.setColor(0);
                    g.drawString(destinations,0,0,20);
                    g.setColor(menusHeight);
                    g.fillRect(font.stringWidth(destinations),0,getWidth(),font.getHeight());
                    g.setColor(0);
                    cellIndex = 1;
                    drawX = lineOffsets[lineIndex];
                    g.setClip(charIndex2,cursorY,getWidth(),font.getHeight());
					while ((DataTables.buffer[cellIndex] != 12)&&(DataTables.buffer[cellIndex] != 13)) {
                        // Anchor 20 is LEFT | TOP. Buffer index 0 is skipped and the text stops at
                        // 12 or 13.
                        g.drawChar(DataTables.buffer[cellIndex],drawX,cursorY,20);
                        drawX += font.charWidth(DataTables.buffer[cellIndex]);
                        cellIndex++;
                    }

                    editPending = false;
        }
        drawAll(g);
        operation_finished = false;
    }

	/**
	 * Returns without deleting when the cursor is on a 9 or 13. When lineReady, it also returns on
	 * cellFlag or '='.
	 */
	private void paintCursor(Graphics g) {
		if (DataTables.buffer[DataTables.bufferPos] == 9) {
			return;
		}

		if (DataTables.buffer[DataTables.bufferPos] == 13) {
			return;
		}
		if (lineReady) {
			if ((DataTables.buffer[DataTables.bufferPos] == cellFlag) || (DataTables.buffer[DataTables.bufferPos] == '=')) {
				return;
			}
		}
		if (showCaret) {
			drawCursor(g);
		}

		clearBuffer();

		// The x the cursor would reach after removing the character. Below charIndex2 the line has
		// to scroll instead.
		drawX = cursorX - font.charWidth(DataTables.buffer[DataTables.bufferPos]);

		if (drawX < charIndex2) {
			scrollLine(g);
			return;
		}

		wrapLine(g);
	}

	/**
	 * Deletes the character at bufferPos by copying the text after it, up to and including the 12
	 * terminator, one slot to the left. Example: 'a','b','c',12 at 5..8 with bufferPos 6 becomes
	 * 'a','c',12 at 5..7, and bufferPos ends at 5.
	 */
	private void wrapLine(Graphics g) {

		if (DataTables.buffer[DataTables.bufferPos] != 13) {
			cursorX = cursorX - font.charWidth(DataTables.buffer[DataTables.bufferPos]);
		}
		DataTables.bufferPos--;
		lineCount = DataTables.bufferPos + 1;
		index = cursorX;
		lastCol = cursorY;
		paintSelection(g);
		bufferRows = lineCount + 1;
		cellIndex = 0;
		drawX = index;
		bufferRows = bufferRows;

		while (DataTables.buffer[bufferRows] != 12) {
			DataTables.tempBuffer[cellIndex] = DataTables.buffer[bufferRows];
			cellIndex++;
			bufferRows++;
		}
		DataTables.tempBuffer[cellIndex] = DataTables.buffer[bufferRows];

		drawX = index;
		listHeight = lineCount - 1;
		cellIndex = 0;
		cellIndex = cellIndex;
		while (DataTables.tempBuffer[cellIndex] != 12) {
			listHeight++;
			DataTables.buffer[listHeight] = DataTables.tempBuffer[cellIndex];
			cellIndex++;
		}

		listHeight++;
		DataTables.buffer[listHeight] = 12;

		paintLineFrom(g, lineCount);
	    
	}
	
	/**
	 * Resets charIndex2 to 0, so later clips start at the left edge. Example: a bold small font of
	 * height 12 gives a bar of 14 and savedFontHeight 18.
	 */
	private void paintHeader(Graphics g) {
            charIndex2=0;
            g.setGrayScale(255);
            g.fillRect(0,0,getWidth(),getHeight());
            
            g.setColor(0x525252);
            g.setFont(Font.getFont(0, Font.STYLE_BOLD, 8));
            int textHeight = g.getFont().getHeight() + 2;
            g.fillRect(0, 0, getWidth(), textHeight);
            g.setColor(0xffffff);
            // Anchor 17 is HCENTER | TOP, which centres the title horizontally.
            g.drawString(op_string, getWidth()/2, 1, 17);
            savedFontHeight = textHeight+4;

        }
	
	private void paintSelection(Graphics g) {
        drawX = index;
        cellIndex = lineCount;
		if (lineReady) {
			g.setColor(0xffffff);
		} else {
			g.setColor(menusHeight);
		}
		g.fillRect(drawX, cursorY, getWidth(), font.getHeight());
	}

	private void paintLineFrom(Graphics g, int lineCount) {
		g.setColor(0, 0, 0);

		drawY = lastCol;
		drawX = index;

		cellIndex = lineCount;
		drawX = cursorX;
		drawY = cursorY;
		if (lineReady) {
			if ((DataTables.buffer[cellIndex] == 13) && (DataTables.buffer[cellIndex - 1] == '=')) {
				g.setColor(0xf0f000);
				g.fillRect(drawX, drawY, 2 * font.charWidth(' '), font.getHeight());
			}
		}
		cellIndex = cellIndex;
		while ((DataTables.buffer[cellIndex] != 12)&&(DataTables.buffer[cellIndex]!=13)) {
			
			// With lineReady, ordinary characters get a 0xf0f000 background. 'x', '=', cellFlag
			// and characters right after 'x' do not. buffer[cellIndex - 1] is read, so cellIndex
			// must be at least 1.
			if (lineReady) {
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
			g.drawChar(DataTables.buffer[cellIndex], drawX, drawY, 20);
			drawX = drawX + font.charWidth(DataTables.buffer[cellIndex]);
			cellIndex++;
		}
	}

	/**
	 * Same deletion as wrapLine, used when the cursor would move left of charIndex2. The line's
	 * offset is shifted by ovfFlag and the whole line is redrawn from its start, so cursorX is
	 * recomputed from the redrawn text.
	 */
	private void scrollLine(Graphics g) {
		DataTables.bufferPos--;
		lineCount = DataTables.bufferPos + 1;
		index = cursorX;
		lastCol = cursorY;
		bufferRows = lineCount + 1;

		cellIndex = 0;
		drawX = index;
		bufferRows = bufferRows;

		while (DataTables.buffer[bufferRows] != 12) {
			DataTables.tempBuffer[cellIndex] = DataTables.buffer[bufferRows];
			cellIndex++;
			bufferRows++;
		}
		DataTables.tempBuffer[cellIndex] = DataTables.buffer[bufferRows];
		drawX = index;
		listHeight = lineCount - 1;
		cellIndex = 0;
		cellIndex = cellIndex;
		while (DataTables.tempBuffer[cellIndex] != 12) {
			listHeight++;
			DataTables.buffer[listHeight] = DataTables.tempBuffer[cellIndex];
			cellIndex++;
		}
		listHeight++;
		DataTables.buffer[listHeight] = 12;

		markIndex = DataTables.bufferPos;
		drawY = cursorY;
		// shift the line right so the cursor stays visible
		lineOffsets[lineIndex] += ovfFlag;

		if (lineReady) {
			g.setColor(0xffffff);
		} else {
			g.setColor(menusHeight);
		}

		g.fillRect(charIndex2,cursorY, getWidth(), font.getHeight());

		drawX = lineOffsets[lineIndex];

		cellIndex = DataTables.bufferPos;
		cellIndex = cellIndex;

		// Scans back to the 13 or 9 that opens the line, so one of them must exist before
		// bufferPos or the index runs below zero.
		while ((DataTables.buffer[cellIndex] != 13)&&(DataTables.buffer[cellIndex] != 9)) {
			cellIndex--;
		}
		cellIndex++;

		g.setClip(charIndex2, cursorY, getWidth(), font.getHeight());

		while ((DataTables.buffer[cellIndex] != 12)&&(DataTables.buffer[cellIndex] != 13)) {
			if (lineReady) {
				if ((DataTables.buffer[cellIndex] != 'x') && (DataTables.buffer[cellIndex] != '=') && (DataTables.buffer[cellIndex] != cellFlag) && DataTables.buffer[cellIndex - 1] != 'x') {
					g.setColor(0xf0f000);
					g.fillRect(drawX, cursorY, font.charWidth(DataTables.buffer[cellIndex]), font.getHeight());
				}
			}
			g.setColor(0);
			g.drawChar(DataTables.buffer[cellIndex], drawX, cursorY, 20);
			
			
			if (cellIndex == DataTables.bufferPos) {
				cursorX = drawX;
				cursorX = cursorX + font.charWidth(DataTables.buffer[cellIndex]);
			}

			drawX = drawX + font.charWidth(DataTables.buffer[cellIndex]);
			cellIndex++;
		}
	}
	
    private void startEntry(Graphics g) {
        // digit key code minus '0' selects the character set of that key
        selection_index = keyCode - 48;
        // Multi-tap starts at the first character of the key's set, so the keyChars entry must not
        // be empty.
        dynamicSelection = 0;
        firstChar = DataTables.keyChars[selection_index].charAt(dynamicSelection);
        if(showCaret == true){
          drawCursor(g);
        }
        keyPressed = true;
        caretBlink = 0;
        paintEntry(g);
    }
	/**
	 * Only 4000 slots are reset and no 12 is written, so tempBuffer must hold at least 4000 chars.
	 * Every copy into it must add its own terminator.
	 */
	private void clearBuffer() {
		cellIndex = 0;
		cellIndex = cellIndex;
		while (cellIndex < 4000) {
			DataTables.tempBuffer[cellIndex] = '0';
			cellIndex++;
		}
	}
	
	private void paintEntry(Graphics g) {

		if (finished) {
			return;
		}
		if (editPending) {
			return;
		}
		
		if (operation_finished) {
			return;
		}
		if (cellsengaged) {
			if (LText && sel_link && (Popfinished || !editCells)) {
				return;
			}
			if (cellLocked || cellReadOnly || inputLocked) {
				return;
			}
			if (!enable_selection_boxes) {

				// The first key in a cell outlines it and puts the cursor at the end of the cell's
				// stored width. Setting cellBorders makes later keys skip this outline.
				if (DataTables.cellBorders) {
					paintCell(g, currentRowInViews, currentRow);
					return;
				} else {

					g.setColor(0xd3dcff);
					g.drawRect(X0, cursorY,  X1 - X0, font.getHeight());
					cursorX = DataTables.widths[cellIndex2] +  X0;

					DataTables.cellBorders = true;
					paintCell(g, currentRowInViews, currentRow);
					return;
				}

			}
		}
		// In this mode an entry is only accepted while the buffer holds no text after index 0.
		if (enable_selection_boxes && !AllowCursor && !LText && !protectedCode) {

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
		caretBlink = 0;
		keyPressed = true;
		index = cursorX;
		lastCol = cursorY;
		// tempBuffer becomes firstChar followed by everything after bufferPos, including the 12,
		// ready for appendChars.
		clearBuffer();
		charIndex = DataTables.bufferPos;
		charIndex++;
		lineCount = charIndex;
		DataTables.tempBuffer[0] = firstChar;
		cellIndex = 1;
		charIndex = charIndex;

		while (DataTables.buffer[charIndex] != 12) {
			DataTables.tempBuffer[cellIndex] = DataTables.buffer[charIndex];
			cellIndex++;
			charIndex++;
		}

		DataTables.tempBuffer[cellIndex] = DataTables.buffer[charIndex];

		appendChars(g);
	}

private void paintOperation(Graphics g) {
    op=operation;
    // Operations 4 and 5 return early. Any value outside 0–5 skips the flag update but still
    // reaches drawHourglass.
    if(operation==0){
        setRedrawFlags(false,false,false,false,true);
    }
    else if(operation==1){
        setRedrawFlags(true,false,false,false,false);
    }
    else if(operation==2){
        setRedrawFlags(false,false,true,false,false);
    }
    else if(operation==3){
        setRedrawFlags(false,true,false,false,false);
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
	 * Writes tempBuffer back from lineCount (bufferPos + 1), so firstChar lands just after the
	 * cursor and the tail moves one slot right. Example: bufferPos 6 with 'c',12 at 7..8 gives
	 * firstChar at 7, 'c' at 8 and 12 at 9. firstPos records where the new character went.
	 */
	private void appendChars(Graphics g) {

		drawX = index;
		listHeight = lineCount;
		DataTables.tempBuffer[0] = firstChar;
		cellIndex = 0;
		// A leading 13 starts a new line. bufferPos is advanced here, drawing restarts at x 0, and
		// the copy loop starts at 1 so the 13 is not written twice.
		if (DataTables.tempBuffer[0] == 13) {
			DataTables.bufferPos++;
			drawX = 0;
			cellIndex = 1;
			DataTables.buffer[listHeight] = 13;
			listHeight++;
			DataTables.firstPos = lineCount;
		}

		cellIndex = cellIndex;
		while (DataTables.tempBuffer[cellIndex] != 12) {

			if (DataTables.tempBuffer[cellIndex] == 13) {
				DataTables.buffer[listHeight] = 13;
				drawX = 0;
			} else {
				DataTables.buffer[listHeight] = DataTables.tempBuffer[cellIndex];
			}
			if (cellIndex == 0) {
				DataTables.firstPos = listHeight;
			}
			listHeight++;
			cellIndex++;
		}
		DataTables.buffer[listHeight] = 12;

		checkLineWrap(g);
	}

	private void checkLineWrap(Graphics g) {
		g.setFont(font);

		drawY = lastCol;
		drawX = index;
		cellIndex = DataTables.firstPos;
		markIndex = cellIndex;

		bufferRows = cursorY;
		savedDrawX = cursorX + font.charWidth(DataTables.buffer[cellIndex]);

		// If the new character would pass the screen width, the line offset moves left by ovfFlag
		// and the whole line is redrawn. Otherwise only the part from the cursor on is redrawn.
		if (savedDrawX > getWidth()) {
			lineOffsets[lineIndex] -= ovfFlag;

			if (lineReady) {
				g.setColor(0xffffff);
				g.fillRect(charIndex2, cursorY, getWidth(), font.getHeight());
			} else {

				g.setColor(menusHeight);
				g.fillRect(charIndex2, cursorY, getWidth(), font.getHeight());
			}

			wrapCursorLine(g);
			return;
		} else {

			drawRemainder(g);
			return;
		}
	}

	private void wrapCursorLine(Graphics g) {
		cellIndex = cellIndex;

		while (!(DataTables.buffer[cellIndex] == 13 || DataTables.buffer[cellIndex] == 9)) {
			cellIndex--;
		}
		cellIndex++;
		drawX = lineOffsets[lineIndex];

		cursorX = drawX;

		g.setClip(charIndex2, cursorY, getWidth(), font.getHeight());
		while (!((DataTables.buffer[cellIndex] == 12)||(DataTables.buffer[cellIndex] == 13))) {
			if (lineReady) {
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
			g.drawChar(DataTables.buffer[cellIndex], drawX, cursorY, 20);
			// bufferPos advances only once, when the freshly inserted character at firstPos is
			// drawn.
			if (cellIndex == DataTables.firstPos) {
				keyPressed = true;
				caretBlink = 0;
				dynamicSelection = 0;
				DataTables.bufferPos++;

				cursorX = drawX;
				cursorX = cursorX + font.charWidth(DataTables.buffer[cellIndex]);

				lastCol = cursorY;
				index = cursorX;
			}
			drawX = drawX + font.charWidth(DataTables.buffer[cellIndex]);
			cellIndex++;
		}
	}

	private void drawRemainder(Graphics g) {
		if (lineReady) {
			g.setColor(0xffffff);
			g.fillRect(cursorX, cursorY, getWidth(), font.getHeight());
		} else {

			g.setColor(menusHeight);
			g.fillRect(cursorX, cursorY, getWidth(), font.getHeight());
		}

		// cellIndex is firstPos here, set in checkLineWrap, so the caret shows the inserted
		// character.
		drawCaret(g);

		g.setColor(0);
		drawX = drawX + font.charWidth(DataTables.buffer[cellIndex]);
		cellIndex++;

		while (!((DataTables.buffer[cellIndex] == 13)||(DataTables.buffer[cellIndex] == 12))) {
			if (lineReady) {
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
			g.drawChar(DataTables.buffer[cellIndex], drawX, cursorY, 20);

			drawX = drawX + font.charWidth(DataTables.buffer[cellIndex]);
			cellIndex++;
		}
	}

	/**
	 * With keyPressed the character is committed: drawn normally, bufferPos advanced and cursorX
	 * moved past it. Otherwise it is only drawn inverted and the cursor stays.
	 */
	private void drawCaret(Graphics g) {

		if (keyPressed) {

			if (lineReady) {
				g.setColor(0xf0f000);
				g.fillRect(cursorX, cursorY, font.charWidth(DataTables.buffer[cellIndex]), font.getHeight());
			}

			g.setColor(0);
			g.drawChar(DataTables.buffer[cellIndex], cursorX, cursorY, 20);

			caretBlink = 0;
			dynamicSelection = 0;
			DataTables.bufferPos++;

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
		g.drawChar(DataTables.buffer[cellIndex], cursorX, cursorY, 20);
		g.setColor(0);
	}

	// Inserts firstChar at the cell's cursor position and redraws the cell text.
	private void paintCell(Graphics g, int row, int col) {

		X0 = columnIndex * cellWidth + tableLeft;
		X1 = X0 + cellWidth;
		// Cell numbering is row-major with a +1 shift. Example: row 2, col 1 with 4 columns gives
		// 2 * 4 + 1 + 1 = 10.
		this.cellIndex2 = row * columnCount2 + col + 1;

		charIndex = 0;

		// Copies the cell text up to and including position cursors[cellIndex2], then puts
		// firstChar at the next slot and appends the rest. The rebuilt line ends in '\f' (char
		// 12), which keeps the terminator every reader of lines expects.
		while (charIndex <= DataTables.cursors[cellIndex2]) {
			if (DataTables.lines[cellIndex2].charAt(charIndex) != 12) {
				DataTables.buffer[charIndex] = DataTables.lines[cellIndex2].charAt(charIndex);
				charIndex++;
			} else {
				break;
			}
		}

		DataTables.buffer[charIndex] = firstChar;
		bufferRows = charIndex;
		count++;

		if (DataTables.lines[cellIndex2].charAt(charIndex) != 12) {
			charIndex++;
			while (DataTables.lines[cellIndex2].charAt(bufferRows) != 12) {
				DataTables.buffer[charIndex] = DataTables.lines[cellIndex2].charAt(bufferRows);
				charIndex++;
				bufferRows++;
			}
		} else {
			charIndex++;
		}

		DataTables.buffer[charIndex] = 12;
		charIndex = 0;

		DataTables.lines[cellIndex2] = "";

		while (DataTables.buffer[charIndex] != 12) {
			DataTables.lines[cellIndex2] += DataTables.buffer[charIndex];
			charIndex++;
		}

		DataTables.lines[cellIndex2] += '\f';


		// widths holds the cursor's pixel offset from X0. This checks whether the inserted
		// character would cross the cell's right edge X1.
		if ( DataTables.widths[cellIndex2] + X0 + font.charWidth(firstChar) > X1) {
			// text overflows the cell: scroll it left by half a cell
			DataTables.offsets[cellIndex2] = DataTables.offsets[cellIndex2] - (X1 - X0) / 2;

			g.setColor(0xffffff);
			g.fillRect(X0 + 1,  cursorY + 1, X1 - X0 - 1, font.getHeight() - 1);
			g.setClip(X0 + 1,  cursorY, X1 - X0 - 1, font.getHeight());

			drawX = DataTables.offsets[cellIndex2] + X0;
			g.setColor(0);
			charIndex = 1;
			while (DataTables.lines[cellIndex2].charAt(charIndex) != 12) {
				g.drawChar(DataTables.lines[cellIndex2].charAt(charIndex), drawX,  cursorY + 1, 20);
				
				// After the insert the cursor sits on the new character at cursors + 1, so cursorX
				// and widths are taken from that character's right edge.
				if (DataTables.cursors[cellIndex2] == charIndex - 1) {
					cursorX = drawX + font.charWidth(DataTables.lines[cellIndex2].charAt(charIndex));
					DataTables.widths[cellIndex2] = cursorX - X0;
				}
				drawX = drawX + font.charWidth(DataTables.lines[cellIndex2].charAt(charIndex));
				charIndex++;
			}
		} else {
			g.setColor(0xffffff);
			g.fillRect(cursorX,  cursorY + 1, X1 - cursorX, font.getHeight() - 1);

			charIndex = DataTables.cursors[cellIndex2] + 1;
			drawX = DataTables.widths[cellIndex2] + X0;

			g.setClip(X0 + 1,  cursorY, X1 - X0 - 1, font.getHeight());
			g.setColor(0);
			while (DataTables.lines[cellIndex2].charAt(charIndex) != 12) {
				g.drawChar(DataTables.lines[cellIndex2].charAt(charIndex), drawX,  cursorY + 1, 20);
				drawX = drawX + font.charWidth(DataTables.lines[cellIndex2].charAt(charIndex));
				charIndex++;
			}

			DataTables.widths[cellIndex2] = DataTables.widths[cellIndex2] + font.charWidth(firstChar);
			cursorX = DataTables.widths[cellIndex2] + X0;
		}
		// Must run after drawing, because both branches above locate the cursor from the old
		// value.
		DataTables.cursors[cellIndex2]++;

		
	}
 
	/**
	 * Filling the image's rectangle first lets the tint show through transparent pixels.
	 */
	static private void drawTintedImage(Graphics g, Image image, int x, int y, int tint) {
		g.setColor(tint);
		g.fillRect(x, y, image.getWidth(), image.getHeight());
		g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
	}

	private void insertChar(Graphics g, char character2BEntered) {


		int new_char_flag;
		// 35 is KEY_POUND. The cast below gives '-' for pound and '.' otherwise, or ')' and '('
		// while editing cells before Popfinished.
		if (keyCode == 35) {
			new_char_flag = 45;
			if (!Popfinished) {
				if (editCells) {
					new_char_flag = 41;
				}
			}
		} else {
			new_char_flag = 46;
			if (!Popfinished) {
				if (editCells) {
					new_char_flag = 40;
				}
			}
		}
		dynamicSelection = 0;
		// With caretBlink 1 the character already pending in firstChar is inserted first, then the
		// new one.
		if (caretBlink == 1) {

			keyPressed = true;
			paintEntry(g);
			firstChar = (char) new_char_flag;
			if (showCaret == true) {
				drawCursor(g);
			}

			paintEntry(g);
			keyPressed = false;
			return;
		} else {
			firstChar = (char) new_char_flag;
			if (showCaret == true) {
				drawCursor(g);
			}
			paintEntry(g);
			keyPressed = false;
			return;
		}

	}

	private void deleteChar(Graphics g) {
		// A 9 under the cursor marks the start of the text, so nothing is deleted.
		if (DataTables.buffer[DataTables.bufferPos] == 9) {
			return;
		}
		if (showCaret == true) {
			drawCursor(g);
		}
		DataTables.bufferPos--;

		// Deletion does not cross a 13. The position is restored and nothing else happens.
		if (DataTables.buffer[DataTables.bufferPos + 1] == 13) {
			DataTables.bufferPos++;

			return;
		} else {
			drawLeftOverflow(g);
			return;
		}
	}

}
