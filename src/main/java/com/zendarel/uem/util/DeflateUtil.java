/*
 * Deflate-compresses a byte array in one pass, falling back to the input when compression fails.
 */
package com.zendarel.uem.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public final class DeflateUtil {
	
	/**
	 * 压缩数据，出错时返回原数据
	 */
	public static byte[] compress(byte[] data) {

		Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(data);
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            // Takes up to 1024 compressed bytes per round; finish() above is what lets finished()
            // turn true once all input has been flushed.
            while (!compresser.finished()) {
                int count = compresser.deflate(buf);
                bos.write(buf, 0, count);
            }
            // Replaced only after the full output is collected; if an exception comes first, the
            // original uncompressed array is returned.
            data = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Frees the deflater's native memory; the deflater must not be used after this call.
        compresser.end();
        return data;
	}
}
