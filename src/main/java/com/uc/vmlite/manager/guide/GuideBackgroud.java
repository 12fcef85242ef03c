/*
 * Draws a filled speech-bubble shape: a rounded rectangle with a triangular arrow sticking out of
 * one side, painted over whatever the ImageView itself draws. setArrow only stores its settings.
 * onLayout turns the view size and those settings into the body rectangle and the three arrow
 * points. onDraw joins them into one path and fills it with the solid color. Because the geometry
 * is recomputed only in onLayout, a new arrow side, alignment or shift shows after the next layout
 * pass.
 */
package com.uc.vmlite.manager.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;

public class GuideBackgroud extends ImageView{
	/**
	 * Side the arrow points out from; the body is inset by the arrow's depth on that side only.
	 */
	public enum ArrowPos {
		TOP, BOTTOM, LEFT, RIGHT
	}
	
	/**
	 * Where along that side the arrow sits: START and END put it shift pixels from the top/left or
	 * bottom/right edge, while CENTER ignores shift.
	 */
	public enum ArrowAlign {
		START, CENTER, END
	}

	private ArrowPos arrowPos = ArrowPos.TOP;
	private ArrowAlign arrowAlign = ArrowAlign.CENTER;
	/**
	 * Arrow base length for TOP and BOTTOM but arrow depth for LEFT and RIGHT; arrowHeight plays
	 * the opposite role in each case.
	 */
	private int arrowWidth;
	private int arrowHeight;
	/**
	 * Distance in pixels from the aligned edge to the near corner of the arrow base; read only for
	 * START and END.
	 */
	private int shift;
	private float radius;
	private int solidColor;
	
	Paint paint;
	RectF bounds;
	// points[0] is the arrow tip, points[1] and points[2] are the corners of its base
	int[][] points;
	Path path;

	public GuideBackgroud(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public GuideBackgroud(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public GuideBackgroud(Context context) {
		super(context);
		initialize();
	}

	private void initialize() {
		// Arrow size and corner radius are fixed dp values converted to pixels once, at
		// construction.
		arrowWidth = DensityUtils.dpToPx(getContext(), 12.0F);
		arrowHeight = DensityUtils.dpToPx(getContext(), 6.0F);
		
		radius = DensityUtils.dpToPx(getContext(), 8.0F);
		solidColor = getContext().getResources().getColor(R.color.app_red);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		paint.setColor(solidColor);
		
		bounds = new RectF();
		path = new Path();
		points = new int[3][2];
	}
	
	/**
	 * The paint is updated at once, so the new color appears on the next draw without a layout.
	 */
	public void setSolidColor(int color) {
		this.solidColor = color;
		if (paint != null) {
			paint.setColor(this.solidColor);
		}
	}
	
	/**
	 * Stores the settings only; bounds and points are recomputed in onLayout, so the change is
	 * drawn after the next layout.
	 */
	public void setArrow(ArrowPos pos, ArrowAlign align, int shift) {
		this.arrowPos = pos;
		this.arrowAlign = align;
		this.shift = shift;
	}

	public int getArrowWidth() {
		return arrowWidth;
	}
	
	public int getArrowHeight() {
		return arrowHeight;
	}

	public ArrowPos getArrowPos() {
		return arrowPos;
	}
	
	public ArrowAlign getArrowAlign() {
		return arrowAlign;
	}

	public int getShift() {
		return shift;
	}
	
	/**
	 * Read in onDraw, so the new radius applies on the next draw without a layout.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateBounds();
		updatePoints();
	}

	/**
	 * Frees a strip as deep as the arrow on the arrow side for the triangle to occupy; the other
	 * three edges stay at the view edges.
	 */
	private void updateBounds() {
		int left = 0, top = 0, right = getWidth(), bottom = getHeight();	
		if (arrowPos == ArrowPos.LEFT) {
			left = arrowWidth;			
		} else if (arrowPos == ArrowPos.RIGHT) {
			right = getWidth() - arrowWidth;
		}
		if (arrowPos == ArrowPos.TOP) {
			top = arrowHeight;
		} else if (arrowPos == ArrowPos.BOTTOM) {
			bottom = getHeight() - arrowHeight;
		}
		bounds.set(left, top, right, bottom);		
	}
	
	/**
	 * Example for TOP, START, shift 10, arrowWidth 24, arrowHeight 12: tip at (22, 0), base
	 * corners at (10, 12) and (34, 12), so the base lies on the body's top edge from updateBounds.
	 * END mirrors this from the far edge, with the tip at width - shift - arrowWidth / 2.
	 */
	private void updatePoints() {
		if (arrowPos == ArrowPos.LEFT) {		
			points[0][0] = 0;
			points[1][0] = points[2][0] = arrowWidth;
			
			if (arrowAlign == ArrowAlign.CENTER) {
				points[0][1] = getHeight() / 2;
			} else if (arrowAlign == ArrowAlign.START) {
				// Halving uses integer division, so with an odd arrowHeight such as 13 the base
				// spans 12 pixels.
				points[0][1] = shift + arrowHeight / 2;
			} else {
				points[0][1] =  getHeight() - shift - arrowHeight / 2;			
			}
			
			points[1][1] = points[0][1] - arrowHeight / 2;
			points[2][1] = points[0][1] + arrowHeight / 2;			
		} else if (arrowPos == ArrowPos.RIGHT) {
			points[0][0] = getWidth();
			points[1][0] = getWidth() - arrowWidth;
			points[2][0] = getWidth() - arrowWidth;
			
			if (arrowAlign == ArrowAlign.CENTER) {
				points[0][1] = getHeight() / 2;
			} else if (arrowAlign == ArrowAlign.START) {
				points[0][1] = shift + arrowHeight / 2;
			} else {
				points[0][1] =  getHeight() - shift - arrowHeight / 2;
			}
			
			points[1][1] = points[0][1] - arrowHeight / 2;
			points[2][1] = points[0][1] + arrowHeight / 2;
		} else if (arrowPos == ArrowPos.TOP) {			
			points[0][1] = 0;
			points[1][1] = points[2][1] = arrowHeight;
			
			if (arrowAlign == ArrowAlign.CENTER) {
				points[0][0] = getWidth() / 2;
			} else if (arrowAlign == ArrowAlign.START) {
				points[0][0] = shift + arrowWidth / 2;
			} else {
				points[0][0] = getWidth() - shift - arrowWidth / 2;
			}
			
			points[1][0] = points[0][0] - arrowWidth / 2;
			points[2][0] = points[0][0] + arrowWidth / 2;
		} else if (arrowPos == ArrowPos.BOTTOM) {			
			points[0][1] = getHeight();
			points[1][1] = points[2][1] = getHeight() - arrowHeight;
			
			if (arrowAlign == ArrowAlign.CENTER) {
				points[0][0] = getWidth() / 2;
			} else if (arrowAlign == ArrowAlign.START) {
				points[0][0] = shift + arrowWidth / 2;
			} else {
				points[0][0] = getWidth() - shift - arrowWidth / 2;
			}
			
			points[1][0] = points[0][0] - arrowWidth / 2;
			points[2][0] = points[0][0] + arrowWidth / 2;
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setLayerType(View.LAYER_TYPE_NONE, null);
		// The path is rebuilt on every draw so a changed radius applies. The triangle is a
		// separate closed subpath whose base lies on the body edge, so the fill reads as one
		// joined shape.
		path.reset();
		path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		
		path.moveTo(points[1][0], points[1][1]);
		path.lineTo(points[0][0], points[0][1]);
		path.lineTo(points[2][0], points[2][1]);
		path.close();
		
		canvas.drawPath(path, paint);
	}
}
