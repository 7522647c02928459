/*
 * Supplies one item's index text, number, image and integer-keyed string map;
 * ContactItemComparator sorts items on the index text.
 */
package com.talrara.ccd.widget;

import android.graphics.Bitmap;

import java.util.Map;

public interface ContactItemInterface {
	
	
	public String getItemForIndex();
    public int getNumberForIndex();
    public Bitmap getImageForIndex();
    public Map<Integer, String> getNumberListForIndex();
}
