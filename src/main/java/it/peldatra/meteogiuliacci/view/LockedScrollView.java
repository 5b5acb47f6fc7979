/*
 * Scroll view whose scrolling can be switched off at run time: while scrollingEnabled is false it
 * neither intercepts nor handles touches, so the gesture stays with its children.
 */
package it.peldatra.meteogiuliacci.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, e.g. while a finger turns a wheel inside it.
 */
public class LockedScrollView extends ScrollView
{
    /**
     * Starts true, so the view scrolls as a plain ScrollView until a caller turns scrolling off.
     */
    private boolean scrollingEnabled = true;

    public LockedScrollView(Context context)
    {
        super(context);
    }

    public LockedScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LockedScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean scrollingEnabled)
    {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The && short-circuits, so while disabled the super call is skipped and a child, such as
        // a wheel being turned, keeps the gesture.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
