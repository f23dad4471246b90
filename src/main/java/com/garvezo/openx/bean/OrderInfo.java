/*
 * Groups the key names and subscription state values for order data with four small nested holders
 * that expose public fields. QueryOrderBean carries one package's query result, its subscription
 * state and a lazily created list of IconHolder entries; UnOrderBean and OrderBean each carry a
 * return code and message.
 */
package com.garvezo.openx.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderInfo {

    public static final String TAG_PACKAGE = "package";

    public static final String PRODUCT_ID = "productId";
    public static final String PACKAGE_ID = "packageId";
    /**
     * ORDER_NMAE through ORDER_PRICE use the same values as GameInfo's PACKAGENAME through
     * PACKAGEPRICE, and ORDER_STATE equals GameInfo.ISSUBSCRIBE.
     */
    public static final String ORDER_NMAE = "packageName";
    public static final String ORDER_DES = "packageDesc";
    public static final String ORDER_NUMBER = "packageNumber";
    public static final String ORDER_ICON = "packagePic";
    public static final String ORDER_PRICE = "packagePrice";

    public static final String ORDER_STATE = "isSubscribe";
    public static final String ORDER_TID = "tid";
    public static final String ORDER_TRANSID = "transId";
    public static final String ORDER_PRIVILEGE_LIST = "contentList";
    public static final String ORDER_PRIVILEGE_NAME = "contentName";
    public static final String ORDER_PRIVILEGE_CONTENTID = "contentCode";
    public static final String ORDER_PRIVILEGE_TYPE = "contentType";
    public static final String ORDER_PRIVILEGE_PIC = "contentPic";
    public static final String CHANNEL_ID = "channelId";
    public static final String PASSID = "passId";


    /**
     * State values are strings, so they must be compared with equals; unknown is "0" rather than a
     * third word.
     */
    public static final String STATE_SUBSCRIBED = "true";
    public static final String STATE_UN_SUBSCRIBE = "false";
    public static final String STATE_UNKNOWN = "0";


    public static class QueryOrderBean {
        public String iconUrl;
        public String orderTitle;
        public String orderIntroduce;
        public String orderPrice;
        public String orderNumber;
        /**
         * Null until putShot adds the first holder.
         */
        public List<IconHolder> iconHolders;

        /**
         * Starts as STATE_UNKNOWN, so an unset state is distinguishable from both subscribed and
         * unsubscribed.
         */
        public String mSubscribeState = STATE_UNKNOWN;

        public String tid;
        public String transId;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTransId() {
            return transId;
        }

        public void setTransId(String transId) {
            this.transId = transId;
        }
        
        /**
         * Appends one holder, creating the list on first use; null and duplicate holders are
         * appended as given.
         */
        public void putShot(IconHolder iconHolder) {
            if (iconHolders == null) {
                iconHolders = new ArrayList<IconHolder>();
            }
            iconHolders.add(iconHolder);
        }
    }

    /**
     * UnOrderBean and OrderBean have identical fields but are separate types, so one cannot be
     * passed where the other is expected.
     */
    public static class UnOrderBean {
        public String returnCode;
        public String returnMsg;
    }

    public static class OrderBean{
        public String returnCode;
        public String returnMsg;
    }

    public static class IconHolder {
        public String contentType;
        public String contendCode;
        public String name;
        public String url;
    }
}
