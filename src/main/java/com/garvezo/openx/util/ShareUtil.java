/*
 * Holds the ids used for third-party sharing and fills them from a bundled assets text file, one
 * entry per line; init must run before the id fields are read, since each starts empty. The
 * redirect address and permission scope are fixed constants.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ShareUtil {
	
	public static String WX_SHARE_ID ="";
	
	public static String QQ_SHARE_ID ="";
	
	public static String WB_SHARE_ID ="";
	
	public static String MIGU_QINGONG_APPID = "";
	
	public static String MIGU_QINGONG_APPKEY = "";
	
	public static String MIGU_QINGONG_CHANNERID = "";
	
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	
	public static final String SCOPE = 
			"email,"
			+ "direct_messages_read,"
			+ "direct_messages_write,"
			+ "friendships_groups_read,"
			+ "friendships_groups_write,"
			+ "statuses_to_me_read,"
			+ "friendships_groups_read,"
			+ "friendships_groups_write,"
			+ "statuses_to_me_read,"
			+ "invitation_write";

	/**
	 * Reads the share ids from the assets config, one entry per line.
	 */
	public static void init(Context context){
		byte[] content = FileUtil.readFileFromAssets(context, "open_config/share.txt");
		if(content != null){
		
			InputStream stream = null;
			DataInputStream streamIO = null;
			try {
				stream = new ByteArrayInputStream(content);
				StringBuffer sBuffer = new StringBuffer();
				streamIO = new DataInputStream(stream);
				String strLine = null;
				// Each line gets a trailing underscore, so lines "a,x", "b", "c" become
				// "a,x_b_c_", which split turns into three entries because the trailing empty
				// piece is dropped; an underscore inside a line would split that line in two.
				while ((strLine = streamIO.readLine()) != null) {
					sBuffer.append(strLine + "_");
				}
				String[] shareId = sBuffer.toString().split("_");
				String wx = null;
				String qq = null;
				String wb = null;
				String miguqingong = null;
				// Only three or four entries are accepted; any other count leaves wx, qq and wb
				// null, and the method returns with the fields unchanged.
				if(shareId != null && shareId.length==3){
					 wx = new String(shareId[0]
								.getBytes(), "UTF-8");
					 qq = new String(shareId[1]
								.getBytes(), "UTF-8");
					 wb = new String(shareId[2]
								.getBytes(), "UTF-8");
				}else if(shareId != null && shareId.length==4){
					 wx = new String(shareId[0]
								.getBytes(), "UTF-8");
					 qq = new String(shareId[1]
								.getBytes(), "UTF-8");
					 wb = new String(shareId[2]
								.getBytes(), "UTF-8");
					 miguqingong = new String(shareId[3]
								.getBytes(), "UTF-8");
				}
				// An empty entry, such as one from a blank line, also aborts before any field is
				// changed.
				if(TextUtils.isEmpty(wx)||TextUtils.isEmpty(qq)||TextUtils.isEmpty(wb)){
					return;
				}
				// Only the text before the first comma of each entry is kept, so "a,x" stores "a".
				WX_SHARE_ID = wx.split(",")[0];
				QQ_SHARE_ID = qq.split(",")[0];
				WB_SHARE_ID = wb.split(",")[0];
				if(!TextUtils.isEmpty(miguqingong)){
					// The fourth entry must hold at least three comma-separated parts, taken as
					// id, key and channel in that order.
					String[] arg = miguqingong.split(",");
					MIGU_QINGONG_APPID = arg[0];
					MIGU_QINGONG_APPKEY = arg[1];
					MIGU_QINGONG_CHANNERID = arg[2];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if (streamIO != null) {
						streamIO.close();
					}
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
