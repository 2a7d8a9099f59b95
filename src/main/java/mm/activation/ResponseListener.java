/*
 * Callback with one method for a result string and one for an error string.
 */
package mm.activation;

public interface ResponseListener {
	void onResponse(String result);
	void onError(String error);
}
