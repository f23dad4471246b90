package com.plugin.dmr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;

import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/** The download engine against the content server's files: pause and resume, and the offline answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadEngineTest {

	static final String URL = "http://203.0.113.10/data/miguhui1.0_online_hd_log_300000100001.apk";
	static final File SERVED = new File("stubs/data/content/search/files/miguhui1.0_online_hd_log_300000100001.apk");

	private Application mApp;

	/** Records the callbacks; stops the task at its first progress when asked to. */
	static class Recorder extends MyDownloadListener {
		final List<String> calls = new ArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		final boolean stopAtFirstProgress;
		String path;
		long lastCur = -1, lastTotal = -1;

		Recorder(String tag, boolean stop) {
			super(tag);
			stopAtFirstProgress = stop;
		}

		public void onError(int errorCode) {
			calls.add("error " + errorCode);
			done.countDown();
		}

		public void onStop() {
			calls.add("stop");
			done.countDown();
		}

		public void onFinish(String filePath) {
			calls.add("finish");
			path = filePath;
			done.countDown();
		}

		public void onPending() {
			calls.add("pending");
		}

		public void onRunning() {
			calls.add("running");
		}

		public void onProgress(long cur, long total) {
			if (lastCur < 0 && stopAtFirstProgress) {
				DownloadManager.Default(RuntimeEnvironment.getApplication()).stop("engine");
			}
			lastCur = cur;
			lastTotal = total;
		}
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		freshEngine();
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * The engine keeps its first context in statics: each test starts it anew, after its threads
	 * of the last test have ended and its database is closed (one left open counts as leaked).
	 */
	public static void freshEngine() throws InterruptedException {
		ExecutorService pool = ReflectionHelpers.getStaticField(DownloadManager.class, "mExecutor");
		if (pool != null) {
			pool.shutdown();
			pool.awaitTermination(10, TimeUnit.SECONDS);
		}
		Object dao = ReflectionHelpers.getStaticField(DAOHelper.class, "instance");
		if (dao != null) {
			((SQLiteOpenHelper) ReflectionHelpers.getField(dao, "db")).close();
		}
		ReflectionHelpers.setStaticField(DownloadManager.class, "mExecutor", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "mValidator", null);
		ReflectionHelpers.setStaticField(DAOHelper.class, "instance", null);
	}

	private static Request request() {
		return request(URL);
	}

	private static Request request(String url) {
		Request r = new Request();
		r.rqDownloadId = "engine";
		r.rqUrl = url;
		r.rqMiniType = DownloadManager.MIME_TYPE_APK;
		r.rqTitle = "咪咕Zone";
		return r;
	}

	@Test
	public void pausedDownloadResumesFromItsOffsetToTheSameBytes() throws Exception {
		DownloadManager manager = DownloadManager.Default(mApp);
		Recorder first = new Recorder("first", true);
		manager.start(request(), first);
		assertTrue(first.done.await(10, TimeUnit.SECONDS));
		assertEquals("stop", first.calls.get(first.calls.size() - 1));
		DownloadTaskInfo paused = manager.queryDownloadTaskByDownloadId("engine");
		assertTrue(paused.isPause());
		assertTrue(paused.dlCurrentBytes > 0 && paused.dlCurrentBytes < SERVED.length());
		assertEquals(SERVED.length(), paused.dlTotalBytes);
		assertEquals(paused.dlCurrentBytes, first.lastCur);

		Recorder second = new Recorder("second", false);
		manager.start(request(), second);
		assertTrue(second.done.await(10, TimeUnit.SECONDS));
		assertEquals("finish", second.calls.get(second.calls.size() - 1));
		assertEquals(SERVED.length(), second.lastCur);
		assertEquals(SERVED.length(), second.lastTotal);
		DownloadTaskInfo finished = manager.queryDownloadTaskByDownloadId("engine");
		assertTrue(finished.isSuccess());
		assertFalse(finished.isInstalled());
		assertEquals(finished.dlDestination, second.path);
		assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(new File(second.path).toPath()));
		assertTrue(DAOHelper.Default(mApp).queryDownloadThreadsByDownloadId("engine").isEmpty());
		assertEquals(0, manager.getDownloadingCount());
	}

	@Test
	public void aDownloadTheServerRefusedIsRetriedAndAnswersAgain() throws Exception {
		Request missing = request("http://203.0.113.10/data/missing.apk");
		Recorder first = new Recorder("first", false);
		DownloadManager.Default(mApp).start(missing, first);
		assertTrue(first.done.await(10, TimeUnit.SECONDS));
		assertEquals("error 496", first.calls.get(first.calls.size() - 1));
		assertTrue(DownloadManager.Default(mApp).queryDownloadTaskByDownloadId("engine").isError());

		// the retry the list offers (same request) runs again and is answered again
		Recorder retry = new Recorder("retry", false);
		DownloadManager.Default(mApp).start(missing, retry);
		assertTrue(retry.done.await(10, TimeUnit.SECONDS));
		assertEquals("error 496", retry.calls.get(retry.calls.size() - 1));
		assertTrue(DownloadManager.Default(mApp).getTasks().isEmpty());
	}

	@Test
	public void aDownloadWhoseServerWasUnreachableFinishesWhenRetried() throws Exception {
		// the first start finds the server down: the length request gets no answer
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		Recorder first = new Recorder("first", false);
		try {
			DownloadManager.Default(mApp).start(request(), first);
			assertTrue(first.done.await(10, TimeUnit.SECONDS));
		} finally {
			StubServer.start();
		}
		assertTrue(first.calls.toString(), first.calls.contains("error 496"));

		// the retry, with the server back, fetches the whole file
		Recorder retry = new Recorder("retry", false);
		DownloadManager.Default(mApp).start(request(), retry);
		assertTrue(retry.done.await(10, TimeUnit.SECONDS));
		assertEquals("finish", retry.calls.get(retry.calls.size() - 1));
		assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(new File(retry.path).toPath()));
		assertTrue(DownloadManager.Default(mApp).queryDownloadTaskByDownloadId("engine").isSuccess());
	}

	@Test
	public void offlineStartAnswersNoNetworkWhichIsAnErrorNotAnInstall() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Recorder offline = new Recorder("offline", false);
		DownloadManager.Default(mApp).start(request(), offline);
		assertTrue(offline.done.await(10, TimeUnit.SECONDS));
		assertEquals("[error 499]", offline.calls.toString());
		assertNull(DownloadManager.Default(mApp).queryDownloadTaskByDownloadId("engine"));

		DownloadTaskInfo task = new DownloadTaskInfo();
		task.dlStatus = "499";
		assertTrue(task.isError());
		assertFalse(task.isInstalled());
	}
}
