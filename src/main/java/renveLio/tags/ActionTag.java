package renveLio.tags;

import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.swf.data.ConstantPool;
import renveLio.util.ByteCodec;

/**
 * Code 100: an action on a character: UI16 character id, UI8 flags (1 primary, 2 secondary,
 * 4 scalable), SI32 primary operand if 1, SI32 secondary operand if 2.
 */
public class ActionTag extends Tag implements ReferencingTag {

	private int characterId;
	private int flags;
	private int primary;
	private int secondary;

	public ActionTag(int length) {
		
		super(100, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		this.characterId = in.readUI16();
		this.flags = in.readUI8();
		
		if ((this.flags & 1) != 0)
			this.primary = (int) in.readUI32();
		
		if ((this.flags & 2) != 0)
			this.secondary = (int) in.readUI32();
	}

	@Override
	protected byte[] write(ConstantPool pool) {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		out.writeBytes(ByteCodec.encodeShort((short) this.characterId));
		out.write(this.flags);
		
		if ((this.flags & 1) != 0)
			out.writeBytes(ByteCodec.intToBytes(this.primary));
		
		if ((this.flags & 2) != 0)
			out.writeBytes(ByteCodec.intToBytes(this.secondary));
		
		return out.toByteArray();
	}

	/**
	 * Reads the operands from the body, once.
	 */
	public void resolveConstants(ConstantPool pool) {
		
		decode(pool);
	}

	public boolean hasPrimaryOperand() {
		
		decode(null);
		return (this.flags & 1) != 0;
	}

	public boolean hasSecondaryOperand() {
		
		decode(null);
		return (this.flags & 2) != 0;
	}

	/**
	 * Flag 4, with an operand present.
	 */
	public boolean hasScalableOperand() {
		
		decode(null);
		return (this.flags & 4) != 0 && (this.flags & 3) != 0;
	}

	/**
	 * Each present operand becomes itself divided by s, rounded half up.
	 */
	public void scale(int s) {
		
		if (hasPrimaryOperand())
			this.primary = Math.round(this.primary / (float) s);
		
		if (hasSecondaryOperand())
			this.secondary = Math.round(this.secondary / (float) s);
	}

	@Override
	public int[] getReferences() {
		
		decode(null);
		return new int[] { this.characterId };
	}
}
