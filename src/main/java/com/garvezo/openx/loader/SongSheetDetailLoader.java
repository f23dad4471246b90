/*
 * Fetches a song sheet and its tracks as XML and builds a SongSheetInfo. The request posts the
 * content id, content type "22", and the isChange and musicNumber values given at construction. A
 * reply code other than "20000" becomes a DataloaderException carrying the reply's msg. The
 * sheet's own fields come from the musicSheet element. Each child of its musicList yields one
 * NetMusicInfo, read from that child's MusicDetail element.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.garvezo.openx.bean.SongSheetInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongSheetDetailLoader extends BaseTaskLoader<SongSheetInfo> {

	private static final String TAG = "SongSheetDetailLoader";

	private String pageSize = "60";

	private Context context;

	private String contentId;

	/**
	 * Passed unchanged as the isChange request parameter.
	 */
	private String isChange;

	/**
	 * Passed unchanged as the musicNumber request parameter.
	 */
	private String musicNumber;

	public SongSheetDetailLoader(Context context, String contentId,
			String isChange, String musicNum) {
		super(context);
		this.context = context;
		this.contentId = contentId;
		this.isChange = isChange;
		this.musicNumber = musicNum;
	}

	@Override
	protected SongSheetInfo loadInBackgroundImpl(boolean forceLoad)
			throws Exception {
		SongSheetInfo info = null;
		// An empty id makes no request, and the result is null.
		if (!TextUtils.isEmpty(contentId)) {
			info = getSongSheetInfo(context);
		}
		return info;
	}

	private SongSheetInfo getSongSheetInfo(Context context)
			throws DataloaderException {
		SongSheetInfo serialInfo = null;
		Map<String, String> paramValues = new HashMap<String, String>();
		String contentType = "22";
		paramValues.put("contentCode", contentId);
		paramValues.put("contentType", contentType);
		paramValues.put("isChange", isChange);
		paramValues.put("musicNumber", musicNumber);
		String xml = NetManager
				.requestWithRawResult(
						context,
						"http://203.0.113.14:8081/miguInterface/api/migu/fetchDetail",
						paramValues);
		Log.d(TAG, "Response --->" + xml);
		// An empty reply returns null; a reply that parses to null also ends with null, because
		// serialInfo is never created.
		if (TextUtils.isEmpty(xml)) {
			return null;
		} else {
			Element response = DomManager.parseData(xml);
			if (response != null) {
				String status = response.get("code");
				// A missing code is null and also throws, with whatever msg the reply holds.
				if (!"20000".equals(status)) {
					String resultMessage = response
							.get("msg");
					throw new DataloaderException(status, resultMessage);
				}
				Element musicsheet = response.find("musicSheet");
				serialInfo = new SongSheetInfo();

				serialInfo.setMusicSheetId(musicsheet
						.get("musicSheetId"));
				serialInfo.setMusicSheetName(musicsheet
						.get("musicSheetName"));
				serialInfo.setMusicSheetImage(musicsheet
						.get("musicSheetImage"));
				serialInfo.setIntroduction(musicsheet
						.get("introduction"));
				serialInfo.setMusicCount(musicsheet
						.get("musicCount"));

				// The track list is attached only when musicList exists and has children;
				// otherwise the sheet's list stays at the SongSheetInfo default.
				Element musicsheetList = musicsheet.find("musicList");
				List<NetMusicInfo> songSheetSerialList = new ArrayList<NetMusicInfo>();
				if (musicsheetList != null && !musicsheetList.isLeaf()) {
					// Builds one NetMusicInfo per child, in document order.
					for (Element element : musicsheetList.getChildren()) {
						Element serialElement = element.find("MusicDetail");
						NetMusicInfo songSheetSerial = new NetMusicInfo();
						songSheetSerial.setSid(serialElement
								.get("musicId"));
						songSheetSerial.setName(serialElement
								.get("musicName"));
						songSheetSerial.setImage(serialElement
								.get("musicImage"));
						// Id, name and image are always copied; this and every later field is set
						// only when non-empty, so empty values keep the bean's defaults.
						if (!TextUtils.isEmpty(serialElement
								.get("musicQuality"))) {
							songSheetSerial.setMusicQuality(serialElement
									.get("musicQuality"));
						}
						if (!TextUtils.isEmpty(serialElement
								.get("musicSinger"))) {
							songSheetSerial.setArtistName(serialElement
									.get("musicSinger"));
						}
						if (!TextUtils.isEmpty(serialElement
								.get("isGaoqing"))) {
							songSheetSerial.setIsGaoQing(serialElement
									.get("isGaoqing"));
						}
						if (!TextUtils.isEmpty(serialElement
								.get("isWusun"))) {
							songSheetSerial.setIsWuSun(serialElement
									.get("isWusun"));
						}
						if (!TextUtils.isEmpty(serialElement
								.get("albumName"))) {
							songSheetSerial.setAlbumTitle(serialElement
									.get("albumName"));
						}
						if (!TextUtils.isEmpty(serialElement
								.get("pkgId"))) {
							songSheetSerial.setPkgid(serialElement
									.get("pkgId"));
						}
						if (!TextUtils.isEmpty(serialElement
								.get("subTitle"))) {
							songSheetSerial.setSubTitle(serialElement
									.get("subTitle"));
						}
						if (!TextUtils.isEmpty(serialElement
								.get("isSave"))) {
							songSheetSerial.setIsSave(serialElement
									.get("isSave"));
						}

						if (!TextUtils.isEmpty(serialElement
								.get("contentSetId"))) {
							songSheetSerial.setContentSetId(serialElement
									.get("contentSetId"));
						}
						songSheetSerialList.add(songSheetSerial);
					}

					serialInfo.setSongSheetSerialList(songSheetSerialList);
				}
			}
		}
		return serialInfo;
	}

	@Override
	protected void onReleaseData(SongSheetInfo item) {
	}

}
