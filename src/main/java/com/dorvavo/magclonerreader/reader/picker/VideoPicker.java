/*
 * Wraps VideoView as a picker that plays a video URI. play maps to start and stop to stopPlayback.
 * The pause that Playable needs comes from VideoView itself.
 */
package com.dorvavo.magclonerreader.reader.picker;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

import com.dorvavo.magclonerreader.reader.interfaces.Playable;

/**
 * A video picker, playing its picker's Hyperlink
 */
public class VideoPicker extends VideoView implements Playable, ControlledPicker {

	public VideoPicker(Context context, String video) {
		super(context);
		// The string is parsed as a URI, so a remote URL or a file path both work.
		setVideoURI(Uri.parse(video));
	}

	@Override
	public void play() {
		start();
	}

	@Override
	public void stop() {
		stopPlayback();
	}
}
