/*
 * Random-id registry for image loads. Each RequestContextImage ties an ImageView and a URL to an
 * ImageCallback and is stored under a fresh id. clearQueue empties the shared "IMAGE" ThreadPool
 * queue together with the map.
 */
package com.zalvilix.lib.core;

import android.widget.ImageView;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class WebImageApiBase 
{
	public static final String QUEUENAME = "IMAGE";
	public static ConcurrentHashMap<Integer, RequestContextImage> mContextMap = new ConcurrentHashMap<Integer, RequestContextImage>();
	private static Random mRandom = new Random();
	
	public static void clearQueue()
	{
		try
		{
			synchronized (WebImageApiBase.class) 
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
	
	public static Integer makeRequestContext(ImageView image, String url, ImageCallback imageCallback) 
	{
		Integer ret = 0;
		do 
		{
			// Loops until nextInt yields an id not already in the map, so a new request never
			// overwrites a stored context.
			ret = mRandom.nextInt();
		} while (mContextMap.containsKey(ret));
		
		RequestContextImage requestContext = new RequestContextImage(image, url, imageCallback);
		mContextMap.put(ret, requestContext);
		return ret;
	}
	
	/**
	 * Image Context
	 * 
	 */
	public static class RequestContextImage
	{
		private ImageView imageView;
		private String imageUrl;
		private ImageCallback imageCallback;
		
		public RequestContextImage(ImageView image, String url, ImageCallback imageCallback)
		{
			this.imageView = image;
			this.imageUrl = url;
			this.imageCallback = imageCallback;
		}
		
		public String getImageUrl()
		{
			return imageUrl;
		}
		
		public ImageView getImageView()
		{
			return imageView;
		}
		
		public ImageCallback getImageCallback()
		{
			return imageCallback;
		}
		
		/**
		 * Nulls all three references, so every getter returns null afterwards.
		 */
		public void recycle()
		{
			imageView = null;
			imageCallback = null;
			imageUrl = null;
		}
	}
	
	/**
	 * Image Callback
	 * 
	 */
	public interface ImageCallback
	{
		/**
		 * Receives the target view, the raw image bytes and the URL, leaving decoding to the
		 * implementer.
		 */
		public void imageLoaded(ImageView image, byte[] stream, String imageUrl);
	}
}
