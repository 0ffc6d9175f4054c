package renveLio.tags;

import java.util.List;

import renveLio.io.InputStream2;
import renveLio.swf.data.ConstantPool;

/**
 * Code 43: one placement record, whose parent is this tag; it places and refers to the record's
 * character.
 */
public class PlaceObjectTag extends Tag implements PlaceRefTag, MovieTag {

	private renveLio.geom.PlaceObjectTag record;

	public PlaceObjectTag(int length) {
		
		this(43, length);
	}

	protected PlaceObjectTag(int code, int length) {
		
		super(code, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		this.record = new renveLio.geom.PlaceObjectTag(in, this);
	}

	/**
	 * The record, as scaling may have changed it.
	 */
	@Override
	protected byte[] write(ConstantPool pool) {
		
		return this.record.serialize();
	}

	@Override
	public int getPlacedId() {
		
		decode(null);
		return this.record.getCharacterId();
	}

	@Override
	public int[] getReferences() {
		
		return new int[] { getPlacedId() };
	}

	@Override
	public List<renveLio.geom.PlaceObjectTag> getPlaceObjects() {
		
		decode(null);
		return List.of(this.record);
	}
}
