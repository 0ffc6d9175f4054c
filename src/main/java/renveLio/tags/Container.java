package renveLio.tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import renveLio.factory.tags.TagFactory;
import renveLio.io.InputStream2;

/**
 * Code 39, a sprite: UI16 id, UI16 frame count, then its own tags up to and with an end tag. It
 * refers to what its child tags refer to. Its body is written back as read.
 */
public class Container extends Tag implements CharacterDef, ReferencingTag {

	private int characterId;
	private final List<Tag> childTags = new ArrayList<>();

	public Container(int length) {
		
		super(39, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		this.characterId = in.readUI16();
		in.readUI16();
		
		int code, length;
		boolean longTag;
		Tag tag;
		
		do {
			
			code = in.readUI16();
			length = code & 0x3F;
			
			longTag = length == 0x3F;
			
			if (longTag)
				length = (int) in.readUI32();
			
			tag = TagFactory.create(code >>> 6, length);
			tag.setData(in.readBytes(length), longTag);
			this.childTags.add(tag);
		} while (tag.getCode() != 0);
	}

	@Override
	public int getCharacterId() {
		
		decode(null);
		return this.characterId;
	}

	@Override
	public int[] getReferences() {
		
		decode(null);
		
		return this.childTags.stream().filter(tag -> tag instanceof ReferencingTag)
				.flatMapToInt(tag -> Arrays.stream(((ReferencingTag) tag).getReferences())).toArray();
	}

	public List<Tag> getChildTags() {
		
		decode(null);
		return this.childTags;
	}
}
