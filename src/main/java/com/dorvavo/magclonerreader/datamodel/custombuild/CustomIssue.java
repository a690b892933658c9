package com.dorvavo.magclonerreader.datamodel.custombuild;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An issue of the magazine and its pages
 */
public class CustomIssue implements Serializable {

	/**
	 * The id of the issue, also the name of its folder
	 */
	private int issue;
	private boolean landscape;
	private ArrayList<CustomPage> pages;

	public CustomIssue(int issue, boolean landscape, ArrayList<CustomPage> pages) {
		this.issue = issue;
		this.landscape = landscape;
		this.pages = pages;
	}

	public int getIssue() {
		return issue;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public ArrayList<CustomPage> getPages() {
		return pages;
	}
}
