/*
 * Shows a half-screen popup over an Activity that lists the songs returned by
 * NetMusicAgent.getMusicData(), with a song count, a play-mode toggle, a clear-all button and, for
 * each row, play and delete actions. The constructor loads the list once and registers on
 * EventBus. Each showPop variant then inflates one of two layouts chosen by mAtLocation, binds a
 * SongSheetMenuAdapter to the same list object, and dims the Activity window. Dismissing the popup
 * restores the window alpha and unregisters from EventBus. User actions are reported through
 * OnMenuDeleteListener as one of the four SOONG_SHEET_POP codes.
 */
package com.garvezo.openx.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayMode;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.eventEntity.SongSheetEvent;
import com.garvezo.openx.util.MusicController;
import com.garvezo.openx.util.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SongSheetListPop {
	private View popupWindowView;
	private Activity mContext;
	private PopupWindow mMusicSheetMenuPop;
	private NetMusicAgent mNetMusicAgent;
	/**
	 * Fetched once in the constructor and handed by reference to each adapter, so a row removed in
	 * the adapter is also seen here by showMusicNum().
	 */
	private List<NetMusicInfo> songSheetSerialList;
	private SongSheetMenuAdapter songSheetMenuAdapter;
	private ImageView menuPopIv;
	private TextView menuPopTv;
	private TextView menuPopNum;
	/**
	 * Set only by showPop(listener); stays null if only showPop() has ever run, which is why most
	 * callbacks test it first.
	 */
	private OnMenuDeleteListener listener;
	/**
	 * Layout selector: "1" uses the song-sheet layouts with black idle titles, "2" uses the
	 * single-music layouts with white idle titles.
	 */
	private String mAtLocation;
	private MusicController musicController;
	/**
	 * Codes passed to onMenuDelete: "1" one row deleted, "2" play mode changed, "3" list emptied
	 * or cleared, "4" another song started from a row.
	 */
	public static String SOONG_SHEET_POP_SINGLE_DELETE ="1" ;
	public static String SOONG_SHEET_POP_PLAY_MODE ="2" ;
	public static String SOONG_SHEET_POP_ALL_DELETE ="3" ;
	public static String SOONG_SHEET_POP_SINGLE_PLAY ="4" ;

	/**
	 * Registers this object on the EventBus straight away. The dismiss listeners set by
	 * showPop() and showPop(listener) unregister it; showPop(listener) registers it again if needed.
	 */
	public SongSheetListPop(Activity context, String AtLocation){
		mContext = context;
		mAtLocation = AtLocation;
		mNetMusicAgent = NetMusicAgent.getInstance(mContext);
		// Loaded here only, so every later showPop reuses this same list object, including rows
		// already removed in an earlier popup.
		songSheetSerialList = mNetMusicAgent.getMusicData();
		musicController = new MusicController(context, "");
		//注册event总线
		EventBus.getDefault().register(this);
	}

	/**
	 * Leaves the listener field as it is, so a listener stored by an earlier showPop(listener)
	 * still receives row and clear-all events.
	 */
	public void showPop(){

		int screenHeight = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = mContext.getWindowManager().getDefaultDisplay().getWidth();
		if ("1".equals(mAtLocation)) {
			popupWindowView = mContext.getLayoutInflater().inflate(ResourcesUtil.getLayout("song_sheet_menu_pop"), null);
			// Full width, half the display height (a 1920-pixel display gives 960); the true
			// argument makes the window focusable.
			mMusicSheetMenuPop = new PopupWindow(popupWindowView, LayoutParams.FILL_PARENT, screenHeight/2,true);
			mMusicSheetMenuPop.setBackgroundDrawable(new BitmapDrawable());
			mMusicSheetMenuPop.setFocusable(true);
			mMusicSheetMenuPop.setAnimationStyle(ResourcesUtil.getStyle("AnimationRightFade"));
			// Anchored to the bottom-right corner with zero offset, under the AnimationRightFade
			// style.
			mMusicSheetMenuPop.showAtLocation(mContext.getLayoutInflater().inflate(ResourcesUtil.getLayout("layout_songsheet_detail"), null),
					Gravity.BOTTOM|Gravity.RIGHT,0, 0);
		}else if ("2".equals(mAtLocation)) {
			popupWindowView = mContext.getLayoutInflater().inflate(ResourcesUtil.getLayout("single_music_menu_pop"), null);
			mMusicSheetMenuPop = new PopupWindow(popupWindowView, LayoutParams.FILL_PARENT, screenHeight/2,true);
			mMusicSheetMenuPop.setBackgroundDrawable(new BitmapDrawable());
			mMusicSheetMenuPop.setFocusable(true);
			mMusicSheetMenuPop.setAnimationStyle(ResourcesUtil.getStyle("AnimationRightFade"));
			mMusicSheetMenuPop.showAtLocation(mContext.getLayoutInflater().inflate(ResourcesUtil.getLayout("layout_songsheet_detail"), null),
					Gravity.BOTTOM|Gravity.RIGHT,0, 0);

		}

		ListView musicSheetMenuLv = (ListView)popupWindowView.findViewById(ResourcesUtil.getId("song_sheet_menu_pop_lv"));
		menuPopIv = (ImageView)popupWindowView.findViewById(ResourcesUtil.getId("play_order_img"));
		menuPopTv = (TextView)popupWindowView.findViewById(ResourcesUtil.getId("play_order_tv"));
		LinearLayout song_sheet_menu_loop = (LinearLayout)popupWindowView.findViewById(ResourcesUtil.getId("song_sheet_menu_loop"));
		menuPopNum = (TextView)popupWindowView.findViewById(ResourcesUtil.getId("play_order_num"));
        // Must run after menuPopNum is looked up just above, since it writes the count into that
        // view.
        showMusicNum();
		songSheetMenuAdapter = new SongSheetMenuAdapter(songSheetSerialList);
		musicSheetMenuLv.setAdapter(songSheetMenuAdapter);
		// Depends on menuPopIv and menuPopTv from the current popup view, so it has to follow the
		// findViewById calls.
		setPlayMode();
		// Dims the Activity while the popup is up; onDismiss sets it back to 1.
		backgroundAlpha(0.5f);
		ImageView songAllDelete = (ImageView) popupWindowView.findViewById(ResourcesUtil.getId("song_sheet_menu_delete"));
		songAllDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only forwards the clear-all request here; this variant neither dismisses the
				// popup nor deletes any data itself.
				if (listener != null) {
					listener.onMenuDelete(SOONG_SHEET_POP_ALL_DELETE);
				}
			}
		});
		song_sheet_menu_loop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changePlayMode();
			}
		});
		//监听弹出出消失，乃设置背景色和取消加载事件总线
		mMusicSheetMenuPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, including the one triggered when the last row is
				// deleted, so both the dim and the EventBus registration are undone in one place.
				backgroundAlpha(1f);
				EventBus.getDefault().unregister(SongSheetListPop.this);
			}
		});
	}
	/**
	 *    改变播放模式
	 */
	private void changePlayMode() {
		// Cycles the agent's mode LOOP → SEQUENCE → RANDOM → SINGLE_LOOP → LOOP; for example,
		// RANDOM becomes SINGLE_LOOP.
		PlayMode playMode  = mNetMusicAgent.getPlayMode();
		switch (playMode) {
		case PLAY_MODE_LOOP :
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_SEQUENCE);
			break;
		case PLAY_MODE_RANDOM :
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_SINGLE_LOOP);
			break;
		case PLAY_MODE_SEQUENCE :
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_RANDOM);
			break;
		case PLAY_MODE_SINGLE_LOOP :
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_LOOP);
			break;
		}
		// Re-reads the mode just stored in the agent so the label and icon follow the change.
		setPlayMode();
	}
	/**
	 *    设置播放模式
	 */
	private void setPlayMode() {
		// Keeps no local state: the text and icon are always derived from the agent's current
		// mode.
		PlayMode playMode  = mNetMusicAgent.getPlayMode();
		switch(playMode){
		case PLAY_MODE_LOOP :
			menuPopTv.setText("顺序播放");
			menuPopIv.setImageResource(ResourcesUtil.getDrawableId("playmode_loop"));
			break;
		case PLAY_MODE_RANDOM :
			menuPopTv.setText("随机播放");
			menuPopIv.setImageResource(ResourcesUtil.getDrawableId("playmode_random"));
			break;
		case PLAY_MODE_SEQUENCE :
			menuPopTv.setText("列表播放");	
			menuPopIv.setImageResource(ResourcesUtil.getDrawableId("playmode_seqence"));
			break;
		case PLAY_MODE_SINGLE_LOOP :
			menuPopTv.setText("单首循环");
			menuPopIv.setImageResource(ResourcesUtil.getDrawableId("playmode_single_loop"));
			break;
		}

	}

	public void showPop(OnMenuDeleteListener listener){
		this.listener = listener;
		// The dismiss listener of an earlier popup unregisters this object, so a second show must
		// register again; the isRegistered check avoids registering twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		int screenHeight = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = mContext.getWindowManager().getDefaultDisplay().getWidth();
		if ("1".equals(mAtLocation)) {
			popupWindowView = mContext.getLayoutInflater().inflate(ResourcesUtil.getLayout("song_sheet_menu_pop"), null);
			mMusicSheetMenuPop = new PopupWindow(popupWindowView, LayoutParams.FILL_PARENT, screenHeight/2,true);
			mMusicSheetMenuPop.setBackgroundDrawable(new BitmapDrawable());
			mMusicSheetMenuPop.setFocusable(true);
			mMusicSheetMenuPop.setAnimationStyle(ResourcesUtil.getStyle("AnimationRightFade"));
			mMusicSheetMenuPop.showAtLocation(mContext.getLayoutInflater().inflate(ResourcesUtil.getLayout("layout_songsheet_detail"), null),
					Gravity.BOTTOM|Gravity.RIGHT,0, 0);
		}else if ("2".equals(mAtLocation)) {
			popupWindowView = mContext.getLayoutInflater().inflate(ResourcesUtil.getLayout("single_music_menu_pop"), null);
			mMusicSheetMenuPop = new PopupWindow(popupWindowView, LayoutParams.FILL_PARENT, screenHeight/2,true);
			mMusicSheetMenuPop.setBackgroundDrawable(new BitmapDrawable());
			mMusicSheetMenuPop.setFocusable(true);
			mMusicSheetMenuPop.setAnimationStyle(ResourcesUtil.getStyle("AnimationRightFade"));
			mMusicSheetMenuPop.showAtLocation(mContext.getLayoutInflater().inflate(ResourcesUtil.getLayout("layout_songsheet_detail"), null),
					Gravity.BOTTOM|Gravity.RIGHT,0, 0);

		}
		ListView musicSheetMenuLv = (ListView)popupWindowView.findViewById(ResourcesUtil.getId("song_sheet_menu_pop_lv"));
		menuPopIv = (ImageView)popupWindowView.findViewById(ResourcesUtil.getId("play_order_img"));
		menuPopTv = (TextView)popupWindowView.findViewById(ResourcesUtil.getId("play_order_tv"));
		menuPopNum = (TextView)popupWindowView.findViewById(ResourcesUtil.getId("play_order_num"));
		LinearLayout song_sheet_menu_loop = (LinearLayout)popupWindowView.findViewById(ResourcesUtil.getId("song_sheet_menu_loop"));
         showMusicNum();
		songSheetMenuAdapter = new SongSheetMenuAdapter(songSheetSerialList);
		musicSheetMenuLv.setAdapter(songSheetMenuAdapter);
		setPlayMode();
		backgroundAlpha(0.5f);
		ImageView songAllDelete = (ImageView) popupWindowView.findViewById(ResourcesUtil.getId("song_sheet_menu_delete"));
		songAllDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports to the listener first, then dismisses (which fires onDismiss), and only
				// after that asks MusicController to delete all song info.
				listener.onMenuDelete(SOONG_SHEET_POP_ALL_DELETE);
				mMusicSheetMenuPop.dismiss();
				musicController.deleteAllmusicInfo();
			}
		});
		song_sheet_menu_loop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changePlayMode();
				// The new mode is already stored and displayed before the listener hears code "2".
				listener.onMenuDelete(SOONG_SHEET_POP_PLAY_MODE);
			}
		});
		//监听弹出出消失，乃设置背景色
		mMusicSheetMenuPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
				EventBus.getDefault().unregister(SongSheetListPop.this);
			}
		});
	}

	//    显示播放个数
	private void showMusicNum(){
		// With a null list the count view keeps its layout text; otherwise the size is shown as a
		// string, for example 3 becomes "3".
		if (songSheetSerialList != null) {
			menuPopNum.setText(""+songSheetSerialList.size());
		}
	}
	
	public void backgroundAlpha(float bgAlpha)
	{
	    WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
	    // Alpha applies to the whole Activity window, from 0.0 (transparent) to 1.0 (opaque).
	    lp.alpha = bgAlpha; //0.0-1.0
	    mContext.getWindow().setAttributes(lp);
	}

	//  pop 切换播放模式
	private void initPopLoop(PlayMode playMode, ImageView iv, TextView tv){
		switch (playMode) {
			case PLAY_MODE_LOOP:
				iv.setBackgroundDrawable(ResourcesUtil.getDrawable("music_window_dialog_single"));
				tv.setText("列表循环");
				break;
			case PLAY_MODE_RANDOM:
				iv.setBackgroundDrawable(ResourcesUtil.getDrawable("music_window_dialog_random"));
				tv.setText("随机播放");
				break;
			case PLAY_MODE_SEQUENCE:
				iv.setBackgroundDrawable(ResourcesUtil.getDrawable("music_window_dialog_loop"));
				tv.setText("顺序播放");
				break;
			case PLAY_MODE_SINGLE_LOOP:
				iv.setBackgroundDrawable(ResourcesUtil.getDrawable("music_window_dialog_sequence"));
				tv.setText("单首循环");
				break;
		}
	}

	protected PlayMode getPlayMode() {
		return mNetMusicAgent.getPlayMode();
	}
	
	class MenuViewHolder {
		public View item;
		public ImageView songPlaying;
		public TextView songItemTitle;
		public ImageView songDownloaded;
		public ImageView songItemQuality;
		public TextView songItemSinger;
		public ImageView songItemMenu;
		public TextView songItemSingerLine;
		public RelativeLayout songSheetItemDelete;
		public TextView itemNum;
	}

	class SongSheetMenuAdapter extends BaseAdapter{

		private List<NetMusicInfo> songSheetSerialList;
		
		public SongSheetMenuAdapter(List<NetMusicInfo> songSheetSerialList) {
			this.songSheetSerialList = songSheetSerialList;
			Log.i("dom", songSheetSerialList.size()+"");
		}
		
		@Override
		public int getCount() {
			// Reads the shared list directly, so a removal shows once notifyDataSetChanged() is
			// called.
			return songSheetSerialList.size();
		}

		@Override
		public Object getItem(int position) {
			return songSheetSerialList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// View-holder reuse: a new row is inflated only when convertView is null, and its
			// looked-up children are cached in its tag for later recycled calls.
			MenuViewHolder holder = null;
			if (convertView == null) {
				if ("1".equals(mAtLocation)) {
					convertView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayout("layout_song_sheet_pop_item"), null);
				}else if ("2".equals(mAtLocation)) {
					convertView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayout("layout_single_music_pop_item"), null);
				}

				holder = new MenuViewHolder();
				holder.item = (View)convertView.findViewById(ResourcesUtil.getId("item"));
				holder.songPlaying = (ImageView)convertView.findViewById(ResourcesUtil.getId("song_playing_img"));
				holder.songItemTitle = (TextView)convertView.findViewById(ResourcesUtil.getId("song_item_title"));
				holder.songItemSingerLine = (TextView)convertView.findViewById(ResourcesUtil.getId("song_sheet_item_singer_line"));
				holder.songItemSinger = (TextView)convertView.findViewById(ResourcesUtil.getId("song_sheet_item_singer"));

				holder.songItemMenu = (ImageView)convertView.findViewById(ResourcesUtil.getId("song_sheet_item_menu"));
				holder.songSheetItemDelete = (RelativeLayout)convertView.findViewById(ResourcesUtil.getId("song_sheet_list_item_delete"));
				convertView.setTag(holder);
			}else {
				holder = (MenuViewHolder) convertView.getTag();
			}
			holder.songItemTitle.setText(songSheetSerialList.get(position).getName());
			holder.songItemSinger.setText(songSheetSerialList.get(position).getArtistName());
			// A row counts as playing only when the agent's current song and its sid are non-null
			// and the sid equals this row's sid; such rows get the playing icon and blue text.
			if (mNetMusicAgent.getCurrentMusic()!=null && mNetMusicAgent.getCurrentMusic().getSid() != null && mNetMusicAgent.getCurrentMusic().getSid().equals(songSheetSerialList.get(position).getSid())) {
				holder.songPlaying.setVisibility(View.VISIBLE);
				holder.songItemSinger.setTextColor(Color.parseColor("#61b5ed"));
				holder.songItemTitle.setTextColor(Color.parseColor("#61b5ed"));
				holder.songItemSingerLine.setTextColor(Color.parseColor("#61b5ed"));
			}else {
				holder.songPlaying.setVisibility(View.GONE);
				holder.songItemSinger.setTextColor(Color.parseColor("#CCCCCC"));
				if ("1".equals(mAtLocation)) {
					holder.songItemTitle.setTextColor(Color.parseColor("#000000"));
				}else if ("2".equals(mAtLocation)) {
					holder.songItemTitle.setTextColor(Color.parseColor("#ffffff"));
				}
				holder.songItemSingerLine.setTextColor(Color.parseColor("#CCCCCC"));
			}
			
			holder.item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicking the row that is already playing does nothing; any other row with a
					// non-null sid is started and code "4" is reported.
					if ((songSheetSerialList != null && songSheetSerialList.get(position).getSid() != null && mNetMusicAgent != null && mNetMusicAgent.getCurrentMusic() != null && mNetMusicAgent.getCurrentMusic().getSid() != null && songSheetSerialList.get(position).getSid().equals(mNetMusicAgent.getCurrentMusic().getSid()))) {
					}else if (songSheetSerialList != null && songSheetSerialList.get(position).getSid() != null && mNetMusicAgent != null) {
						musicController.startPlayMusicOfData(songSheetSerialList.get(position));
						if (listener != null) {
							listener.onMenuDelete(SOONG_SHEET_POP_SINGLE_PLAY);
						}
					}
				}
			});

			holder.songSheetItemDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only when the agent holds more than one song and this row is the current
					// song, playNext() is called before the row is removed.
					if (mNetMusicAgent != null && mNetMusicAgent.getMusicData() != null && mNetMusicAgent.getMusicData().size()>1 && mNetMusicAgent.getCurrentMusic() != null && songSheetSerialList.get(position).getSid() != null && songSheetSerialList.get(position).getSid().equals(mNetMusicAgent.getCurrentMusic().getSid())) {
						musicController.playNext();
					}
					// position was captured when the row was bound; notifyDataSetChanged() below
					// rebinds the rows, so the remaining rows get their new positions.
					songSheetSerialList.remove(position);
					showMusicNum();
					// Deleting the last row reports "3" and closes the popup; otherwise "1" is
					// reported. For example, 3 rows minus 1 leaves "2" in the count and sends "1".
					if (songSheetSerialList != null && songSheetSerialList.size() == 0) {
						if (listener != null) {
							listener.onMenuDelete(SOONG_SHEET_POP_ALL_DELETE);
						}
						mMusicSheetMenuPop.dismiss();
					}else if (listener != null) {
						listener.onMenuDelete(SOONG_SHEET_POP_SINGLE_DELETE);
					}
					// Redraws the list first and then persists the shortened list through
					// MusicController.
					songSheetMenuAdapter.notifyDataSetChanged();
					musicController.saveMusicToDatastore();
				}
			});
			return convertView;
			
		}

	}
	
	public interface OnMenuDeleteListener{
		public void onMenuDelete(String menuLoc);
	}

	/**
	 * greenrobot EventBus delivers events to methods named onEventMainThread on the main thread,
	 * so touching the adapter here is allowed. A null or empty message is ignored, and only
	 * "windowDialodRefresh" acts, by redrawing the rows; the two progress-dialog messages do
	 * nothing.
	 */
	public void onEventMainThread(SongSheetEvent songSheetEvent) {
		if (!TextUtils.isEmpty(songSheetEvent.getMsg())) {
			String msg = songSheetEvent.getMsg();
			if ("dismisProgressDialog".equals(msg)) {
			}else if ("showProgressDialog".equals(msg)) {
			}else if ("windowDialodRefresh".equals(msg)) {
				songSheetMenuAdapter.notifyDataSetChanged();
			}
			System.out.println("onEventMainThread" + msg);
		}
	}
}
