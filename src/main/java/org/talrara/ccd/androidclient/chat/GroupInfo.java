/*
 * Pairs a group identifier and its admin with a member list, read and changed through getters and
 * setters.
 */
package org.talrara.ccd.androidclient.chat;

import java.util.ArrayList;

public class GroupInfo {
    private String Group_Jid;
    private ArrayList<String> Members = new ArrayList<String>();
    private String Group_Admin;

    public GroupInfo(String Group_Jid,String Group_Admin, ArrayList<String> Members) {
        this.Group_Jid = Group_Jid;
        this.Group_Admin = Group_Admin;
        // Replaces the empty list from the field initializer with the caller's list object itself,
        // so later edits on either side are shared, and a null argument leaves Members null.
        this.Members = Members;
    }

    public ArrayList<String> getMembers() {
        return Members;
    }

    public void setMembers(ArrayList<String> members) {
        Members = members;
    }

    public String getGroup_Jid() {
        return Group_Jid;
    }

    public String getGroup_Admin() {
        return Group_Admin;
    }

    public void setGroup_Admin(String group_Admin) {
        Group_Admin = group_Admin;
    }

    public void setGroup_Jid(String group_Jid) {
        Group_Jid = group_Jid;
    }



}
