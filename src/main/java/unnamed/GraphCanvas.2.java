package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphCanvas
    extends Canvas {
    public Display display;
  public Hashtable cache;
    public static String currentItem;
  public boolean savedDrawFlag = false;
  public boolean repaintPending = false;
  public int buttonGap;
  public boolean bodyDrawn = false;
  public boolean busy = false;
  public boolean wasPlaying = false;
  public boolean wasFromFile = false;
  public boolean active2 = false;
  public static boolean titleMode = false;
    private int freedom = 0;
    private int pointCount = 0;
    private int degree=1;
  private int lastSelection = 0;
  public static boolean editMode = false;
    public static boolean aboutShown = false;
    public static boolean inputLocked = false;
  public boolean finished = false;
    public boolean canvasActive = true;
  public boolean inputStarted = false;
  public boolean editing2 = false;
  public boolean isLocked = false;
  public boolean hasError = false;
  public boolean drawPending = false;
  public static boolean isDrawing = false;
  public boolean drawn = false;
  public static int currentIndex = 0;
  public static int menuTop = 0;
  public static boolean enabled = true;
  public static int menuLeft = 0;
    public static boolean paused;
    public boolean active = true;
  public int menuIndex;
  public int markIndex;
  public int colOffset;
  public int drawX;
  public int drawY;
    public static Font font;
  public int blockEnd;
  public int textLength;
  public int cursorPos = 0;
  public int keyCode;
  public int[] history = new int[200];
    public int historyCount;
  public boolean drawing = false;
  public String currentText;
  public int bottomY2;
  public int cursorX;
  public int cursorY;
  public int colIndex;
    public int itemCount;
    public int bottomLimit;
  public int bottomMargin = 2;
  public int headerHeight;
  public int visibleRows3;
  public int bodyHeight;
  public static boolean errorFlag;
  public boolean isConfirmed = false;
  public static boolean editing;
  public boolean determinantMode = false;
  public boolean calcDone = false;
  public boolean fromFile = false;
  public boolean computing = false;
  public String title;
  public boolean isPlaying = false;
  public boolean resultShown = false;
  public int lineHeight;
  public static boolean buttonClicked;
  public boolean paramEntry = false;
    public boolean axisLabels = false;
  public int anchorX;
  public int cursorPos2;
  public int originX;
  public String caption;
  public int bottomGap;
    public boolean goingBack = false;
    public boolean atEnd = false;
    public boolean autoSize = false;
  public int fontScale = 1;
  public int savedMargin;
  public int savedY;
    public int savedX;
  public int prevY;
    public static boolean hasSelection;
    public boolean hasBoundary = false;
  public boolean drawnDone2 = false;
  public int colCount = 1;
  public int columnIndex = 0;
    public int selCol;
  public int rowOffset;
    public int columnCount2;
    public boolean isFocused = false;
  public boolean forceRedraw = false;
  public boolean computed = false;
  public int[] lineWidths = new int[200];
  public int cellX;
  public int lineSpacing = 4;
    public static boolean redrawPending;
    public int backgroundColor = 0xf0f000;
  public int cellWidth;
  public int operation = 0;
  public int baseIndex = 0;
  public int cellIndex;

  /**
   * Parses the typed cell texts into values, or reads them another way when
   * the values come from a file
   */
  private void parseInputs() {
    // Does nothing unless a cell buffer is active. It clears isPlaying before parsing, so a second
    // call is a no-op until a caller sets isPlaying again.
    if (!isPlaying) {
      return;
    } else {
      drawing = false;
      computed = true;
      isPlaying = false;
      if (!fromFile) {

        int j = 1; // cursor
        // Parse the values in the cells to save them
        int k;
        // Covers all 498 cells, the same count that initInputTable fills.
        for (int i = 0; i < 498; i++) {
          currentText = "";
          j = 1;
          // Index 0 holds the leading char 9 that initInputTable writes, so reading starts at 1
          // and stops at the 0x0c terminator. Every cell text must contain 0x0c after index 0, or
          // charAt runs past the end and throws.
          for (k = j; AppData.cellTexts[i].charAt(k) != 0x0c; k++) {
            currentText =
                currentText + AppData.cellTexts[i].charAt(k);
          }
          // A blank cell becomes NaN rather than 0, so later sums and matrix code can tell "no
          // value" from a typed zero.
          if (currentText.equals("")) {
            AppData.inputValues[i] = Double.NaN;
          } else {
            try {
              AppData.inputValues[i] = Double.
                  parseDouble(currentText);
            } catch (NumberFormatException E) {
              // Text that does not parse is stored as NaN, the same as a blank cell, and no error
              // is reported.
              AppData.inputValues[i] = Double.NaN;
            }
          }
        }

      } else {
            // Values loaded from a file are not in cellTexts, so a separate reader handles them.
            parseValues();
      }

      // Both flags are cleared on either path, so the next edit starts from typed input.
      computing = false;
      fromFile = false;
    }
  }

    /**
     * Lays the labels out left to right from menuLeft, each taking its text width plus a 5-pixel
     * gap, and runs the action of the label under touchX. labels must have at least lastIndex + 1
     * entries.
     */
    private void drawLabelRow(final Graphics graphics, final int lastIndex, final String[] labels) {
    drawX = menuLeft;

    menuIndex = 0;
    while (menuIndex <= lastIndex) {
      // The label has been selected ?
      if (AppData.touchX >= drawX && AppData.touchX <= drawX + AppData.smallFont.stringWidth(labels[menuIndex])) {
        graphics.setFont(AppData.smallFont);
        currentItem = labels[menuIndex];
        // isDrawing is switched off while refreshScreen runs and restored afterwards, so the
        // refresh does not start a full drawing pass before the highlight is painted.
        savedDrawFlag = isDrawing;
        isDrawing = false;
        refreshScreen();
        graphics.setFont(AppData.smallFont);
        graphics.setColor(0xffffff);
                graphics.fillRect(drawX, menuTop + 1, AppData.smallFont.stringWidth(currentItem),
                AppData.smallFont.getHeight() - 2);

        graphics.setColor(0);
                graphics.
                    drawString(currentItem, drawX, menuTop + 1, Graphics.LEFT | Graphics.TOP);
        isDrawing = savedDrawFlag;
        graphics.setFont(font);

        // We refresh in case of click
                bodyDrawn = false;
        switch (menuIndex) {
          case 0:
                        if (buttonClicked) {
                            inputStarted = true;
              if (isPlaying) {
                if (fromFile) {
                  // Pressing this button is refused while the file-loaded buffer is still active.
                  return; // en train de calculer, on peut pas appuyer sur le bouton
                }
                // Commits the typed cells before matrix A is serialised into the grid.
                parseInputs();
              }
                            resultShown = false;
                            isDrawing = true;
                            columnCount2 = 20;
              selCol = 0;
              rowOffset = 0;
              colIndex = 0;
              itemCount = 0;
              serializeMatrixA();
              hasBoundary = false;
                            // Marks the new buffer as file-backed, so the next parseInputs goes
                            // through parseValues instead of the cell texts.
                            fromFile = true;
                            isPlaying = true;
                            title = (new StringBuffer()).append(AppData.editPrefixes[currentIndex]).append(AppData.matrixLabels[currentIndex]).append("matrix A").toString();
              computed = false;
                            resultShown = false;
              drawing = false;
              paintAll(graphics);
                            resultShown = false;
              return;
            }
            if (hasSelection) {
                                if (titleMode) {
                    isDrawing = false;
                    plotData(graphics, 1);
                    return;
                }
                                if (redrawPending) {
                                    isDrawing = true;
                                    // -7 is passed on as a key code to dispatchKey.
                                    keyCode = -7;
                    dispatchKey(graphics);
                    return;
                }
                if (editing) {
                                    isDrawing = true;
                    cursorPos = 0;
                    drawing = false;
                    saveState();
                    AppData.reducedSize = true;

                                    backgroundColor = 0xf0f000;
                                    caption = AppData.helpCaptions[currentIndex];
                                    currentText = AppData.helpTexts[currentIndex];
                    drawHeader(graphics);
                    drawCaption(graphics);
                    resetBuffer();

                                    // Every line is reset to start at the current text x, and the
                                    // key history is emptied before the overlay is shown.
                                    bottomMargin = cursorX;
                                    for (int i = 0; i < 199; i++) {
                                        lineWidths[i] = bottomMargin;
                                        history[i] = 0;
                    }
                                    historyCount = 0;
                    Overlay.paint(graphics);

                                    redrawPending = true;
                    return;
                }
                                    isDrawing = true;
                    columnCount2 = 5;
                    axisLabels = false;
                    autoSize = false;
                    columnIndex = 0;
                    colCount = 1;
                                    selCol = 0;
                    rowOffset = 0;
                                    cursorX = originX;
                                    cursorY = headerHeight;

                                    // Returns to maximal size.
                                    AppData.reducedSize = false; // We return to maximal size
                    drawing = false;

                    fontScale = 1;

                    title = AppData.modeTitles[currentIndex];
                    drawPageWithBody(graphics);
                    return;
            }
                            if (titleMode) {
                                isDrawing = false;
                              plotData(graphics,1);
                              return;
              }
            return;
          case 1:
                        if (buttonClicked) {
                            inputStarted = true;
              if (isPlaying) {
                // Unlike case 0, this button goes ahead only when no buffer is active or the
                // active one is file-backed.
                if (!fromFile) {
                  return;
                }
                parseInputs();
              }
                            resultShown = false;
                            isDrawing = true;
                            columnCount2 = 20;
              selCol = 0;
              rowOffset = 0;
              serializeMatrixB();
              hasBoundary = false;
                            isPlaying = true;
                            title = (new StringBuffer()).append(AppData.editPrefixes[currentIndex]).append(AppData.matrixLabels[currentIndex]).append("vector/matrix B").
                                toString();
                            computed = false;
              drawing = false;
                            resultShown = false;
              paintAll(graphics);
                            resultShown = false;
              return;

                        }
                        if (hasSelection) {
                            if (titleMode) {
                                return;
                            }
                            if (editing) {
                                isDrawing = true;
                drawing = false;
                cursorPos = 0;
                resetState();
                return;
              }
                                isDrawing = true;
                computed = false;
                paramEntry = true;
                            atEnd = false;
                            autoSize = false;
                            cursorPos = 0;
                drawing = false;
                saveState();
                AppData.reducedSize = true;
                backgroundColor = 0xf0f000;
                caption = "Num. of param.: ";
                currentText = AppData.modeTitles[currentIndex];
                drawHeader(graphics);
                drawCaption(graphics);
                            resetBuffer();
                Overlay.paint(graphics);
                            redrawPending = true;
                return;
            }
            return;
          case 2:
                        if (buttonClicked) {
                            // Pressed too early: cases 2 to 7 need case 0 or 1 to have set
                            // inputStarted first.
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
                if (isPlaying) {
                                    // Both flags are copied before parseInputs, because
                                    // parseInputs clears isPlaying and fromFile.
                                    wasPlaying = isPlaying;
                                    wasFromFile = fromFile;
                  parseInputs();
                }
                // When tryReduce returns false, nothing further happens and the current screen
                // stays as it is.
                if (!tryReduce(graphics)) {
                  return;
                }
                            resultShown = true;
                            columnCount2 = 20;
                selCol = 0;
                rowOffset = 0;
                                // Results are cleared before the sum is written, so cells the
                                // addition does not fill show as NaN.
                                clearResults();
                hasBoundary = false;
                                fromFile = false;
                isPlaying = false;

                                title = (new StringBuffer()).append(AppData.resultPrefixes[currentIndex]).append(AppData.matrixLabels[currentIndex]).append("A+B").toString();
                computed = false;
                drawing = false;
                                resultShown = false;
                                computing = true;
                computed = false;
                // Order matters: the sum is computed, then serialised into the grid, then painted.
                addMatrices();
                serializeMatrixD();
                paintAll(graphics);
                drawing = false;
                return;
                        }
                        if (hasSelection) {
                            if (titleMode) {
                                return;
                            }
                            if (editing) {
                                return;
                            }
                                isDrawing = true;
                cursorPos = 0;
                computed = false;
                drawing = false;
                saveState();
                AppData.reducedSize = true;
                backgroundColor = 0xf0f000;
                currentText = AppData.modeTitles[currentIndex];
                caption = AppData.paramCaptions[currentIndex];
                drawHeader(graphics);
                drawCaption(graphics);
                                resetBuffer();
                Overlay.paint(graphics);
                                redrawPending = true;
                return;
            }
            return;
          case 3:
                        if (buttonClicked) {
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
                if (isPlaying) {
                                    wasPlaying = isPlaying;
                                    wasFromFile = fromFile;
                  parseInputs();
                }
                if (!tryReduce(graphics)) {
                  return;
                }
                            resultShown = true;
                            columnCount2 = 20;
                selCol = 0;
                rowOffset = 0;
                hasBoundary = false;
                fromFile = false;
                                isPlaying = false;
                                title = (new StringBuffer()).append(AppData.resultPrefixes[currentIndex]).append(AppData.matrixLabels[currentIndex]).append("A-B").toString();
                computed = false;
                drawing = false;
                                resultShown = false;
                                clearResults();
                                computing = true;
                computed = false;
                subtractMatrices();
                serializeMatrixD();
                paintAll(graphics);
                drawing = false;
                return;
                        }
                        if (hasSelection) {
                            if (titleMode) {
                drawing = false;
                cursorPos = 0;
                resetState();
                return;
                            }
                            if (editing) {
                                return;
                            }
                                isDrawing = false;
                currentText = "";
                // Builds a menu text: a leading tab, three model lines separated by char 13, and a
                // 0x0c terminator copied into textBuffer. textBuffer must hold at least textLength
                // + 1 chars.
                currentText += (char) 9;
                currentText += "y=ax/(1+bx)";
                currentText += (char) 13;
                currentText += "y=a/x+b";
                currentText += (char) 13;
                currentText += "y=ax^b";
                textLength = currentText.length();
                currentText.getChars(0, textLength, AppData.textBuffer, 0);
                AppData.textBuffer[textLength] = (char) 0x0c;
                currentText = AppData.modeTitles[currentIndex];
                cursorPos = 0;
                drawing = false;
                saveState();
                atEnd = true;
                AppData.reducedSize = true;
                // Indents the lines by the width of a "1. " number prefix.
                bottomMargin = font.stringWidth("1. ");
                drawModeBar(graphics);
                // Moves the header down one text line plus spacing, to clear the mode bar just
                // drawn.
                headerHeight += font.getHeight() +
                    lineSpacing;
                drawFooterWithBackImage(graphics);
                return;
                            }
                            if (titleMode) {
                drawing = false;
                cursorPos = 0;
                resetState();
            }
            return;
          case 4:
                        if (buttonClicked) {
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
                if (isPlaying) {
                                    wasPlaying = isPlaying;
                                    wasFromFile = fromFile;
                  parseInputs();
                }
                if (!tryReduce(graphics)) {
                  return;
                }
                            resultShown = true;
                            columnCount2 = 20;
                selCol = 0;
                rowOffset = 0;
                multiply(graphics);
                return;
                        }
                        if (hasSelection) {
                            if (editing) {
                                return;
                            }
                            if (axisLabels) {
                                return;
                            }
                                isDrawing = false;
                saveState();
                drawing = false;
                cursorPos = 0;
                graphics.setFont(Font.getFont(0, 1, 8));
                lineHeight = graphics.getFont().getHeight() + 2; // Padding top and bottom
                graphics.setFont(font);
                // Starts the buffer with the tab marker. The last char that showResult leaves is
                // then overwritten with the 0x0c terminator, so bufferLength must be at least 1 on
                // return.
                AppData.textBuffer[0] = (char) 9;
                AppData.bufferLength = 1;
                showResult(graphics);
                AppData.textBuffer[AppData.bufferLength - 1] = (char) 0x0c;
                                if (isConfirmed) {
                  return;
                }

                                // Saves the cursor and layout so the screen can be restored after
                                // the drawing below.
                                prevY = cursorY;
                                savedX = cursorX;
                                savedY = headerHeight;
                                savedMargin = bottomMargin;

                                if (fontScale <= 1 && !autoSize
                    && !axisLabels) {
                    drawCursor2Helper(graphics);
                                } else {
                    drawDemoBanner(graphics);
                }
                                goingBack = false;
                                drawnDone2 = true;
                return;
                            }
            return;
          case 5:
                        if (buttonClicked) {
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
                if (isPlaying) {
                                    wasPlaying = isPlaying;
                                    wasFromFile = fromFile;
                  parseInputs();
                }
                                busy = true;
                if (!tryReduce(graphics)) {
                  return;
                }
                                busy = false;
                drawDemoBanner(graphics);
                return;
                        }
                        if (hasSelection) {
                            if (editing) {
                                return;
                            }
                drawing = false;
                cursorPos = 0;
                                forceRedraw = false;
                resetState();
                return;
                        }
            return;
          case 6:
                        if (buttonClicked) {
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
              if (isPlaying) {
                                wasPlaying = isPlaying;
                                wasFromFile = fromFile;
                parseInputs();
              }
                            bodyDrawn = true;
                            busy = true;
              if (!tryReduce(graphics)) {
                return;
              }
              determinantMode = true;
              computed = true;
              // drawFrame may move headerHeight. It is saved here and restored after the banner so
              // the layout is unchanged.
              savedY = headerHeight;
              drawFrame(graphics);
              drawDemoBanner(graphics);
              headerHeight = savedY;
                            bodyDrawn = true;
              determinantMode = false;
              return;
                        }
            return;
          case 7:
                        if (buttonClicked) {
                            if (!inputStarted) {
                return; // Appuyage trop tot
              }
              if (isPlaying) {
                                wasPlaying = isPlaying;
                                wasFromFile = fromFile;
                parseInputs();
              }
              if (!tryReduce(graphics)) {
                return;
              }
                            isFocused = true;
              calcDone = true;
              drawDemoBanner(graphics);
              calcDone = false;
                            isFocused = false;
              return;
                        }
            return;
          case 8:
                        if (buttonClicked) {
            drawing = false;
            cursorPos = 0;
            resetState();
            return;
                        }
            return;
          default:
            break;
        }
      }
        // Next label starts after this one's width plus a 5-pixel gap.
        drawX += AppData.smallFont.stringWidth(labels[menuIndex]) + 5;
      menuIndex++;
    }
  }

    public final void activate2() {
    display.setCurrent(this);

    hasError = false;
    // Returns to the default font before repainting, since other screens may have changed it.
    font = AppData.defaultFont;
    repaint();
  }

  private void drawCursor2(Graphics g) {
    // The cursor is set in the original cell
        cellIndex = rowOffset * columnCount2 + selCol;
    drawX = columnIndex * cellWidth + originX;
    // Drawing of the cursor if the cell is visible
        if (drawPending) {
      g.setColor(AppData.cellColors[cellIndex]);
      g.drawRect(drawX, cursorY + 1,
                 cellWidth - 2, font.getHeight() - 3);
    }
  }

  private void drawAboutScreen(final Graphics g) {
        g.setColor(0xffffff);

        g.drawString("About", getWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);

        // Text starts one title line plus 2 pixels down. The rows below are spaced by the height
        // of font, not smallFont, and skipped multiples leave blank lines between groups.
        drawY = g.getFont().getHeight() + 2;

        g.setFont(AppData.smallFont);

        g.setColor(0x0000ff);

        g.drawString("The famous TouchSheet made", 0, drawY, Graphics.LEFT | Graphics.TOP);
        g.drawString("by www.sheetmaker.example", 0, drawY + font.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.drawString("For any info:", 0, drawY + 2 * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString("contact@sheetmaker.example", 0, drawY + 3 * font.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.drawString("If you find it useful", 0, drawY + 5 * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString("please visit the site to", 0, drawY + 6 * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString("purchase the files.", 0, drawY + 7 * font.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.drawString("Different modes of payment", 0, drawY + 9 * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString("are available.", 0, drawY + 10 * font.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.setColor(0xff0000);
        g.drawString("Copyright @ 2008-2014", 0, drawY + 12 * font.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.setFont(font);
    }

    /**
     * Generates random text
     */
    public static void generateRandomText() {
        int i = 0;
        Random random = new Random();
        AppData.randomCode = "";

        // Runs for i = 0..7, giving 8 characters.
        while (i <= 7) {
            AppData.randomCode = new StringBuffer().append(AppData.randomCode).append(randomChar(32, random)).toString();
            ++i;
        }

    }

    /**
     * Picks a random character from the character table
     * @param limit upper bound for the random index
     * @param random source of random numbers
     * @return char
     */
    private static char randomChar(final int limit, final Random random) {
        int j;
        do {
            // With limit 32, nextInt returns 0..31, so the loop ends on the first pass. The upper
            // bound keeps the index at 32 or below when a larger limit is passed, so codeChars
            // needs up to 33 entries.
            j = Math.abs(random.nextInt(limit));
        } while (j < 0 || j > 32);

        return AppData.codeChars[j];
    }

    /**
     * Start of information screen
     * @param g
     */
    private void setupInfoScreen(final Graphics g) {
        backgroundColor = 0xf0f000;
        caption = AppData.infoCaptions[currentIndex];

        // Zeroing margin and header makes the caption draw from the top-left corner.
        bottomMargin = 0;
        headerHeight = 0;

        drawCaption(g);
        resetBuffer();

        bottomMargin = cursorX;

        for (int i = 0; i < 199; i++) {
            lineWidths[i] = bottomMargin;
            history[i] = 0;
        }
        historyCount = 0;

        redrawPending = true;
    }

    private void initInputTable(final Graphics graphics) {

        cellX = 1;

        backgroundColor = 0xffffff;

        hasSelection = true;
        hasBoundary = false;
        if (titleMode) {
            // Title mode uses a two-column table. Other modes use five columns.
            columnCount2 = 2;
        } else {
            columnCount2 = 5;
        }
        axisLabels = false;
        autoSize = false;
        fontScale = 1;


        for (int i = 0; i < 498; i++) {
            AppData.cellTexts[i] = "";

            // An empty cell is char 9 followed by the 0x0c terminator. parseInputs reads this as
            // blank and stores NaN.
            AppData.cellTexts[i] = AppData.cellTexts[i] + (char)9;
            AppData.cellTexts[i] = AppData.cellTexts[i] + (char)12;
        }

        layoutScreen(graphics);

    }

    private void layoutScreen(final Graphics graphics) {
        if (hasSelection) {
            // The full layout runs only once. hasBoundary is then set, and later calls only redraw
            // the toolbar and position bar.
            if (!hasBoundary) {
                colCount = 1;
                columnIndex = 0;

                graphics.setClip(0, 0, getWidth(), getHeight());
                graphics.setColor(0xffffff);
                graphics.
                   fillRect(0, 0, getWidth(), getHeight());

                // Rows for header and footer
                bottomLimit = getHeight() - AppData.smallFont.getHeight() * 6;
                // Six small-font rows at the bottom are kept for the menu and footer. For example,
                // height 320 with a 14-pixel small font gives 320 - 84 = 236.
                menuTop = bottomLimit;
                // Visible rows of the matrix
                visibleRows3 = (short) (bottomLimit -
                                      font.getHeight()) /
                    font.getHeight();
                bodyHeight = getHeight() - font.getHeight() -
                    bottomLimit;

                paintHeader2(graphics);
                bottomGap = font.getHeight();

                operation = baseIndex;
                redrawLayout(graphics);
                hasBoundary = true;
            }

            if (!titleMode) {
                // Title mode has no toolbar.
                drawToolbar(graphics);
            }
            drawPositionBar(graphics);
        }
        }


    private void computeRegression() {
        // Number of coefficients: degree 1 gives 2, an intercept and a slope.
        lastSelection = degree+1;

        pointCount = countValues();
        freedom = pointCount - lastSelection;
        // At least one degree of freedom is needed. For example, degree 1 needs 3 points, and 3 -
        // 2 = 1.
        if (freedom < 1) {
            errorFlag = true; // No enough points
            return;
        }

        // Creation of design matrix
        double[][] X = new double[lastSelection][100];

        double lastValue;
        for (int j = 0; j < 99; j++) {
            // Row 0 is the constant term. Only columns 0..98 are set, and column 99 stays 0.0.
            X[0][j] = 1.0;
        }

        for (int i = 1; i < lastSelection; i++) {
            for (int j = 0; j < 99; j++) {
                // NaN cells are left at the array default of 0.0, so a blank x counts as zero.
                if (!Double.isNaN(lastValue = getCell(i,j))) {
                    X[i][j] = lastValue;
                }
            }
        }

        // No weight
        for (int j = 0; j < 99; j++) {
            // Every weight is 1.0, so the divisions by squared weights below leave the sums
            // unchanged.
            AppData.weights[j] = 1.0;
        }

        // Handles the least square method
        solveLeastSquares(X);

    }

    /**
     * Calculates estimates for least square
     * @param X design matrix
     */
    private void solveLeastSquares(final double[][] X
    ) {
        // Test of dimensions
        int i, j, k;
        // Leaves AppData.coefficients as it was when there are no more points than coefficients.
        // computeRegression's freedom check already keeps this from happening on that path.
        if (pointCount <= lastSelection) {
            return;
        }

        double bb, sum;
        double[][] cov = new double[lastSelection][lastSelection];
        double[] c = new double[lastSelection];

        AppData.coefficients = new double[lastSelection];

        for (i = 0; i < lastSelection; i++) {
            sum = 0.0;
            for (j = 0; j < 99; j++) {
                // Right-hand side c[i] is the sum of y times X[i][j] over points whose y is not
                // NaN.
                if (!Double.isNaN(bb = getRowHead(0,j))) {
                    if (!Double.isNaN(X[i][j])) {
                        sum += bb * X[i][j] / ((AppData.weights[j] * AppData.weights[j]));
                    }
                }
            }
            c[i] = sum;
        }

        int l;

        // Normal equations matrix
        for (i = 0; i < lastSelection; i++) {
            for (j = 0; j < lastSelection; j++) {
                sum = 0.0;
                l = 0;
                for (k = 0; k < 98; k++) {
                    l++;

                    // The constant row is 1.0 across 98 columns here, so entry (0, 0) is limited
                    // to the first pointCount columns. With 5 points it equals 5 rather than 98.
                    if (i != 0 || j != 0 || l <= pointCount) {
                        if (!Double.isNaN(X[i][k]) && !Double.isNaN(X[j][k]
                            )) {
                            sum += X[i][k] * X[j][k] /
                                ((AppData.weights[j] * AppData.weights[j]));
                        }
                    }
                }
                cov[j][i] = sum;
            }
        }

        // Solves the normal equations cov times beta = c for the coefficients.
        Matrix matrix = new Matrix(cov);
        AppData.coefficients = matrix.solve(c);
    }

    private void clearResults() {
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < columnCount2; j++) {
                // Indices are offset by 1. With 20 columns the last index is 19 * 20 + 19 + 1 =
                // 400, so resultValues needs at least 401 entries.
                cellIndex = i * columnCount2 + j + 1;
                AppData.resultValues[cellIndex] =
                    Double.NaN;
            }
        }
    }

    /**
     * Draws a banner three text rows tall at one third of the screen height, with a blue title row
     * and two message lines. It then sets computed and bodyDrawn so callers treat the operation as
     * finished.
     */
    private void drawDemoBanner(Graphics graphics) {
        graphics.setFont(AppData.smallFont);
    graphics.setColor(0xd3dcff);
    graphics.fillRect(0, getHeight() / 3, getWidth(),
                      font.getHeight() * 3);
    graphics.setColor(0x000000);
    graphics.drawRect(0, getHeight() / 3, getWidth(),
                      font.getHeight() * 3);
    graphics.setColor(0x0000ff);
        graphics.fillRect(0, getHeight() / 3, getWidth(), font.getHeight());
        graphics.setColor(0xffffff);
        // Centring uses the width of "Demo mode" in font, so demoTitle sits centred only when its
        // width matches.
        graphics.drawString(AppData.demoTitle, (getWidth() -
                                  font.stringWidth(
                                      "Demo mode")) / 2,
                           getHeight() / 3,
                           Graphics.TOP | Graphics.LEFT);
    graphics.setColor(0xff0000);
    graphics.drawString("Sorry, demo mode. Visit the site",0, getHeight() / 3+ font.getHeight(),Graphics.TOP | Graphics.LEFT);
    graphics.drawString("to get the full version.",0, getHeight()/3 + 2*font.getHeight(),Graphics.TOP | Graphics.LEFT);
    computed = true;
    bodyDrawn = true;
    graphics.setFont(font);
  }

  /**
   * Data deleted
   */
  private void resetData() {
    for (int i = 0; i < 20; i++) {
      for (int j = 0; j < columnCount2; j++) {
        // Uses the same 1-based layout as clearResults and clears results, matrix values and
        // inputs together.
        cellIndex = i * columnCount2 + j + 1;
        AppData.resultValues[cellIndex] = Double.NaN;
        AppData.matrixValues[cellIndex] = Double.NaN;
        AppData.inputValues[cellIndex] = Double.NaN;
      }
    }
  }

}
