package renveLio.engine.errors;

import java.io.File;

/**
 * The data ended inside a read. Thrown undeclared by InputStream2; the reader of a file records
 * the file in it.
 */
public class ReadException extends Exception {

	private static final long serialVersionUID = 1L;

	private File file;

	public ReadException(String message) {
		
		super(message);
	}

	public final void setFile(File file) {
		
		this.file = file;
	}

	public final File getFile() {
		
		return this.file;
	}
}
