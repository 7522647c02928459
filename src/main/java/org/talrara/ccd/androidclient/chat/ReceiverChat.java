/*
 * Carries one received chat message as seven values, all set by the constructor and each readable
 * and writable through a getter and setter pair.
 */
package org.talrara.ccd.androidclient.chat;

public class ReceiverChat {
    /**
     * Fields have package access, so classes in this package can read or change them directly,
     * bypassing the setters.
     */
    int direction;
    String fromJID;
    String chatMessage;
    String outgoing_msg;
    int is_new;
    String ts;
    String packetID;

    /**
     * Stores the arguments positionally, without checks; direction and is_new stay plain ints that
     * this class never interprets, and ts is kept as a string rather than parsed.
     */
    public ReceiverChat(int direction, String fromJID, String chatMessage,String outgoing_msg,int is_new,String ts,String packetID) {
        this.direction = direction;
        this.fromJID = fromJID;
        this.chatMessage = chatMessage;
        this.outgoing_msg = outgoing_msg;
        this.is_new = is_new;
        this.ts = ts;
        this.packetID = packetID;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getFromJID() {
        return fromJID;
    }

    public void setFromJID(String fromJID) {
        this.fromJID = fromJID;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public String getOutgoing_msg() {
        return outgoing_msg;
    }

    public void setOutgoing_msg(String outgoing_msg) {
        this.outgoing_msg = outgoing_msg;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }
}
