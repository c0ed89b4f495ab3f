/*
 * Registry that maps random integer ids to RequestContext objects describing web requests.
 * clearQueue empties both the shared "WEB" ThreadPool queue and this map. makeRequestContext
 * stores the URL, data type, AsyncRequest listener and caller flag under a fresh id, which callers
 * can pass around in place of the context. Each RequestContext also carries its own key/value
 * store.
 */
package com.zalvilix.lib.core;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Web线程池
 * 
 */
public class WebApiBase 
{
	public static final String QUEUENAME = "WEB";
	public static ConcurrentHashMap<Integer, RequestContext> mContextMap = new ConcurrentHashMap<Integer, RequestContext>();
	private static Random mRandom = new Random();
	
	public static void clearQueue()
	{
		try
		{
			synchronized (WebApiBase.class) 
			{
				ThreadPool.getInstance(QUEUENAME).clear();
				mContextMap.clear();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static Integer makeRequestContext(String strUrl, int webDataType, AsyncRequest source, Object objContextFlag) 
	{
		Integer ret = 0;
		do 
		{
			// Drawing until an unused key appears keeps ids unique among stored entries. Zero and
			// negative ids are possible because nextInt spans the whole int range.
			ret = mRandom.nextInt();
		} while (mContextMap.containsKey(ret));
		
		RequestContext ct = new RequestContext(strUrl, webDataType, source, objContextFlag);
		mContextMap.put(ret, ct);
		return ret;
	}
	
	/**
	 * Web Context
	 * 
	 */
	public static class RequestContext 
	{
		private int webDataTypeBase;
		private AsyncRequest source;
		private Object objFlag;
		private String url;
		private HashMap<String, Object> contextStore;
		public RequestContext(String cUrl, int cType, AsyncRequest cSource, Object cObjectFlag) 
		{
			webDataTypeBase = cType;
			source = cSource;
			objFlag = cObjectFlag;
			url = cUrl;
			contextStore = new HashMap<String, Object>();
		}
		
		public String getUrl()
		{
			return url;
		}
		
		public Object getObjFlag()
		{
			return objFlag;
		}
		
		public AsyncRequest getSource() 
		{
			return source;
		}

		public int getWebDataTypeBase() 
		{
			return webDataTypeBase;
		}
		
		public Object getValue(String key)
		{
			return contextStore.get(key);
		}
		
		public void setValue(String key, boolean value)
		{
			contextStore.put(key, value);
		}
	}
}
