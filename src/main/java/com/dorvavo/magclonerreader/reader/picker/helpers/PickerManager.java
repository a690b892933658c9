package com.dorvavo.magclonerreader.reader.picker.helpers;

import android.view.View;

import com.dorvavo.magclonerreader.reader.interfaces.PickerHost;

import java.util.List;

public class PickerManager {

	/**
	 * The page whose pickers were added last
	 */
	private static PickerHost host;

	public static void updateHost(PickerHost host) {
		PickerManager.host = host;
	}

	/**
	 * Shows or hides the hotspots of the page whose pickers were added last, as their pickers say.
	 * Any other page is left alone.
	 */
	public static void refreshPickers(PickerHost host, List<PickerViewHolder> holders) {
		if (host != PickerManager.host || holders == null) {
			return;
		}
		for (PickerViewHolder holder : holders) {
			if (holder.picker.IsHotSpot && holder.view != null) {
				holder.view.setVisibility(holder.picker.isHotSpotVisible ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}
}
