/*
 * Creates a ReaderController and starts it splitting the text into pages; no reference to the
 * controller is returned or kept.
 */
package com.norronex.reader;

import android.content.Context;
import android.widget.ViewFlipper;

import com.norronex.reader.view.JazzyViewPager;

/**
 * 阅读器API。 小说阅读器初始化
 */
public class ReaderApi {

	public static void init(Context context, String title, String content,
			ViewFlipper bufferView, JazzyViewPager viewPager,
			ILoadingCallback callback) {
		ReaderController controller = new ReaderController(context);
		controller.init(context, title, content, bufferView, viewPager,
				callback);
	}

}
