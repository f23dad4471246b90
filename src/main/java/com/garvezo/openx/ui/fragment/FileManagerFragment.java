/*
 * Lets the user pick a writable folder as the download directory by browsing the file system in a
 * list. onViewCreated picks the starting folder, which is the saved download directory or else a
 * cache directory, and passes it to enterDir. enterDir fills mFileList from FileManager.listDir
 * and refreshes the adapter. Tapping a row opens that folder, the header row goes to the parent, a
 * row's check box sets mSelectPosition, and the save button stores the selected folder in
 * OpenSetting and closes the activity. A create button adds a subfolder to mCurrentDir through a
 * dialog.
 */
package com.garvezo.openx.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.manager.FileManager;
import com.garvezo.openx.manager.OpenSetting;
import cn.emagsoftware.ui.ToastManager;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.ResourcesUtil;

import java.io.File;
import java.util.List;

public class FileManagerFragment extends BaseFragment {
    public static final String TAG = FileManagerFragment.class.getSimpleName();
    
    /**
     * The folder being shown; enterDir replaces it together with mFileList, and the listeners and
     * the adapter all read both.
     */
    private File mCurrentDir = null;
    private List<File> mFileList = null;
    private TextView mCurrentPathText;
    private FileManagerAdapter mAdapter;
    private ListView mListView;
    private String mCurrentPath;
    
    /**
     * Index into mFileList of the checked folder, or -1 for none; enterDir resets it to 0 whenever
     * the new listing is non-empty.
     */
    private int mSelectPosition = -1;
    private View mSaveButton;

    /**
     * Stays null until onViewCreated runs, so the save button depends on that method having run
     * first.
     */
    private OpenSetting mSettings;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((GenericActivity) getActivity()).showTitleBar(false);
        
        final View mainLayout = inflater.inflate(
                ResourcesUtil.getLayout("fragment_filemanager_layout"), container, false);
        
        View button = mainLayout.findViewById(ResourcesUtil.getId("back"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        mSaveButton = mainLayout.findViewById(ResourcesUtil.getId("savePath"));
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative index means nothing is checked, which happens when the current folder
                // lists no entries.
                if (mSelectPosition >= 0) {
                    File dir = mFileList.get(mSelectPosition);
                    // Only a writable folder may become the download directory; otherwise a toast
                    // is shown and the screen stays open.
                    if (!dir.canWrite()) {
                        ToastManager.showShort(getActivity(), "所选文件夹不可用");
                    } else {
                        mSettings.setDownloadDir(dir.getAbsolutePath());
                        getActivity().finish();
                    }
                } else {
                    ToastManager.showShort(getActivity(), "请选择一个目录!");
                }
            }
        });
        
        View create = mainLayout.findViewById(ResourcesUtil.getId("createNew"));
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New folders can only be made inside a writable current folder.
                if (!mCurrentDir.canWrite()) {
                    ToastManager.showShort(getActivity(), "当前文件夹不可写。");
                } else {
                    View contentView = View.inflate(getActivity(),
                            ResourcesUtil.getLayout("alertdialog_createdir"), null);
                    final EditText editText = (EditText) contentView.findViewById(ResourcesUtil.getId("editDir"));
                    DialogManager.showViewDialog(getActivity(), "请输入目录名称",
                            contentView, new String[] { "确定", "取消" },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (DialogInterface.BUTTON_POSITIVE == which) {
                                        String dir = editText.getText().toString();
                                        // An empty name is refused and the dialog stays open for
                                        // another try.
                                        if (TextUtils.isEmpty(dir)) {
                                            ToastManager.showShort(getActivity(), "目录名不可为空!");
                                        } else {
                                            File newDir = new File(mCurrentDir, dir);
                                            // mkdir creates one level only and returns false if
                                            // the folder already exists or cannot be made; the
                                            // dialog closes only on success. On success, enterDir
                                            // re-lists the same folder so the new entry shows, and
                                            // the selection returns to the first entry.
                                            if (newDir.mkdir()) {
                                                enterDir(mCurrentDir);
                                                dialog.dismiss();
                                            } else {
                                                ToastManager.showShort(getActivity(), "无法创建该目录");
                                            }
                                        }
                                    } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                                        dialog.dismiss();
                                    }
                                }
                            }, false, true);
                }
            }
        });
        
        mCurrentPathText =  (TextView) mainLayout.findViewById(ResourcesUtil.getId("currentDir"));
        
        mListView = (ListView) mainLayout.findViewById(ResourcesUtil.getId("listview"));
        View header = getHeaderView(inflater);
        // The header takes list position 0, so every folder row sits one position after its index
        // in mFileList. It is added here, before onViewCreated sets the adapter.
        mListView.addHeaderView(header);
        
        return mainLayout;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	mSettings = ((EmagApplication) getActivity().getApplication()).getOpenSettings();
        mCurrentPath = mSettings.getDownloadDir();
        // With no saved path the root "/" is tried, and it still has to pass the checks below.
        if (TextUtils.isEmpty(mCurrentPath)) {
            mCurrentPath = "/";
        }
        
        File dir = new File(mCurrentPath);
        boolean available = true;
        // The folder must exist, be a folder, and be both readable and writable; if any check
        // fails, the cache directory is tried in its place.
        if (!dir.exists() || !dir.isDirectory() || !dir.canWrite() || !dir.canRead()) {
            dir = FileManager.getCacheDirectory(getActivity(), true);
            if (dir != null && dir.canWrite() && dir.canRead()) {
                available = true;
            } else {
                available = false;
            }
        }
        
        // With neither folder usable, an alert is shown whose button closes the activity, and no
        // adapter is set.
        if (!available) {
            DialogManager.showAlertDialog(getActivity(), "no available disk.", "",
                    new String[] { "ok" }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }, false, true);
        } else {
            // The adapter must exist before enterDir, because enterDir calls notifyDataSetChanged
            // on it.
            mAdapter = new FileManagerAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(mOnItemClickListener);

            enterDir(dir);
        }
    }

    /**
     * Shows a folder: it updates the path label, re-lists the entries and selects the first one.
     * It needs mCurrentPathText and mAdapter to be set already.
     */
    private void enterDir(File dir) {
        mCurrentDir = dir;
        mCurrentPathText.setText(dir.getAbsolutePath());
        mFileList = FileManager.listDir(mCurrentDir);
        // A null listing is treated like an empty one, so the selection becomes -1 and the adapter
        // reports no rows.
        if (mFileList != null && mFileList.size() > 0) {
            mSelectPosition = 0;
        } else {
            mSelectPosition = -1;
        }
        
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Builds the "up one level" row from the same layout as the folder rows, with the check box
     * hidden so the row cannot be selected. The row handles its own click.
     */
    private View getHeaderView(LayoutInflater inflater) {
        View v = inflater.inflate(ResourcesUtil.getLayout("list_file_item"), null, false);
        
        ImageView iconView = (ImageView) v.findViewById(ResourcesUtil.getId("fileIcon"));
        TextView textView = (TextView) v.findViewById(ResourcesUtil.getId("file_item_name"));
        
        View selector = v.findViewById(ResourcesUtil.getId("select"));
        selector.setVisibility(View.GONE);
        
        iconView.setImageResource(ResourcesUtil.getDrawableId("file_manager_navigator"));
        textView.setText("上一层目录");
        
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getParentFile returns null at the root, and a parent that cannot be read is also
                // refused; both cases only show a toast.
                File file = mCurrentDir.getParentFile();
                if (file != null && file.canRead()) {
                    enterDir(file);
                } else {
                    ToastManager.showShort(getActivity(), "无法打开上一层目录!");
                }
            }
        });
        
        return v;
    }
    
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mFileList != null) {
                // The header takes position 0, so the list position is shifted back by one;
                // tapping the first folder gives position 1, which maps to mFileList index 0.
                File dir = mFileList.get(position - 1);
                if (dir.canRead()) {
                    enterDir(dir);
                } else {
                    ToastManager.showShort(getActivity(), "该目录无法打开!");
                }
            }
        }
    };
    
    /**
     * Binds mFileList to rows with a name and a check box. Here positions are adapter positions,
     * which do not count the header, so they equal mFileList indexes.
     */
    private class FileManagerAdapter extends BaseAdapter {
        int mItemResId = -1;
        int mFolderId = -1;
        int mNavigatorId = -1;
        LayoutInflater mInflater;
        
        FileManagerAdapter(Context context) {
            mItemResId = ResourcesUtil.getLayout("list_file_item");
            mFolderId = ResourcesUtil.getDrawableId("file_manager_folder_icon");
            mNavigatorId = ResourcesUtil.getDrawableId("file_manager_navigator");
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mFileList != null ? mFileList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // For a position past the end of the list, a new Object is returned in place of a
            // File.
            return mFileList != null && position < mFileList.size() ? mFileList.get(position) : new Object();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(mItemResId, parent, false);
            }
            
            TextView textView = (TextView) convertView.findViewById(ResourcesUtil.getId("file_item_name"));
            CheckBox checkView = (CheckBox) convertView.findViewById(ResourcesUtil.getId("select"));
            // Only the row whose position equals mSelectPosition is checked, so at most one row is
            // checked at a time.
            if (mSelectPosition == position) {
                checkView.setChecked(true);
            } else {
                checkView.setChecked(false);
            }
            
            // Recycled views arrive with an old tag, so the tag is set on every bind and the click
            // listener reads the row's current position.
            checkView.setTag(new Integer(position));
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped row as the selection and redraws every row, which clears
                    // the check on the row selected before. For example, tapping row 2's box while
                    // row 0 is selected leaves only row 2 checked.
                    mSelectPosition = (Integer) v.getTag();
                    notifyDataSetChanged();
                }
            });
            
            File file = mFileList.get(position);
            textView.setText(file.getName());
            
            return convertView;
        }
    }
}
