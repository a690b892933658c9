/*
 * A picker view that frees what it holds when release is called.
 */
package com.dorvavo.magclonerreader.reader.picker;

public interface ReleasablePicker {

	void release();
}
