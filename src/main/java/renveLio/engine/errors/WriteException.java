package renveLio.engine.errors;

/**
 * A movie could not be written.
 */
public class WriteException extends Exception {

	private static final long serialVersionUID = 1L;

	public WriteException(String message) {
		
		super(message);
	}
}
