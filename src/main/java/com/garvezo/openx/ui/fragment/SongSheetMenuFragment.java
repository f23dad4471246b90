/*
 * Shows the songs passed in through an Action's data map as a checkable list and runs bulk actions
 * on the checked ones. Selection lives in isSelected, keyed by list position, with checkNum
 * counting the checked rows. The adapter sets every position to false when it is built; row clicks
 * and the select-all row then change both, and dataChanged redraws the list and syncs the
 * select-all checkbox. getSelectedList turns the map back into songs for play-next, add-to-sheet
 * and delete. Delete first asks for confirmation in a dialog and then cancels the matching
 * download tasks, after which rows redraw with freshly queried download state.
 */
package com.garvezo.openx.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.SongSheetSingleMenuDeleteDialog;
import com.garvezo.openx.util.MusicController;
import com.garvezo.openx.util.ResourcesUtil;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongSheetMenuFragment extends BaseFragment {

    private TextView mSongSheetMenuFinish;
    private LinearLayout mNextPlayBtn;
    private LinearLayout mToSongSheetBtn;
    private LinearLayout mDeleteSongSheetBtn;
    /**
     * Row that checks or unchecks every song at once; its listener is set in initView.
     */
    private LinearLayout mAllSelecte;  //"全选"所在的layout
    private CheckBox mAllSelectedCheckbox;
    private ListView mSongSheetMenuLv;
    private RelativeLayout mSongSheetTopBar;

    private SongSheetMenuAdapter songSheetMenuAdapter;
    private List<NetMusicInfo> songSheetSerialList = new ArrayList<>();
    /**
     * Checked state per list position. getSelectedList and handlePlayClickEvent unbox these
     * values, so every position from 0 to size-1 needs an entry, which the adapter constructor
     * supplies.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    private View wholeView;
    private TextView musicSheetTitle;
    private Button musicSheetBack;
    private Button musicSheetDownloadManager;
    /**
     * Must stay equal to the number of true values in isSelected, because dataChanged and the
     * select-all row compare it with the list size.
     */
    private int checkNum;  //已经选中的条目数
    private HashMap<String, Object> dataMap;
    private String songSheetMenuTitle;
    private MusicController musicController;

    /**
     * getSelectedList assigns a new list here on each call instead of clearing this one, so a list
     * returned earlier is not changed by a later call.
     */
    private List<NetMusicInfo> mMenuSelectedList = new ArrayList<>();
    private DAOHelper mDAOHelper;
    private DownloadTaskInfo mDownloadTaskInfo;
    private List<DownloadTaskInfo> mTasks = new ArrayList<>();
    private DownloadTaskInfo mTask;
    /**
     * Selection captured when delete is pressed; the dialog callback runs later and works on this
     * snapshot, not on the checkboxes at confirm time.
     */
    private List<NetMusicInfo> mlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((GenericActivity) getActivity()).showTitleBar(false);

        // The caller's Action carries a map with "list" (the songs) and "title"; both are read
        // before initView, which needs them for the adapter and the title text.
        final Action action = (Action) getSerializable();
        dataMap = (HashMap<String, Object>) action.getData();
        songSheetSerialList = (List<NetMusicInfo>) dataMap.get("list");
        songSheetMenuTitle = (String) dataMap.get("title");

        musicController = new MusicController(getActivity(), "");
        mDAOHelper = DAOHelper.Default(getActivity());
        // Inflated with no parent; the returned root becomes the fragment's view and is the source
        // for every findViewById in initView.
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_songsheet_menu"), null);

        // 初始化布局
        initView();

        return wholeView;
    }

    private void initView() {



        // 本地资源id
        mSongSheetMenuFinish = (TextView) wholeView.findViewById(ResourcesUtil.getId("song_sheet_menu_finish"));
        mNextPlayBtn = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("menu_next_play"));
        mToSongSheetBtn = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("to_song_sheet"));
        mDeleteSongSheetBtn = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("delete_song_sheet"));
        mAllSelectedCheckbox = (CheckBox) wholeView.findViewById(ResourcesUtil.getId("all_selected_checkbox"));
        mSongSheetMenuLv = (ListView) wholeView.findViewById(ResourcesUtil.getId("song_sheet_menu_lv"));
        mAllSelecte = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("all_selected"));
        musicSheetTitle = (TextView) wholeView.findViewById(ResourcesUtil.getId("genericTvTitle"));
        musicSheetTitle.setText(songSheetMenuTitle);
        musicSheetBack = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnBack"));

        musicSheetBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        musicSheetDownloadManager = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnDownManager"));
        musicSheetDownloadManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Action of type "DownloadManager" travels as EXTRA_ACTION to GenericActivity
                // together with the title and three boolean extras, all set to false.
                Action action = new Action();
                action.setType("DownloadManager");

                Intent intent = new Intent();
                intent.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("title_download_manager"));
                intent.putExtra("EXTRA_ACTION", action);
                intent.putExtra("EXTRA_ACTION_SEARCH", false);
                intent.putExtra("EXTRA_ACTION_SHARE", false);
                intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
                intent.setClass(getActivity(), GenericActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
            }
        });

        mSongSheetTopBar = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("top_bar_song_sheet"));
        mSongSheetTopBar.setBackgroundColor(Color.argb(255, 97, 181, 237));

        songSheetMenuAdapter = new SongSheetMenuAdapter(songSheetSerialList);
        mSongSheetMenuLv.setAdapter(songSheetMenuAdapter);


        mSongSheetMenuFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        mNextPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 下一首播放
                List<NetMusicInfo> list = getSelectedList();
                // Nothing is queued when no row is checked; a prompt asks the user to pick songs
                // instead.
                if (list!=null && list.size()>0) {
                    musicController.addListToListNext(list);
                } else {
                    Toast.makeText(getActivity(), "请选择歌曲", Toast.LENGTH_SHORT).show();
                }

            }
        });

        mToSongSheetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 添加到歌单
                List<NetMusicInfo> list = getSelectedList();
                if (list!=null && list.size()>0) {
                    musicController.addMusicListToList(list);
                } else {
                    Toast.makeText(getActivity(), "请选择歌曲", Toast.LENGTH_SHORT).show();
                }

            }
        });

        mDeleteSongSheetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 删除
                mlist = getSelectedList();
                if (!(mlist != null && mlist.size() > 0)) {
                    Toast.makeText(getActivity(), "请选择歌曲", Toast.LENGTH_SHORT).show();
                } else {
                    SongSheetSingleMenuDeleteDialog.create(getActivity(), new SongSheetSingleMenuDeleteDialog.OnDeleteChooseListener() {
                        @Override
                        public void onDeleteChoose(String result) {
                            // Only the result "1" triggers deletion. For each checked song a
                            // download task is looked up by its sid; where one exists it is
                            // cancelled in the DownloadManager and dropped from mTasks. Songs
                            // themselves stay in the list, and the adapter refresh re-reads each
                            // row's task state.
                            boolean isDelete = false;
                            if ("1".equals(result)) {
                                mTasks = mDAOHelper.queryAllDownloadTasks();
                                for (int i = 0; i < mlist.size(); i++) {
                                    mTask = mDAOHelper.queryDownloadTaskByDownloadId(mlist.get(i).getSid());
                                    if (mTask != null) {
                                        //删除下载列表相应列
                                        DownloadManager.Default(getActivity()).cancel(mTask.dlDownloadId);
                                        //从下载任务列表中移除
                                        mTasks.remove(mTask);
                                        isDelete = true;
                                    }
                                }
                                // The success toast appears only if at least one task was found.
                                // For example, three checked songs of which one has a task cancel
                                // one task and still show it.
                                if (isDelete) {
                                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                }

                                //刷新适配器
                                songSheetMenuAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });

        mAllSelecte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works as a toggle. With 5 songs and 3 checked, 3 < 5 marks positions 0 to 4 true
                // and sets checkNum to 5; a second click matches 5 == 5 and resets all to false
                // with checkNum 0. With an empty list the second branch runs, but dataChanged then
                // checks the box because 0 == 0.
                if (checkNum < songSheetSerialList.size()) {
                    for (int i = 0; i < songSheetSerialList.size(); i++) {
                        isSelected.put(i, true);
                    }
                    checkNum = songSheetSerialList.size();
                    mAllSelectedCheckbox.setChecked(true);
                } else if (checkNum == songSheetSerialList.size()) {
                    for (int i = 0; i < songSheetSerialList.size(); i++) {
                        isSelected.put(i, false);
                    }
                    checkNum = 0;
                    mAllSelectedCheckbox.setChecked(false);
                }
                dataChanged();
            }
        });

        mSongSheetMenuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tag is the ViewHolder stored in getView, so the row's checkbox is toggled
                // directly and its new state copied into isSelected; checkNum moves by one in the
                // same direction.
                ViewHolder viewholder = (ViewHolder) view.getTag();
                // 改变CheckBox的状态
                viewholder.songCheckbox.toggle();
                // 将CheckBox的选中状况记录下来
                isSelected.put(position, viewholder.songCheckbox.isChecked());
                // 调整选定条目
                if (viewholder.songCheckbox.isChecked()) {
                    checkNum++;
                } else {
                    checkNum--;
                }

                // 用来刷新"全选"的checkbox
                dataChanged();
            }
        });
    }

    /**
     * Walks positions in list order, so songs come back in sheet order. Every position needs an
     * isSelected entry, or unboxing the missing value throws a NullPointerException.
     */
    private List<NetMusicInfo> getSelectedList() {
        mMenuSelectedList = new ArrayList<>();
        for (int i = 0; i < songSheetSerialList.size(); i++) {
            if (isSelected.get(i)) {
                mMenuSelectedList.add(songSheetSerialList.get(i));
            }
        }
        return mMenuSelectedList;
    }


    /**
     * Writes into the fragment's isSelected map: its constructor resets every position to
     * unchecked, so building a new adapter clears the selection but leaves checkNum unchanged.
     */
    class SongSheetMenuAdapter extends BaseAdapter {
        private List<NetMusicInfo> songSheetSerialList;


        public SongSheetMenuAdapter(List<NetMusicInfo> mSerial) {
            // Keeps the same list instance the fragment passes, not a copy.
            this.songSheetSerialList = mSerial;
            initDate();
        }

        // 初始化isSelected的数据
        private void initDate() {
            for (int i = 0; i < songSheetSerialList.size(); i++) {
                isSelected.put(i, false);
            }
        }

        @Override
        public int getCount() {
            return songSheetSerialList.size();
        }

        @Override
        public Object getItem(int position) {
            return songSheetSerialList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows carry no stable id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Holder pattern: a newly inflated row finds its child views once and stores them as
            // its tag. Recycled rows reuse that tag, and the item click listener reads the same
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_song_sheet_menu_item"), null);
                viewHolder = new ViewHolder();

                // viewHolder中放置各个实例
                viewHolder.item = convertView.findViewById(ResourcesUtil.getId("item"));
                viewHolder.songCheckbox = (CheckBox) convertView.findViewById(ResourcesUtil.getId("song_checkbox"));
                viewHolder.songItemTitle = (TextView) convertView.findViewById(ResourcesUtil.getId("song_item_title"));
                viewHolder.songDownloaded = (ImageView) convertView.findViewById(ResourcesUtil.getId("song_sheet_item_downloaded"));
                viewHolder.songSheetSubTitle = (TextView) convertView.findViewById(ResourcesUtil.getId("song_item_subtitle"));
                viewHolder.songItemQuality = (ImageView) convertView.findViewById(ResourcesUtil.getId("song_sheet_item_quality"));
                viewHolder.songItemSinger = (TextView) convertView.findViewById(ResourcesUtil.getId("song_sheet_item_singer"));

                // 为view设置标签
                convertView.setTag(viewHolder);
            } else {
                // 取出holder
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 绑定条目数据
            handlePlayClickEvent(viewHolder, songSheetSerialList.get(position), position);

            return convertView;
        }
    }

    /**
     * Binds one song to a row. "HQ" and "SQ" get their own quality drawables, and any other value,
     * null included, gets the standard one. The downloaded marker shows only when DAOHelper
     * returns a task for the song's sid that reports success; this lookup runs on every bind. The
     * checkbox comes from isSelected at this position.
     */
    private void handlePlayClickEvent(ViewHolder holder, NetMusicInfo serial, int position) {

        holder.songItemTitle.setText(serial.getName());

        String quality = serial.getMusicQuality();
        if ("HQ".equals(quality)) {
            holder.songItemQuality.setBackgroundDrawable(ResourcesUtil.getDrawable("song_sheet_quality_hq"));
        } else if ("SQ".equals(quality)) {
            holder.songItemQuality.setBackgroundDrawable(ResourcesUtil.getDrawable("song_sheet_quality_sq"));
        } else {
            holder.songItemQuality.setBackgroundDrawable(ResourcesUtil.getDrawable("song_sheet_quality_standard"));
        }

        // 判断是否为已下载歌曲
        mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(serial.getSid());
        if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
            holder.songDownloaded.setVisibility(View.VISIBLE);
        } else {
            holder.songDownloaded.setVisibility(View.GONE);
        }

        holder.songSheetSubTitle.setText(serial.getSubTitle());
        holder.songItemSinger.setText(serial.getArtistName());

        // 根据isSelected来设置checkBox是否选中
        holder.songCheckbox.setChecked(isSelected.get(position));
    }

    /**
     * Child views of one row, filled once in getView and kept as the row's tag.
     */
    class ViewHolder {
        public TextView itemNum;
        public TextView songItemTitle;
        public CheckBox songCheckbox;
        public View item;
        public ImageView songDownloaded;
        public TextView songSheetSubTitle;
        public ImageView songItemQuality;
        public TextView songItemSinger;
    }

    /**
     * Called after any selection change: redraws the rows so their checkboxes follow isSelected,
     * then checks the select-all box only when checkNum equals the list size.
     */
    private void dataChanged() {
        // 通知listView刷新
        songSheetMenuAdapter.notifyDataSetChanged();
        // 全选按钮的状态
        if (checkNum == songSheetSerialList.size()) {
            mAllSelectedCheckbox.setChecked(true);
        } else {
            mAllSelectedCheckbox.setChecked(false);
        }
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the map that binding and the listeners read, without recomputing checkNum or
     * redrawing; the new map needs an entry for each position.
     */
    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

}
