package unnamed;

import TouchExel.TextInputMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphCanvas extends Canvas {


	public Display display;
	
	public boolean hasPendingRedraw = false;
	public static  String currentItem;
	public boolean arrowPending = false;
	public int buttonX;
	public int state;
	public boolean bodyDrawn = false;

	public boolean active2 = false;
	public static  boolean finished = false;
		
	public boolean aboutShown = false;
	public char arrowDirection = 'W';
	public boolean canvasActive = true;
	public boolean editing2 = false;
	public boolean focused;
	public boolean hasError = false;
	public static final boolean[] enabledFlags = {true, true, true, true, true, true}; // buttons whose labels are drawn as enabled

	public static  boolean aborted = false;
	public boolean dragging = false;
	public static  boolean introShown = false;
	public boolean drawn = false;
	public double maxValue;

	
	private boolean cursorVisible = false;
	public  static int currentIndex = 0;

	public  static int footerY2 = 0;
	public static  int gridHeight;
	/**
	 * Taken once at construction, so later changes to currentIndex do not change this text.
	 */
	public  String alertText = DataTables.errorTexts[currentIndex];
	
	public  static boolean busyShown;
	public boolean active = true;
	public int drawX;
	public int drawY;
	public int markY;
	public static  Font font;
	public int markX;
	public int blockStart;
	public int blockEnd;
	public int bottomY;
	public int index;
	public int lastCol;
	public int focusIndex;

	public int activeSlot;
	public int rowCount;
	public int markRow;
	public int frameWidth;
	public int frameHeight;
	public int visibleRows = 6;
	public int textLength;


	public int cursorPos = 0;
	public boolean isEditing = false;
	public int keyCode;
	public boolean drawing = false;


	public String currentText;
	public int gridTop2;
	public int bottomY2;
	public int cursorX;
	public int cursorY;
	public int bottomMargin = 2;
	public int headerHeight;

	public int visibleRows3;
	public boolean hasDetail = false;
	public String resultLine1;
	public String resultLine2;
	public String resultLine3 = "";
	public int bodyHeight;
	public static  boolean errorFlag;
	public static  boolean editing;
	public  boolean determinantMode = false;
	public double parsedResult;
	public static  boolean buttonClicked;
	public boolean evaluating = false;
	public int anchorX;
	public int originX;
	public boolean goingBack = false;
	public int savedY;
	public static  boolean hasSelection;
	public boolean drawnDone = false;
	public int columnIndex = 0;
	public int columnCount = 2;
	public int visibleRows2 = 10;
	public int selCol;
	public int rowOffset;
	public  int columnCount2;
	public  boolean badInput = false;
	public boolean busyOverlay = false;
	public boolean isSplash;
	public boolean computed = false;
	public boolean calculating = false;
	public boolean isFrozen = false;
	public boolean hasFunction = false;
	public static boolean inInput;
	public int backgroundColor = 0xF0F000;
	public int cellWidth;
	public int cellHeight;
	public int clipWidth;
	public int gridX;
	public int operation = 0;

	public int cellIndex2;	
	
	private  void drawCells(Graphics g)
	{	
		int row;
		int I=selCol - columnIndex; 
		
		for (int i4 = 0; i4 < columnCount; i4++) {

			row = rowOffset;
			drawY =  headerHeight;
			
			for(int i2 = 0; i2 < visibleRows2; i2++)
			{
				final int h=i4 * cellWidth + originX;
				final int j=h+cellWidth;
				// Cell texts are stored row-major with columnCount2 entries per row, offset by
				// one; for example row 2, I = 1 and columnCount2 = 5 give index 2*5 + 1 + 1 = 12.
				cellIndex2=(row*columnCount2 +I+1); 
				// The clip is one pixel narrower than the cell and starts one pixel right of its
				// left gridline, so long text is cut off instead of spilling into the next column.
				g.setClip(h+1,drawY,j-h-1, font.getHeight());
				drawX = (DataTables.cellOffsets[cellIndex2] + i4 * cellWidth + originX);
				g.setColor(0);
				// Character 0 of each cell text is skipped and '\f' ends the text, so every entry
				// needs that terminator or charAt runs past the end.
				for(int i = 1; DataTables.cellTexts[cellIndex2].charAt(i)!='\f';i++)
				{
					g.drawChar(DataTables.cellTexts[cellIndex2].charAt(i), drawX, drawY + 1, Graphics.TOP|Graphics.LEFT);
					
					drawX = drawX + font.charWidth(DataTables.cellTexts[cellIndex2].charAt(i));
				}
				drawY += font.getHeight();				
				row++;
			}
			I++;	

		}
		// Restore the full clip, since later drawing assumes the whole canvas is writable.
		g.setClip(0, 0, getWidth(), getHeight());
	}
	
	private  boolean isNumericText() {
		boolean isNumeric = true;
		currentText = "";
		
		// Reads the cell chosen by cellIndex2, so that index must already be set, as drawCells
		// does.
		for(int i = 1; DataTables.cellTexts[cellIndex2].charAt(i)!='\f';i++)
		{
			currentText = currentText + DataTables.cellTexts[cellIndex2].charAt(i);
		}

		if (currentText.equals("")) {
			// empty cell counts as valid
			isNumeric = true;
		} else {
			try {
				final double d = Double.parseDouble(currentText);
				// reject text that parses as NaN
				if (Double.isNaN(d) && currentText.length() != 0) {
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
    		if (active2) return;
	    	if (busyOverlay) return;
	    	if (calculating) return;	
	    	if (computed) return;
	    	if (hasSelection&&drawnDone==false&&evaluating!=true&&DataTables.keypadActive==false) return;
	    	if (goingBack) return; 
	    	if (drawing) return;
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
		if(aboutShown) {		
			computed=true;
			g.setColor(0x00FFFFFF);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(0x00525252);
					g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
					int ja=g.getFont().getHeight()+2;	
					g.fillRect(0, 0, getWidth(),ja);		
					drawY=ja+4;		
					g.setColor(0x00FFFFFF);
					g.setColor(0x00FFFFFF);
					g.drawString(DataTables.resultTitles[currentIndex], getWidth()/2, 1, 17);
			
					
					GraphicsBridge.draw(g, drawY,font.getHeight());
					paintFooter(g);
					try {
					g.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), 20);
					}
					catch (Exception ee)
					{
						
					}
			
			
		}
		else if(buttonClicked)
		{
			computed=true;
			// drawFrame resets headerHeight through drawHeader, so the previous value is saved and
			// restored around it.
			savedY = headerHeight;  // position of header
			drawFrame(g);
			drawInputLine(g);
			headerHeight= savedY;
			bodyDrawn=true;
		}
		else {
		
		currentText="";

		  for(int i = 1; DataTables.inputChars[i] !='\f';i++)
			{
				currentText = currentText + DataTables.inputChars[i];
			}
		 

    	    try {
    	        parsedResult = Double.parseDouble(currentText);
    	    } catch (final NumberFormatException badResult) {
    	        // Input that does not parse leaves the screen as it is and computed unchanged.
    	        return;
    	    }
    	    
    	    introShown=false;
    	    inInput=false;
    	
    	    hasDetail = true;

    	    drawIntro(g);
    	    computed=true;
    	    active2=true;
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
	        int k=g.getFont().getHeight()+2;
	        g.fillRect(0, 0, getWidth(),k );
	        drawY=k+4;
	        headerHeight=drawY;
	    	g.setColor(0x00FFFFFF); // text color
	        g.setColor(0x00FFFFFF);
			if(determinantMode) {
	        g.drawString(DataTables.resultTitles[currentIndex], getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);}
			else {g.drawString(DataTables.keypadTitles[currentIndex], getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);}
	    }	 
	
	 private  void drawTitle(final Graphics g) {
	        g.setColor(0x00525252);
	        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
	        int k=g.getFont().getHeight()+2;
	        g.fillRect(0, 0, getWidth(),k );
	        drawY=k+4;
	        headerHeight=drawY;
	    	g.setColor(0x00FFFFFF); // text color
	        g.setColor(0x00FFFFFF);
	        g.drawString(DataTables.resultTitles[currentIndex], getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
	    }	
    
    private  void drawFrame(final Graphics g) { 
    	
    	g.setColor(0xffffff);
    	g.fillRect(0,0, getWidth(), getHeight());
     	drawHeader(g);
     	KeypadScreen.paint(g);
        
    }
    
    private  void drawIntro(final Graphics g) { 
    	
    	g.setColor(0xffffff);
    	g.fillRect(0,0, getWidth(), getHeight());
    	drawTitle(g);
    	drawBackButton(g);
    	
    }    
    
    
    private  void drawBackButton(final Graphics g) {
    	
    	paintFooter(g);
		try {
			g.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), 20);
			}
			catch (Exception ee)
			{
				
			}
    	
    }
    
    private  void drawInputLine(final Graphics g) {
		bottomMargin = 2;
		
		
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
        
        

        if ( !editing && !buttonClicked ) {
            int b;
			// Restores inputChars from savedChars, including the '\f' terminator, so the edited
			// line is discarded unless editing or a button result is showing.
			for(b = 0;DataTables.savedChars[b]!='\f';b++)
				DataTables.inputChars[b]=DataTables.savedChars[b];
			DataTables.inputChars[b]='\f';	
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
        
        if(badInput && hasFunction)
        {
        	g.drawString("no zero function", 2, headerHeight,Graphics.TOP | Graphics.LEFT);
        	return;
        }
        
        if (editing) {
            drawDemoBanner(g);
            return;
        } 
       
       if (buttonClicked) {
    	   
        		 	 // Anchor 20 is TOP|LEFT. The three result lines are stacked one font height
        		 	 // apart.
        		 	 g.drawString(resultLine1, 5, drawY, 20);
        	
        	      		 	 g.drawString(resultLine2, 5, drawY+font.getHeight(), 20);
       	
       	      		 	 g.drawString(resultLine3, 5, drawY+2*font.getHeight(), 20);
        	            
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
		if ( dragging ) {
			dragging = false;
			if ( arrowPending ) {
				arrowPending = false;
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
			if ( introShown ||  aborted ) {
				
				g.setColor(0x003333CC);
				KeypadScreen.drawCursor(g);
				busyShown = true;
				return;
			}
			g.setFont(DataTables.smallFont);
			g.setColor(0xFF0000);
			g.fillRect(drawX, footerY2+1, DataTables.smallFont.stringWidth(currentItem), DataTables.smallFont.getHeight()-2);
			g.setColor(0x00FFFFFF);
			g.drawString(currentItem, drawX, footerY2+1, Graphics.TOP | Graphics.LEFT);
        		g.setFont(font);
			return;
		} else if (isEditing) {
			dispatchKey(g);
			isEditing=false;
			drawCursor(g);
			return;
		} else if (hasPendingRedraw) {
			hasPendingRedraw = false;
			// process a pointer click here
			// touch coordinates are in DataTables.pointerX and DataTables.pointerY
			handlePointer2(g);
			return;
		}
		else if ( focused ) {
			computed=true;
			if(this.hasError)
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
			 introShown = true;
			active = false;
			drawScreen( g );
		}
		else {
			drawCursor( g );
		}
	}

	
	private  void layoutAndDraw( final Graphics g ) {
		g.setClip(0,0,getWidth(),getHeight());		
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		// With a height of 320 and a font height of 16 this gives 20 rows, so listHeight = 18 * 16
		// = 288 and bodyHeight = 320 - 32 = 288.
		visibleRows3 = (short) (getHeight() / font.getHeight());
		DataTables.listHeight = ( visibleRows3 - 2 ) * font.getHeight();    // without header and footer
		bodyHeight = (getHeight() - (2 * font.getHeight()));
		
		// Must run before drawGridArea, because it sets gridTop2 and bottomY2, which the grid
		// measurement uses.
		drawTitleBar( g );
		drawFooter( g );
		drawGridArea( g );
		
		// From now on paint takes the drawSelectionChange branch, so only the changed cells are
		// repainted instead of the whole layout.
		hasError = true;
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
		
		g.setClip(0, gridTop2, getWidth(), bottomY2);
		g.setFont(DataTables.smallFont);
		g.setColor(0xD3DCFF);
	    
	    //vertical
	    
	    for ( int i = 0; i <= 2; i++ ) {
	    	// Three lines at 0, 1 and 2 cell widths bound two columns; the loop below does the
	    	// same for rows.
	    	g.drawLine(gridX+i*cellWidth, gridTop2, gridX+i*cellWidth, gridTop2+3*cellHeight);	
	    	}
		 
		 // horizontal
		 
	    for ( int i = 0; i <= 2; i++ ) {
		   g.drawLine(gridX, (gridTop2+(i*cellHeight)), gridX+(2*cellWidth), (gridTop2+(i*cellHeight)));
	    }
	    
	    
	    // fill the selected cell area
	    for (int i = 0; i < 4 ; i++)
	    {
	    	if(i == operation) 
		    {
	    		 g.setColor(0xFF00FF);
	    		 g.fillRect(gridX + ((i % 2) * cellWidth) + 1 , gridTop2 + ((i / 2) * cellHeight) + 1  , cellWidth-1 , cellHeight-1);
		    }
	       
	    	g.setColor(0xD3DCFF);
	    	
	    	if (enabledFlags[i])
	    	{
	    		 g.setColor(0x00000000);
	    		 if(i==operation){ g.setColor(0x00FFFFFF);}
	    	}
	    	
	    	 
	    	currentText = new String(DataTables.buttonLabels[currentIndex][i]);
	     	 
	    	 g.setFont(DataTables.smallFont);
	    	   drawButtonIcon(g,i);
                // Anchor 17 is TOP|HCENTER, which centres the label in its cell three pixels below
                // the top line.
                g.drawString(fitText(currentText),gridX + ((i % 2) * cellWidth) + cellWidth/2 +1,gridTop2+((i/2)*cellHeight)+1+2,17);
	    
	    }
	    
	    g.setClip(0, 0, getWidth(), getHeight());  
	    
	}	
	
	
	private  void measureGrid( final Graphics g )
	{
		g.setFont(DataTables.smallFont);
		// The clip was reset to the full canvas just before, so this is the screen width. A width
		// of 240 gives cellWidth 120.
		clipWidth = g.getClipWidth();
		gridHeight = (bottomY2 - gridTop2);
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
    	g.drawString("About", 0, getHeight() - (font.getHeight()), 20);
		// Any exception from drawing the image, such as a missing image, is ignored, so the footer
		// still shows.
		try {
			g.drawImage(TextInputMIDlet.Exit, getWidth() - TextInputMIDlet.Exit.getWidth(), getHeight() - TextInputMIDlet.Exit.getHeight(), 20);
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
        int k=g.getFont().getHeight()+2;
        g.setColor(0x00FFFFFF);
	        g.drawString("TouchSheet v3.0", getWidth()/2, 1, Graphics.TOP|Graphics.HCENTER);
	        DataTables.headerBottom = k;	// title bar start
        gridTop2 = DataTables.headerBottom;
		bottomY2 = (getHeight() - (font.getHeight()));
    }
	
    private  void drawTitleBackground(final Graphics g) {
        g.setColor(0x00525252);
        g.setFont(DataTables.smallFont);
        int k=g.getFont().getHeight()+2;
        g.fillRect(0, 0, getWidth(),k);
    }
	/**
	 * Only records the press and requests a repaint; the actual handling happens inside paint.
	 */
	public  final synchronized void pointerPressed(final int x, final int y) {
		// store the coordinates; the press itself is handled in paint
		DataTables.pointerX = x;
		DataTables.pointerY = y;
		hasPendingRedraw = true;
		repaint();
	}
    
    private  void drawSelectionChange(Graphics g){
    	g.setClip(0, gridTop2, getWidth(), bottomY2);
    	// When the selection is unchanged nothing is drawn; only the clip is reset.
    	if(DataTables.selectedButton!=operation){
    	g.setFont(DataTables.smallFont);
        g.setColor(0x00FF00FF);
        // New selection: fill its cell inset by one pixel so the gridlines survive. Index 3 is
        // column 3 % 2 = 1, row 3 / 2 = 1.
        g.fillRect(gridX + ((DataTables.selectedButton % 2) * cellWidth) + 1 , gridTop2 + ((DataTables.selectedButton / 2) * cellHeight) + 1  , cellWidth-1 , cellHeight-1);
        g.setColor(0x00FFFFFF);
        g.fillRect(gridX + ((operation % 2) * cellWidth) + 1 , gridTop2 + ((operation / 2) * cellHeight) + 1  , cellWidth-1 , cellHeight-1);
        
        g.setColor(0x00ff0000);
        if (enabledFlags[DataTables.selectedButton] )
        {
       	g.setColor(0x00FFFFFF);
       
        }
        currentText = new String(DataTables.buttonLabels[currentIndex][DataTables.selectedButton]);
     	 
    	 g.setFont(DataTables.smallFont);
    	   drawButtonIcon(g,DataTables.selectedButton);
                g.drawString(fitText(currentText),gridX + ((DataTables.selectedButton % 2) * cellWidth) + cellWidth/2 +1,gridTop2+((DataTables.selectedButton/2)*cellHeight)+1+2,17);
     	
        
     	 
        g.setColor(0x00ff0000);  // previously selected button
        
        
        if (enabledFlags[operation])
        {
       	g.setColor(0x00000000);
       
        }
        

        

        currentText = new String(DataTables.buttonLabels[currentIndex][operation]);
     	 
   	 g.setFont(DataTables.smallFont);
   	   drawButtonIcon(g,operation);
               g.drawString(fitText(currentText),gridX + ((operation % 2) * cellWidth) + cellWidth/2 +1,gridTop2+((operation/2)*cellHeight)+1+2,17);
         
        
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
		g.drawImage(TextInputMIDlet.Statistics, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1 , gridTop2 + ((i / 2) * cellHeight)+ font.getHeight()-2, Graphics.TOP|Graphics.HCENTER);
		return;
		  
	  }
	  else if( i==1 )
	  {
		g.drawImage(TextInputMIDlet.Regression, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1 , gridTop2 + ((i / 2) * cellHeight)+ font.getHeight()-3, Graphics.TOP|Graphics.HCENTER);
		return;
		  
	  }
	  else if( i==2 )
	  {
		   
		g.drawImage(TextInputMIDlet.Interpolation, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1 , gridTop2 + ((i / 2) * cellHeight)+ font.getHeight()-2, Graphics.TOP|Graphics.HCENTER);
		return;
		  
	  }
	  else if( i==3)
	  {
		  
		g.drawImage(TextInputMIDlet.Matrix, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1, gridTop2 + ((i / 2) * cellHeight)+ font.getHeight()-2, Graphics.TOP|Graphics.HCENTER);
		return;
		  
	  }
	  else if( i==4)
	  {
		  
		// Indices 4 and 5 fall in a third row, below the four-cell grid drawn by drawButtons.
		g.drawImage(TextInputMIDlet.Back, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1, gridTop2 + ((i / 2) * cellHeight) + font.getHeight(), Graphics.TOP|Graphics.HCENTER);
		return;
		  
	  }
	  else if( i==5)
	  {
		  
		g.drawImage(TextInputMIDlet.Forward, gridX + ((i % 2) * cellWidth) + cellWidth/2 + 1, gridTop2 + ((i / 2) * cellHeight) + font.getHeight(), Graphics.TOP|Graphics.HCENTER);
		  
	  }
    }

}
