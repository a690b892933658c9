package com.dorvavo.magclonerreader.reader.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvavo.magclonerreader.reader.quality.RenderQuality;
import com.dorvavo.magclonerreader.utils.DeviceUtils;
import com.dorvavo.magclonerreader.utils.PathUtils;

/**
 * Decodes the images of an issue's pages, {@code <page>.jpg} in the issue's folder
 */
public class PageRenderer {

	private Context context;
	private int issue;

	public PageRenderer(Context context, int issue) {
		this.context = context;
		this.issue = issue;
	}

	/**
	 * Decodes a page at full size, or for LOW at 1/2 of it, 1/4 on a high-res device.
	 * 
	 * @return the bitmap, or null when the page's file is missing
	 */
	public Bitmap renderPage(RenderQuality quality, int page) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (quality == RenderQuality.LOW) {
			options.inSampleSize = DeviceUtils.getResolution(context) == DeviceUtils.Resolution.HIGHRES ? 4 : 2;
		}
		return BitmapFactory.decodeFile(PathUtils.getIssueFolder(context, issue) + page + ".jpg", options);
	}
}
