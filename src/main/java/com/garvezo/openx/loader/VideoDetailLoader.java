/*
 * Loads the detail data for one item of content type "30" on a background loader thread.
 * getVideoInfo posts contentCode, contentType, a fixed page size and pageNumber to the fetchDetail
 * endpoint and keeps the raw XML reply in the xml field. It then maps the reply into a VideoInfo
 * with serials, screenshots, package, user and recommendation data. An empty or unparsable reply
 * yields null. Any other result code is thrown as the inner exception, whose jumpToMiguQu later
 * re-parses the loader's xml field, so that field must still hold the reply behind the throw.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.GameInfo;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.ReadDetailInfo;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDetailLoader extends BaseTaskLoader<VideoInfo> {

	private Context context;
	private String contentId;
	private int pageNumber;
	/**
	 * Page size is fixed at "20" for every request; only pageNumber varies between loads.
	 */
	private String pageSize="20";
	/**
	 * Raw reply of the most recent request, read back by the inner exception; each new load on
	 * this loader overwrites it.
	 */
	private String xml;

	public VideoDetailLoader(Context context,int pageNumber,String contentId) {
		super(context);
		this.pageNumber = pageNumber;
		this.context = context;
		this.contentId = contentId;
	}

	/**
	 * The boolean flag is unused; every call performs a new request.
	 */
	@Override
	protected VideoInfo loadInBackgroundImpl(boolean arg0) throws Exception {
		return getVideoInfo(context);
	}

	@Override
	protected void onReleaseData(VideoInfo arg0) {

	}
	private static final String TAG = "VideoDetailLoader";

	private VideoInfo getVideoInfo(Context context) throws DataloaderException,Jump2MiguQuLoadException {
		String url = "http://203.0.113.14:8081/miguInterface/api/migu/fetchDetail";

		Map<String, String> paramValues = new HashMap<String, String>();
		// Fixed type code sent with every request from this loader; it is passed through and not
		// interpreted here.
		String contentType = "30";
		paramValues.put("contentCode", contentId);
		paramValues.put("contentType", contentType);
		paramValues.put("pageSize", pageSize);
		paramValues.put("pageNumber", pageNumber+"");
		// Kept in the field so jumpToMiguQu can re-parse the same reply after the throw below.
		xml = NetManager.requestWithRawResult(context, url, paramValues);
		Log.d(TAG, "Response XML--->  " + xml);
		// A null or empty reply and unparsable XML return null rather than throwing, so callers
		// see null for no usable reply.
		if (TextUtils.isEmpty(xml)) {
			return null;
		}
		Element rootElement = DomManager.parseData(xml);
		if (rootElement == null) {
			return null;
		}
		String resultCode = rootElement.get("code");
		
		String resultMsg;
		// Only the exact string "20000" succeeds; a missing code is null and leads to the
		// exception.
		if ("20000".equals(resultCode)) {
			VideoInfo videoInfo = new VideoInfo();
			Element videoDetail = rootElement.find("videoDetail");
			videoInfo.setTitle(videoDetail.get("videoName"));
			videoInfo.setId(videoDetail.get("videoId"));
			videoInfo.setCoverIcon(videoDetail.get("videoImage"));
			videoInfo.setVideoAuthor(videoDetail.get("videoAuthor"));
			videoInfo.setVideoDesc(videoDetail.get("videoDesc"));
			videoInfo.setCpId(videoDetail.get("cpId"));
			videoInfo.setVideoType(videoDetail.get("videoType"));
			// Long.valueOf and Integer.valueOf throw NumberFormatException when duration or
			// serialCount is missing or not numeric, aborting the load.
			videoInfo.setDuration(Long.valueOf(videoDetail.get("duration")));
			videoInfo.setSerialCount(Integer.valueOf(videoDetail.get("serialCount")));
			videoInfo.setBakImage(videoDetail.get("bakImage"));
			String videoPrice = videoDetail.get("videoPrice");
			videoInfo.setVideoPrice(videoPrice);
			videoInfo.setVideoProtagonist(videoDetail.get("videoProtagonist"));
			videoInfo.setVideoArea(videoDetail.get("videoArea"));
			videoInfo.setVideoContentType(videoDetail.get("videoContentType"));
			// These two root-level fields are normalised to "" so the bean never holds null for
			// them, while isSubscribe is stored as read.
			String shortLead = rootElement.get("shortLead");
			if (TextUtils.isEmpty(shortLead)) {
				shortLead = "";
			}
			videoInfo.setShortLead(shortLead);
			String serviceMobile = rootElement.get("serviceMobile");
			if (TextUtils.isEmpty(serviceMobile)) {
				serviceMobile = "";
			}
			videoInfo.setServiceMobile(serviceMobile);
			videoInfo.setIsSubscribe(rootElement.get("isSubscribe"));
			Element videoListElm = videoDetail.find("serialList");
			// The list is set even when serialList is absent or a leaf, so the bean ends up with
			// an empty list rather than none.
			List<VideoSerial> childList = new ArrayList<VideoSerial>();
			if (!(videoListElm == null || videoListElm.isLeaf())) {
				for (Element element : videoListElm.getChildren()) {
					Element videoSerialElm = element.find("VideoSerial");
					VideoSerial videoData = new VideoSerial();
					videoData.setSerialId(videoSerialElm.get("serialId"));
					videoData.setSerialName(videoSerialElm.get("serialName"));
					videoData.setSerialUrl(videoSerialElm.get("serialUrl"));
					String serialOder = videoSerialElm.get("serialOrder");
					// Serials lacking serialOrder are skipped entirely; kept ones parse
					// serialDuration with Long.parseLong, which throws on a non-numeric value.
					if (!TextUtils.isEmpty(serialOder)) {
						videoData.setSerialOrder(videoSerialElm.get("serialOrder"));
						videoData.setSerialDuration(Long.parseLong(videoSerialElm.get("serialDuration")));
						videoData.setSerialScore(videoSerialElm.get("serialScore"));
						// The price falls back from serial to video to "0": serialPrice "" with
						// videoPrice "8" yields "8", and both empty yield "0".
						String serialPrice = videoSerialElm.get("serialPrice");
						if (!TextUtils.isEmpty(serialPrice)) {
							videoData.setSerialPrice(serialPrice);
						} else {
							if (!TextUtils.isEmpty(videoPrice)) {
								videoData.setSerialPrice(videoPrice);
							} else {
								videoData.setSerialPrice("0");
							}
						}
						childList.add(videoData);
					}
				}
			}
			videoInfo.setSerialList(childList);
			Element screenShotListElm = rootElement.find("screenShotList");
			if (!(screenShotListElm == null || screenShotListElm.isLeaf())) {
				DataFieldUtil.DataList dataList = new DataFieldUtil.DataList(screenShotListElm);
				videoInfo.setScreenShotList(dataList);
			}
			Element packageInfoElm = rootElement.find("packageInfo");
			// Package and user fields are read only when their element exists and has children,
			// and user fields also need a non-empty value before they are copied.
			if (!(packageInfoElm == null || packageInfoElm.isLeaf())) {
				videoInfo.setPackageName(packageInfoElm.get("packageName"));
				videoInfo.setPackagePrice(packageInfoElm.get("packagePrice"));
			}
			Element userInfoElm = rootElement.find("userInfo");
			if (!(userInfoElm == null || userInfoElm.isLeaf())) {
				if (!TextUtils.isEmpty(userInfoElm.get("level"))) {
					videoInfo.setLevel(userInfoElm.get("level"));
				}
				if (!TextUtils.isEmpty(userInfoElm.get("status"))) {
					videoInfo.setStatus(userInfoElm.get("status"));
				}
				if (!TextUtils.isEmpty(userInfoElm.get("pkgId"))) {
					videoInfo.setUserPkgid(userInfoElm.get("pkgId"));
				}
				if (!TextUtils.isEmpty(userInfoElm.get("pkgName"))) {
					videoInfo.setUserPkgName(userInfoElm.get("pkgName"));
				}
			}
			Element recommendDataElm = rootElement.find("recommendData");
			if (!(recommendDataElm == null || recommendDataElm.isLeaf())) {
				// Groups are routed by their contentType attribute ("10" games, "20" music, "50"
				// reading, "30" videos), unmatched types are ignored, and null or leaf entries are
				// skipped at both levels.
				for (Element element : recommendDataElm.getChildren()) {
					if (element == null || element.isLeaf()) {
						continue;
					}
					if("10".equals(element.getAttr("contentType"))){
						// Appends to the list returned by the bean, so several groups of one type
						// merge into it.
						List<GameInfo> mList=videoInfo.getGameList();
						for (Element element2 :element.getChildren()) {
							if (element2 == null || element2.isLeaf()) {
								continue;
							}
							GameInfo mGameInfo=new GameInfo();
							mGameInfo.setId(element2.get("contentCode"));
							mGameInfo.setIcon(element2.get("contentPicture"));
							mGameInfo.setName(element2.get("contentName"));
							mGameInfo.setType(element2.get("contentGameType"));
							mGameInfo.setSize(element2.get("contentSize"));
							mGameInfo.setmInstallNumber(element2.get("contentNum"));
							mGameInfo.setPackageName(element2.get("contentPackageName"));
							mList.add(mGameInfo);
						}
					}else if("20".equals(element.getAttr("contentType"))){
						List<MusicInfo> mList=videoInfo.getMusicList();
						for (Element element2 :element.getChildren()) {
							if (element2 == null || element2.isLeaf()) {
								continue;
							}
							MusicInfo mMusicInfo=new MusicInfo();
							mMusicInfo.setMusicId(element2.get("contentCode"));
							mMusicInfo.setMusicName(element2.get("contentName"));
							mMusicInfo.setMusicImgUrl(element2.get("contentPicture"));
							mMusicInfo.setMusicSinger(element2.get("contentAuthor"));
							// Every recommended music entry is given type 1.
							mMusicInfo.setType(1);
							mList.add(mMusicInfo);
						}
					}else if("50".equals(element.getAttr("contentType"))){
						List<ReadDetailInfo> mList=videoInfo.getReadList();
						for (Element element2 :element.getChildren()) {
							if (element2 == null || element2.isLeaf()) {
								continue;
							}
							ReadDetailInfo mReadDetailInfo=new ReadDetailInfo();
							mReadDetailInfo.setBookId(element2.get("contentCode"));
							mReadDetailInfo.setBookName(element2.get("contentName"));
							mReadDetailInfo.setBookImage(element2.get("contentPicture"));
							mReadDetailInfo.setBookAuthor(element2.get("contentAuthor"));
							mReadDetailInfo.setBookDesc(element2.get("contentDesc"));
							
							mList.add(mReadDetailInfo);
						}
						
					}else if("30".equals(element.getAttr("contentType"))){
						List<VideoInfo> mList=videoInfo.getVideoList();
						for (Element element2 :element.getChildren()) {
							if (element2 == null || element2.isLeaf()) {
								continue;
							}
							VideoInfo recommendVideoinfo=new VideoInfo();
							recommendVideoinfo.setId(element2.get("contentCode"));
							recommendVideoinfo.setCoverIcon(element2.get("pic"));
							recommendVideoinfo.setTitle(element2.get("videoName"));
							// A null packageId becomes "", while an empty string passes through
							// unchanged.
							if (element2.get("packageId") != null) {
							       recommendVideoinfo.setPackageId(element2.get("packageId"));
							} else {
								recommendVideoinfo.setPackageId("");
							}
							mList.add(recommendVideoinfo);
						}
						
					}
					
					
				}
			}
			String isSave = rootElement.get("isSave");
			// isSave is copied only when non-empty.
			if(!TextUtils.isEmpty(isSave)){
				videoInfo.setIsSave(rootElement.get("isSave"));
			}
			return videoInfo;
		} else {
			resultMsg = rootElement.get("msg");
			// The exception carries only the result code; jumpToMiguQu interprets it.
			throw new Jump2MiguQuLoadException(resultCode);
		}
	}
	/**
	 * Being an inner class, it reads the enclosing loader's xml field when called, not a snapshot
	 * from the moment of the throw.
	 */
	public class Jump2MiguQuLoadException extends Exception {
		String mResultCode;
		String jumpAspirecnUrl;
		Context mContext;
		private Jump2MiguQuLoadException(String resultCode ) {
			mResultCode=resultCode;
		}
		public String getJumpAspirecnUrl() {
			return jumpAspirecnUrl;
		}
		public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
			this.jumpAspirecnUrl = jumpAspirecnUrl;
		}
		/**
		 * True for result code "6666666" when the last response can be parsed;
		 * also picks up jumpAspirecnUrl from that response.
		 */
		public boolean jumpToMiguQu() {
			boolean isFullScr=false;
			if (!TextUtils.isEmpty(mResultCode)) {				
				if ("6666666".equals(mResultCode)) {					
					if (!TextUtils.isEmpty(mResultCode)) {
						// Each call re-parses the loader's current xml, which a later load may
						// already have replaced.
						if (!TextUtils.isEmpty(xml)) {							
							Element rootElement = DomManager.parseData(xml);
							if (rootElement!=null) {
								// True is returned even when this URL is empty, in which case no
								// URL is stored and getJumpAspirecnUrl may return null.
								String jumpAspirecnUrl=rootElement.get("jumpAspirecnUrl");
								if (!TextUtils.isEmpty(jumpAspirecnUrl)) {
									setJumpAspirecnUrl(jumpAspirecnUrl);
								}
								isFullScr=true;
							}
						}
						
					}else {
						isFullScr=true;
					}
				}
			}
			
			
			return isFullScr;
		}
		
		
	}
}
