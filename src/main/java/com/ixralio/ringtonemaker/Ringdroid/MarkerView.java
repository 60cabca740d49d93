/*
 * A focusable image that reports its own touch, focus, draw and key events to one MarkerListener,
 * which does all the moving. The view keeps no position of its own.
 */
package com.ixralio.ringtonemaker.Ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A start or end marker over the waveform. Dragging it, focusing it and the arrow keys are handed
 * to the MarkerListener; a held arrow key moves the marker faster the longer it is held.
 */
public class MarkerView extends ImageView {

    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float pos);

        void markerTouchMove(MarkerView marker, float pos);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        void markerLeft(MarkerView marker, int velocity);

        void markerRight(MarkerView marker, int velocity);

        void markerEnter(MarkerView marker);

        void markerKeyUp();

        void markerDraw();
    }

    /**
     * Touch and key handlers call it without a null check, so it must be set before input can
     * arrive.
     */
    private MarkerListener mListener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without focus the view would get no arrow key events.
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus also reaches markerFocus through onFocusChanged.
                requestFocus();
                // Raw screen X stays steady while the marker itself moves under the finger, as a
                // view-relative X would not.
                mListener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.markerTouchEnd(this);
                break;
        }
        // Claiming every event, the down included, keeps the move and up events coming to this
        // view.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus can arrive before a listener is set, for example from layout.
        if (gainFocus && mListener != null) {
            mListener.markerFocus(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mListener != null) {
            mListener.markerDraw();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press has repeat count 0, giving 1; a key held through four repeats gives 5.
        int velocity = 1 + event.getRepeatCount();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mListener.markerLeft(this, velocity);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mListener.markerRight(this, velocity);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                mListener.markerEnter(this);
                return true;
        }
        // Other keys keep ImageView's handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release is reported, not only the arrow keys.
        mListener.markerKeyUp();
        return super.onKeyUp(keyCode, event);
    }
}
