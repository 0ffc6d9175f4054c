/*
 * Divides the coordinates of each record in a ShapeWithStyleTag by the scale. This covers the
 * control and anchor points of curves, the three points of triangles, and the position of
 * positioned sprite records. A sprite record's nested definition list and shape go to
 * ItemBoundsScaler and EdgeStyleScaler. Morph shapes also get their start shape and start bounds
 * scaled. Strokes may then be flattened, and the shape is invalidated.
 */
package renveLio.k.scale;

import renveLio.tags.geom.button.ButtonRecordList;
import renveLio.tags.geom.outline.MorphShapeTag;
import renveLio.tags.geom.outline.ShapeWithStyleTag;
import renveLio.tags.geom.outline.record.CurvedRecord;
import renveLio.tags.geom.outline.record.ShapeRecord;
import renveLio.tags.geom.outline.record.SpriteRecord;
import renveLio.tags.geom.outline.record.TriangleRecord;
import renveLio.tags.geom.shape.ShapeTag;
import renveLio.tags.visit.Tag;
import renveLio.tags.visit.TagVisitor;

/**
 * Scales the records of a <code>ShapeWithStyleTag</code>
 */
public final class ShapeScaler implements TagVisitor {
    /** Scale factor */
    private final int scale;

    /** Flatten strokes after scaling */
    private final boolean scaleStrokes;

    /** Scales nested ShapeTags and ButtonRecordLists */
    private final EdgeStyleScaler edgeScaler;
    private final ItemBoundsScaler boundsScaler;


    public ShapeScaler(final int scale, final boolean scaleStrokes)
    {
        this.scale = scale;
        this.scaleStrokes = scaleStrokes;

        // create delegates
        this.edgeScaler = new EdgeStyleScaler(scale);
        this.boundsScaler = new ItemBoundsScaler(scale);
    }

    @Override
    public final void scaleTag(final Tag tag)
    {
        // A scale of zero or less, or a tag that is not a ShapeWithStyleTag, leaves everything
        // unchanged.
        if (scale <= 0)
            return;

        if (!(tag instanceof ShapeWithStyleTag))
            return;

        final ShapeWithStyleTag shape = ((ShapeWithStyleTag)tag);
        final ShapeRecord[] records = shape.getShapeRecords();
        for (int i=0; i<records.length; i++)
        {
            if (records[i] instanceof CurvedRecord)
            {
                final CurvedRecord curve = ((CurvedRecord)records[i]);
                // Float division followed by Math.round rounds halves upward: x = -15 with scale
                // 10 gives -1.5, which becomes -1, while 15 becomes 2.
                curve.getControlPoint().x         = Math.round(curve.getControlPoint().x / (float) scale);
                curve.getControlPoint().y         = Math.round(curve.getControlPoint().y / (float) scale);
                curve.getAnchorPoint().x = Math.round(curve.getAnchorPoint().x / (float) scale);
                curve.getAnchorPoint().y = Math.round(curve.getAnchorPoint().y / (float) scale);
                // updateBits runs after all four coordinates are replaced, so it sees their final
                // values.
                curve.updateBits();
            }
            else if (records[i] instanceof TriangleRecord)
            {
                final TriangleRecord triangle = ((TriangleRecord)records[i]);
                triangle.getPoint1().x     = Math.round(triangle.getPoint1().x / (float) scale);
                triangle.getPoint1().y     = Math.round(triangle.getPoint1().y / (float) scale);
                triangle.getPoint2().x     = Math.round(triangle.getPoint2().x / (float) scale);
                triangle.getPoint2().y     = Math.round(triangle.getPoint2().y / (float) scale);
                triangle.getPoint3().x     = Math.round(triangle.getPoint3().x / (float) scale);
                triangle.getPoint3().y     = Math.round(triangle.getPoint3().y / (float) scale);
                triangle.updateBits();
            }
            else if (records[i] instanceof SpriteRecord)
            {
                final SpriteRecord sprite = ((SpriteRecord)records[i]);
                // Sprite records without a position keep their coordinates, but their definition
                // below is still scaled.
                if (sprite.isPositioned())
                {
                    sprite.setX(Math.round(sprite.getX() / (float) scale));
                    sprite.setY(Math.round(sprite.getY() / (float) scale));
                    sprite.updateBits();
                }

                if (sprite.hasDefinition())
                {
                    // the definition holds a ButtonRecordList and a ShapeTag
                    final ButtonRecordList list = sprite.getDefinitionList();
                    this.boundsScaler.scaleTag(list);

                    final ShapeTag shapeTag = sprite.getDefinitionShape();
                    this.edgeScaler.scaleTag(shapeTag);
                }
            }
        }

        // For a morph shape, only the start shape and start bounds go through the delegates here.
        if (shape instanceof MorphShapeTag)
        {
            MorphShapeTag morphShape = ((MorphShapeTag) shape);

            /*
            * ShapeTag, ButtonRecordList
            * */
            this.edgeScaler.scaleTag(morphShape.getStartShape());
            this.boundsScaler.scaleTag(morphShape.getStartBounds());
        }

        // Flattening happens after the coordinates are divided and before the shape is
        // invalidated.
        if (scaleStrokes)
            shape.flattenStrokes();

        shape.invalidate();
    }
}
