/*
 * Lays a horizontal SeekBar on its side: measuring and sizing swap width and height, drawing turns
 * the canvas, and touches are read from y alone. These three have to stay in step, or the drawn
 * bar and the touch mapping disagree.
 */
package dalsania.bassbooster;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar that stands upright, low at the bottom. Only a drag sets its progress; a touch listener
 * that returns true keeps the touch from it.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar is laid out lying down, so width and height swap places
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The parent measured the bar as if it were lying down, so swapping the results makes the
        // view tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Rotating by -90 about the top-left corner sends the bar up out of view; shifting by
        // -height along the rotated x axis brings it back, with the bar's start at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // y is 0 at the top, so a touch at 20% of the height with a max of 100 gives 100 - 20
            // = 80; setProgress clamps touches that fall beyond either end.
            setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
            // Moves the thumb to the new progress
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }

        // Down and up are consumed but change nothing, so a tap alone sets no progress.
        return true;
    }
}
