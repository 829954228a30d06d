/*
 * Builds sprite-animation loading styles. forType maps each style kind to a drawable sheet with
 * its row count, column count and duration in milliseconds, and createDefault picks the travel
 * style.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.travel.android.R;

public class LoadingStyle extends ControlSpriteAnimator.ProgressStyleArgs {

	public LoadingStyle() {
	}

	/**
	 * Arguments pass straight to the base class in the order drawable, rows, columns, duration.
	 */
	public LoadingStyle(Integer drawableId, Integer rows, Integer columns, Integer duration) {
		super(drawableId, rows, columns, duration);
	}

	public static LoadingStyle createDefault() {
		return LoadingStyle.forType(LoadingStyleType.TP_TRAVEL_LOADING);
	}

	public static LoadingStyle forType(LoadingStyleType type) {
		LoadingStyle style;
		switch (type) {
            case SENDING:
                style = new LoadingStyle(R.drawable.sending_1x3, 1, 3, 600);
                break;
            case HP_ATOM:
                style = new LoadingStyle(R.drawable.ic_hp_loading_null_10x6, 6, 10, 2000);
                break;
			case HP_LOADING_CIRCLE:
				style = new LoadingStyle(R.drawable.ic_loading_6x2, 2, 6, 1200);
				break;
            case HP_ATOM_COLORED:
                style = new LoadingStyle(com.zenvitor.android.common.R.drawable.ic_hp_loading_10x6, 6, 10, 2000);
                break;
			case TP_TRAVEL_LOADING:
			// Any kind without its own case gets the travel style, and a null type throws
			// NullPointerException at the switch.
			default:
				style = new LoadingStyle(com.zenvitor.android.common.R.drawable.ic_tp_travel_loading_2x6, 6, 2, 1200);
				break;
		}
		return style;
	}

	public enum LoadingStyleType {
		HP_ATOM_COLORED,
        HP_ATOM,
		HP_LOADING_CIRCLE,
        SENDING,
		TP_TRAVEL_LOADING
	}
}
