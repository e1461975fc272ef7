package unnamed;

import javax.microedition.midlet.MIDlet;

// Reads "name=expression" (or a bare expression) as built for the curve plot, e.g.
// "x=+1.5*-5.0^0-0.25*-5.0^1". Operators + - * / ^ (^ binds tightest, from the right), numbers as
// Double.toString writes them, names of letters and digits. A sign binds to what follows it before
// ^ does, so "-5.0^0" is (-5.0)^0 = 1.
public final class Parser {
    // Value of the last evaluate of the tree that parse returned; NaN before that.
    public double lastValue = Double.NaN;
    private final String text;
    private final int end;
    private int pos;

    // Reads parText from parStart up to, not including, parEnd.
    public Parser(String parText, int parEnd, int parStart) {
        text = parText;
        end = parEnd;
        pos = parStart;
    }

    // Builds the tree. The MIDlet is not needed for arithmetic; the parameter keeps the caller's call.
    public ParseNode parse(MIDlet parMidlet) throws ParseException {
        ParseNode node;
        int start = pos;
        String name = readName();
        if (name != null && peek() == '=') {
            pos++;
            node = new ParseNode('=', 0.0, name, null, readSum());
        } else {
            pos = start;
            node = readSum();
        }
        if (pos < end) {
            throw new ParseException("unexpected '" + text.charAt(pos) + "' at " + pos);
        }
        node.owner = this;
        return node;
    }

    private char peek() {
        return pos < end ? text.charAt(pos) : '\0';
    }

    private ParseNode readSum() throws ParseException {
        ParseNode node = readProduct();
        for (char c = peek(); c == '+' || c == '-'; c = peek()) {
            pos++;
            node = new ParseNode(c, 0.0, null, node, readProduct());
        }
        return node;
    }

    private ParseNode readProduct() throws ParseException {
        ParseNode node = readPower();
        for (char c = peek(); c == '*' || c == '/'; c = peek()) {
            pos++;
            node = new ParseNode(c, 0.0, null, node, readPower());
        }
        return node;
    }

    private ParseNode readPower() throws ParseException {
        ParseNode node = readSigned();
        if (peek() == '^') {
            pos++;
            node = new ParseNode('^', 0.0, null, node, readPower());
        }
        return node;
    }

    private ParseNode readSigned() throws ParseException {
        char c = peek();
        if (c == '+' || c == '-') {
            pos++;
            ParseNode node = readSigned();
            return c == '-' ? new ParseNode('u', 0.0, null, node, null) : node;
        }
        if ((c >= '0' && c <= '9') || c == '.') {
            int start = pos;
            while ((c = peek()) >= '0' && c <= '9' || c == '.') {
                pos++;
            }
            if (c == 'E' || c == 'e') {
                pos++;
                if (peek() == '+' || peek() == '-') {
                    pos++;
                }
                while ((c = peek()) >= '0' && c <= '9') {
                    pos++;
                }
            }
            return number(text.substring(start, pos), start);
        }
        int start = pos;
        String name = readName();
        if (name == null) {
            throw new ParseException(pos < end ? "unexpected '" + c + "' at " + pos : "missing number");
        }
        // Double.toString's words for values without digits.
        if (name.equals("Infinity") || name.equals("NaN")) {
            return number(name, start);
        }
        return new ParseNode('v', 0.0, name, null, null);
    }

    private ParseNode number(String parText, int parAt) throws ParseException {
        try {
            return new ParseNode('n', Double.parseDouble(parText), null, null, null);
        } catch (NumberFormatException e) {
            throw new ParseException("bad number at " + parAt);
        }
    }

    // A letter followed by letters and digits, or null (pos unchanged) if none starts here.
    private String readName() {
        int start = pos;
        char c = peek();
        if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
            return null;
        }
        while ((c = peek()) >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9') {
            pos++;
        }
        return text.substring(start, pos);
    }
}
