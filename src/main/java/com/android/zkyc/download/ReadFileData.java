package com.android.zkyc.download;

import android.graphics.BitmapFactory;
import android.view.View;

import com.android.zkyc.bean.SourceContent;
import com.android.zkyc.constant.ComicConfig;
import com.android.zkyc.constant.FileManager;
import com.android.zkyc.utils.F;
import com.android.zkyc.view.CartoonView;
import com.android.zkyc.view.RollPaperView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取一章漫画。漫画文件是 zip 包（.cmepub），每个文件条目是一页图片，按条目名排序。
 * 网络地址先下载到缓存目录；解析出页数和每页宽高后回调 onAnalySuccess，再从当前页起把
 * 各页以 Move_A 编码写入缓存目录（savePath），每写完一页刷新正在显示的视图。
 */
public class ReadFileData implements Runnable {

	private static final int BUFFER = 1024 * 24;
	private static final String SOURCE_NAME = "chapter.cmepub";

	public int mPagecount;
	/** 优先读取的页：视图在翻到未缓存的页时改写它 */
	public volatile int mCurrPage;
	public SourceContent[] sourceArray = new SourceContent[0];

	private final String mSrcPath;
	private final String mSavePath;
	private final ComicStateListener mListener;
	private final RollPaperView mRollView;
	private final CartoonView mCarView;
	private File mSource;
	private List<ZipEntry> mEntries;
	private boolean[] mSaved;

	public ReadFileData(String srcPath, String savePath, ComicStateListener l,
			RollPaperView roll, CartoonView car, int pageNum) {
		mSrcPath = srcPath;
		mSavePath = savePath;
		mListener = l;
		mRollView = roll;
		mCarView = car;
		mCurrPage = pageNum;
	}

	@Override
	public void run() {
		try {
			F.isLocadFile = !mSrcPath.startsWith("http");
			new File(mSavePath).mkdirs();
			mSource = F.isLocadFile ? new File(mSrcPath) : download(mSrcPath,
					new File(mSavePath, SOURCE_NAME));
			analyse();
			// 读取期间又开始了别的漫画（队列被清空或任务被中断）时不再回调
			if (ComicConfig.isEmptyTask || Thread.currentThread().isInterrupted()) {
				return;
			}
			ComicConfig.isEpub = mSrcPath.endsWith(".cmepub");
			mListener.onAnalySuccess(mPagecount);
			queueDown(false, null);
		} catch (IOException e) {
			F.out("漫画读取失败 " + mSrcPath + " : " + e);
		} finally {
			ComicConfig.isEmptyTask = true;
			F.isOverTask = true;
		}
	}

	/** 列出页面条目，读出每页的宽高 */
	private void analyse() throws IOException {
		ZipFile zip = new ZipFile(mSource);
		try {
			List<ZipEntry> entries = new ArrayList<ZipEntry>();
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				if (!entry.isDirectory()) {
					entries.add(entry);
				}
			}
			Collections.sort(entries, new Comparator<ZipEntry>() {
				@Override
				public int compare(ZipEntry a, ZipEntry b) {
					return a.getName().compareTo(b.getName());
				}
			});
			String folder = mSavePath.startsWith(FileManager.CACHEFILE) ? mSavePath
					.substring(FileManager.CACHEFILE.length()) : mSavePath;
			SourceContent[] array = new SourceContent[entries.size()];
			for (int i = 0; i < array.length; i++) {
				byte[] data = read(zip.getInputStream(entries.get(i)));
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				if (opts.outWidth <= 0 || opts.outHeight <= 0) {
					throw new IOException("not an image: " + entries.get(i).getName());
				}
				array[i] = new SourceContent(folder + i + "_"
						+ new File(entries.get(i).getName()).getName(), opts.outWidth,
						opts.outHeight);
			}
			mEntries = entries;
			mSaved = new boolean[array.length];
			sourceArray = array;
			mPagecount = array.length;
		} finally {
			zip.close();
		}
	}

	/**
	 * 从 mCurrPage 起把还没缓存的页写入缓存，直到全部写完、任务被中断或队列被清空
	 * （ComicConfig.isEmptyTask 被置为 true）。调用前由调用方把 isEmptyTask 置为 false。
	 * 
	 * @param inPool
	 *            true 时放到 DownThreadPool 中执行
	 * @param fromPage
	 *            不为 null 时从这一页开始
	 */
	public void queueDown(boolean inPool, Integer fromPage) {
		if (fromPage != null) {
			mCurrPage = fromPage;
		}
		if (inPool) {
			DownThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					queueDown(false, null);
				}
			});
			return;
		}
		if (mEntries == null) {
			return;
		}
		ZipFile zip = null;
		try {
			zip = new ZipFile(mSource);
			int page;
			while (!ComicConfig.isEmptyTask && !Thread.currentThread().isInterrupted()
					&& (page = nextPage()) >= 0) {
				save(zip, page);
				mSaved[page] = true;
				if (mCarView.getVisibility() == View.VISIBLE) {
					mCarView.refresh();
				}
				if (mRollView.getVisibility() == View.VISIBLE) {
					mRollView.refresh();
				}
			}
		} catch (IOException e) {
			F.out("漫画页面缓存失败 : " + e);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			ComicConfig.isEmptyTask = true;
		}
	}

	/** mCurrPage 起第一个没缓存的页（到末尾后从头找），都缓存了时为 -1 */
	private int nextPage() {
		int start = Math.max(0, Math.min(mCurrPage, mPagecount - 1));
		for (int i = 0; i < mPagecount; i++) {
			int page = (start + i) % mPagecount;
			if (!mSaved[page] || !new File(FileManager.CACHEFILE
					+ sourceArray[page].fileName).exists()) {
				return page;
			}
		}
		return -1;
	}

	private void save(ZipFile zip, int page) throws IOException {
		File file = new File(FileManager.CACHEFILE + sourceArray[page].fileName);
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".part");
		InputStream in = zip.getInputStream(mEntries.get(page));
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[BUFFER];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(Move_A.encrypt(buffer), 0, length);
			}
		} finally {
			in.close();
			out.close();
		}
		part.renameTo(file);
	}

	private static File download(String url, File target) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[BUFFER];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} finally {
			conn.disconnect();
		}
		return target;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[BUFFER];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
