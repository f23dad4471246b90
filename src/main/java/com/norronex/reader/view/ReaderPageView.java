/*
 * Builds one reader page as a vertical layout: a header row with the title and a progress label, a
 * thin divider, and an ImageTextView that receives the controller's handler. The progress label
 * first shows the 1-based page number. updateProcess replaces it with a percentage once the total
 * page count is known.
 */
package com.norronex.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvezo.openx.ui.view.ImageTextView;

/**
 * 小说避：每一页信息headView +concentView
 */
public class ReaderPageView extends LinearLayout {
	// 当前页的index
	int pageIndex;
	TextView process;

	public ReaderPageView(Context context, String title, String text,
			int curPage, int curChars, Handler handler) {
		super(context);
		this.pageIndex = curPage;

		/**
		 * 本页布局设置 LinearLayout
		 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setOrientation(VERTICAL);// 设置布局方向
		setLayoutParams(params);
		setBackgroundColor(Color.rgb(245, 235, 223));

		/**
		 * 页面第一行显示 小说title
		 */
		LinearLayout layoutTitle = new LinearLayout(context);
		LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutTitle.setOrientation(HORIZONTAL);// 水平布局
		layoutTitle.setLayoutParams(paramsTitle);
		layoutTitle.setPadding(30, 20, 30, 20);

		int textColor = Color.rgb(166, 145, 129);
		TextView tvTitle = getTextView(context, title, textColor, -1,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, -1);
		LayoutParams tvTitleParams = (LayoutParams) tvTitle.getLayoutParams();
		// Weight 1 lets the title take the row's spare width, while the progress label at weight 0
		// keeps its own width.
		tvTitleParams.weight = 1;
		// 累计view
		process = getTextView(context, "" + curPage, textColor, -1,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, -1);
		LayoutParams processParams = (LayoutParams) process.getLayoutParams();
		processParams.weight = 0;


		// An empty TextView 2 px high acts as the divider; its colour comes from the background
		// set below.
		TextView line = getTextView(context, null, -1, -1,
				LayoutParams.MATCH_PARENT, 2, -1);
		line.setBackgroundColor(Color.rgb(235, 225, 214));
		LayoutParams line_lp = (LayoutParams) line.getLayoutParams();
		line_lp.setMargins(30, 0, 30, 20);

		layoutTitle.addView(tvTitle);
		layoutTitle.addView(process);

		System.out.println("createImgText=" + curChars);

		// 章节内容布局
		ImageTextView tvContent = new ImageTextView(context, handler);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tvContent.setLayoutParams(params2);
		tvContent.setGravity(Gravity.CENTER);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tvContent.setText(text);
		tvContent.setPadding(30, 10, 30, 30); 

		addView(layoutTitle);
		addView(line);
		// The content view must be added last, because ReaderPageInfo.hashCode uses the last child
		// to match layout reports.
		addView(tvContent);
	}

	/**
	 * 进度
	 */
	public void updateProcess(int size) {
		// Integer arithmetic: page 3 of 7 gives 300 / 7 = 42%, and a pageIndex equal to size gives
		// 100%. size must be non-zero.
		process.setText(pageIndex * 100 / size + "%");
	}

	public static TextView getTextView(Context context, String content,
			int color, int textSize, int w, int h, int margin) {
		final TextView textView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		// Non-positive margin or size arguments and a color of -1 leave the TextView defaults in
		// place, and empty or null content sets no text.
		if (margin > 0) {
			params.setMargins(margin, margin, margin, margin);
		}
		if (!TextUtils.isEmpty(content)) {
			textView.setText(content);
		}
		if (color != -1) {
			textView.setTextColor(color);
		}
		textView.setLayoutParams(params);
		if (textSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		}

		return textView;
	}
}
