package mm.activation;

/**
 * A server reply being read: XmlRequest.extractValue takes each element it returns out of text.
 */
public class ResponseMessage {
	/**
	 * Each element extractValue returns is cut out of this text, so it always holds only what is
	 * still unread.
	 */
	public String text;

	public ResponseMessage(String text) {
		this.text = text;
	}
}
