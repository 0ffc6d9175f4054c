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


    /**
     * Both delegates get the same scale, so nested records shrink by the same factor as the
     * outline points.
     */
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
        if (scale <= 0)
            return;

        if (!(tag instanceof ShapeWithStyleTag))
            return;

        final ShapeWithStyleTag shape = ((ShapeWithStyleTag)tag);
        final ShapeRecord[] entities = shape.getShapeRecords();
        for (int i=0; i<entities.length; i++)
        {
            if (entities[i] instanceof CurvedRecord)
            {
                final CurvedRecord us = ((CurvedRecord)entities[i]);
                // Each coordinate is divided as a float and rounded half up: 15 with scale 10
                // gives 2, and -15 gives -1.
                us.getControlPoint().x         = Math.round(us.getControlPoint().x / (float) scale);
                us.getControlPoint().y         = Math.round(us.getControlPoint().y / (float) scale);
                us.getAnchorPoint().x = Math.round(us.getAnchorPoint().x / (float) scale);
                us.getAnchorPoint().y = Math.round(us.getAnchorPoint().y / (float) scale);
                // Called once per record, after every point has been updated.
                us.updateBits();
            }
            else if (entities[i] instanceof TriangleRecord)
            {
                final TriangleRecord us = ((TriangleRecord)entities[i]);
                us.getPoint1().x     = Math.round(us.getPoint1().x / (float) scale);
                us.getPoint1().y     = Math.round(us.getPoint1().y / (float) scale);
                us.getPoint2().x     = Math.round(us.getPoint2().x / (float) scale);
                us.getPoint2().y     = Math.round(us.getPoint2().y / (float) scale);
                us.getPoint3().x     = Math.round(us.getPoint3().x / (float) scale);
                us.getPoint3().y     = Math.round(us.getPoint3().y / (float) scale);
                us.updateBits();
            }
            else if (entities[i] instanceof SpriteRecord)
            {
                final SpriteRecord us = ((SpriteRecord)entities[i]);
                // Only positioned sprites have their x and y moved, and updateBits runs only in
                // that case.
                if (us.isPositioned())
                {
                    us.setX(Math.round(us.getX() / (float) scale));
                    us.setY(Math.round(us.getY() / (float) scale));
                    us.updateBits();
                }

                if (us.hasDefinition())
                {
                    // the definition holds a ButtonRecordList and a ShapeTag
                    final ButtonRecordList list = us.getDefinitionList();
                    // Each delegate ignores anything that is not its own tag type, so a null list
                    // or shape is a no-op.
                    this.boundsScaler.scaleTag(list);

                    final ShapeTag defineTag = us.getDefinitionShape();
                    this.edgeScaler.scaleTag(defineTag);
                }
            }
        }

        // Only the start shape and start bounds of a morph tag are passed on.
        if (shape instanceof MorphShapeTag)
        {
            MorphShapeTag morphShape = ((MorphShapeTag) shape);

            /*
            * ShapeTag, ButtonRecordList
            * */
            this.edgeScaler.scaleTag(morphShape.getStartShape());
            this.boundsScaler.scaleTag(morphShape.getStartBounds());
        }

        // Strokes are flattened only after every record has been scaled.
        if (scaleStrokes)
            shape.flattenStrokes();

        // Runs last, after every record and nested definition has been changed.
        shape.invalidate();
    }
}
