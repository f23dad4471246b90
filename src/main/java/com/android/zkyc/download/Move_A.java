package com.android.zkyc.download;

/**
 * 漫画缓存文件的编码：每个字节高低四位互换。互换两次还原，所以写缓存和读缓存都用 encrypt；
 * 按字节处理，与分块大小无关。
 */
public class Move_A {

	public static byte[] encrypt(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			int b = data[i] & 0xff;
			data[i] = (byte) ((b << 4) | (b >>> 4));
		}
		return data;
	}
}
