package renveLio.tags.geom.outline.record;

import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.io.bits.OutputBitStream;
import renveLio.tags.geom.button.ButtonRecordList;
import renveLio.tags.geom.shape.ShapeTag;

/**
 * A sprite: UB[1] positioned, UB[1] has definition, then if positioned UB[5] nBits and SB[nBits]
 * x, y, padded to a byte; then, with a definition, a ShapeTag and a ButtonRecordList.
 */
public final class SpriteRecord extends ShapeRecord {

	private final boolean positioned, hasDefinition;

	private int nBits, x, y;

	/** Null without a definition */
	private final ShapeTag definitionShape;

	/** Null without a definition */
	private final ButtonRecordList definitionList;

	SpriteRecord(final InputStream2 in) {
		in.resetBits();
		this.positioned = in.readFlag();
		this.hasDefinition = in.readFlag();

		if (this.positioned) {
			this.nBits = (int) in.readUBits(5);
			this.x = (int) in.readSBits(this.nBits);
			this.y = (int) in.readSBits(this.nBits);
		}

		this.definitionShape = this.hasDefinition ? new ShapeTag(in) : null;
		this.definitionList = this.hasDefinition ? new ButtonRecordList(in) : null;
	}

	public final boolean isPositioned() {
		return this.positioned;
	}

	public final int getX() {
		return this.x;
	}

	public final void setX(final int x) {
		this.x = x;
	}

	public final int getY() {
		return this.y;
	}

	public final void setY(final int y) {
		this.y = y;
	}

	public final boolean hasDefinition() {
		return this.hasDefinition;
	}

	public final ButtonRecordList getDefinitionList() {
		return this.definitionList;
	}

	public final ShapeTag getDefinitionShape() {
		return this.definitionShape;
	}

	@Override
	public final void updateBits() {
		this.nBits = countBits(this.x, this.y);
	}

	/**
	 * Built each time, so it follows the changes of the definition's records.
	 */
	@Override
	public final byte[] toBytes() {
		final OutputBitStream bits = new OutputBitStream();
		bits.writeBits(3, (byte) 8);
		bits.writeBits(this.positioned ? 1 : 0, (byte) 1);
		bits.writeBits(this.hasDefinition ? 1 : 0, (byte) 1);

		if (this.positioned) {
			bits.writeBits(this.nBits, (byte) 5);
			bits.writeBits(this.x, (byte) this.nBits);
			bits.writeBits(this.y, (byte) this.nBits);
		}

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(bits.toByteArray());

		if (this.hasDefinition) {
			out.writeBytes(this.definitionShape.toBytes());
			out.writeBytes(this.definitionList.toBytes());
		}

		return out.toByteArray();
	}
}
