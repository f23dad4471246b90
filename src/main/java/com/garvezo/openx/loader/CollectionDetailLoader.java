/*
 * Loads one page of the user's collection list. getCollectionBean sends the content type, page
 * size, page number and a deleted-item count to a listing service. It parses the XML reply into a
 * CollectionInfo holding the total count and one CollectionBean per entry. Element names come from
 * constants in CollectionBean and CollectionInfo. Codes other than "20000" throw a
 * DataloaderException with the server message, and an empty or unparseable reply gives null.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.CollectionBean;
import com.garvezo.openx.bean.CollectionInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionDetailLoader extends BaseTaskLoader<CollectionInfo> {

    private int mPageIndex;

    private int mPageSize;

    private Context mContext;

    private String mContentType;

    /**
     * Sent unchanged as the deletedSize parameter with every page request.
     */
    private int mDeleteSize;

    public CollectionDetailLoader(Context context, String contentType, int pageIndex, int pageSize,
            int deleteSize) {
        super(context);
        this.mPageIndex = pageIndex;
        this.mPageSize = pageSize;
        this.mContext = context;
        this.mContentType = contentType;
        this.mDeleteSize = deleteSize;

    }

    @Override
    protected CollectionInfo loadInBackgroundImpl(boolean arg0) throws Exception {
        // Delegates to getCollectionBean; the boolean argument is ignored.
        return getCollectionBean(mContext);
    }

    @Override
    protected void onReleaseData(CollectionInfo arg0) {

    }

    private static final String TAG = "VideoDetailLoader";

    /**
     * All int inputs are sent as decimal strings. For example, pageIndex 1, pageSize 20 and
     * deleteSize 0 become "1", "20" and "0".
     */
    private CollectionInfo getCollectionBean(Context context) throws DataloaderException {
        CollectionInfo collectionInfo = null;
        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("contentType", mContentType);
        paramValues.put("pageSize", mPageSize + "");
        paramValues.put("pageNumber", mPageIndex + "");

        paramValues.put("deletedSize", mDeleteSize + "");

        String requestUrl = "http://203.0.113.14:8081/miguInterface/api/service/listCollection";
        String xml = NetManager.requestWithRawResult(context, requestUrl, paramValues);
        Log.d(TAG, "Response XML--->  " + xml);
        if (!TextUtils.isEmpty(xml)) {
            Element response = DomManager.parseData(xml);
            if (response != null) {
                String status = response.get("code");
                if (!"20000".equals(status)) {
                    String resultMessage = response.get("msg");
                    throw new DataloaderException(status, resultMessage);
                }

                collectionInfo = new CollectionInfo();
                // The count is set before the entries are parsed, so it is present even when the
                // page holds none.
                collectionInfo.setCounts(response.get(CollectionInfo.COLLECTION_COUNTS));
                List<CollectionBean> bookList = new ArrayList<CollectionBean>();
                Element book = response.find(CollectionBean.COLLECTIONS);
                // When the collections element is missing or has no children, setCollectionList is
                // never called and the list keeps whatever CollectionInfo holds by default;
                // callers must allow for that.
                if (book != null) {
                    if (!book.isLeaf()) {
                        for (Element e : book.getChildren()) {
                            CollectionBean collectionBean = new CollectionBean();
                            // Each child wraps a single collection element whose fields fill one
                            // bean. Two children give two beans, in document order.
                            Element chapterInfo = e.find(CollectionBean.COLLECTION);
                            collectionBean.setContentId(chapterInfo.get(CollectionBean.COLLECTION_CONTENTID));
                            collectionBean.setId(chapterInfo.get(CollectionBean.COLLECTION_ID));
                            collectionBean.setImageurl(chapterInfo.get(CollectionBean.COLLECTION_ICON));
                            collectionBean.setPackageIcon(chapterInfo
                                    .get(CollectionBean.COLLECTION_PACKAGEICON));
                            collectionBean.setPackageId(chapterInfo
                                    .get(CollectionBean.COLLECTION_PACKAGEID));
                            collectionBean.setTitle(chapterInfo.get(CollectionBean.COLLECTION_NAME));
                            collectionBean.setType(chapterInfo.get(CollectionBean.COLLECTION_TYPE));
                            collectionBean.setAuthor(chapterInfo.get(CollectionBean.COLLECTION_AUTHOR));
                            collectionBean.setSummary(chapterInfo.get(CollectionBean.COLLECTION_SUMMARY));
                            collectionBean.setContentSetId(chapterInfo
                                    .get(CollectionBean.COLLECTION_CONTENTSET_ID));
                            bookList.add(collectionBean);
                        }
                        // Called once, after the loop has built the whole page.
                        collectionInfo.setCollectionList(bookList);
                    }
                }

            }

        }
        return collectionInfo;
    }

}
