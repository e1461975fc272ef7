package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Helpers pass results through shared fields (currentText, currentValue, cellIndex2, dialogY,
 * colIndex, itemCount), and each call overwrites them. Read a field right after the call that set
 * it.
 */
public final class GraphCanvas extends Canvas {
	public Display display;
	public boolean started = false;
	public Hashtable properties;
	public int selection;
	public boolean reduceFailed = false;
	public boolean skipCheck = false;
	public static boolean singleColumnMode = false;
	private int filledRows = 0;
	public static boolean menuShown = false;
	public static boolean helpShown = false;
	public boolean waiting = false;
	public boolean firstPaint = true;
	public boolean repaintPending = false;
	public boolean ready;
	public boolean scrolling = false;
	public boolean editingCell = false;
	public boolean keyHeld = false;
	public static boolean computeRequested = false;
	public boolean exitRequested = false;
	public double minValue;
	public double maxValue;
	public static int currentIndex = 0;
	public static boolean showGrid = true;
	public static boolean fullScreen;
	public boolean canEdit = true;
	public int markerX;
	public int markerY;
	public int lastWidth;
	public int lastHeight;
	public int scrollStep;
	public int drawX;
	public int drawY;
	public static Font font;
	public int lineCount;
	public int menuIndex;
	public int pageIndex;
	public int headerY;
	public int[] history = new int[200];
	public int selectedLine;
	public int lineStartX;
	public boolean calculated = false;
	public String currentText;
	public int cursorX;
	public int cursorY;
	public int colIndex;
	public int itemCount;
	public int bottomLimit;
	public int bottomX = 2;
	public int headerHeight;
	public static int canvasWidth;
	public boolean messageShown = false;
	public String resultLine1;
	public String resultDetail;
	public String resultLine3 = "";
	public static boolean errorFlag;
	public double determinant;
	public boolean dirty = false;
	public static boolean editing;
	public boolean determinantMode = false;
	public boolean inverseMode = false;
	public boolean solveMode = false;
	public boolean stepMode = false;
	public boolean resultShown = false;
	public String title;
	public boolean graphShown = false;
	public boolean tableShown = false;
	public static boolean columnMode;
	public boolean multiLinear = false;
	public int frameCount;
	public int originX;
	public int nonLinearDegree;
	public double minY;
	public double maxY;
	public boolean curveShown = false;
	public boolean nonLinear = false;
	public int polyOrder = 1;
	public int savedX;
	public int savedY;
	public boolean zoomed = false;
	public int rowCursor = 1;
	public int columnShift = 0;
	public int visibleColumns = 2;
	public int visibleRows = 10;
	public int selCol;
	public int[] coefficients = new int[10];
	public int selRow;
	public int columnCount2;
	public boolean divideMode = false;
	public double currentValue;
	public double startY;
	public int cellCount2;
	public int dialogY;
	public double[][] matrix = new double[50][50];
	public boolean messagePending = false;
	public int[] lineStarts = new int[200];
	public int lineSpacing = 4;
	public static boolean pointsShown;
	public int lineTotal;
	public int backgroundColor = 15790080;
	public boolean textDrawn = false;
	public int cellWidth;
	public int cellIndex2;

	/**
	 * Checks that table A is square with size at least 2, then runs the matrix operation chosen by
	 * determinantMode, divideMode or the default path. On failure it shows the not-square message.
	 */
	private void tryMerge(Graphics graphics) {
		saveTextBuffer();
		zoomed = false;
		stepMode = false;
		graphShown = false;
		messagePending = false;
		calculated = false;
		tableShown = false;
		clearResults();
		int invalid = 0;
		resultShown = true;
		messagePending = false;
		// Row stride for cell lookups must be 20 before counting, because getCell indexes with
		// columnCount2.
		columnCount2 = 20;
		colIndex = 0;
		itemCount = 0;
		serializeMatrixA();
		// countRows reads the count of filled cells in row 0, and countColumns needs it in
		// itemCount. The order of these two calls matters.
		itemCount = countRows(0);
		colIndex = countColumns(0);
		if (colIndex == itemCount && colIndex > 1) {
			// The matrix is resized to n×n before the second serializeMatrixA call, so that call
			// sees the new size.
			matrix = new double[colIndex][itemCount];
			serializeMatrixA();
			applyMatrixOp();
		} else {
			invalid = 1;
			computeRequested = false;
		}
		if (determinantMode) {
			if (invalid != 0) {
				restoreTextBuffer();
				determinantMode = false;
				// errorFlag is raised only while the box and entry are drawn, then lowered again.
				errorFlag = true;
				resultLine1 = AppData.notSquareTitle[currentIndex];
				resultDetail = AppData.notSquareText[currentIndex];
				resultLine3 = AppData.errorHint[currentIndex];
				messagePending = true;
				messageShown = true;
				drawErrorBox(graphics);
				drawEntry(graphics);
				errorFlag = false;
				return;
			}
			// The determinant path ends here and skips serializeMatrixD and painting.
			resultLine1 = new StringBuffer().append("det=").append(Double.toString(determinant)).toString();
			resultDetail = "";
			resultLine3 = "";
			restoreTextBuffer();
			determinantMode = false;
			return;
		}
		// Returns before inverseMode and solveMode are cleared at the end.
		if (divideMode) {
			title = new StringBuffer().append(AppData.titlePrefix[currentIndex]).append(AppData.titleSuffix[currentIndex]).append("B/A").toString();
			divideMatrices();
			return;
		}
		serializeMatrixD();
		if (invalid == 0) {
			paintAll(graphics);
		}
		calculated = false;
		if (invalid != 0) {
			restoreTextBuffer();
			errorFlag = true;
			resultLine1 = AppData.notSquareTitle[currentIndex];
			resultDetail = AppData.notSquareText[currentIndex];
			resultLine3 = AppData.errorHint[currentIndex];
			messagePending = true;
			messageShown = true;
			drawErrorBox(graphics);
			drawEntry(graphics);
			errorFlag = false;
			computeRequested = false;
		}
		inverseMode = false;
		solveMode = false;
	}

	private void setGraph3(Graphics graphics) {
		zoomed = false;
		stepMode = false;
		graphShown = false;
		// When divideMode is set, the title keeps the "B/A" text set in tryMerge and the flag is
		// consumed here. Otherwise the title becomes "A*B".
		if (divideMode) {
			divideMode = false;
		} else {
			title = new StringBuffer().append(AppData.titlePrefix[currentIndex]).append(AppData.titleSuffix[currentIndex]).append("A*B").toString();
		}
		messagePending = false;
		calculated = false;
		tableShown = false;
		clearResults();
		resultShown = true;
		messagePending = false;
		multiplyMatrices();
		serializeMatrixD();
		paintAll(graphics);
		calculated = false;
	}

	// Collects the points of every class from the table and marks them on the graph.
	private void calculateClass(Graphics graphics) {
		// Slots 1..4 count the points of each class. Only 0..5 are reset.
		for (int i = 0; i < 6; i++) {
			coefficients[i] = 0;
		}
		cellCount2 = 0;
		while (cellCount2 < 100) {
			dialogY = 0;
			// Column 0 of each row holds x, and columns 1..4 hold one value per class.
			cellIndex2 = cellCount2 * columnCount2 + dialogY + 1;
			int pos = 1;
			currentText = "";
			for (; AppData.cellText[cellIndex2].charAt(pos) != '\f'; pos++) {
				currentText = new StringBuffer().append(currentText).append(AppData.cellText[cellIndex2].charAt(pos)).toString();
			}
			if (!currentText.equals("")) {
				currentValue = Double.parseDouble(currentText);
				dialogY++;
				while (dialogY < 5) {
					cellIndex2 = cellCount2 * columnCount2 + dialogY + 1;
					int valuePos = 1;
					currentText = "";
					for (; AppData.cellText[cellIndex2].charAt(valuePos) != '\f'; valuePos++) {
						currentText = new StringBuffer().append(currentText).append(AppData.cellText[cellIndex2].charAt(valuePos)).toString();
					}
					if (!currentText.equals("")) {
						startY = Double.parseDouble(currentText);
						// Points go into classPoints[n][1] as x and classPoints[n][0] as y, where
						// n is the running count for that class.
						AppData.classPoints[coefficients[dialogY]][1][dialogY] = currentValue;
						AppData.classPoints[coefficients[dialogY]][0][dialogY] = startY;
						coefficients[dialogY]++;
						if (!editing) {
							// Maps x linearly onto 1..width-1. For width 176, range 0..10 and x=5:
							// 1+5*175/10 = 88.
							int pointX = (int) (1.0 + (currentValue - minValue) * (getWidth() - 1) / (maxValue - minValue));
							// Leaves 19 px at the top and bottom. For height 208, range 0..10 and
							// y=5: 189-5*170/10 = 104.
							int pointY = (int) (getHeight() - 19 - (startY - minY) * (getHeight() - 38) / (maxY - minY));
							graphics.setColor(AppData.classColors[dialogY]);
							graphics.fillRect(pointX - 2, pointY - 2, 4, 4);
						}
					}
					dialogY++;
				}
			}
			cellCount2++;
		}
	}

	// True when every class has fewer than the given number of points.
	private boolean allClassesBelow(int minimum) {
		// Only classes 1..4 are checked. errorFlag is used as scratch and keeps the result, and
		// dialogY ends at 5.
		dialogY = 1;
		errorFlag = true;
		while (dialogY < 5) {
			if (coefficients[dialogY] >= minimum) {
				errorFlag = false;
			}
			dialogY++;
		}
		return errorFlag;
	}

	private void drawCursorPosition(Graphics graphics) {
		graphics.setColor(5395026);
		// Font.getFont(0, 1, 8) is the system face, bold, small. The canvas font is restored at
		// the end.
		graphics.setFont(Font.getFont(0, 1, 8));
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
				0, 20);
		graphics.setFont(font);
	}

	private void drawTitleBar(Graphics graphics) {
		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.setFont(Font.getFont(0, 1, 8));
		int barHeight = graphics.getFont().getHeight() + 2;
		graphics.setColor(5395026);
		graphics.fillRect(0, 0, getWidth(), barHeight);
		// Precedence is nonLinear, then multiLinear, then editing, then the polynomial order.
		// Column modes blank the label.
		if (nonLinear) {
			currentText = "NonLin:";
			currentText = new StringBuffer().append(currentText).append(Integer.toString(nonLinearDegree)).toString();
		} else if (multiLinear) {
			currentText = "MultiLin:";
			currentText = new StringBuffer().append(currentText).append(Integer.toString(columnCount2)).toString();
		} else if (editing) {
			currentText = "";
		} else {
			currentText = "PolyOrd:";
			currentText = new StringBuffer().append(currentText).append(Integer.toString(polyOrder)).toString();
		}
		if (columnMode || singleColumnMode) {
			currentText = "";
		}
		graphics.setColor(16777215);
		graphics.drawString(title, 0, 0, 20);
		// Right-aligned. The bold small font stays set after this method.
		graphics.drawString(currentText, getWidth() - graphics.getFont().stringWidth(currentText), 0, 20);
	}

	// Draws the numbered text lines; '\r' ends a line and '\f' ends the text.
	private void drawTareas(Graphics graphics) {
		// Text starts at index 1. The count is one more than the number of '\r' before '\f'.
		lineTotal = 1;
		for (int i = 1; AppData.textChars[i] != '\f'; i++) {
			if (AppData.textChars[i] == '\r') {
				lineTotal++;
			}
		}
		backgroundColor = 15790080;
		// Lines stop two font heights above the bottom edge.
		bottomLimit = getHeight() - 2 * font.getHeight();
		int line = 0;
		drawY = headerHeight;
		AppData.textPos = 1;
		// Line numbers are drawn only when dirty is false.
		if (!dirty) {
			graphics.setColor(0);
			graphics.drawString(new StringBuffer().append(Integer.toString(1)).append(". ").toString(), 0,
					headerHeight + 0 * (font.getHeight() + lineSpacing), 20);
		}
		graphics.setColor(backgroundColor);
		// Only the first line gets backgroundColor as its highlight. Later lines are filled with
		// 16777215.
		graphics.fillRect(bottomX, headerHeight + 0 * (font.getHeight() + lineSpacing), getWidth(), font.getHeight());
		graphics.setColor(0);
		drawX = bottomX;
		while (AppData.textChars[AppData.textPos] != '\r' && AppData.textChars[AppData.textPos] != '\f') {
			graphics.drawChar(AppData.textChars[AppData.textPos], drawX, drawY, 20);
			drawX += font.charWidth(AppData.textChars[AppData.textPos]);
			AppData.textPos++;
		}
		if (AppData.textChars[AppData.textPos] == '\r') {
			AppData.textPos++;
			line++;
			// Line n sits at headerHeight + n*(font height + lineSpacing). With font 12 and
			// spacing 4, line 3 is 48 px down.
			drawY = headerHeight + 1 * (font.getHeight() + lineSpacing);
			dialogY++;
		}
		while (AppData.textChars[AppData.textPos] != '\f' && drawY < bottomLimit) {
			if (!dirty) {
				graphics.setColor(0);
				graphics.drawString(new StringBuffer().append(Integer.toString(line + 1)).append(". ").toString(), 0,
						headerHeight + line * (font.getHeight() + lineSpacing), 20);
			}
			graphics.setColor(16777215);
			graphics.fillRect(bottomX, headerHeight + line * (font.getHeight() + lineSpacing), getWidth(), font.getHeight());
			graphics.setColor(0);
			drawX = bottomX;
			while (AppData.textChars[AppData.textPos] != '\r' && AppData.textChars[AppData.textPos] != '\f') {
				graphics.drawChar(AppData.textChars[AppData.textPos], drawX, drawY, 20);
				drawX += font.charWidth(AppData.textChars[AppData.textPos]);
				AppData.textPos++;
			}
			if (AppData.textChars[AppData.textPos] == '\r') {
				AppData.textPos++;
			}
			line++;
			drawY = headerHeight + line * (font.getHeight() + lineSpacing);
			dialogY++;
		}
		cursorX = bottomX;
		cursorY = headerHeight;
		// Leaves the text position and cursor at the start, ready for editing.
		AppData.textPos = 0;
		lineStartX = bottomX;
		AppData.textPos = 0;
		textDrawn = true;
		// Entries 0..198 are reset. Entry 199 is untouched.
		for (int i = 0; i < 199; i++) {
			lineStarts[i] = bottomX;
			history[i] = 0;
		}
		selectedLine = 0;
	}

	private void startNonLinear(Graphics graphics) {
		nonLinear = true;
		// Five columns per row must be set before resetColTime and drawDataTable, since cell
		// indexing uses it as the row stride.
		columnCount2 = 5;
		multiLinear = false;
		// Degrees 1..3 come from selectedLine 0..2. Any other value keeps the previous degree.
		if (selectedLine == 0) {
			nonLinearDegree = 1;
		} else if (selectedLine == 1) {
			nonLinearDegree = 2;
		} else if (selectedLine == 2) {
			nonLinearDegree = 3;
		}
		textDrawn = false;
		pointsShown = false;
		curveShown = false;
		resetColTime();
		title = AppData.nonLinearTitle[currentIndex];
		drawDataTable(graphics);
		// Set after drawing, so drawDataTable still sees the previous color.
		backgroundColor = 16777215;
	}

	private void resetColTime() {
		columnShift = 0;
		rowCursor = 1;
		selCol = 0;
		selRow = 0;
		cursorX = originX;
		bottomX = savedX;
		headerHeight = savedY;
		cursorY = headerHeight;
		AppData.cursorMoved = false;
	}

	/**
	 * Counts filled cells from column 0 of the given row up to the first empty one, at most 20.
	 */
	private int countRows(int row) {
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
	private int countColumns(int row) {
		// Counts filled rows from row 0 until the first empty first cell. Each counted row must
		// have itemCount filled cells. The argument is not used.
		colIndex = 0;
		for (int r = 0; r < 20; r++) {
			if (Double.isNaN(getCell(0, r))) {
				return colIndex;
			}
			for (int column = 0; column < itemCount; column++) {
				if (Double.isNaN(getCell(column, r))) {
					return 0;
				}
			}
			colIndex++;
		}
		return colIndex;
	}

	/**
	 * A must be square with size at least 2, and C must then have as many rows as A. Returns false
	 * and shows a message otherwise.
	 */
	private boolean tryReduce(Graphics graphics) {
		saveTextBuffer();
		colIndex = 0;
		itemCount = 0;
		serializeMatrixA();
		itemCount = countRows(0);
		colIndex = countColumns(0);
		if (colIndex == itemCount && colIndex > 1) {
			// One-shot bypass of the C check. It is cleared once used.
			if (skipCheck) {
				skipCheck = false;
				return true;
			}
			int previousColumns = colIndex;
			colIndex = 0;
			itemCount = 0;
			// C is counted with the same stride as A. Only its row count is compared with A's.
			serializeMatrixC();
			itemCount = countRows(0);
			colIndex = countColumns(0);
			if (colIndex != previousColumns) {
				errorFlag = true;
				resultLine1 = AppData.sizeMismatchTitle[currentIndex];
				resultDetail = AppData.sizeMismatchText[currentIndex];
				resultLine3 = AppData.errorHint[currentIndex];
				messagePending = true;
				// This overwrites savedY, which resetColTime also reads, to bring headerHeight
				// back after drawing the message.
				savedY = headerHeight;
				drawFrame(graphics);
				drawEntry(graphics);
				headerHeight = savedY;
				errorFlag = false;
				restoreTextBuffer();
				reduceFailed = true;
				return false;
			}
			restoreTextBuffer();
			return true;
		}
		errorFlag = true;
		resultLine1 = AppData.notSquareTitle[currentIndex];
		resultDetail = AppData.notSquareText[currentIndex];
		resultLine3 = AppData.errorHint[currentIndex];
		messagePending = true;
		savedY = headerHeight;
		drawFrame(graphics);
		drawEntry(graphics);
		headerHeight = savedY;
		errorFlag = false;
		restoreTextBuffer();
		skipCheck = false;
		reduceFailed = true;
		return false;
	}

	// Parses the cell text; an empty cell gives NaN.
	private double getCell(int column, int row) {
		// Cell index is row*columnCount2 + column + 1, so with stride 20, row 2 column 3 is 44.
		// Cell text starts at char 1 and ends at '\f'.
		cellIndex2 = row * columnCount2 + column + 1;
		int pos = 1;
		currentText = "";
		for (; AppData.cellText[cellIndex2].charAt(pos) != '\f'; pos++) {
			currentText = new StringBuffer().append(currentText).append(AppData.cellText[cellIndex2].charAt(pos)).toString();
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
		cellIndex2 = row * columnCount2 + 0 + 1;
		int pos = 1;
		currentText = "";
		for (; AppData.cellText[cellIndex2].charAt(pos) != '\f'; pos++) {
			currentText = new StringBuffer().append(currentText).append(AppData.cellText[cellIndex2].charAt(pos)).toString();
		}
		if (currentText.equals("")) {
			currentValue = Double.NaN;
		} else {
			currentValue = Double.parseDouble(currentText);
		}
		return currentValue;
	}

	private int countFilledRows() {
		filledRows = 0;
		// Scans rows 0..98 and counts every row whose first cell is filled. It does not stop at
		// gaps.
		for (int row = 0; row < 99; row++) {
			double value;
			if (!Double.isNaN(value = getRowHead(0, row))) {
				filledRows++;
			}
		}
		return filledRows;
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
				graphics.drawString("y", left + (right - left) / 2, headerY, 20);
			} else if (columnMode) {
				graphics.drawString("Col1", left + (right - left) / 2, headerY, 20);
			} else if (!singleColumnMode) {
				graphics.drawString("x", left + (right - left) / 2, headerY, 20);
			}
		}
		graphics.setColor(0);
		if (singleColumnMode) {
			graphics.drawString(AppData.headerText[currentIndex], (canvasWidth - font.stringWidth(AppData.headerText[currentIndex])) / 2, headerY, 20);
		}
		for (int col = firstColumn; col < columnCount2; col++) {
			int left;
			int right = (left = labelColumn * cellWidth + this.originX) + cellWidth;
			if (multiLinear) {
				graphics.drawString(new StringBuffer().append("x").append(Integer.toString(col)).toString(),
						left + (right - left) / 2, headerY, 20);
			} else if (columnMode) {
				graphics.drawString(new StringBuffer().append(AppData.columnPrefix[currentIndex]).append(Integer.toString(col + 1)).toString(),
						left + (right - left) / 2, headerY, 20);
			} else if (!singleColumnMode) {
				graphics.drawString(new StringBuffer().append("y").append(Integer.toString(col)).toString(),
						left + (right - left) / 2, headerY, 20);
			}
			labelColumn++;
		}
		int drawnColumns = 0;
		graphics.setColor(16711680);
		int rest;
		for (rest = selRow + 1; rest > 0; rest -= visibleRows) {}
		int line = 1;
		// Ends on the bottom visible row: headerHeight + (visibleRows-1) * font height.
		headerY = headerHeight;
		for (; line < visibleRows; line++) {
			headerY += font.getHeight();
		}
		if (rest != 0) {
			Math.abs(rest);
		}
		// Rows are drawn bottom-up from lastRow. With selRow 3, rowCursor 4 and 10 visible rows,
		// rows 9 down to 0 are drawn.
		int lastRow = selRow + Math.abs(rowCursor - visibleRows);
		while (drawnColumns < visibleColumns) {
			int visibleLine = 0;
			int dataRow = lastRow;
			drawY = headerY;
			for (; visibleLine < visibleRows; visibleLine++) {
				int left;
				int right = (left = column * cellWidth + this.originX) + cellWidth;
				cellIndex2 = dataRow * columnCount2 + startColumn + 1;
				// Clips each cell to inside its grid lines. The clip is left on the last cell when
				// the method returns.
				graphics.setClip(left + 1, drawY, right - left - 1, font.getHeight());
				// cellTextOffset gives the text indent within the cell.
				drawX = AppData.cellTextOffset[cellIndex2] + drawnColumns * cellWidth + this.originX;
				graphics.setColor(0);
				for (int pos = 1; AppData.cellText[cellIndex2].charAt(pos) != '\f'; pos++) {
					graphics.drawChar(AppData.cellText[cellIndex2].charAt(pos), drawX, drawY + 1, 20);
					drawX += font.charWidth(AppData.cellText[cellIndex2].charAt(pos));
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
		for (int col = startColumn; col < columnCount2; col++) {
			int left;
			int right = (left = labelColumn * cellWidth + originX) + cellWidth;
			if (multiLinear) {
				// In multi-linear mode column 0 is y and the others are x1, x2 and so on.
				if (col == 0) {
					graphics.drawString("y", left + (right - left) / 2, headerY, 20);
				} else {
					graphics.drawString(new StringBuffer().append("x").append(Integer.toString(col)).toString(),
							left + (right - left) / 2, headerY, 20);
				}
			} else if (columnMode) {
				graphics.drawString(new StringBuffer().append(AppData.columnPrefix[currentIndex]).append(Integer.toString(col + 1)).toString(),
						left + (right - left) / 2, headerY, 20);
			} else if (singleColumnMode) {
				graphics.drawString(AppData.headerText[currentIndex], (getWidth() - font.stringWidth(AppData.headerText[currentIndex])) / 2, headerHeight, 20);
			} else if (col == 0) {
				graphics.drawString("x", left + (right - left) / 2, headerY, 20);
			} else {
				graphics.drawString(new StringBuffer().append("y").append(Integer.toString(col)).toString(),
						left + (right - left) / 2, headerY, 20);
			}
			labelColumn++;
		}
		int drawnColumns = 0;
		int rest;
		for (rest = selRow + 1; rest > 0; rest -= visibleRows) {}
		int line = 1;
		headerY = headerHeight;
		for (; line < visibleRows; line++) {
			headerY += font.getHeight();
		}
		if (rest != 0) {
			Math.abs(rest);
		}
		int lastRow = selRow + Math.abs(rowCursor - visibleRows);
		while (drawnColumns < visibleColumns) {
			int visibleLine = 0;
			int dataRow = lastRow;
			drawY = headerY;
			for (; visibleLine < visibleRows; visibleLine++) {
				int left;
				int right = (left = column * cellWidth + originX) + cellWidth;
				cellIndex2 = dataRow * columnCount2 + startColumn + 1;
				graphics.setClip(left + 1, drawY, right - left - 1, font.getHeight());
				drawX = AppData.cellTextOffset[cellIndex2] + drawnColumns * cellWidth + originX;
				graphics.setColor(0);
				for (int pos = 1; AppData.cellText[cellIndex2].charAt(pos) != '\f'; pos++) {
					graphics.drawChar(AppData.cellText[cellIndex2].charAt(pos), drawX, drawY + 1, 20);
					drawX += font.charWidth(AppData.cellText[cellIndex2].charAt(pos));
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
		int drawn = 0;
		// Starts columnShift columns left of the selection and draws rows upward from selRow at
		// cursorY.
		int dataColumn = selCol - columnShift;
		while (column < visibleColumns) {
			int visibleLine = 0;
			int dataRow = this.selRow;
			drawY = cursorY;
			for (; visibleLine < visibleRows; visibleLine++) {
				int left;
				int right = (left = column * cellWidth + originX) + cellWidth;
				cellIndex2 = dataRow * columnCount2 + dataColumn + 1;
				graphics.setClip(left + 1, drawY, right - left - 1, font.getHeight());
				drawX = AppData.cellTextOffset[cellIndex2] + column * cellWidth + originX;
				graphics.setColor(0);
				for (int pos = 1; AppData.cellText[cellIndex2].charAt(pos) != '\f'; pos++) {
					graphics.drawChar(AppData.cellText[cellIndex2].charAt(pos), drawX, drawY + 1, 20);
					drawX += font.charWidth(AppData.cellText[cellIndex2].charAt(pos));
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
}
