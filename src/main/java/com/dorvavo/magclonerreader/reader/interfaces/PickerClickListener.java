package com.dorvavo.magclonerreader.reader.interfaces;

import android.view.MotionEvent;
import android.view.View;

import com.dorvavo.magclonerreader.datamodel.Picker;

/**
 * Receives the taps on a page and on its pickers
 */
public interface PickerClickListener {

	void onPageTap(MotionEvent event, int width, int height);

	void onPickerSeek(Picker picker, int seekTo);

	void onPickerOpen(Picker picker, int page, View view);
}
