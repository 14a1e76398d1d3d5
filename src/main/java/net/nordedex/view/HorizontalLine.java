/*
 * Draws a dashed horizontal line across the middle of the view, in a software layer, using one
 * static Paint that is built on the first draw and then shared by every instance.
 */
package net.nordedex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalLine extends View {

	/**
	 * Its stroke width is set from the width of whichever instance draws first, and all later
	 * instances reuse it.
	 */
	static Paint dotPaint;

	public HorizontalLine(Context context) {
		super(context);
		turnOffHardwareAcceleration();
		setWillNotDraw(false);
	}

	public HorizontalLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		turnOffHardwareAcceleration();
		setWillNotDraw(false);
	}

	private int dpToPx(int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel, so 2 dp at density 1.5 gives
		// 3.5, which becomes 3.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5);
	}

	private void setupDrawingTools() {
		if (dotPaint == null) {
			dotPaint = new Paint();
			dotPaint.setARGB(255, 238, 238, 238);
			dotPaint.setStyle(Paint.Style.STROKE);
			dotPaint.setPathEffect(new DashPathEffect(new float[] {
					dpToPx(2), dpToPx(2) }, 0));
			dotPaint.setStrokeWidth(getWidth());
		}
	}

	@SuppressLint("InlinedApi")
	private void turnOffHardwareAcceleration() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		setupDrawingTools();
		// Integer division means a height of 5 puts the line at y = 2.
		canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2,
				dotPaint);
	}
}
