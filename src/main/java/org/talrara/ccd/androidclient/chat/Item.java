/*
 * Marks list entries that can report whether they are a section.
 */
package org.talrara.ccd.androidclient.chat;

public interface Item {

    public boolean isSection();
}
