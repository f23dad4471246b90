/*
 * Loads one page of a book's details and chapter list. The loader sends the content code, type 50,
 * a page size of 50 and its page number to a fixed endpoint. It then copies the bookDetail fields
 * and each chapter entry into a ReadDetailInfo. A code other than 20000 raises
 * DataloaderException, and an empty or unparseable body returns null.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDetailLoader extends BaseTaskLoader<ReadDetailInfo> {

    private static final String TAG = "CartoonDetailLoader";
    private Context context;
    private int pageNumber;
    /**
     * Sent as a string, so every request asks for 50 chapters per page.
     */
    private String pageSize = "50";
    private String contentId;

    /**
     * The page number is fixed for this loader, so loading another page needs a new instance.
     */
    public BookDetailLoader(Context ctx, int pageNumber, String contentId) {
        super(ctx);
        this.pageNumber = pageNumber;
        this.context = ctx;
        this.contentId = contentId;
    }

    @Override
    protected ReadDetailInfo loadInBackgroundImpl(boolean forceLoad) throws Exception {
        return getBook(context);
    }

    @Override
    protected void onReleaseData(ReadDetailInfo data) {

    }


    private ReadDetailInfo getBook(Context context) throws DataloaderException {
        String url = "http://203.0.113.14:8081/miguInterface/api/migu/fetchDetail";
        ReadDetailInfo info = null;
        Map<String, String> map = new HashMap<>();
        String contentType = "50";
        map.put("contentCode", contentId);
        map.put("contentType", contentType);
        map.put("pageSize", pageSize);
        // Concatenation turns the int into decimal text; for example, 2 becomes "2".
        map.put("pageNumber", pageNumber + "");
        String xml = NetManager.requestWithRawResult(context, url, map);
        Log.d(TAG, "Response XML--->  " + xml);
        if (!TextUtils.isEmpty(xml)) {
            Element element = DomManager.parseData(xml);
            if (null != element) {
                String code = element.get("code");
                if (!"20000".equals(code)) {
                    String msg = element.get("msg");
                    throw new DataloaderException(code, msg);
                }
                // The info object is created only after the code check passes, so a failed request
                // never returns a partial result.
                info = new ReadDetailInfo();
                Element bookElement = element.find("bookDetail");
                info.setBookId(bookElement.get("bookId"));
                info.setBookName(bookElement.get("bookName"));
                info.setBookImage(bookElement.get("bookImage"));
                info.setBookAuthor(bookElement.get("bookAuthor"));
                info.setBookDesc(bookElement.get("bookDesc"));
                info.setChapterNumber(bookElement.get("chapterNumber"));
                info.setFreeChapterNumber(bookElement.get("freeChapterNumber"));
                info.setBookPrice(bookElement.get("bookPrice"));
                info.setBookCostType(bookElement.get("bookCostType"));
                info.setCpId(bookElement.get("cpId"));
                Element chapterListElement = bookElement.find("chapterList");
                List<BookChapterInfo> chapterList = new ArrayList<>();
                // A missing or leaf chapterList still leaves an empty, non-null chapter list on
                // the result.
                if (chapterListElement != null && !chapterListElement.isLeaf()) {
                    for (Element e : chapterListElement.getChildren()) {
                        // Each list child wraps a BookChapterInfo element holding the chapter's
                        // id, name, free type, address and price, added in document order.
                        Element chapterElement = e.find("BookChapterInfo");
                        BookChapterInfo chapter = new BookChapterInfo();
                        chapter.setChapterId(chapterElement.get("chapterId"));
                        chapter.setChapterName(chapterElement.get("chapterName"));
                        chapter.setFreeType(chapterElement.get("freeType"));
                        chapter.setChapterAddress(chapterElement.get("chapterAddress"));
                        chapter.setChapterPrice(chapterElement.get("chapterPrice"));
                        chapterList.add(chapter);
                    }
                }
                info.setChapertList(chapterList);
            }
        }
        return info;
    }

}
