package com.dorvavo.magclonerreader.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dorvavo.magclonerreader.reader.custombuild.CustomPageView;

public class DeviceUtils {

	public enum Resolution {
		LOWRES, HIGHRES
	}

	/**
	 * A screen is high-res when its shorter side holds a high-res page's width
	 */
	public static Resolution getResolution(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels) >= CustomPageView.HIGHRES_WIDTH
				? Resolution.HIGHRES : Resolution.LOWRES;
	}
}
