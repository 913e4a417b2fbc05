/*
 * Wraps a ShapeData shape with a rotation and a uniform scale whose amounts come from two
 * Deinterpolators. setTransform looks up the angle and scale values in a TupleData under the
 * stored keys and feeds them to the deinterpolators. Changing a deinterpolator or its value drops
 * the cached shape. getShape then rebuilds the rotated and scaled shape from the parent's shape on
 * demand and keeps it until the next change.
 */
package com.nortatix.graphics.data;

import com.nortatix.data.DataValue;
import com.nortatix.data.Deinterpolator;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.text.ParsePosition;

public
class TransformedShapeData
    extends ShapeData
{



    // Properties
    protected Deinterpolator M_angleDeinterpolator;
    /**
     * Key that setTransform uses to find the angle value. Changing this key does not clear the
     * cache, because the key is read only there; the same holds for M_scaleKey.
     */
    protected Object         M_angleKey;
    protected Deinterpolator M_scaleDeinterpolator;
    protected Object         M_scaleKey;
    /**
     * Result of the last getShape, or null when it must be rebuilt. Being transient, it is not
     * serialized, so after deserialization the first getShape rebuilds it.
     */
    protected transient Shape M_transformedShape;


    // Constructors
    public
    TransformedShapeData(TransformedShapeData p_copy,boolean p_deep)
    {
        super(p_copy,p_deep);
        M_angleKey    = p_copy.M_angleKey;
        // Deinterpolators are duplicated whatever p_deep says, so the copy's transform values
        // change independently. The cache starts out null and is rebuilt on the first getShape.
        M_scaleKey    = p_copy.M_scaleKey;

        // Configure deinterpolators
        M_angleDeinterpolator = (p_copy.M_angleDeinterpolator!=null?(Deinterpolator)p_copy.M_angleDeinterpolator.dup():null);
        M_scaleDeinterpolator = (p_copy.M_scaleDeinterpolator!=null?(Deinterpolator)p_copy.M_scaleDeinterpolator.dup():null);
    }
    public
    TransformedShapeData(ShapeType        p_type,
                         Shape            p_shape,
                         Object           p_angle,
                         Object           p_scale,
                         Deinterpolator    p_angleDIP,
                         Deinterpolator    p_scaleDIP)
    {
        super(p_type,p_shape);
        M_angleKey = p_angle;
        M_scaleKey = p_scale;
        M_angleDeinterpolator = p_angleDIP;
        M_scaleDeinterpolator = p_scaleDIP;
    }
    public
    TransformedShapeData(ShapeType        p_type,
                         String            p_value,
                         ParsePosition    p_status,
                         Object            p_angle,
                         Object            p_scale,
                         Deinterpolator    p_angleDIP,
                         Deinterpolator    p_scaleDIP)
        throws InvalidDataException
    {
        super(p_type,p_value,p_status);
        M_angleKey = p_angle;
        M_scaleKey = p_scale;
        M_angleDeinterpolator = p_angleDIP;
        M_scaleDeinterpolator = p_scaleDIP;
    }


    // Generalized accessors
    public
    Deinterpolator
    getAngleDeinterpolator()
    {
        return M_angleDeinterpolator;
    }
    public
    Object
    getAngleKey()
    {
        return M_angleKey;
    }
    public
    Deinterpolator
    getScaleDeinterpolator()
    {
        return M_scaleDeinterpolator;
    }
    public
    Object
    getScaleKey()
    {
        return M_scaleKey;
    }


    // Generalized mutators
    public
    void
    setAngleDeinterpolator(Deinterpolator p_deinterpolator)
    {
        M_angleDeinterpolator = p_deinterpolator;
        M_transformedShape = null;
    }
    public
    void
    setAngleKey(Object p_key)
    {
        M_angleKey = p_key;
    }
    public
    void
    setAngleValue(DataValue p_value)
    {
        // Without an angle deinterpolator the value is ignored and the cache is kept.
        if (M_angleDeinterpolator!=null)
        {
            // Set and wipe
            M_angleDeinterpolator.setValue(p_value);
            M_transformedShape = null;
        }
    }
    public
    void
    setTransform(TupleData p_valueMap)
    {
        // Both calls only update deinterpolators; the shape itself is rebuilt lazily by the next
        // getShape.
        setAngleValue((DataValue)p_valueMap.get(M_angleKey));
        setScaleValue((DataValue)p_valueMap.get(M_scaleKey));
    }
    public
    void
    setScaleDeinterpolator(Deinterpolator p_deinterpolator)
    {
        // Replacing a deinterpolator clears the cache even when the new one is null, so getShape
        // falls back to the remaining transform or to the parent's shape.
        M_scaleDeinterpolator = p_deinterpolator;
        M_transformedShape = null;
    }
    public
    void
    setScaleKey(Object p_key)
    {
        M_scaleKey = p_key;
    }
    public
    void
    setScaleValue(DataValue p_value)
    {
        if (M_scaleDeinterpolator!=null)
        {
            // Set and wipe
            M_scaleDeinterpolator.setValue(p_value);
            M_transformedShape = null;
        }
    }


    // Overriden methods
    public
    Shape
    getShape()
    {
        // Check for nullified shape
        if (M_transformedShape==null)
        {
            // Get shape
            Shape shape = super.getShape();

            // Check for shape
            if (shape!=null)
            {
                // Check for angle
                if (M_angleDeinterpolator!=null)
                {
                    // Rotate, then check for scaling
                    AffineTransform t = AffineTransform.getRotateInstance(M_angleDeinterpolator.doubleValue());
                    // Rotation and scale are concatenated, so each point is scaled first and then
                    // rotated about the origin, with the angle in radians. For example, angle pi/2
                    // and scale 2 take (1,0) to (2,0) and then to (0,2).
                    if (M_scaleDeinterpolator!=null)
                    {
                        double d = M_scaleDeinterpolator.doubleValue();
                        t.scale(d,d);
                    }

                    // Create transformed shape
                    shape = t.createTransformedShape(shape);
                }

                // Check for scaling without angle
                else if (M_scaleDeinterpolator!=null)
                {
                    // With no angle, the shape is scaled uniformly in x and y about the origin.
                    // When the parent shape is null, null is cached, so each call retries.
                    double d = M_scaleDeinterpolator.doubleValue();
                    shape    = AffineTransform.getScaleInstance(d,d).createTransformedShape(shape);
                }
            }

            // Cache result shape
            M_transformedShape = shape;
        }

        // Return transformed shape
        return M_transformedShape;
    }
}
