package renveLio.tags;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import renveLio.factory.tags.TagFactory;
import renveLio.io.InputStream2;
import renveLio.swf.data.ConstantPool;
import renveLio.util.ByteCodec;

/**
 * Code 39, a sprite: UI16 id, UI16 frame count, then its own tags up to and with an end tag. It
 * refers to what its child tags refer to.
 */
public class Container extends Tag implements CharacterDef, ReferencingTag {

	private int characterId;
	private int frameCount;
	private final List<Tag> childTags = new ArrayList<>();

	public Container(int length) {
		
		super(39, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		this.characterId = in.readUI16();
		this.frameCount = in.readUI16();
		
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

	/**
	 * The id, the frame count, then each child tag encoded anew.
	 */
	@Override
	protected byte[] write(ConstantPool pool) {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		out.writeBytes(ByteCodec.encodeShort((short) this.characterId));
		out.writeBytes(ByteCodec.encodeShort((short) this.frameCount));
		
		for (Tag tag : this.childTags) {
			
			tag.encode(pool);
			out.writeBytes(tag.getData());
		}
		
		return out.toByteArray();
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
