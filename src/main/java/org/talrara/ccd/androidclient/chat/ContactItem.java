/*
 * Mutable holder for one roster contact in which every field is a String. ContactListAdapter
 * compares Is_Typing with "1" and parses Status_Mode as an integer index into StatusMode, so those
 * two fields must hold text of that form.
 */
package org.talrara.ccd.androidclient.chat;

public class ContactItem {
	private String Jid;
	private String Name;
	private String Is_Typing;
	private String Status_Mode;
	private String Mobile;

	

	

	public ContactItem(String jid, String name, String is_Typing,
			String status_Mode, String mobile) {
		super();
		Jid = jid;
		Name = name;
		Is_Typing = is_Typing;
		Status_Mode = status_Mode;
		Mobile = mobile;
	}

	public String getJid() {
		return Jid;
	}

	public void setJid(String jid) {
		Jid = jid;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIs_Typing() {
		return Is_Typing;
	}

	public void setIs_Typing(String is_Typing) {
		Is_Typing = is_Typing;
	}

	public String getStatus_Mode() {
		return Status_Mode;
	}

	public void setStatus_Mode(String status_Mode) {
		Status_Mode = status_Mode;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

}
