/*
 * Lays its children out on a circle and lets the user spin them. The angle field is the shared
 * state. setAngle normalizes it, lays the children out again and reports onRotation. It is changed
 * both by finger drags in onTouchEvent and by the ValueAnimator in rotateViewToCenter. When a
 * touch ends after a drag, or after it stopped a running turn, the nearest child is animated to
 * the selection point, while a plain tap goes to the click listener. radius starts at zero, so
 * children stay at the centre until setRadius is called.
 */
package it.peldatra.meteogiuliacci.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import it.peldatra.meteogiuliacci.interfacce.OnMyTouch;

/**
 * Wheel of children laid evenly on a circle around the layout's centre. Child i sits at
 * angle + i * 360 / n degrees, clockwise from 3 o'clock; 3 o'clock is the selection point.
 * A drag turns the wheel and then snaps the nearest child to the selection point; a tap
 * reports the child under the finger.
 */
public class CircleLayout extends ViewGroup
{
    public interface OnItemSelectedListener
    {
        void onItemSelected(View view);
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view);
    }

    public interface OnRotationFinishedListener
    {
        void onRotationFinished(View view);
    }

    public interface OnRotationListener
    {
        void onRotation();
    }

    private static final long SNAP_DURATION = 300;

    /**
     * Distance in pixels the finger must move from its down point before the touch counts as a
     * drag.
     */
    private final int touchSlop;
    private float radius;
    /**
     * Rotation of child 0 from 3 o'clock, in degrees, kept in (-180, 180] by setAngle.
     */
    private float angle;
    /**
     * Touch angle at the previous move; each drag step turns the wheel by the difference from it.
     */
    private float lastTouchAngle;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * True when this touch cancelled a running turn, so its release snaps even without a drag.
     */
    private boolean interrupted;
    /**
     * Only one turn runs at a time: a new turn or a touch cancels the previous animator.
     */
    private ValueAnimator animator;

    private OnItemSelectedListener onItemSelectedListener;
    private OnItemClickListener onItemClickListener;
    private OnRotationFinishedListener onRotationFinishedListener;
    private OnRotationListener onRotationListener;
    private OnMyTouch onMyTouch;

    public CircleLayout(Context context)
    {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
        requestLayout();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener)
    {
        onItemSelectedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        onItemClickListener = listener;
    }

    public void setOnRotationFinishedListener(OnRotationFinishedListener listener)
    {
        onRotationFinishedListener = listener;
    }

    public void setOnRotationListener(OnRotationListener listener)
    {
        onRotationListener = listener;
    }

    public void setOnMyTouch(OnMyTouch onMyTouch)
    {
        this.onMyTouch = onMyTouch;
    }

    /**
     * Turns the wheel the short way round until child sits at the selection point, then reports
     * it to onItemSelected and onRotationFinished. A touch or a newer call cancels the turn
     * without reporting.
     */
    public void rotateViewToCenter(final View child)
    {
        int index = indexOfChild(child);
        if (index < 0)
            return;

        if (animator != null)
            animator.cancel();
        // The target removes the child's offset from 3 o'clock. Example with four children (step
        // 90) and angle 30: index 2 sits at normalize(30 + 180) = -150, so the animation runs from
        // 30 to 180, a 150-degree turn rather than 210.
        animator = ValueAnimator.ofFloat(angle, angle - normalize(angle + index * step()));
        animator.setDuration(SNAP_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                setAngle((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {
            // One flag per animator: cancel also fires onAnimationEnd, and the flag keeps a
            // cancelled turn from reporting.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation)
            {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (cancelled)
                    return;
                if (onItemSelectedListener != null)
                    onItemSelectedListener.onItemSelected(child);
                if (onRotationFinishedListener != null)
                    onRotationFinishedListener.onRotationFinished(child);
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Each child is measured with the layout's own specs; layoutChildren centres that measured
        // size on the circle.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Takes the size the parent offers rather than fitting the children.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Positions come only from angle, radius and the current size; the bounds passed in are
        // not used.
        layoutChildren();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Cancelling here stops the animator from laying out and reporting to listeners after the
        // view has left its window.
        if (animator != null)
            animator.cancel();
        super.onDetachedFromWindow();
    }

    /* Every touch goes to onTouchEvent, which tells taps from drags itself */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                interrupted = animator != null && animator.isStarted();
                if (interrupted)
                    animator.cancel();
                downX = x;
                downY = y;
                lastTouchAngle = touchAngle(x, y);
                dragging = false;
                // Stops parents such as a scrolling container from taking over the gesture once it
                // has begun.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                if (onMyTouch != null)
                    onMyTouch.onDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the finger moves more than touchSlop from the down point, the touch may
                // still be a tap and the wheel does not turn.
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop)
                    dragging = true;
                if (dragging)
                {
                    float current = touchAngle(x, y);
                    // Normalizing handles the atan2 jump at 9 o'clock: moving from 179 to -179
                    // degrees gives -358, which becomes 2, a small clockwise step.
                    setAngle(angle + normalize(current - lastTouchAngle));
                    lastTouchAngle = current;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an ACTION_UP without a drag clicks; a cancelled gesture never does. A tap
                // that stopped a turn both clicks and snaps.
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP && onItemClickListener != null)
                {
                    View child = childAt(x, y);
                    if (child != null)
                        onItemClickListener.onItemClick(child);
                }
                // A drag, or a touch that stopped a turn, leaves the wheel between two children
                if (dragging || interrupted)
                    rotateViewToCenter(nearestChild());
                dragging = false;
                if (onMyTouch != null)
                    onMyTouch.onUp();
                break;
        }
        return true;
    }

    private void setAngle(float value)
    {
        angle = normalize(value);
        layoutChildren();
        if (onRotationListener != null)
            onRotationListener.onRotation();
    }

    private void layoutChildren()
    {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // Example: five children, angle 0, radius 100: child 1 is at 72 degrees, its centre
            // near (cx + 31, cy + 95), below and right of the centre because screen y grows
            // downward.
            double a = Math.toRadians(angle + i * step());
            int left = Math.round(cx + radius * (float) Math.cos(a) - child.getMeasuredWidth() / 2f);
            int top = Math.round(cy + radius * (float) Math.sin(a) - child.getMeasuredHeight() / 2f);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private View nearestChild()
    {
        View nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++)
        {
            // Each child's offset from 3 o'clock, measured the short way round; on a tie the lower
            // index wins. With no children null is returned, and rotateViewToCenter ignores it
            // because its index is -1.
            float distance = Math.abs(normalize(angle + i * step()));
            if (distance < best)
            {
                best = distance;
                nearest = getChildAt(i);
            }
        }
        return nearest;
    }

    private View childAt(float x, float y)
    {
        // Scans from the last child, which is drawn on top, so where children overlap the topmost
        // one is returned.
        for (int i = getChildCount() - 1; i >= 0; i--)
        {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom())
                return child;
        }
        return null;
    }

    private float step()
    {
        // With no children this is infinite, but every caller either loops over the children or
        // has already found one.
        return 360f / getChildCount();
    }

    /* Angle of a touch point around the centre, in degrees, clockwise from 3 o'clock */
    private float touchAngle(float x, float y)
    {
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    /* Brings an angle into (-180, 180] */
    private static float normalize(float degrees)
    {
        // Java's % keeps the dividend's sign: -190 stays -190 and is raised to 170, while 540
        // becomes 180, which is kept because 180 is in range.
        degrees %= 360;
        if (degrees > 180)
            degrees -= 360;
        else if (degrees <= -180)
            degrees += 360;
        return degrees;
    }
}
