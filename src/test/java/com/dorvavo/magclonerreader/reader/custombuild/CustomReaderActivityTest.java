/*
 * Drives CustomReaderActivity under Robolectric with a two-page issue 7, whose JPEGs are written
 * to the app's files folder before each test. AsyncTask work is queued on a paused executor, so
 * every test first sees the low-res page and then runs the high-res loads on demand. Each test
 * checks the resulting ImageView bitmaps and FrameLayout margins or the started intents. The
 * expected numbers follow from 768x1004 pages, picker coordinates halved on this screen, and the
 * 58 px margin.
 */
package com.dorvavo.magclonerreader.reader.custombuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomPage;
import com.dorvavo.magclonerreader.reader.picker.HotspotPicker;
import com.dorvavo.magclonerreader.reader.picker.VideoPicker;
import com.dorvavo.magclonerreader.utils.PathUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The reader as Robolectric starts it, on a low-res screen whose pager is 500x502 px: a 768x1004
 * page at scale 2 with a left margin of 58 px
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w500dp-h558dp")
public class CustomReaderActivityTest {

	/**
	 * ShadowPausedAsyncTask is pointed at this executor, so each queued load waits until
	 * loadHighRes calls runAll.
	 */
	private PausedExecutorService highResLoads = new PausedExecutorService();
	private ActivityController<CustomReaderActivity> controller;
	private ViewPager pager;
	private CustomPageView page;
	/**
	 * Spans 100x200 units, so on this screen it should be 50x100 px, 5+58=63 px from the left and
	 * 10 px from the top.
	 */
	private Picker video = picker(4, false, "http://host/v/intro.mp4", 10, 20, 110, 220);
	/**
	 * Starts hidden, as isHotSpotVisible defaults to false, and shows spot.jpg from the issue
	 * folder.
	 */
	private Picker hotspot = picker(1, true, "spot.jpg", 200, 300, 300, 400);
	/**
	 * Its Hyperlink parses as page 1, so tapping it should turn the pager rather than start an
	 * activity.
	 */
	private Picker pageLink = picker(1, false, "1", 0, 500, 100, 600);
	private Picker urlLink = picker(1, false, "http://host/more", 300, 500, 400, 600);

	private static Picker picker(int type, boolean hotSpot, String link, int left, int top, int right, int bottom) {
		Picker picker = new Picker();
		picker.LinkTypeId = type;
		// Shape 2 is set on every picker, so a video gets a thumbnail unless a test changes it.
		picker.IssueHyperlinkShapeId = 2;
		picker.IsHotSpot = hotSpot;
		picker.Hyperlink = link;
		picker.TopLeftX = left;
		picker.TopLeftY = top;
		picker.BottomRightX = right;
		picker.BottomRightY = bottom;
		return picker;
	}

	private static void image(String path, int width, int height) throws Exception {
		File file = new File(path);
		// The issue folder does not exist in a fresh test app, so it is made before the file is
		// written.
		file.getParentFile().mkdirs();
		// A new BufferedImage is all black, which is enough; only the image's size matters to the
		// tests.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	@Before
	public void writeIssue() throws Exception {
		// Issue 7 matches the id that start puts into the CustomIssue, so the pages find these
		// files.
		String folder = PathUtils.getIssueFolder(RuntimeEnvironment.getApplication(), 7);
		image(folder + "0.jpg", 768, 1004);
		image(folder + "1.jpg", 768, 1004);
		image(folder + "spot.jpg", 100, 100);
		ShadowPausedAsyncTask.overrideExecutor(highResLoads);
		// A missing file decodes to null, as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	/**
	 * Starts the reader on an issue whose first page has the pickers, and lays it out
	 */
	private void start(Picker... pickers) {
		// Page 0 holds the pickers under test, and page 1 stays empty as the target of page links
		// and page turns.
		ArrayList<CustomPage> pages = new ArrayList<>(Arrays.asList(new CustomPage(0, new ArrayList<>(Arrays.asList(pickers))),
				new CustomPage(1, new ArrayList<Picker>())));
		Intent intent = new Intent().putExtra(CustomReaderActivity.EXTRA_ISSUE, new CustomIssue(7, false, pages));
		// setup runs create, start and resume, so the adapter is attached and onResume has run.
		controller = Robolectric.buildActivity(CustomReaderActivity.class, intent).setup();
		// Idling the main looper lets the pager lay out and instantiate its pages before the views
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		pager = (ViewPager) ((FrameLayout) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		// Page 0 was instantiated first, so it is the pager's first child.
		page = (CustomPageView) pager.getChildAt(0);
	}

	private void loadHighRes() {
		highResLoads.runAll();
		// The finished loads post their results to the main thread, which only take effect once
		// the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static FrameLayout.LayoutParams params(View view) {
		return (FrameLayout.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void opensOnFirstPageAtLowRes() {
		start();
		assertEquals(0, pager.getCurrentItem());
		ImageView image = (ImageView) page.getChildAt(0);
		// A 768x1004 JPEG decoded at inSampleSize 2 gives 384x502, which exactly fills the 502 px
		// pager height.
		assertEquals(384, bitmap(image).getWidth());
		assertEquals(502, bitmap(image).getHeight());
		assertEquals(384, params(image).width);
		assertEquals(502, params(image).height);
		// (500-384)/2 = 58 px centres the page in the 500 px pager.
		assertEquals(58, params(image).leftMargin);
	}

	@Test
	public void footerTrimsPageAndHasNoView() {
		// A footer from y=904 to 1004 cuts the last 100 units off the page.
		start(picker(131072, false, "", 0, 904, 768, 1004));
		FrameLayout.LayoutParams image = params(page.getChildAt(0));
		// With the footer removed, the page shows as 768x904 units, so its height-to-width ratio
		// should be 904/768.
		assertEquals(904f / 768, (float) image.height / image.width, 0.01f);
		loadHighRes();
		// After the high-res load the footer has added no view, so the page image stays the only
		// child.
		assertEquals(1, page.getChildCount());
	}

	@Test
	public void videoThumbnailsShowOnBlack() throws Exception {
		// A 40x30 thumbnail for the intro video is written under the issue's video folder.
		image(PathUtils.getIssueFolder(RuntimeEnvironment.getApplication(), 7) + "video/intro.jpg", 40, 30);
		Picker noShape = picker(4, false, "intro.mp4", 0, 0, 10, 10);
		noShape.IssueHyperlinkShapeId = 1;
		// The hotspot video and the shape-1 video are expected to get no thumbnail, and none.mp4
		// has no file.
		start(video, picker(4, false, "none.mp4", 0, 0, 10, 10), picker(4, true, "intro.mp4", 0, 0, 10, 10), noShape);
		// The page image plus two thumbnails: one for the http video and one for none.mp4.
		assertEquals(3, page.getChildCount());
		ImageView thumbnail = (ImageView) page.getChildAt(1);
		assertEquals(40, bitmap(thumbnail).getWidth());
		// The thumbnail keeps its 40 px bitmap but is sized to the picker, 100 units / 2 = 50 px,
		// at the same 63/10 px offsets as the video.
		assertEquals(50, params(thumbnail).width);
		assertEquals(63, params(thumbnail).leftMargin);
		assertEquals(10, params(thumbnail).topMargin);
		ImageView missing = (ImageView) page.getChildAt(2);
		// The thumbnail with no file has a null bitmap, so only the black background shows.
		assertNull(bitmap(missing));
		assertEquals(Color.BLACK, ((ColorDrawable) missing.getBackground()).getColor());
	}

	@Test
	public void highResLoadShowsFullPageAndAddsPickers() {
		start(video, hotspot, urlLink);
		// Before the high-res load, the page holds only its low-res image and the video's
		// thumbnail.
		assertEquals(2, page.getChildCount());
		loadHighRes();
		// At high quality the page is decoded at its full 768 px width.
		assertEquals(768, bitmap((ImageView) page.getChildAt(0)).getWidth());
		View videoView = page.getChildAt(2);
		assertEquals(50, params(videoView).width);
		assertEquals(100, params(videoView).height);
		assertEquals(63, params(videoView).leftMargin);
		assertEquals(10, params(videoView).topMargin);
		assertEquals(View.VISIBLE, videoView.getVisibility());
		// Auto-play is off
		assertNotEquals(ShadowVideoView.START, shadowOf((VideoPicker) videoView).getCurrentVideoState());
		// Children 2 to 4 follow the picker order: video, then the hotspot, hidden, and the link.
		assertEquals(View.INVISIBLE, page.getChildAt(3).getVisibility());
		assertEquals(View.VISIBLE, page.getChildAt(4).getVisibility());
		// The link at x=300 units sits 300/2 + 58 = 208 px from the left.
		assertEquals(208, params(page.getChildAt(4)).leftMargin);
	}

	@Test
	public void pageTapsShowAndHideHotspots() {
		start(hotspot);
		loadHighRes();
		View spot = page.getChildAt(1);
		// A down and up at (10,10) hit no picker, so they count as a page tap and flip the
		// hotspot's flag.
		tap();
		assertEquals(View.VISIBLE, spot.getVisibility());
		tap();
		assertEquals(View.INVISIBLE, spot.getVisibility());
	}

	private void tap() {
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void pickerTapsReachTheReader() {
		start(video, hotspot, urlLink, pageLink);
		loadHighRes();
		VideoPicker videoView = (VideoPicker) page.getChildAt(2);
		// The video's position is read at click time and passed as seekTo, so the started intent
		// should carry 5000.
		videoView.seekTo(5000);
		videoView.performClick();
		Intent seek = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, seek.getAction());
		assertEquals(video.Hyperlink, seek.getDataString());
		assertEquals(5000, seek.getIntExtra(CustomReaderActivity.EXTRA_SEEK_TO, 0));
		page.getChildAt(4).performClick();
		assertEquals(urlLink.Hyperlink, shadowOf(controller.get()).getNextStartedActivity().getDataString());
		// A hotspot click is reported with seekTo -100, and the test expects the hotspot to end up
		// shown.
		page.getChildAt(3).performClick();
		assertEquals(View.VISIBLE, page.getChildAt(3).getVisibility());
		// The page link's parsed page 1 reaches onPickerOpen and moves the pager.
		page.getChildAt(5).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void turningThePageClearsTheOldOne() {
		start(video, hotspot);
		loadHighRes();
		VideoPicker videoView = (VideoPicker) page.getChildAt(2);
		HotspotPicker spot = (HotspotPicker) page.getChildAt(3);
		Bitmap spotBitmap = bitmap(spot);
		// Making page 1 primary should clear page 0's pickers: stop the video, recycle the
		// hotspot's bitmap and detach both views.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
		assertTrue(spotBitmap.isRecycled());
		assertNull(videoView.getParent());
		assertNull(spot.getParent());
		// Page 0 is left showing its low-res image again.
		assertEquals(384, bitmap((ImageView) page.getChildAt(0)).getWidth());
		// Page 1 is left before its high-res load ends; page 0 is released while high-res
		pager.setCurrentItem(0);
		loadHighRes();
		// Page 1's high-res result comes in only after page 1 is no longer current, so page 1
		// keeps its 384 px image.
		assertEquals(384, bitmap((ImageView) ((CustomPageView) pager.getChildAt(1)).getChildAt(0)).getWidth());
		page.release();
		assertEquals(384, bitmap((ImageView) page.getChildAt(0)).getWidth());
	}

	@Test
	public void pauseAndResumeControlVideos() {
		start(video);
		loadHighRes();
		VideoPicker videoView = (VideoPicker) page.getChildAt(2);
		// controller.pause and resume go through onPause and onResume, which pause and then play
		// the current page's pickers.
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(videoView).getCurrentVideoState());
		controller.resume();
		assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
	}

	@Test
	public void viewSizeIsThePagers() {
		start();
		// The view size the page reports to its pickers is the pager's 500x502.
		assertEquals(new Point(500, 502), page.getViewSize());
	}

	@Test
	@Config(qualifiers = "w768dp-h1000dp-xhdpi")
	public void highResScreenPlacesFooterPagePickers() {
		start(picker(131072, false, "", 0, 904, 768, 1004), urlLink);
		ImageView image = (ImageView) page.getChildAt(0);
		// On a high-res screen the low-res decode uses inSampleSize 4, so 768 becomes 192 px.
		assertEquals(192, bitmap(image).getWidth());
		assertEquals(1536, params(image).width);
		// Shown 2 px per unit, so the 768x904 page after the footer becomes 1536x1808 px.
		assertEquals(1808, params(image).height);
		loadHighRes();
		View link = page.getChildAt(1);
		assertEquals(200, params(link).width);
		assertEquals(200, params(link).height);
		// The page fills the width with no margin, so the link at (300,500) is placed at 600/1000
		// px and is 200 px square.
		assertEquals(600, params(link).leftMargin);
		assertEquals(1000, params(link).topMargin);
	}

	@Test
	public void finishesWithoutAnIssue() {
		// Built with no intent extra, onCreate gets a null issue and finishes.
		assertTrue(Robolectric.buildActivity(CustomReaderActivity.class).setup().get().isFinishing());
	}
}
