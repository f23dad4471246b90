/*
 * Loads one page of a book's detail and chapter list in the background and maps the XML reply onto
 * a ReadDetailInfo. getBookInfo sends the content code with a fixed content type and page size
 * plus the page number, and keeps the raw reply in the xml field. When the reply code is not 20000
 * it throws Jump2MiguQuLoadException carrying that code. The exception is an inner class, so its
 * jumpToMiguQu reads the same loader's xml field and must be called after the failed load has
 * stored the reply.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.BookChapterInfo;
import com.garvezo.openx.bean.ReadDetailInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadDetailLoader extends BaseTaskLoader<ReadDetailInfo> {
	private static final String TAG = "ReadDetailLoader";

	private String pageSize = "50";
	private int pageNumber;
	private String contentId;
	/**
	 * Raw text of the last reply, kept so Jump2MiguQuLoadException can parse it again after
	 * getBookInfo has thrown.
	 */
	private String xml;
	private Context context;
	

	public ReadDetailLoader(Context context, int pageNumber, String contentId) {
		super(context);
		this.pageNumber = pageNumber;
		this.context = context;
		this.contentId = contentId;
	}

	@Override
	protected ReadDetailInfo loadInBackgroundImpl(boolean arg) throws Exception {
		return getBookInfo(context);
	}

	@Override
	protected void onReleaseData(ReadDetailInfo data) {

	}

	/**
	 * Returns null for an empty or unparseable reply. The optional parts packageInfo, chapterList,
	 * userInfo and isSave are copied only when present, while readDetail must exist.
	 */
	private ReadDetailInfo getBookInfo(Context context) throws DataloaderException, Jump2MiguQuLoadException {
		String url = "http://203.0.113.10:8081/miguInterface/api/migu/fetchDetail";
		ReadDetailInfo detailInfo = null;
		Map<String, String> paramValues = new HashMap<String, String>();
		String contentType = "50";
		paramValues.put("contentCode", contentId);
		paramValues.put("contentType", contentType);
		paramValues.put("pageSize", pageSize);
		// pageNumber is sent as its decimal text, so 3 becomes "3".
		paramValues.put("pageNumber", pageNumber + "");
		xml = NetManager.requestWithRawResult(context, url, paramValues);
		Log.d(TAG, "Response XML--->  " + xml);
		if (!TextUtils.isEmpty(xml)) {
			Element response = DomManager.parseData(xml);
			if (response == null) {
				return null;
			}
			String code = response.get("code");
			if (!"20000".equals(code)) {
				throw new Jump2MiguQuLoadException(code);
			}
			detailInfo = new ReadDetailInfo();

			// The pkgName value is read from the element returned by getAttribute and is copied
			// only when non-empty.
			Element pkgName = response.getAttribute("pkgName");
			if (!TextUtils.isEmpty(pkgName.get("pkgName"))) {
				detailInfo.setDetailPkgName(pkgName.get("pkgName"));
			}

			Element el = response.find("readDetail");
			String bookId = el.get("bookId");
			String bookName = el.get("bookName");
			String bookImage = el.get("bookImage");
			String bookDesc = el.get("bookDesc");
			String bookAuthor = el.get("bookAuthor");
			String chapterNumber = el.get("chapterNumber");
			String freeChapterNumber = el.get("freeChapterNumber");
			String bookType = el.get("bookType");
			String bookAddress = el.get("bookAddress");
			String chapterCount = el.get("chapterCount");
			String bookPrice = el.get("bookPrice");
			String bookCostType = el.get("bookCostType");
			String cpId = el.get("cpId");
			detailInfo.setBookId(bookId);
			detailInfo.setBookName(bookName);
			detailInfo.setBookImage(bookImage);
			detailInfo.setBookDesc(bookDesc);
			detailInfo.setBookAuthor(bookAuthor);
			detailInfo.setChapterNumber(chapterNumber);
			detailInfo.setFreeChapterNumber(freeChapterNumber);
			detailInfo.setBookType(bookType);
			detailInfo.setBookAddress(bookAddress);
			// chapterCount must be decimal integer text; otherwise Integer.valueOf throws
			// NumberFormatException and the whole load fails.
			detailInfo.setTotalNumber(Integer.valueOf(chapterCount));
			detailInfo.setBookPrice(bookPrice);
			detailInfo.setBookCostType(bookCostType);
			detailInfo.setCpId(cpId);
			Element packageInfo = response.find("packageInfo");
			if (packageInfo != null) {
				detailInfo.setPackageInfopackageName(packageInfo
						.get("packageName"));
				detailInfo.setPackageInfopackagePrice(packageInfo
						.get("packagePrice"));
			}
			detailInfo.setIsSubscribe(response.get("isSubscribe"));
			// Chapters are read from under readDetail, not from the root. Each child wraps a
			// chapter element and is appended to detailInfo in reply order.
			Element list = el.find("chapterList");
			if (list != null && !list.isLeaf()) {
				List<Element> alBookInfo = list.getChildren();
				for (Element e : alBookInfo) {
					Element chapter = e.find("chapter");
					BookChapterInfo chapterinfo = new BookChapterInfo();
					String chapterName = chapter.get("chapterName");
					String chapterId = chapter.get("chapterId");
					String freeType = chapter.get("freeType");
					String chapterAddress = chapter.get("chapterAddress");
					String chapterPrice = chapter.get("price");
					chapterinfo.setChapterId(chapterId);
					chapterinfo.setChapterName(chapterName);
					chapterinfo.setFreeType(freeType);
					chapterinfo.setChapterAddress(chapterAddress);
					// A missing or empty price is stored as an empty string, so this path never
					// hands null to setChapterPrice.
					if (TextUtils.isEmpty(chapterPrice)) {
						chapterPrice = "";
					}
					chapterinfo.setChapterPrice(chapterPrice);
					detailInfo.addChapter(chapterinfo);
				}
			}

			Element userInfo = response.find("userInfo");
			// Each userInfo field is copied only when non-empty, so absent values leave the
			// matching ReadDetailInfo setters uncalled.
			if (userInfo != null && !userInfo.isLeaf()) {
				if (!TextUtils.isEmpty(userInfo.get("level"))) {
					detailInfo.setLevel(userInfo.get("level"));
				}
				if (!TextUtils.isEmpty(userInfo.get("status"))) {
					detailInfo.setStatus(userInfo.get("status"));
				}
				if (!TextUtils.isEmpty(userInfo.get("pkgId"))) {
					detailInfo.setMemberPkgId(userInfo.get("pkgId"));
				}
				if (!TextUtils.isEmpty(userInfo.get("pkgName"))) {
					detailInfo.setMemberPkgName(userInfo.get("pkgName"));
				}
			}
			if (!TextUtils.isEmpty(response.get("isSave"))) {
				detailInfo.setIsSave(response.get("isSave"));
			}
		}
		return detailInfo;
	}

	/**
	 * Thrown by getBookInfo with the reply code. Because it is non-static, it keeps a reference to
	 * the loader that threw it and can read that loader's xml field.
	 */
	public class Jump2MiguQuLoadException extends Exception {
		String mResultCode;
		Context mContext;
		String jumpAspirecnUrl;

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
		 * Returns true only when the code is 6666666 and the stored reply is non-empty and parses.
		 * In that case jumpAspirecnUrl is copied from the reply when present and otherwise stays
		 * null. Any other code returns false.
		 */
		public boolean jumpToMiguQu() {
			boolean canJump = false;
			if (!TextUtils.isEmpty(mResultCode)
					&& "6666666".equals(mResultCode)) {
				if (!TextUtils.isEmpty(mResultCode)) {
					if (!TextUtils.isEmpty(xml)) {
						Element rootElement = DomManager.parseData(xml);
						if (rootElement != null) {
							if (!TextUtils.isEmpty(rootElement
									.get("jumpAspirecnUrl"))) {
								setJumpAspirecnUrl(rootElement
										.get("jumpAspirecnUrl"));
							}
							canJump = true;
						}
					}
				} else {
					canJump = true;
				}
			}
			return canJump;
		}
	}
}
