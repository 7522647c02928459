package com.talrara.ccd.ui;

import android.support.v4.app.Fragment;

/** Only its extra key is used: the group name handed to GroupDetailActivity. */
public class GroupHistoryFragment extends Fragment {

	public static final String INTENT_EXTRA_GROUPNAME = GroupHistoryFragment.class.getName()
			+ ".groupname";
}
