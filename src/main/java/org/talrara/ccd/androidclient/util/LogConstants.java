/*
 * Three compile-time logging switches, all set to true.
 */
package org.talrara.ccd.androidclient.util;

public class LogConstants {

	public static final boolean LOG_DEBUG = true;

	public static final boolean LOG_ERROR = true;
	
	public static final boolean LOG_INFO=true;
}
