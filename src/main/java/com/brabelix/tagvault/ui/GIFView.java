package com.brabelix.tagvault.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF from a drawable resource in a loop, decoded with android.graphics.Movie.
 * The animation is scaled to fit the view, keeping its aspect ratio. Set the GIF with
 * setGifResource and start it with play().
 */
public class GIFView extends View {

    private static final int DEFAULT_FRAME_DURATION = 1000;

    private Movie movie;
    private long playStartTime;
    private boolean isPlaying;

    public GIFView(Context context) {
        super(context);
        init();
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GIFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Movie draws only on a software canvas.
     */
    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Decodes the GIF. If it cannot be decoded the view stays empty.
     */
    public void setGifResource(int gifResId) {
        InputStream inputStream = getResources().openRawResource(gifResId);
        movie = Movie.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        requestLayout();
        invalidate();
    }

    /**
     * Starts the animation from its first frame.
     */
    public void play() {
        playStartTime = 0;
        isPlaying = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (playStartTime == 0) {
            playStartTime = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_FRAME_DURATION;
        movie.setTime(isPlaying ? (int) ((now - playStartTime) % duration) : 0);

        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min((float) availableWidth / movie.width(), (float) availableHeight / movie.height());
        canvas.save();
        // Centered in the padded area.
        canvas.translate(getPaddingLeft() + (availableWidth - movie.width() * scale) / 2f,
                getPaddingTop() + (availableHeight - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (isPlaying) {
            invalidate();
        }
    }
}
