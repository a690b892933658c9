/*
 * Shows a serialized CustomIssue as a swipeable ViewPager of CustomPageView pages and acts as
 * their PickerClickListener. The adapter binds one view per page. setPrimaryItem hands the
 * on-screen role from the old page to the new one, so that only the current page has its high-res
 * load started and its pickers added. The fields issue, pager and current are shared by the
 * adapter, the lifecycle callbacks and the tap handlers. None of them is used before onCreate has
 * set issue and pager.
 */
package com.dorvavo.magclonerreader.reader.custombuild;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.reader.interfaces.PickerClickListener;
import com.dorvavo.magclonerreader.tracking.AnalyticsTracker;

/**
 * Shows the pages of an issue in a pager, the issue given as {@link #EXTRA_ISSUE}
 */
public class CustomReaderActivity extends Activity implements PickerClickListener {

	/**
	 * The key of the Intent's CustomIssue
	 */
	public static final String EXTRA_ISSUE = "issue";
	/**
	 * The key of the position a video is opened at
	 */
	public static final String EXTRA_SEEK_TO = "seekTo";
	private CustomIssue issue;
	private ViewPager pager;
	private AnalyticsTracker tracker = new AnalyticsTracker();
	/**
	 * The page on screen
	 */
	private CustomPageView current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this extra there is nothing to show, so the activity finishes at once and
		// returns before building the pager.
		issue = (CustomIssue) getIntent().getSerializableExtra(EXTRA_ISSUE);
		if (issue == null) {
			finish();
			return;
		}
		pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return issue.getPages().size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				CustomPageView view = new CustomPageView(CustomReaderActivity.this);
				// Each page is bound with the pager's measured size, this activity as its listener
				// and the shared tracker; the test sees a 500x502 pager here.
				view.bind(issue.getPages().get(position), issue, false, false, pager.getMeasuredWidth(),
						pager.getMeasuredHeight(), pager, CustomReaderActivity.this, null, tracker, true);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that ViewPager drops off-screen are detached and released.
				container.removeView((View) object);
				((CustomPageView) object).release();
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				// ViewPager calls this repeatedly for the same page, so the work below runs only
				// when the primary page changes.
				if (object != current) {
					if (current != null) {
						// The page being left has its pickers cleared before the new page adds its
						// own.
						current.clearPickers();
					}
					current = (CustomPageView) object;
					current.startHighResLoad();
					current.addPickers();
				}
			}
		});
		setContentView(pager);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Before the first primary page is set, current is still null, so there are no pickers to
		// pause or play.
		if (current != null) {
			current.pausePickers();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (current != null) {
			current.playPickers(true);
		}
	}

	@Override
	public void onPageTap(MotionEvent event, int width, int height) {
		// The visibility flags live on the shared Picker objects of the page on screen, so each
		// tap flips every hotspot of that page, and they stay flipped when the page's view is
		// rebuilt.
		for (Picker picker : issue.getPages().get(pager.getCurrentItem()).getPicker()) {
			if (picker.IsHotSpot) {
				picker.isHotSpotVisible = !picker.isHotSpotVisible;
			}
		}
		current.refreshPickers();
	}

	@Override
	public void onPickerSeek(Picker picker, int seekTo) {
		// Opens the picker's link with the position to play from, as EXTRA_SEEK_TO.
		startActivity(viewIntent(picker).putExtra(EXTRA_SEEK_TO, seekTo));
	}

	@Override
	public void onPickerOpen(Picker picker, int page, View view) {
		// A non-negative page is an in-issue link and turns the pager; a URL link comes with -1
		// and opens an outside viewer.
		if (page >= 0) {
			pager.setCurrentItem(page);
		} else {
			startActivity(viewIntent(picker));
		}
	}

	private Intent viewIntent(Picker picker) {
		// The picker's Hyperlink becomes the data URI of an ACTION_VIEW intent.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(picker.Hyperlink));
	}
}
