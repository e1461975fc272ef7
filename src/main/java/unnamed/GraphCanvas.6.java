package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Application canvas
public final class GraphCanvas extends Canvas
{
	public Display display;
	public static String statusMessage;
	public boolean started = false;
	public int pointerX;
	public int pointerY;
	public boolean dialogShown = false;
	public boolean helpMode = false;
	public static boolean graphMode = false;
	private int degree = 1;
	public static boolean exiting = false;
	public static boolean loaded = false;
	public boolean messageShown = false;
	public boolean firstRun = true;
	public boolean scrolled = false;
	public boolean gridEditing = false;
	public int storedCursorX;
	public int storedCursorY;
	public boolean paintPending = false;
	public boolean startScreen;
	public static boolean stopped = false;
	public boolean gridCursorShown = false;
	public static boolean fullRedraw = false;
	public boolean graphShown = false;
	public double scale;
	public static int screenHeight;
	private boolean cursorVisible = false;
	/**
	 * Selects the entry used from each Data text array, such as titles, labels and messages.
	 */
	public static int currentIndex = 0;
	public static boolean autoRepaint = true;
	public static boolean paused;
	public boolean showMenu = true;
	public int menuX;
	public int menuY;
	public int menuWidth;
	public int menuHeight;
	public int itemHeight;
	public int cellX;
	public int titleHeight;
	public int footerHeight;
	public static Font txtFont;
	public int menuType;
	public int keyAccum;
	public int menuSize = 6;
	public int textLength;
	/**
	 * Indexed by menuType; only types 0 to 3 are filled in by the left soft key.
	 */
	public int[] menuSizes = new int[10];
	public int menuIndex = 0;
	public int keyCode;
	/**
	 * Both this array and entryOffsets have 200 slots. Setting up input resets slots 0 to 198.
	 */
	public int[] entryValues = new int[200];
	public int entryCount;
	public int entryIndex;
	public boolean menuOpen = false;
	public String text;
	public int step = 1;
	public int gridTop;
	public int gridBottom;
	// Text position of the selected cell
	public int cursorX;
	public int cursorY;
	public int scrollRow;
	public int scrollColumn;
	public int rowCount;
	public int textX = 2;
	public int textY;
	public static int screenWidth;
	public boolean computing = false;
	public boolean errorShown = false;
	public int listTop;
	public boolean gridConfirmed = false;
	public static boolean fitFailed;
	public boolean gridMode = false;
	public boolean detailLocked = false;
	public static boolean seriesMode;
	public boolean solveRequested = false;
	public boolean inverseRequested = false;
	public boolean determinantRequested = false;
	public boolean editingMatrixA = false;
	/**
	 * The down key is refused in matrix mode once row exceeds this value.
	 */
	public int maxMatrixRow = 18;
	public boolean matrixResultShown = false;
	public String title;
	public boolean editingMatrix = false;
	public boolean matrixScreen = false;
	public int boldLineHeight;
	public static boolean matrixMode;
	public boolean degreeInput = false;
	public boolean polynomialFit = false;
	public int listBottom;
	public int listLeft;
	public int listWidth;
	public int gridOffsetX;
	public String promptLabel;
	public int listHeight;
	public int listItemCount;
	public boolean detailShown = false;
	public boolean functionListShown = false;
	public boolean fitChosen = false;
	public int paramCount = 1;
	public int selectedFunction;
	// Positions saved before a result or error text is drawn
	public int savedTextX;
	public int savedTextY;
	public int savedCursorX;
	public int savedCursorY;
	public static boolean inModule;
	public boolean matrixChanged = false;
	public boolean resultShown = false;
	// Cursor position within the visible part of the table
	public int visibleRow = 1;
	public int visibleColumn = 0;
	/**
	 * Visible grid size in cells. visibleColumn runs from 0 and visibleRow from 1.
	 */
	public int screenColumns = 2;
	public int screenRows = 10;
	public int cellLeft;
	public int column;
	public int cellRight;
	public static int frameCount;
	public int row;
	public int columnCount;
	public boolean checkInverse = false;
	public int resultRows;
	public boolean fitDone = false;
	public int resultColumns;
	public boolean keysLocked = false;
	public int[] entryOffsets = new int[200];
	public boolean plotShown = false;
	public int chartLeft;
	public int chartTop;
	public int lineSpacing = 4;
	public static boolean inputActive;
	public int chartWidth;
	/**
	 * Reset to this colour before each input prompt is drawn.
	 */
	public int inputBackground = 15790080;
	public boolean messageDrawn = false;
	public int cellWidth;
	public int cellHeight;
	public int gridLeft;
	public int cellIndex;

	/**
	 * Dispatches the last key. Positive codes are characters: digits start an entry, and '#' and
	 * '*' are inserted. Negative codes are device keys. Each case checks the overlay states in
	 * priority order, and the first state that matches swallows the key.
	 */
	private void handleKeyPress(Graphics graphics)
	{
		if (keyCode > 0)
		{
			char ch = (char) keyCode;
			// keyAccum records every positive code, including ones ignored below. A positive key
			// other than a digit, '#' or '*' has no further effect.
			keyAccum = keyCode;
			if (ch >= '0' && ch <= '9')
			{
				startEntry(graphics);
				return;
			}
			// '#' or '*'
			if (keyCode == 35 || keyCode == 42)
			{
				insertChar(graphics, ch);
				return;
			}
		}
		if (keyCode < 0)
		{
			switch (keyCode)
			{
				case -8: // clear key
					if (messageShown)
					{
						return;
					}
					if (seriesMode && computing)
					{
						return;
					}
					if (keysLocked)
					{
						return;
					}
					// In the grid, the clear key leaves a cell only when that cell is not being
					// edited; during an edit it is ignored.
					if (gridCursorShown)
					{
						if (!gridEditing)
						{
							leaveGridCell(graphics);
						}
						return;
					}
					if (inModule)
					{
						if (!resultShown && !detailShown)
						{
							// Clear leaves active input. Otherwise it deletes one character while
							// editing, and otherwise it empties the whole cell.
							if (inputActive)
							{
								leaveGridCell(graphics);
								return;
							}
							if (Data.editing)
							{
								deleteChar(graphics, row, column);
								return;
							}
							clearCell(graphics, row, column);
							return;
						}
						return;
					}
					break;

				case -7: // right soft key
					// This block runs only when no input, plot or computation is active. Otherwise
					// control goes to the reset further down, which clears every overlay flag.
					if (!inputActive && !plotShown && !computing)
					{
						if (messageShown)
						{
							messageShown = false;
							if (!matrixMode)
							{
								keysLocked = false;
								redraw(graphics);
								return;
							}
							// With a matrix result on screen, dismissing a message returns to the
							// result. Otherwise the matrix home screen is drawn and the checks
							// below still run.
							if (matrixResultShown)
							{
								keysLocked = false;
								redraw(graphics);
								return;
							}
							keysLocked = false;
							drawMatrixHome(graphics);
						}
						if (gridMode)
						{
							if (gridCursorShown)
							{
								if (!gridEditing)
								{
									leaveGridCell(graphics);
								}
								return;
							}
							return;
						}
						if (matrixMode)
						{
							// This cancels a running matrix operation or an open menu.
							// editingMatrix is set again only when no result is shown, so the
							// editor resumes.
							if (computing || menuOpen)
							{
								menuOpen = false;
								keysLocked = false;
								restoreState();
								if (!matrixResultShown)
								{
									editingMatrix = true;
								}
								redraw(graphics);
								computing = false;
								return;
							}
							if (menuOpen)
							{
								if (!matrixResultShown)
								{
									drawMatrixHome(graphics);
								}
								else
								{
									redraw(graphics);
								}
								menuOpen = false;
								return;
							}
							if (!matrixScreen && !editingMatrix)
							{
								return;
							}
						}
						if (inModule)
						{
							if (graphShown)
							{
								graphics.setColor(16777215);
								graphics.fillRect(0, 0, screenWidth, screenHeight);
								graphShown = false;
								title = Data.graphTitles[currentIndex];
								redraw(graphics);
								return;
							}
							if (seriesMode && computing)
							{
								computing = false;
								keysLocked = false;
								title = Data.seriesTitles[currentIndex];
								restoreState();
								redraw(graphics);
								return;
							}
							if (functionListShown)
							{
								return;
							}
							if (resultShown)
							{
								keysLocked = false;
								messageDrawn = false;
								errorShown = false;
								resultShown = false;
								restoreState();
								title = Data.tableTitles[currentIndex];
								redraw(graphics);
								return;
							}
							if (menuOpen)
							{
								if (seriesMode)
								{
									title = Data.seriesTitles[currentIndex];
								}
								else if (graphMode)
								{
									title = Data.graphTitles[currentIndex];
								}
								else
								{
									title = Data.tableTitles[currentIndex];
								}
								menuOpen = false;
								redraw(graphics);
								return;
							}
							if (detailShown)
							{
								detailLocked = false;
								detailShown = false;
								title = Data.tableTitles[currentIndex];
								redraw(graphics);
								return;
							}
							// Otherwise behave like the clear key
							keyCode = -8;
							// This recursion happens only once, because the -8 case never
							// re-enters -7. keyCode is left at -8 afterwards.
							handleKeyPress(graphics);
							return;
						}
						break;
					}
					// This path is reached when input, a plot or a computation was active. The
					// title follows the mode being left, and all overlay flags are cleared.
					if (seriesMode)
					{
						title = Data.seriesTitles[currentIndex];
					}
					else if (functionListShown)
					{
						title = Data.tableTitles[currentIndex];
					}
					else if (plotShown)
					{
						title = Data.graphTitles[currentIndex];
					}
					// restoreState is skipped when leaving a plot.
					if (!plotShown)
					{
						restoreState();
					}
					dialogShown = false;
					computing = false;
					messageDrawn = false;
					graphShown = false;
					// fullRedraw makes redraw repaint the whole screen.
					fullRedraw = true;
					functionListShown = false;
					inputActive = false;
					plotShown = false;
					redraw(graphics);
					return;

				case -6: // left soft key
					if (messageShown)
					{
						return;
					}
					if (gridMode)
					{
						// In grid mode the left soft key leaves the module outright.
						exitModule();
						return;
					}
					if (gridConfirmed)
					{
						// Once select has confirmed the grid, the left soft key submits it.
						submitGrid(graphics);
						return;
					}
					if (matrixMode && computing)
					{
						return;
					}
					if (inModule)
					{
						if (seriesMode && computing)
						{
							return;
						}
						if (seriesMode && inputActive)
						{
							inputActive = false;
							keysLocked = false;
							title = Data.seriesTitles[currentIndex];
							restoreState();
							redraw(graphics);
							return;
						}
						if (functionListShown)
						{
							messageDrawn = false;
							inputActive = false;
							functionListShown = false;
							restoreState();
							title = Data.tableTitles[currentIndex];
							redraw(graphics);
							return;
						}
						if (resultShown)
						{
							return;
						}
						if (detailShown)
						{
							// A locked detail view ignores the left soft key; otherwise the detail
							// view turns into the result view.
							if (detailLocked)
							{
								return;
							}
							savedCursorY = cursorY;
							savedCursorX = cursorX;
							savedTextY = textY;
							savedTextX = textX;
							drawResultText(graphics);
							detailShown = false;
							resultShown = true;
							return;
						}
						if (!detailShown && !inputActive)
						{
							if (cursorVisible)
							{
								eraseCursor(graphics);
							}
							menuOpen = true;
							if (matrixMode)
							{
								if (editingMatrix)
								{
									// In the matrix editor the left soft key ends editing instead
									// of opening the menu. The cell texts are parsed into values,
									// and keys stay locked.
									menuOpen = false;
									keysLocked = true;
									editingMatrix = false;
									if (editingMatrixA)
									{
										parseMatrixA();
									}
									else
									{
										// Parse each cell's text (from its second character up to the '\f' terminator)
										for (int i = 0; i < 498; i++)
										{
											int pos = 1;
											text = "";
											// Each cell text is read from index 1 up to the first
											// '\f'. A cell with no '\f' makes charAt throw
											// StringIndexOutOfBoundsException, and a text that is
											// not a number makes Double.parseDouble throw
											// NumberFormatException; neither is caught here.
											for (; Data.cellTexts[i].charAt(pos) != '\f'; pos++)
											{
												text += Data.cellTexts[i].charAt(pos);
											}
											// An empty cell becomes NaN rather than 0, so a blank
											// cell stays distinct from a zero entry.
											if (text.equals(""))
											{
												Data.cellValues[i] = Double.NaN;
											}
											else
											{
												Data.cellValues[i] = Double.parseDouble(text);
											}
										}
									}
									matrixResultShown = false;
									drawMatrixHome(graphics);
									editingMatrixA = false;
									return;
								}
								// Menu sizes per mode are matrix 10, series 3, graph 4 and table
								// 7. menuSizes keeps each size under its menuType (0 to 3).
								saveState();
								menuType = 1;
								menuSize = 10;
								menuSizes[menuType] = 10;
							}
							else if (seriesMode)
							{
								menuType = 2;
								menuSize = 3;
								menuSizes[menuType] = 3;
							}
							else if (graphMode)
							{
								menuType = 3;
								menuSize = 4;
								menuSizes[menuType] = 4;
							}
							else
							{
								menuType = 0;
								menuSize = 7;
								menuSizes[menuType] = 7;
							}
							drawMenuFrame(graphics);
							drawMenuItems(graphics);
							return;
						}
						if (inputActive)
						{
							inputActive = false;
							restoreState();
							title = Data.tableTitles[currentIndex];
							redraw(graphics);
						}
						return;
					}
					break;

				case -5: // select
					// On the start screen, select either picks a start item when the menu is open,
					// or leaves the start screen for the main menu.
					if (startScreen)
					{
						if (menuOpen)
						{
							selectStartItem(graphics);
							return;
						}
						startScreen = false;
						showMenu = true;
						fullRedraw = true;
						openMainMenu(graphics);
						return;
					}
					if (messageShown)
					{
						return;
					}
					if (gridMode)
					{
						if (gridCursorShown)
						{
							if (!gridEditing)
							{
								gridConfirmed = true;
								gridMode = false;
								keysLocked = true;
								// If checkRestricted returns true, nothing is drawn and only
								// messageShown is cleared. gridConfirmed and keysLocked stay set.
								if (checkRestricted(graphics))
								{
									messageShown = false;
									return;
								}
								drawGridScreen(graphics);
								GridOverlay.draw(graphics);
								return;
							}
							// Ending the edit redraws the cell outline in the cell's own colour
							// and returns the cursor to where it was when editing began.
							gridEditing = false;
							savedCursorY = cursorY;
							// Grid cells are indexed as row * columnCount + column. Example: row
							// 2, column 1 and 5 columns give 11.
							cellIndex = row * columnCount + column;
							cellX = visibleColumn * cellWidth + gridOffsetX;
							graphics.setColor(Data.cellColors[cellIndex]);
							graphics.drawRect(cellX, cursorY + 1, cellWidth - 2, txtFont.getHeight() - 3);
							textX = txtFont.stringWidth(promptLabel);
							textY = 0;
							keysLocked = false;
							cursorX = storedCursorX;
							cursorY = storedCursorY;
							drawGridPrompt(graphics);
							return;
						}
						selectGridCell(graphics);
						return;
					}
					if (matrixMode && !matrixScreen && !editingMatrix && !menuOpen)
					{
						return;
					}
					if (inModule)
					{
						if (seriesMode && computing)
						{
							return;
						}
						if (functionListShown)
						{
							chooseFunction(graphics);
							return;
						}
						if (!detailShown && !resultShown)
						{
							if (inputActive)
							{
								if (seriesMode)
								{
									finishInput(graphics);
									return;
								}
								if (degreeInput)
								{
									readInput();
									if (!inputActive)
									{
										// A parameter count of 1 or less is not accepted.
										// inputActive is turned back on and the prompt stays open.
										if (paramCount > 1)
										{
											// rebuildTable runs before columnCount takes the new
											// paramCount, so it still sees the old column count.
											rebuildTable();
											columnCount = paramCount;
											polynomialFit = true;
											degreeInput = false;
											title = Data.tableTitles[currentIndex];
											redraw(graphics);
											return;
										}
										inputActive = true;
										return;
									}
								}
								else
								{
									readInput();
									if (!inputActive)
									{
										// Any accepted value input returns the table to 5 columns
										// without a polynomial fit.
										columnCount = 5;
										polynomialFit = false;
										fitChosen = false;
										rebuildTable();
										title = Data.tableTitles[currentIndex];
										redraw(graphics);
									}
								}
								return;
							}
							if (menuOpen)
							{
								if (seriesMode)
								{
									switch (menuIndex)
									{
										case 0:
											menuOpen = false;
											plotData(graphics);
											return;
										case 1:
											if (checkRestricted(graphics))
											{
												return;
											}
											menuOpen = false;
											menuIndex = 0;
											menuOpen = false;
											saveState();
											Data.editing = true;
											inputBackground = 15790080;
											promptLabel = Data.countLabels[currentIndex];
											text = Data.seriesTitles[currentIndex];
											drawInputTitle(graphics);
											drawInputPrompt(graphics);
											resetInput();
											textX = cursorX;
											// Every entry offset starts at the caret position
											// right after the prompt, and every entry value starts
											// at 0.
											for (int i = 0; i < 199; i++)
											{
												entryOffsets[i] = textX;
												entryValues[i] = 0;
											}
											entryCount = 0;
											drawInputField(graphics);
											inputActive = true;
											return;
										case 2:
											menuOpen = false;
											menuIndex = 0;
											exitModule();
											return;
										default:
											break;
									}
								}
								if (matrixMode)
								{
									// Every matrix item except 7, 9 and 10 puts the on-screen
									// cursor back on the top-left cell (visibleRow 1,
									// visibleColumn 0).
									if (menuIndex != 7 && menuIndex != 9 && menuIndex != 10)
									{
										visibleColumn = 0;
										visibleRow = 1;
									}
									switch (menuIndex)
									{
										case 0:
											columnCount = 20;
											column = 0;
											row = 0;
											scrollRow = 0;
											scrollColumn = 0;
											prepareMatrixA();
											matrixChanged = false;
											editingMatrixA = true;
											editingMatrix = true;
											title = Data.editPrefixes[currentIndex] + Data.separators[currentIndex] + "matrix A";
											keysLocked = false;
											matrixScreen = false;
											menuOpen = false;
											drawMatrixEditor(graphics);
											matrixScreen = false;
											return;
										case 1:
											columnCount = 20;
											column = 0;
											row = 0;
											prepareMatrixB();
											matrixChanged = false;
											editingMatrix = true;
											title = Data.editPrefixes[currentIndex] + Data.separators[currentIndex]
													+ "vector/matrix B";
											keysLocked = false;
											menuOpen = false;
											matrixScreen = false;
											drawMatrixEditor(graphics);
											matrixScreen = false;
											return;
										case 2:
											columnCount = 20;
											column = 0;
											row = 0;
											clearResult();
											matrixChanged = false;
											editingMatrixA = false;
											editingMatrix = false;
											title = Data.resultPrefixes[currentIndex] + Data.separators[currentIndex] + "A+B";
											keysLocked = false;
											menuOpen = false;
											matrixScreen = false;
											matrixResultShown = true;
											keysLocked = false;
											addMatrices();
											storeResult();
											drawMatrixEditor(graphics);
											menuOpen = false;
											return;
										case 3:
											columnCount = 20;
											column = 0;
											row = 0;
											matrixChanged = false;
											editingMatrixA = false;
											editingMatrix = false;
											title = Data.resultPrefixes[currentIndex] + Data.separators[currentIndex] + "A-B";
											keysLocked = false;
											menuOpen = false;
											matrixScreen = false;
											clearResult();
											matrixResultShown = true;
											keysLocked = false;
											subtractMatrices();
											storeResult();
											drawMatrixEditor(graphics);
											menuOpen = false;
											return;
										case 4:
											columnCount = 20;
											column = 0;
											row = 0;
											multiplyMatrices(graphics);
											return;
										case 5:
											if (checkRestricted(graphics))
											{
												return;
											}
											saveState();
											columnCount = 20;
											column = 0;
											row = 0;
											inverseRequested = true;
											runMatrixOperation(graphics);
											return;
										case 6:
											columnCount = 20;
											column = 0;
											row = 0;
											determinantRequested = true;
											runMatrixOperation(graphics);
											return;
										case 7:
											if (checkRestricted(graphics))
											{
												return;
											}
											solveRequested = true;
											saveState();
											runMatrixOperation(graphics);
											finishInput(graphics);
											return;
										case 8:
											if (checkRestricted(graphics))
											{
												return;
											}
											columnCount = 20;
											column = 0;
											row = 0;
											// Inverse check: the operands are backed up, the
											// inverse is computed and multiplied with both flags
											// set, then the operands are restored and the flags
											// cleared.
											checkInverse = true;
											inverseRequested = true;
											backupMatrices();
											runMatrixOperation(graphics);
											multiplyMatrices(graphics);
											restoreMatrices();
											inverseRequested = false;
											checkInverse = false;
											return;
										case 9:
											menuOpen = false;
											menuIndex = 0;
											exitModule();
											return;
										case 10:
											menuOpen = false;
											menuIndex = 0;
											exitModule();
											return;
										default:
											break;
									}
								}
								if (graphMode)
								{
									menuOpen = false;
									graphShown = true;
									switch (menuIndex)
									{
										case 0:
											drawGraph(graphics, 1);
											return;
										case 1:
											if (checkRestricted(graphics))
											{
												return;
											}
											drawGraph(graphics, 2);
											return;
										case 2:
											if (checkRestricted(graphics))
											{
												return;
											}
											drawGraph(graphics, 3);
											return;
										case 3:
											menuOpen = false;
											menuIndex = 0;
											exitModule();
											return;
										case 4:
											menuOpen = false;
											menuIndex = 0;
											exitModule();
											return;
										default:
											break;
									}
								}
								switch (menuIndex)
								{
									case 0:
										menuOpen = false;
										plotData(graphics);
										return;
									case 1:
										columnCount = 5;
										polynomialFit = false;
										fitChosen = false;
										visibleColumn = 0;
										visibleRow = 1;
										column = 0;
										row = 0;
										cursorX = gridOffsetX;
										cursorY = textY;
										Data.editing = false;
										menuOpen = false;
										paramCount = 1;
										title = Data.tableTitles[currentIndex];
										redraw(graphics);
										return;
									case 2:
										if (checkRestricted(graphics))
										{
											return;
										}
										degreeInput = true;
										functionListShown = false;
										fitChosen = false;
										menuIndex = 0;
										menuOpen = false;
										saveState();
										Data.editing = true;
										inputBackground = 15790080;
										promptLabel = "Num. of param.: ";
										text = Data.tableTitles[currentIndex];
										drawInputTitle(graphics);
										drawInputPrompt(graphics);
										resetInput();
										drawInputField(graphics);
										inputActive = true;
										return;
									case 3:
										if (checkRestricted(graphics))
										{
											return;
										}
										menuIndex = 0;
										menuOpen = false;
										saveState();
										Data.editing = true;
										inputBackground = 15790080;
										text = Data.tableTitles[currentIndex];
										promptLabel = Data.valueLabels[currentIndex];
										drawInputTitle(graphics);
										drawInputPrompt(graphics);
										resetInput();
										drawInputField(graphics);
										inputActive = true;
										return;
									case 4:
										if (checkRestricted(graphics))
										{
											return;
										}
										// Build the list of fit functions, '\r' separated and '\f' terminated
										text = "";
										text += '\t';
										text += "y=ax/(1+bx)";
										text += '\r';
										text += "y=a/x+b";
										text += '\r';
										text += "y=ax^b";
										textLength = text.length();
										text.getChars(0, textLength, Data.formula, 0);
										// Example: the list is 1 + 11 + 1 + 7 + 1 + 6 = 27
										// characters, so '\f' goes to index 27 and Data.formula
										// needs at least 28 slots.
										Data.formula[textLength] = '\f';
										text = Data.tableTitles[currentIndex];
										menuIndex = 0;
										menuOpen = false;
										saveState();
										functionListShown = true;
										Data.editing = true;
										// The list text starts after enough room for a "1. "
										// number prefix.
										textX = txtFont.stringWidth("1. ");
										drawListTitle(graphics);
										textY += txtFont.getHeight() + lineSpacing;
										drawFunctionList(graphics);
										return;
									case 5:
										saveState();
										menuOpen = false;
										menuIndex = 0;
										// Font.getFont(0, 1, 8) is the system face, bold, small
										// size. Its height plus 2 pixels gives the line pitch of
										// bold text, and the table font is set again straight
										// after.
										graphics.setFont(Font.getFont(0, 1, 8));
										boldLineHeight = graphics.getFont().getHeight() + 2;
										graphics.setFont(txtFont);
										if (polynomialFit)
										{
											// The degree is one less than the parameter count, so
											// three columns give a quadratic fit.
											degree = columnCount - 1;
											computeFit();
											if (fitFailed)
											{
												keysLocked = true;
												text = Data.errorMessages[currentIndex];
												savedCursorY = cursorY;
												savedCursorX = cursorX;
												savedTextY = textY;
												savedTextX = textX;
												drawError(graphics);
												messageDrawn = true;
												resultShown = true;
												errorShown = true;
												return;
											}
											// Write the fitted polynomial into the formula buffer
											Data.formula[0] = '\t';
											Data.formulaLength = 1;
											appendFormulaStart(graphics);
											int i = 0;
											appendCoefficient(0);
											i++;
											for (; i < columnCount; i++)
											{
												// Only a positive coefficient gets an explicit '+'
												// here; nothing is inserted before a zero or
												// negative one.
												if (Data.coefficients[i] > 0.0)
												{
													Data.formula[Data.formulaLength] = '+';
													Data.formulaLength++;
												}
												appendCoefficient(i);
												Data.formula[Data.formulaLength] = '*';
												Data.formulaLength++;
												Data.formula[Data.formulaLength] = 'x';
												Data.formulaLength++;
												Data.formula[Data.formulaLength] = Data.powers[i];
												Data.formulaLength++;
											}
											// The terminator is not counted in formulaLength. For
											// degree 2 the order is coefficient 0, then
											// coefficient 1 with "*x" and powers[1], then
											// coefficient 2 with "*x" and powers[2].
											Data.formula[Data.formulaLength] = '\f';
											savedCursorY = cursorY;
											savedCursorX = cursorX;
											savedTextY = textY;
											savedTextX = textX;
											drawResultText(graphics);
											return;
										}
										Data.formula[0] = '\t';
										Data.formulaLength = 1;
										buildFunctionFormula(graphics);
										// The terminator overwrites the last character
										// buildFunctionFormula wrote. If it wrote nothing,
										// formulaLength is still 1 and the '\t' at index 0 is
										// replaced.
										Data.formula[Data.formulaLength - 1] = '\f';
										return;
									case 6:
										menuOpen = false;
										menuIndex = 0;
										fitDone = false;
										exitModule();
										return;
									default:
										break;
								}
							}
							editCell(graphics);
							return;
						}
						return;
					}
					break;

				case -4: // right
					if (messageShown)
					{
						return;
					}
					// In grid mode, right and left move the grid cursor while editing or when no
					// cell cursor is shown; otherwise they fall through.
					if (gridMode && (gridEditing || !gridCursorShown))
					{
						moveGridCursorRight(graphics);
						return;
					}
					if (matrixMode)
					{
						if (computing)
						{
							return;
						}
						if (!matrixScreen && !editingMatrix && !menuOpen)
						{
							return;
						}
					}
					if (inModule)
					{
						if (seriesMode)
						{
							if (computing)
							{
								return;
							}
							if (inputActive)
							{
								moveRight(graphics);
								return;
							}
						}
						if (!resultShown && !functionListShown)
						{
							if (!menuOpen && !detailShown)
							{
								if (Data.editing)
								{
									moveCaretRight(graphics);
									return;
								}
								column++;
								visibleColumn++;
								// visibleColumn stays in 0..screenColumns-1. Stepping past the
								// right edge either undoes the move at the last column or scrolls
								// the table.
								if (visibleColumn >= screenColumns)
								{
									if (column >= columnCount)
									{
										column--;
										visibleColumn--;
										return;
									}
									// Scroll the table one column to the right
									column--;
									graphics.setClip(0, textY, getWidth(), getHeight());
									graphics.setColor(16777215);
									// The fill stops one txtFont line above the bottom, so that
									// line is left untouched.
									graphics.fillRect(0, textY, getWidth(), getHeight() - textY - txtFont.getHeight());
									graphics.setColor(13884671);
									for (int i = 0; i <= screenColumns; i++)
									{
										graphics.drawLine(gridLeft + i * cellWidth, gridTop, gridLeft + i * cellWidth,
												gridTop + screenRows * cellHeight);
									}
									for (int i = 0; i < screenRows + 1; i++)
									{
										// Horizontal lines span exactly two cells, matching
										// screenColumns' initial value of 2. The vertical lines
										// are drawn screenColumns + 1 times.
										graphics.drawLine(gridLeft, gridTop + cellHeight * i, gridLeft + 2 * cellWidth,
												gridTop + i * cellHeight);
									}
									// column was stepped back just above, so drawColumnsRight runs
									// with the column from before the key press. The cursor then
									// lands on visible column 0.
									drawColumnsRight(graphics);
									graphics.setClip(0, textY, getWidth(), getHeight());
									visibleColumn = 0;
									cellLeft = visibleColumn * cellWidth + gridOffsetX;
									cellRight = cellLeft + cellWidth;
									graphics.setColor(0);
									graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
									Data.editing = false;
									StatusBar.draw(graphics);
									drawPositionBar(graphics);
									return;
								}
								// The old outline is repainted in the grid-line colour before the
								// new one is drawn in black (0).
								graphics.setColor(13884671);
								graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
								// Table cell arrays are row-major with one extra slot of offset.
								// Example: row 3, column 1 and 5 columns give 3*5+1+1 = 17.
								cellIndex = row * columnCount + column + 1;
								cursorX = Data.cellTextX[cellIndex];
								cellLeft = visibleColumn * cellWidth + gridOffsetX;
								cellRight = cellLeft + cellWidth;
								graphics.setColor(0);
								graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
								StatusBar.draw(graphics);
								drawPositionBar(graphics);
								return;
							}
							return;
						}
						moveRight(graphics);
						return;
					}
					moveRight(graphics);
					return;

				case -3: // left
					if (messageShown)
					{
						return;
					}
					if (gridMode && (gridEditing || !gridCursorShown))
					{
						moveGridCursorLeft(graphics);
						return;
					}
					if (matrixMode)
					{
						if (computing)
						{
							return;
						}
						if (!matrixScreen && !editingMatrix && !menuOpen)
						{
							return;
						}
					}
					if (inModule)
					{
						if (seriesMode)
						{
							if (computing)
							{
								return;
							}
							if (inputActive)
							{
								moveLeft(graphics);
								return;
							}
						}
						if (!resultShown && !functionListShown)
						{
							if (!menuOpen && !detailShown)
							{
								if (Data.editing)
								{
									moveCaretLeft(graphics);
									return;
								}
								column--;
								visibleColumn--;
								if (visibleColumn < 0)
								{
									if (column < 0)
									{
										column++;
										visibleColumn++;
										return;
									}
									// Scroll the table one column to the left
									graphics.setClip(0, textY, getWidth(), getHeight());
									graphics.setColor(16777215);
									graphics.fillRect(0, textY, getWidth(), getHeight() - textY - txtFont.getHeight());
									graphics.setColor(13884671);
									for (int i = 0; i <= screenColumns; i++)
									{
										graphics.drawLine(gridLeft + i * cellWidth, gridTop, gridLeft + i * cellWidth,
												gridTop + screenRows * cellHeight);
									}
									for (int i = 0; i < screenRows + 1; i++)
									{
										graphics.drawLine(gridLeft, gridTop + cellHeight * i, gridLeft + 2 * cellWidth,
												gridTop + i * cellHeight);
									}
									column++;
									// column is back to its value from before the key press when
									// drawColumnsLeft runs. The cursor then sits on the rightmost
									// visible column.
									drawColumnsLeft(graphics);
									graphics.setClip(0, textY, getWidth(), getHeight());
									visibleColumn = screenColumns - 1;
									cellLeft = visibleColumn * cellWidth + gridOffsetX;
									cellRight = cellLeft + cellWidth;
									graphics.setColor(0);
									graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
									Data.editing = false;
									StatusBar.draw(graphics);
									drawPositionBar(graphics);
									return;
								}
								graphics.setColor(13884671);
								graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
								cellIndex = row * columnCount + column + 1;
								cellLeft = visibleColumn * cellWidth + gridOffsetX;
								cellRight = cellLeft + cellWidth;
								cursorX = Data.cellTextX[cellIndex] + cellLeft;
								graphics.setColor(0);
								graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
								StatusBar.draw(graphics);
								drawPositionBar(graphics);
								return;
							}
							return;
						}
						moveLeft(graphics);
						return;
					}
					moveLeft(graphics);
					return;

				case -2: // down
					if (messageShown)
					{
						return;
					}
					if (functionListShown)
					{
						functionListDown(graphics, txtFont);
						return;
					}
					if (gridMode)
					{
						if (!gridEditing && gridCursorShown)
						{
							if (cursorVisible)
							{
								eraseCursor(graphics);
							}
							// Keys stay locked until select finishes the edit.
							keysLocked = true;
							storedCursorX = cursorX;
							storedCursorY = cursorY;
							// The down key starts editing the selected grid cell. The cell cursor
							// is stored here and put back when select ends the edit.
							gridEditing = true;
							textY = txtFont.getHeight();
							cursorY = savedCursorY;
							cursorX = textX + txtFont.stringWidth(promptLabel);
							cellIndex = row * columnCount + column;
							cellX = visibleColumn * cellWidth + gridOffsetX;
							if (gridCursorShown)
							{
								graphics.setColor(0);
								graphics.drawRect(cellX, cursorY + 1, cellWidth - 2, txtFont.getHeight() - 3);
							}
							return;
						}
						moveGridCursorDown(graphics);
						return;
					}
					if (matrixMode)
					{
						if (computing)
						{
							return;
						}
						if (!matrixScreen && !editingMatrix && !menuOpen)
						{
							return;
						}
						// In matrix mode the down key is refused once row exceeds maxMatrixRow.
						if (row > maxMatrixRow)
						{
							return;
						}
					}
					if (inModule)
					{
						if (seriesMode && computing)
						{
							return;
						}
						if (functionListShown)
						{
							functionListDown(graphics, txtFont);
							return;
						}
						if (resultShown)
						{
							scrollDown(graphics, txtFont);
							return;
						}
						if (!inputActive && !detailShown)
						{
							if (menuOpen)
							{
								menuDown(graphics);
								return;
							}
							cellLeft = visibleColumn * cellWidth + gridOffsetX;
							cellRight = cellLeft + cellWidth;
							cellIndex = row * columnCount + column + 1;
							// A pending cell edit must be committed first. If commitInput rejects
							// it, the cursor stays where it is.
							if (Data.editing && !commitInput())
							{
								return;
							}
							if (cursorVisible)
							{
								eraseCursor(graphics);
							}
							// Rows end at 96: a move down is refused once row is above 95.
							if (row > 95)
							{
								return;
							}
							// visibleRow is 1-based (1..screenRows) while row is 0-based. Moving
							// past the last visible row scrolls the table instead of moving the
							// outline.
							visibleRow++;
							if (visibleRow > screenRows)
							{
								// Scroll the table one row down
								graphics.setClip(0, textY, getWidth(), getHeight());
								graphics.setColor(16777215);
								graphics.fillRect(0, textY, getWidth(), getHeight() - textY - txtFont.getHeight());
								graphics.setColor(13884671);
								for (int i = 0; i <= screenColumns; i++)
								{
									graphics.drawLine(gridLeft + i * cellWidth, gridTop, gridLeft + i * cellWidth,
											gridTop + screenRows * cellHeight);
								}
								for (int i = 0; i < screenRows + 1; i++)
								{
									graphics.drawLine(gridLeft, gridTop + cellHeight * i, gridLeft + 2 * cellWidth,
											gridTop + i * cellHeight);
								}
								// row advances before drawRowsDown. visibleRow is then taken back,
								// so the cursor stays on the bottom visible row and cursorY does
								// not change.
								row++;
								drawRowsDown(graphics);
								graphics.setColor(0);
								graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
								Data.editing = false;
								visibleRow--;
								drawPositionBar(graphics);
								return;
							}
							row++;
							graphics.setColor(13884671);
							graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
							cellIndex = row * columnCount + column + 1;
							cursorX = Data.cellTextX[cellIndex];
							// Each row down moves the outline by one font height.
							cursorY += txtFont.getHeight();
							Data.editing = false;
							graphics.setColor(0);
							graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
							drawPositionBar(graphics);
							return;
						}
						return;
					}
					scrollDown(graphics, txtFont);
					return;

				case -1: // up
					if (messageShown)
					{
						return;
					}
					if (functionListShown)
					{
						functionListUp(graphics, txtFont);
						return;
					}
					if (gridMode)
					{
						moveGridCursorUp(graphics);
						return;
					}
					if (matrixMode)
					{
						if (computing)
						{
							return;
						}
						if (!matrixScreen && !editingMatrix && !menuOpen)
						{
							return;
						}
					}
					if (inModule)
					{
						if (seriesMode && computing)
						{
							return;
						}
						if (functionListShown)
						{
							functionListUp(graphics, txtFont);
							return;
						}
						if (resultShown)
						{
							// While an error is shown, the result text cannot be scrolled up;
							// scrolling down is not blocked this way.
							if (errorShown)
							{
								return;
							}
							scrollUp(graphics, txtFont);
							return;
						}
						if (!inputActive && !detailShown)
						{
							if (menuOpen)
							{
								menuUp(graphics);
								return;
							}
							cellLeft = visibleColumn * cellWidth + gridOffsetX;
							cellRight = cellLeft + cellWidth;
							cellIndex = row * columnCount + column + 1;
							if (Data.editing && !commitInput())
							{
								return;
							}
							if (cursorVisible)
							{
								eraseCursor(graphics);
							}
							visibleRow--;
							row--;
							// row and visibleRow step together. At row 0 the move is undone;
							// otherwise the table scrolls up one row.
							if (visibleRow < 1)
							{
								if (row < 0)
								{
									row++;
									visibleRow++;
									return;
								}
								// Scroll the table one row up
								graphics.setClip(0, textY, getWidth(), getHeight());
								graphics.setColor(16777215);
								graphics.fillRect(0, textY, getWidth(), getHeight() - textY - txtFont.getHeight());
								graphics.setColor(13884671);
								for (int i = 0; i <= screenColumns; i++)
								{
									graphics.drawLine(gridLeft + i * cellWidth, gridTop, gridLeft + i * cellWidth,
											gridTop + screenRows * cellHeight);
								}
								for (int i = 0; i < screenRows + 1; i++)
								{
									graphics.drawLine(gridLeft, gridTop + cellHeight * i, gridLeft + 2 * cellWidth,
											gridTop + i * cellHeight);
								}
								drawRowsUp(graphics);
								graphics.setColor(0);
								graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
								Data.editing = false;
								visibleRow++;
								StatusBar.draw(graphics);
								drawPositionBar(graphics);
								return;
							}
							graphics.setColor(13884671);
							graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
							cellIndex = row * columnCount + column + 1;
							cursorX = Data.cellTextX[cellIndex];
							cursorY -= txtFont.getHeight();
							Data.editing = false;
							graphics.setColor(0);
							graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, txtFont.getHeight());
							StatusBar.draw(graphics);
							drawPositionBar(graphics);
							return;
						}
						return;
					}
					// Outside a module, the up key does nothing while input is active.
					if (inputActive)
					{
						return;
					}
					scrollUp(graphics, txtFont);
					return;

				default:
					break;
			}
		}
	}
}
