/*
 * Turns a numeric tag code into a new tag object of the matching class, passing the body length
 * along. Code 1 gets a plain Tag, and any code not listed gets an UnknownTag that keeps the code.
 */
package renveLio.factory.tags;

import renveLio.tags.ActionTag;
import renveLio.tags.BackgroundColorTag;
import renveLio.tags.ButtonTag;
import renveLio.tags.Container;
import renveLio.tags.DefineBitsTag;
import renveLio.tags.DefineSoundTag;
import renveLio.tags.DoAbcTag;
import renveLio.tags.DoActionTag;
import renveLio.tags.EndTag;
import renveLio.tags.ExportTag;
import renveLio.tags.FontTag;
import renveLio.tags.PlaceObjectTag;
import renveLio.tags.PlaceableTag;
import renveLio.tags.ProtectTag;
import renveLio.tags.ReflectTag;
import renveLio.tags.SceneLabelsTag;
import renveLio.tags.SpriteTag;
import renveLio.tags.SymbolClassTag;
import renveLio.tags.SymbolTag;
import renveLio.tags.Tag;
import renveLio.tags.TextTag;
import renveLio.tags.UnknownTag;

/**
 * Creates the tag class of a code; a code without one gives an UnknownTag.
 */
public final class TagFactory {

	/**
	 * Only the static create method is used, so no instances are made.
	 */
	private TagFactory() { }

	public static Tag create(int type, int length) {
		
		// Negative or unlisted codes fall through to default and are not rejected.
		switch (type) {
		// EndTag is the one class built without the length.
		case 0: return new EndTag();
		// Code 1 has no class of its own, so a base Tag records both the code and the length.
		case 1: return new Tag(1, length);
		case 6: return new DefineBitsTag(length);
		case 9: return new BackgroundColorTag(length);
		case 14: return new DefineSoundTag(length);
		case 39: return new Container(length);
		case 41: return new SymbolTag(length);
		case 43: return new PlaceObjectTag(length);
		case 56: return new ExportTag(length);
		case 69: return new ReflectTag(length);
		case 72: return new DoActionTag(length);
		case 76: return new SymbolClassTag(length);
		case 82: return new DoAbcTag(length);
		case 86: return new SceneLabelsTag(length);
		case 100: return new ActionTag(length);
		case 101: return new FontTag(length);
		case 102: return new ButtonTag(length);
		case 103: return new SpriteTag(length);
		case 104: return new TextTag(length);
		case 105: return new PlaceableTag(length);
		case 255: return new ProtectTag(length);
		// The code is passed on so the tag still knows its own type.
		default: return new UnknownTag(type, length);
		}
	}
}
