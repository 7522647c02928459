package com.talrara.ccd.ui;

import android.app.Activity;

/** The screen CreateGroupListAdapter's "Selectactivity" rows belong to; nothing starts it. */
public class AddContactToGroupActivity extends Activity {
}
