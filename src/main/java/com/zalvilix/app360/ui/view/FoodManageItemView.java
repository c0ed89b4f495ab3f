/*
 * Builds one meal section of the food-management screen: a title, the written note for that meal
 * and a grid of food pictures for the activity's current date. The type fixed at construction
 * selects the meal.
 */
package com.zalvilix.app360.ui.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.MainFoodManageActivity;
import com.zalvilix.app360.adapter.FoodGridAdapter;
import com.zalvilix.app360.data.db.MyFoodManagerWrite;
import com.zalvilix.app360.data.db.MyFoodPic;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.widget.CustomGridView;

/**
 * 饮食管理item
 */
@SuppressLint("ViewConstructor")
public class FoodManageItemView extends LinearLayout{
	private MainFoodManageActivity mActivity;
	private int mType;
	
	public FoodManageItemView(MainFoodManageActivity con,MyFoodManagerWrite model,int type) {
		super(con);
		this.mActivity = con;
		this.mType=type;
		LayoutInflater.from(con).inflate(R.layout.food_manage_item_view, this, true);
		refreshData(model);
	}
	
	/**
	 * Types 1, 2 and 3 pick breakfast, lunch and dinner, and 0 the default meal; a null model
	 * still sets the title and grid but leaves the note empty.
	 */
	public void refreshData(MyFoodManagerWrite model){
		TextView titleTextView=(TextView)findViewById(R.id.foodTitleTextView);
		TextView subTitleTextView=(TextView)findViewById(R.id.foodSubTitleTextView);
		CustomGridView gridView=(CustomGridView)findViewById(R.id.foodGridView);
		int titleStr = 0;
		String write = "";
		if(mType == 1){
			titleStr =  R.string.breakfast;
			if(model!=null){
				write = model.breakfast;
			}
		}else if(mType == 2){
			titleStr =   R.string.lunch;
			if(model!=null){
				write = model.lunch;
			}
		}else if(mType == 3){
			titleStr =   R.string.dinner;
			if(model!=null){
				write = model.dinner;
			}
		}else if(mType == 0){
			titleStr =   R.string.default_meal;
			if(model!=null){
				write = model.defaultWrite;
			}
		}
		titleTextView.setText(titleStr);
		subTitleTextView.setText(write);
		// Pictures are re-read on each call using the activity's current date, so calling
		// refreshData after the date changes updates the grid.
		gridView.setAdapter(new FoodGridAdapter(mActivity, MyFoodPic.getMyFoodPic(mActivity, mActivity.getMDateTime(), mType), mType));
	}
	
}
