/*
 * Reads a bit-packed color transform from a stream and writes it back with the same field order.
 * The constructor parses two flags, a 4-bit field width and the optional add and multiply
 * channels. serialize emits the same fields through an OutputBitStream and caches the bytes, so
 * later calls return the first result.
 */
package renveLio.geom;

import renveLio.io.InputStream2;
import renveLio.io.bits.OutputBitStream;

/**
 * Bit-packed color transform record
 */
public final class ColorTransform {
    /** Have the multiplication record */
    private boolean hasScale;

    /** Have the addition record */
    private boolean hasAdd;

    /** Size of all fields in this structure */
    private int nBits;

    /** Addition record fields */
    private int addRed, addGreen, addBlue, addAlpha;

    /** Multiplication record fields */
    private int multRed, multGreen, multBlue, multAlpha;

    /** Extended format with alpha values */
    private final boolean hasAlpha;

    /** Length, in bytes once the constructor is done */
    private int length;

    /** Padding so it is byte-aligned */
    private final int padding;

    /** Accumulated data */
    private byte[] data;

    public ColorTransform(final InputStream2 in, final boolean hasAlpha)
    {
        // Resets the bit state so the two flags are read from the start of a fresh byte rather
        // than from the middle of an earlier bit read.
        in.resetBits();
        this.hasScale = in.readFlag();
        this.hasAdd   = in.readFlag();
        // The 4-bit width allows 0 to 15 bits, and every channel that follows uses it, add and
        // multiply alike.
        this.nBits    = (int) in.readUBits(4);
        this.length   = 6;
        this.hasAlpha = hasAlpha;

        // Add channels are read before multiply channels even though the scale flag comes first,
        // and serialize keeps this order.
        if (this.hasAdd)
        {
            this.addRed   = (int) in.readUBits(this.nBits);
            this.addGreen = (int) in.readUBits(this.nBits);
            this.addBlue  = (int) in.readUBits(this.nBits);

            // The alpha channel exists only in the extended form that the caller selects through
            // hasAlpha.
            if (hasAlpha)
                this.addAlpha = (int) in.readUBits(this.nBits);
        }

        if (this.hasScale)
        {
            this.multRed   = (int) in.readUBits(this.nBits);
            this.multGreen = (int) in.readUBits(this.nBits);
            this.multBlue  = (int) in.readUBits(this.nBits);
            if (hasAlpha)
                this.multAlpha = (int) in.readUBits(this.nBits);
        }

        // Counts the 6 flag and width bits plus three channel widths, then rounds up to bytes:
        // nBits 5 gives 21 bits, padding 3, 24 bits, length 3.
        this.length += (3 * this.nBits);
        
        // pad to next byte
        this.padding = 8 - (this.length % 8);
        this.length  += this.padding;
        this.length  /= 8;
    }

    public final byte[] serialize()
    {
        if (this.data == null)
        {
            final OutputBitStream out = new OutputBitStream();

            out.writeBits(this.hasScale ? 1 : 0, (byte) 1);
            out.writeBits(this.hasAdd ? 1 : 0, (byte) 1);
            out.writeBits(this.nBits, (byte) 4);

            if (this.hasAdd)
            {
                out.writeBits(this.addRed, (byte) this.nBits);
                out.writeBits(this.addGreen, (byte) this.nBits);
                out.writeBits(this.addBlue, (byte) this.nBits);
                if (this.hasAlpha)
                    out.writeBits(this.addAlpha, (byte) this.nBits);
            }

            if (this.hasScale)
            {
                out.writeBits(this.multRed, (byte) this.nBits);
                out.writeBits(this.multGreen, (byte) this.nBits);
                out.writeBits(this.multBlue, (byte) this.nBits);
                if (this.hasAlpha)
                    out.writeBits(this.multAlpha, (byte) this.nBits);
            }

            this.data = out.toByteArray();
        }

        return this.data;
    }
}
