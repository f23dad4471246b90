/*
 * Reads an image from the cache directory, passes its bytes through Move_A.encrypt chunk by chunk,
 * and decodes the result into a Bitmap, at quarter scale for previews. It also paints a
 * placeholder bitmap with a page number and a loading or failure caption, sized from the target
 * rectangle.
 */
package com.android.zkyc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.android.zkyc.constant.FileManager;
import com.android.zkyc.download.Move_A;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 工具类 获得预览图
 * 
 * 
 */
public class BitmapTool {

	/**
	 * Cleared while a preview decode runs and set back once getBitmap finishes; while it is false,
	 * getBitmap returns null without reading.
	 */
	private static boolean isOk = true;

	// 构造方法
	public BitmapTool() {
	}

	/**
	 * 获得位图
	 * 
	 * @param imgName
	 * @param isSmall
	 * @return
	 */
	public static synchronized Bitmap getBitmap(String imgName, boolean isSmall) {
		File mFile = new File(FileManager.CACHEFILE + imgName);

		// A missing file gives null instead of an exception.
		if (!mFile.exists() || !isOk) {
			return null;
		}

		Bitmap bitmap = null;
		boolean isSucces = true;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// Previews decode with inSampleSize 4, so an 800x1200 image comes out as 200x300.
		if (isSmall) {
			isOk = false;
			opts.inSampleSize = 4;
		}

		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		byte mFileIOBuffer[] = new byte[1024 * 24];

		try {
			fis = new FileInputStream(mFile);
			baos = new ByteArrayOutputStream();

			int length;
			while ((length = fis.read(mFileIOBuffer)) != -1) {
				// The buffer is replaced by what encrypt returns, and only the first length bytes
				// are kept, so a short final read of 300 bytes writes just those 300.
				mFileIOBuffer = Move_A.encrypt(mFileIOBuffer);
				baos.write(mFileIOBuffer, 0, length);
			}

			bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
					baos.toByteArray().length, opts);
		} catch (Exception e) {
			isSucces = false;
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			isSucces = false;
			error.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (baos != null) {
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		isOk = true;
		// Any failure discards a partly built bitmap; undecodable data that throws nothing still
		// returns null from decodeByteArray.
		return isSucces ? bitmap : null;
	}

	/**
	 * Shared by every getLoadBitmap call, created on first use and reconfigured each time.
	 */
	private static Paint paint1;

	/**
	 * 获得加载位图
	 * 
	 * @param cont
	 * @param rect
	 * @param number
	 * @param canLoad
	 * @return
	 */
	public static Bitmap getLoadBitmap(Context cont, RectF rect, int number,
			boolean canLoad) {

		Bitmap newbitmap = null;

		try {
			newbitmap = Bitmap.createBitmap((int) rect.width(),
					(int) rect.height(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(newbitmap);

			//デフォルト背景色
			int color=0xFFF5F5F5;
			canvas.drawColor(color);

			color = 0xFF626262;
			if (paint1 == null) {
				paint1 = new Paint();
			}
			paint1.setColor(color);
			paint1.setAntiAlias(true);

			float size;
			// Text size follows the width: a 480x800 portrait area gives 0.42 * 480 = 201.6, and a
			// landscape area uses 0.38 of the width.
			if (rect.width() < rect.height()) {
				size = rect.width() * 0.42f;
			} else {
				size = rect.width() * 0.38f;
			}
			paint1.setTextSize(size);
			// The addition runs before the concatenation, so number 4 is drawn as "5".
			String text = number + 1 + "";
			canvas.drawText(text,
					(rect.width()) / 2 - paint1.measureText(text) / 2,
					(rect.height()) / 2 + size / 2 - rect.height() * 0.1f,
					paint1);

			paint1.setTextSize(rect.width() * 0.06f);
			text = "正在努力加载中，请稍候...";
			if (!canLoad) {
				text = "加载失败，点击屏幕重新加载";
			}
			canvas.drawText(text,
					(rect.width()) / 2 - paint1.measureText(text) / 2,
					(rect.height()) / 2 + size / 2, paint1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return newbitmap;
	}
}
