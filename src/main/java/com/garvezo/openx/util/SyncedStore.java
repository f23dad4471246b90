/*
 * Keeps a string-to-string map in memory and saves it as one Java-serialized HashMap. The file is
 * the app's private file when the store is built with a Context, or a fixed file under the
 * external storage Download folder when built without one. Access goes through a
 * ReentrantReadWriteLock: edit() takes the write lock and returns an Editor whose commit() saves
 * and then releases it, while read() takes the read lock and returns a Reader whose complete()
 * releases it. Each edit() must be followed by commit() and each read() by complete(), on the same
 * thread, or the lock stays held.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SyncedStore {
    private static final String TAG = "DistributedPrefs";

    public final static String FILENAME = "sdk_prefs";
    public final static String CACHE_FILENAME = "sdk_prefs.txt";

    /**
     * Replaced as a whole by load() or loadExternalStorage(); loadExternalStorage() always leaves
     * it non-null, falling back to an empty map.
     */
    private HashMap<String, String> mMap;
    private ReentrantReadWriteLock mLock;
    
    /**
     * Null when the no-argument constructor is used; save() checks it to choose the private file
     * over the external one.
     */
    private Context mContext;

    /**
     * Blocks until no reader or other writer holds the lock. The returned Editor changes mMap
     * directly, so edits are visible in memory at once but only reach disk in commit().
     */
    public Editor edit() {
        mLock.writeLock().lock();
        return new Editor();
    }

    /* Writes hold the write lock until commit() */
    public class Editor {

        public void putString(String k, String v) {
            OpenUtil.log(TAG, "putString.k|v=" + k + "|" + v);
            mMap.put(k, v);
        }

        public void remove(String k) {
            OpenUtil.log(TAG, "remove.k=" + k);
            mMap.remove(k);
        }

        /**
         * save() takes the read lock while this thread holds the write lock, which
         * ReentrantReadWriteLock permits. The finally block releases the write lock even if save()
         * throws, so a failed save does not leave later edit() or read() calls blocked.
         */
        public void commit() {
            try {
                save();
            } finally {
                mLock.writeLock().unlock();
            }
        }
    }

    /**
     * Several Readers may hold the lock at once; a pending edit() waits until each of them calls
     * complete().
     */
    public Reader read() {
        mLock.readLock().lock();
        return new Reader();
    }

    public class Reader {

        /**
         * A key stored with a null value and a key that is absent both yield defValue.
         */
        public String getString(String k, String defValue) {
            String rv = mMap.get(k);
            OpenUtil.log(TAG, "k|v=" + k + "|" + rv);
            if (rv == null) {
                rv = defValue;
            }
            return rv;
        }

        public void complete() {
            mLock.readLock().unlock();
        }
    }

    /* Constructors */
    public SyncedStore(Context c) {
        mContext = c;
        mMap = new HashMap<String, String>();
        mLock = new ReentrantReadWriteLock();
        load();
    }
    
    /**
     * Without a Context, both loading and saving use the external storage file.
     */
    public SyncedStore() {
        mMap = new HashMap<String, String>();
        mLock = new ReentrantReadWriteLock();
        
        loadExternalStorage();
    }

    /**
     * Replaces mMap with the external file's contents; if storage is not mounted or reading fails,
     * the result is an empty map rather than null.
     */
    public void loadExternalStorage() {
        mMap = null;
        long time1 = System.currentTimeMillis();
        if (existSDcard()) {
            mLock.writeLock().lock();
            try {
                /* Open the file on external storage */
                File sdCardDir = Environment.getExternalStorageDirectory();
                // This is the same directory path that save() writes to, so a store saved by one
                // instance is found by another.
                File dir = new File(sdCardDir.getCanonicalPath() + "/Download/data/cn.cmgame.sdk");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File myStore = new File(dir.getCanonicalPath() + File.separator + CACHE_FILENAME);
                mMap = SyncedStore.mapFromStore(myStore);
                if (mMap == null) {
                    mMap = new HashMap<String, String>();
                }
                OpenUtil.log(TAG, "loadExternalStorage.map=" + mMap.size());
            } catch (Exception e) {
                OpenUtil.log(TAG, "broken");
            } finally {
                mLock.writeLock().unlock();
            }

            long time2 = System.currentTimeMillis();
            long nElapsedTime = time2 - time1;
            OpenUtil.log(TAG, "Loading prefs took " + nElapsedTime + " millis");
        }
        // Covers the unmounted case and an exception thrown before mMap was assigned.
        if (mMap == null) {
            mMap = new HashMap<String, String>();
        }
    }
    
    public void load() {
        mMap = null;
        long time1 = System.currentTimeMillis();
        File myStore = null;
        // getFileStreamPath resolves the name inside the app's private files directory, which is
        // the same file that openFileOutput in save() writes.
        myStore = mContext.getFileStreamPath(FILENAME);        
        mLock.writeLock().lock();
        try {
            mMap = SyncedStore.mapFromStore(myStore);
            if (mMap == null) {
                mMap = new HashMap<String, String>();
            }
            OpenUtil.log(TAG, "map=" + mMap.size());
        } catch (Exception e) {
            OpenUtil.log(TAG, "broken");
        } finally {
            mLock.writeLock().unlock();
        }
        
        long time2 = System.currentTimeMillis();
        long nElapsedTime = time2 - time1;
        OpenUtil.log(TAG, "Loading prefs took " + nElapsedTime + " millis");
    }

    /**
     * Returns the deserialized map, or null when the file is missing, unreadable, or holds
     * something other than a HashMap. Every IO and class error is logged and handled here, so
     * callers only see null.
     */
    private static HashMap<String, String> mapFromStore(File store) {
        InputStream in = null;
        ObjectInputStream oin = null;

        try {
            /* Open the store file */
            in = new FileInputStream(store);
            /* Read in the serialized object, limited to the types of the map */
            oin = new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // Only HashMap and String class descriptors are resolved. Any other class
                    // named in the stream stops reading with InvalidClassException; it is caught
                    // below as an IOException, so the caller gets null.
                    String name = desc.getName();
                    if (!HashMap.class.getName().equals(name)
                            && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in store");
                    }
                    return super.resolveClass(desc);
                }
            };
            /* Convert it back to a HashMap */
            Object o = oin.readObject();
            
            // The cast does not check the entries; only the class filter above limits them to
            // HashMap or String objects.
            if (o != null && o instanceof HashMap) {
                return (HashMap<String, String>) o;
            }
        } catch (FileNotFoundException e) {
            OpenUtil.log(TAG, "Couldn't open " + FILENAME);
        } catch (StreamCorruptedException e) {
            OpenUtil.log(TAG, "StreamCorruptedException");
        } catch (IOException e) {
            OpenUtil.log(TAG, "IOException while reading");
        } catch (ClassNotFoundException e) {
            OpenUtil.log(TAG, "ClassNotFoundException");
        } finally {
            try {
                /* Clean up */
                if (oin != null) {
                    oin.close();
                } else if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                OpenUtil.log(TAG, "IOException while cleaning up");
            }

        }
        OpenUtil.log(TAG, "Nothing to find....");
        return null;
    }

    /* Serialize our internal map */
    public void save() {
    	OutputStream out = null;
    	ObjectOutputStream oout = null;
        // The read lock stops edit() from changing mMap while it is being written. When save() is
        // called from commit(), the thread already holds the write lock, and reentrancy lets it
        // take this lock too.
        mLock.readLock().lock();

        try {
            /* Open the private file, or the external one without a context */
            if (mContext != null) {
                out = mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            } else if (existSDcard()) {
                File sdDirFile = Environment.getExternalStorageDirectory();
                
                File dir = new File(sdDirFile.getCanonicalPath() + "/Download/data/cn.cmgame.sdk");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                OpenUtil.log(TAG, "save=" + dir.getCanonicalPath() + File.separator + CACHE_FILENAME);
                File myStore = new File(dir.getCanonicalPath() + File.separator + CACHE_FILENAME);
                if (!sdDirFile.exists()) {
                	sdDirFile.mkdirs();
                }
                out = new FileOutputStream(myStore);
            }
            // Happens without a Context when external storage is not mounted, so the map stays in
            // memory only. The finally block still runs and releases the read lock.
            if (out == null) {
                return;
            }
            OpenUtil.log(TAG, "save.map=" + mMap.size());
            /* Serialize to file */
            oout = new ObjectOutputStream(out);
            // The whole map is written on every save and replaces the previous file contents.
            oout.writeObject(mMap);
        } catch (IOException e) {
            OpenUtil.log(TAG, "Couldn't open " + FILENAME + " for writing");
        } finally {
            try {
                /* Clean up */
                if (oout != null) {
                    oout.close();
                } else if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                OpenUtil.log(TAG, "IOException while cleaning up");
            } finally {
                mLock.readLock().unlock();
            }
        }
    }
    
    /**
     * True only when the state is exactly MEDIA_MOUNTED; storage mounted read-only counts as
     * absent.
     */
    public static final boolean existSDcard() {
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

}
