/*
 * Collects names of HTTP request parameters as string constants, with no behavior. Several
 * constants share a value: KEY_WORD and KEYWORD both give "keyword", PAGE_SIZE and PAGESIZE give
 * "pageSize", PAGE_NUMBER and PAGENUMBER give "pageNumber", CONTENT_TYPE and CONTENTTYPE give
 * "contentType", and COLLECTION_CONTENTSET_ID and CONTENT_SET_ID give "contentSetId", so changing
 * one value leaves its twin as it was. TOKEN_TYPE is sent as plain "type", and SESSION_ID is all
 * lowercase, "sessionid", unlike FieldName.SESSION_ID.
 */
package com.garvezo.openx.util;

/**
 * @description  The ParamPool of HTTP request parameters
 */


public class HttpParams {

	/**
	 *REQ
	 */
	public static final String REQ = "req";

	/**
	 *Act
	 */
	public static final String ACT = "act";
	/**
	 *imsi
	 */
	public static final String IMSI = "imsi";
	/**
	 *imei
	 */
	public static final String IMEI = "imei";
	/**
	 *apiVersion
	 */
	public static final String API_VERSION = "apiVersion";
	/**
	 *appType
	 */
	public static final String APP_TYPE = "appType";
	/**
	 *appId
	 */
	public static final String APP_ID = "appId";
	/**
	 *uid
	 */
	public static final String UID = "uid";
	/**
	 *TOKEN
	 */
	public static final String TOKEN = "token";

	/**
	 *TOKEN_TYPE
	 */
	public static final String TOKEN_TYPE = "type";

	/**
	 *signer
	 */
	public static final String SIGNER = "signer";
	/**
	 *ChannelId
	 */
	public static final String CHANNEL_ID = "channelCode";
	/**
	 *contentId
	 */
	public static final String CONTENT_ID = "contentCode";
	/**
	 *promotionId
	 */
	public static final String PROMOTION_ID = "promotionId";
	
    /**
     *chapterCode
     */
    public static final String CHAPTER_CODE = "chapterCode";
	
	/**
	 *Amount
	 */
	public static final String AMOUNT = "amount";

	/**
	 *KeyWord
	 */
	public static final String KEY_WORD = "keyword";

	/**
	 *COLLECTION_CONTENTSET_ID
	 */
	public static final String COLLECTION_CONTENTSET_ID = "contentSetId";

	/**
	 *COLLECTION_ID
	 */
	public static final String COLLECTION_ID = "ids";

	/**
	 *COLLECTION_ISSAVE
	 */
	public static final String COLLECTION_ISSAVE = "isSave";
	
	/**
	 *COLLECTION_DELETE_SIZE
	 */
	public static final String COLLECTION_DELETE_SIZE = "deletedSize";

	/**
	 *keyword
	 */
	public static final String KEYWORD = "keyword";
	
	/**
	 *CONTENT_TYPE
	 */
	public static final String CONTENT_TYPE = "contentType";
	
	/**
	 *suggestion
	 */
	public static final String SUGGESTION = "suggestion";
	
	/**
	 *sortGoodsNum
	 */
	public static final String SORTGOODSNUM = "sortGoodsNum";
	
	/**
	 * Parameter name "channelType", distinct from CHANNEL_ID, whose value is "channelCode".
	 */
	public static final String CHANNELTYPE = "channelType";
	
	/**
	 *pageIndex
	 */
	public static final String PAGE_INDEX = "pageIndex";
	/**
	 *pageSize
	 */
	public static final String PAGE_SIZE = "pageSize";
	
	/**
	 *pageNumber
	 */
	public static final String PAGE_NUMBER = "pageNumber";
	/**
	 *firstCount
	 */
	public static final String FIRST_COUNT = "firstCount";

	/**
	 *MONTH
	 */
	public static final String MONTH = "month";
	/**
	 *MIXED
	 */
	public static final String MIXED = "mixed";
	
	/**
	 *ISCHANGE
	 */
	public static final String ISCHANGE = "isChange";
	
	/**
	 *MS
	 */
	public static final String MS = "ms";
	/**
	 *CONTENT_SET_ID
	 */
	public static final String CONTENT_SET_ID = "contentSetId";
	/**
	 *CONTENTID
	 */
	public static final String CONTENTID = "contentId";
	/**
	 *CONTENTTYPE
	 */
	public static final String CONTENTTYPE = "contentType";
	/**
	 *PKGID
	 */
	public static final String PKGID = "pkgId";
	
	/**
	 *MSUCINUMBER
	 */
	public static final String MSUCINUMBER = "musicNumber";
	
	
	/**
	 *SOURCEID
	 */
	public static final String SOURCEID = "sourceId";
	
	/**
	 *PACKAGEID
	 */
	public static final String PACKAGEID = "packageId";
	
	/**
	 *PLATFORM
	 */
	public static final String PLATFORM = "platform";
	
	/**
	 *PAGESIZE
	 */
	public static final String PAGESIZE = "pageSize";
	
	/**
	 *PAGENUMBER
	 */
	public static final String PAGENUMBER = "pageNumber";
	
	/**
	 *sessionid
	 */
	public static final String SESSION_ID = "sessionid";
     /**
      * Same value as FieldName.TYPE, "actionType".
      */
     public static final String ACTION_TYPE = "actionType";
	 /**
	  * Same value as DataFieldUtil.FIELD_ID, "id", the tag from which Item and DataList read their
	  * ids.
	  */
	 public static final String ID = "id";
}
