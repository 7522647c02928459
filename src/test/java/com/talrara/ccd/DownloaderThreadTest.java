/*
 * Runs the app's download threads to completion and checks what they leave in the chat provider
 * row of the message they download for. Each case inserts a message row through RecentsTest,
 * starts the thread and joins it, then queries that row by pid. The first two cases give
 * DownloaderThread one reachable and one unreachable URL. The third starts two
 * DownloaderThreadVoice threads at once against a local HttpServer and compares each saved file
 * with the bytes served for its own pid.
 */
package com.talrara.ccd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talrara.ccd.androidclient.data.ChatProvider;
import org.talrara.ccd.androidclient.util.DownloaderThread;
import org.talrara.ccd.androidclient.util.DownloaderThreadVoice;

/** Downloads from the web API stand-in (stubs/servers.sh) and from a server of the test. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderThreadTest {

	/**
	 * Inserts a row with pid img so the thread has a row to update, and joins the thread so the
	 * query sees its final write; moveToFirst reads the first row with that pid.
	 */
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
		// message() already stores status downloaded, so this check alone can't tell a finished
		// download from the inserted value; the path and non-empty file below show a file was
		// written.
		assertEquals("downloaded", row[0]);
		assertTrue(row[1].contains("/Images/Received/"));
		assertTrue(new File(row[1]).length() > 0);
	}

	@Test
	public void unreachableUrlStaysReceived() throws Exception {
		// The inserted row said downloaded, so reading received here means the thread rewrote the
		// status when the fetch failed.
		assertEquals("received", download("http://127.0.0.1:9/none.png")[0]);
	}

	/** Both requests are answered together, each body in two halves half a second apart. */
	@Test
	public void voiceMessagesDownloadedAtOnceKeepTheirOwnContent() throws Exception {
		// Each handler counts down and then waits until both requests have arrived, so both
		// responses are in flight together; the pool needs two threads because one handler blocked
		// in await would keep the second request from ever being handled.
		CountDownLatch asked = new CountDownLatch(2);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newFixedThreadPool(2));
		server.createContext("/", exchange -> {
			byte[] body = new byte[65536];
			// Every byte is the path's first character after the slash, so /a/voice.mp4 is served
			// as 65536 bytes of 'a' and any byte from the other download fails the comparison.
			Arrays.fill(body, (byte) exchange.getRequestURI().getPath().charAt(1));
			asked.countDown();
			try {
				asked.await();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body, 0, body.length / 2);
				exchange.getResponseBody().flush();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			exchange.getResponseBody().write(body, body.length / 2, body.length / 2);
			exchange.close();
		});
		server.start();
		try {
			List<Thread> threads = new ArrayList<Thread>();
			for (String name : new String[] { "a", "b" }) {
				RecentsTest.insert(RecentsTest.message(name, "", System.currentTimeMillis(), 0));
				threads.add(new DownloaderThreadVoice(Host.app(), "http://127.0.0.1:"
						+ server.getAddress().getPort() + "/" + name + "/voice.mp4", name, "audio",
						"ChatWindow"));
			}
			for (Thread thread : threads) {
				thread.start();
			}
			for (Thread thread : threads) {
				thread.join();
			}
			for (String name : new String[] { "a", "b" }) {
				Cursor cursor = Host.app().getContentResolver().query(ChatProvider.CONTENT_URI,
						new String[] { "local_file_path" }, "pid = ?", new String[] { name }, null);
				cursor.moveToFirst();
				byte[] saved = Files.readAllBytes(Paths.get(cursor.getString(0)));
				cursor.close();
				byte[] expected = new byte[65536];
				Arrays.fill(expected, (byte) name.charAt(0));
				assertArrayEquals(expected, saved);
			}
		} finally {
			server.stop(0);
		}
	}
}
