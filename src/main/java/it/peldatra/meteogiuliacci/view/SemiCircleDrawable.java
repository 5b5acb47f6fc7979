package it.peldatra.meteogiuliacci.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Filled half disc filling the bounds: the flat side on one edge, the round side bulging towards
 * the given direction (RIGHT: flat side on the left edge).
 */
public class SemiCircleDrawable extends Drawable
{
    public enum Direction
    {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int color;
    private final Direction direction;

    public SemiCircleDrawable(int color, Direction direction)
    {
        this.color = color;
        this.direction = direction;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect b = getBounds();
        float startAngle;
        // The oval is twice the bounds across the flat side's axis, centred on the flat edge
        switch (direction)
        {
            case LEFT:
                oval.set(b.left, b.top, b.right + b.width(), b.bottom);
                startAngle = 90;
                break;
            case TOP:
                oval.set(b.left, b.top, b.right, b.bottom + b.height());
                startAngle = 180;
                break;
            case BOTTOM:
                oval.set(b.left, b.top - b.height(), b.right, b.bottom);
                startAngle = 0;
                break;
            default:
                oval.set(b.left - b.width(), b.top, b.right, b.bottom);
                startAngle = -90;
                break;
        }
        canvas.drawArc(oval, startAngle, 180, true, paint);
    }

    /* Scales the colour's own alpha */
    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
}
