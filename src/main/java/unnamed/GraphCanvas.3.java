package unnamed;

import TouchExel.TextInputMIDlet;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Spreadsheet-style grid screen for entering matrices and showing the
    results of matrix operations on them. */
public final class GraphCanvas extends Canvas {
  public Display display;
  public Timer timer;
  public int cursorRow;
  public boolean bodyDrawn = false;
  public boolean busy2 = false; 
  public static boolean titleMode = false;
  public static boolean editMode = false;
  public static boolean aboutShown = false;
  public static boolean inputLocked = false;
  public boolean finished = false;
  public boolean canvasActive = true;
  public boolean dirty2 = false;
  public boolean editing2 = false;
  public boolean isLocked = false;
  public boolean focused;
  public boolean hasError = false;
  public static boolean aborted = false;
  public boolean drawPending = false;
  public boolean dragging = false;
  public static boolean introShown = false;
  public double maxValue;
  private boolean cursorVisible = false;
  public static int currentIndex = 0;
  public static int footerY2 = 0;
  public static boolean enabled = true;
  public static int plotHeight;
  public static boolean paused;
  public boolean redrawNeeded = true;
  public int charIndex;
  public int bufferRows;
  public int cellIndex;
  public int counter;
  public int drawX;
  public int drawY;
  public int cellCount;
  public static Font font;
  public char inputChar;
  public int keyCode;
  public String currentText;
  public int gridTop2;
  public int bottomY2;
  public int cursorX;
  public int cursorY;
  public int colIndex;
  public int itemCount;
  public int bottomLimit;
  public int headerHeight;
  public int visibleRows3;
  public int bodyHeight;
  public double det;
  public boolean determinantMode = false;
  public boolean calcDone = false;
  public boolean isBlinking = false;
  public int currentCell;
  public boolean blocked = false;
  public int prevY;
  public int colCount = 1;
  public int columnIndex = 0; 
  public int columnCount = 2;
  public int visibleRows2 = 10;
  public int cellLeft;  
  public int selCol;
  public int cellRight;

  public static int gridRow;

  public int rowOffset;
  public int columnCount2;
  public double[][] matrix = new double[50][50];
  public boolean computed = false;
  public int backgroundColor = 0xF0F000;

  private void resetLayout(Graphics graphics) {
    graphics.setClip(0, 0, getWidth(), getHeight());
    
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0,0, getWidth(), getHeight());
    
    columnCount2 = 20;
    selCol = 0; 
    rowOffset = 0;
    columnIndex = 0;
    colCount = 1;
    buttonClicked = true;
    hasSelection = true;
    operation = baseIndex; 
    cellWidth = 0;
    cellHeight = 0; 
    clipWidth = 0;
    plotHeight = 0;
    cellIndex2 = operation;
    
    rowOffset = 0;
    selCol = 0;
    originX = 2;
    cursorX = originX;
    cursorY = headerHeight;
    gridX = originX;
    // Example: width 240, originX 2 and 2 columns give cells 119 pixels wide.
    cellWidth = (getWidth() - originX) / columnCount;
    
    // With columnCount2 20 this clears 24 rows, cells 1 to 480, which is more than the 20 rows the
    // matrix loops cover. The SheetData arrays need at least 481 entries.
    for (bufferRows = 0; bufferRows < 499 / columnCount2; bufferRows++) {
      for(charIndex = 0; charIndex < columnCount2; charIndex++) {
        cellIndex = bufferRows * columnCount2 + charIndex + 1;
        SheetData.textOffsets[cellIndex] = 2;
        SheetData.cursorOffsets[cellIndex] = 2;
        SheetData.cursorPositions[cellIndex] = 0;
      }
    }
    
    graphics.setColor(0, 0, 0);
    
    // headerHeight must hold only the title bar height here, as set by paintHeader2. Each call
    // adds one row for the column labels.
    headerHeight += font.getHeight();
    cursorY = headerHeight;
    // The rows that fit between the labels and a footer six bottom-font lines tall. Example:
    // height 320, header 30, both fonts 16 give (320 - 30 - 96) / 16 = 12 rows.
    visibleRows2 = (getHeight() - headerHeight - 6 * SheetData.bottomFont.getHeight()) /
        font.getHeight();
    drawX = getHeight() - bottomGap;
    drawY = headerHeight + visibleRows2 * 
        font.getHeight();
    cellCount = (drawX - drawY - font.getHeight()) / 2;
    computeGeometry(graphics);
    gridTop2 = headerHeight;
    cellIndex2 = rowOffset * columnCount2 + selCol + 1;
    cursorX = SheetData.cursorOffsets[cellIndex2];
    cellLeft = columnIndex * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    SheetData.editing = false;
    footerY2 = getHeight() - 
        6 * SheetData.bottomFont.getHeight();
    introShown = true;

    visibleRows3 = (short)(getHeight() / font.getHeight());
    bottomLimit = (visibleRows3 - 2) * font.getHeight();
    bodyHeight = getHeight() - 2 * font.getHeight();
    title = SheetData.titles[currentIndex];
    paintHeader2(graphics);
        bottomGap = font.getHeight();
        
        Overlay.paint(graphics);
  }

  /**
   * Each cell is rebuilt as '\t' + value + '\f'. NaN becomes the empty cell "\t\f".
   */
  private void serializeMatrixA() {
    int row;
    int col;
    for(row = 0; row < 20; row++) {
      for(col = 0; col < columnCount2; col++) {
        currentCell = row * columnCount2 + col + 1;
        SheetData.cellTexts[currentCell] = "";
        SheetData.cellTexts[currentCell] += '\t';
        if(Double.isNaN(SheetData.matrixA[currentCell]) == false) {
          SheetData.cellTexts[currentCell] += Double.toString(SheetData.matrixA[currentCell]);
          // Only non-NaN cells are copied, so empty cells keep whatever matrix held before.
          if(row <= colIndex && col <= itemCount)
            matrix[row][col] = SheetData.matrixA[currentCell];
        }
        SheetData.cellTexts[currentCell] += '\f';
      }
    }
  }
  
  private void serializeMatrixC() {
    int row;
    int col;
    for(row = 0; row < 20; row++) {
      for(col = 0; col < columnCount2; col++) {
        currentCell = row * columnCount2 + col + 1;
        SheetData.cellTexts[currentCell] = "";
        SheetData.cellTexts[currentCell] += '\t';
        if(Double.isNaN(SheetData.matrixB[currentCell]) == false)
          SheetData.cellTexts[currentCell] += Double.toString(SheetData.matrixB[currentCell]);
        SheetData.cellTexts[currentCell] += '\f';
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
    boolean flag;
    for(row = 0; row < 20; row++)
      for(col = 0; col < columnCount2; col++) {
        flag = false;
        i = row * columnCount2 + col + 1;
        // The 1-based index keeps slot 0 out of use. Example: with columnCount2 20, row 2, col 3
        // is cell 44.
        SheetData.resultMatrix[i] = 0.0D;
        for(int k = 0; k < columnCount2; k++) {
          int i6 = row * columnCount2 + k + 1;
          int i7 = k * columnCount2 + col + 1;
          if(Double.isNaN(SheetData.matrixA[i6]) == false && Double.isNaN(SheetData.matrixB[i7]) == false) {
            flag = true;
            SheetData.resultMatrix[i] += SheetData.matrixA[i6] * SheetData.matrixB[i7];
          }
        }
        if(flag == false)
          SheetData.resultMatrix[i] = Double.NaN;
      }
  }
  
  /**
   * Unlike the product, a sum cell is NaN as soon as either operand is NaN.
   */
  private void addMatrices() {
    boolean flag = false;
    for(int row = 0; row < 20; row++) {
      for(int col = 0; col < columnCount2; col++) {
        flag = false;
        currentCell = row * columnCount2 + col + 1;
        if(Double.isNaN(SheetData.matrixA[currentCell]) == false && Double.isNaN(SheetData.matrixB[currentCell]) == false) {
          flag = true;
          SheetData.resultMatrix[currentCell] = SheetData.matrixA[currentCell] + SheetData.matrixB[currentCell];
        }
        if(flag == false)
          SheetData.resultMatrix[currentCell] = Double.NaN;
      }
    }
  }
  
  private void subtractMatrices() {
    boolean flag = false;
    for(int row = 0; row < 20; row++) {
      for(int col = 0; col < columnCount2; col++) {
        flag = false;
        currentCell = row * columnCount2 + col + 1;
        if(Double.isNaN(SheetData.matrixA[currentCell]) == false && Double.isNaN(SheetData.matrixB[currentCell]) == false) {
          flag = true;
          SheetData.resultMatrix[currentCell] = SheetData.matrixA[currentCell] - SheetData.matrixB[currentCell];
        }
        if(flag == false)
          SheetData.resultMatrix[currentCell] = Double.NaN;
      }
    }
  }
  

  private void serializeMatrixD() {
    int row;
    int col;
    for(row = 0; row < 20; row++) {
      for(col = 0; col < columnCount2; col++) {
        currentCell = row * columnCount2 + col + 1;
        SheetData.cellTexts[currentCell] = "";
        SheetData.cellTexts[currentCell] += '\t';
        if(Double.isNaN(SheetData.resultMatrix[currentCell]) == false)
          SheetData.cellTexts[currentCell] += Double.toString(SheetData.resultMatrix[currentCell]);
        SheetData.cellTexts[currentCell] += '\f';
      }
    }
  }

  /**
   * Covers rows 0 to 19 only; restoreValues copies the same cells back.
   */
  private void backupValues() {
    for(int row = 0; row < 20; row++)
      for(int col = 0; col < columnCount2; col++) {
        currentCell = row * columnCount2 + col + 1;
        SheetData.matrixABackup[currentCell] = SheetData.matrixA[currentCell];
      }
  }
  

  private void saveTextBuffer() {
    for(int row = 0; row < 20; row++)
      for(int col = 0; col < columnCount2; col++) {
        currentCell = row * columnCount2 + col + 1;
        SheetData.cellTextsBackup[currentCell] = SheetData.cellTexts[currentCell];
      }
  }
  

  private void restoreTextBuffer() {
    for(int row = 0; row < 20; row++)
      for(int col = 0; col < columnCount2; col++) {
        currentCell = row * columnCount2 + col + 1;
        SheetData.cellTexts[currentCell] = SheetData.cellTextsBackup[currentCell];
      }
  }
  

  private void restoreValues() {
    for(int row = 0; row < 20; row++)
      for(int col = 0; col < columnCount2; col++) {
        currentCell = row * columnCount2 + col + 1;
        SheetData.matrixA[currentCell] = SheetData.matrixABackup[currentCell];
      }
  }
  

  /**
   * NaN results are copied too, so those cells of matrixA become empty.
   */
  private void applyResult() {
    for(int row = 0; row < 20; row++)
      for(int col = 0; col < columnCount2; col++) {
        currentCell = row * columnCount2 + col + 1;
        SheetData.matrixA[currentCell] = SheetData.resultMatrix[currentCell];
      }
  }
  

  private void paintAll(Graphics graphics) {
    blocked = true;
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
    for(col = 0; col <= columnCount; col++) {
      graphics.drawLine(gridX + col * cellWidth, 
          gridTop2, gridX + col * cellWidth,
          gridTop2 + visibleRows2 * cellHeight);
    }
    for(col = 0; col < visibleRows2 + 1; col++) {
      graphics.drawLine(gridX, gridTop2 + cellHeight * 
          col, gridX + 2 * cellWidth,
        gridTop2 + col * cellHeight);
    }
    
    int saveSelCol = selCol;
    
    // selCol is shifted to the first visible column only while the labels are drawn, then
    // restored.
    if(columnIndex != 0) {
      selCol -= columnIndex; 
    }
    drawColumnLabels(graphics);
    
    selCol = saveSelCol;
    
    graphics.setClip(0, headerHeight, getWidth(), getHeight());
    cellLeft = columnIndex * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    
    if(SheetData.editing == false) {
      graphics.setColor(0, 0, 0);
      graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft,
          font.getHeight());
    }
    Overlay.paint(graphics);
        bottomGap = font.getHeight();
    drawModeBar(graphics);
    drawPositionBar(graphics);
  }
  

  /**
   * The title bar is the bold small font height plus 2 pixels, and the grid starts right below it.
   */
  private void paintHeader2(Graphics graphics) {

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
    gridTop2 = headerHeight;
    bottomY2 = getHeight() - 
        6 * SheetData.bottomFont.getHeight();
    enabled = true;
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
    plotHeight = 0;
    cellIndex2 = operation;
    rowOffset = 0;
    selCol = 0;
    originX = 2;
    cursorX = originX;
    cursorY = headerHeight;
    gridX = originX;
    cellWidth = (getWidth() - originX) / columnCount;
    
    for(int row = 0; row < 499 / columnCount2; row++) {
      for(int row2 = 0; row2 < columnCount2; row2++) {
        int cellst2 = row * columnCount2 + row2 + 1;
        SheetData.textOffsets[cellst2] = 2;
        SheetData.cursorOffsets[cellst2] = 2;
        SheetData.cursorPositions[cellst2] = 0;
      }
    }
    
    graphics.setColor(0, 0, 0);
    for(int col2 = selCol; col2 < columnCount2; col2++) {
      int left;
      int right = (left = col2 * cellWidth + originX) + cellWidth;
      
      // Label precedence is axisLabels, then buttonClicked, then titleMode, then the default x/y
      // labels. Only the buttonClicked labels number from 1.
      if(axisLabels) { 
        if(col2 == 0)
          {

            graphics.drawString("y", (right - left) / 2, headerHeight,
            Graphics.TOP | Graphics.LEFT);
          }
        else
          {
          graphics.drawString("x" + Integer.toString(col2),
          left + (right - left) / 2, headerHeight,
          Graphics.TOP | Graphics.LEFT);
          }
      }
      else if(buttonClicked) {
        graphics.drawString(SheetData.columnPrefixes[currentIndex] + Integer.toString(col2 + 1),
            left + (right - left) / 2, headerHeight,
            Graphics.TOP | Graphics.LEFT);
      } else if(titleMode) {
        graphics.drawString(SheetData.columnTitles[currentIndex],
            (getWidth() - font.stringWidth(SheetData.columnTitles[currentIndex])) / 2, headerHeight,
            Graphics.TOP | Graphics.LEFT);
      } else if(col2 == 0) {
        graphics.drawString("x",
            (right - left) / 2, headerHeight,
            Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.drawString("y" + Integer.toString(col2),
            left + (right - left) / 2, headerHeight,
            Graphics.TOP | Graphics.LEFT);
      }
    }
    headerHeight += font.getHeight();
    cursorY = headerHeight;
    visibleRows2 = (getHeight() - headerHeight - 6 * SheetData.bottomFont.getHeight()) /
        font.getHeight();
    drawX = getHeight() - bottomGap; 
    drawY = headerHeight + visibleRows2 * 
        font.getHeight(); 
    cellCount = (drawX - drawY - font.getHeight()) / 2;
    computeGeometry(graphics);
    paintGridLines(graphics);
    gridTop2 = headerHeight;
    cellIndex2 = rowOffset * columnCount2 + selCol + 1;
    cursorX = SheetData.cursorOffsets[cellIndex2];
    cellLeft = columnIndex * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    graphics.setColor(0, 0, 0);
    graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft,
        font.getHeight());
    SheetData.editing = false;
    footerY2 = getHeight() - 
        6 * SheetData.bottomFont.getHeight();
    introShown = true;
    
       Overlay.paint(graphics);

  }
  

  private void toggleSelection(Graphics graphics) {
    cellLeft = columnIndex * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    cellIndex2 = rowOffset * columnCount2 + selCol + 1;
    // Editing ends only when isNumericText accepts the text; otherwise the cell stays in edit
    // mode.
    if(SheetData.editing == true) {
      if(isNumericText()) {
        if(cursorVisible)
          drawCursor(graphics);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft,
            font.getHeight());
        SheetData.editing = false;
      }
    } else {
      graphics.setColor(0xD3DCFF);
      graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft,
          font.getHeight());
      // Re-entering a cell puts the caret back at its saved offset within the cell.
      cursorX = SheetData.cursorOffsets[cellIndex2] + cellLeft;
      SheetData.editing = true;
    }
  }
  

  /**
   * The clip is full screen when this runs, so clipWidth equals the screen width.
   */
  private void computeGeometry(Graphics graphics) { 
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
        Font.STYLE_PLAIN, Font.SIZE_SMALL));
    clipWidth = graphics.getClipWidth();
    plotHeight = bottomY2 - gridTop2;
    cellHeight = font.getHeight(); 
    cellWidth = (clipWidth - originX) / columnCount;
    cellIndex2 = operation; 
  }
  

  private void paintGridLines(Graphics graphics) { 
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
        Font.STYLE_PLAIN, Font.SIZE_SMALL));
    graphics.setColor(0xD3DCFF);

    for(int col = 0; col <= columnCount; col++)
    {
      // In titleMode the divider between the two columns starts one row lower, leaving the first
      // row as one spanning cell.
      if (titleMode && col == 1) {
        graphics.drawLine(gridX + col * cellWidth,
          gridTop2 + cellHeight, gridX + col * cellWidth,
          gridTop2 + (visibleRows2 + 1) * cellHeight);
      } else {
        graphics.drawLine(gridX + col * cellWidth, 
          gridTop2, gridX + col * cellWidth,
          gridTop2 + (visibleRows2 + 1) * cellHeight);
      }
    }
    for(int row = 0; row <= visibleRows2 + 1; row++) {
      graphics.drawLine(gridX, gridTop2 + cellHeight * 
          row, gridX + 2 * cellWidth,
        gridTop2 + row * cellHeight);
    }
  }
  

  private void commitEdit(Graphics graphics) {
    cellLeft = lineEnd * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    int cell = editRowIndex * columnCount2 + anchorX + 1;
    charIndex = 1;
    drawX = SheetData.textOffsets[cell] + 
        cellLeft;
    currentText = "";
    // Cell text is stored as '\t', the value text, then '\f'. Reading starts after the '\t' and
    // stops at '\f', so every cell string must end in '\f'.
    while(SheetData.cellTexts[cell].charAt(charIndex) != '\f') {
      currentText += SheetData.cellTexts[cell].charAt(charIndex);
      charIndex++;
    }
    
    // Only a failed parse changes anything, and empty text fails too. The cell is then reset to
    // the empty form "\t\f" with default offsets, and its rectangle is repainted as unselected.
    try {
      Double.parseDouble(currentText);
    } catch(NumberFormatException numberformatexception) {
      SheetData.cellTexts[cell] = "";
      SheetData.cellTexts[cell] += '\t';
      SheetData.cellTexts[cell] += '\f';
      SheetData.textOffsets[cell] = 2;
      SheetData.cursorOffsets[cell] = 2;
      SheetData.cursorPositions[cell] = 0;
      graphics.setColor(16777215);
      graphics.fillRect(cellLeft, prevY, cellRight - cellLeft,
        font.getHeight());
      graphics.setColor(0xD3DCFF);
      graphics.drawRect(cellLeft, prevY, cellRight - cellLeft,
        font.getHeight());
    }
  }
  

  /**
   * Returns true when the tap was handled, or at once while bodyDrawn is set. Returns false,
   * changing nothing, for points outside the grid.
   */
  private boolean handlePointer(Graphics graphics) {
    if(bodyDrawn) {
      return true;
    }
    if(!((SheetData.pointerY >= gridTop2 && SheetData.pointerY <= gridTop2 +
         cellHeight * visibleRows2) &&
        (SheetData.pointerX >= gridX && SheetData.pointerX <= gridX +
         cellWidth * columnCount))) {
      return false;
    }
    // The old cell's caret x, row y, row, column and visible column are saved before any of them
    // move, so commitEdit and the old border repaint act on the cell being left, not the one
    // tapped.
    pageMarginLeft = cursorX;
    prevY = cursorY;
    editRowIndex = rowOffset;
    anchorX = selCol;
    lineEnd = columnIndex;
    int colStart = gridX;
    int colEnd = gridX + 1 * cellWidth;
    boolean searchingCol = true;
    int colNumber = 0;
    // The bounds check above already puts the pointer inside the grid, so this search always ends.
    // Boundaries are inclusive, so a tap exactly on a line picks the left column.
    while(searchingCol) {
      if(SheetData.pointerX >= colStart && SheetData.pointerX <= colEnd) {
        searchingCol = false;
      } else {
        colStart = colEnd;
        colNumber++;
        colEnd += cellWidth;
      }
    }
    
    // selCol is the absolute column and columnIndex the visible one; shifting selCol by their
    // difference keeps the scroll offset. Example: selCol 5 shown at column 1, tap column 0, so
    // selCol becomes 4.
    if(columnIndex > colNumber) {
      selCol -= columnIndex - colNumber; 
    } else { 
      selCol += colNumber - columnIndex; 
    }
    columnIndex = colNumber;
    
    int rowStart = gridTop2;
    int rowEnd = gridTop2 + 1 * this.cellHeight;
    this.cursorY = gridTop2;
    boolean searchingRow = true;
    // Rows count from 1 here, and colCount holds the last such 1-based visible row, so rowOffset
    // moves by the same difference as selCol does for columns.
    int rowNumber = 1; 
    gridRow = 0;
    while(searchingRow) {
      if(SheetData.pointerY >= rowStart && SheetData.pointerY <= rowEnd) {
        searchingRow = false;
      } else {
        rowStart = rowEnd;
        rowEnd += this.cellHeight;
        cursorY += font.getHeight();
        rowNumber++;
      gridRow++;
      }
    }
    
    if(colCount > rowNumber) { 
      rowOffset -= colCount - rowNumber; 
    } else { 
      rowOffset += rowNumber - colCount; 
    }
    colCount = rowNumber;
    
    // A tap on the cell already selected places the caret if editing. Otherwise it goes through
    // dispatchKey with keyCode -5, the same path as a key press.
    if(editRowIndex == rowOffset && anchorX == selCol) {
      
      if(SheetData.editing) {
        beginEditCell(graphics);
      } else {
        keyCode = -5;
        dispatchKey(graphics);
        drawCursor(graphics);
        computed = false;
      }
    } else {


      if(SheetData.editing) {
        if(cursorVisible) {
          // Painting the caret line in the background colour erases it before the old cell is
          // committed.
          graphics.setColor(backgroundColor);
          graphics.drawLine(pageMarginLeft - 1, prevY + 1,
              pageMarginLeft - 1, prevY + font.getHeight() - 2);
        }
        commitEdit(graphics);
        SheetData.editing = false;
      } else {
        cellLeft = lineEnd * cellWidth + originX;
        cellRight = cellLeft + cellWidth;
        graphics.setColor(0xD3DCFF);
        graphics.drawRect(cellLeft, prevY, cellRight - cellLeft,
          font.getHeight());
      }
      
      cellLeft = columnIndex * cellWidth + originX;
      cellRight = cellLeft + cellWidth;
      graphics.setColor(0, 0, 0);
      graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft,
        font.getHeight());
      drawPositionBar(graphics);
    }
    
    return true;
  }
  

  private void beginEditCell(Graphics graphics) {
    cellLeft = columnIndex * cellWidth + originX;
    cellRight = cellLeft + cellWidth;
    cellIndex2 = rowOffset * columnCount2 + selCol + 1;

    charIndex = 1;
    drawX = SheetData.textOffsets[cellIndex2] + cellLeft;
    // drawX is the right edge of the character at charIndex. The caret lands after it when the
    // next character is the end marker, or when the tap falls left of the middle of the next
    // character. For an empty cell the loop never runs and the caret is left as it was.
    while(SheetData.cellTexts[cellIndex2].charAt(charIndex) != '\f') {
      drawX += font.charWidth(SheetData.cellTexts[cellIndex2].charAt(charIndex));
      if(SheetData.cellTexts[cellIndex2].charAt(charIndex + 1) == '\f') {
        if(cursorVisible)
          drawCursor(graphics);
        cursorX = drawX;
        SheetData.cursorOffsets[cellIndex2] = cursorX - cellLeft;
        // cursorPositions counts from 1 because index 0 of the string is the '\t' marker.
        SheetData.cursorPositions[cellIndex2] = charIndex;
        return;
      }
      if(SheetData.pointerX <= drawX + font.charWidth(SheetData.cellTexts[cellIndex2].
         charAt(charIndex + 1)) / 2) {
        if(cursorVisible)
          drawCursor(graphics);
        cursorX = drawX;
        SheetData.cursorOffsets[cellIndex2] = cursorX - cellLeft;
        SheetData.cursorPositions[cellIndex2] = charIndex;
        return;
      }
      charIndex++;
    }
  }
  

  private void applyMatrixOp() {
    Matrix matrix1 = new Matrix(colIndex, itemCount); 
    matrix1 = new Matrix(matrix);
    // The flags are tested in this order: inverse, then transpose, then determinant. The
    // determinant branch returns early, leaving matrix and resultMatrix as they were. With no flag
    // set, the matrix is copied to the result unchanged.
    if(calcDone) {
      title = SheetData.resultLabels[currentIndex] +
          SheetData.labelSeparators[currentIndex] + "1/A";
      matrix1 = Matrix.inverse(matrix1);
    } else if(isBlinking) {
      title = SheetData.resultLabels[currentIndex] +
          SheetData.labelSeparators[currentIndex] + SheetData.operationLabels[currentIndex] +
          SheetData.labelSeparators[currentIndex] + "A";
      matrix1 = Matrix.transpose(matrix1);
    } else if(determinantMode) {
      det = Matrix.determinant(matrix1);
      return;
    }
    matrix = matrix1.toArray();
    for(int row = 0; row < 20; row++) {
      for(int col = 0; col < columnCount2; col++) {
        cellIndex2 = row * columnCount2 + col + 1;
        SheetData.resultMatrix[cellIndex2] = Double.NaN;
        // Result cells outside colIndex by itemCount stay NaN, so they serialize as empty.
        if(row < colIndex && col < itemCount)
          SheetData.resultMatrix[cellIndex2] = matrix[row][col];
      }
    }
  }

  public static boolean buttonClicked;
  public boolean axisLabels = false;
  public int anchorX;
  public int editRowIndex;
  public int lineEnd;
  public char cellFlag = ' ';
  public int originX;
  public int bottomGap;
  public int pageMarginLeft;

  public static boolean hasSelection;
  public int operation = 0;
  public int cellWidth;

  public int cellHeight;

  public int clipWidth;
  public int gridX;
  public int baseIndex = 0;
  public int cellIndex2;
  public String title;
}
