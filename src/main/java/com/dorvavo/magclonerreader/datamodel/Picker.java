package com.dorvavo.magclonerreader.datamodel;

import java.io.Serializable;

/**
 * An area of a page that acts on a tap: a video, a hotspot or a link. The fields are named as in
 * the issue data, and coordinates are in low-res page units.
 */
public class Picker implements Serializable {

	/**
	 * The kind of picker: 4 is a video, 131072 a footer
	 */
	public int LinkTypeId;
	/**
	 * The shape of the picker, 2 gives a video a thumbnail
	 */
	public int IssueHyperlinkShapeId;
	/**
	 * If the picker is a hotspot, shown only after a page tap
	 */
	public boolean IsHotSpot;
	/**
	 * The video, the image, the page number or the URL of the picker
	 */
	public String Hyperlink;
	public int TopLeftX;
	public int TopLeftY;
	public int BottomRightX;
	public int BottomRightY;
	/**
	 * If a hotspot is shown now
	 */
	public boolean isHotSpotVisible;
}
