package com.dorvavo.magclonerreader.reader.custombuild;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvavo.magclonerreader.animation.ViewAnimations;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomPage;
import com.dorvavo.magclonerreader.reader.interfaces.PickerClickListener;
import com.dorvavo.magclonerreader.reader.interfaces.PickerHost;
import com.dorvavo.magclonerreader.reader.interfaces.Playable;
import com.dorvavo.magclonerreader.reader.picker.ControlledPicker;
import com.dorvavo.magclonerreader.reader.picker.ReleasablePicker;
import com.dorvavo.magclonerreader.reader.picker.helpers.PickerFactory;
import com.dorvavo.magclonerreader.reader.picker.helpers.PickerManager;
import com.dorvavo.magclonerreader.reader.picker.helpers.PickerViewHolder;
import com.dorvavo.magclonerreader.reader.quality.RenderQuality;
import com.dorvavo.magclonerreader.reader.renderer.PageRenderer;
import com.dorvavo.magclonerreader.tracking.AnalyticsTracker;
import com.dorvavo.magclonerreader.utils.DeviceUtils;
import com.dorvavo.magclonerreader.utils.Logger;
import com.dorvavo.magclonerreader.utils.PathUtils;

import java.util.ArrayList;

/**
 * A single magazine page: a low-res image drawn at once, a high-res image loaded in the
 * background, and picker views laid over the page image.
 */
public class CustomPageView extends FrameLayout implements View.OnTouchListener, PickerHost {
	

	/**
	 * If pickers should be added once the high-res bitmap is loaded
	 */
	private boolean pickersPending = false;
	private static final String TAG = "CustomView";
	private Context context;
	private CustomIssue issue;

	/**
	 * The tracker for events
	 */
	private AnalyticsTracker tracker;
	/**
	 * These are the picker views that are shown in the currently visible page
	 */
	private ArrayList<PickerViewHolder> pickerViews;
	/**
	 * If this view should start playing videos automatically
	 * @see CustomPageView#playPickers(boolean)
	 */
	private boolean autoPlay;
	/**
	 * The high-res page bitmap
	 */
	private Bitmap highResBitmap;
	/**
	 * The low-res page bitmap
	 */
	private Bitmap lowResBitmap;
	/**
	 * Used to handle gestures on the page
	 */
	private GestureDetector gestureDetector;
	/**
	 * ImageView used to show page
	 */
	private ImageView imageView;
	/**
	 * The matrix used to scale the high-res bitmap
	 */
	private Matrix highResMatrix;
	private Matrix lowResMatrix;
	/**
	 * The page that is beeing shown
	 */
	private CustomPage page;
	/**
	 * The scaling factor for the image
	 */
	private float scaleFactor;
	/**
	 * The width of the page in pixels before scaling
	 */
	private int pageWidthPx;
	/**
	 * The height of the page in pixels before scaling
	 */
	private int pageHeightPx;
	/**
	 * The left margin of the page
	 */
	private int pageLeftMargin;
	/**
	 * The top margin of the page
	 */
	private int pageTopMargin;
	/**
	 * The view pager object used to change pages
	 */
	private ViewPager interceptPager;
	/**
	 * The width of drawing surface recorded the last time
	 */
	private int lastWidth;
	/**
	 * The height of drawing surface recorded the last time
	 */
	private int lastHeight;
	/**
	 * If pickers has been added to this view
	 */
	private boolean pickersAdded;
	/**
	 * Height of page on low resoluton device
	 */
	public static final int LOWRES_HEIGHT = 1004;
	/**
	 * Width of page on low resoluton device
	 */
	public static final int LOWRES_WIDTH = 768;
	/**
	 * Height of page on high resoluton device
	 */
	public static final int HIGHRES_HEIGHT = 2008;
	/**
	 * Width of page on high resoluton device
	 */
	public static final int HIGHRES_WIDTH = 1536;
	public static final int PICKER_MARGIN = 20;
	/**
	 * The list view handed to the picker views
	 */
	private ListView listView;
	public static final int TAP_SLOP = 40;
	/**
	 * Helper class used to render page
	 */
	private PageRenderer pageRenderer;
	
	private PickerClickListener clickCallback;
	/**
	 * The last high-res load, cancelled when the page is swapped to low-res or bound again
	 */
	private AsyncTask<Void, Void, Bitmap> highResLoad;
	
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down is required for the detector to go on and report the single
			// tap.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			try {
				if (clickCallback != null) {
					// The tap is reported with the page image size so the callback can map
					// coordinates. Exceptions from the callback are swallowed.
					clickCallback.onPageTap(e, imageView.getWidth(), imageView.getHeight());
				}
			} catch (Exception ex) {

			}
			return true;
		}

		
		
	}


	/**
	 * An async task that loads the high-res version of the current page
	 * 
	 */
	private class HighResLoadTask extends AsyncTask<Void, Void, Bitmap> {

		int pageNumber;

		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadHighRes(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			showHighRes(result);
		}

		protected Bitmap loadHighRes(Void... params) {

			pageNumber = page.getPage();



			// An already loaded bitmap is reused. bind and swapToLowRes set the field to null,
			// which forces a new render. Only showHighRes, on the UI thread, sets the field.
			Bitmap bitmap = highResBitmap;
			if (bitmap == null) {
				bitmap = pageRenderer.renderPage(RenderQuality.HIGH, page.getPage());
			}
			// The bitmap is scaled to exactly getMaxWidth x getMaxHeight, so its aspect ratio is
			// not kept.
			if (bitmap != null
					&& (bitmap.getWidth() > getMaxWidth() || bitmap.getHeight() > getMaxHeight())) {
				Log.v(TAG, "Resizing bitmap");
				bitmap = Bitmap.createScaledBitmap(bitmap, getMaxWidth(), getMaxHeight(), true);
			}

			return bitmap;
		}

		protected void showHighRes(Bitmap result) {
			if (result != null) {
				// A cancelled load never gets here, so a page that was left or bound again keeps
				// its low-res image.
				highResBitmap = result;
				imageView.setImageBitmap(highResBitmap);
				imageView.setImageMatrix(highResMatrix);

				// Pickers requested before the high-res bitmap existed are added now.
				if (pickersPending) {
					addPickers();
				}
			}
		}
	}

	public void bind(CustomPage page, CustomIssue issue,
			boolean topMargin,
			boolean bottomMargin,
			int width, int height,
			ViewPager pager, PickerClickListener callback, ListView list, AnalyticsTracker tracker, boolean isPager) {
		
		this.page = page;
		this.issue = issue;
		this.interceptPager = pager;
		this.clickCallback = callback;
		this.listView = list;
		this.tracker = tracker;
		// A renderer is created per bind because the issue may differ between binds.
		this.pageRenderer = new PageRenderer(getContext(), this.issue.getIssue());
		if (highResLoad != null) {
			highResLoad.cancel(false);
		}
	
		lowResBitmap = null;
		
	
		
		highResBitmap = null;
		
		layoutPage(topMargin, bottomMargin, width, height);
	}

	void startHighResLoad() {
		// The thread pool lets several pages load at once instead of waiting in the serial default
		// executor.
		highResLoad = new HighResLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Another bitmap is set before the recycle so the ImageView never draws a recycled bitmap.
	 */
	void swapToLowRes() {
		if (highResLoad != null) {
			highResLoad.cancel(false);
		}
		try {
			if (highResBitmap != null) {
				if (lowResBitmap != null) {
					imageView.setImageBitmap(lowResBitmap);
					imageView.setImageMatrix(lowResMatrix);
				} else {
					imageView.setImageBitmap(null);
				}
				highResBitmap.recycle();
				highResBitmap = null;

			}
		} catch (Exception ex) {
			// Ignored
		}
	}

	private void layoutPage(boolean topMargin, boolean bottomMargin, int width, int height) {
		 // This removes the image, the thumbnails and any picker views from an earlier bind, so
		 // pickersAdded must be reset with them.
		 removeAllViews();
		 
		 pickersAdded = false;
		// Calculate the page size for the current resolution and orientation
		computePageDimensions();

		// Use imageview to draw whole page
		this.imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		LayoutParams lp = createPageLayoutParams(topMargin, bottomMargin, width, height);
		pageTopMargin = lp.topMargin;
		pageLeftMargin = lp.leftMargin;
		imageView.setLayoutParams(lp);

		this.addView(imageView);

		int orientation = this.getResources().getConfiguration().orientation;

		highResMatrix = new Matrix();
		float scaleWidth = ((float) width) / pageWidthPx;
		float scaleHeight = ((float) height) / pageHeightPx;

		// This mirrors createPageLayoutParams: the whole page fits, or, for a portrait issue on a
		// landscape device, it fills the view and is capped at 1 so it is never upscaled.
		if (orientation != Configuration.ORIENTATION_LANDSCAPE || issue.isLandscape()) {
			highResMatrix
					.setScale(Math.min(scaleWidth, scaleHeight), Math.min(scaleWidth, scaleHeight));
		} else {
			float maxScale = Math.max(scaleWidth, scaleHeight);
			float actualScale = Math.min(1, maxScale);
			highResMatrix.setScale(actualScale, actualScale);
		}

		
		float mod = 2.0F;
		if (DeviceUtils.getResolution(getContext()) == DeviceUtils.Resolution.HIGHRES) {
			mod = 4.0F;
		}
		
		lowResMatrix = new Matrix();
		// The low-res render is 1/mod of the page size. Example: a 768 px wide low-res page with
		// mod 2 is 384 px, so a 768 px view needs scale 2.0. The landscape cap is mod rather than
		// 1.
		scaleWidth = ((float) width) / (pageWidthPx / mod);
		scaleHeight = ((float) height) / (pageHeightPx / mod);

		if (orientation != Configuration.ORIENTATION_LANDSCAPE || issue.isLandscape()) {
			lowResMatrix.setScale(Math.min(scaleWidth, scaleHeight), Math.min(scaleWidth, scaleHeight));
		} else {
			float maxScale = Math.max(scaleWidth, scaleHeight);
			float actualScale = Math.min(mod, maxScale);
			lowResMatrix.setScale(actualScale, actualScale);
		}

		loadLowResBitmap();


		

	}

	private void loadLowResBitmap() {
	
		lowResBitmap = pageRenderer.renderPage(RenderQuality.LOW, page.getPage());
		imageView.setImageMatrix(lowResMatrix);
		imageView.setImageBitmap(lowResBitmap);

		addVideoThumbnails();
	}

	private void addVideoThumbnails() {
		if (page != null && page.getPicker() != null && page.getPicker().size() >= 1) {
			pickerViews = new ArrayList<>();
			for (Picker p : page.getPicker()) {
				// Show a thumbnail for video pickers that are not hotspots
				if (p.LinkTypeId == 4 && p.IssueHyperlinkShapeId == 2 && !p.IsHotSpot) {


					ImageView thumbnailView = new ImageView(getContext());
					LayoutParams pickerParams = createPickerLayoutParams(p, pageTopMargin);
					thumbnailView.setLayoutParams(pickerParams);
					thumbnailView.setBackgroundColor(Color.BLACK);

					// decodeFile gives null when the thumbnail file is missing, and then only the
					// black background is shown.
					String thumbpath = PathUtils.getIssueFolder(getContext(), issue.getIssue())+ "video/" + PathUtils.getFileName(p.Hyperlink) + ".jpg";
					thumbnailView.setImageBitmap(BitmapFactory.decodeFile(thumbpath));

					this.addView(thumbnailView);
				}
			}
		}
	}

	/**
	 * Computes the page dimensions and stores them in {@link #pageWidthPx} and {@link #pageHeightPx}
	 */
	private void computePageDimensions() {


		if (DeviceUtils.getResolution(getContext()) == DeviceUtils.Resolution.HIGHRES) {
			// Retina resolution
			pageWidthPx = issue.isLandscape() ? 2048 : HIGHRES_WIDTH;
			// Landscape pages are 2048x1496 on high-res devices and 1024x748 on low-res ones.
			pageHeightPx = issue.isLandscape() ? (HIGHRES_HEIGHT - 512) : HIGHRES_HEIGHT;
		} else {
			pageWidthPx = issue.isLandscape() ? 1024 : LOWRES_WIDTH;
			pageHeightPx = issue.isLandscape() ? (LOWRES_HEIGHT - 256) : LOWRES_HEIGHT;
		}

		// Check if this page has footer
		if (page != null && page.getPicker() != null && page.getPicker().size() > 0) {
			for (Picker p : page.getPicker()) {
				if (p.LinkTypeId == 131072) {
					// A footer picker trims the page from its top edge down, measured against the
					// low-res height (768 landscape, 1004 portrait). Example: a portrait footer at
					// TopLeftY 904 removes 100 px on low-res and 200 px on high-res.
					float height = issue.isLandscape() ? (LOWRES_WIDTH - p.TopLeftY) : (LOWRES_HEIGHT - p.TopLeftY);

					if (DeviceUtils.getResolution(getContext()) != DeviceUtils.Resolution.HIGHRES) {
						pageHeightPx -= height;
					} else {
						pageHeightPx -= 2 * height;
					}
				}
			}
		}

	}

    public void pausePickers() {
        if (pickerViews != null) {
            for (PickerViewHolder holder : pickerViews) {
                try {
                    if (holder.view instanceof Playable) {
                        ((Playable) holder.view).pause();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

	/**
	 * For landscape issues the width and height constants swap roles.
	 */
	private int getMaxWidth() {
		return (DeviceUtils.getResolution(getContext()) == DeviceUtils.Resolution.HIGHRES ? 
				(issue.isLandscape() ? HIGHRES_HEIGHT : HIGHRES_WIDTH) 
				: (issue
				.isLandscape() ? LOWRES_HEIGHT : LOWRES_WIDTH));
	}

	private int getMaxHeight() {
		return (DeviceUtils.getResolution(getContext()) == DeviceUtils.Resolution.HIGHRES ? (issue.isLandscape() ? HIGHRES_WIDTH : HIGHRES_HEIGHT) : (issue
				.isLandscape() ? LOWRES_WIDTH : LOWRES_HEIGHT));
	}

	private LayoutParams createPageLayoutParams(boolean topMargin, boolean bottomMargin, int width, int height) {
		float scaleWidth = ((float) pageWidthPx) / width;
		float scaleHeight = ((float) pageHeightPx) / height;

		// scaleFactor is page pixels per view pixel. A portrait page or a landscape issue fits
		// entirely (the larger ratio wins). A portrait issue on a landscape device fills the width
		// (the smaller ratio wins), floored at 1 so the page is never enlarged. Example: a
		// 1536x2008 page in a 768x1000 view gives max(2.0, 2.008) = 2.008, so the page is
		// 764x1000.
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE || issue.isLandscape()) {
			this.scaleFactor = Math.max(scaleWidth, scaleHeight);
		} else {
			float maxScale = Math.min(scaleWidth, scaleHeight);
			scaleFactor = Math.max(1, maxScale);
		}

		int lpWidth = (int) (pageWidthPx / scaleFactor);
		int lpHeight = (int) (pageHeightPx / scaleFactor);
		int margin = 0;
		if (width > lpWidth) {
			margin = (width - lpWidth) / 2;
		}
		
		LayoutParams lp = new FrameLayout.LayoutParams(lpWidth, lpHeight);
		lp.setMargins(margin, 0, 0, 0);
		requestLayout();

		return lp;
	}


	public void addPickers() {
		if (pickersAdded) {
			Logger.log(TAG, "Picker already added");
		} else {
			Logger.log(TAG, "Adding pickers");
			// Pickers are added only on top of the high-res bitmap. Until then the request is
			// remembered and completed in showHighRes.
			if(highResBitmap == null) {
				pickersPending = true;
			} else {
				// The flag is set even when the page has no pickers, so such pages are not
				// processed again until layoutPage or clearPickers resets it.
				pickersAdded = true;



				if (page != null && page.getPicker() != null && page
						.getPicker()
						.size() >= 1) {
					// Bitmap might still not be set
					if(highResBitmap == null) {
						pickersPending = true;
					} else {
						pickersPending = false;
						pickerViews = new ArrayList<PickerViewHolder>();

						for (Picker p : page.getPicker()) {
							PickerViewHolder pv = new PickerViewHolder(p);
							pickerViews.add(pv);
						}

						for (PickerViewHolder pv : pickerViews) {
							// Add picker views that have not been added yet
							if (!pv.added) {
								addPickerView(pv);
							}
						}
						playPickers(autoPlay);
					}
				}
			}
		}
	}

	private void addPickerView(PickerViewHolder holder) {
		holder.view = PickerFactory.createPickerView(holder.picker, getContext(), issue
						.getIssue(), tracker, this, listView, interceptPager,
				createPickerLayoutParams(holder.picker, pageTopMargin), false);
		if (holder.view != null) {
			this.addView(holder.view);
            holder.added = true;

		}
		// Hotspots are attached but start invisible. Other pickers are shown with an animation.
		if (holder.picker.IsHotSpot && holder.added) {
			holder.picker.isHotSpotVisible = false;
			holder.view.setVisibility(View.INVISIBLE);
		} else if (holder.view != null && holder.added) {
			holder.view.setVisibility(View.VISIBLE);

			ViewAnimations.showView(holder.view);
        }

		PickerManager.updateHost(this);
	}

	public void refreshPickers() {
		PickerManager.refreshPickers(this, pickerViews);
	}


	private LayoutParams createPickerLayoutParams(Picker p, int marginTop) {
		int coordinateModifier = 1;
		// Picker coordinates are in low-res page units, so they are doubled on a high-res device,
		// whose page height may be trimmed by a footer. Example: a picker 100 units
		// wide with scaleFactor 2.0 gets 100 * 2 / 2.0 = 100 px on a high-res page.
		if (DeviceUtils.getResolution(getContext()) == DeviceUtils.Resolution.HIGHRES) {
			coordinateModifier = 2;
		}

		float width = ((p.BottomRightX - p.TopLeftX) * coordinateModifier) / scaleFactor;
		float height = ((p.BottomRightY - p.TopLeftY) * coordinateModifier) / scaleFactor;
		float marginLeft = (p.TopLeftX * coordinateModifier) / scaleFactor;
		float margTop = (p.TopLeftY * coordinateModifier) / scaleFactor;

		LayoutParams lp = new FrameLayout.LayoutParams((int) width, (int) height);
		lp.setMargins((int) marginLeft + pageLeftMargin, (int) margTop + marginTop, 0, 0);
		return lp;
	}

	public CustomPageView(Context context) {
		super(context);
		this.context = context;
		gestureDetector = new GestureDetector(context,
				new GestureListener());

		this.setOnTouchListener(this);


	}

	@Override
	public void onPickerClick(Picker picker, int seekTo, int page, View view) {
		if (clickCallback != null) {
			// -100 is handled as a plain page tap. A positive value seeks within the picker. Zero
			// and other negative values open the picker.
			if (seekTo == -100) {
				try {
					if (clickCallback != null) {
						clickCallback
								.onPageTap(null, imageView.getWidth(), imageView.getHeight());
					}
				} catch (Exception ex) {
				}
			} else if (seekTo > 0) {
				clickCallback.onPickerSeek(picker, seekTo);
			} else {
				clickCallback.onPickerOpen(picker, page, view);
			}

		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Every touch is consumed here, so touches do not reach views behind this page through
		// this listener.
		return true;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final boolean sizeChanged = (width != lastWidth) && (height != lastHeight);

		if (sizeChanged) {
			lastWidth = width;
			lastHeight = height;
		} else {
			lastWidth = width;
			lastHeight = height;
		}

	}


	public void playPickers(boolean forcePlay) {
		if (pickerViews != null && forcePlay) {
			for (PickerViewHolder holder : pickerViews) {
				try {
					if (holder.view instanceof Playable) {
						((Playable) holder.view).play();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public void clearPickers() {
		pickersAdded = false;
		// The high-res bitmap is dropped first. Then each picker is paused and stopped, or
		// released, before it is removed. Each holder has its own catch, so one failure does not
		// skip the rest.
		swapToLowRes();
		try {
			if (pickerViews != null && pickerViews.size() != 0) {
				for (PickerViewHolder holder : pickerViews) {
					try {
						if (holder.view != null) {
							if (holder.view instanceof Playable) {
								((Playable)holder.view).pause();
								if (holder.view instanceof ControlledPicker) {
									((ControlledPicker)holder.view).stop();
								}
							}  else if (holder.view instanceof ReleasablePicker) {
								((ReleasablePicker) holder.view).release();
							}
							
							this.removeView(holder.view);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				pickerViews.clear();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void release() {
		if (highResBitmap != null) {
			// The image view must not keep drawing the bitmap that is recycled here
			imageView.setImageBitmap(lowResBitmap);
			imageView.setImageMatrix(lowResMatrix);
			highResBitmap.recycle();
			highResBitmap = null;
		}

		clearPickers();
		
	}

	@Override
	public Point getViewSize() {
		Point size = new Point();
		
		// This needs bind to have been called with a non-null pager.
		size.x = interceptPager.getWidth();
		size.y = interceptPager.getHeight();
		return size;
	}
}
