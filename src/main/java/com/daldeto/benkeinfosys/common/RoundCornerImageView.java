/*
 * Reads corner radius, border width, border colour, background colour and the oval flag from the
 * RoundedImageView attributes once, in the constructor. Each draw then clips the canvas to a
 * rounded rectangle or an oval covering the whole view, fills the background and draws the image
 * inside that clip, and strokes the border only after the clip is lifted. The path and rectangle
 * are reused from draw to draw.
 */
package com.daldeto.benkeinfosys.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daldeto.benkeinfosys.R;

/**
 * An ImageView that draws its picture inside rounded corners (or an oval), on an optional background colour and with an optional border.
 */
public class RoundCornerImageView extends ImageView {

	private static final float DEFAULT_CORNER_RADIUS_DIP = 10.0F;

	private float cornerRadius;
	private float borderWidth;
	private int borderColor;
	private int roundBackground;
	private boolean isOval;

	/**
	 * Reused on every draw; reset and rebuilt for the current size each time.
	 */
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundCornerImageView(Context context) {
		this(context, null);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedImageView, defStyle, 0);
		// Without the attribute the radius is 10 dip converted to pixels.
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius,
				PixDip.dip2px(context, DEFAULT_CORNER_RADIUS_DIP));
		borderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.RoundedImageView_border_color,
				Color.BLACK);
		roundBackground = a.getColor(
				R.styleable.RoundedImageView_round_background, Color.TRANSPARENT);
		isOval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		if (isOval) {
			clipPath.addOval(rect, Path.Direction.CW);
		} else {
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius,
					Path.Direction.CW);
		}
		// Saving and restoring around the clip lets the border be drawn afterwards without being
		// cut by the rounded edge.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		// Transparent is the default and means no background fill.
		if (roundBackground != Color.TRANSPARENT) {
			canvas.drawColor(roundBackground);
		}
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
		if (borderWidth > 0) {
			// A stroke is centred on its path, so the rectangle is pulled in by half the width: a
			// 4 px border is drawn on a rectangle inset by 2 px and covers 0 to 4 px from each
			// edge. The rectangle is reset at the start of the next draw.
			float inset = borderWidth / 2;
			rect.inset(inset, inset);
			if (isOval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}
}
