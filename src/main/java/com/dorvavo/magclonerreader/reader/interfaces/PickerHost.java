package com.dorvavo.magclonerreader.reader.interfaces;

import android.graphics.Point;
import android.view.View;

import com.dorvavo.magclonerreader.datamodel.Picker;

/**
 * The page that picker views are laid over, which they report their taps to
 */
public interface PickerHost {

	void onPickerClick(Picker picker, int seekTo, int page, View view);

	Point getViewSize();
}
