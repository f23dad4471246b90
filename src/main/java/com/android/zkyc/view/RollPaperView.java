/*
 * Draws a comic's pages as one continuous vertical strip on a SurfaceView, with drag, fling, pinch
 * zoom and double-tap zoom. initImgList lays each page out at the view width, one below the next,
 * and translateY scrolls the whole strip. Gesture methods called from outside change shared fields
 * (translateX/Y, zoomScale, operateId and the fling flags), then call refresh. refresh starts one
 * background thread, and that thread renders frames through toDraw and drawBitmap while an
 * animation runs or drawNum counts down. Page changes, chapter edges, centre taps and offline load
 * failures are posted to the handler, which calls the ComicStateListener on the thread that built
 * the view.
 */
package com.android.zkyc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import com.android.zkyc.bean.ImgInfo;
import com.android.zkyc.bean.SourceContent;
import com.android.zkyc.constant.ComicConfig;
import com.android.zkyc.download.ComicStateListener;
import com.android.zkyc.utils.BitmapTool;
import com.android.zkyc.utils.ComicUtil;
import com.android.zkyc.utils.F;

/**
 * 名称：RollPaperView SurfaceView 实现 Runnable 描述：实现卷轴浏览
 */
public class RollPaperView extends SurfaceView implements Runnable,
SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private Thread mDrawTask;
	/**
	 * Guards drawNum and the creation or clearing of mDrawTask, so a refresh that arrives while
	 * run is exiting still leads to another frame.
	 */
	private final Object mTaskLock = new Object(); // 绘制线程启动锁
	private int viewWidth, viewHeight; // 视图宽和高
	private int mTotalLength; // 漫画总长度
	/**
	 * Index of the page treated as current; drawBitmap moves it whenever another page spans the
	 * mPoint line, and it centres the window of pages drawn.
	 */
	public int mcpn; // 现在的页面
	/**
	 * Scroller positions from the previous frame, so that distanceXY returns per-frame deltas
	 * rather than absolute positions.
	 */
	int mLastFlingX, mLastFlingY;
	private ImgInfo[] mImgArray; //图片对象
	private boolean isAutoMove, isFling;//是否正在自动滑动和是否正在快速滑动
	private float mSlideAllTime;
	private ComicStateListener mListener;
	/**
	 * Horizontal pan in screen pixels; it is used only while zoomScale > 1 and is kept in range by
	 * setX.
	 */
	private float translateX;
	/**
	 * Screen y of the line that decides the current page; at a height of 1280 it is 350.
	 */
	private int mPoint;
	/**
	 * Vertical offset added to every page's y: 0 shows the top of the strip, and -mTotalLength +
	 * viewHeight shows its bottom.
	 */
	private float translateY;
	private int allcount;  //总页数
	/**
	 * Finger travel of the last single-finger drag (end y minus start y); its sign chooses which
	 * side recycleBitmap frees.
	 */
	private int mSinleScollY; //单指滑动的y位移量
	private boolean isCreated;  //是否创建成功
	private float oldLineDistance; // 老两点间的距离 XY
	/**
	 * Inclusive page bounds that scrolling and drawing keep to while ComicConfig.isLimit is set.
	 */
	private int limitStartpagenum, limitEndpagenum;  //受限阅读的起始和结束页数
	private Scroller mScroller;
	private Context cont;
	/**
	 * Frames still to draw; refresh resets it to 3, and run decrements it once per pass.
	 */
	private int drawNum;
	private boolean isFirstDoublePoint = true;
	/**
	 * Passed to BitmapTool.getLoadBitmap to choose the placeholder shown while a page has no
	 * bitmap.
	 */
	private boolean canLoad = true;
	/**
	 * The values 1 and 2 match the checks inside distanceXY.
	 */
	final int MODE_DISX = 0x01;
	final int MODE_DISY = 0x02;
	private boolean isDoubleClick; // 当前是否是双击二次拖动，状态
	private boolean isRecover; // 当前是否是需要恢复缩放大小，状态
	private float zoomScale = 1, zoomStep; // 缩放比例和每帧缩放步长

	private float pivotY; // 放大中心点
	private float pivotX;
	private float sudu;
	/**
	 * toDraw also handles 2 (double-tap animation), 3 (pinch zoom) and 4 (spring back from below
	 * 1x).
	 */
	private int operateId = 1;// 谁触发的刷新标识 1：直接滑动

	@SuppressLint("HandlerLeak")
	Handler myhandle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11111://每次页码发生变化的时候调用
				mListener.queryData(1101,
						msg.arg1);
				break;
			case 22222:
				F.isUpchapter = 1;
				mListener.onUpChapter();
				break;
			case 33333:
				F.isUpchapter = 2;
				mListener.onDownChapter();
				break;
			case 44444:
				mListener.onTouchCenter(); // 弹出功能栏
				break;
			case 55555: //没有网络且图片加载不出来的时候
				mListener.queryData(1102,
						msg.arg1);
				break;

			default:
				break;
			}
		};
	};

	public RollPaperView(Context context) {
		super(context);
		cont = context;
		if (holder == null) {
			holder = this.getHolder();
			holder.addCallback(this);
		}

		mScroller = new Scroller(context);
	}

	/**
	 * Must be called before any message is handled, because handleMessage calls mListener
	 * directly.
	 */
	public void setRollViewPlayLinstener(ComicStateListener listener) {
		mListener = listener;
	}

	/**
	 * 方法名：initRollPaperView 描述：初始化卷轴数据 输入参数：页码 输出参数：无
	 */
	public void initRollPaperView(int pageNum) {
		F.out("---当前页---initRollPaperView()=" + mcpn);
		if (isCreated) {
			if (mImgArray != null) {
				while (mDrawTask != null) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mcpn = pageNum;
				mImgArray = null;
			}
			initImgList(viewWidth, viewHeight);

			isAutoMove = false;
			isFling = false;
			zoomScale = 1.0f;
			translateX = 0;
			translateY = -mImgArray[mcpn].y;

			// Keeps a page near the end from scrolling past the strip's bottom; with a total of
			// 5000, a view height of 1280 and a page y of 4500, -4500 becomes -3720.
			if (translateY < -mTotalLength + viewHeight)
				translateY = -mTotalLength + viewHeight;
			refresh();
		} else {
			mcpn = pageNum;
		}

		// allcount bounds drawBitmap's page window and the edge check in setY.
		allcount = ComicUtil.getInstance().mRunData.mPagecount;
		F.out("to play cartoon onAnalySuccess - rollpaperview");
	}

	/**
	 * Jumps to a page without rebuilding the layout, so mImgArray must already exist and jumpPage
	 * must be a valid index.
	 */
	public void jumpPagePlay(int jumpPage) {
		mcpn = jumpPage;
		F.out("---当前页---jumpPagePlay()=" + mcpn);
		isAutoMove = false;
		isFling = false;
		zoomScale = 1.0f;
		translateX = 0;
		translateY = -mImgArray[mcpn].y;

		if (translateY < -mTotalLength + viewHeight)
			translateY = -mTotalLength + viewHeight;
		refresh();
	}

	/**
	 * Lays pages out again at the new size and keeps the existing ImgInfo objects and their
	 * bitmaps, but resets zoom and pan and scrolls to the top of mcpn.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		F.out("surfaceChanged");
		viewWidth = width;
		viewHeight = height;
		zoomScale = 1.0f;
		translateX = 0;
		initImgList(width, height);

		translateY = -mImgArray[mcpn].y;

		if (translateY < -mTotalLength + viewHeight) {
			translateY = -mTotalLength + viewHeight;
		}

		refresh();
	}

	/**
	 * Only lays pages out; the first frame comes from refresh, which surfaceChanged calls
	 * afterwards.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		F.out("surfaceCreated");
		isCreated = true;
		viewWidth = getWidth();
		viewHeight = getHeight();

		initImgList(viewWidth, viewHeight);

		translateY = -mImgArray[mcpn].y;
	}

	/**
	 * Holds the view's monitor, the same lock toDraw and drawBitmap use, so bitmaps are never
	 * freed in the middle of a frame; afterwards mImgArray is null.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		F.out("surfaceDestroyed");
		isCreated = false;
		synchronized (this) {
			recycleBitmap(0, allcount);
		}
	}

	/**
	 * Scales each page to the view width at its own aspect ratio (mapH = bheight * width / bwidth)
	 * and stacks the pages with a gap of mLineH. At a width of 720, a 1000x1500 page is 1080 tall,
	 * and the next page starts at 1080 + 8 = 1088. The array is allocated only when it is null, so
	 * its length stays fixed until a caller clears it.
	 */
	private void initImgList(int width, int height) {
		int mapH = 0; // 图像的长度，按原本图片比例计算
		int leftX = 0; // 左边位置
		int leftY = 0;
		int mLineH = width * 8 / 720; // 间隔
		// Puts the current-page line at about 27% of the height.
		mPoint = height * 350 / 1280; // 判断当前页的基准线
		int listSize = ComicUtil.getInstance().mRunData.mPagecount;
		SourceContent[] sourceArray = ComicUtil.getInstance().mRunData.sourceArray;
		if (mImgArray == null) {
			F.out("---当前页---initImgList()=" + mcpn);
			mImgArray = new ImgInfo[listSize];
		}
		for (int i = 0; i < listSize; i++) {
			if (i == 0) {
				leftY = 0;
				mapH = sourceArray[i].bheight * width / sourceArray[i].bwidth;
			} else {
				leftY += (mapH + mLineH);
				mapH = sourceArray[i].bheight * width / sourceArray[i].bwidth;
			}

			F.out("maph=" + mapH);
			// Existing entries are updated in place so their loaded bitmaps survive a relayout;
			// mRect is filled only for new entries, because drawBitmap recomputes it each frame.
			if (mImgArray[i] == null) {
				mImgArray[i] = new ImgInfo(leftX, leftY, mapH, width, null,
						null, i, sourceArray[i].fileName);
				mImgArray[i].mRect.set(leftX, leftY, width, leftY + mapH);


			} else {
				mImgArray[i].x = leftX;
				mImgArray[i].y = leftY;
				mImgArray[i].mapH = mapH;
				mImgArray[i].width = width;
			}
		}
		// The strip ends at the bottom of the last page, with no gap after it.
		mTotalLength = leftY + mapH;
		F.out("漫画总长度" + mTotalLength + "  object=" + mImgArray
				+ "    mImgArray length=" + mImgArray.length);
	}

	/**
	 * Resetting drawNum on every call keeps the running thread drawing for as long as gestures
	 * keep calling; a new thread starts only when none is running.
	 */
	public void refresh() {
		synchronized (mTaskLock) {
			drawNum = 3; // 连续绘制帧数
			if (mDrawTask == null) {
				mDrawTask = new Thread(this);
				mDrawTask.start();
				F.out("to play cartoon onAnalySuccess - rollpaperview refresh2");
			}
		}
	}

	/**
	 * Draws while a fling, double-tap zoom or spring back is active, or until drawNum runs out.
	 * When lockCanvas returns null, the pass draws nothing but still counts. A null mImgArray or
	 * an exception in toDraw ends the thread at once.
	 */
	@Override
	public void run() {
		F.out("---当前页---run()=" + mcpn);
		Canvas canvas = null;
		while (isFling || isDoubleClick || isRecover || drawNum > 0) {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				if (mImgArray != null) {
					F.out("the canvas = " + canvas + isFling + isDoubleClick
							+ isRecover + drawNum);
					canvas.drawColor(0XFF000000); // 背景颜色

					canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));// 画笔抗锯齿并过滤
					try {

						toDraw(canvas);
					} catch (Exception e) {
						mDrawTask = null;
						e.printStackTrace();
						return;
					} finally {
						holder.unlockCanvasAndPost(canvas);
					}
				} else {
					holder.unlockCanvasAndPost(canvas);
					mDrawTask = null;
					return;
				}
			}
			synchronized (mTaskLock) {
				drawNum--;
			}
		}
		synchronized (mTaskLock) {
			mDrawTask = null;
			// Covers a refresh that came after the loop test failed but before mDrawTask was
			// cleared; that refresh saw a live thread and started none.
			if (drawNum > 0) {
				refresh();
			}
		}
	}

	/**
	 * In mode 2, zoomScale moves by zoomStep each frame. Zooming in stops at ComicConfig.ZOOM and
	 * stays in mode 2, while zooming out that reaches 1 returns to mode 1. Mode 4 grows a scale
	 * below 1 back to 1, then clears the pan and isRecover.
	 */
	private synchronized void toDraw(Canvas canvas) {
		switch (operateId) {
		case 1: // 直接滑动
			canvas.save();
			drawBitmap(canvas);
			canvas.restore();
			break;
		case 2: // 刚进入双击放大或缩小
			canvas.save();
			zoomScale += zoomStep;
			if (zoomScale > ComicConfig.ZOOM) {
				zoomScale = ComicConfig.ZOOM;
				isDoubleClick = false;
			}
			if (zoomScale <= 1) {
				zoomScale = 1;
				operateId = 1;
				isDoubleClick = false;
			}
			canvas.scale(zoomScale, zoomScale, pivotX, pivotY); // 在哪个正中心点放大实际的
			drawBitmap(canvas);
			canvas.restore();
			break;
		case 3: // 已经二次放大或缩小
			canvas.save();
			canvas.scale(zoomScale, zoomScale, pivotX, pivotY); // 在哪个正中心点放大实际的
			drawBitmap(canvas);
			canvas.restore();
			break;
		case 4: // 二次缩小后回弹
			canvas.save();
			if (zoomScale < 1) {
				zoomScale += zoomStep;
				if (zoomScale >= 1) {
					zoomScale = 1;
					operateId = 1;
					translateX = 0;
					isRecover = false;
				}
			}
			canvas.scale(zoomScale, zoomScale, pivotX, pivotY); // 在哪个正中心点放大实际的
			drawBitmap(canvas);
			canvas.restore();
			break;
		default:
			break;
		}
	}
	/**
	 * The translate comes after the scale in the canvas matrix, so dividing by zoomScale makes the
	 * pan equal translateX in screen pixels.
	 */
	private synchronized void drawBitmap(Canvas canvas) {
		F.out("---当前页---drawBitmap()=" + mcpn);

		if (zoomScale > 1) {
			setX();
			canvas.translate(translateX / zoomScale, 0);
		}
		if (isFling) {
			quickSlide();
		}

		// The window runs from one page before mcpn to three pages after it, end exclusive; with
		// mcpn = 5 and allcount = 7, it covers pages 4 to 6. In limited mode, the end stops at
		// limitEndpagenum + 1.
		int sPage = 0, ePage = 0, startpage, endpage;//sPage、ePage为可视范围上方和下方的页数
		if (ComicConfig.isLimit) { // 是否受限阅读
			if (mcpn <= limitStartpagenum) {
				startpage = limitStartpagenum;
				endpage = mcpn + 3;
				if (endpage >= limitEndpagenum) {
					endpage = limitEndpagenum + 1;
				}
			} else {
				startpage = mcpn - 1;
				endpage = mcpn + 3;
				if (endpage >= limitEndpagenum) {
					endpage = limitEndpagenum + 1;
				}
			}
		} else {
			if (mcpn <= 0) {
				startpage = 0;
				endpage = mcpn + 3;
				if (endpage >= allcount) {
					endpage = allcount;
				}
			} else {
				startpage = mcpn - 1;
				endpage = mcpn + 3;
				if (endpage >= allcount) {
					endpage = allcount;
				}
			}
		}

		F.out("00000000000=" + startpage + "   " + endpage + "    mty="
				+ translateY);
		// Places each page's rect in scaled coordinates and counts pages entirely above the top
		// (sPage) and more than 100 px below the bottom (ePage). Because pages are stacked in
		// order, those pages lie at the two ends of the window.
		for (int i = startpage; i < endpage; i++) { // 当前页附近的数据
			if (mImgArray == null) {
				return;
			}
			if (mImgArray[i] == null) {
				return;
			}
			RectF mRect = mImgArray[i].mRect;

			mRect.set(mImgArray[i].x, mImgArray[i].y + translateY,
					mImgArray[i].width, mImgArray[i].mapH + mImgArray[i].y
					+ translateY);
			if (mRect.bottom < 0) {
				sPage++;
			}
			if (mRect.top > viewHeight + 100) {
				ePage++;
			}
			F.out("mRect.left=" + mRect.left + "   mRect.top=" + mRect.top
					+ "   mRect.right=" + mRect.right + "  mRect.bottom="
					+ mRect.bottom + "  页码=" + i);

			// 当页码发生变化的时候通知activity
			if (mRect.top < mPoint && mRect.bottom > mPoint
					&& mcpn != i) {
				F.out("---当前页---querydata()=" + mcpn + "    显示的图片是第几张="
						+ i);
				mcpn = i;
				myhandle.obtainMessage(11111, i, 0).sendToTarget();
			}

		}

		startpage = startpage + sPage;
		endpage = endpage - ePage;
		F.out("22222222222=" + startpage + "   " + endpage);
		// Draws only the trimmed visible range; pages without a live bitmap get a placeholder, and
		// during a fling no decode is attempted.
		for (int i = startpage; i < endpage; i++) { // 可视范围的数据
			Bitmap bitmap = mImgArray[i].srcMap;
			if (bitmap == null || bitmap.isRecycled()) {
				if (!isFling) {
					if ((mImgArray[i] != null && mImgArray[i].mRect.bottom > -300)
							|| mImgArray[i].mRect.top < viewHeight + 300) {
						bitmap = BitmapTool
								.getBitmap(mImgArray[i].imgName, false);

						// When a bitmap is missing outside local mode and the network is up, the
						// download queue is pointed at mcpn, or restarted from startpage when
						// isEmptyTask was set; in local mode, a missing bitmap queues a download
						// from mcpn.
						if (!F.isLocadFile) {
							if (bitmap == null && F.getNetworkState(cont)) {
								canLoad = true;
								// 查询网络数据开始，就重新开始下载
								if (!ComicConfig.isEmptyTask) {
									ComicUtil.getInstance().mRunData.mCurrPage = mcpn;
								} else {
									ComicConfig.isEmptyTask = false;
									ComicUtil.getInstance().mRunData.mCurrPage = startpage;
									ComicUtil.getInstance().mRunData
											.queueDown(true, null);
								}

							} else if (bitmap == null) {
								// canLoad is false when not in local mode, with no bitmap and no
								// network. It is passed to getLoadBitmap.
								canLoad = false;
							} else {
								canLoad = true;
							}
						} else {
							if (bitmap == null) {
								canLoad = true;
								ComicConfig.isEmptyTask = false;
								ComicUtil.getInstance().mRunData.mCurrPage = mcpn;
								ComicUtil.getInstance().mRunData
								.queueDown(true, null);
							}

						}

					} else {
						return;
					}
				}
				// A page's placeholder is made once, at its rect's size, and kept in loadingImage
				// until that page is recycled.
				Bitmap loadmap = mImgArray[i].loadingImage;
				if (loadmap == null) {
					loadmap = BitmapTool.getLoadBitmap(cont, mImgArray[i].mRect,
							i, canLoad);
					if (loadmap != null && !loadmap.isRecycled()) {
						mImgArray[i].loadingImage = loadmap;
						canvas.drawBitmap(loadmap, null, mImgArray[i].mRect,
								null);  //显示加载图片
					}
				} else if (loadmap != null && !loadmap.isRecycled()) {
					canvas.drawBitmap(loadmap, null, mImgArray[i].mRect, null); //显示加载图片
				}
				// Storing null here means the next frame tries to load the page again.
				mImgArray[i].srcMap = bitmap;
			}
			if (mImgArray != null && bitmap != null && !bitmap.isRecycled()) {
				F.out("todrawbitmap");
				canvas.drawBitmap(bitmap, null, mImgArray[i].mRect, null);
			}

			// Runs after every page in the range and frees pages on the side the last drag moved
			// away from.
			recycleBitmap(startpage, endpage, allcount);//回收不可视范围的图片数据
			// Offline with nothing to show, this posts 55555 for the page on every frame that
			// draws it.
			if(!F.getNetworkState(cont) && bitmap==null){
				myhandle.obtainMessage(55555, i, 0).sendToTarget();
			}
		}
	}


	//滑动 滚动回收控制
	private void recycleBitmap(int startpage, int endpage, int allcount) {
		for (int j = 0; j < allcount; j++) {
			//上面到头部  下面到底部
			if ((mSinleScollY < 0 && j < startpage)
					|| (mSinleScollY > 0 && j > endpage && mImgArray[j].mRect.bottom > viewHeight)
					|| (j < startpage && isAutoMove)) {

				if (mImgArray[j].srcMap != null
						&& !mImgArray[j].srcMap.isRecycled()) {
					F.out("To recyclebitmap=" + mImgArray[j].srcMap);
					mImgArray[j].srcMap.recycle();
					mImgArray[j].srcMap = null;
				}
				if (mImgArray[j].loadingImage != null
						&& !mImgArray[j].loadingImage.isRecycled()) {
					F.out("To recycleloadingimage="
							+ mImgArray[j].loadingImage);

					mImgArray[j].loadingImage.recycle();
					mImgArray[j].loadingImage = null;
				}
			}
		}

	}

	// 销毁时把缓存图片全部回收
	private void recycleBitmap(int startpage, int endpage) {
		for (int i = startpage; i < endpage; i++) {
			if (mImgArray[i].srcMap != null && !mImgArray[i].srcMap.isRecycled()) {
				F.out("To recyclebitmap=" + mImgArray[i].srcMap);
				mImgArray[i].srcMap.recycle();
				mImgArray[i].srcMap = null;
			}
			if (mImgArray[i].loadingImage != null && !mImgArray[i].loadingImage.isRecycled()
					) {
				F.out("To recycleloadingimage="
						+ mImgArray[i].loadingImage);

				mImgArray[i].loadingImage.recycle();
				mImgArray[i].loadingImage = null;
			}
			mImgArray[i] = null;
		}
		mImgArray = null;
	}

	/**
	 * Moves the pan by the Scroller's per-frame deltas, then clamps; setY stops the fling when an
	 * edge is reached.
	 */
	private void quickSlide() {
		translateX -= distanceXY(MODE_DISX);
		translateY -= distanceXY(MODE_DISY);
		F.out("11111111   mTy=" + translateY + "   mTx=" + translateX);
		if (isFling || isAutoMove) {
			setY();
			setX();
			F.out("1111222   mTy=" + translateY + "   mTx=" + translateX);
		}
	}

	// 处理速度滑动
	private float distanceXY(int value) {
		boolean more = mScroller.computeScrollOffset();

		int y = mScroller.getCurrY();
		int x = mScroller.getCurrX();

		if (!more) {
			endFling();
		}

		F.out("1111每次的移动量   y=" + y + "   x=" + x);
		float dis = 0;
		if (value == 2) {
			dis = mLastFlingY - y;
			if(dis>700){
				dis=500;
			}
			if(dis<-700){
				dis=-500;
			}
			mLastFlingY = y;
			F.out("1111每次的移动量 dis=" + dis);
		} else if (value == 1) {
			dis = mLastFlingX - x;
			if(dis>700){
				dis=500;
			}
			if(dis<-700){
				dis=-500;
			}
			mLastFlingX = x;
		}
		return dis;

	}

	// 判断滑动的边界，1：到头 2：到底 0：未越界
	private int setY() {
		int ret = 0;
		F.out("limitStartpagenum=" + limitStartpagenum + "--limitEndpagenum="
				+ limitEndpagenum + "--mcpn=" + mcpn);
		if (ComicConfig.isLimit) {
			F.out("limitStartpagenum top = "
					+ mImgArray[limitStartpagenum].mRect.top);
			if (translateY > -mImgArray[limitStartpagenum].y) {
				translateY = -mImgArray[limitStartpagenum].y;
				endFling();
				ret = 1;
				return ret;
			}
			if (mImgArray[limitEndpagenum].mRect.bottom < viewHeight) {
				translateY = -mImgArray[limitEndpagenum].y
						+ (viewHeight - mImgArray[limitEndpagenum].mapH);
				endFling();
				ret = 2;
				return ret;
			}
		} else {
			if (mImgArray[0].mRect.top > 0) {
				translateY = 0;
				endFling();
				ret = 1;
				return ret;
			}

			if (mImgArray[allcount - 1].mRect.bottom < viewHeight) {
				translateY = -mTotalLength + viewHeight;
				endFling();
				ret = 2;
				return ret;
			}
		}

		return ret;
	}

	// 放大后，限制x轴平移范围
	private void setX() {
		if ((1 - zoomScale) * pivotX + translateX >= 0)
			translateX = -(1 - zoomScale) * pivotX;

		if ((1 - zoomScale) * pivotX + translateX <= (1 - zoomScale)
				* viewWidth) {
			translateX = (1 - zoomScale) * (viewWidth - pivotX);
		}
	}

	/**
	 * 方法名：setLimitPage 描述：设置受限阅读时开始和结束的页码
	 * 输出参数：无
	 */
	public void setLimitPage(int currentPage, int limit, int totalPageNum) {
		if (limit < totalPageNum) {
			if (currentPage <= 5) {
				limitStartpagenum = 0;
				limitEndpagenum = limit - 1;
			} else {
				limitStartpagenum = totalPageNum - limit;
				limitEndpagenum = totalPageNum - 1;
			}
		} else {
			ComicConfig.isLimit = false;
		}
	}

	// 先判断是否要弹回，在判断是升页还加载新章
	public void onActionUp() {
		if (zoomScale < 1) {
			isRecover = true;
			operateId = 4;
			zoomStep = (1 - zoomScale) / 6.0f;
			refresh();
		} else {
			int flag = setY();
			F.out("limitstartpage flag=" + flag);
			if (flag == 1) { // 是否上一章 是否至头
				myhandle.obtainMessage(22222).sendToTarget();
			}
			if (flag == 2) { // 是否下一章 是否至底
				myhandle.obtainMessage(33333).sendToTarget();
			}
			refresh();
		}
	}

	/**
	 * Stops any fling and makes the next two-finger move record a new starting distance.
	 */
	public boolean onDown(MotionEvent e) {
		isFirstDoublePoint = true;
		endFling();
		return false;
	}

	/**
	 * Opens the menu only for taps in the middle third of the view on both axes.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e) {
		float px = e.getX();
		float py = e.getY();
		if (px > viewWidth / 3 && px < viewWidth * 2 / 3 && py > viewHeight / 3
				&& py < viewHeight * 2 / 3) {
			myhandle.obtainMessage(44444).sendToTarget();
		}
		return false;
	}

	/**
	 * While zoomed in (1 < zoomScale <= ZOOM), the step returns the scale to 1 over six frames and
	 * clears the pan; otherwise it zooms toward ZOOM, for example in steps of 1/6 from 1x when
	 * ZOOM is 2.
	 */
	public boolean onDoubleTapEvent(final MotionEvent e2) {
		F.out("cartoonEvent----------onDoubleTapEvent scaleScrollX = ");
		if (e2.getAction() == MotionEvent.ACTION_DOWN) {
			operateId = 2;
			isDoubleClick = true;
			pivotX = e2.getX();
			pivotY = e2.getY();
			if (zoomScale > 1 && zoomScale <= ComicConfig.ZOOM) {
				zoomStep = (1 - zoomScale) / 6.0f;
				translateX = 0;
			} else {
				zoomStep = (ComicConfig.ZOOM - zoomScale) / 6.0f;
			}
			F.out("onDoubleTapEvent down x2=" + pivotX + "  y2=" + pivotY
					+ "   mZoomScal=" + zoomScale + "  rateV" + zoomStep);
			refresh();
		}
		return false;
	}

	/**
	 * The first two-finger move only records the distance and the midpoint (here height holds the
	 * x span and width the y span); later moves multiply zoomScale by new/old distance, kept
	 * within [0.5, ZOOM]. A single-finger drag divides the vertical move by zoomScale because
	 * translateY is applied before scaling.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// 开始计算二次滑动后生成中心点
		if (e2.getPointerCount() > 1) {
			if (e2.getAction() == MotionEvent.ACTION_MOVE) {
				float X1 = e2.getX(0);
				float Y1 = e2.getY(0);
				float X2 = e2.getX(1);
				float Y2 = e2.getY(1);

				if (isFirstDoublePoint) {
					isFirstDoublePoint = false;
					oldLineDistance = (float) Math.sqrt(Math.pow(X1 - X2, 2)
							+ Math.pow(Y1 - Y2, 2)); // 第一次双手指按下两点距离

					double height = Math.sqrt(Math.pow(X1 - X2, 2)); // 两点的x方向距离
					double width = Math.sqrt(Math.pow(Y1 - Y2, 2)); // 两点的y方向距离

					// 计算图片缩放中心点
					if (Y1 > Y2)
						pivotY = (float) (Y2 + width / 2.0);
					else
						pivotY = (float) (Y1 + width / 2.0);

					if (X1 > X2)
						pivotX = (float) (X2 + height / 2.0);
					else
						pivotX = (float) (X1 + height / 2.0);

					F.out("-onScroll x2=" + pivotX + "    y2=" + pivotY);
				} else {
					operateId = 3;
					float newLineDistance = (float) Math.sqrt(Math.pow(X1 - X2,
							2) + Math.pow(Y1 - Y2, 2));

					// 缩放值发生改变时进行的动作
					zoomScale = zoomScale * newLineDistance / oldLineDistance;
					if (zoomScale < 0.5f) {
						zoomScale = 0.5f;
					}
					if (zoomScale > ComicConfig.ZOOM) {
						zoomScale = ComicConfig.ZOOM;
					}
					refresh();
					F.out("onscroll    --oldLineDistance=" + oldLineDistance
							+ "----mZoomScal=" + zoomScale
							+ "-----onScroll x2=" + pivotX + "    y2=" + pivotY);
					oldLineDistance = newLineDistance;
				}
			}
		} else {
			if (e2.getPointerCount() == 1) {
				F.out("point num=" + e2.getPointerCount());
				mSinleScollY = (int) (e2.getY() - e1.getY());
				if (zoomScale > 1) {
					translateX -= distanceX;
				}
				translateY -= (distanceY / zoomScale);
				refresh();
			}
		}
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		isFling = true;
		initFling((int) velocityX, (int) velocityY);
		refresh();
		return false;
	}

	/**
	 * Starting at 0 for a positive velocity, or Integer.MAX_VALUE for a negative one, keeps the
	 * 0..MAX_VALUE bounds from limiting travel; resetting the last positions makes the first delta
	 * start from the new origin.
	 */
	void initFling(int VelocityX, int VelocityY) {
		int initialX, initialY;
		if (VelocityY < 0) {
			initialY = Integer.MAX_VALUE;
		} else {
			initialY = 0;
		}
		if (VelocityX < 0) {
			initialX = Integer.MAX_VALUE;
		} else {
			initialX = 0;
		}
		System.out.println("initialY==" + initialY + "   initialX==" + initialX);
		mScroller.forceFinished(true);
		mLastFlingY = initialY;
		mLastFlingX = initialX;

		mScroller.fling(initialX, initialY, VelocityX, VelocityY, 0, // minX
				Integer.MAX_VALUE, // maxX
				0, // minY
				Integer.MAX_VALUE); // maxY

	}

	/**
	 * Also called by onDown and setY, so touching the screen or reaching an edge ends an active
	 * fling.
	 */
	private void endFling() {
		mScroller.forceFinished(true);
		isFling = false;
	}

}
