/*
 * Media that can be started with play and halted with pause.
 */
package com.dorvavo.magclonerreader.reader.interfaces;

public interface Playable {

	void play();

	void pause();
}
