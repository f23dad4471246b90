/*
 * Fetches one page of a digital album's details and tracks in the background and builds a
 * MusicInfo holding a list of NetMusicInfo. getMusicAlbumInfo sends the content id, a fixed
 * content type, a page size of 60 and the page number. It keeps the raw reply in the xml field and
 * parses the musicAlbum element and its musicList. A non-success code is raised as
 * Jump2MiguQuLoadException, whose jumpToMiguQu later re-parses that stored reply, so it reads
 * whatever the most recent request of this loader left in xml.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取数字专辑任务类
 */
public class MusicDetailLoader extends BaseTaskLoader<MusicInfo> {
	private Context context;

	private String pageSize = "60";
	private String contentId;
	private int pageNumber;
	/**
	 * Raw reply of the last request, kept so that an inner Jump2MiguQuLoadException can re-read it
	 * after the throw.
	 */
	private String xml;

	private static final String TAG = "MusicDetailLoader";

	public MusicDetailLoader(Context context, String contentId, int pageNum) {
		super(context);
		this.context = context;
		this.contentId = contentId;
		this.pageNumber = pageNum;
	}

	@Override
	protected MusicInfo loadInBackgroundImpl(boolean params)
			throws Exception {
		return getMusicAlbumInfo(context);
	}

	@Override
	protected void onReleaseData(MusicInfo data) {
	}

	/**
	 * 获取数字专辑数据
	 * 
	 * @param context
	 * @return
	 * @throws DataloaderException
	 * @throws Jump2MiguQuLoadException
	 */
	private MusicInfo getMusicAlbumInfo(Context context)
			throws DataloaderException,
			Jump2MiguQuLoadException {
		Map<String, String> paramValues = new HashMap<String, String>();
		String contentType = "21";
		paramValues.put("contentCode", contentId);
		paramValues.put("contentType", contentType);
		paramValues.put("pageSize", pageSize);
		paramValues.put("pageNumber", "" + pageNumber);
		xml = NetManager.requestWithRawResult(context,
				"http://203.0.113.10:8081/miguInterface/api/migu/fetchDetail",
				paramValues);

		if (TextUtils.isEmpty(xml)) {
			return null;
		}
		Element response = DomManager.parseData(xml);
		if (response == null) {
			return null;
		}
		String resultCode = response.get("code");

		// 数据请求成功
		if (!"20000".equals(resultCode)) {
			response.get("msg");
			throw new Jump2MiguQuLoadException(resultCode);
		}
		MusicInfo musicAlbum = new MusicInfo();
		Element albumElement = response.find("musicAlbum");

		musicAlbum.setMusicId(albumElement.get("albumId"));
		musicAlbum.setMusicName(albumElement.get("albumName"));
		musicAlbum.setMusicImgUrl(albumElement.get("albumImage"));
		musicAlbum.setMusicSinger(albumElement.get("musicSinger"));
		musicAlbum.setCpId(albumElement.get("cpId"));
		// musicNumber must be an integer string; a missing or non-numeric value makes
		// Integer.parseInt throw NumberFormatException out of the load.
		musicAlbum.setMusicCount(Integer.parseInt(albumElement
				.get("musicNumber")));

		Element musicListMigu = albumElement.find("musicList");

		List<NetMusicInfo> netMusicList = new ArrayList<NetMusicInfo>();

		// A missing or childless musicList leaves the album with an empty track list rather than
		// null.
		if (musicListMigu != null && !musicListMigu.isLeaf()) {
			List<Element> musicList = musicListMigu.getChildren();
			for (Element element : musicList) {

				NetMusicInfo netMusicInfo = new NetMusicInfo();
				Element detailElement = element.find("MusicDetail");

				netMusicInfo.setSid(detailElement.get("musicId"));
				netMusicInfo.setName(detailElement.get("musicName"));
				netMusicInfo.setImage(detailElement.get("musicImage"));
				netMusicInfo.setArtistName(detailElement.get("musicSinger"));
				netMusicInfo.setMusicQuality(detailElement.get("musicQuality"));
				netMusicInfo.setIsGaoQing(detailElement.get("isGaoqing"));
				String price = detailElement.get("musicPrice");
				// Only a plain digit string is parsed as the price, so "300" gives 300, while
				// "3.00" or an empty value gives 0.
				if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
					netMusicInfo.setPrice(Integer.parseInt(price));
				} else {
					netMusicInfo.setPrice(0);
				}
				netMusicInfo.setIsWuSun(detailElement.get("isWusun"));
				// The same musicUrl feeds both the url and the path of each track.
				netMusicInfo.setUrl(detailElement.get("musicUrl"));
				netMusicInfo.setPath(detailElement.get("musicUrl"));
				netMusicList.add(netMusicInfo);
			}
		}

		musicAlbum.setMusicList(netMusicList);

		Log.d(TAG, "Music List Size --->" + netMusicList.size());

		return musicAlbum;
	}

	/**
	 * A non-static inner class, so it reads the enclosing loader's xml field when asked whether to
	 * jump.
	 */
	public class Jump2MiguQuLoadException extends Exception {
		String jumpAspirecnUrl;
		Context mContext;
		String mResultCode;

		private Jump2MiguQuLoadException(String resultCode) {
			mResultCode = resultCode;
		}

		public String getJumpAspirecnUrl() {
			return jumpAspirecnUrl;
		}

		public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
			this.jumpAspirecnUrl = jumpAspirecnUrl;
		}

		/**
		 * Returns true only when the code is 6666666 and the stored reply parses; jumpAspirecnUrl
		 * is set only when the reply carries a non-empty value for it.
		 */
		public boolean jumpToMiguQu() {
			boolean mIsJumpToMiguQu = false;

			if (!TextUtils.isEmpty(mResultCode)
					&& "6666666".equals(mResultCode)) {
				if (!TextUtils.isEmpty(mResultCode)) {
					if (!TextUtils.isEmpty(xml)) {
						Element response = DomManager.parseData(xml);
						if (response != null) {

							String aspirecnUrl = response
									.get("jumpAspirecnUrl");
							if (!TextUtils.isEmpty(aspirecnUrl)) {
								setJumpAspirecnUrl(aspirecnUrl);
							}

							mIsJumpToMiguQu = true;
						}
					}
				} else {
					mIsJumpToMiguQu = true;
				}
			}
			return mIsJumpToMiguQu;
		}
	}
}
