package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtil {
	private ColorUtil() {
	}

	/** The text colour that reads on the given background: black on a light one, white on a dark one. */
	public static int getContrastColor(int color) {
		int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return brightness >= 128 ? Color.BLACK : Color.WHITE;
	}
}
