/*
 * Shared constants for the client: settings keys with defaults, the server host, notification
 * strings, message subject codes, content column lists, web endpoints, file statuses and activity
 * request codes. The public non-final statics, such as UPDATEUI, OPENCHAT_JID and
 * IS_DASHBOARDOPEN, act as process-wide state that any class can change. Only evoprate_msg_list is
 * a concurrent collection; the other mutable fields have no locking.
 */
package org.talrara.ccd.androidclient.util;

import java.util.concurrent.ConcurrentHashMap;

public class PreferenceConstants {

	public static final String CUSTOM_SERVER = "account_customserver";
	/**
	 * Unlike its neighbours, SERVER holds a host value, not a key name.
	 */
	public static final String SERVER = "messenger.example";
	public static final String PORT = "account_port";
	/**
	 * The default port is kept twice, as text and as an int, so a change must update both.
	 */
	public static final String DEFAULT_PORT = "5222";
	public static final int DEFAULT_PORT_INT = 5222;
	public static final String IMAGE_TRANSFER = "image";
	public static final String AUDIO_TRANSFER = "audio";
	public static final String VIDEO_TRANSFER = "video";
	public static final String STATUS_MODE = "status_mode";
	public static final String STATUS_MESSAGE = "status_message";
	public static final String STATUS_MESSAGE_HISTORY = "status_message_history";
	public static final String JID = "account_jabberID";
	public static final String RESSOURCE = "account_resource";
	public static final String PASSWORD = "account_jabberPW";
	public static final String PRIORITY = "account_prio";
	public static final String CONN_STARTUP = "connstartup";
	public static final String TICKER = "ticker";
	public static final String VIBRATIONNOTIFY = "vibration_list";
	public static final String RINGTONENOTIFY = "ringtone";
	public static final String LEDNOTIFY = "led";
	public static final String ROSTER_PREFIX = "blr_";
	public static final String THEME = "theme";
	public static final String DEFAULT_GROUPNAME = "#default#";
	public static final String SMACKDEBUG = "smackdebug";
	public static final String IS_LOGGED_IN = "is_logged_in";
	public static final String REQUIRE_SSL = "require_ssl";
	public static final String MESSAGE_CARBONS = "carbons";
	public static final String REPORT_CRASH = "reportcrash";
	public static final String FOREGROUND = "foregroundService";
	public static final String FIRST_LAUNCH = "first_launch";
	public static final String MESSAGE_PRIORITY = "message_priority";
	public static final String ADMIN = "admin";
	public static final String MEMBER = "member";
	public static final String IMPORTANT = "Important";
	public static final String NORMAL = "Normal";
	public static final String EMERGENCY = "Emergency";
	/**
	 * These four strings join a package-style prefix directly to a suffix, with no separator
	 * between them.
	 */
	public static final String UPDATE_CONTACTLIST = "com.talrara.ccdupdatecontactlist";
	public static final String ADD_NEWCONATCT_NOTIFICATION = "com.talrara.ccdAddnewconatct";
	public static final String NOTIFICATION_GROUP_DELETE = "com.talrara.ccdgroupdeleted";
	public static final String NOTIFICATION_GROUP_INVITE = "com.talrara.ccdgroupinvite";
	public static final String SHOW_OFFLINE = "showOffline";
	public static final String ENABLE_GROUPS = "enableGroups";

	public static final String EVAPORATING_MESSAGE = "evaporating";

	/**
	 * UPDATEUI, EVAPORATE_TIME and CURRENTTIMESTAMP start at zero and are plain mutable statics
	 * shared by the whole process.
	 */
	public static int UPDATEUI = 0;
	public static long EVAPORATE_TIME = 0;
	public static long CURRENTTIMESTAMP = 0;
	/**
	 * SEPARATOR is the three-character delimiter "#:#". BROADCAST occurs inside BROADCAST_JID, so
	 * a contains test with it matches that JID.
	 */
	public static String SEPARATOR = "#:#";
	public static String BROADCAST = "@broadcast.";
	public static String BROADCAST_JID = "all@broadcast.messenger.example";

	/**
	 * Starts empty. The concurrent map below is keyed by Long with String values, so threads can
	 * add and remove entries without outside locking.
	 */
	public static String EVAPORATE__MSG_TIME = "";

	// List that stores the evaporating message_ids
	public static ConcurrentHashMap<Long, String> evoprate_msg_list = new ConcurrentHashMap<Long, String>();

	/**
	 * Chat type codes are single 0, group 1 and broadcast 2. Because they are non-final, they can
	 * be reassigned.
	 */
	public static Integer SINGLEUSER_CHAT = 0;
	public static Integer GROUP_CHAT = 1;
	public static Integer BROADCAST_CHAT = 2;
	/**
	 * Eight roster columns. A cursor built from this projection puts each column at its array
	 * index, for example jid at 1 and status_mode at 5.
	 */
	public static final String[] ROSTER_QUERY = new String[] { "_id",
			"jid", "mobile", "profile_pic",
			"alias", "status_mode", "status_message",
			"istyping" };

	/**
	 * Sixteen message columns. local_file_path (index 6) and status (index 9) are the columns the
	 * downloader threads write, and pid (index 11) is the column they match on.
	 */
	public static final String[] PROJECTION_FROM = new String[] { "_id", "date",
			"from_me", "jid", "message", "out",
			"local_file_path", "server_file_path", "thumb", "status",
			"read", "pid", "is_evap",
			"evap_duration", "evap_time", "msg_priority" };

	/**
	 * Each evaporating code is its plain code plus 15, for example image 1 to 16 and group image 7
	 * to 22. Video is 2 and audio is 3, which is not the order their names appear in.
	 */
	public static final String SUBJECT_TEXT = "0";
	public static final String SUBJECT_IMAGE = "1";
	public static final String SUBJECT_AUDIO = "3";
	public static final String SUBJECT_VIDEO = "2";
	public static final String SUBJECT_GROUPEVAPORATINGTEXT = "21";
	public static final String SUBJECT_GROUPEVAPORATINGIMAGE = "22";
	public static final String SUBJECT_GROUPEVAPORATINGAUDIO = "24";
	public static final String SUBJECT_GROUPEVAPORATINGVIDEO = "23";
	/**
	 * RECEIVED and DOWNLOADED match the literal statuses the downloader threads write on failure
	 * and on success.
	 */
	public static final String RECEIVED = "received";
	public static final String DOWNLOADED = "downloaded";
	public static final String DOWNLOADING = "downloading";
	public static final String SUBJECT_EVAPORATINGTEXT = "15";
	public static final String SUBJECT_EVAPORATINGIMAGE = "16";
	public static final String SUBJECT_EVAPORATINGAUDIO = "18";
	public static final String SUBJECT_EVAPORATINGVIDEO = "17";
	public static final String SUBJECT_GROUPTEXT = "6";
	public static final String SUBJECT_GROUPIMAGE = "7";
	public static final String SUBJECT_GROUPVIDEO = "8";
	public static final String SUBJECT_GROUPAUDIO = "9";
	public static final String SUBJECT_GROUPADMIN = "11";
	public static final String SUBJECT_GROUPNAME_CHANGED = "12";
	public static final String SUBJECT_BROADCAST = "44";
	/**
	 * Several endpoints end with an open query parameter, so callers append the value directly.
	 * HTTPPOST adds "&username=" and "&groups=" to CREATEGROUP_API.
	 */
	public static final String GROUPDETAIL_API = "http://messenger.example/API/group_details.php?groupname=";
	public static final String GROUPLIST_API = "https://messenger.example/API/group_list.php?username=";
	public static final String FETCHRSS_API = "https://messenger.example/API/get_news.php?orgnization=bangalore";
	public static final String CREATEGROUP_API = "http://messenger.example:7827/plugins/userService/userservice?type=update_users&secret=YOUR_SECRET";
	public static final String DELETEMEMBER_API = "http://messenger.example:7827/plugins/userService/userservice?type=delete_group_member&secret=YOUR_SECRET";
	public static final String FILETRANSFER_API = "https://messenger.example/API/file_transfer.php";
	public static final String LOGIN_API = "https://messenger.example/API/authentication.php?";
	/**
	 * FILE_STATUS equals the status column name used in PROJECTION_FROM.
	 */
	public static final String FILE_STATUS = "status";
	public static final String FILE_SENDING = "sending";
	public static final String FILE_FAIL = "failed";
	public static final String FILE_UPLOADED = "uploaded";
	/**
	 * Both start empty and are plain mutable statics.
	 */
	public static String OPENCHAT_JID = "";
	public static String OPENGROUPCHAT_JID = "";
	/**
	 * Request codes 2 to 5 are all distinct, so results can be told apart by code.
	 */
	public static final int REQUEST_CODE_GALLERY = 2;
	public static final int REQUEST_CODE_TAKE_PICTURE = 3;
	public static final int REQUEST_CODE_SELECT_VIDEO = 4;
	public static final int REQUEST_CODE_CONTACT = 5;
	public static final String READ_CONTACT = "Readcontact";
	/**
	 * Starts false, and is a plain static flag with no locking.
	 */
	public static boolean IS_DASHBOARDOPEN = false;
}
