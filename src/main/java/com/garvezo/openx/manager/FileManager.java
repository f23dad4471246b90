package com.garvezo.openx.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Folders for the download-folder chooser: the app's cache folder and a folder's sub-folders.
 */
public class FileManager {

    /**
     * The app's cache folder, on external storage when preferExternal is set and it is mounted,
     * otherwise the internal one.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File dir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /**
     * The folders directly inside dir, by name ignoring case; null when dir cannot be listed.
     */
    public static List<File> listDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<File>();
        for (File file : files) {
            if (file.isDirectory()) {
                list.add(file);
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list;
    }
}
