/*
 * Divides the width of each button record by the scale with rounding, and the offset too where a
 * record has one. Each record's style goes through EdgeStyleScaler, and the record is then
 * invalidated.
 */
package renveLio.k.scale;

import renveLio.tags.geom.button.ButtonRecord;
import renveLio.tags.geom.button.ButtonRecordList;
import renveLio.tags.geom.button.ButtonRecordWithOffset;
import renveLio.tags.visit.Tag;
import renveLio.tags.visit.TagVisitor;

/**
 * Scales the records of a <code>ButtonRecordList</code>
 */
public final class ItemBoundsScaler implements TagVisitor {
    private final int scale;

    public ItemBoundsScaler(final int scale)
    {
        this.scale = scale;
    }

    @Override
    public final void scaleTag(final Tag tag)
    {
        if (scale <= 0)
            return;

        if (!(tag instanceof ButtonRecordList))
            return;

        final ButtonRecordList list = ((ButtonRecordList)tag);
        for (int i=0; i<list.getRecords().length; i++)
        {
            final ButtonRecord record = list.getRecords()[i];
            if (scale <= 0)
                continue;

            // The division is done in float and then rounded: a width of 25 with scale 10 gives
            // 2.5, which becomes 3.
            record.setWidth(Math.round(record.getWidth() / (float) scale));
            if (record.getStyle() != null)
                EdgeStyleScaler.scaleShapeRecord(record.getStyle(), scale);
            // Only ButtonRecordWithOffset records carry an offset; other records keep only their
            // width and style changes.
            if (record instanceof ButtonRecordWithOffset)
                ((ButtonRecordWithOffset)record).setOffset(
                        Math.round(((ButtonRecordWithOffset)record).getOffset() / (float) scale)
                );
            // Invalidation comes after the width, style and offset changes, so all of them are
            // covered.
            record.invalidate();
        }
    }
}
