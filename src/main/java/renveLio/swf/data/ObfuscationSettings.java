package renveLio.swf.data;

/**
 * Settings of the obfuscation: renaming is off until enabled.
 */
public final class ObfuscationSettings {

	private static boolean renamingEnabled;

	private ObfuscationSettings() { }

	public static boolean isRenamingEnabled() {
		
		return renamingEnabled;
	}

	public static void setRenamingEnabled(boolean enabled) {
		
		renamingEnabled = enabled;
	}
}
