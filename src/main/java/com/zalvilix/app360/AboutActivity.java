/*
 * Drives the About screen: it shows the installed version name with the current environment
 * appended, and sends taps on its rows to help, protocol, a phone-call dialog, an update check or
 * hidden tap counters. The update check goes out through WebApi with a request tag.
 * RequestComplete or RequestError turns the reply into a message for the handler field, which then
 * shows a dialog or a toast. The SN row is wired only when UtilityBase.isPlug() is true; it passes
 * mHandler to TransfManager, and a reply to mHandler opens PlugInfoActivity.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.VersionInfo;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.blood.transf.TransfManager;
import com.zalvilix.lib.R;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

public class AboutActivity extends BaseMainActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest{
    //计算官网按钮点击次数
    int count = 0;
    /**
     * Tag sent with the update-check request. Both callbacks compare the tag they receive against
     * it, so replies to other requests are ignored.
     */
    private final String REQUEST_CHECK_APP360 = "request_check_app360";
    
    /**
     * What codes for the handler field, produced by the two request callbacks: YES carries a newer
     * VersionInfo in obj, while NO and FAIL carry nothing.
     */
    private final int MSG_CHECK_APP360_YES = 20;
    private final int MSG_CHECK_APP360_NO = 21;
    private final int MSG_CHECK_APP360_FAIL = 22;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zalvilix.app360_2.R.layout.about);
        init();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
	/**
	 * Receives messages from TransfManager, which is given this handler in the SN branch of the
	 * click listener. For what 101, an action extra equal to the GET_SN_OK string opens
	 * PlugInfoActivity with TransfManager.getSavaSN() as the sn extra, then calls closeTest on the
	 * same manager instance. Any other action or code does nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		//获取SN成功
    		case 101:
    			//判断result的值
    			String action = msg.getData().getString("action"); 
    			if(action.equals("com.android.bsbuddy.transf.GET_SN_OK")){
    				Intent intent = new Intent(AboutActivity.this, PlugInfoActivity.class);
    				intent.putExtra("sn", TransfManager.getSavaSN());
    				startActivityAnim(intent, R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
    				TransfManager.getInstance(AboutActivity.this, mHandler).closeTest();
    			}
    			break;
    		}
    	}
    };
    
    private void init(){
        TopBar topBar = (TopBar) findViewById(com.zalvilix.app360_2.R.id.aboutTopBar);
        topBar.setTopbarTitle(com.zalvilix.app360_2.R.string.main_about_title);
        topBar.setLeftButton(com.zalvilix.app360_2.R.drawable.back_selector);
        topBar.setOnTopbarLeftButtonListener(this);
        
        //版本显示
        TextView versionText = (TextView) findViewById(com.zalvilix.app360_2.R.id.versionText);
        
        //连接真机获取SN
        boolean isPlug = UtilityBase.isPlug();
        // The SN row gets its listener only when isPlug() is true; otherwise taps on it do
        // nothing.
        if(isPlug){
        	LinearLayout getSnLayout = (LinearLayout) findViewById(com.zalvilix.app360_2.R.id.getSNLayout);
        	getSnLayout.setOnClickListener(new MyViewOnclicklistener());
        }
        
        ImageView aboutImage = (ImageView)findViewById(com.zalvilix.app360_2.R.id.about_image);
        aboutImage.setOnClickListener(new MyViewOnclicklistener());
        
        String resultStr;
        String version;
        String packageName;
        PackageManager manager;
        PackageInfo info;
        try{
            packageName = getPackageName();
            manager = getPackageManager();
            info = manager.getPackageInfo(packageName, 0);
            version = info.versionName;
            // The about_version_text resource is used as a format string, with versionName filling
            // its placeholder; the current environment is then appended with no separator.
            resultStr = String.format(getResources().getString(com.zalvilix.app360_2.R.string.about_version_text), version);
            resultStr = resultStr +AppManager.getCurrentEnvironment();
            versionText.setText(resultStr);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        
        //检测版本更新
        findViewById(com.zalvilix.app360_2.R.id.checkUpdateLayout).setOnClickListener(new MyViewOnclicklistener());
        //服务协议
        findViewById(com.zalvilix.app360_2.R.id.protocolLayout).setOnClickListener(new MyViewOnclicklistener());
        //呼叫客服电话
        findViewById(com.zalvilix.app360_2.R.id.callPhoneLayout).setOnClickListener(new MyViewOnclicklistener());
        //查看帮助
        findViewById(com.zalvilix.app360_2.R.id.help_Layout).setOnClickListener(new MyViewOnclicklistener());
    }

	/**
	 * The top-bar back button and the system back key both close the screen with the same
	 * animation pair.
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}
	
	
	 /**
     * @Description: (连接成功后通知UI)
	 * @see com.zalvilix.lib.core.AsyncRequest#RequestComplete(java.lang.Object, java.lang.Object)
     */
	@Override
	public void RequestComplete(Object object, Object data) {
		// A null result sends no message and leaves the progress dialog as it is.
		if (object.equals(REQUEST_CHECK_APP360)) {
			VersionInfo result = (VersionInfo) data;
			if (result != null) {
				// Compares the server's version with the installed versionCode of the app360_2
				// package. For example, server 12 against installed 11 posts YES with the
				// VersionInfo, while 11 against 11, or any msg other than "ok", posts NO.
				int versionCode = AppManager.getVersionCode(
						AboutActivity.this, "com.zalvilix.app360_2");
				if (result.msg.equals("ok")&& result.version > versionCode) {
					Message msg = new Message();
					msg.obj = result;
					msg.what = MSG_CHECK_APP360_YES;
					// With zero delay this is queued like a plain send, and the handler's thread
					// then shows the update dialog.
					handler.sendMessageDelayed(msg, 0);
				} else {
					handler.sendEmptyMessage(MSG_CHECK_APP360_NO);
				}
				hideProgressDialog(true, false);
			}
		}
	}
    
	/* 
	 * 连接失败后通知UI
     */
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Any error for the update-check tag becomes a FAIL message, which shows the network-check
		// toast.
		if (object.equals(REQUEST_CHECK_APP360)) {
			handler.sendEmptyMessage(MSG_CHECK_APP360_FAIL);
		}
	}
    
    /**
     * Built while the activity is constructed, so it is bound to that thread's looper. Update
     * dialogs and toasts therefore run there, whichever thread the request callbacks arrive on.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
    		case MSG_CHECK_APP360_YES:
    			VersionInfo version = (VersionInfo)msg.obj;
    			showUpdateVersionDialog(version);
    			break;
    		case MSG_CHECK_APP360_NO:
    			UIHelper.showToast(AboutActivity.this,
    					com.zalvilix.app360_2.R.string.app_version_new_ed, Gravity.BOTTOM);
    			break;
    		case MSG_CHECK_APP360_FAIL:
    			UIHelper.showToast(AboutActivity.this, 
    					com.zalvilix.app360_2.R.string.check_network_msg, Gravity.BOTTOM);
    			break;
    		}
    	}
    };
	
	/**
	 * 类描述：(监听点击事件)
	 */
	class MyViewOnclicklistener implements View.OnClickListener{
		@Override
	    public void onClick(View v){
	        int rid = v.getId();
	        switch (rid){
	        //官网
	        case com.zalvilix.app360_2.R.id.about_image:
	                // The about image and the SN row increment this same counter. The eleventh
	                // counted tap (count > 10) opens CorrectMainActivity and resets the counter to
	                // 0.
	                count++;
	                LogUtilBase.LogD("bsbuddy-icon", "pssscount is " + count);
	                if (count > 10)
	                {
	                    Intent localIntent = new Intent(AboutActivity.this, CorrectMainActivity.class);
	                    startActivityAnim(localIntent, R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	                    count = 0;
	                }
	                break;
	        case com.zalvilix.app360_2.R.id.getSNLayout:
	        	count++;
	            LogUtilBase.LogD("bsbuddy-getSn", "pssscount is " + count);
	            // Once the count passes 10, getInstance receives mHandler before the static getSN
	            // call is made, and the shared counter goes back to 0.
	            if(count > 10){
	            	TransfManager.getInstance(AboutActivity.this, mHandler);
	            	TransfManager.getSN();//获取设备SN
	            	count = 0;
	            }
	            break;
	        //帮助
	        case com.zalvilix.app360_2.R.id.help_Layout:
	        	startActivityAnim(new Intent(AboutActivity.this,MainHelpActivity.class), R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	        	break;
	        //检测更新
	        case com.zalvilix.app360_2.R.id.checkUpdateLayout:
	        	// The toast only announces the check; the outcome arrives through RequestComplete
	        	// or RequestError under REQUEST_CHECK_APP360.
	        	UIHelper.showToast(AboutActivity.this, "开始检查更新", Gravity.BOTTOM);
	        	 WebApi.getCheckAppVersion(AboutActivity.this, REQUEST_CHECK_APP360);
	        	break;
	        //协议
	        case com.zalvilix.app360_2.R.id.protocolLayout:
	        	startActivityAnim(new Intent(AboutActivity.this,ProtocolActivity.class), R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	        	break;
	        //电话	
	        case com.zalvilix.app360_2.R.id.callPhoneLayout:
	        	//呼叫客服电话
	        	new MyDialog(AboutActivity.this).setTitle(com.zalvilix.app360_2.R.string.dialog_toast_title).setMessage("呼叫400-555-0100")
                .setIcon(com.zalvilix.app360_2.R.drawable.dialog_title_icon).setPositiveButton(com.zalvilix.app360_2.R.string.call,new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                    	// The positive button dials through Utils.callYNTelephone; the negative
                    	// button's listener is empty.
                    	Utils.callYNTelephone(AboutActivity.this, "400-555-0100");
                    }
                }).setNegativeButton(com.zalvilix.app360_2.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                    }
                }).create(null).show();
	        	break;
	        }
		}
	}
	 
}
