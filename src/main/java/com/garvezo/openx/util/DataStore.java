/*
 * Stores string entries in two SyncedStore instances, one built from a Context and one built
 * without it. Keys and values are both passed through DESUtils.encryptInner before writing, and
 * stored values are read back through DESUtils.decryptInner. Each store is created lazily and
 * cached in a static field until release clears both, and a refresh flag makes a read build a new
 * SyncedStore instead of using the cached one. Reads take a Reader, fetch one string and call
 * complete in a finally block; writes take an Editor, put or remove one key, then commit. The
 * external methods fall back to the internal store when SyncedStore.existSDcard returns false.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class DataStore {
    public static final String TAG = "DataStore";
    
    /**
     * Key strings for callers; each one's value equals its own name.
     */
    public static String SWITCH_TYPE_DOWNLOAD_TIP = "SWITCH_TYPE_DOWNLOAD_TIP";
    public static String SWITCH_TYPE_CONTENT = "SWITCH_TYPE_CONTENT";
    public static String SWITCH_TYPE_UPDATE = "SWITCH_TYPE_UPDATE";
    public static String SWITCH_TYPE_AUTO_DEL = "SWITCH_TYPE_AUTO_DEL";

    /**
     * Cached stores, built on first use by getInternalPrefs and getExternalPrefs and dropped by
     * release.
     */
    private static SyncedStore sInternalStore = null;
    private static SyncedStore sExternalStore = null;
    
    /**
     * The first Context passed builds the cached store; later calls reuse it whatever Context they
     * pass.
     */
    public static SyncedStore getInternalPrefs(Context context) {
        if (sInternalStore == null) {
            sInternalStore = new SyncedStore(context);
        }
        OpenUtil.log(TAG,"getInternalPrefs="+context+", store="+sInternalStore);
        return sInternalStore;
    }
    
    /**
     * Only drops the cached references; the next get call builds new stores.
     */
    public static void release(){
        sInternalStore = null;
        sExternalStore = null;
    }
    
    /**
     * Returns "" for a null context, an empty key or no stored value, and null when encoding or
     * decoding throws. The lookup uses the transformed form of k, so an entry is found only when
     * encryptInner turns k into the same string used when it was written.
     */
    public static String getInternalData(Context context, String k, boolean isNeedRefresh) {
        SyncedStore.Reader r = null;
        OpenUtil.log(TAG,"getInternalData="+context+", k="+k);
        String result = null;
        if (context == null || TextUtils.isEmpty(k))
            return "";

        if (isNeedRefresh) {
            // Bypasses the cache, so the read goes through a freshly built SyncedStore rather than
            // the cached instance.
            r = new SyncedStore(context).read();
        } else {
            r = getInternalPrefs(context).read();
        }

        try {
            String key = DESUtils.encryptInner(k.getBytes("UTF-8"));
            result = r.getString(key, null);
            OpenUtil.log(TAG,"getInternalData="+context+",key|result="+key+"|"+result);
            if (TextUtils.isEmpty(result))
                return "";
            return DESUtils.decryptInner(DESUtils.toByte(result));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The Reader from read() is completed here on every path, including the early ""
            // return.
            if (r != null) {
                r.complete();
            }
        }
    }
    
    public static String getInternalData(Context context, String k) {
        return getInternalData(context, k, false);
    }
    
    public static void setInternalData(Context context,String k, String v) {
        try {
            OpenUtil.log(TAG,"setInternalData.context="+context);
            // An empty value is never written; to clear a key, use removeInternalData.
            if(context == null || TextUtils.isEmpty(k) || TextUtils.isEmpty(v))
                return;
            String key = DESUtils.encryptInner(k.getBytes("UTF-8"));
            String value = DESUtils.encryptInner(v.getBytes("UTF-8"));
            OpenUtil.log(TAG,"setInternalData.context="+context+",key|value="+key+"|"+value);
            SyncedStore.Editor e = getInternalPrefs(context).edit();
            e.putString(key, value);
            e.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void removeInternalData(Context context,String k) {
        if (context == null || TextUtils.isEmpty(k))
            return;

        // The editor is committed in finally even when the key transform throws, so commit still
        // runs with nothing removed.
        SyncedStore.Editor e = getInternalPrefs(context).edit();
        try {
            String key = DESUtils.encryptInner(k.getBytes("UTF-8"));
            OpenUtil.log(TAG,"removeInternalData.key="+key);
            e.remove(key);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            e.commit();
        }
    }
    
    public static SyncedStore getExternalPrefs() {
        if (sExternalStore == null) {
            sExternalStore = new SyncedStore();
        }
        OpenUtil.log(TAG,"getExternalPrefs.store="+sExternalStore);
        return sExternalStore;
    }

    /**
     * Unlike getInternalData, this returns null for a missing value. Without an SD card it returns
     * what getInternalData gives, which is "" for a missing value. There is no null check on k
     * here.
     */
    public static String getExternalData(Context context, String k, boolean isNeedRefresh) {
        OpenUtil.log(TAG,"getExternalData.k="+k);
        if (!SyncedStore.existSDcard()) {
            return getInternalData(context, k, isNeedRefresh);
        }

        SyncedStore.Reader r = null;

        if (isNeedRefresh) {
            r = new SyncedStore().read();
        } else {
            r = getExternalPrefs().read();
        }

        String result = null;
        try {
            String key = DESUtils.encryptInner(k.getBytes("UTF-8"));
            result = r.getString(key, null);
            OpenUtil.log(TAG,"getExternalData.key="+k+", result="+result);
            if (TextUtils.isEmpty(result))
                return null;
            return DESUtils.decryptInner(DESUtils.toByte(result));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (r != null) {
                r.complete();
            }
        }
        return null;
    }

    public static String getExternalData(Context context, String k) {
        return getExternalData(context, k, false);
    }

    public static void setExternalData(Context context, String k, String v) {
        OpenUtil.log(TAG,"setExternalData.k="+k);
        // Checked before the SD card test, so an empty key or value is dropped even when the call
        // falls back to internal storage.
        if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v))
            return;
        if (!SyncedStore.existSDcard()) {
            setInternalData(context, k, v);
            return;
        }
        try {
            SyncedStore.Editor e = getExternalPrefs().edit();
            String key = DESUtils.encryptInner(k.getBytes("UTF-8"));
            String value = DESUtils.encryptInner(v.getBytes("UTF-8"));
            OpenUtil.log(TAG,"setExternalData.key|value="+key+"|"+value);
            e.putString(key, value);
            e.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeExternalData(Context context, String k) {
        OpenUtil.log(TAG,"removeExternalData.k="+k);
        // Without an SD card, the key is removed from the internal store instead.
        if (!SyncedStore.existSDcard()) {
            removeInternalData(context, k);
            return;
        }

        SyncedStore.Editor e = getExternalPrefs().edit();
        try {
            String key = DESUtils.encryptInner(k.getBytes("UTF-8"));
            OpenUtil.log(TAG,"removeExternalData.key="+key);
            e.remove(key);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            e.commit();
        }
    }
}
