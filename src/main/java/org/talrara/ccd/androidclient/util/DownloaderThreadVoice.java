/*
 * Runs the same download pipeline as the image downloader, but the final copy is a timestamped
 * .mp4 under the app-named Voice/Received folder. run fetches the URL into a unique temporary
 * file, copies it to the path from getFilename, deletes the temporary file and reports through
 * updateMsgInDB. That report reaches the chat provider only when whichActivity is "ChatWindow" or
 * "GroupChatWindow". Unlike the image downloader, path stays null until getFilename runs, so a
 * failure before that point records a null local_file_path.
 */
package org.talrara.ccd.androidclient.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import com.talrara.ccd.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.talrara.ccd.androidclient.data.ChatProvider;

public class DownloaderThreadVoice extends Thread {
	private String downloadUrl = "";
	private static final int DOWNLOAD_BUFFER_SIZE = 4096;
	private String path;
	private Context ctx;
	private String type, whichActivity;
	private String packet_id;

	/**
	 * whichActivity must not be null, since updateMsgInDB calls equals on it, including from the
	 * failure handler in run.
	 */
	public DownloaderThreadVoice(Context ctx, String downloadUrl,
			String pid, String type, String whichActivity) {
		if (downloadUrl != null) {
			this.downloadUrl = downloadUrl;
		}
		this.packet_id = pid;
		this.ctx = ctx;
		this.type = type;
		this.whichActivity = whichActivity;
	}

	@Override
	public void run() {
		try {
			URL url = new URL(downloadUrl);
			URLConnection conexion = url.openConnection();
			conexion.setUseCaches(false);
			int lenghtOfFile = conexion.getContentLength();
			String fileName;
			// Non-voice types take the text after the last '/' and fall back to "file.bin" when it
			// is empty; voice uses "record.mp4". Either way the name is only the temporary file's
			// suffix.
			if (!type.equals("Voice")) {
				fileName = "file.bin";
				int index = url.toString().lastIndexOf('/');
				if (index >= 0) {
					fileName = url.toString().substring(index + 1);
				}
				if (fileName.equals("")) {
					fileName = "file.bin";
				}
			} else {
				fileName = "record.mp4";
			}

			int lenghtOfFile_new = lenghtOfFile / 1024;

			// A temporary file of its own, so that downloads running at the same time never share
			// one; the streams are closed and a failed download's file deleted on every path.
			File file = File.createTempFile("download", fileName,
					Environment.getExternalStorageDirectory());
			try (BufferedInputStream in = new BufferedInputStream(conexion.getInputStream());
					FileOutputStream out = new FileOutputStream(file);
					BufferedOutputStream bOut = new BufferedOutputStream(out,
							DOWNLOAD_BUFFER_SIZE)) {
				byte[] data = new byte[DOWNLOAD_BUFFER_SIZE];
				int total = 0;
				int count;
				// The interrupt check comes before every read, so an interrupt ends the copy at
				// the next chunk; read returning -1 ends it normally.
				while (!this.isInterrupted()
						&& (count = in.read(data, 0, data.length)) >= 0) {
					bOut.write(data, 0, count);
					total += count;

					// Gives the kilobytes received so far by integer division. For example, three
					// full chunks are 12288 bytes, which gives 12.
					int newprogress = total / 1024;

				}
			} catch (IOException e) {
				file.delete();
				throw e;
			}
			// After an interrupt the temporary file is removed and no provider update happens, so
			// the row keeps its earlier status.
			if (this.isInterrupted()) {
				file.delete();
			} else {
				int leng = (int) file.length();

				byte[] byt2 = new byte[leng];
				try {
					BufferedInputStream buf = new BufferedInputStream(
							new FileInputStream(file));
					buf.read(byt2, 0, byt2.length);
					buf.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// path is set here, just before the write, so both the final copy and the later
				// row update use the same timestamped name.
				path = getFilename();

				FileOutputStream out1 = new FileOutputStream(path);

				out1.write(byt2);
				out1.flush();
				out1.close();
				file.delete();
				updateMsgInDB("downloaded");
			}
		} catch (Exception e) {
			updateMsgInDB("received");
			e.printStackTrace();
		}
	}

	/**
	 * Both recognized values run the same update of local_file_path and status on rows whose pid
	 * matches. Any other value updates nothing. String.valueOf turns a null packet id into the
	 * text "null".
	 */
	private void updateMsgInDB(String status) {
		if (whichActivity.equals("ChatWindow")) {
			ContentValues values = new ContentValues();
			values.put("local_file_path", path);
			values.put("status", status);

			ctx.getContentResolver().update(
					ChatProvider.CONTENT_URI,
					values,
					"pid=?", new String[] { String.valueOf(packet_id) });
		} else if (whichActivity.equals("GroupChatWindow")) {
			ContentValues values = new ContentValues();
			values.put("local_file_path", path);
			values.put("status", status);

			ctx.getContentResolver().update(
					ChatProvider.CONTENT_URI,
					values,
					"pid=?", new String[] { String.valueOf(packet_id) });
		}
	}

	/**
	 * Builds <external storage>/<app name>/Voice/Received/<millis>_<thread id>.mp4, creating the
	 * folders first. For example, millis 123456 on thread 7 gives 123456_7.mp4.
	 */
	public String getFilename() {
		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory().getPath(), ctx
				.getString(R.string.app_name) + "/Voice/Received");
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		// Create a media file name; the thread id tells apart downloads that end in the same
		// millisecond.
		return mediaStorageDir.getAbsolutePath() + "/" + System
				.currentTimeMillis() + "_" + getId() + ".mp4";

	}
}
