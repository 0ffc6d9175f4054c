/*
 * Parses a tag made of a 32-bit length, an optional flags byte and a body, and re-encodes it with
 * an id field whose width depends on the target version in the given ConstantPool. getLength and
 * getData both build the encoding lazily and share the cached array, so the context passed on the
 * first call decides the layout.
 */
package renveLio.geom;

import java.io.IOException;

import renveLio.data.Bytes;
import renveLio.engine.errors.SwfFormatException;
import renveLio.io.InputStream2;
import renveLio.swf.data.ConstantPool;
import renveLio.util.ByteCodec;

/**
 * Tag made of an id, a length, an optional flags byte and a body
 */
public final class DefineTag {
    /** Tag id */
    private final long id;

    /** Whether a flags byte follows the length */
    private final boolean hasFlags;

    /** Tag body */
    private final Bytes body;

    /** Flags if hasFlags == true */
    private byte flags = 0;

    /** Size */
    private long length;

    /** Accumulated bytes */
    private byte[] data;


    public final Bytes getBody()
    {
        return this.body;
    }

    /**
     * Before the first build this is the length read from the stream; after it, it is the full
     * encoded size including the id and length fields.
     */
    public final long getLength(ConstantPool context)
    {
        if (this.data == null)
            buildData(context);

        return this.length;
    }

    public final byte[] getData(ConstantPool context)
    {
        if (this.data == null)
            buildData(context);

        return this.data;
    }

    public DefineTag(final InputStream2 in, final long id, final boolean hasFlags) throws IOException, SwfFormatException
    {
        this.id = id;
        this.hasFlags = hasFlags;
        this.length = in.readUI32();
        // The flags byte is read only when the caller says it is present, which matches where
        // buildData writes it back.
        if (hasFlags)
            this.flags = (byte) in.read();
        this.body = new Bytes(in);
    }

    private void buildData(ConstantPool context) {
        // The payload size is recomputed from the body, plus one when a flags byte is present,
        // rather than taken from the stored length.
        length = (hasFlags ? 1 : 0 ) + body.getBytes().length;

        int i = 0;
        // Versions up to 5 use a 2-byte id and later ones a 4-byte id. With version 5, flags and a
        // 10-byte body, the result is 4 + 11 + 2 = 17 bytes.
        data = new byte[(int) (4 + length + (context.getTargetVersion() <= 5 ? 2 : 4))];
        byte[] lengthBytes = ByteCodec.intToBytes((int) length);
        byte[] idBytes = ByteCodec.intToBytes((int) id);
        if (context.getTargetVersion() <= 5)
        {
            data[i++] = idBytes[0];
            data[i++] = idBytes[1];
        }
        else
        {
            data[i++] = idBytes[0];
            data[i++] = idBytes[1];
            data[i++] = idBytes[2];
            data[i++] = idBytes[3];
        }
        
        data[i++] = lengthBytes[0];
        data[i++] = lengthBytes[1];
        data[i++] = lengthBytes[2];
        data[i++] = lengthBytes[3];
        if (hasFlags)
            data[i++] = flags;
        System.arraycopy(body.getBytes(), 0, data, i, body.getBytes().length);
        i += body.getBytes().length;
        // length now also counts the id and length fields
        length = 4 + length + (context.getTargetVersion() <= 5 ? 2 : 4);
    }
}
