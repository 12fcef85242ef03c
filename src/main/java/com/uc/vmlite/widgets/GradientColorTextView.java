/*
 * Draws its text with a horizontal two-colour linear gradient, taking the colour pair from normal
 * or selected colours read from XML attributes. setSelected swaps the current pair unless the view
 * is inactive, and setActive(false) forces the normal pair. onDraw builds a fresh gradient from
 * the current pair on every draw.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.uc.vmlite.R;

public class GradientColorTextView extends TextView {
	private Paint paint;
	private int textWidth = 0;
	private Rect textBounds = new Rect();
	private LinearGradient gradient;
	
	private boolean active = true;
	
	private int normalStartColor;
	private int normalEndColor;
	private int themeStartColor;
	private int themeEndColor;
	private int selectedStartColor;
	private int selectedEndColor;
	
	private int currentStartColor;
	private int currentEndColor;
	
	public GradientColorTextView(Context context) {
		this(context, null);
	}
	
	public GradientColorTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GradientColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// If reading the attributes throws, the colour fields not yet assigned stay 0 and
		// construction still completes.
		try {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GradientColorTextView, defStyleAttr, 0);
			normalStartColor = ta.getColor(R.styleable.GradientColorTextView_gct_normalStartColor, getResources().getColor(R.color.app_black));
			normalEndColor = ta.getColor(R.styleable.GradientColorTextView_gct_normalEndColor, getResources().getColor(R.color.app_black));
			themeStartColor = ta.getColor(R.styleable.GradientColorTextView_gct_themeStartColor, getResources().getColor(R.color.app_orange_start));
			themeEndColor = ta.getColor(R.styleable.GradientColorTextView_gct_themeEndColor, getResources().getColor(R.color.app_orange_end));
			selectedStartColor = ta.getColor(R.styleable.GradientColorTextView_gct_selectedStartColor, getResources().getColor(R.color.app_orange_start));
			selectedEndColor = ta.getColor(R.styleable.GradientColorTextView_gct_selectedEndColor, getResources().getColor(R.color.app_orange_end));
			ta.recycle();
		} catch(Exception e) {
		}
		currentStartColor = normalStartColor;
		currentEndColor = normalEndColor;
	}
	
	public void setActive(boolean active) {
		this.active = active;
		// Only deactivation repaints; turning the view active again changes no colours until the
		// next setSelected.
		if(!active) {
			currentStartColor = normalStartColor;
			currentEndColor = normalEndColor;
			invalidate();
		}
	}
	
	/**
	 * The empty body keeps press changes from reaching TextView.
	 */
	@Override
	public void setPressed(boolean pressed) {
		
	}
	
	@Override
	public void setSelected(boolean selected) {
		// An inactive view returns before super.setSelected, so its selected state is left
		// unchanged as well.
		if(!active) return;
		if(selected) {
			currentStartColor = selectedStartColor;
			currentEndColor = selectedEndColor;
		} else {
			currentStartColor = normalStartColor;
			currentEndColor = normalEndColor;
		}
		super.setSelected(selected);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		textWidth = getMeasuredWidth();
		paint = getPaint();
		String str = getText().toString();
		paint.getTextBounds(str, 0, str.length(), textBounds);
		// Skips TextView's own drawing. The gradient spans x from 0 to the view's full width, not
		// just the text, and REPEAT tiles it past that span.
		gradient = new LinearGradient(0.0f, 0.0f, textWidth, 0.0f, new int[] {currentStartColor, currentEndColor}, null, Shader.TileMode.REPEAT);
		paint.setShader(gradient);
		// Centres the text bounds with integer maths; putting the baseline half the bounds height
		// below the middle gives roughly vertical centring.
		canvas.drawText(str, getMeasuredWidth() / 2 - textBounds.width() / 2, getMeasuredHeight() / 2 + textBounds.height() / 2, paint);
	}
	
	/**
	 * Takes colour resource ids, not colour values, and replaces the current pair even while the
	 * view is selected.
	 */
	public void setGradientColors(int normalStartColorRes, int normalEndColorRes) {
		normalStartColor = getResources().getColor(normalStartColorRes);
		normalEndColor = getResources().getColor(normalEndColorRes);
		currentStartColor = normalStartColor;
		currentEndColor = normalEndColor;
		invalidate();
	}
}
