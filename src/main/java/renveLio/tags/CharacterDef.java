package renveLio.tags;

/**
 * A tag that defines a character under an id.
 */
public interface CharacterDef {

	int getCharacterId();
}
