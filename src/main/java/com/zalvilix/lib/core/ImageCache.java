/*
 * Keeps decoded bitmaps and a per-key fetch status in two separate concurrent maps keyed by
 * string. setImage keeps the first bitmap stored for a key and ignores nulls and any later bitmaps
 * for that key. setImageStatus simply overwrites the status, and getImageStatus returns
 * IMAGESTATUS_UNKNOWN when no status is stored.
 */
package com.zalvilix.lib.core;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

public class ImageCache 
{
	private static Object lockobj = new Object();
	public ConcurrentHashMap<String, Bitmap> imageCacheMap;
	public ConcurrentHashMap<String, Integer> imageStatusMap;
	public static final int IMAGESTATUS_UNKNOWN = 0;
	public static final int IMAGESTATUS_REQUESTING = 1;
	public static final int IMAGESTATUS_REQUESTED = 2;
	
	public ImageCache()
	{
		imageCacheMap = new ConcurrentHashMap<String, Bitmap>();
		imageStatusMap = new ConcurrentHashMap<String, Integer>();
	}
	
	public Bitmap getImage(String key)
	{
		Bitmap bmp = imageCacheMap.get(key);
		if (bmp != null)
		{
			return bmp;
		}
		return null;
	}
	
	public void setImage(String key, Bitmap bmp)
	{
		if (bmp == null)
		{
			return;
		}
		
		// The lock makes the containsKey-then-put pair atomic across all instances, since lockobj
		// is static.
		synchronized(lockobj)
		{
			if (!imageCacheMap.containsKey(key))
			{
				imageCacheMap.put(key, bmp);
			}
		}
	}
	
	public void setImageStatus(String key, int status)
	{
		imageStatusMap.put(key, status);
	}
	
	public Integer getImageStatus(String key)
	{
		Integer status = IMAGESTATUS_UNKNOWN;
		status = imageStatusMap.get(key);
		if (status == null)
		{
			status = IMAGESTATUS_UNKNOWN;
		}
		return status;
	}
}
