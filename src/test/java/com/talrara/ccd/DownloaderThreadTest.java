package com.talrara.ccd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talrara.ccd.androidclient.data.ChatProvider;
import org.talrara.ccd.androidclient.util.DownloaderThread;

/** Downloads from the web API stand-in (stubs/servers.sh). */
@RunWith(RobolectricTestRunner.class)
public class DownloaderThreadTest {

	private String[] download(String url) throws Exception {
		RecentsTest.insert(RecentsTest.message("img", "", System.currentTimeMillis(), 0));
		DownloaderThread thread = new DownloaderThread(Host.app(), url, "img", "Image");
		thread.start();
		thread.join();
		Cursor cursor = Host.app().getContentResolver().query(ChatProvider.CONTENT_URI,
				new String[] { "status", "local_file_path" }, "pid = ?", new String[] { "img" }, null);
		cursor.moveToFirst();
		String[] row = { cursor.getString(0), cursor.getString(1) };
		cursor.close();
		return row;
	}

	@Test
	public void reachableUrlIsSavedAndMarkedDownloaded() throws Exception {
		String[] row = download("http://messenger.example:7827/news/images/office.png");
		assertEquals("downloaded", row[0]);
		assertTrue(row[1].contains("/Images/Received/"));
		assertTrue(new File(row[1]).length() > 0);
	}

	@Test
	public void unreachableUrlStaysReceived() throws Exception {
		assertEquals("received", download("http://127.0.0.1:9/none.png")[0]);
	}
}
