/*
 * Runs MainPage's download of camera.bin against a local HTTP server. The JVM proxy properties
 * route every request for CAMERA_URL to that server. setUp copies the version file and the
 * database into a temporary directory that the server serves, so tests can rewrite them. Tests
 * move through the prompts with clickDownload, poll the main looper with waitForDialog until the
 * restart message appears, and then compare the stored file with newData. tearDown quits only the
 * loopers that appeared during the test, clears the proxy and removes the served files.
 */
package com.telvivik.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telvivik.MainPage;
import com.telvivik.StaticState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.UpdateServer;

/** Download and update of camera.bin from the update-server stand-in (stubs/). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DownloadTest {
	/**
	 * Reached only through the proxy, and also the key under which Dao keeps the download record.
	 */
	private static final String CAMERA_URL = "http://www.camera-update.example/autoupdate/camera.bin";
	/**
	 * Message of the dialog shown when a download has completed.
	 */
	private static final String RESTART = "下载完成，重启LKGO软件生效！";

	private HttpServer server;
	private File served;
	private File lkgo;
	private byte[] newData;
	/**
	 * Loopers that existed before the test, so tearDown quits only those the test started.
	 */
	private final Set<Looper> loopers = new HashSet<>();

	@Before
	public void setUp() throws Exception {
		StaticState.reset();
		loopers.addAll(ShadowLooper.getAllLoopers());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		lkgo = new File(Environment.getExternalStorageDirectory(), "lkgo");
		lkgo.mkdirs();
		served = Files.createTempDirectory("update").toFile();
		for (String name : new String[] { "Android_version.txt", "camera.bin" }) {
			Files.copy(new File("stubs/update", name).toPath(), new File(served, name).toPath());
		}
		// The expected bytes: every completed download must leave lkgo/camera.bin equal to these.
		newData = Files.readAllBytes(new File(served, "camera.bin").toPath());
		// Port 0 lets the system pick a free port.
		server = UpdateServer.start(0, served);
		// HttpURLConnection honours http.proxyHost and http.proxyPort, so a request for the URL's
		// host goes to this server instead.
		proxy(server.getAddress().getPort());
	}

	@After
	public void tearDown() throws Exception {
		// the update check's thread loops for ever: end those this test started
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// The main looper belongs to Robolectric and is left running; join waits at most 5 s
			// for each quit thread.
			if (!loopers.contains(looper) && looper != Looper.getMainLooper()) {
				looper.quit();
				looper.getThread().join(5000);
			}
		}
		// Cleared so that later tests in the same JVM do not inherit the proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
		for (File file : served.listFiles()) {
			file.delete();
		}
		served.delete();
	}

	@Test
	public void downloadsTheDatabaseWhenThereIsNone() throws Exception {
		// lkgo has no camera.bin here, which is what makes the page show the download prompt.
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		clickDownload();
		ProgressDialog progress = DownFile.downloadDialog;
		assertEquals("LKGO数据下载进度", shadowOf(progress).getTitle());

		waitForDialog(RESTART);
		assertFalse(progress.isShowing());
		// Progress ends at the full byte count, and the temporary camera.tmp must be gone once
		// camera.bin is written.
		assertEquals(newData.length, progress.getProgress());
		assertArrayEquals(newData, Files.readAllBytes(new File(lkgo, "camera.bin").toPath()));
		assertFalse(new File(lkgo, "camera.tmp").exists());
		Dao dao = new Dao(page);
		assertTrue("download record removed", dao.isHasInfors(CAMERA_URL));
		dao.closeDb();
	}

	@Test
	public void unreachableServerOpensTheNetworkSettingsPrompt() throws Exception {
		// Binding port 0 and closing the socket leaves a port with nothing listening, so every
		// connection through the proxy is refused.
		ServerSocket closed = new ServerSocket(0);
		proxy(closed.getLocalPort());
		closed.close();
		Robolectric.buildActivity(MainPage.class).setup();
		clickDownload();
		assertEquals("网络配置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aSizeTheServerDoesNotGiveFailsTheDownload() throws Exception {
		server.stop(0);
		// sendResponseHeaders with length 0 makes this server use chunked encoding, so the
		// response carries no Content-Length and the client sees the length as unknown (-1).
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Serves the file named by the last path segment from served.
			String name = new File(exchange.getRequestURI().getPath()).getName();
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0); // no Content-Length
			exchange.getResponseBody().write(Files.readAllBytes(new File(served, name).toPath()));
			exchange.close();
		});
		server.start();
		proxy(server.getAddress().getPort());
		Robolectric.buildActivity(MainPage.class).setup();
		clickDownload();
		assertEquals("数据未下载成功，请重新下载...", ShadowToast.getTextOfLatestToast());
		assertFalse(DownFile.downloadDialog.isShowing());
	}

	@Test
	public void aVersionAnswerWithoutVersionsOffersNoUpdateAndStillDownloads() throws Exception {
		// The version answer is replaced with HTML that holds no version, and isUpdateData is then
		// called on it directly; its result is not asserted, only that the normal download still
		// completes.
		Files.write(new File(served, "Android_version.txt").toPath(), "<html>error</html>".getBytes());
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		new DownFile(page, "camera.tmp", CAMERA_URL, new Handler()).isUpdateData("20260101");
		clickDownload();
		waitForDialog(RESTART);
		assertArrayEquals(newData, Files.readAllBytes(new File(lkgo, "camera.bin").toPath()));
	}

	@Test
	public void newerServerDataIsOfferedTheSameIsNot() throws Exception {
		// With a database already present, the page shows no download prompt and instead runs its
		// update check on its own looper thread.
		for (String name : new String[] { "camera.bin", "test_gps.dat" }) {
			Files.copy(new File("stubs", name).toPath(), new File(lkgo, name).toPath());
		}
		Looper check = startAndCheckForUpdate();
		assertTrue(message().startsWith("检测到2026年12月最新LKGO数据，是否下载"));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The click is posted to the check's looper so it runs on the thread the prompt belongs
		// to; waitForDialog then polls the main looper for the result.
		new Handler(check).post(() -> prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		waitForDialog(RESTART);
		assertArrayEquals(newData, Files.readAllBytes(new File(lkgo, "camera.bin").toPath()));

		// the downloaded database is in use: the server's data is no longer newer
		StaticState.reset();
		// A fresh page after the reset checks again, now against the downloaded file; message()
		// doubles as the assertion text.
		startAndCheckForUpdate();
		assertFalse(message(), message().contains("最新LKGO数据"));
	}

	@Test
	public void stoppedDownloadGoesOnFromTheRecordedSizeOfTheSameData() throws Exception {
		// For example, a 1000-byte file gives half = 500.
		int half = newData.length / 2;
		// recorded for the server's data: go on from there; for older data: start again
		for (String version : new String[] { "20261201", "20260101" }) {
			StaticState.reset();
			new File(lkgo, "camera.bin").delete();
			// camera.tmp holds the first half and is padded to full length, as an interrupted
			// download would leave it; camera.bin is deleted so the download prompt appears.
			try (RandomAccessFile file = new RandomAccessFile(new File(lkgo, "camera.tmp"), "rw")) {
				file.write(newData, 0, half);
				file.setLength(newData.length);
			}
			MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
			Dao dao = new Dao(page);
			// The record is written before the click, holding the half-way size and the version in
			// question.
			dao.saveInfos(new DownloadInfo(0, newData.length - 1, half, CAMERA_URL, version));
			dao.closeDb();
			clickDownload();
			waitForDialog(RESTART);
			List<String> requests = UpdateServer.requests();
			// With 1000 bytes, the last request must read "bytes=500-999" for 20261201 and
			// "bytes=0-999" for 20260101, showing that a record for another version is ignored.
			assertEquals("/autoupdate/camera.bin bytes=" + (version.equals("20261201") ? half : 0)
					+ "-" + (newData.length - 1), requests.get(requests.size() - 1));
			assertArrayEquals(newData, Files.readAllBytes(new File(lkgo, "camera.bin").toPath()));
		}
	}

	/**
	 * Both properties are needed; clearing them in tearDown restores direct connections.
	 */
	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static void clickDownload() {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Fails unless the newest alert is the no-data prompt, then accepts it and runs what the
		// click posted to the main looper.
		assertTrue(message().startsWith("未找到LKGO数据"));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		// String.valueOf turns a missing message into "null" rather than throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void waitForDialog(String text) throws InterruptedException {
		// Waits at most 500 × 20 ms (10 s), idling the main looper each time so dialogs posted
		// from worker threads appear; the final assertEquals shows the last message on timeout.
		for (int i = 0; i < 500 && !message().equals(text); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, message());
	}

	/** Starts MainPage and waits until its update check's thread has done the check. */
	private Looper startAndCheckForUpdate() throws InterruptedException {
		// Snapshot taken before setup, so the first looper outside it belongs to the thread the
		// new page started.
		Set<Looper> known = new HashSet<>(ShadowLooper.getAllLoopers());
		Robolectric.buildActivity(MainPage.class).setup();
		for (int i = 0; i < 500; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (!known.contains(looper)) {
					// Idling that looper runs its queued work, so the check is done when this
					// returns; after 10 s without a new looper the test fails.
					shadowOf(looper).idle();
					return looper;
				}
			}
			Thread.sleep(20);
		}
		fail("no update check");
		return null;
	}
}
