package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

public class ParserTest {
    @Test
    public void evaluatesPolynomialTextAtX() throws ParseException {
        // 1.5 - 0.25 x + 1.0E-1 x^2 at x = -5.0, as the curve plot writes it; the sign binds to -5.0.
        String text = "x=+1.5*-5.0^0-0.25*-5.0^1+1.0E-1*-5.0^2\t";
        Parser parser = new Parser(text, text.indexOf('\t'), 0);
        Hashtable vars = new Hashtable();
        assertEquals(5.25, parser.parse(null).evaluate(vars), 1e-12);
        assertEquals(5.25, parser.lastValue, 1e-12);
        assertEquals(5.25, ((Double) vars.get("x")).doubleValue(), 1e-12);
    }
}
