/*
 * Runs a platform search and sorts the hits into the SearchResult lists for games, music, reading,
 * cartoons and video. The loader's background load returns null, so callers use the static search
 * method. That method sends the keyword, content type, paging values and a fixed channel type,
 * then parses the XML reply. A mixed value that is empty or 1 expects resultData to hold one group
 * per content type, and 0 expects resultData's children to be cartoon items directly. Any other
 * value leaves the lists unfilled.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.CartoonInfo;
import com.garvezo.openx.bean.GameInfo;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.ReadDetailInfo;
import com.garvezo.openx.bean.SearchResult;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchLoader extends BaseTaskLoader<SearchResult> {

	public SearchLoader(Context context, String keyWord) {
		super(context);
	}

	@Override
	protected SearchResult loadInBackgroundImpl(boolean arg) throws Exception {
		return null;
	}

	@Override
	protected void onReleaseData(SearchResult searchResult) {

	}
/**
 * 获取搜索关键词结果的列表
 * @param context
 * @param keyWord  关键词
 * @param contentType  资源类型   综合查询为空
 * @param pageSize 每页的大小
 * @param pageNumber  页码
 * @param mixed 如果是综合查询设置成1，其他单项查询设置成0
 * @param sortGoodsNum
 * @return
 */
	public static SearchResult search(Context context, String keyWord, String contentType, String pageSize, String pageNumber, String mixed, String sortGoodsNum) {
		String restUrl = "http://203.0.113.10:8081/miguInterface/api/service/platformSearch";
		SearchResult mSearchResult = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyWord);
		params.put("contentType", contentType);
		params.put("channelType", "custom");
		params.put("pageSize", pageSize);
		params.put("pageNumber", pageNumber);
		String xml = NetManager.request(context, restUrl, params);
		Element reponse = DomManager.parseData(xml);

		// Returns null when the reply does not parse or its code is not 20000. Otherwise the
		// result always carries keyWord, even when resultData is absent or has no children.
		if (reponse == null || !"20000".equals(reponse.get("code"))) {
			return null;
		}
		mSearchResult = new SearchResult();
		Element resultDataElement = reponse.find("resultData");

		if (resultDataElement == null || resultDataElement.isLeaf()) {
			mSearchResult.setKeyWord(keyWord);
			return mSearchResult;
		}
		
		// In grouped results, each non-leaf child of resultData is a group whose contentType
		// attribute selects the target list; for example, a group with contentType "20" fills
		// getMusicList. Groups with any other contentType are skipped, and so are leaf children.
		if (TextUtils.isEmpty(mixed) || "1".equals(mixed)) {
			List<Element> dataElementList = resultDataElement.getChildren();
			for (Element eTemp : dataElementList) {
				if (eTemp != null && !eTemp.isLeaf()) { // 游戏
					// Games take code, picture, name, game type, size, install count and package
					// name from their item. In every branch, leaf items inside a group are
					// skipped.
					if ("10".equals(eTemp.getAttr("contentType"))) {
						List<Element> childList = eTemp.getChildren();
						for (Element mGameInfo : childList) {
							if (mGameInfo != null && !mGameInfo.isLeaf()) {
								GameInfo game = new GameInfo();
								game.setId(mGameInfo.get("contentCode"));
								game.setIcon(mGameInfo.get("contentPicture"));
								game.setName(mGameInfo.get("contentName"));
								game.setType(mGameInfo.get("contentGameType"));
								game.setSize(mGameInfo.get("contentSize"));
								game.setmInstallNumber(mGameInfo
										.get("contentNum"));
								game.setPackageName(mGameInfo
										.get("contentPackageName"));
								mSearchResult.getGameList().add(game);
							}
						}
					}
					// 音乐
					else if ("20".equals(eTemp.getAttr("contentType"))) {
						for (Element mMusicInfo : eTemp.getChildren()) {
							if (mMusicInfo != null && !mMusicInfo.isLeaf()) {
								MusicInfo music = new MusicInfo();

								music.setMusicId(mMusicInfo.get("contentCode"));
								music.setMusicName(mMusicInfo.get("contentName"));
								music.setMusicImgUrl(mMusicInfo
										.get("contentPicture"));
								music.setMusicSinger(mMusicInfo
										.get("contentAuthor"));
								// The type is always set to 1 here, not read from the reply.
								music.setType(1); // 音乐类型
								mSearchResult.getMusicList().add(music);
							}
						}
					}
					// 阅读
					else if ("50".equals(eTemp.getAttr("contentType"))) {
						for (Element mReadDetailInfo : eTemp.getChildren()) {
							if (mReadDetailInfo != null
									&& !mReadDetailInfo.isLeaf()) {
								ReadDetailInfo read = new ReadDetailInfo();
								read.setBookId(mReadDetailInfo
										.get("contentCode"));
								read.setBookName(mReadDetailInfo
										.get("contentName"));
								read.setBookImage(mReadDetailInfo
										.get("contentPicture"));
								read.setBookAuthor(mReadDetailInfo
										.get("contentAuthor"));
								read.setBookDesc(mReadDetailInfo
										.get("contentDesc"));

								mSearchResult.getReadList().add(read);
							}
						}
					}
					// 动漫
					else if ("40".equals(eTemp.getAttr("contentType"))
							|| "41".equals(eTemp.getAttr("contentType"))) {
						for (Element mCartoonInfo : eTemp.getChildren()) {
							if (mCartoonInfo != null && !mCartoonInfo.isLeaf()) {
								CartoonInfo cartoon = new CartoonInfo();
								cartoon.setCartoonId(mCartoonInfo
										.get("contentCode"));
								cartoon.setCartoonName(mCartoonInfo
										.get("contentName"));
								cartoon.setCartoonImg(mCartoonInfo
										.get("contentPicture"));
								cartoon.setCartoonType(mCartoonInfo
										.get("contentComicType"));
								cartoon.setCartoonDesc(mCartoonInfo
										.get("contentDesc"));
								mSearchResult.getCartoonList().add(cartoon);
							}
						}
					}
					// 视频
					else if ("30".equals(eTemp.getAttr("contentType"))) {
						for (Element mVideoInfo : eTemp.getChildren()) {
							if (mVideoInfo != null && !mVideoInfo.isLeaf()) {
								VideoInfo video = new VideoInfo();
								video.setId(mVideoInfo.get("contentCode"));
								video.setCoverIcon(mVideoInfo
										.get("contentPicture"));
								video.setTitle(mVideoInfo.get("contentName"));
								video.setVideoDesc(mVideoInfo
										.get("contentDesc"));
								mSearchResult.getVideoList().add(video);
							}
						}
					}
				}
			}
		} else {
			// In single-type results, every child of resultData is read as one cartoon item, with
			// its contentType taken from the item itself.
			if ("0".equals(mixed)) { 
				// 动漫
				for (Element mCartoonInfo : resultDataElement.getChildren()) {
					CartoonInfo cartoon = new CartoonInfo();
					cartoon.setContentType(mCartoonInfo.get("contentType"));
					cartoon.setCartoonId(mCartoonInfo.get("contentCode"));
					cartoon.setCartoonName(mCartoonInfo.get("contentName"));
					cartoon.setCartoonImg(mCartoonInfo.get("contentPicture"));
					cartoon.setCartoonType(mCartoonInfo
							.get("contentComicType"));
					cartoon.setCartoonDesc(mCartoonInfo.get("contentDesc"));
					mSearchResult.getCartoonList().add(cartoon);
				}
			}
		}
		// Set last so that both the filled result and the empty early-return result carry the
		// keyword.
		mSearchResult.setKeyWord(keyWord);
		return mSearchResult;
	}
}
