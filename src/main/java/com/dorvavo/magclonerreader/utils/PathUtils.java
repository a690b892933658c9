package com.dorvavo.magclonerreader.utils;

import android.content.Context;

import java.io.File;

public class PathUtils {

	/**
	 * The folder of an issue's files, ending in a separator
	 */
	public static String getIssueFolder(Context context, int issue) {
		return new File(context.getFilesDir(), String.valueOf(issue)).getPath() + File.separator;
	}

	/**
	 * The last segment of a path or URL without its extension
	 */
	public static String getFileName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
