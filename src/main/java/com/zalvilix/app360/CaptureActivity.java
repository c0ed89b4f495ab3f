/*
 * Reads a QR code from a picture the user picks. The system picker returns a content URI, and the
 * image is loaded downsampled until neither side exceeds 1024 pixels. ZXing decodes it on a worker
 * thread and posts the text to the handler, which hides the progress dialog and routes the result.
 * A web address with a doctid parameter opens the doctor page after a login check, another web
 * address opens the browser screen, and other text opens the text display screen. After starting
 * one of these three screens, this screen finishes.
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

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.LogUtilBase;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫一扫：识别用户选取的二维码图片（没有摄像头取景）<br/>
 * 网址 → BroswerActivity("codeUrl")，其中带"doctid=医生ID"的为医生二维码 → DoctorDetailActivity("docid","isQRCode")；
 * 其他文字 → QrCodeShowInfoActivity("codeMsg")。这些界面返回时会重新打开本界面，所以跳转后本界面关闭。
 */
public class CaptureActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener {
	private static final String TAG = "CaptureActivity";
	/**
	 * Matched in onActivityResult to recognize the picker's reply.
	 */
	private final int REQUEST_PICK_IMAGE = 100;

	private final int MSG_DECODE_SUCCESS = 1;
	private final int MSG_DECODE_FAIL = 2;

	/** 解码前图片的最大边长 */
	private final int MAX_DECODE_SIZE = 1024;
	/** 医生二维码中的医生ID */
	private static final Pattern DOCTOR_ID_PATTERN = Pattern.compile("[?&]doctid=(\\d+)");

	private ImageView previewImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);

		TopBar topbar = (TopBar) findViewById(R.id.captureTopBar);
		topbar.setTopbarTitle(R.string.capture_title);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);

		previewImageView = (ImageView) findViewById(R.id.capture_preview_imageview);
		Button pickButton = (Button) findViewById(R.id.capture_pick_button);
		pickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage();
			}
		});
	}

	/**
	 * 从相册选取二维码图片
	 */
	private void pickImage() {
		// If no app handles GET_CONTENT for images, the ActivityNotFoundException is caught and a
		// toast is shown.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		} catch (android.content.ActivityNotFoundException e) {
			UIHelper.showToast(this, R.string.capture_no_gallery, Gravity.BOTTOM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a reply without a URI, does nothing.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap bitmap = loadBitmap(data.getData());
			if (bitmap == null) {
				UIHelper.showToast(this, R.string.capture_image_fail, Gravity.BOTTOM);
				return;
			}
			// The picked image is shown before decoding starts, so the user sees what is being
			// read.
			previewImageView.setImageBitmap(bitmap);
			decode(bitmap);
		}
	}

	/**
	 * 读取图片，过大时按2的倍数缩小
	 */
	private Bitmap loadBitmap(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size and allocates no pixels; the stream is closed and
			// reopened because this pass consumes it.
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sampleSize = 1;
			// The sample size doubles until both sides fit; for example, 3000×2000 goes 1 to 2
			// (1500 is still too wide) to 4, giving 750×500.
			while (options.outWidth / sampleSize > MAX_DECODE_SIZE || options.outHeight / sampleSize > MAX_DECODE_SIZE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			// BitmapFactory treats inSampleSize as a power of two, which the doubling already
			// produces.
			options.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			// decodeStream returns null for data it cannot decode, and the caller then shows the
			// load-failed toast.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "load image failed: " + e);
			return null;
		} finally {
			// Closes whichever stream in holds at that point: the first one after an early
			// failure, or the second one otherwise.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 在后台线程中识别二维码
	 */
	private void decode(final Bitmap bitmap) {
		// The dialog is shown on the main thread and hidden in the handler for both outcomes.
		showProgressDialog(false);
		new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread; handler was created on the main thread, so its
				// messages are handled there.
				String text = decodeQrCode(bitmap);
				if (text == null) {
					handler.sendEmptyMessage(MSG_DECODE_FAIL);
				} else {
					handler.obtainMessage(MSG_DECODE_SUCCESS, text).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 识别二维码，识别不出时返回null
	 */
	private String decodeQrCode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel; a 1024×768 bitmap needs 786432 ints, about 3 MB, an amount the size
		// cap in loadBitmap keeps bounded.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// The hints read text as UTF-8, spend more effort searching, and accept QR codes only.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		try {
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			Result result = new QRCodeReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "decode failed: " + e);
			return null;
		}
	}

	/**
	 * 按二维码内容跳转
	 */
	private void handleResult(String text) {
		Intent intent;
		String content = text.trim();
		if (content.startsWith("http://") || content.startsWith("https://")) {
			// find searches the whole URL, and doctid must follow ? or & and hold digits only; for
			// example, a=1&doctid=42 gives docid "42".
			Matcher matcher = DOCTOR_ID_PATTERN.matcher(content);
			if (matcher.find()) {
				// 医生二维码：需要登录才能关注、下单
				if (!LoginUtil.checkIsLogin(this)) {
					startActivity(new Intent(this, AccountActivity.class));
					return;
				}
				intent = new Intent(this, DoctorDetailActivity.class);
				intent.putExtra("docid", matcher.group(1));
				intent.putExtra("isQRCode", true);
			} else {
				intent = new Intent(this, BroswerActivity.class);
				intent.putExtra("codeUrl", content);
			}
		} else {
			intent = new Intent(this, QrCodeShowInfoActivity.class);
			intent.putExtra("codeMsg", text);
		}
		startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is hidden for every message before dispatch, so neither outcome leaves it
			// showing.
			hideProgressDialog(false, false);
			switch (msg.what) {
			case MSG_DECODE_SUCCESS:
				handleResult((String) msg.obj);
				break;
			case MSG_DECODE_FAIL:
				UIHelper.showToast(CaptureActivity.this, R.string.capture_decode_fail, Gravity.BOTTOM);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
