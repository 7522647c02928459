/*
 * Sorts stub contact items with ContactItemComparator and checks the resulting order of their
 * index strings, including items whose index is null.
 */
package com.talrara.ccd;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.talrara.ccd.widget.ContactItemComparator;
import com.talrara.ccd.widget.ContactItemInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ContactItemComparatorTest {

	/**
	 * Only the index string matters to the comparator; the other members return fixed values.
	 */
	private static ContactItemInterface item(final String index) {
		return new ContactItemInterface() {
			public String getItemForIndex() {
				return index;
			}

			public int getNumberForIndex() {
				return 0;
			}

			public Bitmap getImageForIndex() {
				return null;
			}

			public Map<Integer, String> getNumberListForIndex() {
				return null;
			}
		};
	}

	private static List<String> sorted(String... indexes) {
		List<ContactItemInterface> items = new ArrayList<ContactItemInterface>();
		for (String index : indexes) {
			items.add(item(index));
		}
		Collections.sort(items, new ContactItemComparator());
		List<String> order = new ArrayList<String>();
		for (ContactItemInterface item : items) {
			order.add(item.getItemForIndex());
		}
		return order;
	}

	@Test
	public void ordersByIndexStringCaseSensitively() {
		// "Zed" sorts before "adam" because uppercase letters come before lowercase in a
		// case-sensitive order.
		assertEquals(Arrays.asList("Zed", "adam", "bob"), sorted("bob", "Zed", "adam"));
	}

	@Test
	public void itemsWithoutAnIndexComeFirstInEitherOrder() {
		// Both input orders are checked, so a null index must sort first whichever side of the
		// comparison it is on.
		assertEquals(Arrays.asList(null, "bob"), sorted(null, "bob"));
		assertEquals(Arrays.asList(null, "bob"), sorted("bob", null));
	}
}
