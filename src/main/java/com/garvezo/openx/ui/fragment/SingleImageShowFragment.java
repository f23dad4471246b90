/*
 * Shows one image, whose URL comes from the fragment's Action data, inside a WebView built from an
 * HTML asset template, and lets the user save or share it. Saving and sharing both go through
 * requestImage, which runs on a single-thread executor. If the file named after the cleaned URL is
 * missing from mDownloadDir, it fetches the bytes, writes them and asks the media scanner to index
 * the file, then posts a toast or a share panel back to the UI thread. onViewCreated sets
 * mDownloadDir, and a DownloadPathEvent can replace it later; file paths depend on it. onDestroy
 * unregisters from EventBus, cancels a running task and shuts down the executor.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.eventEntity.DownloadPathEvent;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.manager.OpenSetting;
import com.garvezo.openx.resource.Action;
import cn.emagsoftware.ui.ToastManager;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.FileUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.OpenUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class SingleImageShowFragment extends BaseFragment{
	public static final String TAG = "MiguYuLe-SingleImageShowFragment";
	private String mCurrentUrl;
	private WebView mImageWebView;
	private File mDownloadDir;
	private ImageView mImageDownloadView;

	private ImageView mDownloadBtn;
	private LinearLayout mLayoutBack;

	/**
	 * A single worker runs the tasks one at a time, in the order they were submitted.
	 */
	ExecutorService mImageRequestLoader = Executors.newSingleThreadExecutor();
    /**
     * The latest download task; the share button reads isDone to refuse a second download while
     * one is still running.
     */
    private FutureTask<String> mImageTask;

    /**
     * Set only on the share path; dismisProgressDialog cancels it and resets it to null.
     */
    private Dialog mProgressDialog = null;

    /**
     * isShare picks the outcome: false shows a save toast, true closes the progress dialog and
     * opens the share panel on the local file.
     */
    private void requestImage(final boolean isShare) {
		// cancel(true) interrupts a task that is still running; on a finished task it has no
		// effect.
		if(mImageTask != null && (!mImageTask.isDone() || !mImageTask.isCancelled())) {
			mImageTask.cancel(true);
		}

		mImageTask = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				try {
				byte[] imagebytes;
				InputStream in;
				FileOutputStream fos;
				// The same URL always maps to the same local file, so an existing file skips the
				// network fetch.
				String localPath=getAbsoluteFilename(mCurrentUrl);
				final File file = new File(localPath);

				if(!file.exists() || !file.isFile()){
					imagebytes=NetManager.requestImage(mCurrentUrl);
					if(imagebytes != null){

						// The bytes are copied in 1024-byte chunks. If writing fails, the partial
						// file is deleted and the exception is rethrown to the outer catch, so a
						// broken file is never reused as if it were complete.
						file.createNewFile();
						fos=new FileOutputStream(file.getAbsoluteFile());
						try {
						in=new ByteArrayInputStream(imagebytes);

						byte[] tempbytes=new byte[1024];
						int tempbyte;
						while((tempbyte=in.read(tempbytes))!=-1){
							fos.write(tempbytes, 0, tempbyte);
						}
						in.close();
						fos.close();
						} catch (Exception e) {
							try {
								fos.close();
							} catch (Exception ignored) {
							}
							file.delete();
							throw e;
						}

						// Runs only after a successful write, so the gallery indexes complete
						// files only.
						scanPhoto(getActivity(), localPath);
					}

					OpenUtil.log(TAG, "-------->imagename:" + localPath);
				}

				// Checked again because NetManager can return null, which leaves no file and leads
				// to the failure branch.
				if(file.exists() && file.isFile()){
					final String destUrl = file.getPath();
					// Worker threads must not touch views, so the UI work is queued on the
					// WebView's main-thread handler.
					mImageWebView.post(new Runnable() {
						@Override
						public void run() {
							if(!isShare) {
								ToastManager.showShort(getActivity(), "表情保存成功");
							} else {
								dismisProgressDialog();
								MyShare myShare = new MyShare(getActivity(), "",destUrl, destUrl, mCurrentUrl,"gif");
								myShare.show(mImageWebView);
							}
							OpenUtil.log(TAG, "MICHAEL" + destUrl);
						}
					});

				} else {
					mImageWebView.post(new Runnable() {
						@Override
						public void run() {
							if(!isShare) {
								ToastManager.showShort(getActivity(), "No image could download");
							} else {
								dismisProgressDialog();
							}
						}
					});
				}
				} catch (final Exception e) {
					// Any failure, including network or file-creation errors, ends here;
					// dismisProgressDialog does nothing when no dialog is showing.
					mImageWebView.post(new Runnable() {
						@Override
						public void run() {
							dismisProgressDialog();
							ToastManager.showShort(getActivity(), "No image could download");
						}
					});
				}
				// The future's result is never read.
				return null;
			}
		});

		mImageRequestLoader.submit(mImageTask);
	}

	/**
	 *  通知媒体库扫描新保存的图片，更新媒体数据库
	 */
	private static void scanPhoto(Context ctx, String imgFileName) {
		// Broadcasts the file Uri so the media scanner adds the new image to the media database.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(imgFileName);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		ctx.sendBroadcast(mediaScanIntent);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onViewCreated.
		EventBus.getDefault().unregister(this);
		if(mImageTask != null && !mImageTask.isDone() && !mImageTask.isCancelled()) {
			mImageTask.cancel(true);
		}

		if(mImageRequestLoader != null) {
			mImageRequestLoader.shutdown();
		}
	}

	/**
	 * Called by EventBus; later downloads use the new directory, but the directory is not created
	 * here.
	 */
	public void onEvent(DownloadPathEvent event) {
		mDownloadDir = new File(event.getDownloadPath());
	}

	@Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

		((GenericActivity)getActivity()).showTitleBar(false);
		// The Action's data item carries the image address under the "url" key.
		Action action = (Action) getSerializable();
		mCurrentUrl = ((DataFieldUtil.Item)action.getData()).getValue("url");

		View view = inflater.inflate(ResourcesUtil.getLayout("layout_singleimageshow"),null);

        View shareBtn = view.findViewById(ResourcesUtil.getId("share"));
        // If a download is running, this shows a wait toast. If the file already exists, it is
        // shared at once; otherwise it is downloaded behind a progress dialog and then shared.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mImageTask != null && !mImageTask.isDone()) {
					ToastManager.showShort(getActivity(), "图片正在下载中...");
				} else {
					String localPath=getAbsoluteFilename(mCurrentUrl);
					final File file = new File(localPath);
					if(!file.exists() || !file.isFile()) {
						if(mDownloadDir == null || (!mDownloadDir.canWrite())) {
							mDownloadDir.mkdirs();
						}
						showProgressDialog();
						requestImage(true);
					} else {
						MyShare myShare = new MyShare(getActivity(), "",localPath, localPath, mCurrentUrl,"gif");
						myShare.show(v);
					}
				}

            }
        });

        mDownloadBtn = (ImageView) view.findViewById(ResourcesUtil.getId("download"));
        mLayoutBack = (LinearLayout) view.findViewById(ResourcesUtil.getId("back"));
        mImageDownloadView = (ImageView) view.findViewById(ResourcesUtil.getId("imageDownload"));
		// Opens the download manager screen in a new GenericActivity, with search, share and
		// download actions turned off.
		mDownloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Action action=new Action();
				action.setType("DownloadManager");
				Intent intent=new Intent();
				intent.putExtra("EXTRA_TITLE_NAME",ResourcesUtil.getRString("title_download_manager"));
				intent.putExtra("EXTRA_ACTION",action);
				intent.putExtra("EXTRA_ACTION_SEARCH",false);
				intent.putExtra("EXTRA_ACTION_SHARE", false);
				intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
				intent.setClass(getActivity(), GenericActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"),ResourcesUtil.getAnim("push_right_out"));
			}
		});

		mLayoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// A writable directory lets the save start right away; otherwise the file_manager action
		// is opened instead.
		mImageDownloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDownloadDir != null && mDownloadDir.canWrite()) {
					requestImage(false);
				} else {
					Action action=new Action();
					action.setType("file_manager");
					FragmentFactory.startFragment(getActivity(), action, "");
				}
			}
		});

		mImageWebView = (WebView) view.findViewById(ResourcesUtil.getId("imageWebView"));
		mImageWebView.getSettings().setBuiltInZoomControls(true);
		mImageWebView.getSettings().setJavaScriptEnabled(true);
		mImageWebView.getSettings().setSupportZoom(true);
		mImageWebView.getSettings().setUseWideViewPort(true);
		mImageWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Returning true after loadUrl keeps every navigation inside this WebView.
		mImageWebView.setWebViewClient(new WebViewClient(){
			//当有网页需要加载的时候，都交给WebView来处理
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The template arrives Base64-encoded, so "base64" tells the WebView to decode it before
		// rendering.
		mImageWebView.loadData(getImageShowContent(mCurrentUrl),"text/html; charset=utf-8", "base64");

        return view;
    }

	/**
	 * Reads the gifshow.html template, swaps in the image URL, and encodes the result for
	 * loadData.
	 */
	private String getImageShowContent(String dstUrl) {
		String content =FileUtil.readFromAssets(getActivity(),"open_config/gifshow.html");
		try {
			// htmlEncode escapes quotes, < > and & so the URL cannot break the surrounding HTML;
			// the text is encoded to UTF-8 before Base64.
			content = Base64.encodeToString(content.replace("https://www.baidu.com/img/bd_logo1.png", TextUtils.htmlEncode(dstUrl)).toString().getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		OpenSetting openSettings=((EmagApplication)getActivity().getApplication()).getOpenSettings();
		// mkdir creates only the last level, so the configured download directory must already
		// exist.
		mDownloadDir = new File(openSettings.getDownloadDir() + "/expression");
		if (!mDownloadDir.exists()) {
			mDownloadDir.mkdir();
		}

		// Registration comes after the default directory is set, so a later event overrides it.
		EventBus.getDefault().register(this);
	}

	private String getAbsoluteFilename(String imagePath) {
		String filepath = mDownloadDir.getAbsolutePath();
		String fileName = getFileName(imagePath);
		String filename = filepath + File.separator + fileName;
		return filename;
	}

	public String getFileName(String imagename) {
		imagename=imagename.replaceAll("\\\\","").replaceAll("\\/","").replaceAll(":","").replaceAll("\\*","").
				replaceAll("\\?","").replaceAll("\"","").replaceAll("\\<","").replaceAll("\\>","").replaceAll("\\|","");
		return imagename;
	}

	/**
	 * Returns an empty string unless external storage is mounted; otherwise it returns the storage
	 * root path.
	 */
	public static String getSDPath(){
		String sdDir="";
		boolean sdCardExist=Environment.getExternalStorageState().
				equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
		if(sdCardExist)
		{
			sdDir = sdDir + Environment.getExternalStorageDirectory();//获取根目录
		}
		return sdDir.toString();
	}

    private void showProgressDialog() {
        // Errors while creating the dialog are swallowed, and mProgressDialog keeps its previous
        // value.
        try {
            //添加加载进度等待框
            mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在加载...", null, null, false,
                    true);
        } catch (Exception e) {

        }
    }

    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }
}
