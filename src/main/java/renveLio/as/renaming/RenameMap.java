package renveLio.as.renaming;

import java.util.HashMap;
import java.util.Map;

/**
 * The new names given to original names by the renamer.
 */
public final class RenameMap {

	private static final Map<String, String> NAMES = new HashMap<String, String>();

	private RenameMap() { }

	/** The new name given to original, or null where none is given */
	public static String getName(String original) {
		
		return NAMES.get(original);
	}

	public static void setName(String original, String name) {
		
		NAMES.put(original, name);
	}
}
