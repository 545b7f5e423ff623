package com.brabelix.tagvault.utility;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image inside the view, centered, and lets the user pinch-zoom it (up to
 * MAX_SCALE times the fitted size) and drag it around while zoomed. The image never moves past
 * its own edges, and a side smaller than the view stays centered.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final PointF lastTouch = new PointF();
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted size; 1 is fitted.
     */
    private float currentScale = 1f;
    private float fittedWidth, fittedHeight;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(MAX_SCALE, currentScale * detector.getScaleFactor()));
                float factor = newScale / currentScale;
                currentScale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                keepInsideBounds();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * A new image (also a rotated one from MainUtility.setBitmap) starts fitted again.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImageToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Dragging goes on with the finger that stays down.
                int remainingIndex = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.set(event.getX(remainingIndex), event.getY(remainingIndex));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && currentScale > 1f) {
                    matrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    keepInsideBounds();
                    setImageMatrix(matrix);
                }
                lastTouch.set(event.getX(), event.getY());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * True while the zoomed image has hidden content on that side, so a pager around it lets the
     * drag pan the image instead of changing page. direction < 0 asks about the left side.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        matrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        float contentWidth = fittedWidth * currentScale;
        if (contentWidth <= getContentWidth() + 1f) {
            return false;
        }
        return direction < 0 ? x < -1f : x + contentWidth > getContentWidth() + 1f;
    }

    private void fitImageToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getContentWidth() <= 0 || getContentHeight() <= 0) {
            return;
        }
        float scale = Math.min(getContentWidth() / drawable.getIntrinsicWidth(), getContentHeight() / drawable.getIntrinsicHeight());
        fittedWidth = scale * drawable.getIntrinsicWidth();
        fittedHeight = scale * drawable.getIntrinsicHeight();
        currentScale = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((getContentWidth() - fittedWidth) / 2f, (getContentHeight() - fittedHeight) / 2f);
        setImageMatrix(matrix);
    }

    private void keepInsideBounds() {
        matrix.getValues(matrixValues);
        float dx = boundsCorrection(matrixValues[Matrix.MTRANS_X], getContentWidth(), fittedWidth * currentScale);
        float dy = boundsCorrection(matrixValues[Matrix.MTRANS_Y], getContentHeight(), fittedHeight * currentScale);
        matrix.postTranslate(dx, dy);
    }

    /**
     * The shift that centers a side smaller than the view, or pulls a larger side back so no gap
     * shows at its edges.
     */
    private static float boundsCorrection(float translation, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - translation;
        }
        if (translation > 0) {
            return -translation;
        }
        if (translation < viewSize - contentSize) {
            return viewSize - contentSize - translation;
        }
        return 0;
    }

    private float getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
