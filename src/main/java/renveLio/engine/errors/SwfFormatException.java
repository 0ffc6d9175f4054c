package renveLio.engine.errors;

import java.io.IOException;

/**
 * The data is not a movie of the expected format, or a tag's length passes its end.
 */
public class SwfFormatException extends IOException {

	private static final long serialVersionUID = 1L;

	public SwfFormatException(String message) {
		
		super(message);
	}
}
