package com.talrara.ccd.ui;

/** The news dashboard; it is the same screen as NewsFragment. */
public class DashBoardFragment1 extends NewsFragment {
}
