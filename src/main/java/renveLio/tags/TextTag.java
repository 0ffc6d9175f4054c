/*
 * Decodes a text character lazily: its id, the id of the font it uses, and its glyph outlines. It
 * writes the same fields back in that order. getReferences reports the font id, so the text counts
 * as using that font, and every getter runs decode(null) first.
 */
package renveLio.tags;

import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.swf.data.ConstantPool;
import renveLio.tags.geom.outline.ShapeWithStyleTag;
import renveLio.util.ByteCodec;

/**
 * Code 104: a text: UI16 id, UI16 font id, UI16 glyph count n, n glyph outlines
 * (ShapeWithStyleTag). It refers to its font.
 */
public class TextTag extends Tag implements CharacterDef, ReferencingTag {

	private int characterId;
	private int fontId;
	private ShapeWithStyleTag[] glyphShapes;

	public TextTag(int length) {
		
		super(104, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		this.characterId = in.readUI16();
		this.fontId = in.readUI16();
		// A UI16 count of outlines; ShapeWithStyleTag.read picks the morph subclass for each from
		// its flag byte.
		this.glyphShapes = new ShapeWithStyleTag[in.readUI16()];
		
		for (int i = 0; i < this.glyphShapes.length; i++)
			this.glyphShapes[i] = ShapeWithStyleTag.read(in);
	}

	@Override
	protected byte[] write(ConstantPool pool) {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		out.writeBytes(ByteCodec.encodeShort((short) this.characterId));
		out.writeBytes(ByteCodec.encodeShort((short) this.fontId));
		// The count is taken from the array length, so it always matches the outlines written
		// next.
		out.writeBytes(ByteCodec.encodeShort((short) this.glyphShapes.length));
		
		for (ShapeWithStyleTag shape : this.glyphShapes)
			out.writeBytes(shape.toBytes());
		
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
		return new int[] { this.fontId };
	}

	public ShapeWithStyleTag[] getGlyphShapes() {
		
		decode(null);
		return this.glyphShapes;
	}
}
