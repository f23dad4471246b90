/*
 * Shows a gallery of images in a ViewPager, one page per image URL, with a top bar, a bottom
 * caption panel that can be dragged, and buttons to download or share the current image. The
 * images come from one of two sources. The launching Action's "dataid" JSON is used directly,
 * unless a "contentid" is present, in which case a loader's result is turned back into JSON.
 * parseJson fills the URL list plus parallel title, code and introduction lists, all indexed by
 * page position. mCurrentItem tracks the shown page and drives getRequest, updateImageIndex and
 * the download lookups, which key tasks by image URL. Download callbacks report through mHandler,
 * and a DownloadPathEvent from EventBus can replace the download folder.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.CodeException;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.eventEntity.DownloadPathEvent;
import com.garvezo.openx.loader.AtlasDetailLoader;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.manager.OpenSetting;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageShowFragment extends BaseFragment{
	private ViewPager mViewPager;
	private TextView mImageIndexTxt;
	/**
	 * Starts from the "index" value passed in and is updated by onPageSelected; every list lookup
	 * by it assumes it is below mListImageUrl.size().
	 */
	private int mCurrentItem = 0; // 图集中的ImageView位置.
	private int mDefaultImageShowStub = -1;  //图片加载的默认ID.
	/**
	 * Decoded bitmaps keyed by page position, filled by LoadImageThread and trimmed by
	 * recycleBitmap to the pages near mCurrentItem.
	 */
	private Map<Integer, Bitmap> mMapBitmap = new HashMap<Integer, Bitmap>();
	/**
	 * Image URLs in page order; this list sets the adapter's page count, and the three lists below
	 * hold each page's code, title and introduction at the same index.
	 */
	private List<String> mListImageUrl = new ArrayList<String>();
	private List<String> mListImageUniquecode = new ArrayList<String>();
	private List<String> mListImageTitle = new ArrayList<String>();
	private List<String> mListImageintroduction = new ArrayList<String>();
	private ImageView mImageView;
	private LinearLayout mLayoutPoint;
	private LinearLayout mLayoutTop;
	private LinearLayout mLayoutButtom;
	private LinearLayout mLayoutBack;
	private DataFieldUtil.DataList mAtlasInfo;
	private ImagePageAdapter mAdapter;
	private TextView mShowImageTitle;
	private TextView mShowImageDescribe;
	private String mCurrentUrl;
	private Dialog mProgressDialog = null;

	/**
	 * True while the top bar and bottom panel are shown; each tap on an image flips it.
	 */
	private boolean mIsShowTitle = true;
	private DownloadManager mDownloadManager;

	private DAOHelper mDAOHelper;
	private float mLastMotionX;
	private float mLastMotionY;
	private int startX;
	private int startY;
	/**
	 * Path of an already downloaded file that is reused for sharing.
	 */
	private String localPath = null;
	/**
	 * The share button that was tapped, kept so the share popup can be anchored to it when a
	 * download started for sharing finishes.
	 */
	private View ImageShareView = null;
	/**
	 * Layout params of the bottom panel, changed in place while dragging and when the panel is
	 * shown again.
	 */
	private ViewGroup.LayoutParams lp;
	/**
	 * Current height of the bottom panel in pixels while it is dragged; mLayoutButtomHeight is its
	 * measured starting height and the lower limit for dragging.
	 */
	private int mButtonHeight;
	private String contentId;
	private String contentType;
	private View view;
	private RelativeLayout wrapper;
	private String title;
	private int mLayoutButtomHeight;
	/**
	 * Display height in pixels; a third of it caps how tall the bottom panel can be dragged.
	 */
	private int mScreenHeight;
	private TextView mTextViewPath;
	/** 下载路径 */
	private File mDownloadDir;
	/** 是分享还是下载 */
	private boolean ShareOrDownload;
	/**
	 * Saves the current image through the download manager. With no usable folder it opens the
	 * file manager so one can be picked. Otherwise it asks the task database for a task whose id
	 * is the current URL, and either reports that it is already downloaded or starts a new request
	 * from getRequest.
	 */
	private OnClickListener mDownloadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Clearing the flag stops onFinish from opening the share popup when this download
			// ends.
			ShareOrDownload = false;
			System.out.println("mDownloadDir="+mDownloadDir);
			if (mDownloadDir == null || !mDownloadDir.isDirectory()|| !mDownloadDir.canWrite()) {

				Action action = new Action();
				action.setType("file_manager");
				FragmentFactory.startFragment(getActivity(), action, "");

			} else {
				if (mListImageUrl.size() <= 0) {
					ToastManager.showShort(getActivity(), "无可用数据!");
					return;
				}
				// getRequest uses the image URL as the download id, so this finds a task made
				// earlier for the same image.
				DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(mListImageUrl.get(mCurrentItem));
				if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()){

					ToastManager.showShort(getActivity(),
							ResourcesUtil.getString("download_task_exist"));

				}else{
					mDownloadManager.start(getRequest(), mMyDownloadListener);
					ToastManager.showShort(getActivity(),
					ResourcesUtil.getString("download_task_success"));
					mAdapter.notifyDataSetChanged();
					
				}
			}

		}

	};



	/**
	 * Receives progress for the requests started here; only onError and onFinish act, and both
	 * hand their work to mHandler instead of touching views directly.
	 */
	private MyDownloadListener mMyDownloadListener = new MyDownloadListener(
			this.getClass().getName()) {
		@Override
		public void onPending() {
			Log.i("imageDownload", "onPending---------------------------");
		}

		@Override
		public void onRunning() {
			Log.i("imageDownload", "onRunning---------------------------");
		}

		@Override
		public void onProgress(long currentBytes, long totalBytes) {
			Log.i("imageDownload", "onProgress---------------------------");
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onError(int error) {
			// 存储空间不足
			if (error == 498) {

				// Each toast and the dialog dismissal is posted to mHandler, so it runs on the
				// thread whose looper the handler was bound to.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								getActivity(),
								ResourcesUtil
										.getRString("download_spacenotenough"),
								Toast.LENGTH_SHORT).show();
					}

				});
			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getActivity(), "下载失败",
								Toast.LENGTH_SHORT).show();
					}

				});
			}
			// The progress dialog shown for a share is dismissed for every error code, after the
			// toast.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					dismisProgressDialog();
				}

			});
		}

		@Override
		public void onFinish(String dlDestination) {
			Log.i("imageDownload", "onFinish---------------------------");

			// Only a download started from the share button moves on to the share popup; plain
			// downloads end here with just the log line.
			if (ShareOrDownload) {

				Message msg = mHandler.obtainMessage();
				msg.what = 4;
				msg.obj = dlDestination;
				mHandler.sendMessage(msg);

			}
		}
	};

	/**
	 * Runs work on the thread whose looper this Handler was bound to when the fragment was built.
	 * what 0 toasts a saved image, 1 puts a bitmap from the message bundle into the ImageView in
	 * obj, 2 only reads the path, and 4 closes the progress dialog and opens the share popup for
	 * the downloaded file. No case handles 3, so those messages fall to default.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String filePath = (String) msg.obj;
				Toast.makeText(getActivity(), "图片保存成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:

				Bundle data = msg.getData();
				ImageView iv = (ImageView) msg.obj;
				Bitmap bit = msg.getData().getParcelable("bitmap");
				if (bit != null) {
					iv.setImageBitmap(bit);
				}
				break;
			case 2:
				filePath = (String) msg.obj;
				break;

			case 4:
				
				dismisProgressDialog();
				String dlDestination = (String) msg.obj;
				MyShare myShare = new MyShare(getActivity(), "", "",
						dlDestination, "", "picture");
				myShare.show(ImageShareView);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Reads the launching Action's item values, prepares the download manager and task database,
	 * builds the pager view and wires its buttons. The returned wrapper first holds a loading
	 * view. With a content id it keeps that view until atlasJson's loader answers; otherwise the
	 * "dataid" JSON is parsed at once and the pager view replaces the loading view before this
	 * method returns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		((GenericActivity) getActivity()).showTitleBar(false);
		Action action = (Action) getSerializable();
		DataFieldUtil.Item item = (DataFieldUtil.Item) action.getData();
		String data = item.getValue("dataid");
		String index = item.getValue("index");
		contentId = item.getValue("contentid");
		// A missing index opens the first image; a value that is not a number makes
		// Integer.valueOf throw.
		mCurrentItem = TextUtils.isEmpty(index) ? 0 : Integer.valueOf(index);
		
		title = item.getValue("title");
		mDownloadManager = DownloadManager.Default(getActivity());
		mDAOHelper = DAOHelper.Default(getActivity());
		mScreenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		view = inflater.inflate(
				ResourcesUtil.getLayout("layout_image_show"), null);
		mViewPager = (ViewPager) view.findViewById(ResourcesUtil
				.getId("viewpager_image_show"));
		mImageIndexTxt = (TextView) view.findViewById(ResourcesUtil
				.getId("imageIndex"));
		// wrapper is the view handed back as the root; swapping its single child switches between
		// loading, content and failure views.
		wrapper = new RelativeLayout(getActivity());
		wrapper.setGravity(Gravity.CENTER);
		wrapper.addView(createLoadingView());
		mAdapter = new ImagePageAdapter(getActivity());
		// Both branches set the adapter only when at least one URL was parsed; with an empty list
		// a toast appears and the pager has no pages.
		if (contentId != null && !"".equals(contentId)) {
			atlasJson();
		}else{
			mListImageUrl = parseJson(data); 
			if(mListImageUrl.size() <= 0){
				ToastManager.showShort(getActivity(), "无可用数据!");
			}else {
				// The passed index is used directly, so it must be below the number of parsed
				// URLs.
				mCurrentUrl = mListImageUrl.get(mCurrentItem);				
				mViewPager.setAdapter(mAdapter);
			}	
			view.setLayoutParams(new LinearLayout.LayoutParams(
					-1,-1));	
			wrapper.removeAllViews();
			wrapper.addView(view);
			wrapper.setGravity(Gravity.TOP| Gravity.LEFT);
			
		}
		Log.d("", "--------->item" + data);
		getActivity().findViewById(
				ResourcesUtil.getId("llgenericToolbar")).setVisibility(
				View.GONE);
		mImageView = (ImageView) view.findViewById(ResourcesUtil
				.getId("download"));
		mLayoutBack = (LinearLayout) view.findViewById(ResourcesUtil
				.getId("back"));
		View shareView = view.findViewById(ResourcesUtil.getId("share"));
		mLayoutPoint = (LinearLayout) view.findViewById(ResourcesUtil
				.getId("layout_point"));
		mLayoutTop = (LinearLayout) view.findViewById(ResourcesUtil
				.getId("layout_top"));
		mLayoutButtom = (LinearLayout) view.findViewById(ResourcesUtil
				.getId("layout_bottom"));
		// The panel has not been laid out yet, so it is measured by hand; its natural height
		// becomes both the minimum and the starting height for dragging.
		measureView(mLayoutButtom);// 测量控件
		mLayoutButtomHeight = mLayoutButtom.getMeasuredHeight();// 初始化变量
		mButtonHeight = mLayoutButtom.getMeasuredHeight();
		lp = mLayoutButtom.getLayoutParams();// 获取原始布局参数
		mLayoutButtom.setOnTouchListener(landTouchListener);
		mShowImageTitle = (TextView) view.findViewById(ResourcesUtil
				.getId("show_image_title"));
		mShowImageDescribe = (TextView) view.findViewById(ResourcesUtil
				.getId("show_image_describe"));
		TextView titleView = (TextView) view.findViewById(ResourcesUtil
				.getId("title"));
		if (!TextUtils.isEmpty(title)){
					titleView.setText(title);
		}
		mLayoutBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		// Opens the download manager screen in a new GenericActivity with the title and Action it
		// needs, instead of downloading anything itself.
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Action action = new Action();
				action.setType("DownloadManager");
				Intent intent = new Intent();
				intent.putExtra("EXTRA_TITLE_NAME",
						ResourcesUtil.getRString("title_download_manager"));
				intent.putExtra("EXTRA_ACTION", action);
				intent.putExtra("EXTRA_ACTION_SEARCH", false);
				intent.putExtra("EXTRA_ACTION_SHARE", false);
				intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
				intent.setClass(getActivity(), GenericActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						ResourcesUtil.getAnim("fade_in_left"),
						ResourcesUtil.getAnim("push_right_out"));

			}
		});
		// Shares the current image. A finished download whose file still exists is shared at once;
		// otherwise the image is downloaded first, and mMyDownloadListener.onFinish opens the
		// share popup through mHandler message 4.
		shareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListImageUrl.size() <= 0) {
					ToastManager.showShort(getActivity(), "无可用数据!");
					return;
				}
				// Stored before any download starts so the popup from onFinish has an anchor.
				ImageShareView = v;
				ShareOrDownload = true;
				DownloadTaskInfo mDownloadTaskInfo = mDAOHelper
						.queryDownloadTaskByDownloadId(mListImageUrl.get(mCurrentItem));

				if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()
						&& new File(mDownloadTaskInfo.dlDestination).isFile()) {

					localPath = mDownloadTaskInfo.dlDestination;
					File file = new File(localPath);
					if (file.exists() && file.isFile()) {
					}

					MyShare myShare = new MyShare(getActivity(), "", "",
							localPath, "", "picture");
					myShare.show(v);
				} else {
					// The dialog stays up until handler case 4 or onError dismisses it, or until
					// the branch below closes it when no folder is usable.
					showProgressDialog();

					if (mDownloadDir == null || !mDownloadDir.isDirectory()
							|| !mDownloadDir.canWrite()) {

						Action action = new Action();
						action.setType("file_manager");
						FragmentFactory.startFragment(getActivity(), action,
								"");
						Toast.makeText(getActivity(), "选择本地存放路径后请重新分享",
								Toast.LENGTH_SHORT).show();
						dismisProgressDialog();
					} else {
						if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
							// Its file is gone, so the finished task goes and the image downloads again.
							mDownloadManager.cancel(mDownloadTaskInfo.dlDownloadId);
						}
						mDownloadManager.start(getRequest(),
								mMyDownloadListener);
						ToastManager.showShort(getActivity(),
								ResourcesUtil
										.getString("download_task_image_share"));
						mAdapter.notifyDataSetChanged();
					}

				}
			}
		});

		// 下载图片
		View downloadView = view.findViewById(ResourcesUtil
				.getId("imageDownload"));
		downloadView.setOnClickListener(mDownloadClickListener);

		initImagePoint();

		// In the contentId path the adapter is not set yet, which is why onLoadSuccess sets the
		// current item again after setting the adapter.
		mViewPager.setCurrentItem(mCurrentItem);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int arg0) {
				Log.d("", "---->onPageSelected" + arg0);
				// Keeps mCurrentItem, mCurrentUrl and the captions in step with the page the user
				// settled on, so download and share act on that page.
				mCurrentItem = arg0;
				mCurrentUrl = mListImageUrl.get(mCurrentItem);
				updateImageIndex(mCurrentItem, mListImageUrl.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// During a drag arg0 is the position of the leftmost visible page, so the counter
				// shows "3 / 10" while moving between the third and fourth of ten pages.
				mImageIndexTxt.setText((arg0 + 1) + " / "
						+ mListImageUrl.size());
			}
		});
		// instantiateItem uses this drawable as each page's background until its image loads.
		mDefaultImageShowStub = ResourcesUtil.getDrawableId("default_icon");
		return wrapper;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Builds the download folder as the "image" subfolder of the app's configured download
		// directory and points the download manager at it. mkdir creates only the last level, so
		// when the parent is missing isDirectory() stays false and the download and share buttons
		// go to the file manager.
		super.onViewCreated(view, savedInstanceState);
		OpenSetting openSetting = ((EmagApplication) getActivity()
				.getApplication()).getOpenSettings();
		mDownloadDir = new File(openSetting.getDownloadDir() + "/image");
		if (!mDownloadDir.exists())
			mDownloadDir.mkdir();
		mDownloadManager.setStoragePath(mDownloadDir.getAbsolutePath());
		System.out.println("mDownloadDir---:"
				+ mDownloadDir.getAbsolutePath());

	
		// It picks up later DownloadPathEvents, such as one sent after a folder is chosen in the
		// file manager.
		EventBus.getDefault().register(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onViewCreated so this fragment gets no events after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

	private Request getRequest() {

		// The URL serves as content id, download id, icon and URL, so the task database can be
		// searched by URL. The title falls back to the fragment title plus the index: title "Trip"
		// at page 2 gives "Trip2". mListImageTitle must have an entry at mCurrentItem.
		Request req = new Request();

		req.rqContentId = mListImageUrl.get(mCurrentItem);
		req.rqDownloadId = mListImageUrl.get(mCurrentItem);
		req.rqIcon = mListImageUrl.get(mCurrentItem);

		req.rqMiniType = "mime_type_picture";
		req.rqTitle = TextUtils.isEmpty(mListImageTitle.get(mCurrentItem))?title+mCurrentItem:mListImageTitle.get(mCurrentItem);
		req.rqUrl = mListImageUrl.get(mCurrentItem);
		return req;
	}

	/**
	 * 方法描述：修改位置与标题,文字描述
	 * 
	 * @param index
	 *            位置
	 * @param totalSize
	 *            总数量
	 */
	private void updateImageIndex(int index, int totalSize) {
		// Shown one-based, so index 0 of 12 reads "1 / 12". Title and description come from
		// mCurrentItem, not from index, so callers pass mCurrentItem for both to agree.
		mImageIndexTxt.setText((index + 1) + " / " + totalSize);
		mShowImageTitle.setText(mListImageTitle.get(mCurrentItem));
		mShowImageDescribe.setText(mListImageintroduction.get(mCurrentItem));
	}

	public void onEvent(DownloadPathEvent event) {
		// EventBus calls this for posted DownloadPathEvents; it replaces only mDownloadDir, which
		// the buttons check, while the storage path given to the download manager in onViewCreated
		// stays as it was.
		mDownloadDir = new File(event.getDownloadPath());
	}

	/**
	 * 方法描述：初始化位置标志点
	 */
	private void initImagePoint() {
		// Skips the index and captions when no URLs were parsed, since updateImageIndex reads the
		// lists at mCurrentItem.
		if (mListImageUrl == null || mListImageUrl.size() <= 0)
			return;
		updateImageIndex(mCurrentItem, mListImageUrl.size());

	}

	/**
	 * 方法描述：删除多余的Bitmap
	 * 
	 * @param mMapBitmap
	 *            Map<Integer, Bitmap>
	 * @param position
	 *            图片位置
	 */
	private void recycleBitmap(Map<Integer, Bitmap> mMapBitmap, int position) {
		// Keeps bitmaps whose key lies within two of mCurrentItem and recycles the rest; the
		// position argument is only logged. With mCurrentItem 5, keys 3 to 7 stay, while keys 0 or
		// 9 are removed and recycled. Keys are collected first and removed in a second loop, so
		// the map is not changed while its key iterator runs.
		Iterator<Integer> keyset = mMapBitmap.keySet().iterator();
		List<Integer> keyList = new ArrayList<Integer>();
		for (; keyset.hasNext();) {
			Integer key = keyset.next();
			if (key >= mCurrentItem - 2 && key <= mCurrentItem + 2) {
				continue;
			}
			keyList.add(key);
		}
		for (int i = 0; i < keyList.size(); i++) {
			mMapBitmap.remove(keyList.get(i)).recycle();
		}
		Log.d("", "----------->mMapBitmap.size()：" + mMapBitmap.size() + ":"
				+ position);
	}

	/**
	 * 
	 * 方法描述：Bitmap转换成InputStream
	 * 
	 * @param bm
	 *            图片
	 * @return InputStream 返回类型
	 */
	public InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes the bitmap as JPEG at quality 100 into memory, then wraps the bytes in a stream.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());

		return is;
	}

	/**
	 * 方法描述：保存到本地存储下
	 * 
	 * @param bitmap
	 *            图片
	 * @param imagename
	 *            图片链接
	 * @param what
	 *            消息类型
	 * @return void 返回类型
	 */
	public void saveImage(Bitmap bitmap, String imagename, int what) {
		// Writes the bitmap as JPEG into mDownloadDir, named by the sanitized URL, and tells the
		// media scanner. If that file already exists the write is skipped. Either way it then
		// sends message what with the folder path to mHandler, and for what 3 also posts a
		// dismissal of the progress dialog. A null bitmap does nothing; I/O errors are printed and
		// no message is sent.
		if (bitmap != null) {
			try {
				String fileName = getFileName(imagename);
				String filename = mDownloadDir + File.separator + fileName;
				File file = new File(filename);
				Log.d("", "-------->imagename:" + filename);
				if (file.exists()) {
				} else {
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(
							file.getAbsoluteFile());
					InputStream in = Bitmap2InputStream(bitmap);
					// Copies through a 100-byte buffer until read returns -1 at the end of the
					// in-memory stream.
					byte[] tempbytes = new byte[100];
					int tempbyte;
					while ((tempbyte = in.read(tempbytes)) != -1) {
						fos.write(tempbytes, 0, tempbyte);
					}
					in.close();
					fos.close();
					scanPhoto(getActivity(), filename);
				}
				Message msg = mHandler.obtainMessage();
				msg.obj = mDownloadDir.getAbsolutePath();
				msg.what = what;
				mHandler.sendMessage(msg);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (what == 3) {
							dismisProgressDialog();
						}
					}
				});

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 方法描述：通知媒体库进行更新
	 * 
	 * @param ctx
	 *            上下文
	 * @param imgFileName
	 *            图片路径
	 * @return void 返回类型
	 */
	private static void scanPhoto(Context ctx, String imgFileName) {
		// Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri so the media store picks up
		// the new file.
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(imgFileName);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		ctx.sendBroadcast(mediaScanIntent);
	}

	private boolean fileExist(String imagePath) {
		// Returns false when there is no usable folder; otherwise checks for the file saveImage
		// would write for this URL.
		boolean exist = false;
		if (mDownloadDir != null && mDownloadDir.isDirectory()) {
			String fileName = getFileName(imagePath);
			String filename = mDownloadDir.getAbsolutePath() + File.separator
					+ fileName;
			File file = new File(filename);
			Log.d("", "-------->imagename:" + fileName);
			exist = file.exists();
		}
		return exist;
	}

	private String getAbsoluteFilename(String imagePath) {
		// Builds the same path as saveImage does, so a saved image can be decoded again from it.
		String fileName = getFileName(imagePath);
		return mDownloadDir + File.separator + fileName;
	}

	/**
	 * 方法描述：去掉imagePath中不能用于文件名的字符
	 * 
	 * @param imagename
	 *            {"\","/",":","*","?","\"","<",">","|"}
	 * @return String 返回类型
	 */
	public String getFileName(String imagename) {
		return imagename.replaceAll("\\\\", "").replaceAll("\\/", "")
				.replaceAll(":", "").replaceAll("\\*", "")
				.replaceAll("\\?", "").replaceAll("\"", "")
				.replaceAll("\\<", "").replaceAll("\\>", "")
				.replaceAll("\\|", "");
	}

	/** * 方法描述：工作线程加载图片 */
	class LoadImageThread extends Thread {
		/**
		 * Loads one page's bitmap on its own thread: first from mMapBitmap, then from a saved
		 * file, then over the network, saving a network result to the folder. what picks the
		 * outcome: 0 and 3 save it through saveImage, and any other value sends it to mHandler for
		 * display in iv, as case 1 expects.
		 */
		private int what;
		private int position;
		private ImageView iv;

		public LoadImageThread(int what, int position, ImageView iv) {
			this.what = what;
			this.position = position;
			this.iv = iv;
		}

		@Override
		public void run() {
			super.run();
			String imagePath = mListImageUrl.get(position);
			Bitmap bitmap = mMapBitmap.get(position);
			Log.d("", "----------->bitmap1：" + bitmap);
			if (bitmap == null) {
				boolean exist = fileExist(imagePath);
				Log.d("", "----------->exist" + exist);
				if (exist) {
					bitmap = BitmapFactory
							.decodeFile(getAbsoluteFilename(imagePath));
				} else {
					try {
						byte[] data = NetManager.requestImage(imagePath);
						if (data != null) {
							bitmap = BitmapFactory.decodeByteArray(data, 0,
									data.length);
						}
						// A folder that cannot be written is asked to be created, which only
						// matters when it does not exist yet.
						if (mDownloadDir != null && !mDownloadDir.canWrite()) {
							mDownloadDir.mkdirs();
						}
						if (mDownloadDir != null && mDownloadDir.isDirectory()
								&& mDownloadDir.canWrite()) {
							saveImage(bitmap, imagePath, 2);
							scanPhoto(getActivity(), imagePath);
						}
					} catch (CodeException e) {
						e.printStackTrace();
					}
				}
			}
			// A bitmap from any source is put into the cache, and the cache is trimmed around
			// mCurrentItem before the bitmap is used.
			if (bitmap != null) {
				mMapBitmap.put(position, bitmap);
				recycleBitmap(mMapBitmap, position);
				if (what == 0) {
					saveImage(bitmap, imagePath, what);
				} else if (what == 3) {
					saveImage(bitmap, imagePath, what);
				} else {
					Log.d("", "----------->bitmap" + bitmap);
					Message msg = mHandler.obtainMessage();
					msg.obj = iv;
					Bundle bundle = new Bundle();
					bundle.putParcelable("bitmap", bitmap);
					msg.setData(bundle);
					msg.what = what;
					mHandler.sendMessage(msg);
				}
			}

		}
	}

	/**
	 * Lets the user drag the bottom caption panel to resize it. Moving down shrinks it to no less
	 * than mLayoutButtomHeight, and moving up grows it to at most a third of the screen.
	 * mLastMotionY is reset after each move, so each delta is measured from the previous event: at
	 * height 200, moving the finger 30 px up gives deltaY -30 and a height of 230.
	 */
	private View.OnTouchListener landTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			// Raw Y is in screen coordinates, so it does not shift while the panel changes size
			// under the finger.
			float y = event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				startX = (int) x;
				startY = (int) y;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = x - mLastMotionX;
				float deltaY = y - mLastMotionY;

				if (deltaY > 0 && lp.height > mLayoutButtomHeight) {
					lp.height = mButtonHeight - Math.round(deltaY);
					if (lp.height < mLayoutButtomHeight) {
						lp.height = mLayoutButtomHeight;
					}
					mButtonHeight = lp.height;
					mLayoutButtom.setLayoutParams(lp);

				} else if (deltaY < 0 && lp.height < (mScreenHeight/3)) {

					lp.height = mButtonHeight - Math.round(deltaY);
					if (lp.height > (mScreenHeight/3)) {
						lp.height = (mScreenHeight/3);
					}
					mButtonHeight = lp.height;
					// The description is set to 15 lines once the panel grows, and this is not
					// undone when it shrinks.
					mShowImageDescribe.setLines(15);
					mLayoutButtom.setLayoutParams(lp);

				}
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_UP:
			}
			// Returning true claims the whole gesture, so later MOVE events reach this listener.
			return true;
		}
	};

	/**
	 * Creates one page view per URL. isViewFromObject compares by identity because instantiateItem
	 * returns the page view itself as its key.
	 */
	private class ImagePageAdapter extends PagerAdapter {

		private Context context;

		public ImagePageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mListImageUrl == null ? 0 : mListImageUrl.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Inflates a page, shows the default stub as its background and hands the URL to
			// Universal Image Loader; when the image arrives the background becomes a plain color.
			// A tap on the image slides the top bar up and the bottom panel down out of view, or
			// back in, over 500 ms.
			View resource = LayoutInflater.from(context).inflate(
					ResourcesUtil.getLayout("item_image_show"), null);
			final ImageView iv = (ImageView) resource.findViewById(ResourcesUtil.getId("iv_show"));
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					 			TranslateAnimation mButtomShowAction = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 1.0f,
								Animation.RELATIVE_TO_SELF, 0.0f);
						mButtomShowAction.setDuration(500);

						TranslateAnimation mButtomHiddenAction = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 1.0f);
						mButtomHiddenAction.setDuration(500);

						TranslateAnimation mTopShowAction = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, -1.0f,
								Animation.RELATIVE_TO_SELF, 0.0f);
						mTopShowAction.setDuration(500);

						TranslateAnimation mTopHiddenAction = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, -1.0f);
						mTopHiddenAction.setDuration(500);

						if (mIsShowTitle) {
							mLayoutTop.startAnimation(mTopHiddenAction);
							mLayoutTop.setVisibility(View.GONE);

							mLayoutButtom.startAnimation(mButtomHiddenAction);
							mLayoutButtom.setVisibility(View.GONE);

							mIsShowTitle = !mIsShowTitle;
						} else {
							mLayoutTop.startAnimation(mTopShowAction);
							mLayoutTop.setVisibility(View.VISIBLE);

							mLayoutButtom.startAnimation(mButtomShowAction);
							mLayoutButtom.setVisibility(View.VISIBLE);

							// Showing the panel again resets it to its measured height, undoing
							// any earlier drag.
							lp.height = mLayoutButtomHeight;
							mButtonHeight = mLayoutButtomHeight;
							mLayoutButtom.setLayoutParams(lp);

							mIsShowTitle = !mIsShowTitle;
						}
	
				}
			});
			iv.setBackgroundResource(mDefaultImageShowStub);
			Log.d("", "----------->" + position + "=="
					+ mListImageUrl.get(position));
			ImageLoader.getInstance().displayImage(mListImageUrl.get(position),
					iv, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							iv.setBackgroundColor(ResourcesUtil
									.getColor("main_tab_tem"));
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
			container.addView(resource);
			return resource;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	private void atlasJson(){
		// Loads the atlas for contentId with loader id 0 and content type "60", and restartLoader
		// drops any earlier loader under that id. On success the pager view replaces the loading
		// view, and the result is converted to JSON and parsed like the "dataid" string. On
		// failure or a null result a failed view is shown.
		contentType = "60";
		getLoaderManager().restartLoader(0, null,
				new BaseLoaderCallbacks<DataFieldUtil.DataList>() {
					@Override
					public Loader<LoaderResult<DataFieldUtil.DataList>> onCreateLoader(
							int i, Bundle bundle) {
						return new AtlasDetailLoader(getActivity(),contentId,contentType);
					}

					@Override
					protected void onLoadSuccess(
							Loader<LoaderResult<DataFieldUtil.DataList>> loader,
							DataFieldUtil.DataList altasListInfo, boolean b) {

						if (altasListInfo == null) {

							onLoadFailure(loader, null, b);
						} else {
							view.setLayoutParams(new LinearLayout.LayoutParams(
									-1,-1));	
							wrapper.removeAllViews();
							wrapper.addView(view);
							wrapper.setGravity(Gravity.TOP| Gravity.LEFT);
							dismisProgressDialog();
							mAtlasInfo = altasListInfo;
							// Serializing back to JSON lets parseJson handle both sources; the
							// result needs a "list" array for any page to appear.
							mListImageUrl=parseJson(mAtlasInfo.toJson().toString());
							if(mListImageUrl.size() <= 0){
								ToastManager.showShort(getActivity(), "无可用数据!");
							}else {
								mCurrentUrl = mListImageUrl.get(mCurrentItem);				
								mViewPager.setAdapter(mAdapter);
								mViewPager.setCurrentItem(mCurrentItem);
							}
							
							// The captions start with the first item's values; updateImageIndex
							// replaces them when a page is selected.
							if (altasListInfo.getDataList().size() > 0) {
							String title = ((DataFieldUtil.Item) altasListInfo.getDataList().get(0)).getValue("title");
							mShowImageTitle.setText(title);
							
							
							String descrption = ((DataFieldUtil.Item) altasListInfo.getDataList().get(0)).getValue("introduction");
							mShowImageDescribe.setText(descrption);
							}
						}
					}

					@Override
					protected void onLoadFailure(
							Loader<LoaderResult<DataFieldUtil.DataList>> loader,
							Exception e, boolean b) {
						dismisProgressDialog();
				        wrapper.removeAllViews();
				        wrapper.addView(createFailedView());
					}
				});
	
	
	}
	
	private List<String> parseJson(String jsonStr){
		 
		// Reads the "list" array and, for each element, the "logo" URL plus "uniquecode", "title"
		// and "introduction", appending the latter three to their field lists and returning the
		// URLs. All five getString calls run before any add, so an element missing a key ends the
		// loop with the lists grown by the same count and earlier elements kept. A top-level parse
		// error returns an empty list.
		List<String> imageList=new ArrayList<String>();
		try {	
			JSONObject jsonObj = new JSONObject(jsonStr);
			jsonObj.has("id");
			if(jsonObj.has("list")){
				JSONArray jsonArray=jsonObj.getJSONArray("list");	
				for (int i = 0; i < jsonArray.length(); i++) {	
					String cid=null;
					String logoUrl=null;
		            String logoCode=null;
					String logoTitle=null;
					String logoIntroduction=null;
					JSONObject object=jsonArray.getJSONObject(i);
					 cid=object.getString("cid");
					logoUrl=object.getString("logo");
					logoCode=object.getString("uniquecode");
					logoTitle=object.getString("title");
					logoIntroduction=object.getString("introduction");
					mListImageUniquecode.add(logoCode);
					mListImageintroduction.add(logoIntroduction);
					mListImageTitle.add(logoTitle);
					imageList.add(logoUrl);			
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();	
		}
		return imageList;
	}
	
	private void showProgressDialog(){
		try {
			// Any exception while showing is swallowed, leaving mProgressDialog unchanged.
			mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在加载...", null, null, false, true);
		} catch (Exception e) {
			
		}
	}
	
	private void dismisProgressDialog(){
		// Clearing the field turns later calls into no-ops, as onError and handler case 4 may both
		// call this.
		if(mProgressDialog != null){
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	//测量控件的宽高的方法
	private void measureView(View child){
		// Measures a view that has not been laid out. Width follows its layout params against a
		// zero parent size; height is exact when the params give a positive height and unspecified
		// otherwise, so getMeasuredHeight then returns the view's natural height.
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}		        
		int childMeasureWidth = ViewGroup.getChildMeasureSpec(0, 0, lp.width);		        
		int childMeasureHeight;
		if (lp.height > 0) {
			childMeasureHeight = MeasureSpec.makeMeasureSpec(lp.height,
					MeasureSpec.EXACTLY);
		} else {
			childMeasureHeight = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childMeasureWidth, childMeasureHeight);
	}
	
}
