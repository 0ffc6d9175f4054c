/*
 * Parses and re-encodes an object placement: a flags byte, a 16-bit character id and depth, and a
 * matrix. When the owning tag is a PlaceableTag, it also holds a color transform with alpha,
 * optional filters and an optional blend mode byte. serialize caches its output. scaleMatrix
 * changes the matrix in place and drops that cache, so the next serialize reflects the change.
 * CharacterScaler uses getCharacterId to look up the placed character.
 */
package renveLio.geom;

import renveLio.io.InputStream2;
import renveLio.tags.MovieTag;
import renveLio.tags.PlaceableTag;
import renveLio.tags.geom.filter.FilterList;
import renveLio.util.ByteCodec;

/**
 * Wraps a <code>PlaceObjectTag</code>
 */
public final class PlaceObjectTag {
    /** Owning tag */
    private final MovieTag parent;

    /** Character ID */
    private final int characterId;

    /** Matrix */
    private final Matrix matrix;

    /** State button flags */
    private final boolean hasStateUp, hasStateDown, hasStateHitTest, hasStateOver;

    /** Have additional fields? */
    private boolean hasBlendMode, hasFilters;

    /** Depth */
    private final int depth;

    /** Read only when the parent is a PlaceableTag */
    private ColorTransform colorTransform;

    /** Read only when the parent is a PlaceableTag and hasFilters is set */
    private FilterList filterList;

    /** Blend mode byte */
    private byte blendModeValue;

    /** Accumulated data */
    private byte[] data;

    /**
     * Sizes the array from each part's encoded length first. It then writes the parts in the order
     * the constructor read them: flags, id, depth, matrix, color transform, filters and blend
     * byte.
     */
    public final byte[] serialize()
    {
        if (this.data == null)
        {
            if (this.data == null)
            {
                // Five fixed bytes (flags, character id, depth), then the matrix, the optional
                // color transform and filters, and one byte when hasBlendMode is set under a
                // PlaceableTag parent.
                this.data = new byte[5
                        + this.matrix.toBytes().length
                        + (this.colorTransform != null ? this.colorTransform.serialize().length : 0)
                        + (this.filterList != null ? this.filterList.toBytes().length : 0)
                        + (hasBlendMode && this.parent instanceof PlaceableTag ? 1 : 0)
                ];

                // set flags
                byte flags = 0;

                // Bit 5 is blend mode, 4 filters, 3 hit test, 2 down, 1 over and 0 up, the same
                // positions the constructor decodes. For example, blend mode plus up gives 0x21.
                if (this.hasBlendMode)
                    flags |= (1 << 5);
                if (this.hasFilters)
                    flags |= (1 << 4);
                if (this.hasStateDown)
                    flags |= (1 << 2);
                if (this.hasStateHitTest)
                    flags |= (1 << 3);
                if (this.hasStateOver)
                    flags |= (1 << 1);
                if (this.hasStateUp)
                    flags |= 1;

                this.data[0] = flags;

                // The id and the depth are narrowed to short, so only their low 16 bits reach the
                // two bytes each one occupies.
                byte[] bytes = ByteCodec.encodeShort((short) this.characterId);
                this.data[1] = bytes[0];
                this.data[2] = bytes[1];

                bytes = ByteCodec.encodeShort((short) this.depth);
                this.data[3] = bytes[0];
                this.data[4] = bytes[1];

                // The matrix starts at offset 5, right after the fixed flags, id and depth fields.
                System.arraycopy(this.matrix.toBytes(), 0, this.data, 5, this.matrix.toBytes().length);
                int i = 5 + this.matrix.toBytes().length;

                if (this.colorTransform != null) {
                    System.arraycopy(this.colorTransform.serialize(), 0, this.data, i, this.colorTransform.serialize().length);
                    i += this.colorTransform.serialize().length;
                }

                if (this.filterList != null) {
                    System.arraycopy(this.filterList.toBytes(), 0, this.data, i, this.filterList.toBytes().length);
                    i += this.filterList.toBytes().length;
                }

                // The blend byte uses the same condition that sized the array, so it fills the
                // last slot.
                if (this.hasBlendMode && this.parent instanceof PlaceableTag)
                    this.data[i] = this.blendModeValue;
            }
        }

        return data;
    }

    public PlaceObjectTag(final InputStream2 in, final MovieTag parent)
    {
        this.parent = parent;
        
        // The flags byte must be read before the id, the depth and the matrix, which follow
        // directly. Its bits are decoded only after the matrix is read.
        final byte flags = (byte) in.read();
        this.characterId = in.readUI16();
        this.depth = in.readUI16();
        this.matrix = new Matrix(in);

        // parse extra stuff based on flags / info
        this.hasBlendMode = (flags & (1 << 5)) != 0;
        this.hasFilters   = (flags & (1 << 4)) != 0;
        this.hasStateDown = (flags & (1 << 2)) != 0;
        this.hasStateHitTest = (flags & (1 << 3)) != 0;
        this.hasStateOver    = (flags & (1 << 1)) != 0;
        this.hasStateUp      = (flags & 1) != 0;

        // Only a PlaceableTag parent carries the color transform, filters and blend mode. For
        // other parents these stay null or zero, and serialize leaves them out.
        if (parent instanceof PlaceableTag)
        {
            this.colorTransform = new ColorTransform(in, true);

            if (hasFilters)
                this.filterList = new FilterList(in);
            if (this.hasBlendMode)
                this.blendModeValue = (byte) in.read();
        }
    }

    public final int getCharacterId()
    {
        return this.characterId;
    }

    /**
     * With no parent, the matrix stays unchanged and the cached bytes stay valid. Otherwise the
     * cache is cleared so the scaled matrix is encoded again.
     */
    public final void scaleMatrix(final int scale)
    {
        if (this.parent != null)
        {
            this.matrix.scale(scale, false);
            this.data = null;
        }
    }

    @Override
    public final String toString()
    {
        final StringBuilder builder = new StringBuilder(50);
        builder.append("charId: ").append(this.characterId).append("\n");
        builder.append("depth: ").append(this.depth).append("\n");
        builder.append("matrix: ").append(this.matrix.toString()).append("\n");
        builder.append("hasBlendMode: ").append(this.hasBlendMode)
                .append(" | hasFilters: ").append(this.hasFilters)
                .append(" | hasStateUp: ").append(this.hasStateUp)
                .append(" | hasStateDown: ").append(this.hasStateDown)
                .append(" | hasStateOver: ").append(this.hasStateOver)
                .append(" | hasStateHitTest: ").append(this.hasStateHitTest)
                .append("\n");

        if (this.colorTransform != null)
            builder.append(colorTransform.toString()).append("\n");
        if (this.filterList != null)
        {
            builder.append("filterLis:\n");
            builder.append(this.filterList.toString());
            builder.append("\n");
        }
        // The blend mode is printed as its raw numeric byte value.
        if (this.hasBlendMode)
            builder.append(this.blendModeValue).append("\n");

        return builder.toString();
    }
}
