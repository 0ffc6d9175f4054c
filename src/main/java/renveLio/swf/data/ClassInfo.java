package renveLio.swf.data;

import java.util.ArrayList;
import java.util.List;

import renveLio.tags.CharacterDef;
import renveLio.tags.PlaceRefTag;
import renveLio.tags.ReferencingTag;

/**
 * The links of one character, filled by the full pass: the tags that place it, the tags that name
 * it, and the id of each referrer (0, -1 or a character id).
 */
public class ClassInfo {

	public final List<PlaceRefTag> placers = new ArrayList<>();
	public final List<ReferencingTag> references = new ArrayList<>();
	public final List<Integer> referrerIds = new ArrayList<>();

	/**
	 * The character is the key under which this is kept in ConstantPool.definitions.
	 */
	public ClassInfo(CharacterDef character) {
	}
}
