/*
 * Background pass over every stored task that deletes records marked successful whose destination
 * file no longer exists, so a finished download whose file was removed stops being listed.
 */
package com.plugin.dmr;

import android.content.Context;
import android.util.Log;

import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 下载任务校验器
 */
public class Validator extends Thread{
    private DAOHelper dao;
    
    public Validator(Context context){
        this.dao = DAOHelper.Default(context);
    }

    @Override
    public void run(){
        super.run();
        List<DownloadTaskInfo> tasks = dao.queryAllDownloadTasks();
        if(tasks != null && !tasks.isEmpty()){
            Iterator<DownloadTaskInfo> ite = tasks.iterator();
            while(ite.hasNext()){
                DownloadTaskInfo task = ite.next();
                // Both conditions are required, so records in any other status are kept whether or
                // not their file exists.
                if(! fileExits(task.dlDestination) && task.isSuccess()){
                    dao.deleteTaskInfo(task);
                }
            }
        }else{
            Log.d(getName(), "run task is empty");
        }
    }
    
    /**
     * True only for an existing regular file, so a directory at the path counts as missing.
     */
    private boolean fileExits(String filePath){
        File f = new File(filePath);
        return f.isFile()&& f.exists();
    }
}
