/*
 * Decodes a font body lazily into an id, glyph outlines and glyph bounds, and writes that same
 * layout back from those fields. Each getter calls decode(null) first, so the body is parsed once,
 * on first access. Codes 102 and 103 reuse read and write here, then add their own fields after
 * the glyph bounds.
 */
package renveLio.tags;

import java.io.ByteArrayOutputStream;

import renveLio.geom.Rect;
import renveLio.io.InputStream2;
import renveLio.swf.data.ConstantPool;
import renveLio.tags.geom.outline.ShapeWithStyleTag;
import renveLio.util.ByteCodec;

/**
 * Code 101: a font: UI16 id, UI16 glyph count n, n glyph outlines (ShapeWithStyleTag), n glyph
 * bounds (RECT).
 */
public class FontTag extends Tag implements CharacterDef {

	private int characterId;
	private ShapeWithStyleTag[] glyphShapes;
	private Rect[] glyphBounds;

	public FontTag(int length) {
		
		this(101, length);
	}

	protected FontTag(int code, int length) {
		
		super(code, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		this.characterId = in.readUI16();
		// One UI16 count sizes both arrays, so outlines and bounds pair up by index; a count of 0
		// leaves both empty.
		this.glyphShapes = new ShapeWithStyleTag[in.readUI16()];
		this.glyphBounds = new Rect[this.glyphShapes.length];
		
		for (int i = 0; i < this.glyphShapes.length; i++)
			this.glyphShapes[i] = ShapeWithStyleTag.read(in);
		
		for (int i = 0; i < this.glyphBounds.length; i++)
			this.glyphBounds[i] = in.readRect();
	}

	@Override
	protected byte[] write(ConstantPool pool) {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// The cast to short keeps the low 16 bits, matching the UI16 the id was read from.
		out.writeBytes(ByteCodec.encodeShort((short) this.characterId));
		out.writeBytes(ByteCodec.encodeShort((short) this.glyphShapes.length));
		
		for (ShapeWithStyleTag shape : this.glyphShapes)
			out.writeBytes(shape.toBytes());
		
		for (Rect bounds : this.glyphBounds)
			out.writeBytes(bounds.toBytes());
		
		return out.toByteArray();
	}

	@Override
	public int getCharacterId() {
		
		decode(null);
		return this.characterId;
	}

	public ShapeWithStyleTag[] getGlyphShapes() {
		
		decode(null);
		return this.glyphShapes;
	}

	public Rect[] getGlyphBounds() {
		
		decode(null);
		return this.glyphBounds;
	}
}
