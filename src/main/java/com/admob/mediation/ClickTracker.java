package com.admob.mediation;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ClickTracker {

    private static final long DEFAULT_TASK_EXPIRE_TIME = 10 * 60 * 1000;

    private Queue<TrackingTask> mTrackingTaskQueue;

    private Map<String, TrackingTask> mTrackingPkgMap;

    private static ClickTracker sInstance;

    private static long mTaskExpireTime = DEFAULT_TASK_EXPIRE_TIME;

    private ClickTracker(){
        mTrackingTaskQueue = new ConcurrentLinkedQueue<>();
        mTrackingPkgMap = new ConcurrentHashMap<>();
    }

    public static ClickTracker getInstance(){
        if(sInstance == null){
            synchronized (ClickTracker.class){
                if(sInstance == null){
                    sInstance = new ClickTracker();
                }
            }
        }
        return sInstance;
    }

    public void trackingClick(){
        trackingClick(null);
    }

    public void trackingClick(String pkgName){
        TrackingTask task = new TrackingTask(pkgName);
        mTrackingTaskQueue.offer(task);
        if(!TextUtils.isEmpty(pkgName)){
            if(mTrackingPkgMap.containsKey(pkgName)){
                TrackingTask lastTask = mTrackingPkgMap.get(pkgName);
                mTrackingTaskQueue.remove(lastTask);
            }
            mTrackingPkgMap.put(pkgName,task);
        }
    }

    private void removeExpiredTask(){
        Iterator<TrackingTask> iterator = mTrackingTaskQueue.iterator();
        while (iterator.hasNext()) {
            TrackingTask task = iterator.next();
            if (task.isExpired()) {
                iterator.remove();
                if(mTrackingPkgMap.containsValue(task)){
                    mTrackingPkgMap.values().remove(task);
                }
            }
        }
    }

    public boolean checkInstallTask(String pkgName){
        removeExpiredTask();

        if(!mTrackingTaskQueue.isEmpty()){
            if(!TextUtils.isEmpty(pkgName) && mTrackingPkgMap.containsKey(pkgName)){
                TrackingTask task = mTrackingPkgMap.remove(pkgName);
                if(!task.isExpired()){
                    mTrackingTaskQueue.remove(task);
                    return true;
                }
            }

            Iterator<TrackingTask> iterator = mTrackingTaskQueue.iterator();
            while (iterator.hasNext()) {
                TrackingTask task = iterator.next();
                if(TextUtils.isEmpty(task.getPkgName())){
                    iterator.remove();
                    return true;
                }
            }
        }

        return false;
    }

    public void setTaskExpireTime(long expireTime){
        ClickTracker.mTaskExpireTime = expireTime;
    }

    private static class TrackingTask{

        private String pkgName;
        private long startTime;

        public TrackingTask(String pkgName){
            this.pkgName = pkgName;
            startTime = SystemClock.uptimeMillis();
        }

        public String getPkgName() {
            return pkgName;
        }

        public boolean isExpired(){
            return SystemClock.uptimeMillis() - startTime >= mTaskExpireTime;
        }
    }

}
