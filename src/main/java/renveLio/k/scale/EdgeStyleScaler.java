/*
 * Scales the fill and line matrices of each style record in a ShapeTag, plus the second fill and
 * line pair on curved edge records. Each record is then invalidated. The static scaleShapeRecord
 * is also called by ItemBoundsScaler for the styles of button records.
 */
package renveLio.k.scale;

import renveLio.tags.geom.shape.CurvedEdgeRecord;
import renveLio.tags.geom.shape.ShapeStyleRecord;
import renveLio.tags.geom.shape.ShapeTag;
import renveLio.tags.visit.Tag;
import renveLio.tags.visit.TagVisitor;

/**
 * Scales the matrices of the style records in a <code>ShapeTag</code>
 */
public final class EdgeStyleScaler implements TagVisitor {
    /** Scale value */
    private final int scale;

    public EdgeStyleScaler(final int scale)
    {
        this.scale = scale;
    }

    @Override
    public final void scaleTag(Tag tag)
    {
        // A scale of zero or less, or any tag that is not a ShapeTag, is ignored.
        if (scale <= 0)
            return;

        if (!(tag instanceof ShapeTag))
            return;

        final ShapeTag shape = ((ShapeTag)tag);
        final ShapeStyleRecord[] styleRecords = shape.getStyleRecords();
        for (int i=0; i<styleRecords.length; i++)
        {
            scaleShapeRecord(styleRecords[i], scale);
        }
    }

    /**
     * Repeats the scale check because other classes call it directly. Each matrix is optional, and
     * null ones are skipped.
     */
    public static void scaleShapeRecord(ShapeStyleRecord styleRecord, int scale) {
        if (scale <= 0)
            return;

        if (styleRecord.getFillMatrix() != null)
            styleRecord.getFillMatrix().scale(scale, true);

        if (styleRecord.getLineMatrix() != null)
            styleRecord.getLineMatrix().scale(scale, true);

        if (styleRecord instanceof CurvedEdgeRecord)
        {
            CurvedEdgeRecord curve = (CurvedEdgeRecord) styleRecord;
            if (curve.getSecondFillMatrix() != null)
                curve.getSecondFillMatrix().scale(scale, true);

            if (curve.getSecondLineMatrix() != null)
                curve.getSecondLineMatrix().scale(scale, true);
        }

        // The record is invalidated only after all its matrices have changed.
        styleRecord.invalidate();
    }
}
