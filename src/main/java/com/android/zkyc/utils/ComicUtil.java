/*
 * Holds one shared instance that starts ReadFileData jobs on DownThreadPool for the views passed
 * to startPlay, and sends page limits and jumps to those views. A job starts at once only when
 * ComicConfig.isEmptyTask and F.isOverTask are both true; otherwise a timer waits and starts it
 * later.
 */
package com.android.zkyc.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.android.zkyc.constant.ComicConfig;
import com.android.zkyc.download.ComicStateListener;
import com.android.zkyc.download.DownThreadPool;
import com.android.zkyc.download.ReadFileData;
import com.android.zkyc.view.CartoonView;
import com.android.zkyc.view.RollPaperView;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 漫画工具
 *
 */
public class ComicUtil {

	/**
	 * 获得单例对象
	 */
	private static final ComicUtil comic = new ComicUtil();
	// 等待上一任务结束的定时任务
	private TimerTask timerTask;
	// 执行等待任务的定时器
	private Timer timer;
	/**
	 * 读文件对象
	 */
	public ReadFileData mRunData;
	
	/**
	 * Set by startPlay and used by setLimitPage and setJumpPage, so startPlay must run first.
	 */
	private CartoonView carView;
	
	private RollPaperView rollView;


	/**
	 * 构造方法
	 */
	private ComicUtil() {
	}

	/**
	 * 得到单例对象
	 * @return 单例对象漫画
	 */
	public static ComicUtil getInstance() {
		return comic;
	}

	/**
	 * 开始播放
	 * @param srcPath
	 * @param savePath
	 * @param l
	 * @param roll
	 * @param car
	 * @param pageNum
	 */
	public synchronized void startPlay(final String srcPath,
			final String savePath, final ComicStateListener l,
			final RollPaperView roll, final CartoonView car, final int pageNum) {

		carView = car;

		rollView = roll;
		// Cancelling the earlier wait means only the latest request can start a job.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		onCancleLimitPage();
		if (ComicConfig.isEmptyTask && F.isOverTask)
		{
			F.out("漫画  --------1");
			ComicConfig.isEmptyTask = false;
			F.isOverTask = false;
			mRunData = new ReadFileData(srcPath, savePath, l, roll, car,
					pageNum);
			DownThreadPool.execute(new Thread(mRunData));
		} else {
			F.out("漫画  --------2");
			// Marks a request as waiting; the timer below starts the job once F.isOverTask is
			// true.
			ComicConfig.isEmptyTask = true;
			final Timer t = new Timer();
			timer = t;
			timerTask = new TimerTask() {

				@Override
				public void run() {
					F.out("漫画  --------3");
					synchronized (ComicUtil.this) {
						// Takes the same lock as startPlay; the timerTask check keeps a task
						// replaced by a newer call from starting an outdated job.
						if (timerTask == this && F.isOverTask) {
							ComicConfig.isEmptyTask = false;
							F.isOverTask = false;
							mRunData = new ReadFileData(srcPath, savePath, l,
									roll, car, pageNum);
							DownThreadPool.execute(new Thread(mRunData));
							cancel();
							t.cancel();
						}
					}
				}
			};
			// First check after 500 ms, then every 100 ms until the job starts and both task and
			// timer are cancelled.
			t.schedule(timerTask, 500, 100);
		}
	}

	/** 设置限制读取范围 */
	public void setLimitPage(int start, int end) {
		ComicConfig.isLimit = true;
		// mRunData is set only when a job actually starts, not while it is still waiting.
		carView.setLimitPage(start, end, mRunData.mPagecount);
		rollView.setLimitPage(start,end,mRunData.mPagecount);
	}

	/** 清除限制读取范围 */
	public void onCancleLimitPage() {
		ComicConfig.isLimit = false;
	}

	/**
	 * 得到预览位图
	 * @param pageNum 页码
	 * @return 预览位图
	 */
	public Bitmap getPreviewMap(int pageNum) {
		F.out("bitmap to previewmap");
		// Passing true decodes at a quarter of each side.
		return BitmapTool.getBitmap(F.findImgName(pageNum), true);
	}

	/**
	 * 跳转到指定页
	 * @param jumpPage
	 */
	public void setJumpPage(int jumpPage) {
		if (carView.getVisibility() == View.VISIBLE) {
			carView.jumpPagePlay(jumpPage);
		} else {
			rollView.jumpPagePlay(jumpPage);
		}
	}
}
