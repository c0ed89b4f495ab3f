/*
 * Data access for glucose and blood-pressure records through the shared BaseDataModule session.
 * The singleton constructor turns on greenDAO SQL logging and creates the database module with a
 * real context, so the query methods can call BaseDataModule.getInstance(null). Every public
 * method is synchronized on the instance, so calls from different threads run one at a time.
 * Inserts use insertOrReplace and updates use update. Queries filter by uid together with a check
 * or client time, or by upload state.
 */
package com.zendelor.module;

import android.content.Context;
import android.util.Log;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import enuo.device.model.BloodPressure;
import enuo.device.model.BloodPressureDao;
import enuo.device.model.Glucose;
import enuo.device.model.GlucoseDao;

import java.util.List;

public class HealthDataModule {
	private  Context mContext;
	private volatile static HealthDataModule mHealthDataModule = null;
	private String TAG = "HEALTH_DATA_MODULE";
	
	public HealthDataModule(Context context){
		// These are static flags, so every QueryBuilder in the process logs its SQL and bound
		// values.
		QueryBuilder.LOG_SQL = true;
		QueryBuilder.LOG_VALUES = true;
		mContext = context;
		// Creates the database singleton now with a non-null context. The later getInstance(null)
		// calls in the query methods rely on this.
		BaseDataModule.getInstance(context);
	}
	
	public static HealthDataModule getInstance(Context context){
		if(mHealthDataModule != null){
			return mHealthDataModule;
		}
		synchronized (HealthDataModule.class) {
			if(mHealthDataModule== null){
				mHealthDataModule = new HealthDataModule(context);
			}
		}
		return mHealthDataModule;
	}
	
	public synchronized void insertGlucoseData(Glucose glucose){
		BaseDataModule mBaseDataModule = BaseDataModule.getInstance(mContext);
		// insertOrReplace overwrites an existing row with the same primary key instead of failing.
		mBaseDataModule.getDaoSession().getGlucoseDao().insertOrReplace(glucose);	 	
	}
	
	public synchronized void insertBloodPressureData(BloodPressure bloodPressure){
		BaseDataModule mBaseDataModule = BaseDataModule.getInstance(mContext);
		mBaseDataModule.getDaoSession().getBloodPressureDao().insertOrReplace(bloodPressure);	 	
	}
	
	public synchronized List<Glucose> queryGlucoseData(String  userID ,long startTime, long endTime ){
		BaseDataModule mBaseDataModule = BaseDataModule.getInstance(null);
		// between is inclusive at both ends. With startTime 1000 and endTime 2000, records at
		// exactly 1000 and 2000 are included, and results are sorted newest CheckTimeFlag first.
		Query<Glucose> query = mBaseDataModule.getDaoSession().getGlucoseDao().queryBuilder()
				.where(enuo.device.model.GlucoseDao.Properties.Uid.eq(userID), enuo.device.model.GlucoseDao.Properties.CheckTimeFlag.between(startTime, endTime))
				.orderDesc( enuo.device.model.GlucoseDao.Properties.CheckTimeFlag).build();
		
		return query.list();
	
	}
	
	//通过时间戳查询数据
	public synchronized Glucose queryGlucoseData(String  userID ,long timeFlag ){
		BaseDataModule mBaseDataModule = BaseDataModule.getInstance(null);
		// Matches on TimeFlag, the client-side timestamp, not on CheckTimeFlag.
		Query<Glucose> query = mBaseDataModule.getDaoSession().getGlucoseDao().queryBuilder()
				.where(enuo.device.model.GlucoseDao.Properties.Uid.eq(userID), enuo.device.model.GlucoseDao.Properties.TimeFlag.eq(timeFlag))
				.build();
		Glucose result = null;
		try {
			// unique() returns null when no row matches and throws when more than one matches. The
			// exception is logged and the method then returns null.
			Object obj = query.unique();
			 result = obj == null?null:(Glucose)obj;			
		} catch (Exception e) {
			Log.i(TAG, "error:" + e.toString());
		}
		return result;
	
	}
	
	
	public synchronized Glucose queryGlucoseLT1Min(String  userID ,long timeFlag ){
		BaseDataModule mBaseDataModule = BaseDataModule.getInstance(null);
		long beforeTime = timeFlag - 60 * 1000;
		QueryBuilder<Glucose> queryBuilder = mBaseDataModule.getDaoSession().getGlucoseDao().queryBuilder();
		// Requires CheckTimeFlag to equal timeFlag exactly, so only a record with that exact check
		// time is found.
		WhereCondition whereCondition = queryBuilder.and(  
	               enuo.device.model.GlucoseDao.Properties.Uid.eq(userID),  
	               enuo.device.model.GlucoseDao.Properties.CheckTimeFlag. eq( timeFlag) );
		Query<Glucose> query = queryBuilder.where(whereCondition).build();
		Glucose result = null;
		try {
			List<Glucose> obj = query.list();
			// With no ordering clause, the first of several matches is whichever the database
			// returns first. An empty list yields null.
			result = (obj.size() == 0)?null:obj.get(0);
		} catch (Exception e) {
			Log.i(TAG, "error:" + e.toString());
		}
		return result;
	
	}
	
	public synchronized BloodPressure queryBPLT1Min(String  userID ,long timeFlag ){
		BaseDataModule mBaseDataModule = BaseDataModule.getInstance(null);
		QueryBuilder<BloodPressure> queryBuilder = mBaseDataModule.getDaoSession().getBloodPressureDao().queryBuilder();
		// Same exact-match lookup as the glucose version, run against the blood-pressure table.
		WhereCondition whereCondition = queryBuilder.and(  
	               enuo.device.model.BloodPressureDao.Properties.Uid.eq(userID),  
	               enuo.device.model.BloodPressureDao.Properties.CheckTimeFlag. eq( timeFlag) );
		Query<BloodPressure> query = queryBuilder.where(whereCondition).build();
		BloodPressure result = null;
		try {
			List<BloodPressure> obj = query.list();
			result = (obj.size() == 0)?null:obj.get(0);
		} catch (Exception e) {
			Log.i(TAG, "error:" + e.toString());
		}
		return result;
	
	}

	public synchronized List<Glucose> queryNoUploadGlucose(final int limit) {
		BaseDataModule mBaseDataModule = BaseDataModule.getInstance(null);
		// Returns up to limit glucose records whose UpdateState is UPDATE_NO (10), in no stated
		// order.
		Query<Glucose> query = mBaseDataModule.getDaoSession().getGlucoseDao().queryBuilder()
				.where(GlucoseDao.Properties.UpdateState. eq( HealthDataConst.UPDATE_NO))
				.limit( limit).build();
		return query.list();
	}
	
	public synchronized List<BloodPressure> queryNoUploadBloodPressure(final int limit) {
		BaseDataModule mBaseDataModule = BaseDataModule.getInstance(null);
		Query<BloodPressure> query = mBaseDataModule.getDaoSession().getBloodPressureDao().queryBuilder()
				.where(BloodPressureDao.Properties.UpdateState.eq(HealthDataConst.UPDATE_NO))
				.limit( limit).build();
		return query.list();
	}
	
	public synchronized void updateGlucoseData(Glucose glucose){
		BaseDataModule mBaseDataModule = BaseDataModule.getInstance(mContext);
		// update matches the row by primary key. A record saved here with UpdateState UPDATE_YES
		// no longer appears in queryNoUploadGlucose.
		mBaseDataModule.getDaoSession().getGlucoseDao().update(glucose);		 	
	}

	public synchronized List<BloodPressure> queryPressureData(String userID, long startTime, long time) {
		BaseDataModule mBaseDataModule = BaseDataModule.getInstance(null);
		// The third parameter is the end of the range. As with glucose, both ends are inclusive
		// and the newest readings come first.
		Query<BloodPressure> query = mBaseDataModule.getDaoSession().getBloodPressureDao().queryBuilder()
				.where(BloodPressureDao.Properties.Uid.eq(userID), BloodPressureDao.Properties.CheckTimeFlag.between(startTime, time))
				.orderDesc( BloodPressureDao.Properties.CheckTimeFlag).build();
		return query.list();
	}

	public synchronized void updateBloodPressureData(BloodPressure bloodPressure) {
		BaseDataModule mBaseDataModule = BaseDataModule.getInstance(mContext);
		mBaseDataModule.getDaoSession().getBloodPressureDao().update(bloodPressure);
	}
}
