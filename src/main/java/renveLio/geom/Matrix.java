/*
 * Holds a bit-packed transform: a scale flag with an optional 5-bit width and two signed values of
 * that width, a rotate flag with the same, then a 5-bit translation width and two translation
 * values, padded with zero bits to a byte boundary. The stream constructor parses these fields and
 * also keeps the exact bytes it consumed in data, so toBytes returns the input unchanged until
 * scale clears data and forces re-encoding from the fields. scale, getScaleBits and getRotateBits
 * work together to adjust values and widen the bit widths to fit them. equals and hashCode compare
 * data as well as the fields, so whether toBytes has run changes the result.
 */
package renveLio.geom;

import java.util.Arrays;

import renveLio.io.InputStream2;
import renveLio.io.bits.OutputBitStream;

public final class Matrix {

	/**
	 * Whether matrix has scale component.
	 */
	private boolean hasScale;

	/**
	 * Number of bits per x and y scale components.
	 */
	private int nScaleBits;

	/**
	 * Scale component of the x coordinate.
	 */
	private long scaleX;

	/**
	 * Scale component of the y coordinate.
	 */
	private long scaleY;

	/**
	 * Whether matrix has rotate component.
	 */
	private boolean hasRotate;

	/**
	 * Number of bits per x and y rotate components.
	 */
	private int nRotateBits;

	/**
	 * Rotate component of the x coordinate.
	 */
	private long rotateX;

	/**
	 * Rotate component of the y coordinate.
	 */
	private long rotateY;

	/**
	 * Number of bits per x and y translation components.
	 */
	private int nTranslateBits;

	/**
	 * Translation component of the x coordinate.
	 */
	private long translateX;

	/**
	 * Translation component of the y coordinate.
	 */
	private long translateY;

	private byte[] data;

	/**
	 * bitPointer counts the bits consumed so the padding to the next byte can be read off. With no
	 * scale, no rotate and a translation width of 0 it is 1 + 1 + 5 = 7, so one padding bit is
	 * read and one byte is consumed.
	 */
	public Matrix(final InputStream2 input) {
		final int initialAvailable = input.available();
		// The mark limit is every remaining byte, so the reset below returns to the start however
		// many bytes the parse used.
		input.mark(input.available());
		input.resetBits();

		int bitPointer = 1;
		this.hasScale = input.readFlag();

		if (this.hasScale) {
			this.nScaleBits = (int) input.readUBits(5);
			bitPointer += 5;
			this.scaleX = input.readSBits(this.nScaleBits);
			this.scaleY = input.readSBits(this.nScaleBits);
			bitPointer += 2 * this.nScaleBits;
		}

		this.hasRotate = input.readFlag();
		bitPointer++;

		if (this.hasRotate) {
			this.nRotateBits = (int) input.readUBits(5);
			bitPointer += 5;
			this.rotateX = input.readSBits(this.nRotateBits);
			this.rotateY = input.readSBits(this.nRotateBits);
			bitPointer += 2 * this.nRotateBits;
		}

		this.nTranslateBits = (int) input.readUBits(5);
		bitPointer += 5;

		if (this.nTranslateBits > 0) {
			this.translateX = input.readSBits(this.nTranslateBits);
			this.translateY = input.readSBits(this.nTranslateBits);
			bitPointer += 2 * this.nTranslateBits;
		}

		final int rest = bitPointer % 8;
		if (rest > 0) {
			input.readUBits(8 - rest); // byte aligned
		}

		// The drop in available between start and end is the number of bytes parsed; after reset,
		// exactly that many raw bytes are copied into data.
		final int available = input.available();
		input.reset();
		this.data = new byte[initialAvailable - available];

		input.read(this.data);
	}

	/**
	 * A scale of 0 leaves every field at its default, so toBytes encodes two clear flags and a
	 * zero translation width, which is 7 bits padded to one zero byte. For a nonzero scale,
	 * scale(scale, false) quantizes it, and the width formula is repeated here with the same
	 * result: 2.0 gives 16 + ceil(log2 3) + 1 = 19 bits and a stored value of 2 << 16 = 131072.
	 */
	public Matrix(final float scale) {
		if (scale != 0) {
			this.scale(scale, false);
			this.nTranslateBits = 0;
			this.nScaleBits = 16 + (int) Math.ceil(Math.log(scale + 1d)
					/ Math.log(2d)) + 1;
			this.data = null;
		}
	}

	public final byte[] toBytes() {
		if (this.data != null) {
			return this.data;
		}

		final OutputBitStream outputBits = new OutputBitStream();

		int bitPointer = 0;

		// The write order mirrors the stream constructor, so parsed and rebuilt bytes share one
		// layout.
		if (this.hasScale) {
			outputBits.writeBits(1, (byte) 1);
		} else {
			outputBits.writeBits(0, (byte) 1);
		}
		bitPointer++;

		if (this.hasScale) {
			// When both scale values are zero the width field is set to 0, so no value bits are
			// written; this changes the stored width, which equals and hashCode also see.
			if (this.scaleX == 0 && this.scaleY == 0) {
				this.nScaleBits = 0;
			}

			outputBits.writeBits(this.nScaleBits, (byte) 5);
			outputBits.writeBits(this.scaleX, (byte) this.nScaleBits);
			outputBits.writeBits(this.scaleY, (byte) this.nScaleBits);

			bitPointer += 5;
			bitPointer += 2 * this.nScaleBits;
		}

		if (this.hasRotate) {
			outputBits.writeBits(1, (byte) 1);
		} else {
			outputBits.writeBits(0, (byte) 1);
		}
		bitPointer++;

		if (this.hasRotate) {
			outputBits.writeBits(this.nRotateBits, (byte) 5);
			bitPointer += 5;

			outputBits.writeBits(this.rotateX, (byte) this.nRotateBits);
			outputBits.writeBits(this.rotateY, (byte) this.nRotateBits);

			bitPointer += 2 * this.nRotateBits;
		}

		outputBits.writeBits(this.nTranslateBits, (byte) 5);
		bitPointer += 5;

		if (this.nTranslateBits > 0) {
			outputBits.writeBits(this.translateX, (byte) this.nTranslateBits);
			outputBits.writeBits(this.translateY, (byte) this.nTranslateBits);
			bitPointer += 2 * this.nTranslateBits;
		}

		// Pads with zero bits to the next byte, as the stream constructor does when reading.
		final int rest = bitPointer % 8;
		if (rest > 0) {
			outputBits.writeBits(0, (byte) (8 - rest)); // byte aligned
		}

		this.data = outputBits.toByteArray();
		return this.data;
	}

	/**
	 * Clearing data makes the next toBytes re-encode from the fields. In twips mode every present
	 * component is divided by scaleFactor and rounded, and widths are recomputed with one extra
	 * bit for the sign. In the other mode the scale and rotate values are multiplied and
	 * translation is left as it is.
	 */
	public final void scale(final float scaleFactor, boolean twips) {
		this.data = null;

		if (twips) {
			// //////////
			// Scale component
			// //////////
			if (this.hasScale) {
				this.scaleX = Math.round(this.scaleX / scaleFactor);

				this.scaleY = Math.round(this.scaleY / scaleFactor);

				this.nScaleBits = this.getScaleBits() + 1;
			} else {
				this.hasScale = true;
				// A missing scale becomes scaleFactor / 100 in 16.16 fixed point: 50 gives 0.5 *
				// 65536 = 32768, and its width is ceil(log2 32769) + 1 = 17.
				this.scaleX = (long) ((double) scaleFactor / 100d * 65536d);
				this.scaleY = (long) ((double) scaleFactor / 100d * 65536d);

				this.nScaleBits = this.getScaleBits() + 1;
			}

			// //////////
			// Rotate component
			// //////////
			if (this.hasRotate) {
				this.rotateX = Math.round(this.rotateX / scaleFactor);

				this.rotateY = Math.round(this.rotateY / scaleFactor);

				this.nRotateBits = this.getRotateBits() + 1;
			}

			// //////////
			// Translation component
			// //////////
			this.translateX = Math.round(this.translateX / scaleFactor);

			this.translateY = Math.round(this.translateY / scaleFactor);

			// Example: translation 400 and -100 divided by 20 become 20 and -5, so the larger
			// magnitude is 20 and the width is ceil(log2 21) + 1 = 6; two zero values give a width
			// of 1.
			long maxTranslate = Math.abs(this.translateX) > Math
					.abs(this.translateY) ? Math.abs(this.translateX) : Math
					.abs(this.translateY);
			this.nTranslateBits = (int) Math.ceil(Math.log(maxTranslate + 1d)
					/ Math.log(2d)) + 1;
		} else {
			// Example: a factor of 1.5 gives 16 + ceil(log2 2.5) + 1 = 19 bits.
			if (!this.hasScale) { // use scaleFactor as scale
				this.hasScale = true;
				this.nScaleBits = 16 + (int) Math.ceil(Math.log(scaleFactor
						+ 1D)
						/ Math.log(2D)) + 1;
				this.scaleX = quantize(scaleFactor, this.nScaleBits);
				this.scaleY = quantize(scaleFactor, this.nScaleBits);
			} else {
				// The compound assignment multiplies in float and narrows back to long, truncating
				// toward zero: 65536 times 1.5 gives 98304, whose width is ceil(log2 98305) + 1 =
				// 18.
				this.scaleX *= scaleFactor;
				this.scaleY *= scaleFactor;
				
				this.nScaleBits = this.getScaleBits() + 1;
			}

			if (this.hasRotate) {
				this.rotateX *= scaleFactor;
				this.rotateY *= scaleFactor;
				
				this.nRotateBits = this.getRotateBits() + 1;
			}
		}
	}
	
	/**
	 * Packs the integer part into the top nBits-16 bits and the fraction, in 16.16 fixed point, into
	 * the low 16 bits. For example, 1.5 with 19 bits gives 1 << 16 | 32768 = 98304.
	 */
	private static long quantize(float f, int nBits) {
		try {
			final int decimalPart = (int) ((f - (int) f) * 65536d);

			final OutputBitStream output = new OutputBitStream();

			// With 16 bits or fewer only the fraction is written and the integer part is dropped.
			if (nBits > 16) {
				output.writeBits((int) f, (byte) (nBits - 16));
				output.writeBits(decimalPart, (byte) 16);
			} else {
				output.writeBits(decimalPart, (byte) nBits);
			}

			final byte[] outputBytes = output.toByteArray();
			final InputStream2 input = new InputStream2(outputBytes);
			input.resetBits();

			// Reading the packed bits back as one unsigned value of nBits width joins the integer
			// and fraction parts, masked to their widths.
			final long result = input.readUBits(nBits);
			input.close();

			return result;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Returns the bits needed for the larger magnitude without a sign bit, which callers add: a
	 * magnitude of 3 gives ceil(log2 4) = 2, and 4 gives 3.
	 */
	private int getScaleBits() {
		long max = Math.abs(this.scaleX) > Math.abs(this.scaleY) ? Math
				.abs(this.scaleX) : Math.abs(this.scaleY);
		return (int) Math.ceil(Math.log(max + 1d) / Math.log(2d));
	}

	private int getRotateBits() {
		long max = Math.abs(this.rotateX) > Math.abs(this.rotateY) ? Math
				.abs(this.rotateX) : Math.abs(this.rotateY);
		return (int) Math.ceil(Math.log(max + 1d) / Math.log(2d));
	}

	/**
	 * The boolean constants match those Boolean.hashCode uses, and each long is folded as
	 * Long.hashCode does; data is included, so a matrix hashes differently before and after
	 * toBytes fills it.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(this.data);
		result = prime * result + (this.hasRotate ? 1231 : 1237);
		result = prime * result + (this.hasScale ? 1231 : 1237);
		result = prime * result + this.nRotateBits;
		result = prime * result + this.nScaleBits;
		result = prime * result + this.nTranslateBits;
		result = prime * result + (int) (this.rotateX ^ (this.rotateX >>> 32));
		result = prime * result + (int) (this.rotateY ^ (this.rotateY >>> 32));
		result = prime * result + (int) (this.scaleX ^ (this.scaleX >>> 32));
		result = prime * result + (int) (this.scaleY ^ (this.scaleY >>> 32));
		result = prime * result
				+ (int) (this.translateX ^ (this.translateX >>> 32));
		result = prime * result
				+ (int) (this.translateY ^ (this.translateY >>> 32));
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final Matrix other = (Matrix) obj;
		if (!Arrays.equals(this.data, other.data)) {
			return false;
		}
		if (this.hasRotate != other.hasRotate) {
			return false;
		}
		if (this.hasScale != other.hasScale) {
			return false;
		}
		if (this.nRotateBits != other.nRotateBits) {
			return false;
		}
		if (this.nScaleBits != other.nScaleBits) {
			return false;
		}
		if (this.nTranslateBits != other.nTranslateBits) {
			return false;
		}
		if (this.rotateX != other.rotateX) {
			return false;
		}
		if (this.rotateY != other.rotateY) {
			return false;
		}
		if (this.scaleX != other.scaleX) {
			return false;
		}
		if (this.scaleY != other.scaleY) {
			return false;
		}
		if (this.translateX != other.translateX) {
			return false;
		}
		if (this.translateY != other.translateY) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		final StringBuilder string = new StringBuilder(100);

		string.append("Matrix:\n");
		string.append("hasScale: ").append(this.hasScale ? "true" : "false");

		if (this.hasScale) {
			string.append(" | ");
			string.append("nScaleBits: ").append(this.nScaleBits).append(" | ");
			string.append("scaleX: ").append(this.scaleX).append(" | scaleY: ")
					.append(this.scaleY);
		}
		string.append("\n");

		string.append("hasRotate: ").append(
				this.hasRotate ? "true" : "false");

		if (this.hasRotate) {
			string.append("nRotateBits: ").append(this.nRotateBits)
					.append(" | ");
			string.append("rotateX: ").append(this.rotateX)
					.append(" | rotateY: ").append(this.rotateY);
		}
		string.append("\n");

		string.append("nTranslateBits: ").append(this.nTranslateBits)
				.append(" | ");
		string.append("translateX: ").append(this.translateX).append(" | ");
		string.append("translateY: ").append(this.translateY);
		string.append("\n");

		return string.toString();
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			final Throwable thrown) throws T {
		// The erased cast rethrows the original throwable unchanged, so checked exceptions from
		// the bit streams pass out of quantize undeclared.
		throw (T) thrown;
	}
}
