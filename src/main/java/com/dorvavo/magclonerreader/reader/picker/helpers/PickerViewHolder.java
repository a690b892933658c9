package com.dorvavo.magclonerreader.reader.picker.helpers;

import android.view.View;

import com.dorvavo.magclonerreader.datamodel.Picker;

/**
 * A picker and the view made for it
 */
public class PickerViewHolder {

	public Picker picker;
	/**
	 * The picker's view, null until it is made or for a footer
	 */
	public View view;
	/**
	 * If the view has been added to its page
	 */
	public boolean added;

	public PickerViewHolder(Picker picker) {
		this.picker = picker;
	}
}
