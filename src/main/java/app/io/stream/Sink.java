/*
 * Marks a resource that can hand out an output stream.
 */
package app.io.stream;

import java.io.IOException;
import java.io.OutputStream;

public interface Sink extends Resource {

	public OutputStream openOutputStream() throws IOException;

}
