/*
 * Shows the WeChat payment result in a dialog-sized activity. For a doctor-service payment it asks
 * the server to confirm the order before it reports success. onCreate and onNewIntent pass the
 * intent to the WeChat API, which calls back onResp. A mall payment instead loads the mall's order
 * result page, while other successes go through makePayOrderNotify, the AsyncRequest callbacks and
 * mHandler. isPaySuccess, set along that path, decides whether OK or back opens IndexActivity or
 * just closes. The static fields mInstance and mUserId let other code reach the running instance
 * and pass in the user whose blacklist is cleared.
 */
package com.zalvilix.app360_2.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.BuyPrivateDoctorActivity;
import com.zalvilix.app360.IndexActivity;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.fragment.IndexFragmentMall;
import com.zalvilix.app360.hx.hy.DemoHelper;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.core.AsyncRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Locale;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, AsyncRequest, View.OnClickListener
{
	private IWXAPI	api;
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	public static final String REQUEST_ORDER_NOTIFY = "request_order_notify"; // 请求
	private static final int MSG_ORDER_NOTIFY_SUCCESS = 200; // 请求成功
	private static final int MSG_ORDER_NOTIFY_FAIL = 201; // 请求失败
	private TextView mPayResultTV;
	/**
	 * Set in onCreate and never cleared here, so it keeps pointing at the most recently created
	 * instance.
	 */
	public static WXPayEntryActivity mInstance = null;
    private boolean isPaySuccess;   //是否支付成功

	/**
	 * Static so that setDocId can be called before this activity exists; it is read in mHandler
	 * once the server confirms payment.
	 */
	private static String mUserId; //拿到userid,来清除黑名单
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		mInstance = this;
		
		// 设置对话框的宽度，占满屏幕的0.8大小
		setDialogWidth();
		
		//点击dialog以外区域后，不关闭dialog
		setFinishOnTouchOutside(false);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

        findViewById(R.id.pay_result_ok_tv).setOnClickListener(this);
	}

    public static void setDocId(String userId) {
        mUserId = userId;
    }

    public static WXPayEntryActivity getInstance(){
        return mInstance;
    }

	/**
	 * 设置对话框的宽度
	 */
	private void setDialogWidth(){
		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.pay_result_layout); 
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		// Example: on a 1080x1920 screen the minimum is 1080, so the width becomes 864 pixels, the
		// same in portrait and landscape.
		params.width = (int)(Math.min(displayWidth, displayHeight)*0.8); 
		contentLayout.setLayoutParams(params);
	}
	
	@Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled when
        // the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    
	@Override
	public void onReq(BaseReq req){}

	@Override
	public void onResp(BaseResp resp)
	{
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		mPayResultTV = (TextView)findViewById(R.id.wx_pay_result_tv);
		
		// 5: 微信支付的回调
		if (resp.getType() == 5)
		{
			// 商城的标记只管这一次支付，之后的医生服务支付照常通知服务器
			boolean isMallPay = IndexFragmentMall.getIntance().isMallPay;
			// Cleared before errCode is checked, so a cancel or failure also ends the mall mark.
			IndexFragmentMall.getIntance().isMallPay = false;
			/**
			 * 0	成功
			 * -2	用户取消
			 * 其他	失败
			 */
			if (resp.errCode == 0)
			{
                if (isMallPay) {
                    // String.format puts the mall's mOrderId into the orderResultUrl pattern; no
                    // server notify is made for mall payments.
                    IndexFragmentMall.getIntance().webView.loadUrl(String.format(Locale.CHINA, IndexFragmentMall.getIntance().orderResultUrl, IndexFragmentMall.getIntance().mOrderId));
                }
                else {
                    makePayOrderNotify();
                }
			}
			else if (resp.errCode == -2)
			{
				isPaySuccess = false;
				// Re-enables the buy button so the user can pay again; a cancel closes at once
				// without showing any result.
				BuyPrivateDoctorActivity.buyBttnClickable = true;
				finish();
			}
			else
			{
			    isPaySuccess = false;
                // The failure text stays on screen until the user presses OK or back.
                mPayResultTV.setText("支付结果：失败！");
			}
		}
	}
	
	// 请求通知报务器关于本次支付成功的订单
	private void makePayOrderNotify()
	{
		showProgressDialog(false);
		
		//参数： *订单号，必填字段 ；支付方式 1微信2支付宝
		WebApi.getZixunDoctorWxOrderNotify(BuyPrivateDoctorActivity.getInstane().mOrderId, "1", this, REQUEST_ORDER_NOTIFY);
	}
	
	@Override
	public void RequestComplete(Object key, Object data){
		if (key.equals(REQUEST_ORDER_NOTIFY)){
			// Forwarded to mHandler rather than handled here, so view updates run on the thread
			// that created the handler.
			mHandler.obtainMessage(MSG_ORDER_NOTIFY_SUCCESS, data).sendToTarget();
		}
	}
	
	@Override
	public void RequestError(Object key, int errorCode, String message){
		if (key.equals(REQUEST_ORDER_NOTIFY)){
			// On error the progress dialog is closed here; on success mHandler closes it.
			hideProgressDialog(true, true);
			mHandler.sendEmptyMessage(MSG_ORDER_NOTIFY_FAIL);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler	mHandler	= new Handler(){
		
		@Override
		public void handleMessage(Message message){
			switch (message.what){
			case MSG_ORDER_NOTIFY_SUCCESS: // 请求成功
				hideProgressDialog(false, false);
				JsonResult notifyResult = (JsonResult)(message.obj);
				Log.d(TAG, "notifyResult： " + (notifyResult != null ? notifyResult.code : null));
				mPayResultTV = (TextView)findViewById(R.id.wx_pay_result_tv);
				
				// Only result code 1 counts as confirmed; a null result or any other code is shown
				// as a failure.
				if (notifyResult != null && notifyResult.code == 1)
				{
					isPaySuccess = true;
					mPayResultTV.setText("支付结果：成功！");
					
					//付款成功后，清除黑名单
					DemoHelper.clearBlackList(mUserId);
				}
				else
				{
                    isPaySuccess = false;
                    mPayResultTV.setText("支付结果：失败！");
                    
                    BuyPrivateDoctorActivity.buyBttnClickable = true;
				}
				
				break;
			
			case MSG_ORDER_NOTIFY_FAIL: // 请求失败
				Log.d(TAG, "notifyResult：" + "fail ");
				
				// A failed request changes neither the result text nor isPaySuccess.
				BuyPrivateDoctorActivity.buyBttnClickable = true;
				break;
			}
		}
	};
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so a confirmed payment still opens IndexActivity.
        setBackPressed();
    }
    
	@Override
	public void onClick(View v){
		setBackPressed();
	}
	
	//　点击确定按钮或返回键，根据支付结果，判断跳转到首页,还是回到提交订单界面
    private void setBackPressed() {
        // True only after the server returned code 1; a mall payment leaves the value unchanged.
        if (isPaySuccess) {
            // 付款成功后，进入到首页，否则返回到上一界面
            startActivity(new Intent(this, IndexActivity.class));
        }
        else {
            BuyPrivateDoctorActivity.buyBttnClickable = true;//支付完成后重设按钮点击
            finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){  
        // Checking for a repeat count of 0 makes a held back key act only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }  
        return super.onKeyDown(keyCode, event);  
    }
	
	//支付结果接口
	private PayFinishListener mPayFinishListener = null;
	
	public void setPayFinishListener(PayFinishListener l){
		mPayFinishListener = l;
	}
	
	public interface PayFinishListener{
		public void payFinish(boolean success);
	}
}
