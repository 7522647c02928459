/*
 * Describes a group entry in one of two shapes, chosen by the constructor used: a single member
 * with a role, or an admin with a member list. The setters let either shape be filled in later.
 */
package org.talrara.ccd.androidclient.chat;

import java.util.ArrayList;

public class GroupItem {
    private String Group_Name;
    private String Group_Jid;
    private String Member_Jid;
    private String Member_Role;
    private String Member_Color;
    private ArrayList<String> Members = new ArrayList<String>();
    private String Group_Admin;

    /**
     * Member-shape constructor: Group_Admin stays null and Members keeps its empty initial list.
     */
    public GroupItem(String Group_Jid,String Group_Name, String Member_Jid, String Member_Role) {
        this.Group_Jid = Group_Jid;

        this.Member_Jid = Member_Jid;
        this.Member_Role = Member_Role;
        this.Group_Name = Group_Name;
    }

    /**
     * List-shape constructor: Member_Jid and Member_Role stay null, and the given list is stored
     * by reference, replacing the initial empty one.
     */
    public GroupItem(String Group_Jid,String Group_Name,String Group_Admin,ArrayList<String> Members) {
        this.Group_Jid = Group_Jid;
        this.Group_Admin = Group_Admin;
        this.Members = Members;
        this.Group_Name = Group_Name;
    }

    public String getGroup_Name() {
        return Group_Name;
    }

    public void setGroup_Name(String group_Name) {
        Group_Name = group_Name;
    }

    public String getGroup_Admin() {
        return Group_Admin;
    }

    public void setGroup_Admin(String group_Admin) {
        Group_Admin = group_Admin;
    }

    /**
     * Returns the stored list itself, so callers who add or remove members change this object.
     */
    public ArrayList<String> getMembers() {
        return Members;
    }

    public void setMembers(ArrayList<String> members) {
        Members = members;
    }

    public String getGroup_Jid() {
        return Group_Jid;
    }

    public void setGroup_Jid(String group_Jid) {
        Group_Jid = group_Jid;
    }

    public String getMember_Jid() {
        return Member_Jid;
    }

    public void setMember_Jid(String member_Jid) {
        Member_Jid = member_Jid;
    }

    public String getMember_Role() {
        return Member_Role;
    }

    public void setMember_Role(String member_Role) {
        Member_Role = member_Role;
    }
}
