/*
 * Passes each glyph shape of a TextTag a float factor equal to the integer scale divided by ten,
 * so 25 becomes 2.5f. Other tag kinds and scales of zero or less are ignored.
 */
package renveLio.k.scale;

import renveLio.tags.TextTag;
import renveLio.tags.geom.outline.ShapeWithStyleTag;
import renveLio.tags.visit.Tag;
import renveLio.tags.visit.TagVisitor;

/**
 * Scales the glyph shapes of a <code>TextTag</code>
 */
public final class TextScaler implements TagVisitor {
    private final int scale;

    public TextScaler(final int scale)
    {
        this.scale = scale;
    }

    @Override
    public final void scaleTag(Tag tag)
    {
        if (scale <= 0)
            return;

        if (!(tag instanceof TextTag))
            return;

        final float floatScale = scale / 10.0f;
        final TextTag textTag = ((TextTag)tag);
        final ShapeWithStyleTag[] shapeTags = textTag.getGlyphShapes();
        for (int i=0; i<shapeTags.length; i++)
        {
            shapeTags[i].scale(floatScale);
        }
    }
}
