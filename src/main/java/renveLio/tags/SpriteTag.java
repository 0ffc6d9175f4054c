/*
 * Extends the font layout with a ShapeTag and then a ButtonRecordList, both read after the glyph
 * bounds and written back in that order. Both are built from the stream on first decode. Their
 * toBytes output is appended on each encode, so changes made through the getters reach the
 * encoding.
 */
package renveLio.tags;

import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.swf.data.ConstantPool;
import renveLio.tags.geom.button.ButtonRecordList;
import renveLio.tags.geom.shape.ShapeTag;

/**
 * Code 103: FontTag's body, then a ShapeTag (the style matrices) and a ButtonRecordList (the
 * strokes).
 */
public class SpriteTag extends FontTag {

	private ShapeTag shapeTag;
	private ButtonRecordList buttonRecords;

	public SpriteTag(int length) {
		
		super(103, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		super.read(in);
		// Must follow super.read, since the shape starts where the glyph bounds end.
		this.shapeTag = new ShapeTag(in);
		this.buttonRecords = new ButtonRecordList(in);
	}

	@Override
	protected byte[] write(ConstantPool pool) {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		out.writeBytes(super.write(pool));
		out.writeBytes(this.shapeTag.toBytes());
		out.writeBytes(this.buttonRecords.toBytes());
		
		return out.toByteArray();
	}

	public ShapeTag getShapeTag() {
		
		decode(null);
		return this.shapeTag;
	}

	public ButtonRecordList getButtonRecords() {
		
		decode(null);
		return this.buttonRecords;
	}
}
