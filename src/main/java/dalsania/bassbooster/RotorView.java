/*
 * Draws and drives a dial of fixed pixel size. onMeasure reports the given width and height,
 * onDraw paints the background and then the rotor rotated by mAngle about the centre, and
 * onTouchEvent turns finger motion into changes of mAngle. The listener hears of each change of
 * turning direction and each change of the whole percentage, while setRotorPercentage sets the
 * angle without calling it. A listener must be set before the view gets a drag.
 */
package dalsania.bassbooster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotary dial built in code: a rotor image turning over a background image. A finger dragged
 * around the centre turns the rotor from 0 to 360 degrees, which is 0..100 %.
 */
@SuppressLint("ViewConstructor")
public class RotorView extends View {

    private final Drawable mBackground;
    private final Drawable mRotor;
    private final int mWidth;
    private final int mHeight;
    private RotorListener mListener;
    // The rotor's turn in degrees, 0..360
    private float mAngle;
    // The angle of the last touch around the centre
    private float mTouchAngle;
    private boolean mRtL;

    public RotorView(Context context, int backgroundRes, int rotorRes, int width, int height) {
        super(context);
        mBackground = context.getDrawable(backgroundRes);
        mRotor = context.getDrawable(rotorRes);
        mWidth = width;
        mHeight = height;

        // Both drawables fill the whole view, so the rotor turns about the same centre that the
        // background is drawn around.
        mBackground.setBounds(0, 0, width, height);
        mRotor.setBounds(0, 0, width, height);
    }

    public int getRotorPercentage() {
        // Uses 3.6 degrees per percent; for example, 288 degrees gives 80, and 198 degrees gives
        // 55.
        return Math.round(mAngle / 3.6f);
    }

    public void setRotorPercentage(int percentage) {
        // The value is not clamped here, unlike drags, which keep the angle within 0..360.
        mAngle = percentage * 3.6f;
        invalidate();
    }

    public void setRotorListener(RotorListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so layout params cannot resize the dial.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBackground.draw(canvas);
        // save and restore keep the rotation from applying to anything drawn after the rotor.
        canvas.save();
        canvas.rotate(mAngle, mWidth / 2f, mHeight / 2f);
        mRotor.draw(canvas);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gives the angle from the centre in degrees, -180..180; y grows downward, so angles grow
        // clockwise, and a touch straight below the centre gives 90.
        float touchAngle = (float) Math.toDegrees(Math.atan2(event.getY() - mHeight / 2f, event.getX() - mWidth / 2f));

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The shortest turn from the last touch, -180..180 degrees; below 0 is anticlockwise
            float turn = (touchAngle - mTouchAngle + 540) % 360 - 180;
            int percentage = getRotorPercentage();

            // Reports only when a non-zero turn has the opposite sign to the last direction; mRtL
            // starts false, so the first anticlockwise move reports true.
            if (turn != 0 && turn < 0 != mRtL) {
                mRtL = turn < 0;
                mListener.onDirectionChanged(mRtL);
            }

            // The turn is added before clamping, so turning past either end stops the rotor there
            // while the finger goes on.
            mAngle = Math.max(0, Math.min(360, mAngle + turn));
            invalidate();

            // percentage was taken before the move, so the listener hears only of a change in the
            // rounded value; going from 288 to 289 degrees keeps 80 and calls nothing.
            if (getRotorPercentage() != percentage) {
                mListener.onPercentageChanged(getRotorPercentage());
            }
        }

        // Is saved on every event, including the down, so the first move is measured from where
        // the finger landed and a down never turns the rotor.
        mTouchAngle = touchAngle;
        // Always consumes the touch, so parents never get it.
        return true;
    }

    public interface RotorListener {
        /**
         * isRtL is true when the last turn was anticlockwise.
         */
        void onDirectionChanged(boolean isRtL);

        void onPercentageChanged(int percentage);
    }
}
