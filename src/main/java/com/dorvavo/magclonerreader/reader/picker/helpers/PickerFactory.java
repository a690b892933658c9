package com.dorvavo.magclonerreader.reader.picker.helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.reader.interfaces.PickerHost;
import com.dorvavo.magclonerreader.reader.picker.HotspotPicker;
import com.dorvavo.magclonerreader.reader.picker.VideoPicker;
import com.dorvavo.magclonerreader.tracking.AnalyticsTracker;
import com.dorvavo.magclonerreader.utils.PathUtils;

public class PickerFactory {

	/**
	 * Makes the view of a picker: a video, a hotspot or a link, each reporting its taps to the host.
	 * 
	 * @return the view with the given layout params, or null for a footer, which only trims the page
	 */
	public static View createPickerView(final Picker picker, Context context, int issue,
			final AnalyticsTracker tracker, final PickerHost host, ListView list, ViewPager pager,
			FrameLayout.LayoutParams params, boolean last) {
		if (picker.LinkTypeId == 131072) {
			return null;
		}
		View view;
		int page = -1;
		if (picker.LinkTypeId == 4) {
			view = new VideoPicker(context, picker.Hyperlink);
		} else if (picker.IsHotSpot) {
			view = new HotspotPicker(context, PathUtils.getIssueFolder(context, issue) + picker.Hyperlink);
		} else {
			view = new View(context);
			try {
				// A link inside the issue names a page
				page = Integer.parseInt(picker.Hyperlink);
			} catch (NumberFormatException ex) {
				// A link to a URL
			}
		}
		final int linkPage = page;
		view.setLayoutParams(params);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A video reports its position, a seek once it plays; a hotspot -100, a page tap
				int seekTo = v instanceof VideoPicker ? ((VideoPicker) v).getCurrentPosition()
						: picker.IsHotSpot ? -100 : 0;
				tracker.trackEvent("picker", picker.Hyperlink);
				host.onPickerClick(picker, seekTo, linkPage, v);
			}
		});
		return view;
	}
}
