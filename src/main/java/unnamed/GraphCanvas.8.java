package unnamed;

import TouchExel.TextInputMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is a canvas for a text buffer and a cell grid. It scrolls lines and cells by half a width
 * when the caret leaves view. In the buffer, '\t' marks the start, '\r' ends a line and '\f' marks
 * the end.
 */
public final class GraphCanvas extends Canvas
{
 public Display display;
 public boolean statusFlag = false;
 public boolean optionFlag = false;
 public int activeFunction;
 public int buttonGap;
 public int buttonX;
 public int cursorRow;
 public boolean editing2 = false;
 private boolean cursorVisible = false;
 public static int currentIndex = 0;
 public boolean active = true;
 public int charIndex;
 public int bufferRows;
 public int cellIndex;
 public int markIndex;
 public int drawX;
 public int drawY;
 public static Font font;
 public int halfWidth;
 public int lineStartIndex;
 public int blockStart;
 public int blockEnd;
 public int focusIndex;
 public int tableIndex;
 public int cursorPos;
 public int visibleRows = 6;
 public int[] maxRowsPerTable = new int[10];
 public int activeSlot = 0;
 /**
  * history and lineWidths are indexed by historyCount. lineWidths holds each line's drawing x
  * offset.
  */
 public int[] history = new int[200];
 public int historyCount;
 public String currentText;
 public int cursorX;
 public int cursorY;
 public int bottomLimit;
 public int bottomMargin = 2;
 public int headerHeight;
 public int fullWidth;
 public String savedTitle;
 public int anchorY;
 public boolean inInput;
 public int anchorX;
 public boolean hasSavedState = false;
 public boolean hasMoved = false;
 public boolean hasSavedRow = false;
 public boolean computing = false;
 public String title;
 public boolean isPlaying = false;
 public boolean blocked = false;
 public int savedPosition;
 public int savedSelCol;
 public int savedRowOffset;
 public int savedColumnIndex;
 public int savedColCount;
 public int contentLeft;
 public String caption;
 public int captionY;
 public boolean atEnd = false;
 public int fontScale = 1;
 public int pageIndex;
 public int savedBottomMargin;
 public int savedHeaderHeight;
 public int savedX;
 public int savedY;
 public int savedColor;
 public boolean savedFlag;
 public int menuItemY;
 public int menuX;
 public int colCount = 1;
 public int columnIndex = 0;
 public int columnCount = 2;
 public int maxRows = 10;
 public int cellLeft;
 public int selCol;
 public int cellRight;
 public int rowOffset;
 public int columnCount2;
 public double currentValue;
 public boolean computed = false;
 public int[] lineWidths = new int[200];
 public int digitSetting;
 public int lineSpacing = 4;
 public static boolean bufferReset;
 /**
  * This is the fill for the active line. parseDigitSetting switches it to white.
  */
 public int backgroundColor = 15790080;
 public int cellWidth;
 public int cellIndex2;

 // Scrolls the current line right by half a width when the cursor passes the left margin.
 private void drawLeftOverflow(Graphics g) {
  // The caret moves back by the width of the character after cursorIndex, the one it stepped over.
  cursorX -= font.charWidth(EditorData.buffer[EditorData.cursorIndex+1]);
				
  if (cursorX < bottomMargin)
  {
    g.setColor(backgroundColor);
   
    g.fillRect(bottomMargin,cursorY, getWidth(), font.getHeight());
    
    // A larger line offset shifts the whole line right by halfWidth so the caret comes back into
    // view.
    lineWidths[historyCount] +=halfWidth;
   
    drawX = lineWidths[historyCount];
   
    cellIndex = EditorData.cursorIndex;
    cellIndex = cellIndex;
   
    while ((EditorData.buffer[cellIndex] != '\r') && (EditorData.buffer[cellIndex] != '\t')) cellIndex --;
   
    
    // The backward scan stops on the '\r' or '\t' before the line, so this step lands on its first
    // character. The scan relies on buffer[0] being '\t'.
    cellIndex ++;
    g.setClip(bottomMargin,cursorY, getWidth(), font.getHeight());
   
    while ((EditorData.buffer[cellIndex] != '\f') && (EditorData.buffer[cellIndex] != '\r')) 
    {
     
     g.setColor(0);
     g.drawChar(EditorData.buffer[cellIndex], drawX, cursorY,
		      Graphics.LEFT | Graphics.TOP);
     if (cellIndex == EditorData.cursorIndex) 
     {
      cursorX = drawX;
      cursorX += font.charWidth(EditorData.buffer[cellIndex]);
     }
	      
     drawX += font.charWidth(EditorData.buffer[cellIndex]);
	   
     cellIndex ++;
    } 
  }
 }
 
 private void shiftCellLeft(Graphics g) {
	    
  // Cell index is row * columns + column + 1. For example, rowOffset 2, columnCount2 4 and selCol
  // 1 give 10.
  cellLeft = columnIndex*cellWidth+contentLeft;
	    
  cellRight = cellLeft+cellWidth;
   
  cellIndex2 = rowOffset * columnCount2 + selCol +1;
   

  charIndex = EditorData.cellCursor[cellIndex2];
  // Index 0 of a cell text is the '\t' start marker, so the caret is already at the left end of
  // the cell.
  if(EditorData.cellTexts[cellIndex2].charAt(charIndex) == '\t')
  {    
   return;
  }  
  
  // The offset shrinks by the width of the character being stepped over, so this must run before
  // cellCursor is decremented.
  EditorData.cellCursorOffset[cellIndex2] -= font.charWidth(EditorData.cellTexts[cellIndex2].charAt(charIndex));

  
  drawX = cellLeft + EditorData.cellCursorOffset[cellIndex2];
  
  if (cursorVisible) drawCursor(g);

  // Cursor left the cell: scroll the cell text by half its width and redraw it
  if (drawX <= cellLeft)
  {
    
    EditorData.cellCursor[cellIndex2] --;
    // Positive cellScroll moves the text right by half the cell width. For example, a 40-pixel
    // cell scrolls by 20.
    EditorData.cellScroll[cellIndex2] += (cellRight-cellLeft)/2;
   
    g.setColor(16777215);
    // Fill and clip are inset by one pixel so the cell border is left intact.
    g.fillRect(cellLeft+1,cursorY+1, cellRight-cellLeft-1, font.getHeight()-1);
    g.setClip(cellLeft+1,cursorY, cellRight-cellLeft-1, font.getHeight());
    drawX = EditorData.cellScroll[cellIndex2] + cellLeft;
    g.setColor(0);
		    
    charIndex = 1;
		    
    while (EditorData.cellTexts[cellIndex2].charAt(charIndex) != '\f') 
    {
     g.drawChar(EditorData.cellTexts[cellIndex2].charAt(charIndex), drawX, cursorY+1,
		      Graphics.LEFT | Graphics.TOP);
     
     if (EditorData.cellCursor[cellIndex2] == charIndex)
     {
      
      // The caret x is the right edge of the character at cellCursor, and the offset is re-derived
      // from the new scroll.
      cursorX = drawX + font.charWidth(EditorData.cellTexts[cellIndex2].charAt(charIndex));
     
      EditorData.cellCursorOffset[cellIndex2] = cursorX-cellLeft;
     }
     
     drawX += font.charWidth(EditorData.cellTexts[cellIndex2].charAt(charIndex));
     charIndex ++;
    }
  }
  else 
  {
   
   EditorData.cellCursor[cellIndex2] --;
   
   cursorX = EditorData.cellCursorOffset[cellIndex2] + cellLeft;
  }
 }

 private void shiftCellRight(Graphics g)
 {
	    
  cellLeft = columnIndex*cellWidth+contentLeft;
	    
  cellRight = cellLeft+cellWidth;
  	    
  cellIndex2 = rowOffset * columnCount2 + selCol +1;

  charIndex = EditorData.cellCursor[cellIndex2];
  // The caret sits after the last character when the next one is the '\f' end marker, so there is
  // nothing to step over.
  if(EditorData.cellTexts[cellIndex2].charAt(charIndex+1) == '\f')
  {
   return;
  }  
           
  EditorData.cellCursor[cellIndex2]++;
  
  // The width added is that of the newly passed character, read after the increment.
  EditorData.cellCursorOffset[cellIndex2] += font.charWidth(EditorData.cellTexts[cellIndex2].charAt(EditorData.cellCursor[cellIndex2]));
			    
  drawX = cellLeft + EditorData.cellCursorOffset[cellIndex2];

  if(cursorVisible) drawCursor(g);
  
  // Cursor left the cell: scroll the cell text by half its width and redraw it
  if (drawX >= cellRight)
  {
   
   EditorData.cellScroll[cellIndex2] -= (cellRight-cellLeft)/2;
   g.setColor(16777215);
   g.fillRect(cellLeft+1,cursorY+1, cellRight-cellLeft-1, font.getHeight()-1);
   g.setClip(cellLeft+1,cursorY, cellRight-cellLeft-1, font.getHeight());
   drawX = EditorData.cellScroll[cellIndex2] + cellLeft;
   g.setColor(0);
		    
   charIndex = 1;
   
   while (EditorData.cellTexts[cellIndex2].charAt(charIndex) != '\f')
   {
    g.drawChar(EditorData.cellTexts[cellIndex2].charAt(charIndex), drawX, cursorY+1,
		      Graphics.LEFT | Graphics.TOP);
    
    if(EditorData.cellCursor[cellIndex2] == charIndex)
    {
     cursorX = drawX + font.charWidth(EditorData.cellTexts[cellIndex2].charAt(charIndex));
     
     EditorData.cellCursorOffset[cellIndex2] = cursorX-cellLeft;
    }
    
    drawX += font.charWidth(EditorData.cellTexts[cellIndex2].charAt(charIndex));
    charIndex ++;
   }
  }
  else 
  {
    cursorX = EditorData.cellCursorOffset[cellIndex2] + cellLeft;
  }
 }
 private void moveCursorRight(Graphics g) {
  if  (EditorData.buffer[EditorData.cursorIndex+1] == '\f') return;
  
  if (cursorVisible) drawCursor(g);
  
  EditorData.cursorIndex ++;
  
  // The cursor never crosses a '\r' line break, so the index is restored and nothing moves.
  if(EditorData.buffer[EditorData.cursorIndex] == '\r')
  {
   EditorData.cursorIndex --;
   return;
  }
  // This is the caret x the move would produce. Past fullWidth the line scrolls instead of the
  // caret advancing.
  drawX = cursorX + font.charWidth(EditorData.buffer[EditorData.cursorIndex]);
	  
  if (drawX > fullWidth) rewindLine(g);
	
  else cursorX += font.charWidth(EditorData.buffer[EditorData.cursorIndex]);   
 }    
 // Scrolls the current line left by half a width and redraws it.
 private void rewindLine(Graphics g) {
  g.setColor(backgroundColor);

  g.fillRect(bottomMargin,cursorY, getWidth(), font.getHeight());
		    
  // The line start moves left by halfWidth. For example, offset 2 with halfWidth 60 becomes -58,
  // so the start is drawn off-screen.
  lineWidths[historyCount] -=halfWidth;
   
  drawX = lineWidths[historyCount];
   
  cellIndex = EditorData.cursorIndex;
  cellIndex = cellIndex;
		    
  while ((EditorData.buffer[cellIndex] != '\r') && (EditorData.buffer[cellIndex] != '\t')) cellIndex --;
		    
  cellIndex ++;
  
  g.setClip(bottomMargin,cursorY, getWidth(), font.getHeight());
   

  while ((EditorData.buffer[cellIndex] != '\f') && (EditorData.buffer[cellIndex] != '\r'))   
  {
   g.setColor(0);
    
   g.drawChar(EditorData.buffer[cellIndex], drawX, cursorY,
		      Graphics.LEFT | Graphics.TOP);
    
   if (cellIndex == EditorData.cursorIndex) 
   {
    cursorX = drawX;
    
    cursorX += font.charWidth(EditorData.buffer[cellIndex]);
   }
    
   drawX += font.charWidth(EditorData.buffer[cellIndex]);
  
   cellIndex ++;
  } 
 }
 private void moveCursorUp(Graphics g, Font font)
	{
	 lineStartIndex = findLineStart(EditorData.cursorIndex);
	 
	 cursorPos = lineWidths[historyCount];
	 
	 history[historyCount] = lineStartIndex;
	 
	 if (cursorVisible) drawCursor(g);
	 
	 int temp_paint = 0;
		
	 focusIndex = EditorData.cursorIndex;
	 
	 while (EditorData.buffer[EditorData.cursorIndex] != '\t' && EditorData.buffer[EditorData.cursorIndex] != '\r')   EditorData.cursorIndex--;

	 
	 // Already on the first line: only scroll it back to the margin
	 if ( EditorData.buffer[EditorData.cursorIndex] == '\t' )
	 {
    cursorX = bottomMargin;
    if ( lineWidths[historyCount] != bottomMargin )
    {
     lineWidths[historyCount] = bottomMargin;
     markIndex = EditorData.cursorIndex;
     drawY = cursorY;
     
     drawCurrentLine(g);
    }
    return;

	 }
	 
	 // The line being left is repainted on white, so only the active line keeps backgroundColor.
	 g.setColor(16777215);
    g.fillRect(bottomMargin-1,cursorY, getWidth(), font.getHeight());
    g.setColor(0);
	
    EditorData.cursorIndex = focusIndex;			
    
    while ((EditorData.buffer[EditorData.cursorIndex] != '\t') & (EditorData.buffer[EditorData.cursorIndex] != '\r'))    EditorData.cursorIndex--;
    

    EditorData.cursorIndex++;
    charIndex = lineWidths[historyCount];
    
    g.setClip(bottomMargin,cursorY, getWidth(), font.getHeight());
    
    while ((EditorData.buffer[EditorData.cursorIndex] != '\f') & (EditorData.buffer[EditorData.cursorIndex] != '\r'))
    {
     g.drawChar(EditorData.buffer[EditorData.cursorIndex], charIndex, cursorY,
		                            Graphics.LEFT | Graphics.TOP);
		    
     charIndex += font.charWidth(EditorData.buffer[EditorData.cursorIndex]);
     
     EditorData.cursorIndex ++;
    }			
    
    // One row step is the font height plus lineSpacing.
    cursorY -= font.getHeight()+lineSpacing;
    
    if (cursorY < headerHeight) 
	   {
     g.setClip(0,0, getWidth(), getHeight());
		   
     EditorData.cursorIndex = focusIndex;

     scrollTextUp(g);
	    
		    
     cursorY = headerHeight;
		    
     // historyCount indexes history and lineWidths. The first-line return above keeps it from
     // going below 0 here.
     historyCount--;
		    
     EditorData.cursorIndex = findLineOfIndex(historyCount) + history[historyCount];
		    
     cursorPos = lineWidths[historyCount];
		    
     // The caret x is the line offset plus the widths of the characters from cursorIndex back to
     // the line start. For example, offset 2 and two 6-pixel characters give 14.
     for (int shifts = EditorData.cursorIndex; EditorData.buffer[shifts]!= '\r' && EditorData.buffer[shifts]!= '\t'; shifts --)
		      cursorPos += font.charWidth(EditorData.buffer[shifts]);
		    
     cursorX = cursorPos;  
		    
     return;
	   }  
		  
    historyCount--;
		
    cursorPos = lineWidths[historyCount];
    
    EditorData.cursorIndex = findLineOfIndex(historyCount) + history[historyCount];
    
    for (int shifts = EditorData.cursorIndex; EditorData.buffer[shifts] != '\r' && EditorData.buffer[shifts] != '\t'; shifts --)
		    cursorPos += font.charWidth(EditorData.buffer[shifts]);
		   
    cursorX = cursorPos;      
    
    bufferRows = EditorData.cursorIndex;
    
    while ((EditorData.buffer[bufferRows] != '\t') & (EditorData.buffer[bufferRows] != '\r')) bufferRows --;
		    
    bufferRows ++;
    charIndex = lineWidths[historyCount];
    g.setClip(bottomMargin,cursorY, getWidth(), font.getHeight());
    g.setColor(backgroundColor);
    
    g.fillRect(bottomMargin,cursorY, getWidth(), font.getHeight());
    g.setColor(0);
    
    while ((EditorData.buffer[bufferRows] != '\f') & (EditorData.buffer[bufferRows] != '\r'))
    {
     g.drawChar(EditorData.buffer[bufferRows], charIndex, cursorY,
		                            Graphics.LEFT | Graphics.TOP);
		    
     charIndex += font.charWidth(EditorData.buffer[bufferRows]);
     
     bufferRows ++;
    }			
    
    g.setClip(0,0, getWidth(), getHeight());			
 }
 /**
  * This mirrors moveCursorUp but does not repaint the old or new row. When scrolling is needed it
  * uses drawTextBlock.
  */
 private void moveUpWithoutRedraw(Graphics g, Font font) {
  lineStartIndex = findLineStart(EditorData.cursorIndex);
	 
	 cursorPos = lineWidths[historyCount];
	 
	 history[historyCount] = lineStartIndex;
	 
  if (cursorVisible) drawCursor(g);
  
  int temp_paint = 0;
		
  focusIndex = EditorData.cursorIndex;
   
  while (EditorData.buffer[EditorData.cursorIndex] != '\t' && EditorData.buffer[EditorData.cursorIndex] != '\r')   EditorData.cursorIndex--;

  
  if(EditorData.buffer[EditorData.cursorIndex] == '\t')
  {
   cursorX = bottomMargin;
   
   if(lineWidths[historyCount] != bottomMargin)
   {
    lineWidths[historyCount] = bottomMargin;
    
    markIndex = EditorData.cursorIndex;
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
    
    cursorPos = lineWidths[historyCount];
    
    EditorData.cursorIndex = findLineOfIndex(historyCount) + history[historyCount];
    
    for(int shifts = EditorData.cursorIndex; EditorData.buffer[shifts] != '\r' && EditorData.buffer[shifts] != '\t'; shifts --)
     cursorPos += font.charWidth(EditorData.buffer[shifts]);
		    
    cursorX = cursorPos;  
 }        
 private void scrollMenuUp(Graphics g)
 {

  menuItemY -= font.getHeight();
  // Selection is at the top row: scroll the whole list instead
  if(menuItemY<blockEnd)
  {
    menuItemY += font.getHeight();
			
    if(activeSlot>0) 
    {
      activeSlot--;
      // The newly selected item becomes the first visible row.
      blockStart = activeSlot;

      drawRowsPanel(g, blockStart, activeSlot, blockEnd, menuItemY);
      return;
    }
			
    return;
  }

  menuItemY += font.getHeight();
		
  if(activeSlot == 0) return;
		
  // The old item is repainted in the normal colours, then the item above is repainted with the
  // highlight colours.
  g.setColor(13884671);
  g.fillRect(menuX, menuItemY, EditorData.menuWidth - 2, font.getHeight());

  g.setColor(255);
	
  g.drawString(clipText(EditorData.menuItems[activeSlot][tableIndex][currentIndex]),
                         menuX, menuItemY, Graphics.LEFT|Graphics.TOP);		
			
  activeSlot--;
  menuItemY -= font.getHeight();
  g.setColor(65280);
  g.fillRect(menuX, menuItemY, EditorData.menuWidth - 2, font.getHeight());
		
  g.setColor(16777215);
	
  g.drawString(clipText(EditorData.menuItems[activeSlot][tableIndex][currentIndex]),
                         menuX, menuItemY, Graphics.LEFT|Graphics.TOP);
 }
 /**
  * Only the first visibleRows items set the width. The widest of them is clamped to the screen
  * width.
  */
 private void computeMenuWidth()
 {
   drawX =font.stringWidth(EditorData.menuItems[0][tableIndex][currentIndex]);
   
   charIndex = 1;
   
   while(charIndex<visibleRows)
   {
    drawY = font.stringWidth(EditorData.menuItems[charIndex][tableIndex][currentIndex]);
    if(drawY>drawX) drawX = drawY;
    
    charIndex++;
   }
   EditorData.menuWidth = drawX;
   if(EditorData.menuWidth>getWidth()) EditorData.menuWidth = getWidth();
 }

 private void moveCursorDown(Graphics g, Font font) {
  int temp_paint = 0;
	int shifts = 0;	
	
	lineStartIndex = findLineStart(EditorData.cursorIndex);
		
	cursorPos = lineWidths[historyCount];
		
	history[historyCount] = lineStartIndex;
		
	if (cursorVisible) drawCursor(g);
		
  focusIndex = EditorData.cursorIndex;
  
  // Standing on a '\r' means the next line begins after it. shifts records the step so it can be
  // undone on the last line.
  if(EditorData.buffer[EditorData.cursorIndex] == '\r')
  {
	  EditorData.cursorIndex++;
   shifts = 1;
  }
   
  int lineEnd;
  for (lineEnd = EditorData.cursorIndex; EditorData.buffer[lineEnd] != '\f' && EditorData.buffer[lineEnd] != '\r'; lineEnd++) {}

  // Last line: nothing to move to
  if( EditorData.buffer[lineEnd] == '\f' ) 
  {
   if(shifts == 1)
   {
    EditorData.cursorIndex--;
   }
   return;
  }
  
  g.setColor(16777215);
  g.fillRect(bottomMargin-1,cursorY, getWidth(), font.getHeight());
  g.setColor(0);
	
  EditorData.cursorIndex = focusIndex;			

  while ((EditorData.buffer[EditorData.cursorIndex] != '\t') & (EditorData.buffer[EditorData.cursorIndex] != '\r'))   EditorData.cursorIndex--;
  
  EditorData.cursorIndex++;
  charIndex = lineWidths[historyCount];
	   
  g.setClip(bottomMargin,cursorY, getWidth(), font.getHeight());
   
  while ((EditorData.buffer[EditorData.cursorIndex] != '\f') & (EditorData.buffer[EditorData.cursorIndex] != '\r'))
  {
    g.drawChar(EditorData.buffer[EditorData.cursorIndex], charIndex, cursorY,
		                           Graphics.LEFT | Graphics.TOP);
		   
    charIndex += font.charWidth(EditorData.buffer[EditorData.cursorIndex]);
	   
    EditorData.cursorIndex ++;
  }			

  // The cursor is set to the first character of the next line, and anchorY keeps that index before
  // cursorIndex is recomputed from history.
  EditorData.cursorIndex = lineEnd;
  EditorData.cursorIndex++;
		
  anchorY = EditorData.cursorIndex;
  cursorY += font.getHeight()+lineSpacing;
    
  // history and lineWidths hold 200 entries, so historyCount must stay below 200.
  historyCount++;
  cursorPos = lineWidths[historyCount];
  EditorData.cursorIndex = findLineOfIndex(historyCount) + history[historyCount];
		
  // When the new row falls below bottomLimit, the text scrolls and the row goes back up one step.
  if (cursorY > bottomLimit) 
  {
   g.setClip(0,0, getWidth(), getHeight());

   scrollTextDown(g);
    
   cursorY -= font.getHeight()+lineSpacing;
  }
    
  for (int pos = EditorData.cursorIndex; EditorData.buffer[pos]!= '\r' && EditorData.buffer[pos]!= '\t'; pos --)
	   cursorPos += font.charWidth(EditorData.buffer[pos]);
		 
  cursorX = cursorPos;
    
  bufferRows = EditorData.cursorIndex;
    
  while ((EditorData.buffer[bufferRows] != '\t') & (EditorData.buffer[bufferRows] != '\r')) bufferRows --;
    
  bufferRows ++;
    
  charIndex = lineWidths[historyCount];
    
  g.setClip(bottomMargin,cursorY, getWidth(), font.getHeight());
     
		
    g.setColor(backgroundColor);
    g.fillRect(bottomMargin,cursorY, getWidth(),font.getHeight());
    g.setColor(0);
    
    while ((EditorData.buffer[bufferRows] != '\f') & (EditorData.buffer[bufferRows] != '\r'))
    {
     g.drawChar(EditorData.buffer[bufferRows], charIndex, cursorY,
		                            Graphics.LEFT | Graphics.TOP);
		    
     charIndex += font.charWidth(EditorData.buffer[bufferRows]);
     bufferRows ++;
    }			
		    
    g.setClip(0,0, getWidth(), getHeight());
  
 }
 
 /**
  * This mirrors moveCursorDown without repainting rows. When scrolling is needed it uses
  * drawTextBlockDown.
  */
 private void moveDownWithoutRedraw(Graphics g, Font font) {
  int temp_paint = 0;
	int shifts = 0;	
	
	lineStartIndex = findLineStart(EditorData.cursorIndex);
		
	cursorPos = lineWidths[historyCount];
		
	history[historyCount] = lineStartIndex;
		
	if (cursorVisible) drawCursor(g);
		
  focusIndex = EditorData.cursorIndex;
  
  if(EditorData.buffer[EditorData.cursorIndex] == '\r')
  {
	  EditorData.cursorIndex++;
   shifts = 1;
  }
   
  int lineEnd;
  for (lineEnd = EditorData.cursorIndex; EditorData.buffer[lineEnd] != '\f' && EditorData.buffer[lineEnd] != '\r'; lineEnd++) {}

  if( EditorData.buffer[lineEnd] == '\f' ) 
  {
   if(shifts == 1)
   {
    EditorData.cursorIndex--;
   }
   return;
  }

  EditorData.cursorIndex = lineEnd;
  EditorData.cursorIndex++;
		
  anchorY = EditorData.cursorIndex;
  cursorY += font.getHeight()+lineSpacing;
    
  historyCount++;
  cursorPos = lineWidths[historyCount];
  EditorData.cursorIndex = findLineOfIndex(historyCount) + history[historyCount];
		
  if (cursorY > bottomLimit) 
  {

   drawTextBlockDown(g);
    
   cursorY -= font.getHeight()+lineSpacing;
  }
    
  for (int pos = EditorData.cursorIndex; EditorData.buffer[pos]!= '\r' && EditorData.buffer[pos]!= '\t'; pos --)
	   cursorPos += font.charWidth(EditorData.buffer[pos]);
		 
  cursorX = cursorPos;
 }
 private void scrollMenuDown(Graphics g)
 {

  menuItemY += font.getHeight();
  // Selection is at the bottom row: scroll the whole list instead
  if(menuItemY>=blockEnd+visibleRows*font.getHeight())
  {
    menuItemY -= font.getHeight();
			
    // The list never advances past maxRowsPerTable for the current table.
    if((activeSlot+1)<maxRowsPerTable[tableIndex])
    {
     activeSlot++;
     // The new item becomes the last visible row. For example, activeSlot 8 with 6 rows shows
     // items 3 to 8.
     blockStart = activeSlot-visibleRows+1;

     drawRowsPanel(g, blockStart, activeSlot, blockEnd, menuItemY);	
     return;
    }
    return;
  }

  menuItemY -= font.getHeight();			
  g.setColor(13884671);
  g.fillRect(0, menuItemY, EditorData.menuWidth - 2, font.getHeight());
  g.setColor(255);
	
  g.drawString(clipText(EditorData.menuItems[activeSlot][tableIndex][currentIndex]),
                         menuX, menuItemY, Graphics.LEFT|Graphics.TOP);
		
  activeSlot++;
  menuItemY += font.getHeight();
  g.setColor(65280);
  g.fillRect(0, menuItemY, EditorData.menuWidth - 2, font.getHeight());
		
  g.setColor(16777215);
		
  g.drawString(clipText(EditorData.menuItems[activeSlot][tableIndex][currentIndex]),
                         menuX, menuItemY, Graphics.LEFT|Graphics.TOP);	
 }
 private void parseDigitSetting()
 {
  // buffer[1] is the first character after the '\t' start marker. In an empty buffer it is '\f',
  // so parsing fails and nothing changes.
  currentText = "" + EditorData.buffer[1];
  try 
  {
   charIndex = Integer.parseInt(currentText);
  } catch (NumberFormatException e) 
  {
   return;
  }
  
  // digitSetting keeps values 0 and 1, but only values 2 to 9 reach fontScale and reset the buffer
  // flag and background.
  digitSetting = charIndex;
  
  if (digitSetting < 2 ||
               digitSetting > 9) return;
  
  fontScale = digitSetting;
    
  bufferReset = false;
  backgroundColor = 0x00ffffff;
 }       
 private void saveState()
 {
  savedBottomMargin = bottomMargin;
  savedHeaderHeight = headerHeight;
  savedX = cursorX;
  savedY = cursorY;
  savedColor = backgroundColor;
  // pageIndex holds the saved cursorIndex.
  pageIndex = EditorData.cursorIndex;
  savedFlag = EditorData.editMode;
  // These flags are stored under names that differ from their sources. Any restore must pair them
  // the same way.
  hasSavedState = computing;
  hasMoved = blocked;
  hasSavedRow = isPlaying;
  inInput = computed;
  
  savedSelCol = selCol;
  savedRowOffset = rowOffset;
  savedColumnIndex = columnIndex;
  savedColCount = colCount;
  savedTitle = title;
 }
 private void drawTitle2(Graphics g)
	{
		//Draw title
 	    g.setFont(font); 
		 
    g.setColor(0);
    g.drawString(caption,
                    bottomMargin, headerHeight, Graphics.LEFT|Graphics.TOP);				
    
    g.setColor(backgroundColor);
    cursorY = headerHeight;
    
    cursorX = bottomMargin + font.stringWidth(caption);
    
    // The fill starts after the caption, so the caption just drawn is not overwritten.
    g.fillRect(cursorX,cursorY, getWidth(),font.getHeight());
 }		
 // An empty buffer: '\t' marks the start of the text, '\f' its end
 private static void resetBuffer()
 {
  bufferReset = true;
  EditorData.buffer[0] = '\t';
  EditorData.buffer[1] = '\f';
  EditorData.cursorIndex = 0;
 }
 private void drawSoftKeys2(Graphics g)
 {
  g.setColor(0x00ffffff);
  // The bottom strip, one font height tall, is cleared to white before the keys are drawn.
  g.fillRect(0,
	                 getHeight()-font.getHeight(),
		                getWidth(),
		                font.getHeight());

  if (!bufferReset && !atEnd) 
  {
   Image backImage = TextInputMIDlet.BackToScreen; 
   
   try 
   {
    drawImageAt(g, backImage,
                    getWidth()-backImage.getWidth(),
                    getHeight()-backImage.getHeight());

    // This is half the free width in the right half beside Clear and Done. For example, width 240,
    // Clear 40 and Done 30 give (120 - 40 - 15) / 2 = 32.
    activeFunction = (getWidth()/2 - TextInputMIDlet.Clear.getWidth() - (TextInputMIDlet.Done.getWidth()/2) )/2;

    // This centres an arrow in its slot. For example, a 16-pixel arrow in a 32-pixel slot gives a
    // gap of 8.
    buttonGap = (activeFunction - TextInputMIDlet.ArrowR.getWidth()) / 2; 
		   
    // ArrowR sits just right of the centred Done image. With the numbers above, (240 + 30) / 2 + 8
    // = 143.
    buttonX = ( getWidth() + TextInputMIDlet.Done.getWidth() ) / 2 + buttonGap;
    
    drawImageAt(g, TextInputMIDlet.ArrowR, buttonX,
    getHeight() - TextInputMIDlet.ArrowR.getHeight());

    buttonX = activeFunction + buttonGap + getWidth()/2 + (TextInputMIDlet.Done.getWidth() / 2);
    
    drawImageAt(g, TextInputMIDlet.ArrowL, buttonX,  
             getHeight() - TextInputMIDlet.ArrowL.getHeight()); 
    
    // The left half is laid out the same way, using the BackToScreen width in place of Clear.
    activeFunction = (getWidth()/2 - TextInputMIDlet.BackToScreen.getWidth() - (TextInputMIDlet.Done.getWidth()/2) )/2;

    buttonGap = (activeFunction - TextInputMIDlet.ArrowU.getWidth()) / 2; 
		   
    buttonX = TextInputMIDlet.BackToScreen.getWidth() + buttonGap;
    
    drawImageAt(g, TextInputMIDlet.ArrowU, buttonX,
			       getHeight() - TextInputMIDlet.ArrowU.getHeight()); 
			    
    buttonX = activeFunction + buttonGap + TextInputMIDlet.BackToScreen.getWidth();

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
                                Image image, int xi, int yi) 
 {
  // The image bounds are filled first, so transparent pixels show this colour and not what was
  // under them.
  g.setColor(13884671);
  g.fillRect(xi,
	                 yi,
		                image.getWidth(),
		                image.getHeight());

  g.drawImage(image, xi, yi, 
              Graphics.TOP | Graphics.LEFT);	
 }
 private void drawAll(Graphics g)
 {
  // Soft keys are painted last, so their white strip and images cover anything drawn earlier in
  // that row.
  paintFooter(g);
  drawSoftKeys2(g);
 }
	
}
