package com.dorvavo.magclonerreader.reader.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * A hotspot picker, showing an image of the folder
 */
public class HotspotPicker extends ImageView implements ReleasablePicker {

	/**
	 * The image shown, null when its file is missing
	 */
	private Bitmap bitmap;

	public HotspotPicker(Context context, String path) {
		super(context);
		bitmap = BitmapFactory.decodeFile(path);
		setImageBitmap(bitmap);
	}

	@Override
	public void release() {
		setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
