/*
 * A picker view whose playback can be stopped, as VideoPicker does.
 */
package com.dorvavo.magclonerreader.reader.picker;

public interface ControlledPicker {

	void stop();
}
