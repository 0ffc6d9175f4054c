/*
 * Applies an integer scale factor to tags according to their kind. For a MovieTag, it scales the
 * placement matrices of text and sprite characters, resolved by id through the ConstantPool. For a
 * FontTag, it hands the glyph shapes to a ShapeScaler, divides the glyph bounds, and scales nested
 * button and sprite parts through its EdgeStyleScaler and ItemBoundsScaler delegates. It then
 * rescales the ActionTags that reference the font.
 */
package renveLio.k.scale;

import java.util.List;

import renveLio.swf.data.ClassInfo;
import renveLio.swf.data.ConstantPool;
import renveLio.tags.ActionTag;
import renveLio.tags.ButtonTag;
import renveLio.tags.CharacterDef;
import renveLio.tags.FontTag;
import renveLio.tags.MovieTag;
import renveLio.tags.ReferencingTag;
import renveLio.tags.SpriteTag;
import renveLio.tags.TextTag;
import renveLio.geom.PlaceObjectTag;
import renveLio.geom.Rect;
import renveLio.tags.geom.button.ButtonRecordList;
import renveLio.tags.geom.outline.ShapeWithStyleTag;
import renveLio.tags.geom.shape.ShapeTag;
import renveLio.tags.visit.Tag;
import renveLio.tags.visit.TagVisitor;

/**
 * Scales <code>Tag</code>s that reference a character by id
 */
public final class CharacterScaler implements TagVisitor {
    private final int scale;
    private final boolean scaleStrokes;

    /** Scales stuff in a <code>ShapeTag</code> */
    private final EdgeStyleScaler edgeScaler;
    private final ItemBoundsScaler boundsScaler;
    private final ConstantPool context;

    /**
     * Both delegates are built once and share this scaler's factor. A ShapeScaler is built for
     * each font instead, because it also needs the stroke flag.
     */
    public CharacterScaler(ConstantPool context, final int scale, final boolean scaleStrokes)
    {
        this.context = context;
        this.scaleStrokes = scaleStrokes;
        this.scale = scale;

        // create delegates
        this.edgeScaler = new EdgeStyleScaler(scale);
        this.boundsScaler = new ItemBoundsScaler(scale);
    }

    @Override
    public final void scaleTag(final Tag tag)
    {
        // This branch has no check for a scale of zero or less, so placement matrices are scaled
        // with whatever value was given.
        if (tag instanceof MovieTag)
        {
            final MovieTag movie = (MovieTag)tag;
            // Each placement is resolved through the context by its character id.
            for (final PlaceObjectTag placeObject : movie.getPlaceObjects())
            {
                CharacterDef character = context.getCharacters().get(placeObject.getCharacterId());
                // Only placements whose character is a TextTag or SpriteTag are changed.
                // Placements of other characters keep their matrices.
                if (character instanceof TextTag || character instanceof SpriteTag)
                {
                    placeObject.scaleMatrix(scale);
                }
            }
        }
        else if (tag instanceof FontTag)
        {
            final FontTag font = (FontTag)tag;
            // A scale of zero or less leaves the font untouched, so none of the divisions below
            // run with a zero divisor.
            if (scale <= 0)
                return;

            final TagVisitor shapeScaler = new ShapeScaler(scale, scaleStrokes);
            final ShapeWithStyleTag[] glyphShapes = font.getGlyphShapes();
            for (int i = 0; i < glyphShapes.length; i++) {
                shapeScaler.scaleTag(glyphShapes[i]);
            }

            final Rect[] glyphBounds = font.getGlyphBounds();
            for (int i = 0; i < glyphBounds.length; i++) {
                Rect glyphBound = glyphBounds[i];
                // Each glyph bound is divided in place, so the font's own array holds the scaled
                // rectangles.
                glyphBound.divide(scale);
            }

            if (font instanceof ButtonTag)
            {
                final ButtonTag button = (ButtonTag)font;
                button.getBounds().divide(scale);
            }

            if (font instanceof SpriteTag)
            {
                final SpriteTag sprite = ((SpriteTag)font);
                final ShapeTag shapeTag = sprite.getShapeTag();
                this.edgeScaler.scaleTag(shapeTag);

                final ButtonRecordList list = sprite.getButtonRecords();
                this.boundsScaler.scaleTag(list);
            }

            // find tags referencing this font
            // Tags referencing the font are looked up by its character id; only ActionTags among
            // them are rescaled.
            final ClassInfo classInfo = context.definitions.get(font.getCharacterId());
            // The font's character id selects a ClassInfo, and its references list gives the tags
            // that point at the font. Only the ActionTags among them are rescaled.
            final List<ReferencingTag> characterTags = classInfo.references;
            for (final ReferencingTag referencingTag : characterTags)
            {
                if (referencingTag instanceof ActionTag)
                    resolveActionTag(scale, (ActionTag) referencingTag);
            }
        }
    }

    /** Resolves action constants and scales the action when it has a scalable operand */
    private void resolveActionTag(final int scale, final ActionTag tag)
    {
        // Constants are resolved against the context before any operand check, so even a tag that
        // is not scaled gets resolved.
        tag.resolveConstants(this.context);
        // Taken together, the three branches scale only when at least one operand is present and
        // hasScalableOperand is true. A tag with no operands is only resolved.
        if (tag.hasPrimaryOperand() && tag.hasSecondaryOperand())
        {
            if (tag.hasScalableOperand())
                tag.scale(scale);
        }
        else if (tag.hasSecondaryOperand() && !tag.hasPrimaryOperand())
        {
            if (tag.hasScalableOperand())
                tag.scale(scale);
        }
        else if (tag.hasPrimaryOperand() && !tag.hasSecondaryOperand())
        {
            if (tag.hasScalableOperand() )
                tag.scale(scale);
        }
    }
}
