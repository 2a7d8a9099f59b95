package iptv.xml;

/**
 * A table asset that is not well-formed XML, or a reader used without input. Checked, and not an
 * IOException, so a parse error reaches the loaders' callers rather than their I/O catches.
 */
public class XmlParseException extends Exception {

    public XmlParseException(String message) {
        super(message);
    }

    /**
     * The parser's exception stays reachable as the cause.
     */
    public XmlParseException(Throwable cause) {
        super(cause);
    }
}
