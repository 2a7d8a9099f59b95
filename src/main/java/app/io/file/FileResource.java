/*
 * Writes to a local file named by a file: URI, turning the string into a File before any stream is
 * opened.
 */
package app.io.file;

import app.io.stream.types.ManagedChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

public class FileResource implements ManagedChannel {
	
	private File file;
	private boolean append;

	public FileResource(File file) {
		this.file = file;
		this.append = true;
	}

	public FileResource(String path) {
		this(toFile(path));
	}

	public final static File toFile(String path) {
		URI uri = URI.create(path);
		return new File(uri);
	}
	
	@Override
	public OutputStream openOutputStream() throws IOException {
		return openOutputStreamAt(0);
	}

	/**
	 * Offset 0 truncates the file. A nonzero offset below the current length opens in append mode,
	 * so writes still go to the end. Any other offset throws.
	 */
	public OutputStream openOutputStreamAt(long offset) throws IOException {
		boolean appendData;
		if (offset == 0) {
			appendData = false;
		} else {
			if (offset < file.length()) {
				appendData = true;
			} else {
				throw new IOException("offsets not supported");
			}
		}
		return new FileOutputStream(file, appendData);
	}
}
