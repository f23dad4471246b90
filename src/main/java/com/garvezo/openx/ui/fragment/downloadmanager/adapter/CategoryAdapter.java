/*
 * Flattens a list of named sections into one ListView, where each section shows one title row
 * followed by the rows of its own child adapter. getCount, getItem, getItemViewType and getView
 * all walk the sections in order. At each section they subtract its size (child count plus one)
 * from the position until the position lands inside a section. View types are remapped so that
 * type 0 is the title row and each child adapter's types take their own range after it. One
 * download record can be swapped into the child lists and its visible row rebound in place,
 * without a full refresh.
 */
package com.garvezo.openx.ui.fragment.downloadmanager.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvezo.openx.util.ResourcesUtil;
import com.plugin.dmr.bean.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class CategoryAdapter extends BaseAdapter implements IUpdateAdapter {
    private Context mContext;
    private ListView mListView;

    /**
     * List order is display order; addCategory appends, so sections appear in the order they were
     * added.
     */
    private List<Category> categories = new ArrayList<Category>();

    public CategoryAdapter(Context mContext, ListView mListView) {
        this.mContext = mContext;
        this.mListView = mListView;
    }

    public void addCategory(String name, BaseAdapter adapter) {
        categories.add(new Category(name, adapter));
    }

    public List<Category> getCategorys() {
        return categories;
    }

    /**
     * Each section counts as its child rows plus one title row, so sections of 2 and 3 items give
     * 3 + 4 = 7 rows.
     */
    public int getCount() {
        int total = 0;
        for (Category category : categories) {
            total += category.getAdapter().getCount() + 1; // Add an extra for the
            // Description
        }
        return total;
    }

    /**
     * With sections of 2 and 3 items, position 4 skips the first section (size 3) and becomes 1,
     * which in the second section is child item 0. Position 0 of a section returns the section
     * object itself, not a child item, and positions past the end yield null.
     */
    public Object getItem(int position) {
        for (Category category : categories) {
            if (position == 0) {
                return category;
            }

            int size = category.getAdapter().getCount() + 1;
            if (position < size) {
                return category.getAdapter().getItem(position - 1);
            }

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        // Desc section + the view type count of all the adapters
        int total = 1;
        for (Category category : categories) {
            total += category.getAdapter().getViewTypeCount();
        }
        return total;
    }

    /**
     * Title rows always report type 0. typeOffset grows by each skipped section's type count, so
     * if the first child has 2 types, the second child's type 0 is reported as 3. Positions past
     * the end return -1.
     */
    public int getItemViewType(int position) {
        int typeOffset = 1; // Start by skipping the type 0 used for the Desc rows
        for (Category category : categories) {
            if (position == 0) {
                return 0;
            }

            int size = category.getAdapter().getCount() + 1;
            if (position < size) {
                return typeOffset + category.getAdapter().getItemViewType(position - 1);
            }

            // otherwise jump into next section
            position -= size;
            typeOffset += category.getAdapter().getViewTypeCount();
        }
        return -1;
    }

    /**
     * categoryIdx counts the skipped sections and is passed with the section title; child rows are
     * delegated with the position made relative to their section.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int categoryIdx = 0;
        for (Category category : categories) {
            if (position == 0) {
                return getTitleView(category.getTitle(), categoryIdx, convertView, parent);
            }

            int size = category.getAdapter().getCount() + 1;
            if (position < size) {
                return category.getAdapter().getView(position - 1, convertView, parent);
            }

            // otherwise jump into next section
            position -= size;
            categoryIdx++;
        }

        return null;
    }

    /**
     * 根据id从listview中更新某一行信息
     */
    private void updateSingleRow(long id) {
        if (mListView != null) {
            int start = mListView.getFirstVisiblePosition();
            int j = mListView.getLastVisiblePosition();
            // Only on-screen rows are scanned. getChildAt takes an index among visible children,
            // so i - start maps the adapter position to that child, and getView rebinds that
            // existing view in place. The scan ends at the first matching row.
            for (int i = start; i <= j; i++) {
                if (getItem(i) instanceof DownloadTaskInfo) {
                    if (id == ((DownloadTaskInfo) getItem(i)).id) {
                        View view = mListView.getChildAt(i - start);
                        getView(i, view, mListView);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Because getViewTypeCount keeps title rows on their own type 0, a recycled view passed here
     * came from a title row and can be cast to TextView.
     */
    protected View getTitleView(String caption, int index, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            tv = (TextView) LayoutInflater.from(mContext).inflate(
                    ResourcesUtil.getLayout("download_list_title"), null);
        } else {
            tv = (TextView) convertView;
        }
        tv.setText(caption);
        return tv;

    }

    @Override
    public void notifyDataSetChanged() {
        // Sections whose child adapter has no rows are removed from the list for good before
        // redrawing, so an empty section shows no title row until it is added again. The remaining
        // child adapters are notified first, then super notifies the ListView.
        ListIterator<Category> iterator = categories.listIterator();
        while (iterator.hasNext()) {
            Category entry = iterator.next();
            if (entry.getAdapter().getCount() == 0)
                iterator.remove();
            else {
                Adapter adapter = entry.getAdapter();
                if (adapter != null && adapter instanceof BaseAdapter) {
                    ((BaseAdapter) entry.getAdapter()).notifyDataSetChanged();
                } else {
                    Log.d(getClass().getSimpleName(), "adapter instanceof BaseAdapter is false");
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void updateSingleData(Object mData) {
        // Only DownloadTaskInfo values are handled; anything else is ignored. Each section's child
        // is cast to CategoryItemAdapter, and its list is edited through the reference getDatas
        // returns, so the child adapter sees the new object. The first entry with the same id in
        // each section is replaced, and the visible row for that id is rebound.
        if (mData instanceof DownloadTaskInfo) {
            DownloadTaskInfo tInfo = (DownloadTaskInfo) mData;

            for (Category category : categories) {
                CategoryItemAdapter adapter = (CategoryItemAdapter) category.getAdapter();
                ListIterator<DownloadTaskInfo> iterator = adapter.getDatas().listIterator();
                while (iterator.hasNext()) {
                    DownloadTaskInfo entry = iterator.next();
                    if (entry.id == tInfo.id) {
                        // 设置当前数据为最新
                        iterator.set(tInfo);

                        // 更新当前行
                        updateSingleRow(entry.id);
                        break;
                    }
                }
            }
        }
    }

}
