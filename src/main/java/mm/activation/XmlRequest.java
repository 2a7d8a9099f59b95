/*
 * Holds a target URL and a list of preformatted <name>value</name> elements that addParam appends
 * in call order. toBytes wraps the elements in an XML declaration and a <request> root and encodes
 * the result as UTF-8 for sending. toXmlString returns the same text as a string. extractValue
 * works in the other direction, pulling one tag's text out of a ResponseMessage.
 */
package mm.activation;

import iptv.debug.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class XmlRequest {
	
	// public fields
	public String url;
	
	public Vector elements = new Vector();
	
	// public constructor
	public XmlRequest(String url) {
		this.url = url;
	}
	
	// static methods
	// Returns the text inside <param>...</param> and removes that element from the message text.
	public static String extractValue(String param, ResponseMessage responseMessage) {  
		 String value = "";  
		 // Tag names are lowercased, and only the first occurrence is taken and cut out. For
		 // example, text "<id>7</id><x/>" with param "ID" returns "7" and leaves "<x/>".
		 String openTag = "<" + param.toLowerCase() + ">";
		 String closeTag = "</" + param.toLowerCase() + ">";
		 if (responseMessage.text.indexOf(openTag) >= 0) {
			 value = responseMessage.text.substring(responseMessage.text.indexOf(openTag) + openTag.length(), responseMessage.text.indexOf(closeTag));
			 responseMessage.text = responseMessage.text.substring(0, responseMessage.text.indexOf(openTag)) + responseMessage.text.substring(responseMessage.text.indexOf(closeTag) + closeTag.length()); 
		 }
		 return value;
	 }
	
	// public methods
	public void addParam(String param, String value) {
		// The value is inserted as given, with no escaping.
		elements.addElement("<" + param.toLowerCase() + ">" + value + "</" + param.toLowerCase() + ">");
	}
	
	public byte[] toBytes() {
		StringBuffer s = new StringBuffer();
		s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>");
		for (int i = 0; i < elements.size(); i++) {
			s.append((String)elements.elementAt(i));
			
           DebugLog.logRaw((String)elements.elementAt(i));
           

		}
		DebugLog.logMessage("");
		s.append("</request>");
		byte bytes[];
		try {
			bytes = s.toString().getBytes("utf-8");
            
			
		} catch (UnsupportedEncodingException unsupportedencodingexception) {
			unsupportedencodingexception.printStackTrace();
			// Null is returned only if UTF-8 were unsupported, which every Java platform must
			// support.
			bytes = null;
		}
		return bytes;
	}
	
	public String toXmlString() {
		StringBuffer s = new StringBuffer();
		// The same document as toBytes, as a string.
		s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request>");
		for (int i = 0; i < elements.size(); i++) {
			s.append((String)elements.elementAt(i));
		}
		s.append("</request>");
		return s.toString();
	}

}
