/*
 * Builds the payment request for an external pay service in two forms: a flat key-value string of
 * the fields to be signed, and an XML request document that carries those fields plus a digest
 * algorithm name and a ready-made signature. Both forms use the same company id, type 2, return
 * URL and notify URL constants, so changing a constant changes both outputs.
 */
package com.garvezo.openx.util;

import android.util.Log;
import android.util.Xml;

import com.garvezo.openx.ui.entity.ThirdPayInfo;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PayUtil {
    private static final String TAG = "PayUtil";
    public static final String URL_HOST = "https://pay.migu.cn/migupay";
    //开发者代码
    public static final String COMPANY_ID = "08";
    /**
     * Separators for getPaySignParam: _@_ joins a key to its value and _,_ joins one pair to the
     * next. Values are appended exactly as given.
     */
    public static final String SPLIT_KEYVALUE = "_@_";
    public static final String SPLIT_COMMA = "_,_";

    //支付结果返回这里
    public static final String RETURN_URL = "http://203.0.113.14:8081/miguInterface/api/migu/getBackXml";
    //支付结果通知地址
    public static final String NOTIFY_URL = "http://203.0.113.11:8060/acms/ThridPayNotifyServlet";

    /**
     * Produces key_@_value pairs joined by _,_ in a fixed order, with count fixed to 1 and type
     * fixed to 2, and no separator after the last pair. For example, transactionId T1 starts the
     * string as companyID_@_08_,_transactionId_@_T1_,_producatInfo_@_… and it ends with notifyUrl
     * and its value. A null argument is appended by StringBuilder as the text null.
     */
    public static String getPaySignParam(String transactionId, String productInfo,String totalPrice, String idEXT, String channelEXT) {
        StringBuilder sb = new StringBuilder();
        sb.append("companyID").append(SPLIT_KEYVALUE).append(COMPANY_ID).append(SPLIT_COMMA)
                .append("transactionId").append(SPLIT_KEYVALUE).append(transactionId).append(SPLIT_COMMA)
                .append("producatInfo").append(SPLIT_KEYVALUE).append(productInfo).append(SPLIT_COMMA)
                .append("count").append(SPLIT_KEYVALUE).append("1").append(SPLIT_COMMA)
                .append("totalPrice").append(SPLIT_KEYVALUE).append(totalPrice).append(SPLIT_COMMA)
                .append("idEXT").append(SPLIT_KEYVALUE).append(idEXT).append(SPLIT_COMMA)
                .append("type").append(SPLIT_KEYVALUE).append("2").append(SPLIT_COMMA)
                .append("channelEXT").append(SPLIT_KEYVALUE).append(channelEXT).append(SPLIT_COMMA)
                .append("returnUrl").append(SPLIT_KEYVALUE).append(RETURN_URL).append(SPLIT_COMMA)
                .append("notifyUrl").append(SPLIT_KEYVALUE).append(NOTIFY_URL);
        return sb.toString();
    }

    /**********************
     * 函数说明:创建请求xml文件
     * @param payInfo
     */
    public static String getMiguPayXml(ThirdPayInfo payInfo) throws IOException {
        // A null payInfo yields an empty string instead of an exception.
        if(payInfo == null) {
            return "";
        }
        String xmlStr;
        XmlSerializer serializer = Xml.newSerializer();  // 由android.util.Xml创建一个XmlSerializer实例
        StringWriter writer = new StringWriter();
        try
        {
            // 设置输出数据流
            serializer.setOutput(writer);
            // 写xml文档头
            serializer.startDocument("UTF-8", true);
            // 写根元素
            serializer.startTag(null, "request");

            //开发者代码
            serializer.startTag(null, "companyID");
            serializer.text(COMPANY_ID);
            serializer.endTag(null, "companyID");

            serializer.startTag(null, "transactionId");
            // The field order here differs from getPaySignParam: type comes before producatInfo,
            // and count is taken from payInfo instead of being fixed to 1.
            serializer.text(payInfo.getTransactionId());
            serializer.endTag(null, "transactionId");

            serializer.startTag(null, "type");
            serializer.text("2");
            serializer.endTag(null, "type");

            //产品信息
            serializer.startTag(null, "producatInfo");
            serializer.text(payInfo.getProducatInfo());
            serializer.endTag(null, "producatInfo");

            //数量
            serializer.startTag(null, "count");
            serializer.text(payInfo.getCount());
            serializer.endTag(null, "count");

            //总价
            serializer.startTag(null, "totalPrice");
            serializer.text(payInfo.getTotalPrice());
            serializer.endTag(null, "totalPrice");

            serializer.startTag(null, "idEXT");
            serializer.text(payInfo.getPayType());
            serializer.endTag(null, "idEXT");

            //支付渠道
            serializer.startTag(null, "channelEXT");
            serializer.text(payInfo.getChannelEXT());
            serializer.endTag(null, "channelEXT");


            //支付结果返回这里
            serializer.startTag(null, "returnUrl");
            serializer.text(RETURN_URL);
            serializer.endTag(null, "returnUrl");

            //支付结果通知地址
            serializer.startTag(null, "notifyUrl");
            serializer.text(NOTIFY_URL);
            serializer.endTag(null, "notifyUrl");

            // digestAlg is written as MD5, but no digest is computed here; the sign element takes
            // payInfo.getSign() as it is.
            serializer.startTag(null, "digestAlg");
            serializer.text("MD5");
            serializer.endTag(null, "digestAlg");


            //签名
            serializer.startTag(null, "sign");
            serializer.text(payInfo.getSign());
            serializer.endTag(null, "sign");

            //结束写根元素
            serializer.endTag(null, "request");
            //写完整个文档
            serializer.endDocument();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // 写的时候，可能会出现异常
            e.printStackTrace();
        }
        // StringWriter.close declares IOException, which is why this method declares it; closing a
        // StringWriter has no effect on the text already taken.
        xmlStr = writer.toString();

        Log.d(TAG, "xmlStr = " + xmlStr);
        // 关闭这个输出流
        writer.flush();
        writer.close();
        return xmlStr;
    }
}
