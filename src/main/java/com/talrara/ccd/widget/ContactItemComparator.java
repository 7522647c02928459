package com.talrara.ccd.widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {
	
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
		// Items without an index string come first. The others are ordered by String.compareTo,
		// which is case-sensitive and compares UTF-16 code units, so "Zed" sorts before "adam".
		if(lhs.getItemForIndex()==null||rhs.getItemForIndex()==null)
			return Boolean.compare(rhs.getItemForIndex()==null, lhs.getItemForIndex()==null);
		else
			return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
	}

}
