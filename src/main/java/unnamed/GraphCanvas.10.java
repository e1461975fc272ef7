package unnamed;

import TouchExel.TextInputMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * This file is one part of a larger canvas class. It holds the text-editing,
 * equation-building, evaluation and plotting code. Members that other parts
 * declare and that this part uses are listed below:
 *   private static void prepareText()
 *   private void buildRowTexts()
 *   private void initColors()
 *   private void showLoading(Graphics graphics)
 *   private void drawTitleBar2(Graphics graphics)
 *   private void paintFooter(Graphics graphics)
 */
public final class GraphCanvas extends Canvas {

    public Display display;
    private TextInputMIDlet midlet;
    public Hashtable cache;

    public int activeFunction;

    public int btnX;

    public int selRow;
    public boolean dirty2 = false;
    public boolean editing2 = false;
    public boolean hasError = false;

    public double minValue;
    public double maxValue;
    public static int currentIndex = 0;
    public static boolean enabled = true;
    
    public static int plotHeight;
    /**
     * Read once when the canvas is built. Later changes to currentIndex do not update it.
     */
    public String alertText = DataTables.labels[currentIndex];
    
    public int listX;
    public int listY;
    public int listWidth;
    public int charIndex;
    public int bufferRows;
    public int cellIndex;
    public int markIndex;
    public int colOffset;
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
    
    public int blockStart;
    public int blockEnd;
    public int bottomY;
    public int index;
    public int lastCol;
    public int focusIndex;
    public int activeSlot;
    
    public int textLength;
    
    public int historyCount;
    
    public int historyPos;
    
    public String currentText;
    
    public int gridTop2;
    
    public int bottomY2;
    
    public int cursorY;
    public int bottomLimit;
    public int bottomMargin = 2;
    public int headerHeight;

    public int anchorY;
    
    public int bodyHeight;
    
    public int clipTop;
    
    public int anchorX;
    
    public char cellFlag = ' ';

    public int originX;

    public int bottomGap;

    public double minY;

    public double maxY;

    public int fontScale = 1;

    public double animationTime;

    public int columnCount = 2;

    public int visibleRows2 = 10;

    public int cellLeft;

    public int selCol;

    public int cellRight;

    public static int gridRow;

    public static int curX;

    public static int gridCol;

    public static int totalCount;

    /**
     * Sample count per series, indexed by dialogY.
     */
    public int coefficients[] = new int[10];

    public int columnCount2;
    
    public double currentValue;
    
    public int dialogY;
    
    public int firstRow;

    /**
     * Start x of each text row, indexed by firstRow; more than 200 rows overrun it.
     */
    public int lineWidths[] = new int[200];

    public int cellX;

    public int lineSpacing = 4;
    
    public int backgroundColor = 15790080;
    public int cellWidth;
	public int cellHeight;

	public int gridX;

	public int cellIndex2;
    
    private void drawTextBackward(Graphics graphics)
    {
        // Draws the line starting at anchorY, then walks workBuffer backwards and draws earlier
        // lines upward until a row would go above headerHeight. A line starts after '\t' or '\r'
        // and ends at '\f' or '\r'. A break must precede every line reached, or the backward scan
        // goes below index 0.
        markIndex = anchorY;
        drawY = cursorY - font.getHeight();
        drawX = historyPos;
        graphics.setColor(0);
        
        cellIndex = markIndex;
        
        while(DataTables.workBuffer[cellIndex] != '\f' && DataTables.workBuffer[cellIndex] != '\r')
        {
            graphics.drawChar(DataTables.workBuffer[cellIndex], drawX, bottomLimit, 20);
            drawX += font.charWidth(DataTables.workBuffer[cellIndex]);
            
            cellIndex++;
        }
        
        drawY -= font.getHeight();
        // anchorY - 1 is the break before the current line, so anchorY - 2 is the last character
        // of the line above.
        markIndex -= 2;
        
        while(drawY >= headerHeight)
        {
            drawX = historyPos;
            colOffset = markIndex;
            
            while(DataTables.workBuffer[colOffset] != '\t' && DataTables.workBuffer[colOffset] != '\r')
                colOffset--;
            
            markIndex = colOffset - 1;
            colOffset++;
            cellIndex = colOffset;
            
            while(DataTables.workBuffer[cellIndex] != '\f' && DataTables.workBuffer[cellIndex] != '\r')
            {
                graphics.drawChar(DataTables.workBuffer[cellIndex], drawX, drawY, 20);
                drawX += font.charWidth(DataTables.workBuffer[cellIndex]);
                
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
    
    private void drawYAxis(Graphics graphics)
    {
        double d = minValue;
        // x units per pixel. Example: minValue -5, maxValue 5 and width 101 give 0.1, which puts
        // the vertical axis at column 50.
        animationTime = (maxValue - minValue) / (double)(getWidth() - 1);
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
            d = 1.0D;
        if(minValue < 0.0D && maxValue < 0.0D)
            drawY = getHeight() - 19;
        graphics.drawLine((int)d, drawY, getWidth() - 1, drawY);
        graphics.drawLine((getWidth() - 1) - 4, drawY - 3, getWidth() - 1, drawY);
        graphics.drawLine((getWidth() - 1) - 4, drawY + 3, getWidth() - 1, drawY);
        graphics.drawLine((getWidth() - 1) - 4, drawY - 3, (getWidth() - 1) - 4, drawY + 3);
        // When the labels would overlap the header, only maxValue is shown, right-aligned at
        // headerHeight.
        if(drawY - font.getHeight() < headerHeight)
        {
            graphics.drawString(Double.toString(maxValue), (getWidth() - 1) - font.stringWidth(Double.toString(maxValue)), headerHeight, 20);
        } else
        {
            graphics.drawString(Double.toString(minValue), 0, drawY - font.getHeight(), 20);
            graphics.drawString(Double.toString(maxValue), (getWidth() - 1) - font.stringWidth(Double.toString(maxValue)), drawY - font.getHeight(), 20);
        }
        // The vertical axis goes where x = 0 when the range spans 0, else at column 1.
        if(minValue >= 0.0D || minValue < 0.0D && maxValue <= 0.0D)
            d = 1.0D;
        else
            d = (int)(-minValue / animationTime);
        graphics.drawLine((int)d, 19, (int)d, getHeight() - 19);
        graphics.drawLine((int)d - 4, 22, (int)d, 19);
        graphics.drawLine((int)d + 4, 22, (int)d, 19);
        graphics.drawLine((int)d - 4, 22, (int)d + 4, 22);
        if(minY != maxY)
        {
            // Keeps one digit after the point: "12.3456" becomes "12.3".
            String s = Double.toString(maxY);
            charIndex = s.length();
            for(bufferRows = 0; bufferRows < charIndex && s.charAt(bufferRows) != '.'; bufferRows++);
            if(s.charAt(bufferRows) == '.')
                s = s.substring(0, bufferRows + 2);
            graphics.drawString(s, (int)d, 19, 20);
        }
    }

    /**
     * Least-squares fit of degree i to series dialogY. It builds the normal equations ad[l][k] =
     * sum of x^(l+k) and ad1[l] = sum of y*x^l, with y from samples[j][0] and x from
     * samples[j][1]. coefficients[dialogY] is the sample count. Example: points (0,1) and (1,3) at
     * degree 1 give ad=[[2,1],[1,1]], ad1=[4,3] and the solution 1 + 2x.
     */
    private double[][] fitPolynomial(Graphics graphics, int i)
    {
        double ad[][] = new double[i + 1][i + 1];
        double ad1[] = new double[i + 1];
        double ad2[] = new double[i + 1];
        for(int j = 0; j < coefficients[dialogY]; j++)
        {
            ad1[0] += DataTables.samples[j][0][dialogY];
            double d = 1.0D;
            
            for(int k = 0; k < i + 1; k++)
            {
                ad2[k] = d;
                ad[0][k] = ad[0][k] + d;
                d *= DataTables.samples[j][1][dialogY];
            }

            for(int l = 1; l < i + 1; l++)
            {
                ad1[l] += DataTables.samples[j][0][dialogY] * ad2[l];
                for(int i1 = 0; i1 < ad1.length; i1++)
                    ad[l][i1] = ad[l][i1] + ad2[l] * ad2[i1];

            }

        }

        double ad3[][] = solveLinear(ad, ad1);
        double d1 = 0.0D;
        // Kept in the shared DataTables.solution, which drawFunctionCurve reads.
        DataTables.solution = ad3;
        return DataTables.solution;
    }
    
    private boolean checkPlatform(Graphics graphics)
    {
		String Platform = System.getProperty("microedition.platform");
		final String expectedModel = DataTables.expectedModel;
		final String model = DeviceInfo.getModel();
		// Shows the loading screen and returns true only when the model differs from expectedModel
		// and the platform property differs from expectedPlatform. A missing property is null,
		// which equals no String.
		if (!(expectedModel.equals(model))) {
			final String expectedPlatform =  DataTables.expectedPlatform;
			if (!(expectedPlatform.equals(Platform))) {
		        showLoading(graphics);
				return true;
			}
		}
		return false;
    }
    
    /**
     * Gaussian elimination without row swaps, done on copies so ad and ad1 are unchanged. A zero
     * pivot gives NaN or Infinity rather than an exception. drawFunctionCurve skips the curve when
     * the constant term is NaN. Only column dialogY of the 20x10 result is filled, so there can be
     * at most 20 unknowns and dialogY must be below 10.
     */
    private double[][] solveLinear(double ad[][], double ad1[])
    {
        int i = 0;
        double ad2[][] = new double[ad.length][ad[0].length];
        double ad3[] = new double[ad1.length];
        int j = ad3.length;
        double ad4[][] = new double[20][10];
        for(i = 0; i < ad.length; i++)
        {
            for(int k = 0; k < ad[i].length; k++)
                ad2[i][k] = ad[i][k];

            ad3[i] = ad1[i];
        }

        // Entries below the diagonal are never zeroed. Back substitution reads only columns right
        // of the diagonal.
        for(i = 0; i < j - 1; i++)
        {
            double d = ad2[i][i];
            for(int l = i + 1; l < j; l++)
            {
                double d1 = ad2[l][i] / d;
                for(int i1 = i + 1; i1 < j; i1++)
                    ad2[l][i1] = ad2[l][i1] - d1 * ad2[i][i1];

                ad3[l] -= d1 * ad3[i];
            }

        }

        ad4[j - 1][dialogY] = ad3[j - 1] / ad2[j - 1][j - 1];
        for(i = j - 2; i >= 0; i--)
        {
            double d2 = ad3[i];
            for(int j1 = i + 1; j1 < j; j1++)
                d2 -= ad2[i][j1] * ad4[j1][dialogY];

            ad4[i][dialogY] = d2 / ad2[i][i];
        }

        return ad4;
    }

    private void drawFunctionCurve(Graphics graphics)
    {
        if(Double.isNaN(DataTables.solution[0][dialogY]))
        {
            return;
        } else
        {
            currentText = "f(x)=";
            // Besides plotting, this writes a readable copy "y=..." into workBuffer at writePos,
            // with each coefficient cut to three decimals and '\r' at the end. Example:
            // coefficients 1.5 and -0.25 with fontScale 1 give "y=+1.5-0.25*x".
            DataTables.workBuffer[DataTables.writePos] = 'y';
            DataTables.writePos++;
            DataTables.workBuffer[DataTables.writePos] = '=';
            DataTables.writePos++;
            
            // Terms 0 through fontScale are written, so fontScale acts as the degree here.
            for(int i = 0; i <= fontScale; i++)
            {
                // Negative coefficients carry their own '-' from Double.toString. The others get
                // an explicit '+'.
                if(!(DataTables.solution[i][dialogY] < 0.0D))
                {
                    currentText = new StringBuffer().append(currentText).append('+').toString();
                    DataTables.workBuffer[DataTables.writePos] = '+';
                    DataTables.writePos++;
                }
                
                String s = Double.toString(DataTables.solution[i][dialogY]);
                textLength = s.length();
                s.getChars(0, textLength, DataTables.lineBuffer, 0);
                DataTables.lineBuffer[textLength] = '\n';
                trimNumberExponent();

                for(charIndex = 0; DataTables.lineBuffer[charIndex] != '\n'; charIndex++)
                {
                    DataTables.workBuffer[DataTables.writePos] = DataTables.lineBuffer[charIndex];
                    DataTables.writePos++;
                }

                currentText = new StringBuffer().append(currentText).append(Double.toString(DataTables.solution[i][dialogY])).toString();
                currentText = new StringBuffer().append(currentText).append('*').toString();
                currentText = new StringBuffer().append(currentText).append("x^").toString();
                currentText = new StringBuffer().append(currentText).append(Integer.toString(i)).toString();
                if(i != 0)
                {
                    DataTables.workBuffer[DataTables.writePos] = '*';
                    DataTables.writePos++;
                    DataTables.workBuffer[DataTables.writePos] = 'x';
                    DataTables.writePos++;
                    if(i != 1)
                    {
                        DataTables.workBuffer[DataTables.writePos] = '^';
                        DataTables.writePos++;
                        DataTables.workBuffer[DataTables.writePos] = DataTables.digits[i];
                        DataTables.writePos++;
                    }
                }
            }

            DataTables.workBuffer[DataTables.writePos] = '\r';
            DataTables.writePos++;
            // The full-precision f(x)=... text goes into lineBuffer only after the loop, because
            // trimNumberExponent reuses lineBuffer for each coefficient. Every evaluateAt call
            // below re-parses this text, so lineBuffer must stay unchanged until plotting ends.
            textLength = currentText.length();
            currentText.getChars(0, textLength, DataTables.lineBuffer, 0);
            DataTables.lineBuffer[textLength] = '\n';
            double d = (maxValue - minValue) / (double)getWidth();
            currentValue = minValue;
            // The first point is computed before the loop, so each step draws a segment from the
            // previous point. x maps to 1 + (x - minValue)*(width-1)/(maxValue - minValue). y maps
            // to (height-19) - (f - minY)*(height-38)/(maxY - minY), which leaves 19 px above and
            // below. Example: height 240, minY 0, maxY 10 and f 5 give row 120.
            gridRow = (int)(1.0D + ((currentValue - minValue) * (double)(getWidth() - 1)) / (maxValue - minValue));
            gridCol = (int)((double)(getHeight() - 19) - ((evaluateAt(currentValue) - minY) * (double)(getHeight() - 38)) / (maxY - minY));
            graphics.setColor(DataTables.colors[dialogY]);
            // Keeps the curve out of the band above clipTop and the bottom text line. The clip is
            // reset after the loop.
            graphics.setClip(0, clipTop, getWidth(), (getHeight() - clipTop) - font.getHeight());
            for(; currentValue < maxValue; currentValue += d)
            {
                curX = (int)(1.0D + ((currentValue - minValue) * (double)(getWidth() - 1)) / (maxValue - minValue));
                totalCount = (int)((double)(getHeight() - 19) - ((evaluateAt(currentValue) - minY) * (double)(getHeight() - 38)) / (maxY - minY));
                graphics.drawLine(gridRow, gridCol, curX, totalCount);
                
                gridCol = totalCount;
                gridRow = curX;
            }

            graphics.setClip(0, 0, getWidth(), getHeight());
            return;
        }
    }

    private void removeLine()
    {
        // Drops the one character at index lengths[cellIndex2] from rows[cellIndex2]. Example:
        // "ab|cd\f" with lengths 2 becomes "abcd\f". The row must hold '\f' after that index.
        // workBuffer is overwritten as scratch.
        for(charIndex = 0; charIndex <= DataTables.lengths[cellIndex2] - 1 && DataTables.rows[cellIndex2].charAt(charIndex) != '\f'; charIndex++)
        {
            DataTables.workBuffer[charIndex] = DataTables.rows[cellIndex2].charAt(charIndex);
        }

        bufferRows = DataTables.lengths[cellIndex2] + 1;
        for(; DataTables.rows[cellIndex2].charAt(bufferRows) != '\f'; bufferRows++)
        {
            DataTables.workBuffer[charIndex] = DataTables.rows[cellIndex2].charAt(bufferRows);
            charIndex++;
        }

        DataTables.workBuffer[charIndex] = '\f';
        DataTables.rows[cellIndex2] = "";
        for(charIndex = 0; DataTables.workBuffer[charIndex] != '\f';)
        {
            DataTables.rows[cellIndex2] = (new StringBuffer()).append(DataTables.rows[cellIndex2]).append(DataTables.workBuffer[charIndex]).toString();
            charIndex++;
        }

        DataTables.rows[cellIndex2] = (new StringBuffer()).append(DataTables.rows[cellIndex2]).append('\f').toString();
    }
    
    private void drawSoftKeys(Graphics graphics)
    {
        Image image;
        Image image1;
        paintFooter(graphics);
        // Any failure here, such as a null image, leaves only the footer drawn.
        try
        {
             image = TextInputMIDlet.Menu;
             image1 = TextInputMIDlet.BackToScreen;
             graphics.drawImage(image, 0, getHeight() - image.getHeight(), 20);
             graphics.drawImage(image1, getWidth() - image1.getWidth(), getHeight() - image1.getHeight(), 20);
        }
        catch(Exception exception)
        {
            return;
        }
    }
    
    private void drawVisibleLines(Graphics graphics)
    {
        // lineWidths[row] is the x where a row starts, and characters left of bottomMargin are not
        // drawn. Drawing stops at '\f' or once the next row would start below bottomLimit.
        firstRow = historyCount - 1;
        graphics.setColor(backgroundColor);
        graphics.fillRect(bottomMargin, headerHeight, getWidth(), font.getHeight());
        boolean flag = true;
        graphics.setFont(font);
        graphics.setColor(0);
        charIndex = cellX;
        boolean flag1 = false;
        // A '\r' right at cellX does not advance the row, so the text does not open with a blank
        // row.
        if(DataTables.workBuffer[charIndex] == '\r')
            flag1 = true;
        bufferRows = 0;
        drawX = lineWidths[firstRow];
        while(flag) 
        {
            while(DataTables.workBuffer[charIndex] != '\r' && DataTables.workBuffer[charIndex] != '\f')
            {
                if(drawX >= bottomMargin)
                    graphics.drawChar(DataTables.workBuffer[charIndex], drawX, headerHeight + bufferRows * (font.getHeight() + lineSpacing), 20);
                drawX += font.charWidth(DataTables.workBuffer[charIndex]);
                charIndex++;
            }

            if(DataTables.workBuffer[charIndex] == '\f')
            {
                flag = false;
            } else
            {
                charIndex++;
                if(flag1 == true)
                    flag1 = false;
                else
                    bufferRows++;
                if(headerHeight + bufferRows * (font.getHeight() + lineSpacing) > bottomLimit)
                    flag = false;
                firstRow++;
                drawX = lineWidths[firstRow];
            }
        }
    }

    private void drawLinesWithCursor(Graphics graphics)
    {
        // Sets firstRow to the row holding cellX before its lineWidths entry is read.
        buildLineIndex();
        boolean flag = true;
        graphics.setFont(font);
        graphics.setColor(0);
        charIndex = cellX;
        bufferRows = 0;
        drawX = lineWidths[firstRow];
        while(flag) 
        {
            while(DataTables.workBuffer[charIndex] != '\r' && DataTables.workBuffer[charIndex] != '\f')
            {
                if(drawX >= bottomMargin)
                    graphics.drawChar(DataTables.workBuffer[charIndex], drawX, headerHeight + bufferRows * (font.getHeight() + lineSpacing), 20);
                drawX += font.charWidth(DataTables.workBuffer[charIndex]);
                charIndex++;
            }

            if(DataTables.workBuffer[charIndex] == '\f')
            {
                flag = false;
            } else
            {
                charIndex++;
                bufferRows++;
                if(headerHeight + bufferRows * (font.getHeight() + lineSpacing) > bottomLimit)
                    flag = false;
                else
                if(headerHeight + (bufferRows + 1) * (font.getHeight() + lineSpacing) > bottomLimit)
                {
                    // The last row that still fits is painted with the background before its text
                    // is drawn over it.
                    graphics.setColor(backgroundColor);
                    graphics.fillRect(bottomMargin, headerHeight + bufferRows * (font.getHeight() + lineSpacing), getWidth(), font.getHeight());
                }
                firstRow++;
                drawX = lineWidths[firstRow];
            }
        }
    }

    /**
     * Counts '\t' and '\r' breaks from index 0 until one sits at cellX or right before it;
     * firstRow is then that break's zero-based count. Otherwise the scan runs to '\f', and
     * firstRow ends as the last break's count, or -1 if there are none.
     */
    private void buildLineIndex()
    {
        boolean flag = true;
        firstRow = -1;
        for(int i = 0; flag;)
        {
            for(; DataTables.workBuffer[i] != '\t' && DataTables.workBuffer[i] != '\r' && DataTables.workBuffer[i] != '\f'; i++);
            if(DataTables.workBuffer[i] == '\t' || DataTables.workBuffer[i] == '\r')
            {
                i++;
                firstRow++;
                if(cellX == i || cellX == i - 1)
                    flag = false;
            } else
            {
                flag = false;
            }
        }

    }

    /**
     * Same scan as buildLineIndex.
     */
    private void rebuildLineIndex()
    {
        boolean flag = true;
        firstRow = -1;
        for(int i = 0; flag;)
        {
            for(; DataTables.workBuffer[i] != '\t' && DataTables.workBuffer[i] != '\r' && DataTables.workBuffer[i] != '\f'; i++);
            if(DataTables.workBuffer[i] == '\t' || DataTables.workBuffer[i] == '\r')
            {
                i++;
                firstRow++;
                if(cellX == i || cellX == i - 1)
                    flag = false;
            } else
            {
                flag = false;
            }
        }

    }

    private double evaluateAt(double d)
    {
        // Writes the text of d into infoBuffer, ended by '\r', for substituteParameter to read. If
        // parsing or evaluation throws, result keeps its earlier value.
        DataTables.valueText = Double.toString(d);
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
        listX = 0;
        parseVariables();
        // findNameAt sets listX to where the name was found and substituteParameter splices the
        // value in there, so the next search starts at the inserted number. The loop ends when no
        // whole name is left in rhsText.
        for(; findNameAt(listX); substituteParameter());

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
            	result = parsenode.evaluate(cache);
                // A NaN result returns before resultBuffer is written, so resultBuffer keeps its
                // previous text.
                if(Double.isNaN(result)) return;
                
                double lastValue;
                if(Double.isNaN(lastValue = parser.lastValue))
                {
                    result = lastValue;
                    DataTables.valueText = "'not a number'";
                    textLength = DataTables.valueText.length();
                    DataTables.valueText.getChars(0, textLength, DataTables.resultBuffer, 0);
                    DataTables.resultBuffer[textLength] = '\n';
                    return;
                }

                DataTables.valueText = Double.toString(result);
                textLength = DataTables.valueText.length();
                DataTables.valueText.getChars(0, textLength, DataTables.resultBuffer, 0);
                DataTables.resultBuffer[textLength] = '\n';
            }
            catch(ParseException parseexception)
            {
                DataTables.errorText = parseexception.getMessage();
                prepareText();
            }
            
            // Returning here leaves the outer prepareText call to parse failures alone, so each
            // error path calls it once.
            return;
        }
        catch(ParseException parseexception1)
        {
            DataTables.errorText = parseexception1.getMessage();
        }
        
        prepareText();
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
        String s = "";
        for(charIndex = 0; DataTables.lhsBuffer[charIndex] != '\n'; charIndex++)
        {
            s = (new StringBuffer()).append(s).append(DataTables.lhsBuffer[charIndex]).toString();
        }

        boolean flag1;
        for(flag1 = true; flag1;)
        {
            if(DataTables.rhsText.charAt(i) >= 'a' && DataTables.rhsText.charAt(i) <= 'z')
            {
                String s1;
                for(s1 = ""; DataTables.rhsText.charAt(i) >= 'a' && DataTables.rhsText.charAt(i) <= 'z' || DataTables.rhsText.charAt(i) >= '1' && DataTables.rhsText.charAt(i) <= '9'; i++)
                    s1 = (new StringBuffer()).append(s1).append(DataTables.rhsText.charAt(i)).toString();

                if(s1.equals(s))
                {
                    // i is past the word here; stepping back by the name length gives its start.
                    i -= s.length();
                    listWidth = i;
                    listX = i;
                    return true;
                }
            }
            flag1 = true;
            if(DataTables.rhsText.charAt(i) == '\n')
                flag1 = false;
            i++;
        }

        return false;
    }

    /**
     * Rebuilds rhsText as rhs[0, listWidth), then infoBuffer up to '\r', then rhs after the name,
     * which is listY chars long. Example: rhs "2*x+1", listWidth 2, listY 1 and value "0.5" give
     * "2*0.5+1".
     */
    private void substituteParameter()
    {
        for(charIndex = 0; charIndex < listWidth; charIndex++)
            DataTables.tempBuffer[charIndex] = DataTables.rhsText.charAt(charIndex);

        bufferRows = 0;
        for(; infoBuffer[bufferRows] != '\r'; charIndex++)
        {
            DataTables.tempBuffer[charIndex] = infoBuffer[bufferRows];
            bufferRows++;
        }

        bufferRows = listWidth + listY;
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
        currentText = DataTables.titles[currentIndex];
        drawTitleBar2(graphics);
        cursorY = headerHeight;
        gridTop2 = headerHeight;
        bottomY2 = getHeight();
        plotHeight = bottomY2 - gridTop2;
        cellHeight = plotHeight / 5;
        cellWidth = getWidth() / 6;
        gridX = 0;
        columnCount2 = 18;
        columnCount = 6;
        // The cast applies to plotHeight before the division. Example: plotHeight 280 with a 16 px
        // font gives 17, which is capped to 9.
        visibleRows2 = (short) plotHeight / font.getHeight();
        if(visibleRows2 > 9)
            visibleRows2 = 9;
        originX = 2;
        
        buildRowTexts();
        initColors();
    }
    
}
