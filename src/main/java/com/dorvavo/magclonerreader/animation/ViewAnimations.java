package com.dorvavo.magclonerreader.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class ViewAnimations {

	/**
	 * How long a view takes to fade in, in milliseconds
	 */
	public static final int FADE_DURATION = 300;

	public static void showView(View view) {
		AlphaAnimation fade = new AlphaAnimation(0, 1);
		fade.setDuration(FADE_DURATION);
		view.startAnimation(fade);
	}
}
