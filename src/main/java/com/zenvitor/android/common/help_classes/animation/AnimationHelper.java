package com.zenvitor.android.common.help_classes.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * The app's view animations. Animator sets are returned unstarted, so callers set the duration
 * and start them; the slides between two views play at once. The listener, when given, is told
 * when the animation ends.
 */
public final class AnimationHelper {

	/**
	 * Told when an animation ends. Animations call onAnimationEnd, which hands on to
	 * onAnimationFinished unless overridden, so a listener overrides the one it needs.
	 */
	public interface IAnimationListener {
		default void onAnimationEnd() {
			onAnimationFinished();
		}

		default void onAnimationFinished() {
		}
	}

	private static final float PROGRESS_ALPHA_LOW = 0.3f;
	private static final float PULSE_SCALE = 1.15f;
	private static final float SHOW_SCALE = 0.8f;

	private AnimationHelper() {
	}

	public static Animator.AnimatorListener createEndListener(final IAnimationListener listener) {
		return new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null)
					listener.onAnimationEnd();
			}
		};
	}

	private static AnimatorSet together(IAnimationListener listener, Animator... animators) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		if (listener != null)
			set.addListener(createEndListener(listener));
		return set;
	}

	private static AnimatorSet alpha(final View view, float from, float to, boolean showFirst, IAnimationListener listener) {
		AnimatorSet set = together(listener, ObjectAnimator.ofFloat(view, View.ALPHA, from, to));
		if (showFirst) {
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					view.setVisibility(View.VISIBLE);
				}
			});
		}
		return set;
	}

	private static AnimatorSet scaleAlpha(final View view, float fromScale, float toScale, float fromAlpha, float toAlpha, boolean showFirst, IAnimationListener listener) {
		AnimatorSet set = together(listener,
				ObjectAnimator.ofFloat(view, View.SCALE_X, fromScale, toScale),
				ObjectAnimator.ofFloat(view, View.SCALE_Y, fromScale, toScale),
				ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha));
		if (showFirst) {
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					view.setVisibility(View.VISIBLE);
				}
			});
		}
		return set;
	}

	// ---- fades ----

	/**
	 * Makes the view visible and fades it in from transparent.
	 */
	public static AnimatorSet createFadeInAnimator(View view, IAnimationListener listener) {
		return alpha(view, 0f, 1f, true, listener);
	}

	/**
	 * Fades the view out to transparent; its visibility is left to the listener.
	 */
	public static AnimatorSet createFadeOutAnimator(View view, IAnimationListener listener) {
		return alpha(view, view.getAlpha(), 0f, false, listener);
	}

	public static AnimatorSet createFadeIn(View view, IAnimationListener listener) {
		return createFadeInAnimator(view, listener);
	}

	public static AnimatorSet createFadeOut(View view, IAnimationListener listener) {
		return createFadeOutAnimator(view, listener);
	}

	/**
	 * Fades the view in and out again, e.g. to flash a hint.
	 */
	public static AnimatorSet createFadeAnimator(View view, IAnimationListener listener) {
		return together(listener, ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f, 0f));
	}

	public static AnimatorSet fadeIn(View view, IAnimationListener listener) {
		return createFadeInAnimator(view, listener);
	}

	public static AnimatorSet fadeOut(View view, IAnimationListener listener) {
		return createFadeOutAnimator(view, listener);
	}

	/**
	 * One half of a blink shown while something loads: from dim to full. The listener usually
	 * starts the other half.
	 */
	public static AnimatorSet createFadeInProgressAnimator(View view, IAnimationListener listener) {
		return alpha(view, PROGRESS_ALPHA_LOW, 1f, false, listener);
	}

	public static AnimatorSet createFadeOutProgressAnimator(View view, IAnimationListener listener) {
		return alpha(view, 1f, PROGRESS_ALPHA_LOW, false, listener);
	}

	// ---- show and hide ----

	/**
	 * Makes the view visible and grows it in while it fades in.
	 */
	public static AnimatorSet createShowAnimation(View view, IAnimationListener listener) {
		return scaleAlpha(view, SHOW_SCALE, 1f, 0f, 1f, true, listener);
	}

	/**
	 * Shrinks the view while it fades out; its visibility is left to the listener.
	 */
	public static AnimatorSet createHideAnimation(View view, IAnimationListener listener) {
		return scaleAlpha(view, 1f, SHOW_SCALE, 1f, 0f, false, listener);
	}

	public static AnimatorSet c(View view, IAnimationListener listener) {
		return createHideAnimation(view, listener);
	}

	public static AnimatorSet d(View view, IAnimationListener listener) {
		return createShowAnimation(view, listener);
	}

	/**
	 * Slides the view up from below its own height while it fades in.
	 */
	public static AnimatorSet animateIn(View view, IAnimationListener listener) {
		float height = view.getHeight();
		AnimatorSet set = together(listener,
				ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, height, 0f),
				ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f));
		view.setVisibility(View.VISIBLE);
		return set;
	}

	public static AnimatorSet pulseOut(View view, IAnimationListener listener) {
		return scaleAlpha(view, 1f, PULSE_SCALE, 1f, 1f, false, listener);
	}

	public static AnimatorSet pulseIn(View view, IAnimationListener listener) {
		return scaleAlpha(view, PULSE_SCALE, 1f, 1f, 1f, false, listener);
	}

	/**
	 * A view animation fading in, for views animated with startAnimation.
	 */
	public static Animation createShowAnimation(IAnimationListener listener) {
		return withListener(new AlphaAnimation(0f, 1f), listener);
	}

	public static Animation createHideAnimation(IAnimationListener listener) {
		return withListener(new AlphaAnimation(1f, 0f), listener);
	}

	private static Animation withListener(Animation animation, final IAnimationListener listener) {
		if (listener != null) {
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					listener.onAnimationEnd();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
		return animation;
	}

	// ---- slides between two views ----

	/**
	 * The outgoing view leaves to the left while the incoming one comes in from the right; both
	 * start at once and the running animations are returned.
	 */
	public static Animation[] playSlideToLeftAndFromRight(View outgoing, View incoming, IAnimationListener listener, int duration) {
		return slide(outgoing, incoming, -1, listener, duration);
	}

	/**
	 * The outgoing view leaves to the right while the incoming one comes in from the left.
	 */
	public static Animation[] playSlideToRightAndFromLeft(View outgoing, View incoming, IAnimationListener listener, int duration) {
		return slide(outgoing, incoming, 1, listener, duration);
	}

	public static Animation[] slideForward(View outgoing, View incoming, IAnimationListener listener, int duration) {
		return playSlideToLeftAndFromRight(outgoing, incoming, listener, duration);
	}

	public static Animation[] slideBackward(View outgoing, View incoming, IAnimationListener listener, int duration) {
		return playSlideToRightAndFromLeft(outgoing, incoming, listener, duration);
	}

	private static Animation[] slide(View outgoing, View incoming, int direction, IAnimationListener listener, int duration) {
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, direction,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -direction, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		out.setDuration(duration);
		in.setDuration(duration);
		withListener(in, listener);
		incoming.setVisibility(View.VISIBLE);
		outgoing.startAnimation(out);
		incoming.startAnimation(in);
		return new Animation[]{out, in};
	}

	// ---- expand and collapse ----

	/**
	 * Grows the view from no height to its measured height.
	 */
	public static void expand(final View view, int duration) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
		view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int target = view.getMeasuredHeight();
		view.getLayoutParams().height = 1;
		view.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (target * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	/**
	 * Shrinks the view to no height, then hides it.
	 */
	public static void collapse(final View view, int duration) {
		final int initial = view.getMeasuredHeight();
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					view.setVisibility(View.GONE);
					view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					view.getLayoutParams().height = initial - (int) (initial * interpolatedTime);
				}
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	// ---- other ----

	/**
	 * The view as it is drawn now.
	 */
	public static Bitmap captureView(View view) {
		int width = Math.max(view.getWidth(), 1);
		int height = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Scrolls the pager by the number of pages over the duration with a fake drag.
	 */
	public static void animatePagerScroll(final ViewPager pager, int duration, int pages, final IAnimationListener listener) {
		if (pager.isFakeDragging() || !pager.beginFakeDrag())
			return;
		ValueAnimator animator = ValueAnimator.ofInt(0, pager.getWidth() * pages);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private int last;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (pager.isFakeDragging())
					pager.fakeDragBy(-(value - last));
				last = value;
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (pager.isFakeDragging())
					pager.endFakeDrag();
				if (listener != null)
					listener.onAnimationEnd();
			}
		});
		animator.setDuration(duration);
		animator.start();
	}
}
