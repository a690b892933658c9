package com.dorvavo.magclonerreader.datamodel.custombuild;

import com.dorvavo.magclonerreader.datamodel.Picker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of an issue with its pickers
 */
public class CustomPage implements Serializable {

	/**
	 * The page number, also the name of its image
	 */
	private int page;
	private ArrayList<Picker> picker;

	public CustomPage(int page, ArrayList<Picker> picker) {
		this.page = page;
		this.picker = picker;
	}

	public int getPage() {
		return page;
	}

	public ArrayList<Picker> getPicker() {
		return picker;
	}
}
