/*
 * Shows one album's detail screen: it loads the album by content id, lists its tracks with each
 * track's download state, and drives a play bar through the shared NetMusicAgent. onCreateView
 * reads the Action data, shows a loading view and starts MusicDetailLoader. On success it swaps in
 * the real layout and builds MusicAdapter from the track list and from the download tasks, keyed
 * by each track's sid. For playback, a track already downloaded plays from its local file.
 * Otherwise the user must pass the authentication check, and the track either plays its known path
 * or fetches a URL through UrlDetailLoader, which may first open an order or login flow. Agent
 * callbacks reach the views as BaseHandler messages, and downloads go from a quality dialog
 * through loadDownloadUrl into DownloadManager, with one MusicDownloadListener per row.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.MyAgentExecListener;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.loader.MusicDetailLoader;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.manager.DownloadedMusicManager;
import com.garvezo.openx.resource.Action;
import cn.emagsoftware.ui.ToastManager;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.fragment.downloadmanager.listener.DownloadListener;
import com.garvezo.openx.ui.view.CircleNumberProgressBar;
import com.garvezo.openx.ui.view.MusicQualityChooseDialog;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Share;
import com.garvezo.openx.util.SingleOrderDialog;
import com.garvezo.openx.util.TelephonyMgr;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * musicList, mDownloadInfos, mCurrentMusic and mPreviousMusic are shared by the load callbacks,
 * onResume, the adapter, the play helpers and the agent listener, so changing one of them affects
 * every path that reads it.
 */
public class MusicDetailFragment extends BaseFragment {
	private static final String TAG = "MusicDetailFragment";

	/**
	 * Overwritten in onCreateView from the item's "contentid" value. It is then used for the album
	 * loader, share text, order dialogs and each download Request's rqContentId.
	 */
	private String contentId = "210001";
	/**
	 * Serves both as the loader id and as the page passed to MusicDetailLoader. Nothing in this
	 * class changes it from 1.
	 */
	private int pageIndex = 1;
	/**
	 * Kept so a play URL failure that needs a package order can pass the original item to
	 * OrderHelper.jumpToPackageInfo.
	 */
	private DataFieldUtil.Item mItem;
	/**
	 * Holds the order options from the most recent URL failure. It is passed back into
	 * needDianboOrder on the next failure, then replaced.
	 */
	private List<TransInfo> mTransInfoList;
	private LinearLayout wrapper;
	private View wholeView;

	private ImageView mAlbumImg;
	private View mDownLoadView;
	private View mPlayAlbumView;// 播放整个专辑

	private TextView mMusicCountTv;
	private ListView mMusicListView;
	private MusicAdapter mMusicAdapter;
	/**
	 * Replaced by the album's list on load success, and on resume by the agent's queue when that
	 * queue holds the same sids in the same order.
	 */
	private List<NetMusicInfo> musicList = new ArrayList<NetMusicInfo>();// 歌曲列表

	private ImageView mMusicAlbumImg;
	private TextView mMusicNameTv;
	private TextView mMusicArtistTv;
	private ImageView mPreBtn;
	private ImageView mPlayBtn;
	private ImageView mNextBtn;

	/**
	 * Set by agent play-start callbacks, ON_PLAY_UI messages, playMusic and setMusicPlayInfo. The
	 * play button and playSingle's toggle read it.
	 */
	private NetMusicInfo mCurrentMusic;
	/**
	 * Receives the old mCurrentMusic only when onPlayStart reports a different object.
	 */
	private NetMusicInfo mPreviousMusic;

	/**
	 * Agent callbacks are turned into messages on this handler, so the play bar and list updates
	 * run on its looper's thread.
	 */
	private BaseHandler mBaseHandler = new BaseHandler();

	private MusicInfo mAlbumInfo;

	private DownloadManager mDownloadManager;
	private NetMusicAgent mNetMusicAgent;
	/**
	 * Keyed by download id, which is the track sid, so a row finds its task with
	 * musicInfo.getSid(). getView also inserts empty placeholder tasks into this same map object.
	 */
	private Map<String, DownloadTaskInfo> mDownloadInfos = new HashMap<String, DownloadTaskInfo>();

	public static final int DOWNLOAD_STATUS_PAUSE = 0;
	public static final int DOWNLOAD_STATUS_FAILT = 1;
	public static final int DOWNLOAD_STATUS_FINISH = 2;
	public static final int DOWNLOAD_STATUS_INSTALLED = 3;
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 4;
	public static final int DOWNLOAD_STATUS_PENDING = 5;

	/**
	 * Set only when the album load fails with the jump exception. It carries the URL for the
	 * web-content fragment opened in that case.
	 */
	private DataFieldUtil.Item pushItem;
	private String jumpAspirecnUrl;

	/**
	 * Taken from the loaded album and passed to each SingleOrderDialog.
	 */
	private String cpId;
	/**
	 * chapterPrice, bookPrice and transId are filled only when an order failure offers exactly one
	 * option. The order dialog is given chapterPrice.
	 */
	private String chapterPrice = "";
	private String bookPrice = "";
	private String transId;

	/**
	 * MusicDownloadListener posts its view changes through this handler so row views are changed
	 * on the handler's looper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * Starts nothing itself. It only sets isAutoDownload on each task that is neither finished nor
	 * running, clears it on the others, and relies on the row rebinds to start the flagged ones.
	 */
	private View.OnClickListener mDownloadAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When the authentication check fails, nothing is flagged.
			if (!OrderHelper.checkAuthentication(getActivity()))
				return;
			if (musicList == null) {
				Log.w(TAG, "Music is null");
				return;
			}
			// Only tracks that already have an entry in the map are touched: tasks from the
			// download query, plus the placeholders getView adds for each row it binds.
			if (mDownloadInfos != null) {
				Iterator<String> it = mDownloadInfos.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					DownloadTaskInfo task = mDownloadInfos.get(key);
					if (!task.isSuccess() && !task.isRunning()) {
						task.isAutoDownload = true;
					} else {
						task.isAutoDownload = false;
					}
				}
				// Rebinding the rows makes handleDownloadStatus see the new flags.
				mMusicAdapter.notifyDataSetChanged();
			}
		}

	};
	/**
	 * packageId and contentSetId fall back to "" in onCreateView, so requests get an empty string
	 * instead of null.
	 */
	private String packageId;
	/**
	 * Set from the order exception in loadDownloadUrl and handed to that path's order dialog.
	 */
	private String tid;
	private String contentSetId;
	/**
	 * Shown before a play URL fetch and cancelled by loadPlayUrl's callbacks through
	 * dismisProgressDialog.
	 */
	private Dialog mProgressDialog;

	/**
	 * Uses the track sid as rqDownloadId, the same key the map and queryDownloadTaskByDownloadId
	 * use, so a started task matches its row later. rqUrl comes from getPath, so the URL must be
	 * stored with setPath before this is called, as loadDownloadUrl does.
	 */
	Request getDownLoadReq(NetMusicInfo info) {

		Request request = new Request();

		request.rqDownloadId = info.getSid();
		request.rqUrl = info.getPath();
		request.rqTitle = info.getName();
		request.rqMiniType = "mime_type_audio";
		request.rqIcon = info.getImage();
		request.rqContentId = contentId;
		request.rqDescription = info.getArtistName();

		return request;
	}

	/**
	 * Registers mPlayUI with the agent singleton. onDestroy removes it, so the two must stay
	 * paired or the agent keeps calling into a dead fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNetMusicAgent = NetMusicAgent.getInstance(getActivity());
		mNetMusicAgent.setListener(mPlayUI);
		mDownloadManager = DownloadManager.Default(getActivity());
	}

	/**
	 * Returns a wrapper holding only a loading view. The detail layout is inflated and its views
	 * found now, but it is attached only when the album loads. Views must be bound before
	 * setListener, which also needs the host activity to be a GenericActivity for its share
	 * button.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The serialized Action must carry a DataFieldUtil.Item, and that item supplies the
		// content id.
		Action action = (Action) getSerializable();
		DataFieldUtil.Item item = (DataFieldUtil.Item) action.getData();
		mItem = item;
		contentId = item.getValue("contentid");
		if (item.getValue("contentSetId") != null
				&& !TextUtils.isEmpty(item
						.getValue("contentSetId"))) {
			contentSetId = item.getValue("contentSetId");
		} else {
			contentSetId = "";
		}
		if (item.getValue("packageId") != null
				&& !TextUtils.isEmpty(item
						.getValue("packageId"))) {
			packageId = item.getValue("packageId");
		} else {
			packageId = "";
		}
		System.out.println("music detail id=" + contentId);
		// Centered while loading. onLoadSuccess switches the gravity to left and top once the
		// detail view replaces the loading view.
		wrapper = new LinearLayout(getActivity());
		wrapper.setGravity(Gravity.CENTER);
		wrapper.addView(createLoadingView());
		// Inflated with no parent, so onLoadSuccess sets MATCH_PARENT layout params before adding
		// it to the wrapper.
		wholeView = inflater.inflate(
				ResourcesUtil.getLayout("layout_music_detail"),
				null);

		mAlbumImg = (ImageView) wholeView.findViewById(ResourcesUtil
				.getId("img_album"));
		mPlayAlbumView = (View) wholeView.findViewById(ResourcesUtil
				.getId("view_play"));
		mMusicCountTv = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("music_count"));
		mMusicListView = (ListView) wholeView.findViewById(ResourcesUtil
				.getId("music_list"));

		mMusicAlbumImg = (ImageView) wholeView.findViewById(ResourcesUtil
				.getId("img_music_album"));
		mMusicNameTv = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("music_name"));
		mMusicArtistTv = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("music_artist"));
		mPreBtn = (ImageView) wholeView.findViewById(ResourcesUtil
				.getId("music_pre"));
		mPlayBtn = (ImageView) wholeView.findViewById(ResourcesUtil
				.getId("music_play"));
		mNextBtn = (ImageView) wholeView.findViewById(ResourcesUtil
				.getId("music_next"));

		// The page index doubles as the loader id here.
		loadData(pageIndex);
		setListener();

		return wrapper;
	}

	/**
	 * Opens further screens in a new GenericActivity carrying the title, the action and a flag to
	 * show sharing, using a slide-in transition.
	 */
	@Override
	public void startFragment(Action action, String titleName) {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_TITLE_NAME", titleName);
		intent.putExtra("EXTRA_ACTION", action);
		intent.putExtra("EXTRA_ACTION_SHARE", true);
		intent.setClass(getActivity(), GenericActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"),
				ResourcesUtil.getAnim("push_right_out"));
	}

	private void setListener() {
		// Opens the single-music detail for this content id only while the agent has a current
		// song. Otherwise the click is only logged.
		mMusicAlbumImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mNetMusicAgent.getCurrentMusic() != null) {
					Action action = new Action();
					action.setType("Single_Music_Detail");
					DataFieldUtil.Item item = new DataFieldUtil.Item();
					item.put("whereFrom", MusicDetailFragment.class
							.getSimpleName());
					item.put("contentid", contentId);
					action.setData(item);
					FragmentFactory.startFragment(getActivity(), action,
							ResourcesUtil.getRString("title_music_detail"),
							false, true, false);
				} else {
					Log.d(TAG, "mMusicAlbumImage onClick current play music is null");
				}
			}
		});
		// 播放整个专辑
		mPlayAlbumView.setOnClickListener(new View.OnClickListener() {

			// Decides by the first track only. If it is downloaded, its local path and stored
			// metadata are filled in and the whole list is queued. If not, the user must pass
			// authentication; then the whole list is queued when the first track has a play path,
			// otherwise only the first track's URL is fetched, and that track then plays on its
			// own through playSingle.
			@Override
			public void onClick(View v) {
				if (musicList == null || musicList.size() == 0) {
					return;
				}

				DAOHelper mDAOHelper = DAOHelper.Default(getActivity());
				DownloadTaskInfo mDownloadTaskInfo = mDAOHelper
						.queryDownloadTaskByDownloadId(musicList.get(0)
								.getSid());
				if (mDownloadTaskInfo != null
						&& mDownloadTaskInfo.isSuccess()) {
					musicList.get(0).setDownloadedMusicLocalPath(
							mDownloadTaskInfo.dlDestination);
					MusicInfo mMusicInfo = DownloadedMusicManager
							.getMusicInfo(musicList.get(0).getSid());
					// A stored record with non-empty lyrics is what gates copying quality, price
					// and the two quality flags. An empty price becomes 0, and "200" becomes 200
					// through Integer.parseInt.
					if (mMusicInfo != null
							&& !TextUtils.isEmpty(mMusicInfo.getMusicLrc())) {
						musicList.get(0).setMusicLrc(mMusicInfo.getMusicLrc());
						musicList.get(0).setMusicQuality(
								mMusicInfo.getMusicQuality());
						musicList
								.get(0)
								.setPrice(
										TextUtils.isEmpty(mMusicInfo
												.getMusicPrice()) ? 0
												: Integer.parseInt(mMusicInfo
														.getMusicPrice()));
						musicList.get(0).setIsGaoQing(
								mMusicInfo.getIsGaoqing());
						musicList.get(0).setIsWuSun(mMusicInfo.getIsWusun());
					}
					playBatch(musicList);
				} else {

					if (!OrderHelper.checkAuthentication(getActivity()))
						return;
					if (musicList.get(0) != null
							&& !TextUtils.isEmpty(musicList.get(0)
									.getPlayPath())) {
						playBatch(musicList);
					} else if (musicList.get(0) != null) {
						loadPlayUrl(musicList.get(0));
					}

				}
			}
		});
		// Applies the same downloaded-or-fetch decision to the current song. playSingle then
		// pauses or resumes when that song is already the agent's current one.
		mPlayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurrentMusic == null)
					return;
				// The download database is queried on every click, so a download that finished
				// after the list loaded is still played from its local file.
				DAOHelper mDAOHelper = DAOHelper.Default(getActivity());
				DownloadTaskInfo mDownloadTaskInfo = mDAOHelper
						.queryDownloadTaskByDownloadId(mCurrentMusic.getSid());
				if (mDownloadTaskInfo != null
						&& mDownloadTaskInfo.isSuccess()) {
					mCurrentMusic
							.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
					MusicInfo mMusicInfo = DownloadedMusicManager
							.getMusicInfo(mCurrentMusic.getSid());
					if (mMusicInfo != null
							&& !TextUtils.isEmpty(mMusicInfo.getMusicLrc())) {
						mCurrentMusic.setMusicLrc(mMusicInfo.getMusicLrc());
						mCurrentMusic
								.setMusicQuality(mMusicInfo.getMusicQuality());
						mCurrentMusic
								.setPrice(TextUtils.isEmpty(mMusicInfo
										.getMusicPrice()) ? 0 : Integer
										.parseInt(mMusicInfo.getMusicPrice()));
						mCurrentMusic.setIsGaoQing(mMusicInfo.getIsGaoqing());
						mCurrentMusic.setIsWuSun(mMusicInfo.getIsWusun());
					}
					playSingle(mCurrentMusic);
				} else {
					if (!OrderHelper.checkAuthentication(getActivity()))
						return;
					if (mCurrentMusic != null
							&& !TextUtils.isEmpty(mCurrentMusic.getPlayPath())) {
						playSingle(mCurrentMusic);
					}else if(mCurrentMusic!=null){
						loadPlayUrl(mCurrentMusic);
					}

				}

			}
		});

		// Both step buttons delegate to playPre and playNext, which ask the agent for the
		// neighbouring track.
		mPreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playPre();
			}
		});

		mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playNext();
			}
		});

		((GenericActivity) getActivity()).getShareButton().setOnClickListener(
				new View.OnClickListener() {
					// Builds share text from contentId, packageId and type "21". The album-name
					// prefix is added only once the album has loaded. The text is sent through
					// Share.shareText and also shown in a MyShare popup anchored on the button.
					@Override
					public void onClick(View v) {
						String shareText = Share.createShareText(contentId,
								packageId, "21");
						String sharePref = "";
						if(mAlbumInfo != null) {
							sharePref = "不看《" + mAlbumInfo.getMusicName() + "》你就low咯！";
						}

						Share.shareText(getActivity(), sharePref + shareText);
						MyShare myShare = new MyShare(getActivity(), mAlbumInfo != null ? mAlbumInfo.getMusicName() : "", "", "", shareText, "music");
						myShare.show(v);
					}
				});
	}

	/**
	 * initLoader reuses an existing loader with the same id and redelivers its last result instead
	 * of loading again.
	 */
	private void loadData(int loaderId) {
		getLoaderManager().initLoader(loaderId, null,

		new BaseLoaderCallbacks<MusicInfo>() {

			@Override
			public Loader<LoaderResult<MusicInfo>> onCreateLoader(int id,
					Bundle args) {
				// The static package id is set just before the loader is created. onResume sets it
				// again and onDestroyView clears it.
				ExtraPackageInfo.packageId = packageId;
				return new MusicDetailLoader(getActivity(), contentId,
						pageIndex);
			}

			@Override
			protected void onLoadFailure(
					Loader<LoaderResult<MusicInfo>> loader, Exception e,
					boolean isCache) {
				// Only the jump exception, when it asks for a jump, opens a web page with the URL
				// it carries. Every failure, including a null album routed here with no exception,
				// finishes the host activity.
				if (e != null
						&& e instanceof MusicDetailLoader.Jump2MiguQuLoadException) {
					MusicDetailLoader.Jump2MiguQuLoadException urlLoadException = (MusicDetailLoader.Jump2MiguQuLoadException) e;
					if (urlLoadException.jumpToMiguQu()) {
						jumpAspirecnUrl = urlLoadException
								.getJumpAspirecnUrl();
						Action action = new Action();
						pushItem = new DataFieldUtil.Item();
						pushItem.put("url", jumpAspirecnUrl);
						pushItem.put("localAction",
								"{showtitle:1}");
						action.setType("custom_web_content");
						action.setData(pushItem);
						FragmentFactory.startFragment(getActivity(),
								action, "");
					}
				}
				getActivity().finish();
			}

			@Override
			protected void onLoadSuccess(
					Loader<LoaderResult<MusicInfo>> loader,
					MusicInfo album, boolean isCache) {
				if (album == null) {
					onLoadFailure(loader, null, isCache);
				} else {
					mAlbumInfo = album;
					// The album's track list becomes both the fragment's list and the agent's
					// music data.
					musicList = album.getMusicList();
					mNetMusicAgent.setMusicData(musicList);
					cpId = album.getCpId();
					// Download tasks are looked up by the tracks' sids before the adapter is
					// built, so each row starts with its stored state.
					String[] downloadIds = retrieveDownloadIds(musicList);
					List<DownloadTaskInfo> infos = mDownloadManager
							.queryDownloadTaskByDownloadIds(downloadIds);
					mDownloadInfos = transtoMap(infos);
					mMusicAdapter = new MusicAdapter(album.getMusicList(),
							mDownloadInfos);
					ImageLoader.getInstance().displayImage(
							album.getMusicImgUrl(), mAlbumImg);
					// The count shown is the number of tracks the album returned.
					mMusicCountTv.setText("共" + album.getMusicList().size()
							+ "首");
					mMusicListView.setAdapter(mMusicAdapter);
					wholeView
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
					// Replaces the loading view with the detail layout.
					wrapper.removeAllViews();
					wrapper.addView(wholeView);
					wrapper.setGravity(Gravity.LEFT | Gravity.TOP);

					// 初始化当前播放信息
					NetMusicInfo info = mNetMusicAgent.getCurrentMusic();
					((GenericActivity) getActivity())
							.setTitleBarText(mAlbumInfo.getMusicName());
					// With no current agent song, the play bar shows the first track. With a song
					// that is playing, the entry with the same sid in the new list is found and
					// announced with ON_PLAY_UI, so the pause icon and row animation appear.
					// Paused, stopped, reset or released states fall back to the first track.
					if (info == null) {
						if (musicList != null && musicList.size() > 0)
							info = musicList.get(0);

					} else {

						PlayState playstate = mNetMusicAgent
								.getCurrentPlayState();
						if (musicList != null && musicList.size() > 0)
							switch (playstate) {
							case PLAY:
								Iterator<NetMusicInfo> it = musicList
										.iterator();
								while (it.hasNext()) {
									NetMusicInfo next = it.next();
									// The loop does not stop at a match, so the last entry with
									// that sid wins. If none matches, info stays the agent's own
									// object.
									if (next.getSid().equals(info.getSid())) {
										info = next;
									}
								}
								// 发送播放消息
								Message msg = mBaseHandler
										.obtainMessage(BaseHandler.ON_PLAY_UI);
								msg.obj = info;
								msg.sendToTarget();
								break;
							case PAUSE:
							case STOP:
							case RESET:
							case RELEASE:
								info = musicList.get(0);
								break;
							default:
								break;
							}

					}

					// info stays null only when there is no current song and the list is empty,
					// and then the play bar keeps its layout defaults.
					if (info != null) {
						setMusicPlayInfo(info);
					}

				}
			}

		});
	}

	/**
	 * Rebuilds the map from the download manager, so placeholders and isAutoDownload flags held in
	 * the old map are dropped.
	 */
	private void refreshDownload() {
		String[] downloadIds = retrieveDownloadIds(musicList);
		List<DownloadTaskInfo> infos = mDownloadManager
				.queryDownloadTaskByDownloadIds(downloadIds);
		mDownloadInfos = transtoMap(infos);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The agent's queue is taken only when it is non-empty and matches this album sid for sid,
		// so another album's queue never replaces this list.
		if (mNetMusicAgent.getMusicData() != null
				&& mNetMusicAgent.getMusicData().size() > 0
				&& isSameQueue(mNetMusicAgent.getMusicData())) {
			// An agent queue holding this album's songs replaces musicList on resume. The adapter
			// is then pointed at it with freshly queried download tasks.
			musicList = mNetMusicAgent.getMusicData();
		}

		// The adapter exists only after a successful load, so nothing is refreshed on the first
		// resume before the data arrives.
		if (mMusicAdapter != null) {
			refreshDownload();
			mHandler.obtainMessage(3).sendToTarget();
			// The adapter keeps its own list and map references, so they must be handed over
			// before notifying.
			mMusicAdapter.updateDatas(musicList, mDownloadInfos);
			mMusicAdapter.notifyDataSetChanged();
		}
		// Set again on each resume because onDestroyView clears it.
		ExtraPackageInfo.packageId = packageId;
	}

	/**
	 * Compares sids position by position. For example [a, b] against [a, b] gives true, [b, a]
	 * gives false, and a different size or a null musicList gives false.
	 */
	private boolean isSameQueue(List<NetMusicInfo> queue) {
		if (musicList == null || queue.size() != musicList.size())
			return false;
		for (int i = 0; i < queue.size(); i++) {
			if (!queue.get(i).getSid().equals(musicList.get(i).getSid()))
				return false;
		}
		return true;
	}

	/**
	 * When two tasks share a download id, the one that comes later in the list wins.
	 */
	private Map<String, DownloadTaskInfo> transtoMap(List<DownloadTaskInfo> infos) {
		HashMap<String, DownloadTaskInfo> mInfos = new HashMap<String, DownloadTaskInfo>();
		for (DownloadTaskInfo info : infos) {
			mInfos.put(info.dlDownloadId, info);
		}
		return mInfos;
	}

	/**
	 * The id array has the same order and length as the list. An empty list gives an empty array.
	 */
	private String[] retrieveDownloadIds(List<NetMusicInfo> musicList) {
		String ids[] = new String[musicList.size()];
		for (int i = 0; i < musicList.size(); i++) {
			ids[i] = musicList.get(i).getSid();
		}
		return ids;
	}

	/**
	 * The music_play_status resource must be an AnimationDrawable, because the cast fails on any
	 * other drawable.
	 */
	private void showPlayStatus(ImageView iv) {
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(ResourcesUtil.getDrawableId("music_play_status"));
		AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
		ad.start();
	}

	/**
	 * Casts whatever the view currently shows, so the play-status view must already hold an
	 * AnimationDrawable, set either by its layout or by an earlier showPlayStatus.
	 */
	private void hidePlayStatus(ImageView iv) {
		AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
		ad.stop();
		iv.setVisibility(View.GONE);
	}

	/**
	 * Uses the activity's loader manager with the track id as loader id. restartLoader replaces
	 * any loader with that id, and loadDownloadUrl uses the same id, so a play fetch and a
	 * download fetch for one track restart each other.
	 */
	private void loadPlayUrl(final NetMusicInfo info) {
		getActivity().getSupportLoaderManager().restartLoader(
				info.getId(),
				null,
				new BaseLoaderCallbacks<UrlDetailInfo>() {

					@Override
					public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(
							int id, Bundle args) {
						// musicUsingType "0" marks a play request, where the download path sends
						// "1". contentSetId is passed only here.
						UrlDetailLoader urlDetailLoader = new UrlDetailLoader(
								getActivity(), info.getSid(),
								"20", "",
								contentSetId);
						urlDetailLoader.addtData("musicUsingType", "0");
						return urlDetailLoader;
					}

					@Override
					protected void onLoadFailure(
							Loader<LoaderResult<UrlDetailInfo>> loader,
							Exception e, boolean isCache) {
						// The progress dialog is dismissed first, so every failure branch below
						// leaves it closed.
						dismisProgressDialog();
						if (e != null) {
							UrlDetailLoader.UrlLoadException urlLoadException = (UrlDetailLoader.UrlLoadException) e;
							// Checked in order: a package order opens the package page, a per-item
							// order opens the order dialog, and a login requirement opens login.
							// Anything else falls through to the toast.
							if (urlLoadException.needPackageOrder()) {
								OrderHelper.jumpToPackageInfo(
										getActivity(), mItem);
								return;
							} else if (urlLoadException
									.needDianboOrder(mTransInfoList)) {
								mTransInfoList = urlLoadException
										.getTransInfoLists();
								// With a single option, subtype "0" fills transId and
								// chapterPrice, and "1" fills transId and bookPrice. With several
								// options these fields keep earlier values.
								if (mTransInfoList.size() == 1) {
									if (mTransInfoList
											.get(0)
											.getSubType()
											.equals("0")) {
										transId = mTransInfoList.get(0)
												.getTransId();
										chapterPrice = mTransInfoList.get(0)
												.getPrice();
									} else if (mTransInfoList
											.get(0)
											.getSubType()
											.equals("1")) {
										transId = mTransInfoList.get(0)
												.getTransId();
										bookPrice = mTransInfoList.get(0)
												.getPrice();
									}
								}
								final SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(
										getActivity(), mTransInfoList, urlLoadException.getTid(), cpId);
								mSingleOrderDialog
										.create(getActivity(),
												2,
												"20",
												contentId, "", ""
														+ chapterPrice, info
														.getName(), "", "",
												"",
												new SingleOrderDialog.SingleBookCallback() {

													// The first result is taken as the play URL and
													// played through the agent directly, without
													// playSingle's pause-or-resume toggle.
													@Override
													public void onSingleBookResult(
															String[] result) {
														info.setUrl(result[0]);
														info.setPath(result[0]);
														mNetMusicAgent
																.playSingle(info);
													}
												});
								return;
							} else if (urlLoadException.needLogin()) {
								LoginRegisterUtil.checkLogin(getActivity());
								return;
							}
						}
						ToastManager.showShort(getActivity(), "播放链接获取失败!");
					}

					@Override
					protected void onLoadSuccess(
							Loader<LoaderResult<UrlDetailInfo>> loader,
							UrlDetailInfo detailInfo, boolean isCache) {
						// Only the first returned URL is used, and the lyrics travel with the
						// track into the agent. A null result just closes the dialog, with no
						// message.
						if (detailInfo != null) {
							List<String> urls = detailInfo.getListUrl();
							info.setPath(urls.get(0));
							info.setUrl(urls.get(0));
							info.setMusicLrc(detailInfo.getMusicLrc());
							playSingle(info);
						}
						dismisProgressDialog();
					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the listener registration in onCreate.
		mNetMusicAgent.removeListener(mPlayUI);
	}

	@Override
	public void onDestroyView() {
		// Clears the static package id that loadData and onResume set.
		ExtraPackageInfo.packageId = "";
		super.onDestroyView();
	}

	@Override
	public boolean isNeedHandleKeyEvent() {
		return true;
	}

	/**
	 * Any key stops playback unless the agent is already reset or released. Returning false leaves
	 * the key to the default handling; isNeedHandleKeyEvent returning true is what routes keys
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isCanStop()) {
			mNetMusicAgent.stop();
		}
		return false;
	}

	private boolean isCanStop() {
		return (mNetMusicAgent != null
				&& mNetMusicAgent.getCurrentPlayState() != PlayState.RESET
				&& mNetMusicAgent.getCurrentPlayState() != PlayState.RELEASE);
	}

	/**
	 * Constructed with the fragment's own map object, so placeholders added in getView are visible
	 * to the download-all listener. updateDatas swaps both references after refreshDownload.
	 */
	class MusicAdapter extends BaseAdapter {

		private List<NetMusicInfo> musicList = new ArrayList<NetMusicInfo>();

		private Map<String, DownloadTaskInfo> mTasks;

		public MusicAdapter(List<NetMusicInfo> musicList,
				Map<String, DownloadTaskInfo> tasks) {
			this.musicList = musicList;
			this.mTasks = tasks;
		}

		@Override
		public int getCount() {
			return musicList.size();
		}

		@Override
		public Object getItem(int position) {
			return musicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void updateDatas(List<NetMusicInfo> musicList,
				Map<String, DownloadTaskInfo> tasks) {
			this.musicList = musicList;
			this.mTasks = tasks;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new LayoutInflater is fetched per call, and rows are inflated only when no
			// recycled view is offered.
			final NetMusicInfo musicInfo = musicList.get(position);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						ResourcesUtil
								.getLayout("layout_list_item_music"),
						null);
				holder = new ViewHolder();
				holder.convertView = convertView;

				holder.musicNameTv = (TextView) convertView
						.findViewById(ResourcesUtil.getId("music_name"));
				holder.artistTv = (TextView) convertView.findViewById(ResourcesUtil
						.getId("artist"));
				holder.musicQualityTv = (TextView) convertView.findViewById(ResourcesUtil
						.getId("quality"));
				holder.downloadBtn = (ImageView) convertView
						.findViewById(ResourcesUtil.getId("download"));
				holder.playStatus = (ImageView) convertView.findViewById(ResourcesUtil
						.getId("playStatus"));
				holder.downloadStatus = (ImageView) convertView
						.findViewById(ResourcesUtil.getId("downloaded"));
				holder.downloadProgress = (CircleNumberProgressBar) convertView
						.findViewById(ResourcesUtil.getId("download_progress"));
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DownloadTaskInfo info = null;
			// A map entry with no dlUri is looked up again in the download manager. If that
			// returns null, a placeholder replaces it.
			if (mTasks.keySet().contains(musicInfo.getSid())) {
				info = mTasks.get(musicInfo.getSid());
				if (TextUtils.isEmpty(info.dlUri)) {
					info = DownloadManager.Default(getActivity())
							.queryDownloadTaskByDownloadId(musicInfo.getSid());
				}
			}
			// The placeholder is stored so later binds and the download-all listener find an entry
			// for this track.
			if (info == null) {
				info = new DownloadTaskInfo();
				mTasks.put(musicInfo.getSid(), info);
			}
			handleDownloadStatus(holder, musicInfo, info);
			// Each track's isPlaying flag, set by BaseHandler, decides whether its row animates.
			if (musicInfo.isPlaying) {
				showPlayStatus(holder.playStatus);
			} else {
				hidePlayStatus(holder.playStatus);
			}

			String musicName = musicInfo.getName();
			String musicArtist = musicInfo.getArtistName();
			String musicQuality = musicInfo.getMusicQuality();

			holder.musicNameTv.setText(musicName);
			holder.artistTv.setText(musicArtist);
			int quality = getQualityPic(musicQuality);
			// The badge's background is chosen from the track's quality label.
			holder.musicQualityTv.setBackgroundDrawable(getResources()
					.getDrawable(quality));

			// Set on every bind so a recycled view always plays the track now shown. A downloaded
			// track plays locally. Otherwise the user must pass authentication; this path checks
			// getUrl, not getPlayPath, before fetching a URL.
			holder.convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DAOHelper mDAOHelper = DAOHelper
							.Default(getActivity());
					DownloadTaskInfo mDownloadTaskInfo = mDAOHelper
							.queryDownloadTaskByDownloadId(musicInfo.getSid());
					if (mDownloadTaskInfo != null
							&& mDownloadTaskInfo.isSuccess()) {
						musicInfo
								.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
						MusicInfo mMusicInfo = DownloadedMusicManager
								.getMusicInfo(musicInfo.getSid());
						if (mMusicInfo != null
								&& !TextUtils
										.isEmpty(mMusicInfo.getMusicLrc())) {
							musicInfo
									.setMusicLrc(mMusicInfo.getMusicLrc());
							musicInfo.setMusicQuality(mMusicInfo
									.getMusicQuality());
							musicInfo
									.setPrice(TextUtils.isEmpty(mMusicInfo
											.getMusicPrice()) ? 0
											: Integer
													.parseInt(mMusicInfo
															.getMusicPrice()));
							musicInfo.setIsGaoQing(mMusicInfo
									.getIsGaoqing());
							musicInfo.setIsWuSun(mMusicInfo
									.getIsWusun());
						}
						playSingle(musicInfo);
					} else {

						if (!OrderHelper.checkAuthentication(getActivity()))
							return;
						if (!TextUtils.isEmpty(musicInfo.getUrl())) {
							playSingle(musicInfo);
						} else {
							// The dialog opened here is closed by loadPlayUrl's success or failure
							// callback.
							showProgressDialog();
							loadPlayUrl(musicInfo);
						}
					}

				}
			});
			return convertView;
		}

		/**
		 * Falls back to the default badge unless the label equals one of the two fixed quality
		 * strings, ignoring case.
		 */
		private int getQualityPic(String musicQuality) {
			int quality = ResourcesUtil.getDrawableId("album_quality_default");
			if ("高清".equalsIgnoreCase(musicQuality)) {
				quality = ResourcesUtil.getDrawableId("album_quality_hq");
			} else if ("无损"
					.equalsIgnoreCase(musicQuality)) {
				quality = ResourcesUtil.getDrawableId("album_quality_sq");
			}
			return quality;
		}

		/**
		 * Resets the button listener and hides all three indicators first because row views are
		 * recycled. It then shows exactly one state: a never-queued task gets the download button;
		 * an error, out-of-memory or paused task gets a progress ring with an image; a finished
		 * task with a destination gets the done mark; and a running or pending task gets a bare
		 * progress ring.
		 */
		private void handleDownloadStatus(final ViewHolder holder,
				NetMusicInfo music, final DownloadTaskInfo info) {

			holder.downloadBtn.setOnClickListener(null);

			// default status
			holder.downloadBtn.setVisibility(View.GONE);
			holder.downloadStatus.setVisibility(View.GONE);
			holder.downloadProgress.setVisibility(View.GONE);

			// A new listener is made on every bind and, in the ring states, registered under the
			// task's download id.
			MusicDownloadListener statusListener = new MusicDownloadListener(
					holder, info);
			MusicDownloadClickListener musicClickListener = new MusicDownloadClickListener(
					music, statusListener);

			// No URI and no status means the download manager has never seen this track.
			if (TextUtils.isEmpty(info.dlUri)
					&& TextUtils.isEmpty(info.dlStatus)) {// not exist in download task list
				holder.downloadBtn.setVisibility(View.VISIBLE);
				holder.downloadBtn.setOnClickListener(musicClickListener);
			} else if (info.isError() || info.isInsufficientMemory()
					|| info.isPause()) {// download error/pause
				holder.downloadProgress.setVisibility(View.VISIBLE);
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						ResourcesUtil.getDrawableId("btn_play_song_focus"));
				// The multiply runs in long before the cast, so large files don't overflow int.
				// For example, 3,000,000 of 12,000,000 bytes gives 25, and a total of 0 gives 0.
				holder.downloadProgress.setProgressAndImage(
						info.dlTotalBytes != 0 ? (int) (info.dlCurrentBytes * 100 / info.dlTotalBytes) : 0,
						bm);
				mDownloadManager.addListener(info.dlDownloadId, statusListener);
				// For a paused or failed task, tapping the ring reopens the quality choice and
				// starts a fresh download request.
				holder.downloadProgress.setOnClickListener(musicClickListener);
			} else if (info.isSuccess()
					&& !TextUtils.isEmpty(info.dlDestination)) {// exist and
																// dlDestination
																// is not null
				holder.downloadStatus.setVisibility(View.VISIBLE);
				// A finished download points the track's path at the local file.
				music.setPath(info.dlDestination);
			} else if (info.isRunning() || info.isPending()) {// exist and
																// running
																// status
				holder.downloadProgress.setVisibility(View.VISIBLE);
				mDownloadManager.addListener(info.dlDownloadId, statusListener);
			}

			// Any task flagged by download-all that is not running is started on the next bind of
			// its row, and the flag is then cleared. The status listener is tied to this row's holder.
			if (info != null && info.isAutoDownload && !info.isRunning()) {
				Request request = getDownLoadReq(music);
				mDownloadManager.start(request, statusListener);
				info.isAutoDownload = false;
			}
		}
	}

	/**
	 * Holds a row's views plus the last speed sample, preBytes and preTime, used by
	 * MusicDownloadListener.
	 */
	private class ViewHolder {

		public long preBytes;

		public long preTime;

		public TextView musicNameTv;

		public TextView musicQualityTv;

		public TextView artistTv;

		public ImageView downloadBtn;

		public ImageView playStatus;

		public ImageView downloadStatus;

		public CircleNumberProgressBar downloadProgress;

		public View convertView;

	}

	/**
	 * Reflects one task's download events onto the holder it was created with. Each view change is
	 * posted through mHandler.
	 */
	private class MusicDownloadListener extends MyDownloadListener {

		private ViewHolder mHolder;
		private DownloadTaskInfo mInfo;

		public MusicDownloadListener(ViewHolder holder, DownloadTaskInfo info) {
			super("com.garvezo.openx.ui.fragment.MusicDetailsFragment.MusicDownloadListener");
			this.mHolder = holder;
			this.mInfo = info;
		}

		/**
		 * The button is hidden only if it is still visible, so repeated running events post
		 * nothing.
		 */
		@Override
		public void onRunning() {
			if (mHolder.downloadBtn.getVisibility() != View.GONE) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mHolder.downloadBtn.setVisibility(View.GONE);
					}
				});
			}
		}

		@Override
		public void onPending() {
			// Pending switches the row to the progress ring once, and later pending events post
			// nothing.
			if (mHolder.downloadProgress.getVisibility() != View.VISIBLE) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mHolder.downloadBtn.setVisibility(View.GONE);
						mHolder.downloadProgress.setVisibility(View.VISIBLE);
					}
				});
			}
		}

		@Override
		public void onProgress(final long currentBytes, final long totalBytes) {
			// The whole update runs on mHandler.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The percentage uses the same long arithmetic, for example 600 of 2400 bytes
					// gives 25, and a total of 0 gives 0.
					int progress = totalBytes != 0 ? (int) (currentBytes * 100 / totalBytes) : 0;
					long cTime = System.currentTimeMillis();

					// getDownloadSpeed
					if (cTime - mHolder.preTime > 2000) {
						int speed = DownloadListener.calculateSpeeds(currentBytes,
								mHolder.preBytes, cTime,
								mHolder.preTime);
						mHolder.preBytes = currentBytes;
						mHolder.preTime = cTime;
						mHolder.downloadProgress.setProgressAndContent(progress,
								String.valueOf(speed));
					}
				}
			});
		}

		@Override
		public void onStop() {
			// A stop shows the progress ring.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mHolder.downloadBtn.setVisibility(View.GONE);
					mHolder.downloadStatus.setVisibility(View.GONE);
					mHolder.downloadProgress.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onError(final int errorType) {
			// Storing the error code as dlStatus makes the task non-empty for later binds, so the
			// download button is not shown again for it.
			mInfo.dlStatus = String.valueOf(errorType);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mHolder.downloadBtn.setVisibility(View.GONE);
					mHolder.downloadStatus.setVisibility(View.GONE);
					mHolder.downloadProgress.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onFinish(String dlDestination) {
			// Finishing hides the button and ring and shows the done mark.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mHolder.downloadBtn.setVisibility(View.GONE);
					mHolder.downloadProgress.setVisibility(View.GONE);
					mHolder.downloadStatus.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Chains the authentication check, the quality dialog, an optional mobile-data warning and
	 * then loadDownloadUrl with the chosen quality.
	 */
	private class MusicDownloadClickListener implements
			android.view.View.OnClickListener {

		private NetMusicInfo musicInfo;
		private MyDownloadListener listener;

		public MusicDownloadClickListener(NetMusicInfo info,
				MyDownloadListener listener) {
			this.musicInfo = info;
			this.listener = listener;
		}

		@Override
		public void onClick(View arg0) {
			if (!OrderHelper.checkAuthentication(getActivity()))
				return;
			MusicQualityChooseDialog.create(packageId, getActivity(), false, null,
					musicInfo,
					new MusicQualityChooseDialog.OnQualityChooseListener() {

						@Override
						public void onQualityChoose(final String type,
								String btnType) {
							String getInternaldata = DataStore
									.getInternalData(
											getActivity(),
											DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
							// The warning is shown only when the stored download tip switch is "1"
							// and the active network is not Wi-Fi. No active network, or the
							// switch being off, goes straight to the download.
							if ("1"
									.equals(getInternaldata)) {
								new TelephonyMgr();
								NetworkInfo info = TelephonyMgr
										.getActiveNetworkInfo(getActivity());
								if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
									DialogManager
											.showAlertDialog(
													getActivity(),
													ResourcesUtil
															.getString("generic_dialog_title_tips"),
													ResourcesUtil
															.getString("network_type_download_tip"),
													new int[] {
															ResourcesUtil
																	.getString("network_type_download_tip_yes"),
															ResourcesUtil
																	.getString("network_type_download_tip_no") },
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Only the positive button continues. Any other
															// choice drops the download.
															if (which == DialogInterface.BUTTON_POSITIVE)
																loadDownloadUrl(
																		musicInfo,
																		listener,
																		type);
														}
													}, true, false);
								} else {
									loadDownloadUrl(musicInfo, listener, type);
								}

							} else {
								loadDownloadUrl(musicInfo, listener, type);
							}
						}
					});
		}

	}

	/**
	 * Fetches a download URL with musicUsingType "1" and the chosen quality as musicType, then
	 * starts the download with the row's listener. The loader id is the track id, shared with
	 * loadPlayUrl.
	 */
	private void loadDownloadUrl(final NetMusicInfo info,
			final MyDownloadListener listener, final String type) {
		getActivity().getSupportLoaderManager().restartLoader(
				info.getId(),
				null,
				new BaseLoaderCallbacks<UrlDetailInfo>() {

					@Override
					public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(
							int id, Bundle args) {
						UrlDetailLoader urlDetailLoader = new UrlDetailLoader(
								getActivity(), info.getSid(),
								"20", "","");
						urlDetailLoader.addtData("musicUsingType", "1");
						urlDetailLoader.addtData("musicType", type);
						return urlDetailLoader;
					}

					@Override
					protected void onLoadFailure(
							Loader<LoaderResult<UrlDetailInfo>> loader,
							Exception e, boolean isCache) {
				
						if (e != null) {
							UrlDetailLoader.UrlLoadException urlLoadException = (UrlDetailLoader.UrlLoadException) e;
							// A package order here opens the package page with an empty item, not
							// mItem.
							if (urlLoadException.needPackageOrder()) {
								OrderHelper.jumpToPackageInfo(
										getActivity(), new DataFieldUtil.Item());
							} else if (urlLoadException
									.needDianboOrder(mTransInfoList)) {
								tid = urlLoadException.getTid();
								mTransInfoList = urlLoadException
										.getTransInfoLists();
								// Same single-option handling as in loadPlayUrl, and here the
								// chosen quality type is also passed to the order dialog.
								if (mTransInfoList.size() == 1) {
									if (mTransInfoList
											.get(0)
											.getSubType()
											.equals("0")) {
										transId = mTransInfoList.get(0)
												.getTransId();
										chapterPrice = mTransInfoList.get(0)
												.getPrice();
									} else if (mTransInfoList
											.get(0)
											.getSubType()
											.equals("1")) {
										transId = mTransInfoList.get(0)
												.getTransId();
										bookPrice = mTransInfoList.get(0)
												.getPrice();
									}
								}
								final SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(
										getActivity(), mTransInfoList, tid,
										cpId);
								mSingleOrderDialog
										.create(getActivity(),
												2,
												"20",
												contentId, "", ""
														+ chapterPrice, info
														.getName(), "", "",
												type, new SingleOrderDialog.SingleBookCallback() {

													@Override
													public void onSingleBookResult(
															String[] result) {
														// After ordering, the first result is used as the
														// download URL. This path starts the download but
														// stores no metadata record.
														String url = result[0];
														info.setUrl(url);
														info.setPath(url);
														Request request = getDownLoadReq(info);
														mDownloadManager.start(
																request, listener);
													}
												});
							} else if (urlLoadException.needLogin()) {
								LoginRegisterUtil.checkLogin(getActivity());
							} else {
								ToastManager.showShort(getActivity(),
										ResourcesUtil.getString("download_geturl_error"));
							}
						} else
							ToastManager.showShort(getActivity(), ResourcesUtil.getString("download_geturl_error"));
					}

					@Override
					protected void onLoadSuccess(
							Loader<LoaderResult<UrlDetailInfo>> loader,
							final UrlDetailInfo detailInfo, boolean isCache) {
						if (detailInfo != null) {
							// Only the first URL from the list is used.
							String url = detailInfo.getListUrl().get(0);
							info.setUrl(url);
							info.setPath(url);
							Request request = getDownLoadReq(info);
							mDownloadManager.start(request, listener);
							// The metadata record is written on a background thread. It supplies
							// the lyrics, quality, price and flags that the play paths copy back
							// once the download succeeds, and the price is saved as text so those
							// paths can parse it back.
							new Thread(new Runnable() {
								@Override
								public void run() {
									MusicInfo mMusicInfo = new MusicInfo();
									mMusicInfo.setMusicId(info.getSid());
									mMusicInfo.setMusicName(info.getName());
									mMusicInfo.setMusicSinger(info
											.getArtistName());
									mMusicInfo
											.setMusicImgUrl(info.getImage());
									mMusicInfo.setMusicUrl("");
									mMusicInfo.setMusicLrc(detailInfo.getMusicLrc());
									mMusicInfo.setMusicQuality(info
											.getMusicQuality());
									mMusicInfo.setIsGaoqing(info
											.getIsGaoQing());
									mMusicInfo.setIsWusun(info.getIsWuSun());
									mMusicInfo.setMusicPrice("" + info.getPrice());
									DownloadedMusicManager
											.insertMusicInfo(mMusicInfo);
								}
							}).start();

						} else {
							ToastManager.showShort(getActivity(), ResourcesUtil.getString("download_geturl_error"));
						}
					}
				});
	}

	/**
	 * Turns agent events into view changes on the handler's looper. Each case that updates the row
	 * views requires the adapter to exist, which means the album has loaded.
	 */
	public class BaseHandler extends Handler {

		public static final int REFRESH_CURRENT_TIME = 1; // 刷新进度
		public static final int ON_PLAY_UI = 2;// 切换为播放界面，更新UI
		public static final int ON_PAUSE_UI = 3; // 切换为暂停界面，更新UI
		public static final int DO_SEEK_PLAY = 4;
		public static final int ON_REPLAY = 5;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CURRENT_TIME:
				// arg1 is the play position and arg2 the duration, as sent by onTrackTime.
				int current = msg.arg1;
				int total = msg.arg2;
				refreshCurrentTime(current, total);
				break;

			case ON_PLAY_UI:
				NetMusicInfo music = (NetMusicInfo) msg.obj;
				if (music != null
						&& mMusicAdapter != null) {
					// The message's track becomes current, is flagged as playing, and the list
					// redraws its animation.
					mCurrentMusic = music;
					mPlayBtn.setImageResource(ResourcesUtil
							.getDrawableId("btn_pause_song"));
					music.isPlaying = true;
					setMusicPlayInfo(mCurrentMusic);
					mMusicAdapter.notifyDataSetChanged();
				}
				break;

			case ON_PAUSE_UI:
				if (mMusicAdapter != null) {
					mPlayBtn.setImageResource(ResourcesUtil
							.getDrawableId("btn_play_song"));
					// The current track is flagged as not playing, so its row animation stops on
					// redraw.
					mCurrentMusic.isPlaying = false;
					setMusicPlayInfo(mCurrentMusic);
					mMusicAdapter.notifyDataSetChanged();
				}
				break;

			case DO_SEEK_PLAY:
				break;
			case ON_REPLAY:
				if (mMusicAdapter != null) {
					// A resume uses a different pause icon from ON_PLAY_UI.
					mPlayBtn.setImageResource(ResourcesUtil
							.getDrawableId("music_widget_pause_white"));
					mCurrentMusic.isPlaying = true;
					setMusicPlayInfo(mCurrentMusic);
					mMusicAdapter.notifyDataSetChanged();
				}
				break;

			}
		}

		/**
		 * Receives the position and duration from REFRESH_CURRENT_TIME.
		 */
		private void refreshCurrentTime(int current, int total) {

		}

	}

	/**
	 * Hands the whole list to the agent.
	 */
	private void playBatch(List<NetMusicInfo> netMusicList) {
		mNetMusicAgent.playBatch(netMusicList);
	}

	/**
	 * Tracks are compared by sid: tapping the current song, for example sid "a" while "a" is
	 * current, toggles it through playMusic, while any other sid starts fresh in the agent.
	 */
	private void playSingle(NetMusicInfo music) {
		if (mCurrentMusic != null && music.getSid().equals(mCurrentMusic.getSid())) {
			playMusic(music);
		} else {
			mNetMusicAgent.playSingle(music);
		}
	}

	/**
	 * PLAY pauses, PAUSE resumes and STOP plays again. RESET, RELEASE or any other state does
	 * nothing.
	 */
	private void playMusic(NetMusicInfo music) {
		PlayState playstate = mNetMusicAgent.getCurrentPlayState();
		mCurrentMusic = music;
		switch (playstate) {
		case PLAY:
			mNetMusicAgent.pause();
			break;
		case PAUSE:
			mNetMusicAgent.replay();
			break;
		case STOP:
			mNetMusicAgent.playSingle(music);
			break;
		default:
			break;
		}
	}

	/**
	 * The neighbour comes from the agent's queue. A downloaded track goes through playSingle.
	 * Otherwise the user must pass authentication; a track with no play path has its URL fetched
	 * and then plays alone, while one with a path lets the agent advance itself. With no next
	 * track only the authentication check runs.
	 */
	private void playNext() {
		NetMusicInfo next = mNetMusicAgent.getNextMusic();
		if (next != null) {
			DAOHelper mDAOHelper = DAOHelper.Default(getActivity());
			DownloadTaskInfo mDownloadTaskInfo = mDAOHelper
					.queryDownloadTaskByDownloadId(next.getSid());
			if (mDownloadTaskInfo != null
					&& mDownloadTaskInfo.isSuccess()) {
				next
						.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
				MusicInfo mMusicInfo = DownloadedMusicManager
						.getMusicInfo(next.getSid());
				if (mMusicInfo != null
						&& !TextUtils.isEmpty(mMusicInfo.getMusicLrc())) {
					next.setMusicLrc(mMusicInfo.getMusicLrc());
					next.setMusicQuality(mMusicInfo
							.getMusicQuality());
					next
							.setPrice(TextUtils.isEmpty(mMusicInfo
									.getMusicPrice()) ? 0 : Integer
									.parseInt(mMusicInfo.getMusicPrice()));
					next.setIsGaoQing(mMusicInfo.getIsGaoqing());
					next.setIsWuSun(mMusicInfo.getIsWusun());
				}
				playSingle(next);
			} else {
				if (!OrderHelper.checkAuthentication(getActivity()))
					return;
				if (TextUtils.isEmpty(next.getPlayPath())) {
					showProgressDialog();
					loadPlayUrl(next);
				} else {
					mNetMusicAgent.next();
				}

			}


		}else{
			if (!OrderHelper.checkAuthentication(getActivity()))
				return;
		}
	}

	/**
	 * Mirrors playNext for the previous track, with prev() when a play path already exists.
	 */
	private void playPre() {
		NetMusicInfo pre = mNetMusicAgent.getPreMusic();
		if (pre != null) {
			DAOHelper mDAOHelper = DAOHelper.Default(getActivity());
			DownloadTaskInfo mDownloadTaskInfo = mDAOHelper
					.queryDownloadTaskByDownloadId(pre.getSid());
			if (mDownloadTaskInfo != null
					&& mDownloadTaskInfo.isSuccess()) {
				pre
						.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
				MusicInfo mMusicInfo = DownloadedMusicManager
						.getMusicInfo(pre.getSid());
				if (mMusicInfo != null
						&& !TextUtils.isEmpty(mMusicInfo.getMusicLrc())) {
					pre.setMusicLrc(mMusicInfo.getMusicLrc());
					pre.setMusicQuality(mMusicInfo
							.getMusicQuality());
					pre
							.setPrice(TextUtils.isEmpty(mMusicInfo
									.getMusicPrice()) ? 0 : Integer
									.parseInt(mMusicInfo.getMusicPrice()));
					pre.setIsGaoQing(mMusicInfo.getIsGaoqing());
					pre.setIsWuSun(mMusicInfo.getIsWusun());
				}
				playSingle(pre);
			} else {
				if (!OrderHelper.checkAuthentication(getActivity()))
					return;
				if (TextUtils.isEmpty(pre.getPlayPath())) {
					showProgressDialog();
					loadPlayUrl(pre);
				} else {
					mNetMusicAgent.prev();
				}

			}
		}else{
			if (!OrderHelper.checkAuthentication(getActivity()))
				return;
		}
	}

	/**
	 * Built with the fragment's class name as its listener name. Only play start, completion,
	 * track time, pause and replay do anything, and each of them only posts a message to
	 * mBaseHandler.
	 */
	private MyAgentExecListener mPlayUI = new MyAgentExecListener(
			getClass().getName()) {

		@Override
		public void onPlayError(String error_music_id, int what) {

		}

		@Override
		public void onPlayStart(NetMusicInfo current_music, int status) {
			// Compared by reference, so mPreviousMusic changes only when a different object
			// starts.
			if (current_music != mCurrentMusic) {
				mPreviousMusic = mCurrentMusic;
				mCurrentMusic = current_music;
			}
			Message msg = mBaseHandler.obtainMessage();
			msg.what = BaseHandler.ON_PLAY_UI;
			msg.obj = current_music;
			mBaseHandler.sendMessage(msg);
		}

		@Override
		public void onPlayCompletion(String music_id) {
			// A completed track shows the play icon, the same as a pause.
			mBaseHandler.sendEmptyMessage(BaseHandler.ON_PAUSE_UI);
		}

		@Override
		public void onTrackTime(int position, int duration) {
			Message message = mBaseHandler.obtainMessage();
			message.arg1 = position;
			message.arg2 = duration;
			message.what = mBaseHandler.REFRESH_CURRENT_TIME;
			mBaseHandler.sendMessage(message);
		}

		@Override
		public void onInitStart() {
		}

		@Override
		public void onInitEnd() {
		}

		@Override
		public void afterStart() {
		}

		@Override
		public void afterExit() {
		}

		@Override
		public void onPlayBefore(String path) {
		}

		@Override
		public void afterPlay() {
		}

		@Override
		public void afterPause() {
			// The pause and replay messages carry mCurrentMusic, but the handler reads the field,
			// not msg.obj.
			Message pauseMsg = Message.obtain();
			pauseMsg.what = BaseHandler.ON_PAUSE_UI;
			pauseMsg.obj = mCurrentMusic;
			mBaseHandler.sendMessage(pauseMsg);
		}

		@Override
		public void onPlayBuffering(String path, int percent) {
		}

		@Override
		public void afterReplay() {
			Message rePlayMsg = Message.obtain();
			rePlayMsg.what = mBaseHandler.ON_REPLAY;
			rePlayMsg.obj = mCurrentMusic;
			mBaseHandler.sendMessage(rePlayMsg);
		}

		@Override
		public void afterNext() {
		}

		@Override
		public void afterPre() {
		}

		@Override
		public void onSeekEnd() {
		}

		@Override
		public void onSeekStart() {
		}

	};

	/**
	 * The loop only rebinds its local variable. Its one lasting effect is clearing isPlaying on
	 * mPreviousMusic when a list entry's sid is the same object. After that, a null current track
	 * is set to the given one and the bar is redrawn.
	 */
	private void setMusicPlayInfo(NetMusicInfo music) {
		ListIterator<NetMusicInfo> it = musicList.listIterator();
		while (it.hasNext()) {
			NetMusicInfo m = it.next();
			if (mCurrentMusic != null && m.getSid() == mCurrentMusic.getSid()) {
				m = mCurrentMusic;
			}
			if (mPreviousMusic != null
					&& m.getSid() == mPreviousMusic.getSid()) {
				mPreviousMusic.isPlaying = false;
				m = mPreviousMusic;
			}
		}

		if (mCurrentMusic == null) {
			mCurrentMusic = music;
		}
		setMusicPlayBar(music);
	}

	/**
	 * A track without its own image shows the album cover, when the album has loaded.
	 */
	private void setMusicPlayBar(NetMusicInfo music) {
		String url = music.getImage();
		if (TextUtils.isEmpty(url) && mAlbumInfo != null)
			url = mAlbumInfo.getMusicImgUrl();
		ImageLoader.getInstance().displayImage(url, mMusicAlbumImg);
		mMusicNameTv.setText(music.getName());
		mMusicArtistTv.setText(music.getArtistName());
	}
	
	/**
	 * The dialog is kept so dismisProgressDialog can cancel it. Calling this again replaces the
	 * stored reference.
	 */
	void showProgressDialog() {
		mProgressDialog = DialogManager.showProgressDialog(getActivity(),
				"提示", "正在获取...", null, null, false, true);
	}

	/**
	 * Safe to call when no dialog is shown. The reference is cleared so a second call does
	 * nothing.
	 */
	void dismisProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}

	}

	public void DownloadTip(){

	}
}
