package com.dorvavo.magclonerreader.reader.quality;

/**
 * The quality a page is rendered at
 */
public enum RenderQuality {
	LOW, HIGH
}
