/*
 * Serializes an action tag body as a two-byte offset, then the two header bytes read by the
 * constructor, then the body bytes. The constructor reads the header and body from the stream.
 * getEncoded builds the array on its first call and returns that same cached array on every later
 * call.
 */
package renveLio.geom;

import java.io.IOException;

import renveLio.data.Bytes;
import renveLio.engine.errors.SwfFormatException;
import renveLio.io.InputStream2;
import renveLio.swf.data.ConstantPool;
import renveLio.util.ByteCodec;

/**
 * Wraps the body of an <code>ActionTag</code>
 */
public final class ActionTagBody {
    /** Two header bytes read before the body */
    private final byte[] header;

    /** Action body */
    private final Bytes body;

    /** Accumulated data */
    private byte[] data;

    /** Offset written in the first two bytes */
    private int offset;

    public final byte[] getEncoded(final ConstantPool context)
    {
        if (this.data == null)
        {
            // A zero offset is written unchanged. Any other value is replaced by the total encoded
            // size, so a 10-byte body gives 14.
            if (this.offset != 0)
            {
                this.offset = 4 + this.body.getBytes().length;
            }

            // write new tag
            this.data = new byte[4 + this.body.getBytes().length];
            byte[] bytes = ByteCodec.encodeShort((short) this.offset);
            this.data[0] = bytes[0];
            this.data[1] = bytes[1];

            this.data[2] = this.header[0];
            this.data[3] = this.header[1];

            final byte[] bodyBytes = this.body.getBytes();
            System.arraycopy(bodyBytes, 0, this.data, 4, bodyBytes.length);
        }

        return this.data;
    }

    public ActionTagBody(final InputStream2 in, final int offset) throws IOException, SwfFormatException
    {
        this.offset = offset;

        this.header = new byte[2];
        in.read(this.header);
        this.body   = new Bytes(in);
    }
}
