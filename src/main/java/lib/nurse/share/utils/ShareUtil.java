/*
 * Sends text, images and links to email, SMS, QQ, QZone, WeChat friends and WeChat Moments through
 * ShareSDK, to QQ and QZone through the Tencent connect SDK, and to any app through a system
 * ACTION_SEND chooser. The static helpers need only a Context. The instance methods report
 * outcomes through callbacks, either this object as a PlatformActionListener or the IUiListener
 * field. Both kinds of callback post MSG_SUCCESS, MSG_CANCEL or MSG_ERROR to one Handler, which
 * shows a toast on the thread whose Looper it was bound to. The file also sorts the device by
 * Build.MODEL and writes a Bitmap to a PNG file.
 */
package lib.nurse.share.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zalvilix.lib.share.R;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import lib.nurse.share.model.Const;
import lib.nurse.share.model.MobileType;

@SuppressLint("ShowToast")
public class ShareUtil implements PlatformActionListener  {
	/**
	 * These three codes are the only message kinds the handler acts on, and both callback paths
	 * post them.
	 */
	private static final int MSG_SUCCESS=1;
	
	private static final int MSG_CANCEL=2;
	
	private static final int MSG_ERROR=3;
	
	/**
	 * Used for ShareSDK init, for toasts, and cast to Activity in doShareToQQ and doShareToQzone,
	 * so the QQ-SDK methods need an Activity here.
	 */
	private Context mContext;
	
	
	public ShareUtil(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * No listener is attached, so the result of this share never reaches the handler or shows a
	 * toast.
	 */
	public static void shareMail(Context mContext,String subject,String content,String imgPath){
		ShareSDK.initSDK(mContext);
		Platform pEmail=ShareSDK.getPlatform(mContext, Email.NAME);
		Email.ShareParams esp=new Email.ShareParams();
		esp.setAddress("");
		esp.setTitle(subject);
		esp.setText(content);
		if(imgPath!=null)
			esp.setImagePath(imgPath);
		pEmail.share(esp);
	}
	
	/**
	 * Built like shareMail but on the ShortMessage platform, and likewise reports no result.
	 */
	public static void shareSMS(Context mContext,String subject,String content,String imgPath){
		ShareSDK.initSDK(mContext);
		Platform psms=ShareSDK.getPlatform(mContext, ShortMessage.NAME);
		ShortMessage.ShareParams sms=new ShortMessage.ShareParams();
		sms.setAddress("");
		sms.setTitle(subject);
		sms.setText(content);		
		if(imgPath!=null)
			sms.setImagePath(imgPath);
		psms.share(sms);
	}
	
	/**
	 * The type picks the app id through getQQAppId, and the returned QQShare is bound to that
	 * app's token.
	 */
	public static QQShare QShareInit(Context con, int type) {
		QQAuth mQQAuth = QQAuth.createInstance(getQQAppId(type), con.getApplicationContext());
		return new QQShare(con, mQQAuth.getQQToken());
	}

	/**
	 * Only types 0, 1 and 2 map to an id, and any other type returns the id unset.
	 */
	private static String getQQAppId(int type) {
		String qqAppId = "";
		if (type == 0) {
			qqAppId = "YOUR_QQ_APP_ID_0";
		} else if (type == 1) {
			qqAppId = "YOUR_QQ_APP_ID_1";
		} else if (type == 2) {
			qqAppId = "YOUR_QQ_APP_ID_2";
		}
		return qqAppId;
	}
	
	public static QzoneShare QZoneShareInit(Context con, int type){
		QQAuth mQQAuth = QQAuth.createInstance(getQQAppId(type), con.getApplicationContext());
		return new QzoneShare(con, mQQAuth.getQQToken());
	}
	
	/**
	 * Image types send only the local image path, while every other type also sends the title,
	 * summary and the download URL as the link target.
	 */
	public void qqShare(QQShare share,int type,String title,String content,String imgPath) {
		final Bundle params = new Bundle();
		if(type!=QQShare.SHARE_TO_QQ_TYPE_IMAGE){
			params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, Const.apkDownloadUrl);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
		}
		if(type==QQShare.SHARE_TO_QQ_TYPE_IMAGE){
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgPath);
		}
		else
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgPath);
		params.putString(type==QQShare.SHARE_TO_QQ_TYPE_IMAGE ? 
				QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL : QQShare.SHARE_TO_QQ_IMAGE_URL, imgPath);	
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "appname");
		// Tells QQShare which layout to use, and it must match the keys filled in above.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);
		doShareToQQ(params,share,mContext);		
	}
	
	/**
	 * Every call sends title, summary, link and one image, whatever the type.
	 */
	public void qZoneShare(QzoneShare share,int type,String title,String content,String imgPath){
		final Bundle params = new Bundle();	
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, type);	
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, content);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, Const.apkDownloadUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		// The QZone image key takes a list, so the single path is wrapped in it, and a null
		// imgPath becomes a one-element list holding null.
		imageUrls.add(imgPath);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		params.putInt("cflag", 1);
		doShareToQzone(params,share,mContext);
	}

	/**
	 * Tencent SDK callbacks. On error the UiError itself travels in msg.obj so the handler can
	 * show its own message.
	 */
	private IUiListener MyIUiListener=new IUiListener() { 
		
		@Override
		public void onError(UiError arg0) {
			Message msg=new Message();
			msg.what=MSG_ERROR;
			msg.obj=arg0;
			handler.sendMessage(msg);					
			
		}
		
		@Override
		public void onComplete(Object arg0) {

			handler.sendEmptyMessage(MSG_SUCCESS);					
		}
		
		@Override
		public void onCancel() {

			handler.sendEmptyMessage(MSG_CANCEL);			
		}
	};
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this ShareUtil, so
	 * toasts appear on that thread no matter which thread the SDK calls back on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

            case MSG_SUCCESS:

            	Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
				break;

			case MSG_CANCEL:

				// cancelling shows no toast
				break;

			case MSG_ERROR:
				
				// Only the Tencent path puts a UiError here. The ShareSDK onError passes a
				// Platform, so it falls through to the generic share_error text.
				if(msg.obj instanceof UiError){
					UiError ue= (UiError)msg.obj;					
					Toast.makeText(mContext, ue.errorMessage, Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(mContext, R.string.share_error, Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
		
	/**
	 * shareToQQ is started on a new worker thread, and its outcome comes back through
	 * MyIUiListener and then the handler.
	 */
	private void doShareToQQ(final Bundle params,final QQShare share,final Context con) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				share.shareToQQ((Activity) con, params, MyIUiListener);
			}
		}).start();
		
	}
	
	private void doShareToQzone(final Bundle params,final QzoneShare share,final Context con) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				share.shareToQzone((Activity) con, params, MyIUiListener);
			}
		}).start();
		
	}
	
	/**
	 * ShareSDK route to QQ. The title link and site both point at the download URL, and the
	 * outcome comes back to this object's PlatformActionListener methods.
	 */
	public void shareQQ(String title,String content,String imgPath) {
		ShareSDK.initSDK(mContext);
		Platform pQQ=ShareSDK.getPlatform(mContext, QQ.NAME);
		QQ.ShareParams qqsp = new QQ.ShareParams();
		qqsp.setTitle(title);
		qqsp.setText(content);
		qqsp.setTitleUrl(Const.apkDownloadUrl);
		qqsp.setImagePath(imgPath);
		qqsp.setSiteUrl(Const.apkDownloadUrl);
		pQQ.setPlatformActionListener(this);
		pQQ.share(qqsp);
	}

	/**
	 * Unlike shareQQ, the image is given as an image URL rather than a local path.
	 */
	public void shareQzone(String title,String content,String imgPath) {
		ShareSDK.initSDK(mContext);
		Platform qzone = ShareSDK.getPlatform(mContext, QZone.NAME);
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(Const.apkDownloadUrl); // 标题的超链接
		sp.setText(content);
		sp.setImageUrl(imgPath);
		sp.setSiteUrl(Const.apkDownloadUrl);
		qzone.setPlatformActionListener(this);
		qzone.share(sp);
	}
	
	/**
	 * A null imgPath sends plain text. With an image, shareType 0 sends a web page that uses the
	 * image as its picture and opens linkPath, and any other value sends the image alone. For
	 * example, imgPath "/sdcard/a.png" with shareType 1 gives SHARE_IMAGE, and linkPath is not
	 * used.
	 */
	public void shareWechat(String title,String content,String imgPath,String linkPath,int shareType) {
		ShareSDK.initSDK(mContext);
		Platform wechatp = ShareSDK.getPlatform(mContext, Wechat.NAME);
		Wechat.ShareParams fsp = new Wechat.ShareParams();

		fsp.setTitle(title);
		fsp.setText(content);
		if(imgPath == null)
			fsp.setShareType(Platform.SHARE_TEXT);
		else {
			if(shareType == 0){
				fsp.setImagePath(imgPath);
				fsp.setUrl(linkPath);
				fsp.setShareType(Platform.SHARE_WEBPAGE);
			}else {
				fsp.setImagePath(imgPath);
				fsp.setShareType(Platform.SHARE_IMAGE);	
			}
			    
		}
		wechatp.setPlatformActionListener(this);
		wechatp.share(fsp);
	}
	
	/**
	 * Same choice of text, web page or image as shareWechat, applied to WeChat Moments.
	 */
	public void shareMoments(String title,String content,String imgPath,String linkPath,int shareType) {
		ShareSDK.initSDK(mContext);
		Platform momentsp = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
		WechatMoments.ShareParams msp = new WechatMoments.ShareParams();

		msp.setTitle(title);
		msp.setText(content);
		if(imgPath == null)
			msp.setShareType(Platform.SHARE_TEXT);
		else {
			if(shareType == 0){
				msp.setImagePath(imgPath);
				msp.setUrl(linkPath);
				msp.setShareType(Platform.SHARE_WEBPAGE);
			}else {
				msp.setImagePath(imgPath);
				msp.setShareType(Platform.SHARE_IMAGE);	
			}	
		}
		momentsp.setPlatformActionListener(this);
		momentsp.share(msp);
	}
	
	/**
	 * The result map rides along in msg.obj, but the handler shows only the success toast.
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Message msg=new Message();
		msg.what=MSG_SUCCESS;
		msg.obj=res;
		handler.sendMessage(msg);
				
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg=new Message();
		msg.what=MSG_CANCEL;
		msg.obj=plat;
		handler.sendMessage(msg);
		
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// The stack trace is printed here because the handler receives only the Platform and
		// cannot show the cause.
		t.printStackTrace();
		Message msg=new Message();
		msg.what=MSG_ERROR;
		msg.obj=plat;
		handler.sendMessage(msg);
		
	}
	
	/**
	 * Models that isPlug does not recognise return MOBILE_PLUG at once. For example, "yn381-03"
	 * matches case-insensitively and gives MOBILE_ENUO_LT, and "ENUO" or "YN381-01" both give
	 * MOBILE_ENUO_CMCC.
	 */
	public static MobileType getMobileType(){
		String module=Build.MODEL;
		
		MobileType type = MobileType.MOBILE_PLUG;
		
		if (isPlug())
			return type;
		
		if(module.equalsIgnoreCase("ENUO") || module.equalsIgnoreCase("YN381-01"))
			type = MobileType.MOBILE_ENUO_CMCC;
		else
		{
			if(module.equalsIgnoreCase("YN381-02"))
				type = MobileType.MOBILE_ENUO_CT;
			else if(module.equalsIgnoreCase("YN381-03"))
				type = MobileType.MOBILE_ENUO_LT;					
		}
				
		
		return type;
	}
	
	/**
	 * Returns true for every model except the four names matched case-insensitively here, and
	 * getMobileType relies on that same list.
	 */
	public static boolean isPlug(){
		boolean flag = true;
		String module=Build.MODEL;
		
		if(module.equalsIgnoreCase("ENUO") || module.equalsIgnoreCase("YN381-01") ||
				module.equalsIgnoreCase("YN381-02") || module.equalsIgnoreCase("YN381-03"))
			flag = false;
		
		return flag;
		
	}
	
	/**
	 * 保存位图到本地
	 * 
	 * @param bitmap
	 * @param path
	 *            本地路径
	 */
	public static void SaveImage(Bitmap bitmap, String path,int quality) {
		// If the file cannot be opened, only the stack trace is printed and nothing is written.
		// Android ignores the quality argument for PNG, which is lossless.
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, fileOutputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is flushed and closed even when compress returns false, so a partly
			// written file can stay on disk.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 分享文件
	 * 
	 * @param subject
	 *            标题
	 * @param content
	 *            内容
	 * @param path
	 *            文件路径
	 */
	public static void share(Context con, String subject, String content,
			String path) {
		// A null, empty or missing path falls back to text/plain, so the chooser always opens with
		// at least the subject and text.
		Intent it = new Intent(Intent.ACTION_SEND);
		// 图片不为空的话，在分享内容中带上图片
		if (path == null || path.equals("")) {
			it.setType("text/plain");// 纯文本
		} else {
			File f = new File(path);
			// Only an existing regular file is attached, as a file Uri with type image/png
			// whatever its real format.
			if (f != null && f.exists() && f.isFile()) {
				it.setType("image/png");
				Uri u = Uri.fromFile(f);
				it.putExtra(Intent.EXTRA_STREAM, u);
			} else {
				it.setType("text/plain");// 纯文本
			}
		}
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		it.putExtra(Intent.EXTRA_TEXT, content);
		// Many SMS apps read "sms_body" rather than EXTRA_TEXT, so the content is set under both
		// keys.
		it.putExtra("sms_body", content);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.addCategory(Intent.CATEGORY_DEFAULT);
		// 弹出分享选择器
		con.startActivity(Intent.createChooser(it, subject));
	}
	
}
