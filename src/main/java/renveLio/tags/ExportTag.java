package renveLio.tags;

/**
 * Code 56, the exported characters, laid out as code 76; it refers to the ids it exports.
 */
public class ExportTag extends SymbolClassTag implements ReferencingTag {

	public ExportTag(int length) {
		
		super(56, length);
	}

	@Override
	public int[] getReferences() {
		
		return getIds();
	}
}
