package com.wellaren.data;

/** One labelled figure of a card. */
public class InfoItem {
	public String label;
	public String value;
}
