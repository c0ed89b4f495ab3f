/*
 * Opens the greenDAO database "zendeLor" and holds the writable SQLiteDatabase, DaoMaster and
 * DaoSession for other modules to reach through getInstance. The singleton uses double-checked
 * locking on a volatile field, and all database setup runs inside the constructor.
 */
package com.zendelor.module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import enuo.device.model.DaoMaster;
import enuo.device.model.DaoSession;

public class BaseDataModule {
	public  DaoMaster.DevOpenHelper helper;
	public  SQLiteDatabase db;
	public  DaoMaster daoMaster;
	public  DaoSession daoSession;
	Context mContext = null;
	static volatile BaseDataModule mBaseDataModule = null;
	public BaseDataModule(Context context) {
	super();
	mContext = context;
	setupDatabase();
}

	public static BaseDataModule getInstance(Context context){
		// Once the instance exists it is returned without locking and the context is ignored.
		// Callers that pass null therefore depend on an earlier call that supplied a real context.
		if(mBaseDataModule != null){
			return  mBaseDataModule;
		}
		synchronized (BaseDataModule.class) {
			if(mBaseDataModule == null){
				mBaseDataModule = new BaseDataModule(context);
			}
		}
		return mBaseDataModule;
	}
	/**
	 * Sets up the database.
	 */
	private void setupDatabase() {
		// The order is required: the writable database is opened first, DaoMaster wraps it, and
		// the session comes from that master.
		helper = new DaoMaster.DevOpenHelper(mContext, "zendeLor", null);

		db = helper.getWritableDatabase();// SQLiteOpenHelper
		daoMaster = new DaoMaster(db); // attach the database
		daoSession = daoMaster.newSession();// get a factory
	}

	public  DaoSession getDaoSession() {
		return daoSession;
	}

	public  SQLiteDatabase getDb() {
		return db;
	}

}
