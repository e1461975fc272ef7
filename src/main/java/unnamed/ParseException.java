package unnamed;

// A text the Parser cannot read or a name it cannot evaluate; the message is shown.
public final class ParseException extends Exception {
    public ParseException(String parMessage) {
        super(parMessage);
    }
}
