/*
 * Shows one food photo scaled to the window and closes when the photo or the back key is tapped.
 * init reads the picture from the "myFoodPic" extra, accepting either a MyFoodPic or a path
 * string. It loads the file if it exists, otherwise a cached copy, and otherwise a placeholder
 * drawable.
 */
package com.zalvilix.app360;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvilix.app360.data.db.MyFoodPic;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.io.File;

public class FoodManagetImageClickActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.food_manager_image_click);
		init();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		
		// The "myFoodPic" extra must be present, because its path is read directly. DietActivity
		// passes the picture's path (or its "file://" uri) instead of a MyFoodPic.
		Object extra = getIntent().getSerializableExtra("myFoodPic");
		MyFoodPic myFoodPic = extra instanceof MyFoodPic ? (MyFoodPic) extra : new MyFoodPic();
		if (extra instanceof String) {
			myFoodPic.path = ((String) extra).replaceFirst("^file://", "");
		}
		String picPath = myFoodPic.path;
		
		File file=new File(picPath);
		
		Bitmap bit=null;
		
		if(file.exists()){
			bit=ImageUtilBase.getBitmapByPath(picPath);
		}else{
			// When the original file is gone, the cached copy is found through the picture's
			// dateTime and the MD5 of its path.
			String md5Url=MD5UtilBase.getMd5(picPath); 
			String iconPath=SdLocal.getFoodImagePath(myFoodPic.dateTime, md5Url);
			
			bit=ImageUtilBase.getBitmapByPath(iconPath);
		}

		ImageView imageView = (ImageView) findViewById(R.id.imageview);
		imageView.setOnClickListener(this);
		
		if (bit == null) {
			bit = ImageUtilBase.getBitmapByResId(this, R.drawable.icon_big_bg);
		} else {
			int setWidth = UtilityBase.getWidowWidth(this);
			int setHeight = UtilityBase.getWindowHeight(this);
			// A bitmap smaller than the window targets 80% of it: on a 1080-wide window a 500-wide
			// bitmap is zoomed to 864, while a 1200-wide one gets the full 1080.
			if (bit.getWidth() < setWidth) {
				setWidth = (int) (setWidth * 0.8);
			}
			if (bit.getHeight() < setHeight) {
				setHeight = (int) (setHeight * 0.8);
			}
			bit = ImageUtilBase.zoomImg(bit, setWidth, setHeight);
		}
		imageView.setImageBitmap(bit);
	}
	
	@Override
	public void onClick(View view) {
		// Tapping the image closes the viewer.
		switch (view.getId()) {
		case R.id.imageview:
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

}
