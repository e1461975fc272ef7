/*
 * Holds the shared static state and the text tables that the canvas, keypad and math code read and
 * write; the class only fills them and has no other behaviour. The static initializer runs once,
 * on first use of the class. It creates the two system fonts, gives every grid cell the empty text
 * "\t\f" with both offsets at 2, and marks every matrix value NaN. It also puts the editor buffer
 * and both output lines in their empty form, fills the digit characters and builds the four
 * soft-key menus. A text is picked by indexing with the language number, so every language-indexed
 * table must keep the same order.
 */
package unnamed;

import javax.microedition.lcdui.Font;

// The static data of the canvas and the keypad (fonts, shared scalars, keypad labels, cell
// texts, matrix values, text buffers, texts in six languages). Language-indexed arrays are String[6]:
// 0 en, 1 fr, 2 de, 3 it, 4 es, 5 pt. Non-ASCII letters are written as Unicode escapes.
public final class DataTables {

    // Fonts, pointer, shared scalars.
    public static Font defaultFont;
    public static Font smallFont;
    public static int pointerX;
    public static int pointerY;
    public static int headerBottom;
    public static int menuWidth;
    public static int listHeight;
    public static boolean canvasCreated;
    public static int spacing;
    public static int lineHeight;
    public static int selectedButton;

    // Keypad: 5 rows of 11 keys (10 clear, 19/29/31/41 arrows, 32+42+43 Enter, 44-45 upper case,
    // 46-47 lower case, 48-51 space), or the 5x5 symbol grid.
    public static int keyIndex;
    /**
     * The 55 labels are read as row * 11 + column, so index 19 is "^" (row 1, column 8), and 41 is
     * "v". The blank entries at 32 and 43 are the two cells that Enter covers besides its "OK"
     * label at 42.
     */
    public static String[] upperLabels = {
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "Del",
        "A", "B", "C", "D", "E", "F", "G", "H", "^", "I", "J",
        "K", "L", "M", "N", "O", "P", "Q", "<", "R", ">", "",
        "S", "T", "U", "V", "W", "X", "Y", "Z", "v", "OK", "",
        "ABC", "ABC", "abc", "abc", " ", " ", " ", " ", ".", "-", "+"};
    /**
     * Has the same layout as upperLabels, and only the letters differ, so a key index names the
     * same key in both case modes.
     */
    public static String[] lowerLabels = {
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "Del",
        "a", "b", "c", "d", "e", "f", "g", "h", "^", "i", "j",
        "k", "l", "m", "n", "o", "p", "q", "<", "r", ">", "",
        "s", "t", "u", "v", "w", "x", "y", "z", "v", "OK", "",
        "ABC", "ABC", "abc", "abc", " ", " ", " ", " ", ".", "-", "+"};
    /**
     * The 25 symbols are read as row * 5 + column, so index 17 is "pi" (row 3, column 2).
     */
    public static String[] gridLabels = {
        "+", "-", "*", "/", "^",
        "(", ")", "=", ".", ",",
        "<", ">", "%", "!", "E",
        "x", "y", "pi", "e", ":",
        "[", "]", ";", "#", "&"};

    // Label bars over the keypad, one per module; the bar's action for label i is in handleLabelTap.
    public static String[] statisticsLabels = {"Graph1", "Graph2", "Graph3", "Exit"};
    public static String[] regressionLabels = {"New", "Param", "Degree", "Funcs", "Fit", "Exit"};
    public static String[] interpolationLabels = {"Points", "Exit"};
    public static String[] matrixLabels = {"A", "B", "A+B", "A-B", "A*B", "1/A", "det", "B/A", "Exit"};
    public static String[] promptLabels = {"Back"};
    /**
     * Six empty labels give a bar with no text.
     */
    public static String[] defaultLabels = {"", "", "", "", "", ""};

    // Data grid: cell row*stride + col + 1 holds '\t' + text + '\f'; 100 rows of up to 9 columns
    // (the parameter prompt takes 2 to 9).
    public static String[] cellTexts = new String[901];
    /**
     * The static block fills textOffsets and cursorOffsets in the same loop as cellTexts, so all
     * three arrays must stay at least as long as cellTexts. Each starts at 2, the length of the
     * empty text "\t\f". cellCursor is not set here and starts at 0.
     */
    public static int[] textOffsets = new int[901];
    public static int[] cursorOffsets = new int[901];
    public static int[] cellCursor = new int[901];
    public static boolean editing;
    /**
     * Holds 401 entries, fewer than cellTexts, and each also starts as "\t\f".
     */
    public static String[] cellTextsBackup = new String[401];

    // Matrix values, NaN = empty cell.
    public static double[] matrixA = new double[498];
    public static double[] matrixB = new double[498];
    /**
     * The same rule holds here: matrixABackup is filled in the loop over resultMatrix.length, so
     * both keep 401 entries.
     */
    public static double[] resultMatrix = new double[401];
    public static double[] matrixABackup = new double[401];

    // Editor text: '\t' at 0, lines split by '\r', '\f' at the end.
    public static char[] buffer = new char[4000];
    public static int cursorIndex;
    public static char[] tempBuffer = new char[4000];
    /**
     * These are the two markers that an empty editor text holds.
     */
    public static char[] savedChars = {'\t', '\f'};
    public static int firstPos;
    public static boolean unsetChar;
    // Phone keys 0-9; the first character is the one typed.
    public static String[] keyChars = {
        "0.-", "1", "2abc", "3def", "4ghi", "5jkl", "6mno", "7pqrs", "8tuv", "9wxyz"};

    // Fits, graphs, expression evaluation.
    public static double[] coefficients;
    public static double[] weights = new double[99];
    /**
     * The static block stores '0' + i at each index, so digits[d] is the character for the digit
     * d; for example, digits[7] is '7'.
     */
    public static char[] digits = new char[10];
    public static double[][][] classPoints = new double[100][2][5];
    // Series 1-4 (0 unused).
    public static int[] classColors = {0x000000, 0xFF0000, 0x0000FF, 0x009900, 0xFF8000};
    public static double[][] solution;
    public static char[] lineBuffer = new char[350];
    public static char[] lhsBuffer = new char[50];
    public static char[] rhsBuffer = new char[600];
    public static String lhsText;
    public static String rhsText;
    public static String expression;
    public static String valueText;
    /**
     * Unlike lhsBuffer and rhsBuffer, exprBuffer is not allocated here and stays null until other
     * code assigns it. exprLength is the same as rhsBuffer's length of 600.
     */
    public static char[] exprBuffer;
    public static int exprLength = 600;
    // '\n'-terminated lines: the value or message shown under a prompt, and a parser message.
    public static char[] outputLine = new char[100];
    public static String errorText;
    public static char[] errorLine = new char[100];

    // Periodic-table screens.
    public static int[] cellColors = new int[162];
    public static String[] cellLabels = new String[162];
    public static String[] titles = {
        "Periodic table", "Tableau p\u00e9riodique", "Periodensystem", "Tavola periodica",
        "Tabla peri\u00f3dica", "Tabela peri\u00f3dica"};
    public static String[] detailTitles = {
        "Element details", "D\u00e9tails de l'\u00e9l\u00e9ment", "Elementdetails", "Dettagli elemento",
        "Detalles del elemento", "Detalhes do elemento"};
    // The value follows these seven directly.
    public static String[] nameLabels = {"Name: ", "Nom : ", "Name: ", "Nome: ", "Nombre: ", "Nome: "};
    public static String[] numberLabels = {
        "Atomic number: ", "Num\u00e9ro atomique : ", "Ordnungszahl: ", "Numero atomico: ",
        "N\u00famero at\u00f3mico: ", "N\u00famero at\u00f4mico: "};
    public static String[] symbolLabels = {
        "Symbol: ", "Symbole : ", "Symbol: ", "Simbolo: ", "S\u00edmbolo: ", "S\u00edmbolo: "};
    public static String[] seriesLabels = {"Series: ", "Famille : ", "Gruppe: ", "Serie: ", "Serie: ", "S\u00e9rie: "};
    public static String[] configLabels = {
        "Configuration: ", "Configuration : ", "Konfiguration: ", "Configurazione: ",
        "Configuraci\u00f3n: ", "Configura\u00e7\u00e3o: "};
    public static String[] oxidationLabels = {
        "Oxidation states: ", "\u00c9tats d'oxydation : ", "Oxidationsstufen: ", "Stati di ossidazione: ",
        "Estados de oxidaci\u00f3n: ", "Estados de oxida\u00e7\u00e3o: "};
    public static String[] structureLabels = {
        "Crystal structure: ", "Structure cristalline : ", "Kristallstruktur: ", "Struttura cristallina: ",
        "Estructura cristalina: ", "Estrutura cristalina: "};
    // The code appends "(unit): " to these eleven.
    public static String[] massLabels = {
        "Atomic mass ", "Masse atomique ", "Atommasse ", "Massa atomica ", "Masa at\u00f3mica ", "Massa at\u00f4mica "};
    public static String[] meltingLabels = {
        "Melting point ", "Point de fusion ", "Schmelzpunkt ", "Punto di fusione ", "Punto de fusi\u00f3n ",
        "Ponto de fus\u00e3o "};
    public static String[] boilingLabels = {
        "Boiling point ", "Point d'\u00e9bullition ", "Siedepunkt ", "Punto di ebollizione ",
        "Punto de ebullici\u00f3n ", "Ponto de ebuli\u00e7\u00e3o "};
    public static String[] electronegativityLabels = {
        "Electronegativity ", "\u00c9lectron\u00e9gativit\u00e9 ", "Elektronegativit\u00e4t ", "Elettronegativit\u00e0 ",
        "Electronegatividad ", "Eletronegatividade "};
    public static String[] densityLabels = {"Density ", "Densit\u00e9 ", "Dichte ", "Densit\u00e0 ", "Densidad ", "Densidade "};
    public static String[] ionizationLabels = {
        "Ionization energy ", "\u00c9nergie d'ionisation ", "Ionisierungsenergie ", "Energia di ionizzazione ",
        "Energ\u00eda de ionizaci\u00f3n ", "Energia de ioniza\u00e7\u00e3o "};
    public static String[] specificHeatLabels = {
        "Specific heat ", "Chaleur sp\u00e9cifique ", "Spezifische W\u00e4rme ", "Calore specifico ",
        "Calor espec\u00edfico ", "Calor espec\u00edfico "};
    public static String[] volumeLabels = {
        "Atomic volume ", "Volume atomique ", "Atomvolumen ", "Volume atomico ", "Volumen at\u00f3mico ",
        "Volume at\u00f4mico "};
    public static String[] fusionLabels = {
        "Heat of fusion ", "Chaleur de fusion ", "Schmelzw\u00e4rme ", "Calore di fusione ", "Calor de fusi\u00f3n ",
        "Calor de fus\u00e3o "};
    public static String[] conductivityLabels = {
        "Thermal conductivity ", "Conductivit\u00e9 thermique ", "W\u00e4rmeleitf\u00e4higkeit ", "Conducibilit\u00e0 termica ",
        "Conductividad t\u00e9rmica ", "Condutividade t\u00e9rmica "};
    public static String[] vaporizationLabels = {
        "Heat of vaporization ", "Chaleur de vaporisation ", "Verdampfungsw\u00e4rme ",
        "Calore di vaporizzazione ", "Calor de vaporizaci\u00f3n ", "Calor de vaporiza\u00e7\u00e3o "};

    // Texts in six languages.
    public static String[] errorTexts = {
        "Calculation error", "Erreur de calcul", "Rechenfehler", "Errore di calcolo", "Error de c\u00e1lculo",
        "Erro de c\u00e1lculo"};
    public static String[] resultTitles = {"Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado"};
    public static String[] errorTitles = {"Error", "Erreur", "Fehler", "Errore", "Error", "Erro"};
    public static String[] keypadTitles = {"Matrix", "Matrice", "Matrix", "Matrice", "Matriz", "Matriz"};
    public static String[] waitTexts = {
        "Please wait...", "Patientez...", "Bitte warten...", "Attendere...", "Espere...", "Aguarde..."};
    public static String[] regressionTitles = {
        "Regression", "R\u00e9gression", "Regression", "Regressione", "Regresi\u00f3n", "Regress\u00e3o"};
    public static String[] interpolationTitles = {
        "Interpolation", "Interpolation", "Interpolation", "Interpolazione", "Interpolaci\u00f3n", "Interpola\u00e7\u00e3o"};
    public static String[] graphTitles = {
        "Statistics", "Statistiques", "Statistik", "Statistica", "Estad\u00edstica", "Estat\u00edstica"};
    public static String[] matrixTitles = {"Matrix", "Matrice", "Matrix", "Matrice", "Matriz", "Matriz"};
    // Prompt captions: the typed text follows them.
    public static String[] countLabels = {
        "Num. of points: ", "Nb de points : ", "Anz. Punkte: ", "Num. punti: ", "N\u00fam. de puntos: ",
        "N\u00fam. de pontos: "};
    public static String[] degreeLabels = {
        "Degree (2-9): ", "Degr\u00e9 (2-9) : ", "Grad (2-9): ", "Grado (2-9): ", "Grado (2-9): ", "Grau (2-9): "};
    public static String[] infoCaptions = {"Info: ", "Info : ", "Info: ", "Info: ", "Info: ", "Info: "};
    // Titles: editPrefixes + separators + "matrix A"; resultPrefixes + separators + "A+B" (or
    // operationLabels + separators + "A").
    public static String[] editPrefixes = {"Edit", "Saisie", "Eingabe", "Modifica", "Editar", "Editar"};
    public static String[] resultPrefixes = {
        "Result:", "R\u00e9sultat :", "Ergebnis:", "Risultato:", "Resultado:", "Resultado:"};
    public static String[] separators = {" ", " ", " ", " ", " ", " "};
    public static String[] operationLabels = {
        "transpose", "transpos\u00e9e", "Transponierte", "trasposta", "traspuesta", "transposta"};
    public static String[] columnPrefix = {"Col", "Col", "Sp", "Col", "Col", "Col"};
    public static String[] headerText = {"Data", "Donn\u00e9es", "Daten", "Dati", "Datos", "Dados"};
    // Matrix error box: title line, text line, hint line.
    public static String[] notSquareTitle = {
        "Matrix A is not square", "La matrice A n'est pas carr\u00e9e", "Matrix A ist nicht quadratisch",
        "La matrice A non \u00e8 quadrata", "La matriz A no es cuadrada", "A matriz A n\u00e3o \u00e9 quadrada"};
    public static String[] notSquareText = {
        "It needs n x n values, n >= 2.", "Il faut n x n valeurs, n >= 2.", "N\u00f6tig: n x n Werte, n >= 2.",
        "Servono n x n valori, n >= 2.", "Se necesitan n x n valores, n >= 2.", "S\u00e3o precisos n x n valores, n >= 2."};
    public static String[] sizeMismatchTitle = {
        "Sizes of A and B differ", "Tailles de A et B diff\u00e9rentes", "A und B passen nicht",
        "Dimensioni di A e B diverse", "Tama\u00f1os de A y B distintos", "Tamanhos de A e B diferentes"};
    public static String[] sizeMismatchText = {
        "B needs as many rows as A.", "B doit avoir autant de lignes que A.", "B braucht so viele Zeilen wie A.",
        "B deve avere tante righe quante A.", "B necesita tantas filas como A.", "B precisa de tantas linhas quanto A."};
    public static String[] errorHint = {
        "Correct the data and retry.", "Corrigez les donn\u00e9es.", "Bitte Daten korrigieren.", "Correggere i dati.",
        "Corrija los datos.", "Corrija os dados."};
    public static String[] nonLinearTitle = {
        "Non-linear fit", "Ajust. non lin\u00e9aire", "Nichtlinear", "Non lineare", "Ajuste no lineal",
        "Ajuste n\u00e3o linear"};
    // Fit refused; the code appends "!!".
    public static String[] errorMessages = {
        "Too few points", "Pas assez de points", "Zu wenige Punkte", "Punti insufficienti", "Faltan puntos",
        "Pontos insuficientes"};
    public static String[] highDegreeErrors = {
        "Too few points (min. 3)", "Pas assez de points (min. 3)", "Zu wenige Punkte (min. 3)",
        "Punti insufficienti (min. 3)", "Faltan puntos (m\u00edn. 3)", "Pontos insuficientes (m\u00edn. 3)"};
    public static String[] lowDegreeErrors = {
        "Too few points (min. 2)", "Pas assez de points (min. 2)", "Zu wenige Punkte (min. 2)",
        "Punti insufficienti (min. 2)", "Faltan puntos (m\u00edn. 2)", "Pontos insuficientes (m\u00edn. 2)"};
    // Home buttons [language][button]: 0 Statistics, 1 Regression, 2 Interpolation, 3 Matrix, 4 Back,
    // 5 Forward.
    public static String[][] buttonLabels = {
        {"Statistics", "Regression", "Interpolation", "Matrix", "Back", "Forward"},
        {"Statistiques", "R\u00e9gression", "Interpolation", "Matrice", "Retour", "Suivant"},
        {"Statistik", "Regression", "Interpolation", "Matrix", "Zur\u00fcck", "Weiter"},
        {"Statistica", "Regressione", "Interpolazione", "Matrice", "Indietro", "Avanti"},
        {"Estad\u00edstica", "Regresi\u00f3n", "Interpolaci\u00f3n", "Matriz", "Atr\u00e1s", "Adelante"},
        {"Estat\u00edstica", "Regress\u00e3o", "Interpola\u00e7\u00e3o", "Matriz", "Voltar", "Avan\u00e7ar"}};
    /**
     * Unlike the other titles, this one is a single string and not indexed by language.
     */
    public static String demoTitle = "Demo mode";
    public static String randomCode;
    /**
     * Holds 33 characters: the 26 capital letters followed by the digits 0 to 6.
     */
    public static char[] codeChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456".toCharArray();

    // Soft-key menus [item][menu][language]; menus 0 Regression, 1 Matrix, 2 Interpolation,
    // 3 Statistics; "" below a menu's last item.
    public static String[][][] menuItems = new String[11][4][6];

    // Licence values: not in the code, so they are left unset.
    public static String expectedModel;
    public static String expectedPlatform;

    static {
        // Both fonts come from Font.getFont with the system face and plain style, at medium and
        // small size.
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // The loop runs over all 901 cells.
        for (int i = 0; i < cellTexts.length; i++) {
            cellTexts[i] = "\t\f";
            textOffsets[i] = 2;
            cursorOffsets[i] = 2;
        }
        for (int i = 0; i < cellTextsBackup.length; i++) {
            cellTextsBackup[i] = "\t\f";
        }
        for (int i = 0; i < matrixA.length; i++) {
            matrixA[i] = Double.NaN;
            matrixB[i] = Double.NaN;
        }
        for (int i = 0; i < resultMatrix.length; i++) {
            resultMatrix[i] = Double.NaN;
            matrixABackup[i] = Double.NaN;
        }
        // These two writes give the editor buffer the empty form, tab then form feed, before any
        // typing.
        buffer[0] = '\t';
        buffer[1] = '\f';
        outputLine[0] = '\n';
        errorLine[0] = '\n';
        for (int i = 0; i < digits.length; i++) {
            digits[i] = (char) ('0' + i);
        }

        // Every slot is set to "" first, because setMenu replaces only the rows it is given; the
        // rows left over stay "" and mark the end of each menu.
        for (int i = 0; i < menuItems.length; i++) {
            for (int j = 0; j < menuItems[i].length; j++) {
                for (int k = 0; k < 6; k++) {
                    menuItems[i][j][k] = "";
                }
            }
        }
        // The Regression menu gets seven items, with Exit as its last.
        setMenu(0, new String[][] {
            {"Plot data", "Tracer les donn\u00e9es", "Daten zeichnen", "Traccia dati", "Trazar datos", "Tra\u00e7ar dados"},
            {"New table", "Nouveau tableau", "Neue Tabelle", "Nuova tabella", "Nueva tabla", "Nova tabela"},
            {"Num. of parameters", "Nb de param\u00e8tres", "Anz. Parameter", "Num. parametri", "N\u00fam. de par\u00e1metros",
                "N\u00fam. de par\u00e2metros"},
            {"Degree", "Degr\u00e9", "Grad", "Grado", "Grado", "Grau"},
            {"Function list", "Liste des fonctions", "Funktionsliste", "Elenco funzioni", "Lista de funciones",
                "Lista de fun\u00e7\u00f5es"},
            {"Fit result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado"},
            {"Exit", "Quitter", "Beenden", "Esci", "Salir", "Sair"}});
        // The Matrix menu gets ten items, the most of the four, which leaves one blank row of the
        // eleven.
        setMenu(1, new String[][] {
            {"Edit A", "Saisir A", "A eingeben", "Modifica A", "Editar A", "Editar A"},
            {"Edit B", "Saisir B", "B eingeben", "Modifica B", "Editar B", "Editar B"},
            {"A+B", "A+B", "A+B", "A+B", "A+B", "A+B"},
            {"A-B", "A-B", "A-B", "A-B", "A-B", "A-B"},
            {"A*B", "A*B", "A*B", "A*B", "A*B", "A*B"},
            {"Inverse 1/A", "Inverse 1/A", "Inverse 1/A", "Inversa 1/A", "Inversa 1/A", "Inversa 1/A"},
            {"Transpose", "Transpos\u00e9e", "Transponierte", "Trasposta", "Traspuesta", "Transposta"},
            {"Determinant", "D\u00e9terminant", "Determinante", "Determinante", "Determinante", "Determinante"},
            {"B/A", "B/A", "B/A", "B/A", "B/A", "B/A"},
            {"Exit", "Quitter", "Beenden", "Esci", "Salir", "Sair"}});
        setMenu(2, new String[][] {
            {"Plot data", "Tracer les donn\u00e9es", "Daten zeichnen", "Traccia dati", "Trazar datos", "Tra\u00e7ar dados"},
            {"Num. of points", "Nb de points", "Anz. Punkte", "Num. punti", "N\u00fam. de puntos", "N\u00fam. de pontos"},
            {"Exit", "Quitter", "Beenden", "Esci", "Salir", "Sair"}});
        setMenu(3, new String[][] {
            {"Graph 1", "Graphique 1", "Diagramm 1", "Grafico 1", "Gr\u00e1fico 1", "Gr\u00e1fico 1"},
            {"Graph 2", "Graphique 2", "Diagramm 2", "Grafico 2", "Gr\u00e1fico 2", "Gr\u00e1fico 2"},
            {"Graph 3", "Graphique 3", "Diagramm 3", "Grafico 3", "Gr\u00e1fico 3", "Gr\u00e1fico 3"},
            {"Exit", "Quitter", "Beenden", "Esci", "Salir", "Sair"}});
    }

    /**
     * Everything in the class is static, so the private constructor stops any instance from being
     * made.
     */
    private DataTables() {
    }

    // Puts the items [item][language] of one menu into menuItems.
    private static void setMenu(int parMenu, String[][] parItems) {
        // Each row array is stored as it is, not copied, so menuItems[i][parMenu] is the String[6]
        // that was passed in. A menu with more than 11 items would throw
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < parItems.length; i++) {
            menuItems[i][parMenu] = parItems[i];
        }
    }
}
