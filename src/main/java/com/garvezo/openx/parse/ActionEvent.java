/*
 * Turns an action string from a parsed layout, such as "page:home?id=3#title=ds.title", into a
 * click or touch listener on a view. The constructor splits the string at "?" into an action
 * prefix and "#"-separated key=value pairs, resolving "ds." references against a DataResource.
 * bindData can later refill those values from a row item, and bindIndex records a list position.
 * attachActionEvent gathers every pair, plus the view tag, the index and the action, into one
 * item, picks a listener by prefix and keeps that item as the final data. Each listener forwards
 * to the LayoutParser callback as a content switch, a page switch or a startActivity call with a
 * numeric type code.
 */
package com.garvezo.openx.parse;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garvezo.openx.manager.SimpleDownlManager;
import com.garvezo.openx.util.DataFieldUtil;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * clone copies the data holders, the final item and the action string, but shares the callback and
 * the page switcher.
 */
public class ActionEvent implements Cloneable{
    public static final String PAGE_JUMP_CURRENT = "pageJump";
    /**
     * Action prefix without the query part; attachActionEvent chooses the listener from this
     * prefix alone.
     */
    private String mActionStr = null;
    /**
     * Ordered key/value holders from the query part or from addDataFiled; it stays null until one
     * of them supplies a pair.
     */
    private LinkedList<DataHolder> mDataList = null;
    /**
     * Receives every listener event, and also supplies the download manager and takes the download
     * manager view.
     */
    private LayoutParser mActionCallback = null;
    /**
     * List position set by bindIndex. The default -1 means unbound: no "index" entry is added and
     * the page-switch listeners get -1.
     */
    private int mIndex = -1;
    /**
     * Item built by the last attachActionEvent call. It stays null until then, and also when the
     * action is "local:downloadBtn", because that branch sets nothing.
     */
    private DataFieldUtil.Item mFinalData = null;
    /**
     * When this is set before attachActionEvent, page-like actions switch pages inside this
     * switcher instead of calling onContentSwitch.
     */
    BaseInterface.PageSwitcherInterface mPageSwitchInterface = null;
    public ActionEvent(Context context,String actionStr,DataResource dataResource,LayoutParser callback){
        // index > 0 needs text before the "?". For "page:home?id=3#x=ds.apps" the action becomes
        // "page:home" and "id=3#x=ds.apps" is parsed. A leading "?" (index 0), or no "?" at all,
        // keeps the whole string as the action.
        int index = actionStr.indexOf("?");
        if(index > 0){
            // A trailing "?" yields no pairs and leaves mDataList null, but the action is still
            // trimmed.
            if(index < actionStr.length()-1){
                this.mDataList = parseDataList(actionStr.substring(index+1), dataResource);
            }
            this.setActionStr(actionStr.substring(0,index));
        }else{
            this.setActionStr(actionStr);
        }
        this.mActionCallback = callback;
        
    }
    
    
    
    /**
     * Refills holders whose template value starts with "ds." from a row item. "ds.title" is split
     * at its first dot only, so item.getValue("title") is looked up. The value is first reset to
     * the template, so a null item or an empty lookup falls back to the raw "ds.title" text rather
     * than keeping an earlier row's value.
     */
    public void bindData(DataFieldUtil.Item item){
        if(mDataList != null){
            for(DataHolder holder : mDataList){
                String name = holder.mKeyTemp.getValue();
                if(!TextUtils.isEmpty(name) && name.startsWith("ds.")){
                    holder.mValue = holder.mKeyTemp.getValue();
                    String [] keys = name.split("\\.",2);
                    if(keys != null && keys.length == 2 && item != null){
                        name = item.getValue(keys[1]);
                        if(!TextUtils.isEmpty(name)){
                            holder.mValue = name;
                        }
                    }
                }
            }
        }
    }
    
    public void attachTargetViewId(String viewId){
        if(!TextUtils.isEmpty(this.getActionStr())){//check the action of target
            if(this.getActionStr().startsWith("")){
                
            }
        }
    }
    
    public DataFieldUtil.Item getFinalData(){
        return this.mFinalData;
    }
    
    public void attachPageSwitchView(BaseInterface.PageSwitcherInterface instance){
        this.mPageSwitchInterface = instance;
    }
    
    /**
     * Matches only the "local:downloadBtn" prefix, for which attachActionEvent attaches no
     * listener.
     */
    public boolean isDownloadAction(){
    	return getActionStr().startsWith("local:downloadBtn");
    }
    
    /**
     * True for "local:download…" prefixes other than "local:downloadBtn", the same ones whose
     * branch in attachActionEvent registers the download manager view.
     */
    public boolean isDownloadManagerAction(){
    	return getActionStr().startsWith("local:download") && !getActionStr().startsWith("local:downloadBtn");
    }
    
    /**
     * Builds download details from the holders' current resolved values, read under the keys
     * contentid, downloadUrl, contenttype, packageName, name and logo. mActionCallback must be
     * non-null here.
     */
    public SimpleDownlManager.DownloadInfo getDownloadInfo(){
    	DataFieldUtil.Item item = new DataFieldUtil.Item();
    	if(mDataList != null){
    		for(DataHolder holder : mDataList){
    			item.put(holder.mKeyTemp.getKey(), holder.mValue);
    		}
    	}
    	SimpleDownlManager.DownloadInfo info = new SimpleDownlManager.DownloadInfo(item.getValue("contentid"), item.getValue("contentid"), item.getValue("downloadUrl"), item.getValue("contenttype"), item.getValue("packageName"), item.getValue("name"), item.getValue("logo"),mActionCallback.getDownloadManager());
    	return info;
    }
    
    
    /**
     * Appends a literal pair whose template and resolved value are the same, so bindData leaves it
     * unchanged unless the value starts with "ds."; the list is created on first use.
     */
    public void addDataFiled(String key,String value){
        DataHolder dataHolder = new DataHolder();
        dataHolder.mKeyTemp = new DataFieldUtil.KeyPair(key, value);
        dataHolder.mValue = value;
        if(mDataList == null){
            mDataList = new LinkedList<DataHolder>();
        }
        mDataList.add(dataHolder);
    }
    
    /**
     * Parses "k=v" entries separated by "#". Each entry is split at its first "=" only, so "u=a=b"
     * gives key "u" and value "a=b", and an entry with no "=" is dropped. Values that start with
     * "ds." are resolved against dataResource, which must then be non-null.
     */
    protected LinkedList<DataHolder> parseDataList( String datalist,DataResource dataResource){
        LinkedList<DataHolder> list = new LinkedList<DataHolder>();
        String [] entries = datalist.split("#");
        for(int i=0;i<entries.length;i++){
            String [] strKeyPair = entries[i].split("=",2);
            if(strKeyPair != null && strKeyPair.length == 2){
                DataHolder dataHolder = new DataHolder();
                dataHolder.mKeyTemp = new DataFieldUtil.KeyPair(strKeyPair[0], strKeyPair[1]);
                dataHolder.mValue = strKeyPair[1];
                // Two dot parts ("ds.apps") name a whole list, whose JSON text replaces both the
                // value and the template. Three parts ("ds.item.name") read one field of a named
                // item. Any other part count keeps the raw text.
                if(strKeyPair[1].startsWith("ds.")){
                    String [] temp = strKeyPair[1].split("\\.");
                    if(temp.length == 2){
                    	DataFieldUtil.DataList dList = dataResource.getList(temp[1]);
                    	if(dList != null){
                    		String dStr = dList.toJson().toString();
                    		dataHolder.mValue = dStr;
                    		dataHolder.mKeyTemp.putValue(dStr);
                    	}
                    }else if(temp.length == 3){
                        dataHolder.mValue = dataResource.getValueFromItem(temp[1], temp[2]);
                    }
                }
                list.add(dataHolder);
            }
        }
        return list;
    }
    
    
    /**
     * Call before attachActionEvent, which copies the index into the item and into the page-switch
     * listeners at attach time.
     */
    public void bindIndex(int index){
    	this.mIndex = index;
    }
    /**
     * The item gets every holder's key and resolved value, then "viewId" from the view's tag, then
     * "index" when bound, then "action". The tag must be non-null. Prefixes are tested in order
     * with startsWith, so a longer prefix must come before any shorter prefix it extends, as
     * "local:downloadBtn" comes before "local:download".
     */
    public void attachActionEvent(View targetView){
	    if(targetView == null){
	        throw new NullPointerException("actionEvent do not accept ActionEvent");
	    }
	    DataFieldUtil.Item item = new DataFieldUtil.Item();
	    if(this.mDataList!=null){
	        for(DataHolder holder : mDataList){
	            item.put(holder.mKeyTemp.getKey(), holder.mValue);
	        }
	    }
	    item.put("viewId", targetView.getTag().toString());
	    if(this.mIndex >= 0){
	        item.put("index", this.mIndex+"");
	    }
	    item.put("action", this.getActionStr());
	    // pageParams joins every entry gathered so far as key=value pairs separated by "#". It
	    // includes viewId, index and action, but not page or pageParams, which are added after it.
	    // page is the text after "page:", e.g. "home" for "page:home".
	    if(this.getActionStr().startsWith("page:")){
	        StringBuilder sb = new StringBuilder();
	        for(Iterator<DataFieldUtil.KeyPair> it = item.Iterator();it.hasNext();){
	            if(sb.length() > 0){
	                sb.append("#");
	            }
	            DataFieldUtil.KeyPair temp = it.next();
	            sb.append(temp.getKey()).append("=").append(temp.getValue());
	        }
	        item.put("page", this.getActionStr().substring(5));
	        item.put("pageParams", sb.toString());
	        View.OnTouchListener listener;
	        // With a page switcher attached, a tap switches to mIndex inside that switcher;
	        // otherwise the whole item goes to onContentSwitch.
	        if(this.mPageSwitchInterface != null ){
	            listener = new PageCurrentSwitchTouchListener(mPageSwitchInterface,item,mIndex);
	        }else{
	            listener = new PageSwitchTouchListener(item);
	        }
	        this.mFinalData = item;
	        targetView.setOnTouchListener(listener);
	    }else if(this.getActionStr().startsWith("local:friendList")){
	        View.OnTouchListener listener;
            if(this.mPageSwitchInterface != null ){
                listener = new PageCurrentSwitchTouchListener(mPageSwitchInterface,item,mIndex);
            }else{
                listener = new PageSwitchTouchListener(item);
            }
            this.mFinalData = item;
            targetView.setOnTouchListener(listener);
    	}else if(this.getActionStr().startsWith("local:live")){//直播点击事件
    		View.OnTouchListener listener;
    		if(this.mPageSwitchInterface != null ){
    			listener = new PageCurrentSwitchTouchListener(mPageSwitchInterface,item,mIndex);
    		}else{
    			listener = new PageSwitchTouchListener(item);
    		}
    		this.mFinalData = item;
    		targetView.setOnTouchListener(listener);
    	}else if(this.getActionStr().startsWith("local:my")){
    		View.OnTouchListener listener;
    		if(this.mPageSwitchInterface != null ){
    			listener = new PageCurrentSwitchTouchListener(mPageSwitchInterface,item,mIndex);
    		}else{
    			listener = new PageSwitchTouchListener(item);
    		}
    		this.mFinalData = item;
    		targetView.setOnTouchListener(listener);
    	}else if(this.getActionStr().startsWith("local:vip")){
    		View.OnTouchListener listener;
    		if(this.mPageSwitchInterface != null ){
    			listener = new PageCurrentSwitchTouchListener(mPageSwitchInterface,item,mIndex);
    		}else{
    			listener = new PageSwitchTouchListener(item);
    		}
    		this.mFinalData = item;
    		targetView.setOnTouchListener(listener);
    	}else if(this.getActionStr().startsWith("local:ZXKF")){
    		View.OnTouchListener listener;
    		if(this.mPageSwitchInterface != null ){
    			listener = new PageCurrentSwitchTouchListener(mPageSwitchInterface,item,mIndex);
    		}else{
    			listener = new PageSwitchTouchListener(item);
    		}
    		this.mFinalData = item;
    		targetView.setOnTouchListener(listener);
    	}else if(this.getActionStr().startsWith("wapurl:")){
            // replace removes every occurrence of the prefix, and the rest of the action travels
            // under "url" to startActivity with WEB_TYPE.
            String url = this.getActionStr().replace("wapurl:", "");
            item.put("url",url);
            View.OnClickListener listener = new WebSwitchListener(item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if (this.getActionStr().startsWith("wapsso:")) {
            // Same url extraction, but opened with H5_WEB_TYPE. The next two variants also add a
            // "zwh" or "sso_no_login" marker to the item.
            String url = this.getActionStr().replace("wapsso:", "");
            item.put("url",url);
            View.OnClickListener listener = new H5WebSwitchListener(item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if (this.getActionStr().startsWith("ssozwh5:")) {
            String url = this.getActionStr().replace("ssozwh5:", "");
            item.put("url",url);
            item.put("zwh", "zwh");
            View.OnClickListener listener = new H5WebSwitchListener(item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if (this.getActionStr().startsWith("wapssonologin:")) {
            String url = this.getActionStr().replace("wapssonologin:", "");
            item.put("url",url);
            item.put("sso_no_login","true");
            View.OnClickListener listener = new H5WebSwitchListener(item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:slideLeft")){
            // Slide-left and search use click listeners, while back and go-to-top below use the
            // touch listener with its movement threshold.
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_SLIDELEFT,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:back")){
            View.OnTouchListener listener = new LocalSwitchTouchListener(LOCAL_TYPE_BACK,item);
            this.mFinalData = item;
            targetView.setOnTouchListener(listener);
        }else if(this.getActionStr().startsWith("local:gotoTop")){
            View.OnTouchListener listener = new LocalSwitchTouchListener(LOCAL_TYPE_GOTOTOP,item);
            this.mFinalData = item;
            targetView.setOnTouchListener(listener);
        }else if(this.getActionStr().startsWith("local:downloadBtn")){
        	
        }else if(this.getActionStr().startsWith("local:search")){
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_SEARCH,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:download")){
            // Registers this view with the callback as the download manager view before the click
            // listener is attached.
            this.mActionCallback.setDownloadManagerView(targetView);
        	View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_DOWNLOAD,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:gameDetail")){
            // Most detail actions add a fixed content_type code next to their type constant, e.g.
            // "local:gameDetail" sends LOCAL_TYPE_GAMEDETAIL (3) with content_type "10". Music
            // detail, order, animation, wallpaper, pictureView and inerraticDetail add none.
            item.put("content_type", "10");
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_GAMEDETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:musicDetail")){
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_MUSICDETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:albumDetail")){
            item.put("content_type", "21");
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_ALBUMDETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:bookDetail")){
            item.put("content_type", "50");
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_BOOKDETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:videoDetail")){
            item.put("content_type", "30");
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_VIDEODETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:comicDetail")){
            item.put("content_type", "40");
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_COMICDETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:varietyDetail")){
            item.put("content_type", "31");
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_VARIETYDETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:cartoonDetail")){
            item.put("content_type", "41");
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_CARTOON_DETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:order")){
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_PACKAGE_DETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:animationDetail")){
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_ANIMATION_DETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:wallpaper")){
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_WALLPAGER_DETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:pictureView")){
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_SINGLE_IMAGE_DETAIL,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:inerraticDetail")){
            View.OnClickListener listener = new LocalSwitchListener(LOCAL_TYPE_ATLAS,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else if(this.getActionStr().startsWith("local:commonDetail")){
            // Chooses the type from the data's "contenttype" value, e.g. "41" gives
            // LOCAL_TYPE_CARTOON_DETAIL (9) with content_type "41". An unknown or missing value
            // leaves localType at -1 and adds no content_type, and the listener is still attached.
            String type = item.getValue("contenttype");
            int localType = -1;
            if("10".equals(type)){
                localType = LOCAL_TYPE_GAMEDETAIL;
                item.put("content_type", "10");
            }else if("20".equals(type)){
                localType = LOCAL_TYPE_MUSICDETAIL;
                item.put("content_type", "20");
            }else if("30".equals(type)){
                localType = LOCAL_TYPE_VIDEODETAIL;
                item.put("content_type", "30");
            }else if("41".equals(type)){
                localType = LOCAL_TYPE_CARTOON_DETAIL;
                item.put("content_type", "41");
            }else if("40".equals(type)){
                localType = LOCAL_TYPE_COMICDETAIL;
                item.put("content_type", "40");
            }else if("50".equals(type)){
                localType = LOCAL_TYPE_BOOKDETAIL;
                item.put("content_type", "50");
            }else if("60".equals(type)){
                localType = LOCAL_TYPE_ATLAS;
                item.put("content_type", "60");
            }else if("31".equals(type)){
                localType = LOCAL_TYPE_VARIETYDETAIL;
                item.put("content_type", "31");
            }
            View.OnClickListener listener = new LocalSwitchListener(localType,item);
            this.mFinalData = item;
            targetView.setOnClickListener(listener);
        }else{
            // Any other prefix reaches startActivity as LOCAL_TYPE_OTHER_ACTION, with the full
            // action string in the item under "action".
            View.OnTouchListener listener = new LocalSwitchTouchListener(LOCAL_TYPE_OTHER_ACTION,item);
            item.put("action", this.getActionStr());
            this.mFinalData = item;
            targetView.setOnTouchListener(listener);
        }
    }
    
    public String getActionStr() {
        return mActionStr;
    }
    
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener{   
        @Override  
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;  
        }  
    }  
    
    /**
     * After a completed tap, hands the whole item to onContentSwitch; it does nothing when no
     * callback is set.
     */
    private class PageSwitchTouchListener extends BaseTouchListener{
        DataFieldUtil.Item mData = null;
        private PageSwitchTouchListener(DataFieldUtil.Item data){
            this.mData = data;
        }
        
        @Override
        public void onTouchComplete(View v) {
            if(mActionCallback != null){
                mActionCallback.onContentSwitch(v, this.mData);
            }
        }
    }
    
    private class PageSwitchListener implements View.OnClickListener{
        DataFieldUtil.Item mData = null;
        private PageSwitchListener(DataFieldUtil.Item data){
            this.mData = data;
        }
        
        @Override
        public void onClick(View v) {
            if(mActionCallback != null){
                mActionCallback.onContentSwitch(v, this.mData);
            }
        }
    }
    
    private class WebSwitchListener implements View.OnClickListener{
        DataFieldUtil.Item mData = null;
        private WebSwitchListener(DataFieldUtil.Item data){
            this.mData = data;
        }
        
        @Override
        public void onClick(View v) {
            mActionCallback.startActivity(v, WEB_TYPE,this.mData);
        }
    }
    
    private class H5WebSwitchListener implements View.OnClickListener {
        DataFieldUtil.Item mData = null;

        private H5WebSwitchListener(DataFieldUtil.Item data) {
            this.mData = data;
        }

        @Override
        public void onClick(View v) {
            mActionCallback.startActivity(v, H5_WEB_TYPE, this.mData);
        }
    }
    
    /**
     * The click and touch variants both hold a type constant and the item, and pass both to
     * startActivity.
     */
    private class LocalSwitchListener implements View.OnClickListener{
        int mType = 0;
        DataFieldUtil.Item mData = null;
        private LocalSwitchListener(int type,DataFieldUtil.Item data){
            this.mData = data;
            this.mType = type;
        }        
        @Override
        public void onClick(View v) {
            mActionCallback.startActivity(v, mType,this.mData);
        }
    }
    
    private class LocalSwitchTouchListener extends BaseTouchListener{
        int mType = 0;
        DataFieldUtil.Item mData = null;
        private LocalSwitchTouchListener(int type,DataFieldUtil.Item data){
            this.mData = data;
            this.mType = type;
        }        
        @Override
        public void onTouchComplete(View v) {
            mActionCallback.startActivity(v, mType,this.mData);
        }
    }
    
    /**
     * Switches to mIndex in the given switcher instead of passing the item, which is exposed only
     * through getPageData.
     */
    public class PageCurrentSwitchListener implements View.OnClickListener{
        DataFieldUtil.Item mData = null;
        BaseInterface.PageSwitcherInterface mInstance = null;
        int mIndex = 0;
        private PageCurrentSwitchListener(BaseInterface.PageSwitcherInterface instance,DataFieldUtil.Item data,int index){
            this.mData = data;
            this.mInstance = instance;
            this.mIndex = index;
        }
        public DataFieldUtil.Item getPageData(){
            return this.mData;
        }
        @Override
        public void onClick(View v) {
            if(mActionCallback != null){
                mActionCallback.onPageSwitch(mInstance, mIndex);
            }
        }
    }
    
    public class PageCurrentSwitchTouchListener extends BaseTouchListener{
        DataFieldUtil.Item mData = null;
        BaseInterface.PageSwitcherInterface mInstance = null;
        int mIndex = 0;
        private PageCurrentSwitchTouchListener(BaseInterface.PageSwitcherInterface instance,DataFieldUtil.Item data,int index){
            this.mData = data;
            this.mInstance = instance;
            this.mIndex = index;
        }
        public DataFieldUtil.Item getPageData(){
            return this.mData;
        }
        @Override
        public void onTouchComplete(View v) {
            if(mActionCallback != null){
                mActionCallback.onPageSwitch(mInstance, mIndex);
            }
        }
    }

    public void setActionStr(String actionStr) {
        this.mActionStr = actionStr;
    }
    
    /**
     * Pairs the template from the action string (the key plus its raw value) with the resolved
     * value that attachActionEvent and getDownloadInfo read.
     */
    class DataHolder implements Cloneable{
        DataFieldUtil.KeyPair mKeyTemp;
        String mValue;
		@Override
		public Object clone() throws CloneNotSupportedException {
			// super.clone copies references, so the key pair is cloned separately; the value
			// string is copied only when it is non-empty.
			DataHolder holder = (DataHolder) super.clone();
			if(mKeyTemp != null){
				holder.mKeyTemp = (DataFieldUtil.KeyPair) mKeyTemp.clone();
			}
			if(!TextUtils.isEmpty(mValue)){
				holder.mValue = new String(mValue);
			}
			return holder;
		}
		
    }



	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the callback, the page switcher and the index, so they are shared. At
		// this point event.mFinalData still points to this object's item, so cloning it gives the
		// copy its own item.
		ActionEvent event = (ActionEvent) super.clone();
		if(this.mFinalData != null){
			event.mFinalData = (DataFieldUtil.Item) event.mFinalData.clone();
		}
		if(this.mDataList != null){
			LinkedList<DataHolder> values = new LinkedList<DataHolder>();
			for(DataHolder holder:mDataList){
				values.add((DataHolder) holder.clone());
			}
			event.mDataList = values;
		}
		if(!TextUtils.isEmpty(mActionStr)){
			event.mActionStr = new String(this.mActionStr);
		}
		return event;
	}
	
	/**
	 * Dims the view to half alpha on press and restores it on up, cancel or outside.
	 * onTouchComplete fires on up only if the finger moved less than 20 pixels on both axes from
	 * the down point. For example, down at (100,100) and up at (115,90) fires, but up at (125,100)
	 * does not. Every event returns true, so the view's own touch handling, and any click listener
	 * on it, never runs.
	 */
	private abstract class BaseTouchListener implements View.OnTouchListener{
        float x,y;
        float dx,dy;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ViewCompat.setAlpha(v, 0.5f);
                    this.x = event.getX();
                    this.y = event.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:  
                case MotionEvent.ACTION_OUTSIDE:  
                {
                    ViewCompat.setAlpha(v, 1f);
                    break;
                }  
                case MotionEvent.ACTION_UP:  
                {
                    ViewCompat.setAlpha(v, 1f);
                    this.dx = Math.abs(event.getX()-x);  
                    this.dy = Math.abs(event.getY()-y); 
                    if(dx < 20 && dy < 20 ){
                        this.onTouchComplete(v);
                    }
                }
            }  
            return true;
        }
        
        public abstract void onTouchComplete(View v);
    }
	/**
	 * Type codes that the listeners above pass to startActivity as its second argument.
	 */
	public static final int LOCAL_TYPE_SEARCH = 0;
	public static final int LOCAL_TYPE_SLIDELEFT = 1;
	public static final int LOCAL_TYPE_DOWNLOAD = 2;
	public static final int LOCAL_TYPE_GAMEDETAIL = 3;
	public static final int LOCAL_TYPE_MUSICDETAIL = 4;
	public static final int LOCAL_TYPE_ALBUMDETAIL = 5;
	public static final int LOCAL_TYPE_BOOKDETAIL = 6;
	public static final int LOCAL_TYPE_VIDEODETAIL = 7;
	public static final int LOCAL_TYPE_COMICDETAIL = 8;
	public static final int LOCAL_TYPE_CARTOON_DETAIL = 9;
	public static final int LOCAL_TYPE_ANIMATION_DETAIL = 10;
	public static final int LOCAL_TYPE_PACKAGE_DETAIL = 11;
	public static final int LOCAL_TYPE_WALLPAGER_DETAIL = 13;
	public static final int LOCAL_TYPE_SINGLE_IMAGE_DETAIL = 14;
	public static final int LOCAL_TYPE_ATLAS = 21;
	public static final int LOCAL_TYPE_BACK = 22;
	public static final int LOCAL_TYPE_COMMUNITY = 21;
	public static final int LOCAL_TYPE_GOTOTOP = 25;
    public static final int LOCAL_TYPE_OTHER_ACTION = 20;
    public static final int LOCAL_TYPE_VARIETYDETAIL = 31;
    
    /**
     * Type codes for the two web-page listeners.
     */
    public static final int WEB_TYPE = 15;
    public static final int H5_WEB_TYPE = 16;
    
    public static final String DATA_FIELD_INDEX = "index";
    
    public static final int ACTION_TYPE_START_EVENT_NONE = -1;
    public static final int ACTION_TYPE_START_EVENT_DOWNLOAD = 1;
    
}
