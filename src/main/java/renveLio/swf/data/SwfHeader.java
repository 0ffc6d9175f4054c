package renveLio.swf.data;

import renveLio.geom.Rect;

/**
 * The header of a movie, with what the scan of its first tags finds: flags, protection and
 * background colour.
 */
public class SwfHeader {

	private char signature;
	private int swfVersion;
	private long size;
	private Rect frameSize;

	/** Filled in place by the reader */
	private final byte[] frameRate = new byte[2];

	private int frameCount;
	private long flags;
	private boolean isProtected;
	private int backgroundColor;

	public final char getSignature() {
		return this.signature;
	}

	public final void setSignature(char signature) {
		this.signature = signature;
	}

	public final int getSwfVersion() {
		return this.swfVersion;
	}

	public final void setSwfVersion(int swfVersion) {
		this.swfVersion = swfVersion;
	}

	/**
	 * The length of the whole movie, uncompressed, header included.
	 */
	public final long getSize() {
		return this.size;
	}

	public final void setSize(long size) {
		this.size = size;
	}

	public final Rect getFrameSize() {
		return this.frameSize;
	}

	public final void setFrameSize(Rect frameSize) {
		this.frameSize = frameSize;
	}

	/**
	 * The two bytes of the frame rate (fraction, then whole part), the array itself.
	 */
	public final byte[] getFrameRate() {
		return this.frameRate;
	}

	public final int getFrameCount() {
		return this.frameCount;
	}

	public final void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	public final long getFlags() {
		return this.flags;
	}

	public final void setFlags(long flags) {
		this.flags = flags;
	}

	public final boolean isProtected() {
		return this.isProtected;
	}

	public final void setProtected(boolean isProtected) {
		this.isProtected = isProtected;
	}

	/**
	 * 0xRRGGBB
	 */
	public final int getBackgroundColor() {
		return this.backgroundColor;
	}

	public final void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
