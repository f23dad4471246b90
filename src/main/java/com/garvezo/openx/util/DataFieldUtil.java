/*
 * Models flat records read from an Element tree and turns them into org.json objects. A DataList
 * is built from an element whose "id" child gives the list id and whose "item" children each
 * become an Item. An Item keeps every child of its element as an ordered KeyPair of tag and text,
 * so the same key may appear more than once. Lookups scan that list in order, edits change pairs
 * in place, and DataList.toJson nests each Item's JSON under "list". All three classes copy their
 * lists in clone, so a cloned DataList shares no Item or KeyPair with the source.
 */
package com.garvezo.openx.util;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFieldUtil {
    /**
     * JSON key under which DataList.toJson writes the array of item objects.
     */
    public static final String FIELD_LIST = "list";

    /**
     * Child tag that DataList(Element) turns into an Item; children with any other tag except "id"
     * are skipped.
     */
    public static final String FIELD_ITEM = "item";

    /**
     * Tag read as the id of both an Item and a DataList, and the key DataList.toJson writes its id
     * under.
     */
    public static final String FIELD_ID = "id";

    /**
     * One key and value pair; the key is fixed after construction, while putValue can change the
     * value.
     */
    public static final class KeyPair implements Serializable, Cloneable{
        /**
         * key
         */
        String key = null;

        /**
         * value
         */
        String value = null;

        public KeyPair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public void putValue(String value) {
            this.value = value;
        }

        public String getKey(){
            return key;
        }

        public String getValue(){
            return value;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // super.clone copies both references, and a new String is made only for non-empty
            // values, so null and "" stay as they were.
            KeyPair keyPair = (KeyPair) super.clone();
            if (!TextUtils.isEmpty(key)) {
                keyPair.key = new String(key);
            }
            if (!TextUtils.isEmpty(value)) {
                keyPair.value = new String(value);
            }
            return keyPair;
        }
    }
    
    public static final class Item implements Serializable, Cloneable{
        /**
         * Text of the last child tagged "id", or null when there is none; that id pair is also
         * kept in mAttribute.
         */
        private String mId = null;
        /**
         * Insertion order matters: getValue returns the first match, while toJson lets a later
         * duplicate key overwrite an earlier one.
         */
        private LinkedList<KeyPair> mAttribute = new LinkedList<KeyPair>();
        
        public Item() {
        }

        /**
         * Every direct child, the id included, becomes a pair; only each child's own text is read,
         * not its nested children.
         */
        public Item(Element xmlElement) {
            List<Element> list = xmlElement.getChildren();
            for (Element elf : list) {
                if(FIELD_ID.equals(elf.getTag())) {
                    mId = elf.getText();
                }
                KeyPair keyPair = new KeyPair(elf.getTag(), elf.getText());
                mAttribute.add(keyPair);
            }
        }
        
        
        public Iterator<KeyPair> Iterator() {
            return mAttribute.iterator();
        }

        public int size() {
            return mAttribute.size();
        }
        
        public String getId() {
            return mId;
        }
                
        /**
         * Returns the value of the first pair whose key equals key exactly, or null when none
         * matches. Pairs with a null or empty key are skipped, so an empty key never matches. For
         * pairs [("a","1"),("a","2")], getValue("a") gives "1".
         */
        public String getValue(String key) {
            Iterator<KeyPair> it = mAttribute.iterator();
            String value = null;
            while (it.hasNext()) {
                KeyPair keyPair = it.next();
                String tmp = keyPair.getKey();
                if (!TextUtils.isEmpty(tmp)) {
                    if (tmp.equals(key)) {
                        value = keyPair.getValue();
                        break;
                    }
                }
            }
            return value;
        }
        
        /**
         * Same scan as getValue, but the key compare ignores case, so "Name" finds a pair stored
         * as "name".
         */
        public String getValueIgnoreCase(String key) {
            Iterator<KeyPair> it = mAttribute.iterator();
            String value = null;
            while (it.hasNext()) {
                KeyPair keyPair = it.next();
                String tmp = keyPair.getKey();
                if (!TextUtils.isEmpty(tmp)) {
                    if (tmp.equalsIgnoreCase(key)) {
                        value = keyPair.getValue();
                        break;
                    }
                }
            }
            return value;
        }
        
        /**
         * Appends without checking for an existing key, so two puts with one key leave two pairs.
         */
        public void put(String k, String v) {
            KeyPair keyPair = new KeyPair(k,v);
            mAttribute.add(keyPair);
        }
        
        /**
         * Sets the value of every matching pair, not only the first; when nothing matches, no pair
         * is added. k must be non-empty.
         */
        public void replace(String k, String v, boolean ignoreCase) {
            assert(!TextUtils.isEmpty(k));
            Iterator<KeyPair> it = mAttribute.iterator();
            while (it.hasNext()) {
                KeyPair keyPair = it.next();
                if (ignoreCase) {                    
                    if (k.equalsIgnoreCase(keyPair.getKey())) {
                        keyPair.putValue(v);
                    }
                } else {
                    if (k.equals(keyPair.getKey())) {
                        keyPair.putValue(v);
                    }
                }
            }
        }
        
        /**
         * Removes every pair whose key equals k exactly, through the iterator, so removal during
         * the scan is allowed.
         */
        public void remove(String k) {
            assert(!TextUtils.isEmpty(k));
            Iterator<KeyPair> it = mAttribute.iterator();
            while (it.hasNext()) {
                KeyPair keyPair = it.next();
                if (k.equals(keyPair.getKey())) {
                    it.remove();
                }
            }           
        }
        
        /**
         * Later pairs overwrite earlier ones with the same key, and a null value removes that key
         * from the object. A null key makes JSONObject.put throw, which ends the loop and returns
         * only the pairs written so far.
         */
        public JSONObject toJson() {
            Iterator<KeyPair> it = mAttribute.iterator();
            JSONObject jsonObject = new JSONObject();
            try {
                while (it.hasNext()) {
                    KeyPair keyPair = it.next();
                    jsonObject.put(keyPair.getKey(), keyPair.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // super.clone leaves mAttribute shared, so a new list of cloned pairs replaces it
            // before the copy is returned.
            Item item = (Item) super.clone();
            LinkedList<KeyPair> list = new LinkedList<KeyPair>();
            for (KeyPair keyPair : mAttribute) {
                list.add((KeyPair) keyPair.clone());
            }
            item.mAttribute = list;
            if (!TextUtils.isEmpty(mId)) {
                item.mId = new String(mId);
            }
            return item;
        }
    }
    
    public static final class DataList implements Serializable, Cloneable{
        /**
         * Items in insertion order; the indices used by getDataItem and indexOf refer to this
         * list.
         */
        private ArrayList<Item> mDataList = new ArrayList<Item>();
        private String mId = null;
        
        public DataList() {
        }
        
        /**
         * Only direct children tagged "id" or "item" are used, and a later id child overwrites an
         * earlier one.
         */
        public DataList(Element xmlElement) {
            List<Element> list = xmlElement.getChildren();
            for (Element elf : list) {
                String tag = elf.getTag();
                if (FIELD_ID.equals(tag)) {
                    mId = elf.getText();
                } else if (FIELD_ITEM.equals(tag)){
                    Item item = new Item(elf);
                    mDataList.add(item);
                }
            }
        }
        
        public String getId() {
            return mId;
        }
        
        /**
         * add and put both append, with no duplicate check.
         */
        public void add(Item item) {
            mDataList.add(item);
        }

        public void put(Item item) {
            mDataList.add(item);
        }
        
        /**
         * Produces {"id": mId, "list": [...]}, with one object per item in list order; when mId is
         * null, the id key is left out.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            Iterator<Item> it = mDataList.iterator();
            while (it.hasNext()) {
                Item item = it.next();
                jsonArray.put(item.toJson());
            }
            try {
                jsonObject.put(FIELD_ID, mId);
                jsonObject.put(FIELD_LIST, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
        
        /**
         * Returns null instead of throwing when the index is negative or past the end; with three
         * items, index 3 gives null.
         */
        public Item getDataItem(int indexInDataList) {
            return (indexInDataList >= 0 && indexInDataList < mDataList.size()) ?
                    mDataList.get(indexInDataList) : null;
        }
        
        /**
         * Item does not override equals, so this matches by identity and returns -1 for an
         * equal-looking copy such as a clone.
         */
        public int indexOf(Item item) {
            return mDataList.indexOf(item);
        }
        
        /**
         * Returns the live list, so a caller's changes to it change this DataList.
         */
        public List<Item> getDataList() {
            return mDataList;
        }
        
        @Override
        public Object clone() throws CloneNotSupportedException {
            // super.clone shares mDataList, so each Item is cloned into a new list, and that clone
            // copies its pairs too.
            DataList dataList = (DataList) super.clone();
            ArrayList<Item> list = new ArrayList<Item>();
            for (Item item : mDataList) {
                list.add((Item) item.clone());
            }
            dataList.mDataList = list;
            if (!TextUtils.isEmpty(mId)) {
                dataList.mId = new String(mId);
            }
            return dataList;
        }
    }
}
