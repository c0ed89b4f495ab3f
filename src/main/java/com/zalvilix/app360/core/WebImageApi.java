/*
 * Loads images over the network and hands the bytes to a caller's callback on the thread that owns
 * the handler. downloadImage checks connectivity, registers the view, URL and callback through
 * makeRequestContext to get a tag, and queues an IMAGE WebRequest with the singleton as its
 * listener. RequestComplete or RequestError then posts the stored context to showImageHandler and
 * removes the tag from the shared mContextMap under the class lock.
 */
package com.zalvilix.app360.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.WebImageApiBase;
import com.zalvilix.lib.core.WebRequest;
import com.zalvilix.lib.utils.Reachability;

public class WebImageApi extends WebImageApiBase implements AsyncRequest {
	private static WebImageApi mInstance = null;
	
	private WebImageApi(){
	}
	
	/**
	 * Creates the single instance on first use. Because showImageHandler is built with the
	 * no-argument Handler constructor, it binds to the Looper of whichever thread makes this first
	 * call.
	 */
	public static WebImageApi getInstance() {
		if (mInstance == null) {
			mInstance = new WebImageApi();
		}
		return mInstance;
	}

	private static void downloadImage(ImageView mImgView, String mImgUrl, ImageCallback imgcallback){
		// With no network the method returns at once, so no request is queued and no callback
		// runs.
		if(!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())){
			return;
		}

		Integer imgtag = makeRequestContext(mImgView, mImgUrl, imgcallback);

		WebImageApi mWebImgApi = WebImageApi.getInstance();

		WebRequest mWebImgRequest = new WebRequest("IMAGE");
		mWebImgRequest.queue(mImgUrl, mWebImgApi, imgtag);
	}
	
	@Override
	public void RequestComplete(Object tag, Object obj) {
		if (mContextMap.containsKey(tag)) {
			RequestContextImage cxt = mContextMap.get(tag);
			byte[] imgBytes = (byte[]) obj;
			Message msg = new Message();
			msg.obj = cxt;
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", imgBytes);
			msg.setData(bundle);
			showImageHandler.sendMessage(msg);
			synchronized (WebImageApi.class) {
				mContextMap.remove(tag);
			}
		}
	}

	@Override
	public void RequestError(Object tag, int code, String errmsg) {
		RequestContextImage cxt = mContextMap.get(tag);

		// The message carries no data bundle, so the handler finds no bytes and skips the callback
		// but still recycles the context.
		Message msg = showImageHandler.obtainMessage();
		msg.obj = cxt;
		showImageHandler.sendMessage(msg);

		synchronized (WebImageApi.class) {
			mContextMap.remove(tag);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler showImageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			 byte[] mBitmap  = null;
			Bundle bundle = message.getData();
			if(bundle!=null&&bundle.size()>0)
			{
				mBitmap = bundle.getByteArray("data");
			}
			RequestContextImage requestContext = (RequestContextImage) message.obj;
			ImageView imageView = requestContext.getImageView();
			ImageCallback imgcallback = requestContext.getImageCallback();
			
			// Only a non-empty byte array triggers imageLoaded, while errors and empty downloads
			// just release the context.
			if (imgcallback != null && mBitmap != null && mBitmap.length>0) {
				imgcallback.imageLoaded(imageView, mBitmap, requestContext.getImageUrl());
			}
			bundle.clear();
			requestContext.recycle();
		}
	};

}
