/*
 * Draws one comic page bitmap, scaled to the view width, on a SurfaceView and handles pinch zoom,
 * double-tap zoom, dragging and page turns by swipe, tap or volume key. Drawing runs on a worker
 * thread started by refresh(). That thread keeps rendering frames while an animation flag is set
 * or the drawNum countdown is above zero. Each frame advances animateMove, animatePinchZoom and
 * animateDoubleTapZoom, then computeSrcRect turns zoomScale, scrollX and scrollY into the
 * rectangle the bitmap is drawn into. The public gesture and key methods only change these shared
 * fields and call refresh. Page and chapter events are posted through myhandle so the listener
 * runs on the handler's thread.
 */
package com.android.zkyc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.zkyc.constant.ComicConfig;
import com.android.zkyc.download.ComicStateListener;
import com.android.zkyc.download.ReadFileData;
import com.android.zkyc.utils.BitmapTool;
import com.android.zkyc.utils.ComicUtil;
import com.android.zkyc.utils.F;

public class CartoonView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

	/**
	 * Taken from the ComicUtil singleton in surfaceCreated and initCartoonView; when no page limit
	 * is set, its mPagecount is the upper bound for downPage.
	 */
	private ReadFileData mRunData;
	private SurfaceHolder holder;
	/**
	 * Destination rectangle in view coordinates where the bitmap is drawn, rebuilt every frame by
	 * computeSrcRect; gesture code reads the previous frame's value to clamp and align.
	 */
	private RectF srcRect;
	/**
	 * Scale relative to fit-to-width: at 1 the bitmap width equals the view width. Pinching clamps
	 * it to 0.5..ComicConfig.ZOOM.
	 */
	private float zoomScale = 1;
	/**
	 * Scale at the start of the current gesture or animation, used with scaleX/scaleY as the base
	 * of the pivot formula.
	 */
	private float oldZoomScale = 1;
	/**
	 * Per-frame change of zoomScale, always set to one sixth of the distance to the target scale.
	 */
	private float zoomStep;
	private float stepX;
	private float stepY;
	private float travelX;
	private float travelY;
	private boolean isTwoPointScroll;
	private boolean isDoubleClick;
	private boolean isMove;
	public int mCurrPage;
	/**
	 * Frames still owed by the worker thread; refresh sets it to 3 and run decrements it once per
	 * frame.
	 */
	private int drawNum;
	/**
	 * Area for the loading placeholder: the whole view in landscape, a centered band in portrait.
	 */
	private RectF loadRect;
	private Paint mPaint;
	private Context cont;
	/**
	 * Set by onScroll and consumed by onActionUp, so a release without a drag does nothing.
	 */
	private boolean isSild;
	private boolean isZoomIn;

	private float scrollY;
	private float scrollX;
	/**
	 * Scroll offsets captured when a zoom starts; scroll = scale*z/oldZ + (oldZ - z)*pivot/oldZ
	 * keeps the pivot point fixed on screen while z changes.
	 */
	private float scaleY;
	private float scaleX;
	/**
	 * Running sum of negated scroll distances, compared with the portrait swipe threshold in
	 * onActionUp and cleared only once that threshold is passed.
	 */
	private float onceScrX;
	private float onceScrY;
	/**
	 * Last scroll delta from onScroll; its sign gives the swipe direction in onActionUp.
	 */
	private float disX;
	private float disY;
	private float pivotX;
	private float pivotY;
	/**
	 * Finger distance at the previous pinch event, so each event applies only the incremental
	 * ratio.
	 */
	private float olddistance;


	private int remainingX;
	private int remainingY;


	/**
	 * Bitmap height when scaled to the view width at zoom 1; decides whether a portrait page fits
	 * vertically and is centered.
	 */
	private int srcMapH;
	private int srcRectTop;

	/**
	 * Snapshot taken in onDown; setXY uses it in portrait to keep the page edges from being
	 * dragged inside the view.
	 */
	private int mCurrRectTop;
	private int mCurrRectBottom;
	private float mCurrMoveY;
	/**
	 * True until the first two-finger move of a gesture seeds the pivot and distance; onDown
	 * resets it.
	 */
	private boolean isFristDoublePoint = true;
	 GestureDetector detector;
	private int viewWidth;
	private int viewHeight;
	private boolean isCreated;
	/**
	 * Overscroll allowed past an edge, an eighth of the width divided by ZOOM; e.g. width 1080 and
	 * ZOOM 2 give 135 / 2, about 67 pixels.
	 */
	private int pageTurnMargin;


	private ComicStateListener mListener;
	/**
	 * Passed to getLoadBitmap to choose the placeholder; set false only when offline with no page.
	 */
	private boolean canLoad = true;
	/**
	 * Current page bitmap, loaded lazily in toDraw, set to null by resetZoom to force a reload,
	 * and recycled in surfaceDestroyed; access is guarded by this.
	 */
	private Bitmap mBitmap = null;
	/**
	 * At most one worker exists, because it is created and cleared only while drawTaskLock is
	 * held.
	 */
	private Thread mDrawTask;
	private final Object drawTaskLock = new Object();
	/**
	 * In landscape, the first release past an edge only snaps back; the next release in the same
	 * direction turns the page.
	 */
	private boolean isFirstExceed = true;
	private int limitStartpagenum;
	private int limitEndpagenum;

	public CartoonView(Context context) {
		this(context, null);
	}

	/**
	 * Registers for surface callbacks and enables bitmap filtering so scaled pages are drawn
	 * smoothly.
	 */
	public CartoonView(Context context, AttributeSet attrs) {
		super(context, attrs);

		cont = context;
		holder = this.getHolder();
		if (holder != null) {
			holder.addCallback(this);
		}
		loadRect = new RectF();
		srcRect = new RectF();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

	}

	public void setCartoonViewPlayListener(ComicStateListener l) {
		mListener = l;
	}


	/**
	 * resetZoom drops the bitmap, so the next frame loads the new page.
	 */
	public void jumpPagePlay(int page) {
		resetZoom();
		mCurrPage = page;
		refresh();
	}

	/**
	 * Resets zoom and scroll but keeps the bitmap. Portrait example: height 1280 gives offY 100
	 * and a band from 100 to 1180, i.e. 1080 high with equal margins.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		viewWidth = width;
		viewHeight = height;
		zoomScale = 1;
		scrollX = 0;
		scrollY = 0;
		pageTurnMargin = (int) (viewWidth / 8 / ComicConfig.ZOOM);
		if (viewWidth > viewHeight) {
			loadRect.set(0, 0, viewWidth, viewHeight);
		} else {
			int offY = (int) (viewHeight * 0.15625f / 2);
			loadRect.set(0, offY, viewWidth, offY + viewHeight * 1080 / 1280);
		}

		refresh();
	}

	/**
	 * Starts no drawing here; Android follows this with surfaceChanged, which calls refresh.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		isCreated = true;
		viewWidth = getWidth();
		viewHeight = getHeight();
		mRunData = ComicUtil.getInstance().mRunData;
		if (viewWidth > viewHeight) {
			loadRect.set(0, 0, viewWidth, viewHeight);
		} else {
			int offY = (int) (viewHeight * 0.15625f / 2);
			loadRect.set(0, offY, viewWidth, offY + viewHeight * 1080 / 1280);
		}
	}

	/**
	 * Recycling under the same lock as toDraw keeps a frame from drawing a bitmap while it is
	 * being freed.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

		F.out("surfaceDestroyed---CARTOON");
		isCreated = false;
		synchronized (this) {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}

	/**
	 * Before the surface exists this only stores the page; surfaceCreated picks up the run data
	 * later.
	 */
	public void initCartoonView(int page) {
		mCurrPage = page;
		if (isCreated) {
			mRunData = ComicUtil.getInstance().mRunData;
			resetZoom();
			refresh();
		}
	}

	/**
	 * A running worker sees the new drawNum and keeps going, so repeated calls never start a
	 * second thread.
	 */
	public void refresh() {

		synchronized (drawTaskLock) {
			drawNum = 3;
			if (mDrawTask == null) {
				mDrawTask = new Thread(this);
				mDrawTask.start();
			}
		}

	}

	/**
	 * After a release below scale 1, raises zoomScale by zoomStep each frame. E.g. released at 0.7
	 * gives a step of 0.05, so it reaches 1 in about six frames; the clamp makes it land exactly
	 * on 1 so the equality check ends the animation.
	 */
	private void animatePinchZoom() {

		if (isTwoPointScroll) {
			if (zoomScale == 1) {
				isTwoPointScroll = false;
				oldZoomScale = 1;
			} else {
				zoomScale += zoomStep;
				if (zoomScale > 1) {
					zoomScale = 1;
				}

				scrollX= (1 - zoomScale) * pivotX;

				if (viewHeight < viewWidth||srcMapH>viewHeight) {
					scrollY = scaleY * zoomScale / oldZoomScale
							- (zoomScale - oldZoomScale) * pivotY
							/ oldZoomScale;
					setXY();
					F.out("scaleY==" + scaleY + "        mScrolly==" + scrollY
							+ "---------mzoomscale==" + zoomScale);
				}

			}

		}
	}

	/**
	 * Steps zoomScale toward ZOOM (zoom in) or toward 1 (zoom out); the clamps make the exact
	 * equality checks end the animation. For a short portrait page the pivot is measured from the
	 * vertical center, because computeSrcRect centers that page.
	 */
	private void animateDoubleTapZoom() {

		if (isDoubleClick) {
			if (isZoomIn ) {
				if( zoomScale == ComicConfig.ZOOM){
					isDoubleClick = false;
					zoomScale = ComicConfig.ZOOM;
					oldZoomScale = ComicConfig.ZOOM;
				}else{
				zoomScale += zoomStep;
				if (zoomScale > ComicConfig.ZOOM) {
					zoomScale = ComicConfig.ZOOM;
				}
				
				if(viewHeight>viewWidth&&srcMapH<viewHeight){
					scrollY = scaleY*zoomScale / oldZoomScale + ((oldZoomScale- zoomScale) * (pivotY-viewHeight/2) / oldZoomScale);
					scrollX = scaleX*zoomScale / oldZoomScale + (oldZoomScale- zoomScale) * pivotX / oldZoomScale;
				}else{
					scrollY = scaleY*zoomScale / oldZoomScale + (oldZoomScale - zoomScale) * pivotY / oldZoomScale;
					scrollX = scaleX*zoomScale / oldZoomScale + (oldZoomScale - zoomScale) * pivotX / oldZoomScale;
				}

				}

			} else {
				if( zoomScale == 1){
					isDoubleClick = false;
					scrollX = 0;
					if(viewHeight>viewWidth&&srcMapH<viewHeight){
						scrollY = 0;
					}
					zoomScale = 1;
					oldZoomScale = 1;
				}else{
				zoomScale += zoomStep;
				if (zoomScale < 1) {
					zoomScale = 1;
				}
				
				if(viewHeight>viewWidth&&srcMapH<viewHeight){
					scrollY = scaleY * zoomScale / oldZoomScale
							+ (oldZoomScale - zoomScale) * (pivotY-viewHeight/2) / oldZoomScale;
					scrollX = scaleX * zoomScale / oldZoomScale
							+ (oldZoomScale - zoomScale) * pivotX
							/ oldZoomScale;
				}else{
					scrollY = scaleY * zoomScale / oldZoomScale
							+ (oldZoomScale - zoomScale) * pivotY
							/ oldZoomScale;
					scrollX = scaleX * zoomScale / oldZoomScale
							+ (oldZoomScale - zoomScale) * pivotX
							/ oldZoomScale;
				}


				setXY();
				}
			}

		}

	}

	/**
	 * Adds one step per frame to the scroll offsets until both travelled distances reach their
	 * targets; e.g. remainingY -90 with stepY -30 finishes in three frames and then clears all
	 * move state.
	 */
	private void animateMove() {

		if (isMove) {
			if (Math.abs(travelY) >= Math.abs(remainingY)
					&& Math.abs(travelX) >= Math.abs(remainingX)) {
				isMove = false;
				travelY = 0;
				remainingY = 0;
				stepY = 0;
				travelX = 0;
				remainingX = 0;
				stepX = 0;
			} else {
				F.out("srcrect top==" + "  mScrolly==" + scrollY + isMove);
				travelY += stepY;
				travelX += stepX;

				if (Math.abs(travelY) >= Math.abs(remainingY)) {
					travelY = remainingY;
				}
				scrollY = scrollY + stepY;
				if (Math.abs(travelX) >= Math.abs(remainingX)) {
					travelX = remainingX;
				}
				scrollX = scrollX + stepX;
				F.out("srcrect top==" + "  mScrolly1==" + scrollY);
			}
		}
	}

	/**
	 * Requires a non-null mBitmap with nonzero width, which toDraw checks first. Example: bitmap
	 * 800x1200 in a 1080x1920 view at zoom 1 gives mapH 1620 and offY 150, so the rect spans y
	 * 150..1770 plus scrollY; taller or landscape pages start at scrollY instead.
	 */
	private void computeSrcRect() {

		int mapH = (int) (mBitmap.getHeight() * viewWidth * zoomScale / mBitmap
				.getWidth());
		srcMapH = mBitmap.getHeight() * viewWidth / mBitmap.getWidth();
		F.out("mviewWidth==" + viewWidth + "mviewHeight==" + viewHeight
				+ "----mapH=" + mapH + "----mzoomscale=" + zoomScale);
		int offX = 0;
		int offY = (viewHeight - mapH) / 2;
		int o2x = (int) (viewWidth * zoomScale);
		int o2y = offY + mapH;


		if (viewHeight > viewWidth && srcMapH < viewHeight) {
			srcRect.set(offX + scrollX, offY + scrollY, o2x + scrollX, o2y
					+ scrollY);
		} else {
			srcRect.set(scrollX, scrollY, o2x + scrollX, mapH + scrollY);
		}

	}

	/**
	 * Sets the bitmap to null without recycling it, so toDraw reloads the page for mCurrPage.
	 */
	private void resetZoom() {
		zoomScale = 1;
		oldZoomScale = 1;
		scrollX = 0;
		scrollY = 0;
		scaleX = 0;
		scaleY = 0;
		synchronized (this) {
			mBitmap = null;
		}
	}

	/**
	 * Clears every animation flag so run stops once drawNum runs out.
	 */
	private void stopAnimations() {
		isTwoPointScroll = false;
		isDoubleClick = false;
		isMove = false;
		travelX = 0;
		travelY = 0;
		remainingX = 0;
		remainingY = 0;
		stepX = 0;
		stepY = 0;
	}

	/**
	 * The lower bound is limitStartpagenum when limited, otherwise 0. At the bound it posts 22222
	 * for the previous chapter and snaps the page back; otherwise 11111 carries the new page in
	 * arg1.
	 */
	private void upPage() {

		F.out("islimit=" +ComicConfig.isLimit);
		if(ComicConfig.isLimit){
			if(mCurrPage>limitStartpagenum){
				mCurrPage--;
				resetZoom();
				myhandle.obtainMessage(11111, mCurrPage, 0)
						.sendToTarget();
			}else{
				myhandle.obtainMessage(22222).sendToTarget();
				alignToEdge();
			}
		}else{
			if (mCurrPage > 0) {
				mCurrPage--;
				resetZoom();
				myhandle.obtainMessage(11111, mCurrPage, 0)
						.sendToTarget();
			} else {
				myhandle.obtainMessage(22222).sendToTarget();
				alignToEdge();
			}
		}
		isFirstExceed = true;
		refresh();

	}

	/**
	 * Mirrors upPage with the upper bound limitEndpagenum or mPagecount - 1, posting 33333 at the
	 * end.
	 */
	private void downPage() {


		F.out("islimit=" +ComicConfig.isLimit);
		if(ComicConfig.isLimit){
			if(mCurrPage<limitEndpagenum){
				mCurrPage++;
				resetZoom();
				myhandle.obtainMessage(11111, mCurrPage, 0).sendToTarget();
		
			}else{
				myhandle.obtainMessage(33333).sendToTarget();
				alignToEdge();
			}	
		}else{
			if (mCurrPage < mRunData.mPagecount - 1) {
				mCurrPage++;
				resetZoom();
				myhandle.obtainMessage(11111, mCurrPage, 0).sendToTarget();
		
			} else {
				myhandle.obtainMessage(33333).sendToTarget();
				alignToEdge();
			}	
		}
		isFirstExceed = true;
		refresh();

	}

	/**
	 * Clamps scroll using the previous frame's srcRect. E.g. width 1080, zoom 2, margin 67 lets
	 * scrollX range over -1147..67. In portrait, scrollY is limited from the onDown snapshot so
	 * the top stays at or above 0 and the bottom at or below viewHeight, with no margin.
	 */
	private void setXY() {
		if (zoomScale >= 1) {
			if (scrollX > 0 + pageTurnMargin)
				scrollX = 0 + pageTurnMargin;
			if (scrollX < (1 - zoomScale) * viewWidth - pageTurnMargin)
				scrollX = (1 - zoomScale) * viewWidth - pageTurnMargin;
		}

		if (srcRect.height() > viewHeight) {
			
			if (viewHeight> viewWidth) {
				if (scrollY > mCurrMoveY -mCurrRectTop) {
					scrollY = mCurrMoveY- mCurrRectTop;
				}
				
				if (scrollY < mCurrMoveY-(mCurrRectBottom - viewHeight)) {
					scrollY = mCurrMoveY-(mCurrRectBottom - viewHeight);
				}
			} else {
				if (scrollY > 0 + pageTurnMargin)
					scrollY = 0 + pageTurnMargin;
				if (scrollY < viewHeight - srcRect.height() - pageTurnMargin)
					scrollY = viewHeight - srcRect.height() - pageTurnMargin;
			}

		} else {
			scrollY = 0;
		}

	}

	/**
	 * A null canvas means the surface is gone, so animations stop and only the drawNum countdown
	 * ends the loop.
	 */
	@Override
	public void run() {

		while (isTwoPointScroll || isDoubleClick || isMove || drawNum > 0) {
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				toDraw(canvas);
				holder.unlockCanvasAndPost(canvas);
			} else {
				stopAnimations();
			}
			synchronized (drawTaskLock) {
				drawNum--;
			}
		}
		// If refresh raised drawNum after the loop condition was checked, a new worker is started
		// here so that request is not lost.
		synchronized (drawTaskLock) {
			mDrawTask = null;
			if (drawNum > 0) {
				refresh();
			}
		}

	}

	/**
	 * Synchronized on this together with resetZoom and surfaceDestroyed, so mBitmap cannot change
	 * mid-frame.
	 */
	private synchronized void toDraw(Canvas canvas) {
		canvas.drawColor(0xFF000000);

			if (mBitmap == null) {
				mBitmap = BitmapTool.getBitmap(
						F.findImgName(mCurrPage), false);
				F.out("toDrawbitmap = " + mBitmap);
			}
		if (mBitmap == null) {
			stopAnimations();

			// Page not available: when online it stores the page in the shared run data and, if no
			// task is queued, starts queueDown. When offline, canLoad false picks the placeholder and
			// 55555 is posted on every frame drawn this way.
			if (!F.isLocadFile ) {
				if(mBitmap == null){
					if (F.getNetworkState(cont)) {
						canLoad = true;
						if (!ComicConfig.isEmptyTask) {
							ComicUtil.getInstance().mRunData.mCurrPage = mCurrPage;
						} else {
							ComicConfig.isEmptyTask = false;
							ComicUtil.getInstance().mRunData.mCurrPage = mCurrPage;
							ComicUtil.getInstance().mRunData.queueDown(true, null);
						}
					} else {
						if(mBitmap == null){
							canLoad = false;
							myhandle.obtainMessage(55555, 0, 0).sendToTarget();
						}
					}
				}
			}else{
				canLoad = true;
			}
			// The placeholder is drawn into loadRect whenever the page bitmap is missing.
			Bitmap loadmap = BitmapTool.getLoadBitmap(cont,
					loadRect, mCurrPage, canLoad);
			F.out("loadingmap :" + loadmap);

			if (loadmap != null && !loadmap.isRecycled()) {
				canvas.drawBitmap(loadmap, null, loadRect, mPaint);
			}
		}
		// Animations advance only while a page bitmap exists, so zoom and scroll freeze during
		// loading.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			animateMove();
			animatePinchZoom();
			animateDoubleTapZoom();

			computeSrcRect();
			// In EPUB mode the page is drawn only when neither mixed mode nor frame mode is on.
			if (ComicConfig.isEpub) {
				if (!ComicConfig.isMixedMode && !ComicConfig.isFrameMode) {
					if (mBitmap != null)
						canvas.drawBitmap(mBitmap, null, srcRect, mPaint);
				}
			} else {
				F.out("iscmmh to drawBitmap");
				if (mBitmap != null)
					canvas.drawBitmap(mBitmap, null, srcRect, mPaint);
			}

		}

	}
	/**
	 * Example: limit 5 of 20 pages with curr_page 3 allows pages 0..4, and with curr_page 10
	 * allows 15..19. A limit of at least the total turns limiting off globally; the method never
	 * turns it on.
	 */
	public void setLimitPage(int curr_page,int limit,int total_page) {
		if(limit<total_page){
			if(curr_page<=5){
				limitStartpagenum=0;
				limitEndpagenum = limit - 1;
				
			}else{
				limitStartpagenum=total_page-limit;
				limitEndpagenum=total_page-1;
			}
			
		}else{
			ComicConfig.isLimit=false;
		}
	
	
	}


	/**
	 * With volume paging on, key presses are consumed without action and the page turns on
	 * release, so one press and hold turns one page. It returns false otherwise so the system
	 * still changes the volume.
	 */
	public boolean onKeyEvent(KeyEvent e) {
		F.out("dispatchKeyEvent============" + e.getKeyCode() + ",action="
				+ e.getAction() + ",isFirstLoadSuccess=");
		if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				&& e.getAction() != KeyEvent.ACTION_UP) {
			if (ComicConfig.isVolume) {
				return true;
			}

		} else if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				&& e.getAction() != KeyEvent.ACTION_UP) {
			if (ComicConfig.isVolume) {
				return true;
			}

		} else if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				&& e.getAction() == KeyEvent.ACTION_UP) {

			if (ComicConfig.isVolume) {
				upPage();
				return true;
			}

		} else if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				&& e.getAction() == KeyEvent.ACTION_UP) {
			if (ComicConfig.isVolume) {
				downPage();
				return true;
			}
		}
		return false;
	}

	/**
	 * Below scale 1 the page animates back to 1; above 1 it aligns to the edges. At scale 1 in
	 * portrait, a swipe longer than viewWidth*SCrollValue/720 that is mostly horizontal turns the
	 * page, with direction from the sign of disX and reversed in left mode. In landscape, releases
	 * past the top or bottom margin use isFirstExceed.
	 */
	public void onActionUp() {
		if (isSild) {
			oldZoomScale = zoomScale;
				if (zoomScale < 1) {
					F.out("ACTION_UP==");
					isTwoPointScroll = true;
					scaleY = scrollY;
					zoomStep = (1 - zoomScale) / 6;
					refresh();
				}
				if (zoomScale > 1) {
					alignToEdge();
				}

				if (zoomScale == 1 && ComicConfig.isSilde) {
						
						if (viewHeight> viewWidth) {
							if (Math.sqrt(Math
									.pow(onceScrX,
											2)
									+ Math.pow(onceScrY,
											2)) > (viewWidth
									* ComicConfig.SCrollValue / 720)) {
								if (Math.abs(onceScrX) > Math
										.abs(onceScrY)) {
									if (ComicConfig.isLeftMode) {
										if (disX < 0) {
											downPage();
										} else
											upPage();
									} else {
										if (disX < 0) {
											upPage();
										} else
											downPage();
									}
								}
								onceScrX = 0;
								onceScrY = 0;
							}
						} else {
							if( scrollY >= 0 + pageTurnMargin){
								if(isFirstExceed){
									isFirstExceed = false;
									alignToEdge();
								}else{
								if(disY < 0){
									upPage();
								}}
							  }else if(scrollY <= viewHeight - srcRect.height() - pageTurnMargin){
									if(isFirstExceed){
										isFirstExceed = false;
										alignToEdge();
									}else{
										if(disY > 0){
											downPage();
										}
									}
								}else{
									isFirstExceed = true;
								}
						}

					

				}


			isSild = false;
			refresh();
		}

	}
    /**
     * Makes any edge lying inside the view move flush over three frames, with distances truncated
     * to int. E.g. top at 90 gives remainingY -90 and stepY -30. If no edge is off, the zero
     * targets end the move on the next frame.
     */
    private void alignToEdge(){
    	if( srcRect.height() > viewHeight){
   
    	isMove = true;

		if (srcRect.top > 0) {

			remainingY = (int) -srcRect.top;
			stepY = (float) remainingY / 3;

		}
		if (srcRect.bottom < viewHeight) {
			remainingY = (int) (viewHeight - srcRect.bottom);
			stepY = (float) remainingY / 3;
		}

		if (srcRect.left > 0) {

			remainingX = (int) -srcRect.left;
			stepX = (float) remainingX / 3;

		}
		if (srcRect.right < viewWidth) {
			remainingX = (int) (viewWidth - srcRect.right);
			stepX = (float) remainingX / 3;
		}

		refresh();
		F.out("srcrect top==" + srcRectTop + "-----srcRect.bottom"
				+ srcRect.bottom + "---" + remainingY + "----" + stepY);
    	}else{
    		// A page no taller than the view is reset to scrollY 0, and only horizontal gaps are
    		// animated away.
    		isMove = true;
			
			pivotX = viewWidth / 2;
			pivotY = viewHeight / 2;
    		scrollY =0;
    		if (srcRect.left > 0) {
    			
    			remainingX = (int) -srcRect.left;
    			stepX = (float) remainingX / 3;
    			
    		}
    		if (srcRect.right < viewWidth) {
    			remainingX = (int) (viewWidth - srcRect.right);
    			stepX = (float) remainingX / 3;
    		}
    		refresh();
    	}
    	
	}

	/**
	 * Acts only in EPUB mode on the down event. Within (1, ZOOM] it zooms out to 1, otherwise it
	 * zooms in by (ZOOM - 1)/6 per frame, e.g. 1/6 with ZOOM 2.
	 */
	public boolean onDoubleTapEvent(MotionEvent e) {
		if (ComicConfig.isEpub) {
			if (mBitmap != null && e.getAction() == MotionEvent.ACTION_DOWN) {

				scaleX = scrollX;
				scaleY = scrollY;
				isDoubleClick = true;

				pivotX = e.getX();
				pivotY = e.getY();
				if (zoomScale > 1 && zoomScale <= ComicConfig.ZOOM) {
					zoomStep = (1 - zoomScale) / 6;
					isZoomIn = false;
				} else {
					isZoomIn = true;
					zoomStep = (ComicConfig.ZOOM -1) / 6;
					if(viewHeight>viewWidth){
						if(srcRect.height()*ComicConfig.ZOOM>viewHeight){
							// Scaling about p by Z maps top to p + Z*(top - p), which is 0 for p =
							// top*Z/(Z-1); e.g. top 150 and Z 2 give p 300. This keeps the zoomed
							// page from leaving a gap at the top, and the next check does the same
							// for the bottom.
							if(pivotY< srcRect.top * 2 ){
								pivotY = srcRect.top + (srcRect.top)/(ComicConfig.ZOOM-1);
							}
							if(pivotY> srcRect.bottom - (viewHeight-srcRect.bottom)/(ComicConfig.ZOOM-1)){
								pivotY = srcRect.bottom - (viewHeight-srcRect.bottom)/(ComicConfig.ZOOM-1);
							}
							
						}else{
							pivotY = viewHeight/2;
						}
	
					}
					
				}
				

				F.out("onDoubleTapEvent down x2=" + pivotX + "  y2=" + pivotY
						+ "   mZoomScal=" + zoomScale + "  rateV" + zoomStep);

				refresh();
			}
		}
		return false;
	}

	/**
	 * A tap in the middle ninth posts 44444 and turns no page. Otherwise, in normal mode the left
	 * third or top-middle goes back and the right third or bottom-middle goes forward; left mode
	 * mirrors this. E.g. (900, 1000) in 1080x1920 goes forward.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e) {
		float x1 = e.getX();
		float y1 = e.getY();

		if (x1 > viewWidth / 3 && x1 < viewWidth * 2 / 3
				&& y1 > viewHeight / 3 && y1 < viewHeight * 2 / 3) {
			myhandle.obtainMessage(44444).sendToTarget();
		}
		if (ComicConfig.isLeftMode) {
			if (x1 < viewWidth / 3 || (x1 < viewWidth * 2 / 3 && y1 > viewHeight * 2 / 3))
				downPage();
			if (x1 > viewWidth * 2 / 3 || (x1 > viewWidth / 3 && y1 < viewHeight / 3))
				upPage();
		} else {
			if (x1 < viewWidth / 3 || (x1 < viewWidth * 2 / 3 && y1 < viewHeight / 3))
				upPage();
			if (x1 > viewWidth * 2 / 3 || (x1 > viewWidth / 3 && y1 > viewHeight * 2 / 3))
				downPage();
		}

		return false;

	}
	/**
	 * Snapshots scroll and edges for setXY's portrait clamp and re-arms pinch seeding for the new
	 * gesture.
	 */
	public boolean onDown(MotionEvent e) {
		
		isFristDoublePoint = true;
		mCurrMoveY = scrollY;
		mCurrRectTop = (int) srcRect.top;
		mCurrRectBottom = (int) srcRect.bottom;
		return false;
	}

	/**
	 * In EPUB mode, two fingers pinch: the first event seeds the pivot, base scrolls and distance,
	 * and later events multiply zoomScale by the distance ratio, e.g. 200 to 240 takes 1 to 1.2.
	 * With one finger it pans horizontally when zoomed and vertically whenever the page is taller
	 * than the view.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		isSild = true;
		if (e2.getPointerCount() > 1) {
				if (ComicConfig.isEpub && e2.getAction() == MotionEvent.ACTION_MOVE) {
					
					float x1 = e2.getX(0);
					float y1 = e2.getY(0);

					float x2 = e2.getX(1);
					float y2 = e2.getY(1);


					if (isFristDoublePoint) {
						isFristDoublePoint = false;
						pivotX = (x1 + x2) / 2;
						pivotY = (y1 + y2) / 2;

						scaleX = scrollX;
						scaleY = scrollY;

						olddistance = (float) Math.sqrt(Math.pow(x1 - x2, 2)
								+ Math.pow(y1 - y2, 2));
					} else {

						float newdistance = (float) Math.sqrt(Math.pow((x1 - x2),
								2) + Math.pow((y1 - y2), 2));

						zoomScale = zoomScale * newdistance / olddistance;

						if (zoomScale > ComicConfig.ZOOM) {
							zoomScale = ComicConfig.ZOOM;
						}
						if (zoomScale < 0.5) {
							zoomScale = 0.5f;
						}
						// Below scale 1 the horizontal pivot is forced to the view center, and a
						// short portrait page also pins scrollY to 0.
						if (zoomScale < 1) {
							if(viewHeight>viewWidth&&srcMapH<viewHeight){
								pivotX = viewWidth / 2;
								pivotY = viewHeight / 2;
								scrollY =0;
								scrollX =scaleX * zoomScale
										/ oldZoomScale
										+ (oldZoomScale - zoomScale) * pivotX
										/ oldZoomScale;
							}else{
								pivotX = viewWidth / 2;
								scrollY =(scaleY * zoomScale
										/ oldZoomScale
										+ (oldZoomScale - zoomScale) * pivotY
										/ oldZoomScale);
								scrollX =(scaleX * zoomScale
										/ oldZoomScale
										+ (oldZoomScale - zoomScale) * pivotX
										/ oldZoomScale);
								F.out("scaleY==" + scaleY + "---mScrolly==" + scrollY
										+ "-----mZoomScale==" + zoomScale);
							}
						} else {
							if(viewHeight>viewWidth&&srcMapH<viewHeight){
								scrollY = scaleY * zoomScale / oldZoomScale
								+ (oldZoomScale - zoomScale) * (pivotY-viewHeight/2) / oldZoomScale;
								scrollX = scaleX * zoomScale / oldZoomScale
								+ (oldZoomScale - zoomScale) * pivotX
								/ oldZoomScale;
							}else{
								scrollY = scaleY * zoomScale / oldZoomScale
								+ (oldZoomScale - zoomScale) * pivotY
								/ oldZoomScale;
								scrollX = scaleX * zoomScale / oldZoomScale
								+ (oldZoomScale - zoomScale) * pivotX
								/ oldZoomScale;
							}
						}
						olddistance = newdistance;
					}

					F.out("mZoomScale =" + zoomScale + "---px=" + pivotX
							+ "---py=" + pivotY + "----srcrectH=="
							+ srcRect.height());
					refresh();
				}

		} else if (e2.getPointerCount() == 1) {

			onceScrX += -distanceX;
			onceScrY += -distanceY;

			disX = distanceX;
			disY = distanceY;

			if (zoomScale > 1) {
				scrollX = scrollX - distanceX;
				setXY();
				refresh();
			}

				if (srcRect.height() > viewHeight) {

					scrollY = scrollY - distanceY;
					setXY();
					refresh();
				}


		}
		return false;
	}
	




	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the view, so listener
	 * calls leave the draw thread. mListener must be set before any message arrives; 22222 and
	 * 33333 record the chapter direction in F.isUpchapter as 1 or 2.
	 */
	@SuppressLint("HandlerLeak")
	Handler myhandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11111:
				mListener.queryData(1101, msg.arg1);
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
				mListener.onTouchCenter();
				break;
			case 55555:
				mListener.queryData(1102, msg.arg1);
				break;

			default:
				break;
			}

		}

	};

}
