/*
 * Exchanges glucose and blood pressure readings with two remote services. Fetch methods download a
 * user's readings for a time range, and post methods upload one reading at a time. A fetch builds
 * a GET URL and parses the JSON reply with fastjson. It then turns each cloud record into a local
 * model, reusing a local row when HealthDataModule finds one, stores the list through the DAO
 * session and passes it to the caller. A post serializes the reading, marks it in flight in
 * DataNetWorkCacheModule and sends it. On status code 1 it saves the server id to the local row
 * before clearing the mark.
 */
package com.zendelor.module.network;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.NameFilter;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zendelor.module.BaseDataModule;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.Tool.DateToolKit;
import com.zendelor.module.network.result.model.BloodPressureData;
import com.zendelor.module.network.result.model.BloodPressureRepondModel;
import com.zendelor.module.network.result.model.GlucoseData;
import com.zendelor.module.network.result.model.GlucoseRespondModel;
import com.zendelor.module.network.result.model.RespondModel;

import enuo.device.model.BloodPressure;
import enuo.device.model.Glucose;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataNetWorkModule {
    private static volatile DataNetWorkModule mDataNetWorkModule = null;
    private String  TAG = "DATA_NET_WORK_MODULE";
    /**
     * Field initializers run in declaration order. The two selected-address fields below must
     * therefore stay after isProduct and the four address fields, or they would read false and
     * null.
     */
    private boolean isProduct = true;
    private String mProductBaseServerAddress = "http://api.vendor.example/index.php";
    private String mDevelopBaseServerAddress = "http://apidev.vendor.example/index.php";
    private String mProductDataBaseServerAddress = "http://203.0.113.10:8080/";
    private String mDevelopDataBaseServerAddress = "http://203.0.113.20:8080/";
    /**
     * mBaseServerAddress is used by the post methods, mDataBaseServerAddress by the fetch methods.
     */
    private String mBaseServerAddress = isProduct ?mProductBaseServerAddress : mDevelopBaseServerAddress;
    private String mDataBaseServerAddress = isProduct ? mProductDataBaseServerAddress: mDevelopDataBaseServerAddress;
    /**
     * onResponse receives readings already written to the database. onFailure also receives
     * reply-parsing errors wrapped as IOException.
     */
    public interface GlucoseResultCallback {
        void onFailure(IOException e);
        void onResponse(List<Glucose> glucoseList);
    }
    public interface BPResultCallback {
        void onFailure(IOException e);
        void onResponse(List<BloodPressure> bloodPressureList);
    }

    /**
     * Double-checked singleton. Once the instance exists, the unlocked read is enough because the
     * field is volatile.
     */
    public static DataNetWorkModule getInstance(){
        if(mDataNetWorkModule!=null){
            return mDataNetWorkModule;
        }
        synchronized (DataNetWorkModule.class){
            if(mDataNetWorkModule==null){
                mDataNetWorkModule = new DataNetWorkModule();
            }
        }
        return mDataNetWorkModule;
    }


    /**
     * The time range goes to the server as DateToolKit strings. The monitor covers only building
     * and sending the request, because the reply is handled later in the callback.
     */
    public synchronized void getGlucoseData(String userID, long startTime, long endTime, final GlucoseResultCallback callback){
        final String commandUrl = "EraChat/pages/Bloodsugar/getBloodsugarList.do";
        String startDateString = DateToolKit.getStringDate(startTime);
        String endDateString = DateToolKit.getStringDate(endTime);
        HashMap<String, String> info = new HashMap<>();
        info.put("uid", ""+userID);
        info.put("start_date", startDateString);
        info.put("end_date",  endDateString);
        // Any space left in the query string, for example from the date strings, is replaced with
        // %20 before the URL is assembled.
        String encodeUrlPara = BaseNetWorkModule.mapToURL(info).toString().replace(" ", "%20");
        final String url = mDataBaseServerAddress + commandUrl+"?" + encodeUrlPara;
        BaseNetWorkModule.getInstance().getAsync(url,new BaseNetWorkModule.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(String body) {
                Log.i(TAG,"Body: "+body);
                List<GlucoseData> dataList;
                try {
                    // The reply must be a JSON array whose first element carries result.data. A
                    // parse error, an empty array or a missing result throws a RuntimeException
                    // here.
                    List<GlucoseRespondModel> models = JSON.parseObject(body, new TypeReference<List<GlucoseRespondModel>>(){});
                    dataList = models.get(0).getResult().getData();
                } catch (RuntimeException e) {
                    // Wrapping the exception keeps every failure on the onFailure path, and the
                    // return skips storing.
                    callback.onFailure(new IOException(e));
                    return;
                }
                List<Glucose> glucoseList = translateCloudDataToGlucose(userID,dataList);
                // The rows are written before the callback so the caller can read them back from
                // the database. Local rows reused by the translate step are written back as well.
                BaseDataModule.getInstance(null).getDaoSession().getGlucoseDao().insertOrReplaceInTx(glucoseList);
                callback.onResponse(glucoseList);
            }
        });
    }
    /**
     * Same flow as getGlucoseData, with the blood pressure endpoint, response model and DAO.
     */
    public synchronized void getBloodPressure(String userID, long startTime, long endTime, final BPResultCallback callback){
        final String commandUrl = "EraChat/pages/UchomeUserPressure/getUserPressureList.do";
        String startDateString = DateToolKit.getStringDate(startTime);
        String endDateString = DateToolKit.getStringDate(endTime);
        HashMap<String, String> info = new HashMap<>();
        info.put("uid", ""+userID);
        info.put("start_date", startDateString);
        info.put("end_date", endDateString);
        String encodeUrlPara = BaseNetWorkModule.mapToURL(info).toString().replace(" ", "%20");
        final String url = mDataBaseServerAddress + commandUrl+"?" + encodeUrlPara;
        BaseNetWorkModule.getInstance().getAsync(url,new BaseNetWorkModule.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(String body) {
                Log.i(TAG,"Body: "+body);
                List<BloodPressureData> dataList;
                try {
                    List<BloodPressureRepondModel> models = JSON.parseObject(body, new TypeReference<List<BloodPressureRepondModel>>(){});
                    dataList = models.get(0).getResult().getData();
                } catch (RuntimeException e) {
                    callback.onFailure(new IOException(e));
                    return;
                }
                List<BloodPressure> bpList = translateCloudDataToBloodPressure(userID,dataList);
                BaseDataModule.getInstance(null).getDaoSession().getBloodPressureDao().insertOrReplaceInTx(bpList);
                callback.onResponse(bpList);
            }
        });
    }

    /**
     * onResponse runs only when the server's status code is 1. A transport failure or any other
     * code goes to onFailure.
     */
    public synchronized void postGlucoseData(final Glucose glucose, final BaseNetWorkModule.ResultCallback callback){
        String commandUrl = "?api=0&app=newnurse&method=dataSubmit&checkcode=abc&from=2";
        String url = mBaseServerAddress + commandUrl;
        Log.i(TAG, "Encode Url: "+url);
        // Drops checkTimeFlag from the uploaded JSON and keeps every other property.
        PropertyFilter propertyFilter = new PropertyFilter(){
            @Override
            public boolean apply(Object object, String name, Object value) {
                if(name.equals("checkTimeFlag")){
                    return false;
                }else {
                    return true;
                }
            }
        };
        SerializeFilter[] filters = new SerializeFilter[]{
                propertyFilter
        };
        // The body is an object with one key holding a one-element array, shaped like
        // {"myBloods":[{...}]}.
        HashMap<String,ArrayList<Glucose>> uploadInfo = new HashMap<>();
        ArrayList<Glucose> glucoses = new ArrayList<>();
        glucoses.add(glucose);
        uploadInfo.put("myBloods",glucoses);
        String jsonString = JSON.toJSONString(uploadInfo,filters,new SerializerFeature[]{});
        Log.i(TAG,"JSON: "+jsonString);
        Log.i(TAG,"URL:"+url);
        // Marking the reading in flight before sending makes the cache module's insertTask skip
        // its ticks until this post ends.
        DataNetWorkCacheModule.getInstance().forceInsertGlucoseInfo(glucose);
        BaseNetWorkModule.getInstance().postAsync(url, jsonString, new BaseNetWorkModule.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
                Log.e(TAG,e.toString());
                // Clearing the mark on failure lets later timer ticks start batches again.
                DataNetWorkCacheModule.getInstance().forceRemoveGlucoseInfo(glucose);
                callback.onFailure(e);
            }

            @Override
            public void onResponse(String body) {
                Log.i(TAG,"body:"+body);
                RespondModel respondModel = JSON.parseObject(body,RespondModel.class);
                Log.i(TAG,"result"+respondModel.getResult().getEncoding());
                // The status message becomes the IOException text; a null message yields the text
                // "null".
                if(respondModel.getResult().getStatus().getCode()!=1){
                    Log.i(TAG,"upload glucose data error");
                    DataNetWorkCacheModule.getInstance().forceRemoveGlucoseInfo(glucose);
                    callback.onFailure(new IOException(""+respondModel.getResult().getStatus().getMsg()));
                }else{
                    Long.valueOf(respondModel.getResult().getData().getTimeFlag());
                    Long    serverID = respondModel.getResult().getData().getId();
                    Log.i(TAG,"result: "+ glucose.toString());
                    // The Long id is stored as its decimal string. State 11 is the same value the
                    // translate methods give to rows downloaded from the server.
                    glucose.setServerId(""+serverID);
                    glucose.setUpdateState(11);
                    // The row is updated before its mark is cleared. By the time the map can empty
                    // and the timer queries again, the stored row already carries the server id
                    // and state. The class lock orders this block against the matching one in
                    // postBloodPressureData.
                    synchronized (DataNetWorkModule.class){
                        HealthDataModule.getInstance(null).updateGlucoseData(glucose);
                        DataNetWorkCacheModule.getInstance().forceRemoveGlucoseInfo(glucose);
                    }
                    callback.onResponse(body);
                }
            }
        });
    }
    /**
     * Produces exactly one local model per cloud record, in input order. An empty input gives an
     * empty list.
     */
    private synchronized  List<Glucose> translateCloudDataToGlucose(String userID, List<GlucoseData> glucoseList){
        int     size  = glucoseList.size();
        List<Glucose> list = new ArrayList<>();
        for(int i=0;i<size;i++){
            GlucoseData data = glucoseList.get(i);
            // 本地已有同一用户同一测量时间的读数（本机测的，或上次取回的）：用本地那一行，不再另存一份
            Glucose local = HealthDataModule.getInstance(null).queryGlucoseLT1Min(userID, data.getTesttime()*1000L);
            if(local != null){
                list.add(local);
                continue;
            }
            Glucose glucose = new Glucose(null);
            glucose.setUid(userID);
            glucose.setServerId(""+data.getId());
            glucose.setUpdateState(11);
            // Scaled by 1000, as in the lookup above, so stored and looked-up times match. The L
            // suffix keeps the product long: an int testtime of 2000000000 gives 2000000000000
            // instead of overflowing.
            glucose.setCheckTimeFlag(data.getTesttime()*1000L);
            // For glucose, the check time and the time flag both come from the same test time.
            glucose.setTimeFlag(data.getTesttime()*1000L);
            glucose.setOtherContent(data.getOtherContent());
            glucose.setValue(data.getValue());
            glucose.setState(data.getSubtype());
            list.add(glucose);
        }
        return list;
    }

    /**
     * Same mapping for blood pressure, except that the time flag comes from its own cloud field
     * instead of the check time.
     */
    private synchronized List<BloodPressure> translateCloudDataToBloodPressure(String userID, List<BloodPressureData> bpList){
        int     size  = bpList.size();
        List<BloodPressure> list = new ArrayList<>();
        for(int i=0;i<size;i++){
            BloodPressureData data = bpList.get(i);
            // 本地已有同一用户同一测量时间的读数（本机测的，或上次取回的）：用本地那一行，不再另存一份
            BloodPressure local = HealthDataModule.getInstance(null).queryBPLT1Min(userID, data.getCheckTimeFlag()*1000L);
            if(local != null){
                list.add(local);
                continue;
            }
            BloodPressure bloodPressure = new BloodPressure(null);
            bloodPressure.setUid(userID);
            bloodPressure.setServerId(""+data.getId());
            bloodPressure.setUpdateState(11);
            bloodPressure.setBloodPressureHigh(data.getBloodPressureHigh());
            bloodPressure.setBloodPressureLow(data.getBloodPressureLow());
            bloodPressure.setHeartRate(data.getHeartRate());
            // Both cloud times are scaled by 1000 in long arithmetic, like the lookup argument
            // above.
            bloodPressure.setCheckTimeFlag(data.getCheckTimeFlag()*1000L);
            bloodPressure.setTimeFlag(data.getTimeFlag()*1000L);
            list.add(bloodPressure);
        }
        return list;
    }

    /**
     * Uses the same in-flight marking, status check and save-back as postGlucoseData. It differs
     * in the body key and in renaming fields instead of dropping one.
     */
    public synchronized void postBloodPressureData(final BloodPressure bloodPressure, final BaseNetWorkModule.ResultCallback callback){
        String commandUrl = "?api=0&app=newnurse&method=dataSubmit&checkcode=abc&from=2";
        String url = mBaseServerAddress + commandUrl;
        Log.i(TAG, "Encode Url: "+url);
        // Keeps every property but renames two: checkTimeFlag is sent as checkTime and heartRate
        // as HeartRate. All other names pass through unchanged.
        NameFilter nameFilter = new NameFilter() {
            @Override
            public String process(Object object, String name, Object value) {
                if(name.equals("checkTimeFlag")){
                    return "checkTime";
                }else if(name.equals("heartRate")){
                    return "HeartRate";
                }
                return name;
            }
        };
        SerializeFilter[] filters = new SerializeFilter[]{
                nameFilter
        };
        HashMap<String,ArrayList<BloodPressure>> uploadInfo = new HashMap<>();
        ArrayList<BloodPressure> bpList = new ArrayList<>();
        bpList.add(bloodPressure);
        uploadInfo.put("myBloodPressures",bpList);
        String jsonString = JSON.toJSONString(uploadInfo,filters,new SerializerFeature[]{});
        Log.i(TAG,"JSON: "+jsonString);
        Log.i(TAG,"URL:"+url);
        // While this mark is set, the cache module's timer starts no new batch.
        DataNetWorkCacheModule.getInstance().forceInsertBloodPressureInfo(bloodPressure);
        BaseNetWorkModule.getInstance().postAsync(url, jsonString, new BaseNetWorkModule.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
                Log.e(TAG,e.toString());
                DataNetWorkCacheModule.getInstance().forceRemoveBloodPressureInfo(bloodPressure);
                callback.onFailure(e);
            }

            @Override
            public void onResponse(String body) {
                Log.i(TAG,"body:"+body);
                RespondModel respondModel = JSON.parseObject(body,RespondModel.class);
                Log.i(TAG,"result"+respondModel.getResult().getEncoding());
                // A status code other than 1 is a failure, with the server message, or "null", as
                // the IOException text.
                if(respondModel.getResult().getStatus().getCode()!=1){
                    Log.i(TAG,"upload glucose data error");
                    DataNetWorkCacheModule.getInstance().forceRemoveBloodPressureInfo(bloodPressure);
                    callback.onFailure(new IOException(""+respondModel.getResult().getStatus().getMsg()));
                }else{
                    Long.valueOf(respondModel.getResult().getData().getTimeFlag());
                    Long    serverID = respondModel.getResult().getData().getId();
                    Log.i(TAG,"result: "+ bloodPressure.toString());
                    bloodPressure.setServerId(""+serverID);
                    bloodPressure.setUpdateState(11);
                    // Same update-then-clear order under the class lock as in postGlucoseData.
                    synchronized (DataNetWorkModule.class){
                        HealthDataModule.getInstance(null).updateBloodPressureData(bloodPressure);
                        DataNetWorkCacheModule.getInstance().forceRemoveBloodPressureInfo(bloodPressure);
                    }
                    callback.onResponse(body);
                }
            }
        });
    }

}
