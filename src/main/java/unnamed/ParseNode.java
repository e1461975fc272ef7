package unnamed;

import java.util.Hashtable;

// One node of a parsed expression; evaluate walks the tree.
public final class ParseNode {
    // 'n' number, 'v' variable, '=' assignment, 'u' negation, or one of + - * / ^
    private final char op;
    private final double value;
    private final String name;
    private final ParseNode left, right;
    Parser owner; // Set on the root only: its value goes to owner.lastValue.

    ParseNode(char parOp, double parValue, String parName, ParseNode parLeft, ParseNode parRight) {
        op = parOp;
        value = parValue;
        name = parName;
        left = parLeft;
        right = parRight;
    }

    // Value of the expression; variables are read from parVars (Double by name), and an
    // assignment stores its value there too.
    public double evaluate(Hashtable parVars) throws ParseException {
        double v;
        switch (op) {
        case 'n':
            v = value;
            break;
        case 'v':
            Object o = parVars == null ? null : parVars.get(name);
            if (o == null) {
                throw new ParseException("unknown name " + name);
            }
            v = ((Double) o).doubleValue();
            break;
        case '=':
            v = right.evaluate(parVars);
            if (parVars != null) {
                parVars.put(name, new Double(v));
            }
            break;
        case 'u':
            v = -left.evaluate(parVars);
            break;
        case '+':
            v = left.evaluate(parVars) + right.evaluate(parVars);
            break;
        case '-':
            v = left.evaluate(parVars) - right.evaluate(parVars);
            break;
        case '*':
            v = left.evaluate(parVars) * right.evaluate(parVars);
            break;
        case '/':
            v = left.evaluate(parVars) / right.evaluate(parVars);
            break;
        default: // '^'
            v = power(left.evaluate(parVars), right.evaluate(parVars));
        }
        if (owner != null) {
            owner.lastValue = v;
        }
        return v;
    }

    // parBase^parExp: whole exponents by repeated squaring (any sign of base, x^0 = 1), others
    // through exp and log (NaN for a negative base). CLDC has no Math.pow.
    private static double power(double parBase, double parExp) {
        if (parExp == Math.floor(parExp) && Math.abs(parExp) < 2147483648.0) {
            long n = (long) Math.abs(parExp);
            double r = 1.0, b = parBase;
            for (; n > 0; n >>= 1) {
                if ((n & 1) != 0) {
                    r *= b;
                }
                b *= b;
            }
            return parExp < 0 ? 1.0 / r : r;
        }
        if (parBase == 0.0 && parExp > 0) {
            return 0.0;
        }
        return MathUtils.exp(parExp * MathUtils.log(parBase));
    }
}
