/*
 * Indexes parsed data elements by their id so that views can look up lists and items later.
 * parseDataSet walks the direct children of a data element. It wraps "list" and "bannerlist"
 * children as DataList and "item" children as Item, and stores each one under its id in a single
 * shared map. Because every kind shares that map, a later child with the same id replaces the
 * earlier entry. The getters read from the map, and mergeDataResource adds another resource's
 * entries without replacing any that are already here.
 */
package com.garvezo.openx.parse;

import android.text.TextUtils;

import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/************************************************
 *
 * Doc
 * 解析数据项，实现数据资源获取管理.
 * Function
 * parseDataSet：将解析出来的数据资源按id存放到哈希表中方便取用
 * getList：根据list的id获取相应的DataList对象
 * getItem：根据Item的id获取相应的Item对象
 * getValueFromItem: 该方法可根据{itemid.attr}获取item中字段对应的值
 * 例：
 *    <item id="zxzy" attr="v"/>
 *  {zxzy.attr}将返回v值
 *
 *************************************************/
public class DataResource {
    /**
     * Maps an id to either a DataList or an Item, and the getters cast on read. Asking getItem for
     * an id that holds a DataList throws ClassCastException.
     */
    private HashMap mDataMap = new HashMap();

    private final static String DATA_TYPE_LIST = "list";
    private final static String DATA_TYPE_ITEM = "item";
    private final static String DATA_TYPE_BANNER = "bannerlist";

    public void parseDataSet(Element dataSource) {
        List<Element> dataList = dataSource.getChildren();
        Iterator<Element> iter = dataList.iterator();

        while (iter.hasNext()) {
            Element elf = iter.next();
            String tag = elf.getTag();
            if (DATA_TYPE_LIST.equals(tag)) {
                DataFieldUtil.DataList dataCache = new DataFieldUtil.DataList(elf);

                // A child with an empty or missing id is dropped, since nothing could ever look it
                // up.
                if (!TextUtils.isEmpty(dataCache.getId())) {
                    mDataMap.put(dataCache.getId(), dataCache);
                }
            } else if (DATA_TYPE_ITEM.equals(tag)) {
                DataFieldUtil.Item item = new DataFieldUtil.Item(elf);
                if (!TextUtils.isEmpty(item.getId()))
                    mDataMap.put(item.getId(), item);
            } else if (DATA_TYPE_BANNER.equals(tag)) {
                DataFieldUtil.DataList dataCache = new DataFieldUtil.DataList(elf);
                if (!TextUtils.isEmpty(dataCache.getId())) {
                    mDataMap.put(dataCache.getId(), dataCache);
                }
            }
        }
    }

    public DataFieldUtil.DataList getList(String listIdentify) {
        return (DataFieldUtil.DataList) mDataMap.get(listIdentify);
    }

    public DataFieldUtil.Item getItem(String listIdentify) {
        return (DataFieldUtil.Item) mDataMap.get(listIdentify);
    }

    /**
     * 从数据集合中获取对应的值（{item.attrname}）
     */
    public String getValueFromItem(String attrName) {
        // Splits "zxzy.attr" into ["zxzy", "attr"]. Any other part count gives null: "a.b.c" has
        // three parts, and "a" or "a." has one, because split drops trailing empty strings.
        String[] tempStrings = attrName.split("\\.");

        if (tempStrings.length != 2)
            return null;

        DataFieldUtil.Item item = (DataFieldUtil.Item) mDataMap.get(tempStrings[0]);

        if (item == null)
            return null;

        return item.getValue(tempStrings[1]);

    }

    /**
     * 从数据集合中获取对应的值
     */
    public String getValueFromItem(String itemid, String attrName) {
        String value = null;
        DataFieldUtil.Item item = (DataFieldUtil.Item) mDataMap.get(itemid);
        if (item != null) {
            value = item.getValue(attrName);
        }
        return value;
    }

    public void mergeDataResource(DataResource dataSource) {
        HashMap dataMap = dataSource.mDataMap;

        for (Iterator it = dataMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry pairs = (Map.Entry) it.next();
            String key = (String) pairs.getKey();
            // Existing keys win, so when several sources are merged in turn, the first one to
            // supply an id keeps it.
            if (!this.mDataMap.containsKey(key))
                this.mDataMap.put(key, pairs.getValue());
        }
    }
}
