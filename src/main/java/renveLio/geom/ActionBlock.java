/*
 * Reads a block from an InputStream2 whose first byte is a set of flags, each flag saying whether
 * an optional field follows, and writes the same layout back out in toBytes. The optional fields
 * are two 4-byte values, a 2-byte value, and a one-byte count followed by that many ClipRecord
 * entries. The constructor reads these fields in a fixed order (first, second, short value,
 * records) and toBytes writes them in that same order, so the two must be changed together.
 * skipFields moves past one block without keeping anything, skipping eight bytes per record, which
 * matches the eight bytes ClipRecord.toBytes produces. The encoded bytes are cached in data after
 * the first toBytes call.
 */
package renveLio.geom;

import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.util.ByteCodec;

public final class ActionBlock {
    private ClipRecord[] records;
    private int recordCount;
    private int first;
    private int second;
    private  int shortValue;
    private   boolean flagHigh;
    private   boolean flagMid;
    private  boolean hasRecords;
    private  boolean hasShort;
    private  boolean hasSecond;
    private  boolean hasFirst;
    /*
	 * Data for this class.
	 */
    private byte[] data;


    public ActionBlock(InputStream2 in) {
        // Bits 0x20 and 0x10 only select nothing here and are kept solely to be written back; bits
        // 0x08 to 0x01 gate the fields below, and bits 0x40 and 0x80 are not stored, so they are
        // dropped on re-encoding.
        int flags = in.readUI8();
        flagHigh = (flags & 0x20) != 0;
        flagMid = (flags & 0x10) != 0;
        hasRecords = (flags & 8) != 0;
        hasShort = (flags & 4) != 0;
        hasSecond = (flags & 2) != 0;
        hasFirst = (flags & 1) != 0;

        if (hasFirst) {
            // The cast keeps the low 32 bits, which is all toBytes writes back through intToBytes.
            first = (int) in.readUI32();
        }

        if (hasSecond) {
            second = (int) in.readUI32();
        }

        if (hasShort) {
            shortValue = in.readUI16();
        }

        if (hasRecords) {
            // toBytes writes recordCount with ByteArrayOutputStream.write(int), which keeps only
            // the low eight bits, matching this one-byte count.
            recordCount = in.readUI8();
            records = new ClipRecord[recordCount];
            for (int i = 0; i < recordCount; i++) {
                records[i] = new ClipRecord(in);

            }
        }
    }
    /**
     * Skips in the same order the constructor reads, so a change to one layout must be made in
     * both.
     */
    public static void skipFields(InputStream2 in) {
        int flags = in.readUI8();

        if ((flags & 1) != 0) {
            in.skip(4);
        }

        if ((flags & 2) != 0) {
            in.skip(4);
        }

        if ((flags & 4) != 0) {
            in.skip(2);
        }
        if ((flags & 8) != 0) {
            // The count byte is read, then eight bytes per record are skipped, so a count of 3
            // advances 24 bytes.
            in.skip(8 * in.readUI8());
        }

    }
    /**
     * Gives only the starting capacity of the output buffer; it calls toBytes on each record,
     * which also fills each record's cache. With first and the short value set and no records the
     * result is 1 + 4 + 2 = 7.
     */
    private int computeLength() {
        int length = 1;

        if (hasFirst) {
            length += 4;
        }

        if (hasSecond) {
            length += 4;
        }

        if (hasShort) {
            length += 2;
        }

        if (hasRecords) {
            length += 1;
            for (int i = 0; i < recordCount; i++) {
                length += records[i].toBytes().length;
            }
        }

        return length;
    }
    public final byte[] toBytes() {
        try {
            // No method changes the fields after construction, so the array built on the first
            // call is returned on every later call.
            if (data == null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(
                        computeLength());
                // The flag byte is rebuilt from the stored booleans rather than kept from the
                // input.
                byte flags = 0;
                if (flagHigh) {
                    flags |= 0x20;
                }
                if (flagMid) {
                    flags |= 0x10;
                }
                if (hasRecords) {
                    flags |= 8;
                }
                if (hasShort) {
                    flags |= 4;
                }
                if (hasSecond) {
                    flags |= 2;
                }
                if (hasFirst) {
                    flags |= 1;
                }
                bos.write(flags);
                if (hasFirst) {
                    bos.write(ByteCodec.intToBytes(first));
                }

                if (hasSecond) {
                    bos.write(ByteCodec.intToBytes(second));
                }

                if (hasShort) {
                    bos.write(ByteCodec.encodeShort((short)shortValue));
                }

                if (hasRecords) {
                    bos.write(recordCount);
                    // records.length equals recordCount, since the constructor sizes the array
                    // from it.
                    for (int i = 0; i < records.length; i++) {
                        bos.write(records[i].toBytes());
                    }
                }

                data = bos.toByteArray();
            }
            return data;
        } catch (Throwable thrown) {
            // OutputStream.write(byte[]) declares IOException, so the catch is needed; sneakyThrow
            // rethrows it without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged, and
        // the RuntimeException return type lets callers write throw sneakyThrow(...) so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
