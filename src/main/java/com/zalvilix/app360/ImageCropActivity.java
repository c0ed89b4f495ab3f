/*
 * Loads one food photo and uploads it. The photo comes from the file in "tempfilename" or, when
 * that extra is empty, from a gallery pick. showImage decodes it at a reduced size into the bitmap
 * field, which compressImage and saveAndUpload read when OK is pressed. saveAndUpload writes a PNG
 * under the byte limit to the cache folder, sets savePath and uploads it with the login uid. The
 * upload callbacks only post messages: the handler either records the pid and returns savePath, or
 * shows a toast and keeps the screen open for another try. Every other exit goes through cancel
 * with RESULT_CANCELED.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalvilix.app360.core.JsonParser;
import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.FileUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UploadFileType;
import com.zalvilix.lib.utils.UtilityBase;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 饮食图片的缩放与上传<br/>
 * Intent参数："scale"(0 等比例缩放)、"tempfilename"(拍照图片的路径，没有时从相册选取)、"maxSize"(图片最大字节数)。<br/>
 * 确定后图片按比例缩小到maxSize以内，保存到ShareConfig.CACHE_PATH并上传，服务器返回图片id(data.pid)，
 * 记入ShareConfig.PID，ShareConfig.PIC_NUM加1，以RESULT_OK返回保存的路径"imgpath"。
 */
public class ImageCropActivity extends BaseActivity implements HttpRequest.OnRequestComplete, TopBar.OnTopbarLeftButtonListener {
	private static final String TAG = "ImageCropActivity";
	/**
	 * Request code that onActivityResult matches to recognise the gallery pick.
	 */
	private final int REQUEST_PICK_IMAGE = 100;

	/**
	 * Handler message kinds; MSG_UPLOAD_SUCCESS carries the server pid in arg1.
	 */
	private final int MSG_UPLOAD_SUCCESS = 1;
	private final int MSG_UPLOAD_FAIL = 2;

	/** 显示和上传图片的最大边长 */
	private final int MAX_IMAGE_SIDE = 1280;
	/** 超过大小时每次缩小的比例 */
	private final float SCALE_STEP = 0.8f;

	/**
	 * Byte limit for the PNG, from the "maxSize" extra; 0 or a missing extra means no limit.
	 */
	private long maxSize;
	/**
	 * Stays null until showImage decodes successfully, and saveAndUpload ignores OK taps while it
	 * is null.
	 */
	private Bitmap bitmap;
	/**
	 * Set just before each upload and read by the handler after success, so it names the file that
	 * was actually sent.
	 */
	private String savePath;
	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_crop_activity);

		TopBar topbar = (TopBar) findViewById(R.id.imageCropTopBar);
		topbar.setTopbarTitle(R.string.image_crop_title);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);

		imageView = (ImageView) findViewById(R.id.image_crop_imageview);
		Button okButton = (Button) findViewById(R.id.image_crop_ok_button);
		Button cancelButton = (Button) findViewById(R.id.image_crop_cancel_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndUpload();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		Intent intent = getIntent();
		// "scale"：调用者都传0(等比例缩放)，图片总是等比例缩小
		maxSize = intent.getLongExtra("maxSize", 0);
		String tempFileName = intent.getStringExtra("tempfilename");
		// With no file path, the activity asks any app that handles ACTION_GET_CONTENT for an
		// image and waits for onActivityResult; if no such app exists, it shows a toast and
		// closes.
		if (StringUtilBase.stringIsEmpty(tempFileName)) {
			// 从相册选择
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			try {
				startActivityForResult(pick, REQUEST_PICK_IMAGE);
			} catch (android.content.ActivityNotFoundException e) {
				UIHelper.showToast(this, R.string.capture_no_gallery, Gravity.BOTTOM);
				cancel();
			}
		} else {
			showImage(Uri.fromFile(new File(tempFileName)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IMAGE) {
			// A cancelled pick, or a result without a Uri, closes the activity as cancelled
			// because there is nothing to show.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				showImage(data.getData());
			} else {
				cancel();
			}
		}
	}

	/**
	 * 读取并显示图片，过大时按2的倍数缩小
	 */
	private void showImage(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions without allocating pixels; the stream is
			// then closed and reopened because decodeStream has consumed it.
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sampleSize = 1;
			// Doubles the sample size until both sides fit MAX_IMAGE_SIDE; e.g. 4000x3000 is
			// 2000x1500 at 2, still too wide, and 1000x750 at 4, so sampleSize ends at 4.
			while (options.outWidth / sampleSize > MAX_IMAGE_SIDE || options.outHeight / sampleSize > MAX_IMAGE_SIDE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "load image failed: " + e);
			bitmap = null;
		} finally {
			// Closes the second stream; the first one was closed right after the bounds pass.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		// A decode that fails or throws leaves bitmap null, so the user gets a toast and the
		// activity closes as cancelled.
		if (bitmap == null) {
			UIHelper.showToast(this, R.string.capture_image_fail, Gravity.BOTTOM);
			cancel();
			return;
		}
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 等比例缩小直到不超过maxSize(为0时不限)，返回PNG数据
	 */
	private byte[] compressImage() {
		// Each pass encodes at full PNG quality; if the data is too large, both sides shrink by
		// SCALE_STEP and the scaled copy is encoded again, e.g. 1000x750, then 800x600, then
		// 640x480.
		Bitmap current = bitmap;
		while (true) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			current.compress(Bitmap.CompressFormat.PNG, 100, out);
			byte[] data = out.toByteArray();
			// Also stops once a side reaches 1 pixel, so the loop ends even when the limit can
			// never be met.
			if (maxSize <= 0 || data.length <= maxSize || current.getWidth() <= 1 || current.getHeight() <= 1) {
				return data;
			}
			// Truncation plus Math.max(1, ...) keeps each side at least 1; e.g. a width of 2
			// becomes 1, and the next pass returns.
			int width = Math.max(1, (int) (current.getWidth() * SCALE_STEP));
			int height = Math.max(1, (int) (current.getHeight() * SCALE_STEP));
			current = Bitmap.createScaledBitmap(current, width, height, true);
		}
	}

	/**
	 * 保存并上传
	 */
	private void saveAndUpload() {
		if (bitmap == null) {
			return;
		}
		// The file name is the MD5 of the current time in milliseconds, with a .png suffix, inside
		// ShareConfig.CACHE_PATH.
		savePath = ShareConfig.CACHE_PATH + File.separator
				+ MD5UtilBase.getMd5(String.valueOf(System.currentTimeMillis())) + ".png";
		FileUtilBase.saveFile(savePath, compressImage(), false);
		// Success of the save is judged by whether the file exists afterwards; if it doesn't, no
		// upload starts.
		if (!new File(savePath).isFile()) {
			UIHelper.showToast(this, R.string.image_crop_save_fail, Gravity.BOTTOM);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", LoginUtil.getLoginUid(this));
		// The dialog stays up until the handler hides it, on success or on failure.
		showProgressDialog(false);
		HttpRequest.asyncUploadImageAndContent(Setting.postfoodImageDataUrl(), params, savePath,
				UploadFileType.IMAGE_PNG, this);
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * Built while the activity is constructed, so it runs on that thread's looper; the result, the
	 * toast and finishing the activity happen there, whichever thread the upload calls back on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_SUCCESS:
				hideProgressDialog(false, false);
				// Both fields are static, so these values outlive this activity.
				ShareConfig.PID = msg.arg1;
				ShareConfig.PIC_NUM++;
				Intent data = new Intent();
				data.putExtra("imgpath", savePath);
				setResult(RESULT_OK, data);
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			case MSG_UPLOAD_FAIL:
				hideProgressDialog(false, false);
				// The screen stays open after a failure, so pressing OK again saves a new file and
				// uploads again.
				UIHelper.showToast(ImageCropActivity.this, R.string.image_crop_upload_fail, Gravity.BOTTOM);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onComplete(int statusCode, Map<String, List<String>> headers, byte[] data) {
		// Success needs a success code, a JSON object in data and a positive "pid"; a missing
		// body, any other code or a pid of 0 all count as failure.
		int pid = 0;
		if (data != null) {
			JsonResult result = JsonParser.parseJsonResult(StringUtilBase.bytesToString(data));
			if (result.code == JsonResult.CODE_SUCCESS && result.data instanceof JSONObject) {
				pid = UtilityBase.parseJsonKeyInt((JSONObject) result.data, "pid");
			}
		}
		if (pid > 0) {
			handler.obtainMessage(MSG_UPLOAD_SUCCESS, pid, 0).sendToTarget();
		} else {
			handler.sendEmptyMessage(MSG_UPLOAD_FAIL);
		}
	}

	@Override
	public void onError(Exception e) {
		// A request exception is reported the same way as a rejected upload.
		handler.sendEmptyMessage(MSG_UPLOAD_FAIL);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		cancel();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}
}
