package renveLio.tags;

import renveLio.io.InputStream2;

/**
 * Code 6: a character, UI16 id, the rest of the body kept as read.
 */
public class DefineBitsTag extends Tag implements CharacterDef {

	private int characterId;

	public DefineBitsTag(int length) {
		
		super(6, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		this.characterId = in.readUI16();
	}

	@Override
	public int getCharacterId() {
		
		decode(null);
		return this.characterId;
	}
}
