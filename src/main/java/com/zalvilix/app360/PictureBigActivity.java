package com.zalvilix.app360;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

/**
 * 全屏显示一张图片，点击图片或按返回键关闭<br/>
 * Intent参数"myFoodPic"：图片的uri（如"file://"+路径）
 */
public class PictureBigActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_big_activity);

		ImageView imageView = (ImageView) findViewById(R.id.picture_big_imageview);
		imageView.setOnClickListener(this);

		String picUri = getIntent().getStringExtra("myFoodPic");
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// 图片读取失败时显示默认大图
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.icon_big_bg)
				.showImageForEmptyUri(R.drawable.icon_big_bg)
				.build();
		imageLoader.displayImage(picUri, imageView, options);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.picture_big_imageview:
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
