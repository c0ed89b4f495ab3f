/*
 * Runs a background loop that uploads glucose and blood pressure readings. A Timer thread calls
 * insertTask repeatedly. When no upload is in flight, insertTask asks HealthDataModule's
 * queryNoUpload methods for up to MAX_UPLOAD_COUNT readings of each kind and hands each one to
 * DataNetWorkModule for posting. mTaskMap holds the readings in flight, keyed by uid plus check
 * time. Every read or write of mTaskMap happens under this object's monitor, network callbacks
 * included. DataNetWorkModule also adds and removes keys through the force methods, so the map
 * stays non-empty while any post is pending.
 */
package com.zendelor.module.network;

import com.zendelor.module.HealthDataModule;

import enuo.device.model.BloodPressure;
import enuo.device.model.Glucose;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DataNetWorkCacheModule  {
    private static volatile DataNetWorkCacheModule mDataNetWorkCacheModule;
    String TAG = "DATA_NETWORK_CACHE";
    private int MAX_UPLOAD_COUNT = 2;
    private HashMap<String,Object> mTaskMap = new HashMap<>();
    Timer mTimer ;

    public DataNetWorkCacheModule() {
        initUploadTimer();
    }

    public static DataNetWorkCacheModule getInstance(){
        if(mDataNetWorkCacheModule==null){
            synchronized (BaseNetWorkModule.class){
                if(mDataNetWorkCacheModule==null){
                    mDataNetWorkCacheModule = new DataNetWorkCacheModule();
                }
            }
        }
        return mDataNetWorkCacheModule;
    }

    /**
     * Starts a new Timer whose thread first runs insertTask after 500 ms, then waits 5000 ms after
     * each run before the next (fixed-delay scheduling). Each call creates one more Timer and
     * thread.
     */
    public synchronized void initUploadTimer(){
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                insertTask();
            }
        },500,5000);
    }


    public synchronized void insertTask(){
        // A new batch is fetched only after every key from earlier posts has been removed. Until
        // each post has reported back, later ticks do nothing.
        if(mTaskMap.size()==0){
            List<Glucose> glucoseList = HealthDataModule.getInstance(null).queryNoUploadGlucose(MAX_UPLOAD_COUNT);
            if(glucoseList.size()>0){
                for(int i=0;i<glucoseList.size();i++){
                    Glucose glucose = glucoseList.get(i);
                    // The key is the uid string followed by the check time; for example, uid "7"
                    // with check time 1500 gives "71500".
                    final String key =  glucose.getUid()+glucose.getCheckTimeFlag();
                    // The map was empty on entry, so a hit here means a reading already queued
                    // during this tick holds the key. The loop then stops and skips the rest of
                    // this kind's batch.
                    if(mTaskMap.get(key)!=null){
                        break;
                    }
                    mTaskMap.put(key,glucose);
                    DataNetWorkModule.getInstance().postGlucoseData(glucose, new BaseNetWorkModule.ResultCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            // Removal takes the same monitor as insertTask because it can run on
                            // another thread. The post module has already removed this key before
                            // calling back, and removing an absent key changes nothing.
                            synchronized (DataNetWorkCacheModule.this) { mTaskMap.remove(key); }
                        }

                        @Override
                        public void onResponse(String body) {
                            synchronized (DataNetWorkCacheModule.this) { mTaskMap.remove(key); }
                        }
                    });
                }
            }
            List<BloodPressure> bpList = HealthDataModule.getInstance(null).queryNoUploadBloodPressure(MAX_UPLOAD_COUNT);
            if(bpList.size()>0){
                for(int i=0;i<bpList.size();i++){
                    BloodPressure bloodPressure= bpList.get(i);
                    final String key =  bloodPressure.getUid()+bloodPressure.getCheckTimeFlag();
                    if(mTaskMap.get(key)!=null){
                        break;
                    }
                    mTaskMap.put(key,bloodPressure);
                    DataNetWorkModule.getInstance().postBloodPressureData(bloodPressure, new BaseNetWorkModule.ResultCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            synchronized (DataNetWorkCacheModule.this) { mTaskMap.remove(key); }
                        }

                        @Override
                        public void onResponse(String body) {
                            synchronized (DataNetWorkCacheModule.this) { mTaskMap.remove(key); }
                        }
                    });
                }
            }
        }
    }


    public synchronized void forceInsertGlucoseInfo(Glucose glucose){
        final String key =  glucose.getUid()+glucose.getCheckTimeFlag();
        mTaskMap.put(key,glucose);
    }
    public synchronized void forceRemoveGlucoseInfo(Glucose glucose){
        final String key =  glucose.getUid()+glucose.getCheckTimeFlag();
        mTaskMap.remove(key);
    }


    public synchronized void forceInsertBloodPressureInfo(BloodPressure bloodPressure){
        final String key =  bloodPressure.getUid()+bloodPressure.getCheckTimeFlag();
        mTaskMap.put(key,bloodPressure);
    }
    public synchronized  void forceRemoveBloodPressureInfo(BloodPressure bloodPressure){
        final String key =  bloodPressure.getUid()+bloodPressure.getCheckTimeFlag();
        mTaskMap.remove(key);
    }


}
