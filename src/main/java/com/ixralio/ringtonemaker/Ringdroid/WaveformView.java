/*
 * The caller owns all positions: it sets the selection and scroll offset through setParameters and
 * the playback line through setPlayback. Zoom changes come through setZoomLevel, or through zoomIn
 * and zoomOut, which also rescale the selection and offset. The view draws and converts between
 * seconds, milliseconds, frames and pixels at the current zoom. setSoundFile must come before
 * maxPos or any conversion, since they read the sound file's rate and frame count. A touch goes
 * first to the pinch detector, then to the fling detector, and only then becomes a plain down,
 * move or up callback.
 */
package com.ixralio.ringtonemaker.Ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixralio.ringtonemaker.R;
import com.ixralio.ringtonemaker.Ringdroid.soundfile.SoundFile;

/**
 * Draws a SoundFile's frame gains, one column a pixel, scrolled by an offset, with the selection
 * between the start and end positions in its own colour and a line at the playback position. All
 * positions are pixels at the current zoom level: at ZOOM_NORMAL a pixel is one frame (10 ms), and
 * each level up or down doubles or halves the pixels a frame takes. Touches, flings and pinches
 * are handed to the WaveformListener, and every draw tells it waveformDraw.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    /**
     * Levels run from 0 to ZOOM_MAX; at 0 a pixel covers 16 frames, and at 6 a frame takes 4
     * pixels.
     */
    private static final int ZOOM_NORMAL = 4;
    private static final int ZOOM_MAX = 6;

    private final Paint mSelectedPaint = new Paint();
    private final Paint mUnselectedPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private final Paint mPlaybackPaint = new Paint();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private WaveformListener mListener;
    private SoundFile mSoundFile;
    /**
     * Starting at 1 keeps a silent file from dividing by zero when heights are scaled.
     */
    private int mMaxGain;
    private int mZoomLevel = ZOOM_NORMAL;
    private int mSelectionStart;
    private int mSelectionEnd;
    private int mOffset;
    /**
     * At -1 no column matches, so no playback line is drawn.
     */
    private int mPlaybackPos = -1;
    /**
     * The span the pinch last zoomed from.
     */
    private float mInitialScaleSpan;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedPaint.setColor(ContextCompat.getColor(context, R.color.waveform_selected));
        mUnselectedPaint.setColor(ContextCompat.getColor(context, R.color.waveform_unselected));
        mBorderPaint.setColor(ContextCompat.getColor(context, R.color.selection_border));
        mPlaybackPaint.setColor(ContextCompat.getColor(context, R.color.playback_indicator));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Only the horizontal velocity is passed on.
                mListener.waveformFling(vx);
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mInitialScaleSpan = detector.getCurrentSpan();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A pinch zooms one level each time the span grows or shrinks by 40 %.
                if (detector.getCurrentSpan() > mInitialScaleSpan * 1.4f) {
                    mListener.waveformZoomIn();
                    // Resetting the reference means each further 40 % is another step; a span of
                    // 100 zooms in past 140 and again only past 196.
                    mInitialScaleSpan = detector.getCurrentSpan();
                } else if (detector.getCurrentSpan() < mInitialScaleSpan / 1.4f) {
                    mListener.waveformZoomOut();
                    mInitialScaleSpan = detector.getCurrentSpan();
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    public boolean hasSoundFile() {
        return mSoundFile != null;
    }

    /**
     * Same test as hasSoundFile.
     */
    public boolean isInitialized() {
        return mSoundFile != null;
    }

    public void setSoundFile(SoundFile soundFile) {
        mSoundFile = soundFile;
        // A new file starts at ZOOM_NORMAL.
        mZoomLevel = ZOOM_NORMAL;
        mMaxGain = 1;
        for (int gain : soundFile.getFrameGains()) {
            mMaxGain = Math.max(mMaxGain, gain);
        }
    }

    /**
     * Sizes the marker and playback lines for the screen density (a hairline at 0) and redraws.
     */
    public void recomputeHeights(float density) {
        mBorderPaint.setStrokeWidth(2 * density);
        mPlaybackPaint.setStrokeWidth(density);
        invalidate();
    }

    private double pixelsPerFrame() {
        // Level 6 gives 4 pixels a frame, and level 2 gives 0.25.
        return Math.pow(2, mZoomLevel - ZOOM_NORMAL);
    }

    private double framesPerSecond() {
        // With a rate of 44100 and 441 samples a frame, this is 100.
        return (double) mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame();
    }

    public int maxPos() {
        // The whole sound's width in pixels at this zoom.
        return (int) (mSoundFile.getNumFrames() * pixelsPerFrame());
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // Adding 0.5 before truncating rounds to the nearest pixel; 1.5 s at 100 frames a second
        // and 2 pixels a frame gives 300.
        return (int) (seconds * framesPerSecond() * pixelsPerFrame() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // Not rounded, unlike the other direction.
        return pixels / (framesPerSecond() * pixelsPerFrame());
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        // Unlike zoomIn and zoomOut, this leaves the selection and offset unscaled, so the caller
        // must set them for the new level.
        mZoomLevel = zoomLevel;
    }

    /** Doubles the scale, keeping the middle of the view where it is. */
    public void zoomIn() {
        if (mZoomLevel < ZOOM_MAX) {
            mZoomLevel++;
            // Pixels a frame double, so pixel positions double too.
            mSelectionStart *= 2;
            mSelectionEnd *= 2;
            // The middle pixel offset + w/2 becomes 2·offset + w, so the new offset is 2·offset +
            // w/2; offset 100 with width 400 gives 400, keeping the middle at 600. It is clamped
            // to 0..maxPos − w/2.
            mOffset = Math.max(0, Math.min(maxPos() - getMeasuredWidth() / 2, 2 * mOffset + getMeasuredWidth() / 2));
            invalidate();
        }
    }

    public void zoomOut() {
        if (mZoomLevel > 0) {
            mZoomLevel--;
            // Integer halving drops an odd pixel.
            mSelectionStart /= 2;
            mSelectionEnd /= 2;
            // The middle (offset + w/2)/2 stays centred when the offset is offset/2 − w/4; offset
            // 400 with width 400 gives 100, with the middle at 300. It is clamped at 0.
            mOffset = Math.max(0, mOffset / 2 - getMeasuredWidth() / 4);
            invalidate();
        }
    }

    /**
     * All three are in pixels at the current zoom; nothing is redrawn here.
     */
    public void setParameters(int start, int end, int offset) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
    }

    public int getStart() {
        return mSelectionStart;
    }

    /**
     * Same value as getStart.
     */
    public int getmSelectionStart() {
        return mSelectionStart;
    }

    public int getEnd() {
        return mSelectionEnd;
    }

    public int getOffset() {
        return mOffset;
    }

    /** The playback line's position in pixels; -1 hides it. */
    public void setPlayback(int pos) {
        mPlaybackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event, and while a pinch runs no other callback fires.
        mScaleGestureDetector.onTouchEvent(event);
        // When the up event ends a fling, the listener gets waveformFling instead of
        // waveformTouchEnd.
        if (mScaleGestureDetector.isInProgress() || mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.waveformTouchEnd();
                break;
        }
        return true;
    }

    /**
     * A column's height is the loudest frame the pixel covers, against the loudest frame of all.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSoundFile == null) {
            return;
        }
        int[] gains = mSoundFile.getFrameGains();
        // Above 1 below ZOOM_NORMAL; level 2 gives 4 frames a pixel.
        double framesPerPixel = 1 / pixelsPerFrame();
        int middle = getMeasuredHeight() / 2;
        // Drawing stops at the sound's end when that is narrower than the view.
        int width = Math.min(getMeasuredWidth(), maxPos() - mOffset);
        for (int i = 0; i < width; i++) {
            int x = mOffset + i;
            int gain = 0;
            // The pixel covers frames from floor(x·fpp) up to ceil((x+1)·fpp); at 0.25 frames a
            // pixel, pixel 5 covers frame 1 alone. The bound stops at the last frame.
            for (int frame = (int) (x * framesPerPixel); frame < Math.min(gains.length, (int) Math.ceil((x + 1) * framesPerPixel)); frame++) {
                gain = Math.max(gain, gains[frame]);
            }
            // With a height of 201, the middle is 100, and a gain of half the maximum reaches 49.5
            // above and below it.
            float height = (middle - 1) * (float) gain / mMaxGain;
            // The selection is half-open, covering start up to but not including end.
            Paint paint = x >= mSelectionStart && x < mSelectionEnd ? mSelectedPaint : mUnselectedPaint;
            // The extra pixel keeps a silent column visible as a one-pixel line.
            canvas.drawLine(i, middle - height, i, middle + 1 + height, paint);
            if (x == mPlaybackPos) {
                canvas.drawLine(i, 0, i, getMeasuredHeight(), mPlaybackPaint);
            }
        }
        // Border lines sit in view coordinates and fall outside the view when a selection edge is
        // scrolled away.
        canvas.drawLine(mSelectionStart - mOffset, 0, mSelectionStart - mOffset, getMeasuredHeight(), mBorderPaint);
        canvas.drawLine(mSelectionEnd - mOffset, 0, mSelectionEnd - mOffset, getMeasuredHeight(), mBorderPaint);
        if (mListener != null) {
            // Called after the whole waveform is drawn.
            mListener.waveformDraw();
        }
    }
}
