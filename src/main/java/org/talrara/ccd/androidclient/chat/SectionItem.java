package org.talrara.ccd.androidclient.chat;

/** A header row of a chat list, such as a date or "N unread messages". */
public class SectionItem implements Item {

	private final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
