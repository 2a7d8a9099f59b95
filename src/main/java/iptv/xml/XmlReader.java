package iptv.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull reader for the XML tables, over the platform's XmlPullParser. Event codes are
 * XmlPullParser's (1 = end of document, 2 = start tag, 3 = end tag).
 */
public class XmlReader {

    private XmlPullParser parser;

    /** Text of the child element read by the last nextContent(). */
    private String content;

    public void setInput(InputStream in, String encoding) throws XmlParseException {
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, encoding);
        } catch (XmlPullParserException e) {
            // After a failed setInput every read throws "no input", not a parser error.
            parser = null;
            throw new XmlParseException(e);
        }
    }

    public int getEventType() throws XmlParseException {
        try {
            return input().getEventType();
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e);
        }
    }

    public String getName() {
        return parser == null ? null : parser.getName();
    }

    public int next() throws XmlParseException, IOException {
        // Clearing content sends getText back to the parser's own text for this event.
        content = null;
        try {
            return input().next();
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e);
        }
    }

    /**
     * Moves to the next child element of the current one and reads its whole text, which
     * getText() then returns; answers 2. At the parent's end tag it answers that event (3).
     */
    public int nextContent() throws XmlParseException, IOException {
        content = null;
        try {
            // nextTag skips whitespace and throws on any other text or event, so tables must hold
            // only elements between children.
            int event = input().nextTag();
            if (event == XmlPullParser.START_TAG) {
                // nextText throws if the child has child elements of its own, and leaves the
                // parser on the child's end tag.
                content = parser.nextText();
                return XmlPullParser.START_TAG;
            }
            return event;
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e);
        }
    }

    public String getText() {
        if (content != null) {
            return content;
        }
        // Without input this answers null rather than throwing.
        return parser == null ? null : parser.getText();
    }

    private XmlPullParser input() throws XmlParseException {
        if (parser == null) {
            throw new XmlParseException("no input");
        }
        return parser;
    }
}
