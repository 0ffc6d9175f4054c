/*
 * Holds a rectangle as four signed values that share one bit width, and encodes it as a 5-bit
 * width followed by xMin, xMax, yMin and yMax, each written with that width. The encoded bytes are
 * cached until divide changes the values. divide shrinks the rectangle and recomputes the width so
 * that toBytes stays consistent. toString prints the position and size, each divided by 20.
 */
package renveLio.geom;

import renveLio.io.bits.OutputBitStream;

public final class Rect {

    /**
     * Rectangle elements
     */
    private int nBits;
    private long xMax;
    private long yMax;
    private long xMin;
    private long yMin;

    private byte[] encoded;

    public Rect(final int nBits, final long xMin,
            final long xMax, final long yMin, final long yMax) {
        this.nBits = nBits;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }
    


    /**
     * The field order here sets the encoded layout, and the cache is cleared only by divide.
     */
    public final byte[] toBytes() {
        if (this.encoded == null) {
            final OutputBitStream outputBits = new OutputBitStream();
            outputBits.writeBits(this.nBits, (byte) 5);

            outputBits.writeBits(this.xMin, (byte) this.nBits);
            outputBits.writeBits(this.xMax, (byte) this.nBits);

            outputBits.writeBits(this.yMin, (byte) this.nBits);
            outputBits.writeBits(this.yMax, (byte) this.nBits);
            encoded = outputBits.toByteArray();
        }

        return this.encoded;
    }
    
    /**
     * Each value is divided in float and rounded, then the width is set to fit the largest
     * magnitude plus one sign bit. Example: xMax 11000 and yMax 8000 with minimums 0 and d 20 give
     * 550 and 400, so the width is ceil(log2 551) + 1 = 11.
     */
    public final void divide(final int d) {
        this.encoded = null;
        
        this.xMin = Math.round((float) this.xMin / d);
        this.yMin = Math.round((float) this.yMin / d);
        this.xMax = Math.round((float) this.xMax / d);
        this.yMax = Math.round((float) this.yMax / d);

        // max starts at 0, so an all-zero rectangle gets ceil(log2 1) + 1 = 1 bit.
        long max = 0;
        if (max < Math.abs(this.xMax)) {
            max = Math.abs(this.xMax);
        }
        if (max < Math.abs(this.xMin)) {
            max = Math.abs(this.xMin);
        }
        if (max < Math.abs(this.yMax)) {
            max = Math.abs(this.yMax);
        }
        if (max < Math.abs(this.yMin)) {
            max = Math.abs(this.yMin);
        }

        this.nBits = (int) (Math.ceil(Math.log(max + 1d) / Math.log(2d)));
        this.nBits++;
    }


    public final long getXMax() {
        return this.xMax;
    }

    public final long getYMax() {
        return this.yMax;
    }
    @Override
    public final String toString() {
        // Prints xMin, yMin, width and height, each divided by 20: xMin 0, xMax 11000 gives a
        // width of 550.
        return String.format("%f %f %f %f", (float) this.xMin / 20f,
                (float) this.yMin / 20f, 
                (float) (this.xMax - this.xMin) / 20f,
                (float) (this.yMax - this.yMin) / 20f);
    }

    /**
     * Lists the raw stored values and the bit width without any division.
     */
    public final String describe() {
        final StringBuilder outputString = new StringBuilder();
      
        outputString.append("nBits: ").append(this.nBits).append(" | ");

        outputString.append("xMin: ").append(this.xMin).append(" | ");
        outputString.append("xMax: ").append(this.xMax).append(" | ");
        outputString.append("yMin: ").append(this.yMin).append(" | ");
        outputString.append("yMax: ").append(this.yMax);

        return outputString.toString();
    }


}
