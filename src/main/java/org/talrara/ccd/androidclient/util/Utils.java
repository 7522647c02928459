package org.talrara.ccd.androidclient.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;

import com.talrara.ccd.R;
import com.talrara.ccd.models.ConnectionDetector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** The domain Login gives every account. */
	private static final String DOMAIN = "chat.example";

	public static void alertDialogWithMessage(Context context, String message) {
		Dialog(context, "", message);
	}

	public static void Dialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).create().show();
	}

	/** "alice" gives "Alice". */
	public static String formatString_toCapital(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
	}

	/** The part before '@': "alice@chat.example" gives "alice". */
	public static String getnameFromJid(String jid) {
		int at = jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	/** Adds the account domain to a bare user name; a full JID stays as it is. */
	public static String adddomain_username(String username) {
		return username.contains("@") ? username : username + "@" + DOMAIN;
	}

	/** The name part of the saved account JID. */
	public static String getLoggedIn_Username(Context context) {
		return getnameFromJid(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PreferenceConstants.JID, ""));
	}

	/** Strips the "_<seconds>" that CreateGroupActivity appends: "team_1700000000" gives "team". */
	public static String getGroupNamefromJID(String groupJid) {
		String name = getnameFromJid(groupJid);
		int underscore = name.lastIndexOf('_');
		if (underscore > 0 && name.substring(underscore + 1).matches("[0-9]+")) {
			return name.substring(0, underscore);
		}
		return name;
	}

	public static void PlaceCall(String number, Context context) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + number));
		context.startActivity(callIntent);
	}

	public static boolean checkInternetConn(Context context) {
		return new ConnectionDetector(context).isConnectingToInternet();
	}

	public static String getDateString(long milliseconds) {
		return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(milliseconds));
	}

	public static String getTimeString(long milliseconds) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(milliseconds));
	}

	/** Seconds as minutes and seconds: 150 gives "02:30". */
	public static String splitToComponentTimes(long seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The file path of a content URI; any other path is returned as it is. */
	public static String getRealPathFromURI(Context context, String path) {
		if (path == null || !path.startsWith("content:")) {
			return path;
		}
		Cursor cursor = context.getContentResolver().query(Uri.parse(path),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return path;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : path;
		} finally {
			cursor.close();
		}
	}

	/** Decodes a Base64 thumbnail. */
	public static Bitmap getBitmapFromDecodedStringThumb(String thumb) {
		byte[] bytes = Base64.decode(thumb, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
