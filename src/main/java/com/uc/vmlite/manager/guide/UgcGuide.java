/*
 * Shows a tip bubble: a GuideBackgroud shape with a bold white label laid over it, placed so its
 * arrow tip lands on a given point in the frame. It then fades in and bounces until hidden. Calls
 * go in order: setArrow sets the bubble geometry and sizes the label to the body, setPosition
 * reads those settings back to compute the translation, and show starts the animation. show and
 * hide share the showing and dismissed flags and the animator fields, and a hide with dismissed
 * set blocks every later show.
 */
package com.uc.vmlite.manager.guide;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.manager.guide.GuideBackgroud.ArrowAlign;
import com.uc.vmlite.manager.guide.GuideBackgroud.ArrowPos;
import com.uc.vmlite.ui.animation.AdvanceAnimator;
import com.uc.vmlite.ui.animation.AnimationUtils2;
import com.uc.vmlite.ui.animation.SimpleAnimatorListener;
import com.uc.vmlite.utils.DensityUtils;

public class UgcGuide extends FrameLayout {
	private TextView textView;
	GuideBackgroud guideBackground;
	private ImageView iconView;
	private ImageView overlayView;

	ObjectAnimator bounceAnimator;
	AdvanceAnimator advanceAnimator;

	/**
	 * Once true, show() returns at once; only hide(true) sets it, and no code shown here clears
	 * it.
	 */
	private boolean dismissed = false;
	private boolean showing;
	/**
	 * Y translation from the last setPosition; show() uses it as the resting point of the bounce.
	 */
	private int translatedY;
	/**
	 * Overlap in pixels that pushes the arrow tip 2dp past the anchor point, in the direction the
	 * arrow points.
	 */
	private int offset;
	/**
	 * Bounce amplitude: the bubble moves bounceDistance times the animator's progress.
	 */
	private int bounceDistance;
	/**
	 * Size of the whole bubble including the arrow strip; the background view gets exactly this
	 * size.
	 */
	private int width;
	private int height;

	/**
	 * The default bubble size is 120 by 56 dp.
	 */
	public UgcGuide(Context context) {
		super(context);
		init(DensityUtils.dpToPx(getContext(), 120.0F),
				DensityUtils.dpToPx(getContext(), 56.0F));
	}

	public UgcGuide(Context context, int width, int height) {
		super(context);
		init(width, height);
	}

	/**
	 * Fades only the bubble and the label, leaving the frame's own alpha unchanged; both fade
	 * animators go through here.
	 */
	@Override
	public void setAlpha(float alpha) {
		guideBackground.setAlpha(alpha);
		textView.setAlpha(alpha);
	}

	private void init(int width, int height) {
		this.offset = DensityUtils.dpToPx(getContext(), 2.0F);
		bounceDistance = DensityUtils.dpToPx(getContext(), 4.0F);

		this.width = width;
		this.height = height;
		guideBackground = new GuideBackgroud(getContext());
		addView(guideBackground, new ViewGroup.LayoutParams(this.width, this.height));

		// Added without layout params, so it gets the frame's default params, which setArrow later
		// casts and edits.
		textView = new TextView(getContext());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setGravity(Gravity.CENTER);
		textView.getPaint().setFakeBoldText(true);
		addView(textView);
	}

	public void setBackgroudColor(int color) {
		guideBackground.setSolidColor(color);
	}
	
	/**
	 * Applies the resource to the bubble view rather than the frame.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		guideBackground.setBackgroundResource(resid);
	}

	public GuideBackgroud getGuideBackground() {
		return guideBackground;
	}

	public void setText(int id) {
		textView.setTextById(id);
	}

	/**
	 * Only the bubble view takes clicks, not the rest of the frame.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		guideBackground.setOnClickListener(listener);
	}

	/**
	 * Sizes the label to the bubble body: the arrow strip is removed from one dimension and added
	 * as a margin on the arrow side, so the text centers in the rounded part. Example: width 240,
	 * TOP, arrow height 12 gives a label 240 wide and height - 12 tall, with a 12 top margin.
	 */
	public void setArrow(ArrowPos pos, ArrowAlign align, int shift) {
		guideBackground.setArrow(pos, align, shift);

		LayoutParams lp = (LayoutParams) textView.getLayoutParams();

		if (pos == ArrowPos.LEFT) {
			lp.leftMargin = guideBackground.getArrowWidth();
			lp.width = width - guideBackground.getArrowWidth();
			lp.height = height;
		} else if (pos == ArrowPos.RIGHT) {
			lp.rightMargin = guideBackground.getArrowWidth();
			lp.width = width - guideBackground.getArrowWidth();
			lp.height = height;
		} else if (pos == ArrowPos.TOP) {
			lp.topMargin = guideBackground.getArrowHeight();
			lp.width = width;
			lp.height = height - guideBackground.getArrowHeight();
		} else if (pos == ArrowPos.BOTTOM) {
			lp.bottomMargin = guideBackground.getArrowHeight();
			lp.width = width;
			lp.height = height - guideBackground.getArrowHeight();
		}

		textView.setLayoutParams(lp);
	}

	/**
	 * Takes the anchor point the arrow tip should touch and turns it into the bubble's top-left
	 * translation by inverting GuideBackgroud's tip placement. Example: TOP, START, shift 10,
	 * arrow width 24, anchor x 100: the tip sits 22 px from the bubble's left, so x becomes 78,
	 * and y becomes anchor y minus offset.
	 */
	public void setPosition(int x, int y) {
		ArrowPos pos = guideBackground.getArrowPos();
		ArrowAlign align = guideBackground.getArrowAlign();
		int shift = guideBackground.getShift();
        int arrowWidth = guideBackground.getArrowWidth();

		if (pos == ArrowPos.TOP) {
			if (align == ArrowAlign.START) {
				x = x - arrowWidth / 2  - shift;
			} else if (align == ArrowAlign.END) {
				// For END the tip sits width - shift - arrowWidth / 2 from the left edge, so the
				// left edge is the anchor minus that amount.
				x = x + arrowWidth / 2 + shift - width;
			} else if (align == ArrowAlign.CENTER) {
				x = x - width / 2;
			}
			y = y - offset;
		} else if (pos == ArrowPos.BOTTOM) {
			if (align == ArrowAlign.START) {
				x = x - arrowWidth / 2 - shift;
			} else if (align == ArrowAlign.END) {
				x = x + arrowWidth / 2 + shift - width;
			} else if (align == ArrowAlign.CENTER) {
				x = x - width / 2;
			}
			// The tip is the bubble's bottom edge, so the top sits one height above the anchor,
			// then moves down by offset so the tip overshoots it.
			y = y + offset - height;
		} else if (pos == ArrowPos.LEFT) {
			if (align == ArrowAlign.START) {
				y = y - guideBackground.getArrowHeight() / 2 - shift;
			} else if (align == ArrowAlign.END) {
				y = y + guideBackground.getArrowHeight() / 2 + shift - height;
			} else if (align == ArrowAlign.CENTER) {
				y = y - height / 2;
			}
			x = x - offset;
		} else if (pos == ArrowPos.RIGHT) {
			if (align == ArrowAlign.START) {
				y = y - guideBackground.getArrowHeight() / 2 - shift;
			} else if (align == ArrowAlign.END) {
				y = y + guideBackground.getArrowHeight() / 2 + shift - height;
			} else if (align == ArrowAlign.CENTER) {
				y = y - height / 2;
			}

			x = x + offset - width;
		}
		
		// The children are translated instead of the frame, so the frame keeps its layout
		// position.
		guideBackground.setTranslationX(x);
		guideBackground.setTranslationY(y);
		textView.setTranslationX(x);
		textView.setTranslationY(y);

		translatedY = y;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Does nothing while already showing or after a dismissing hide.
	 */
	public void show() {
		if (showing) {
			return;
		}
		if (dismissed) {
			return;
		}
		showing = true;
		final ArrowPos pos = guideBackground.getArrowPos();

		// Fades in from 0 to 1 over 300 ms; the view becomes visible when the fade starts.
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAlpha((Float) animation.getAnimatedValue());
			}
		});

		animator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				setVisibility(View.VISIBLE);
			}
		});

		animator.setDuration(300);
		animator.start();
		// The bounce baseline is captured now, so for TOP and BOTTOM a later setPosition during
		// the bounce is overwritten on the next frame.
		final float startY = translatedY;

		advanceAnimator = new AdvanceAnimator(
				new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// hide() nulls advanceAnimator, so frames delivered after hiding change
						// nothing.
						if (advanceAnimator == null) {
							return;
						}
						float progress = advanceAnimator.getPhaseY();
						// Only TOP and BOTTOM arrows move: a progress of 0.5 shifts the bubble 2dp
						// (half of bounceDistance), up for TOP and down for BOTTOM. LEFT and RIGHT
						// only drive the overlay alpha.
						if (pos == ArrowPos.TOP) {
							guideBackground.setTranslationY(startY - bounceDistance * progress);
							textView.setTranslationY(startY - bounceDistance * progress);
						} else if (pos == ArrowPos.BOTTOM) {
							guideBackground.setTranslationY(startY + bounceDistance * progress);
							textView.setTranslationY(startY + bounceDistance * progress);
						}
						
						if (overlayView != null) {
							// Overlay alpha follows progress, scaled to the 0-255 drawable range.
							overlayView.getDrawable().setAlpha((int) (progress * 255));
						}
					}
				},
				
				new SimpleAnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						// Stacks the overlay over the icon's current drawable while the bounce
						// runs.
						if (iconView != null) {
							Drawable[] layers = new Drawable[2];
							layers[0] = iconView.getDrawable();
							layers[1] = overlayView.getDrawable();
							LayerDrawable layerDrawable = new LayerDrawable(layers);
							iconView.setImageDrawable(layerDrawable);
						}
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Restores the original icon by unwrapping layer 0; the instanceof check
						// skips this when no wrapper was installed.
						if (iconView != null) {
							Drawable drawable = iconView.getDrawable();
							if (drawable instanceof LayerDrawable) {
								Drawable layer = ((LayerDrawable) drawable).getDrawable(0);
								if (layer != null) {
									iconView.setImageDrawable(layer);
								}
							}
						}
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						// Cancel runs the same restore, since hide() ends the bounce by cancelling
						// it.
						if (iconView != null) {
							Drawable drawable = iconView.getDrawable();
							if (drawable instanceof LayerDrawable) {
								Drawable layer = ((LayerDrawable) drawable).getDrawable(0);
								if (layer != null) {
									iconView.setImageDrawable(layer);
								}
							}
						}
					}
				});

		// Stops a previous bounce before the field is replaced, so two bounces never drive the
		// same views.
		if (bounceAnimator != null && bounceAnimator.isRunning()) {
			bounceAnimator.cancel();
		}
		bounceAnimator = advanceAnimator.getAnimateY(1000,
				AnimationUtils2.InterpolatorType.EaseInOutQuad);

		// Reverse mode with infinite repeat makes the 1000 ms ease-in-out pass swing back and
		// forth until it is cancelled.
		bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
		bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
		bounceAnimator.start();
	}

	/**
	 * A true argument sets dismissed even when not showing, so a later show() is refused; false
	 * never clears it.
	 */
	public void hide(boolean dismissed) {

		if (dismissed) {
			this.dismissed = dismissed;
		}
		
		if (showing == false) {
			return;
		}
		showing = false;
		// Cancelling fires the bounce listener's cancel callback, which restores the icon
		// drawable.
		if (bounceAnimator != null) {
			bounceAnimator.cancel();
		}

		ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
		animator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAlpha((Float) animation.getAnimatedValue());
			}
		});

		animator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// A show() that starts during this fade-out sets showing again, and the view then
				// stays visible.
				if (!showing) {
					setVisibility(GONE);
				}
			}
		});

		animator.setDuration(300);
		animator.start();

		// Dropping these references makes the bounce update listener return early on any later
		// frame.
		advanceAnimator = null;
		bounceAnimator = null;
	}
}
