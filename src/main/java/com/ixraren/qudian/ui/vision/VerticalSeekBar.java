/*
 * Reuses SeekBar's drawing and progress logic by swapping width and height during measuring and
 * sizing and by rotating the canvas. It replaces SeekBar's touch handling with trackTouch, which
 * maps the vertical touch position to progress. The SeekBar listener is installed once in the
 * constructor and forwards only progress changes; start and stop of tracking come from
 * onTouchEvent instead. setProgress re-runs onSizeChanged so the thumb follows the rotated
 * geometry.
 */
package com.ixraren.qudian.ui.vision;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: drawn turned by -90 degrees, with 0 at the bottom. It reports to
 * its own OnSeekBarChangeListener, programmatic changes included, as a SeekBar does.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	/**
	 * Null until set; every callback checks it first.
	 */
	private OnSeekBarChangeListener listener;
	// True while a touch sets the progress, so the change is reported as the user's.
	private boolean touching;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The only listener the SeekBar itself knows about; replacing it through the SeekBar type
		// would cut off all progress reports to listener.
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (listener != null) {
					// fromUser || touching: a setProgress made from trackTouch counts as a user
					// change.
					listener.onProgressChanged(VerticalSeekBar.this, progress, fromUser || touching);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the result back, so the bar's long side runs
		// vertically.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass lays out its track along what it takes as its width, so it is given the
		// height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Turning by -90 degrees puts the drawing above the origin; translating by -height in the
		// turned frame brings it back into view, with the start of the track at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The SeekBar places its thumb along its own width; once laid out, place it along the
		// height again.
		if (getWidth() > 0) {
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled bar consumes no touches, so they pass on to other views.
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			// The release position is applied before the stop callback runs.
			trackTouch(event);
			// fall through
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		// Every event is consumed while the bar is enabled, so the whole gesture stays with the
		// bar.
		return true;
	}

	/**
	 * Sets the progress from the touch's height above the bottom (the turned bar's left padding).
	 */
	private void trackTouch(MotionEvent event) {
		// Track length along the vertical axis; the left and right paddings lie at the bottom and
		// top ends because the bar is turned.
		int length = getHeight() - getPaddingLeft() - getPaddingRight();
		if (length > 0) {
			// For example, height 300, paddings of 10 each, max 100 and a touch at y 150 give
			// length 280, fromBottom 140 and progress 50; setProgress clamps a touch outside the
			// track to 0..max.
			float fromBottom = getHeight() - getPaddingLeft() - event.getY();
			// touching brackets the call so the SeekBar listener reports the change as the user's.
			touching = true;
			setProgress(Math.round(getMax() * fromBottom / length));
			touching = false;
		}
	}
}
