/*
 * Mutable holder for one chat message entry, filled through a single constructor and read or
 * changed through plain getters and setters. It adds no checks or logic of its own. As an Item it
 * always answers false to isSection.
 */
package org.talrara.ccd.androidclient.chat;

public  class  ChatItem implements Item {
	private String item;
	/**
	 * Flags such as from_me and is_evap are ints, not booleans, and nothing in this class limits
	 * them to particular values.
	 */
	private int from_me;
	private String outgoing_msg;
	private String time;
	private int is_evap;
	private String local_filePath;
	private String server_filePath;
	private String thumb;
	private String status;
	private String packetID;
	private String msg_priority;
	/**
	 * evap_duration is a long, and this class does not fix its unit or check its range.
	 */
	private long evap_duration;
	private String subject;
	
	

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public long getEvap_duration() {
		return evap_duration;
	}

	public void setEvap_duration(long evap_duration) {
		this.evap_duration = evap_duration;
	}

	public String getMsg_priority() {
		return msg_priority;
	}

	public void setMsg_priority(String msg_priority) {
		this.msg_priority = msg_priority;
	}

	public int getIs_evap() {
		return is_evap;
	}

	public void setIs_evap(int is_evap) {
		this.is_evap = is_evap;
	}

	public String getPacketID() {
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLocal_filePath() {
		return local_filePath;
	}

	public void setLocal_filePath(String local_filePath) {
		this.local_filePath = local_filePath;
	}

	public String getServer_filePath() {
		return server_filePath;
	}

	public void setServer_filePath(String server_filePath) {
		this.server_filePath = server_filePath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOutgoing_msg() {
		return outgoing_msg;
	}

	public void setOutgoing_msg(String outgoing_msg) {
		this.outgoing_msg = outgoing_msg;
	}

	/**
	 * Argument order differs from field order: is_evap, declared fifth, is the tenth argument,
	 * after packetID. Several String arguments sit side by side, so swapping two of them still
	 * compiles, and callers must follow this parameter list rather than the field list.
	 */
	public ChatItem(String item, int from_me, String outgoing_msg,
			 String time,String local_filePath, String server_filePath, String thumb,
			String status,String packetID,int is_evap,String msg_priority ,long evap_duration,String subject) {
		super();
		this.item = item;
		this.from_me = from_me;
		this.outgoing_msg = outgoing_msg;
		this.time=time;
		this.local_filePath= local_filePath;
		this.server_filePath= server_filePath;
		this.thumb= thumb;
		this.status=status;
		this.packetID=packetID;
		this.is_evap=is_evap;
		this.msg_priority=msg_priority;
		this.evap_duration=evap_duration;
		this.subject=subject;
	}

	public int getFrom_me() {
		return from_me;
	}

	public void setFrom_me(int from_me) {
		this.from_me = from_me;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	@Override
	public boolean isSection() {
		return false;
	}

}
