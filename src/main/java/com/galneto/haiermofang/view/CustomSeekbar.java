/*
 * Draws a stepped slider with one text label per step and moves the selection to the nearest step
 * on touch. initLabels sets the steps and setProgress the selection, both redrawing; onTouchEvent
 * picks the step whose x is closest to the touch and calls the IndexListener only when the
 * selection changes. stepX gives every step position for both drawing and hit testing.
 */
package com.galneto.haiermofang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 
 * 描述：带刻度文字的分档拖动条，每档一个标签，拖动或点击时选中最近的一档并回调IndexListener
 * 
 */
public class CustomSeekbar extends View {
	private ArrayList<String> labels = new ArrayList<String>();
	private int progress;
	private IndexListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void initLabels(ArrayList<String> labels) {
		this.labels = labels;
		invalidate();
	}

	/**
	 * 设置当前档位，超出范围的值取最近的一档
	 */
	public void setProgress(int progress) {
		// An empty label list gives min(progress, -1) = -1, which max then raises to 0.
		this.progress = Math.max(0, Math.min(progress, labels.size() - 1));
		invalidate();
	}

	public void setResponseOnTouch(IndexListener listener) {
		this.listener = listener;
	}

	// 第index档的横坐标
	private float stepX(int index) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		// Steps are inset 20 px from each side: content width 440 with 5 labels gives (440 - 40) /
		// 4 = 100, so x = 20, 120, 220, 320, 420 plus the left padding; a single label gets step 0
		// and sits at 20.
		float step = labels.size() > 1 ? (w - 40f) / (labels.size() - 1) : 0;
		return getPaddingLeft() + 20f + index * step;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The track is drawn a third of the way down and the labels at the bottom edge.
		float y = getHeight() / 3f;
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(6);
		canvas.drawLine(stepX(0), y, stepX(labels.size() - 1), y, paint);
		for (int i = 0; i < labels.size(); i++) {
			paint.setColor(i == progress ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY);
			canvas.drawCircle(stepX(i), y, i == progress ? 14 : 8, paint);
			canvas.drawText(labels.get(i), stepX(i), getHeight() - paint.descent() - 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (labels.isEmpty()) {
			return false;
		}
		int nearest = 0;
		for (int i = 1; i < labels.size(); i++) {
			// Strict less-than means a touch exactly halfway between two steps picks the lower
			// index.
			if (Math.abs(event.getX() - stepX(i)) < Math.abs(event.getX() - stepX(nearest))) {
				nearest = i;
			}
		}
		// Every touch event (down, move, up) is handled, so a drag fires the listener once per
		// step crossed, and returning true keeps the events coming.
		if (nearest != progress) {
			setProgress(nearest);
			if (listener != null) {
				listener.onIndexChanged(nearest);
			}
		}
		return true;
	}
}
