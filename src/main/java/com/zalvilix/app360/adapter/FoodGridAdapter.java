/*
 * Feeds a meal's photo grid with one cell per stored food picture plus a trailing add cell. Each
 * thumbnail is taken from the picture's own file, from a dated local cache keyed by an MD5 of its
 * path, or from the shared bitmap loader. Tapping a picture opens its detail screen. Tapping the
 * add cell opens a bottom popup whose rows share one click listener that branches on view id. The
 * camera and gallery rows store the meal type and hand off to the activity's result handler, while
 * the write row edits the day's text record for the meal, saves it locally, posts it when logged
 * in and asks the activity's handler to refresh.
 */
package com.zalvilix.app360.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalvilix.app360.FoodManagetImageClickActivity;
import com.zalvilix.app360.MainFoodManageActivity;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyFoodManagerWrite;
import com.zalvilix.app360.data.db.MyFoodPic;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.io.File;
import java.util.ArrayList;

public class FoodGridAdapter extends EnuoBaseAdapter {

    private LayoutInflater mLayoutInflater = null;
    private MainFoodManageActivity mActivity = null;
    private ArrayList<MyFoodPic> mArrayList = null;
    private PopupWindow mPopAboutWindow;
    
    /**
     * Meal selector used both for the picType setting and for choosing the text field: 1 is
     * breakfast, 2 lunch, 3 dinner and 0 the default field, matching the branches in the write
     * handler.
     */
    public int mType;

    /**
     * Target size in pixels for both the local decoding and the loader fallback in showThumbnail.
     */
    private final static int ReqWidth = 150;
    private final static int ReqHeight = 150;
    
    /**
     * Stored as the image view's tag so the shared click listener can tell the add cell from a
     * picture cell even after views are recycled.
     */
    private final static int IMAGE_ADD = 10;
    private final static int IMAGE_OTHER = 11;
    
    /**
     * Upper bound on stored pictures: once the list holds six, the camera and gallery rows show a
     * toast instead of launching a picker.
     */
    private final static int IMAGE_MAX_SIZE = 6;
    /**
     * Placeholder handed to the bitmap loader while a thumbnail is being fetched.
     */
    private Bitmap mDefaultBitmap;
    
    public FoodGridAdapter(MainFoodManageActivity activity, ArrayList<MyFoodPic> arrayList, int currentType) {
        this.mActivity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
        this.mArrayList = arrayList;
        this.mType = currentType;
        // A null list is replaced with an empty one so getCount and getView can index it without
        // checks; the grid then shows only the add cell.
        if(mArrayList == null) {
            mArrayList = new ArrayList<MyFoodPic>();
        }
        mDefaultBitmap = ImageUtilBase.getBitmapByResId(activity, R.drawable.enuo_icon);
    }
    
    @Override
    public int getCount() {
        // One extra slot for the add cell: with three pictures the count is 4, positions 0 to 2
        // are pictures and position 3 is the add cell.
        return mArrayList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are recycled, so both branches below reset the background, drawable, tag and
        // listener instead of relying on a freshly inflated state.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.food_grid_item, null);
            holder = new ViewHolder();
            holder.foodGridImage = (ImageView)convertView.findViewById(R.id.foodGridImage);
            
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder)convertView.getTag();
        }

        // the last cell is the "add" button
        if(position == mArrayList.size()) {
            holder.foodGridImage.setBackgroundResource(R.drawable.food_manager_add_selector);
            // Clears any thumbnail left on a recycled view so the add cell shows only its selector
            // background.
            holder.foodGridImage.setImageDrawable(null);
            holder.foodGridImage.setTag(IMAGE_ADD);
            // A null picture is fine here because the add branch of onClick never reads it.
            holder.foodGridImage.setOnClickListener(new MyViewOnclicklistener(null));
        } else {
            // The icon background stays visible behind the image until a thumbnail is set.
            holder.foodGridImage.setBackgroundResource(R.drawable.enuo_icon);
            MyFoodPic foodPic = mArrayList.get(position);
            holder.foodGridImage.setTag(IMAGE_OTHER);
            holder.foodGridImage.setOnClickListener(new MyViewOnclicklistener(foodPic));
            showThumbnail(foodPic.path, foodPic.dateTime, holder.foodGridImage);
        }
        return convertView;
    }

    static class ViewHolder{
        ImageView foodGridImage;
    }
    
    /**
     * One listener type serves the grid cells and every popup row; it holds the tapped picture, or
     * null for the add cell and the popup rows, and branches on the clicked view's id.
     */
    class MyViewOnclicklistener implements View.OnClickListener {
        private MyFoodPic myFoodPic;
        public MyViewOnclicklistener(MyFoodPic myFoodPic){
            this.myFoodPic = myFoodPic;
        }
        @Override
        public void onClick(View v) {
            int rid = v.getId();
            switch(rid) {
            case R.id.foodGridImage:
                // getView sets the tag in both of its branches before attaching the listener, so a
                // grid cell always has an Integer here to unbox.
                int tag = (Integer)v.getTag();
                if(tag == IMAGE_ADD) { //点击添加
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.menu_food_manager_add_pop, null);
                    if(view != null) {
                        // A fresh listener with no picture is shared by all popup rows, since none
                        // of them reads one.
                        MyViewOnclicklistener clickListener = new MyViewOnclicklistener(null);
                        RelativeLayout cameraLayout = (RelativeLayout) view.findViewById(R.id.cameraRelativeLayout);
                        cameraLayout.setOnClickListener(clickListener);
                        
                        RelativeLayout photoLayout = (RelativeLayout) view.findViewById(R.id.photoRelativeLayout);
                        photoLayout.setOnClickListener(clickListener);
                        
                        RelativeLayout writeLayout = (RelativeLayout) view.findViewById(R.id.writeRelaiveLayout);
                        writeLayout.setOnClickListener(clickListener);
                        
                        RelativeLayout cancelLayout = (RelativeLayout) view.findViewById(R.id.cancelRelaiveLayout);
                        cancelLayout.setOnClickListener(clickListener);
                        
                        // The outer popup layout also gets the listener, so a tap on its empty
                        // area dismisses the window through the popLayout case.
                        LinearLayout popLayout = (LinearLayout)view.findViewById(R.id.popLayout);
                        popLayout.setOnClickListener(clickListener);
                        
                        showPopAboutWindow(view);
                    }
                    
                } else if(tag == IMAGE_OTHER) { //点击图片
                    // MyFoodPic goes into the intent as an extra, which the language allows only
                    // for Serializable or Parcelable types, so the detail screen receives the
                    // tapped picture.
                    Intent intent = new Intent(mActivity, FoodManagetImageClickActivity.class);
                    intent.putExtra("myFoodPic", myFoodPic);
                    mActivity.startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
                            com.zalvilix.lib.R.anim.lib_push_left_right_out);
                }
               break; 
            case R.id.popLayout://隐藏关于窗口
                dismissAboutPopWindow();
                break;
            case R.id.cameraRelativeLayout:
                dismissAboutPopWindow();
                // The limit is checked after dismissing, so the popup closes even when the picker
                // is refused.
                if(mArrayList.size() >= IMAGE_MAX_SIZE) {
                    UIHelper.showToast(mActivity, R.string.food_image_more, Gravity.BOTTOM);
                    return;
                }
                // The meal type is saved before launching, because the picked image comes back to
                // the activity's result handler, not to this adapter. Request codes BACK_CAMERA and
                // BACK_PHOTO tell the camera and gallery results apart.
                ShareConfig.setConfig(mActivity, "picType", mType);
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mActivity.startActivityForResult(camera, MainFoodManageActivity.BACK_CAMERA);
                
                break;
            case R.id.photoRelativeLayout:
                dismissAboutPopWindow();
                if(mArrayList.size() >= IMAGE_MAX_SIZE) {
                    UIHelper.showToast(mActivity, R.string.food_image_more, Gravity.BOTTOM);
                    return;
                }
                ShareConfig.setConfig(mActivity, "picType", mType);
                Intent photo = new Intent(Intent.ACTION_GET_CONTENT,null);
                photo.setType("image/*");   //相片类型 
                photo.putExtra("return-data", true); 
                mActivity.startActivityForResult(photo, MainFoodManageActivity.BACK_PHOTO);
                break;
            case R.id.writeRelaiveLayout:
                dismissAboutPopWindow();
				// Reads the day's text record through the activity singleton; it is null when
				// nothing has been written yet, and the dialog is then prefilled with an empty
				// string.
				final MainFoodManageActivity mainFoodManageActivity = MainFoodManageActivity.getInstance();
				final MyFoodManagerWrite foodManagerWrite = mainFoodManageActivity.getMyfFoodManagerWrite();
				String text = "";
				if(foodManagerWrite != null){
					// The prefill follows mType; any value other than 0 to 3 leaves the text
					// empty.
					if(mType == 1){
						text = foodManagerWrite.breakfast;
					}else if(mType == 2){
						text = foodManagerWrite.lunch;
					}else if(mType == 3){
						text = foodManagerWrite.dinner;
					}else if(mType == 0){
						text = foodManagerWrite.defaultWrite;
					}
				}
				
                new MyDialog(mActivity).setIcon(R.drawable.dialog_title_icon)
                      .setTitle(R.string.write_input)
                      .setEditText(0, text, "", InputType.TYPE_TEXT_FLAG_MULTI_LINE, new InputFilter[0])
                      .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                            }
                        })
                      .setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EditText edit = (EditText) view.findViewById(R.id.DialogContentEditText);
                                String editStr = edit.getText().toString();
                                // Empty input is rejected with a toast, and nothing is stored,
                                // posted or refreshed.
                                if(editStr.length() <= 0) {
                                    UIHelper.showToast(mActivity,R.string.food_input_null, Gravity.BOTTOM);
                                } else {
                                	String uid;
                                	// With no record for the day, a new one is built with only
                                	// this meal's field set, stamped with the activity's date,
                                	// time and eat-time flag and the login uid, then inserted;
                                	// otherwise the existing record is changed in place and
                                	// updated.
                                	if(foodManagerWrite==null){
                                	    	MyFoodManagerWrite mfmw = new MyFoodManagerWrite();
                                            if(mType == 1){
												mfmw.breakfast = editStr;
											}else if(mType == 2){
												mfmw.lunch = editStr;
											}else if(mType == 3){
												mfmw.dinner = editStr;
											}else if(mType == 0){
												mfmw.defaultWrite = editStr;
											}
                                            mfmw.dateTime = mainFoodManageActivity.getMDateTime();
                                            mfmw.dateStr = mainFoodManageActivity.getMDate();
                                          	  uid = LoginUtil.getLoginUid(mActivity);
                                        		mfmw.uid = uid;
                                            mfmw.timeFlag = mainFoodManageActivity.getCurrentEatTimeFlag();
                                            mfmw.updateState = 10;
                                            MyFoodManagerWrite.insertMyFoodManagerWrite(mActivity, mfmw);
                                            
                                            // The upload runs only for a logged-in user, after the
                                            // local insert that runs either way; the progress
                                            // dialog is shown before the post, which gets
                                            // request_update_data as its last argument.
                                            if (LoginUtil.checkIsLogin(mActivity)) {
                                            	 mainFoodManageActivity.showProgressDialog(false);
                                                 WebApi.postUpdateSimpleData(mfmw, mainFoodManageActivity,
                                                         "request_update_data");
                                            }
                                	}else{
                                    	if(mType == 1){
                                    		foodManagerWrite.breakfast = editStr;
                                    	}else if(mType == 2){
                                    		foodManagerWrite.lunch = editStr;
                                    	}else if(mType == 3){
                                    		foodManagerWrite.dinner = editStr;
                                    	}else if(mType == 0){
                                    		foodManagerWrite.defaultWrite = editStr;
                                    	}
                                    	foodManagerWrite.updateState = 10;
                                        MyFoodManagerWrite.updateMyFoodManagerWrite(mActivity, foodManagerWrite);
                                        
                                        if (LoginUtil.checkIsLogin(mActivity)) {
                                        	 mainFoodManageActivity.showProgressDialog(false);
                                             WebApi.postUpdateSimpleData(foodManagerWrite, mainFoodManageActivity,
                                                     "request_update_data");
                                        }
                                    }
                                	
									// Sent after both paths and regardless of login, with arg1
									// carrying mType so the activity's handler knows which meal
									// changed.
									Message msg = mainFoodManageActivity.mHandler.obtainMessage();
									msg.what = MainFoodManageActivity.MSG_FOOD_ITEM_ADAPTER_REFRESH;
									msg.arg1 = mType;
									mainFoodManageActivity.mHandler.sendMessage(msg);
                                }
                            }
                       }).create(null).show();
                break;
            case R.id.cancelRelaiveLayout:
                dismissAboutPopWindow();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Resolves a thumbnail in up to three steps. It decodes basePath itself if that file exists,
     * or else the cached copy at the path built from itemDate and the MD5 of basePath. If decoding
     * returns null, it hands both paths, the placeholder and the 150 by 150 size to the shared
     * loader.
     */
    public void showThumbnail(String basePath , String itemDate, ImageView iconImageView) {
        File file = new File(basePath);
        String md5Url;
        String iconPath;
        Bitmap bit = null;
        if(file.exists()){
            bit = ImageUtilBase.convertToBitmap(basePath, ReqWidth, ReqHeight);//图片转bitmap
        }else {
            md5Url = MD5UtilBase.getMd5(basePath);
            iconPath = SdLocal.getFoodImagePath(itemDate, md5Url);
            bit = ImageUtilBase.convertToBitmap(iconPath, ReqWidth, ReqHeight);//图片转bitmap
        }
        
        if(bit != null) {
            bit = ImageUtilBase.dowithBigImage(bit);
            iconImageView.setImageBitmap(bit);
        } else {
            // The MD5 and cache path are rebuilt here because the existing-file branch never
            // computed them.
            md5Url = MD5UtilBase.getMd5(basePath);
            iconPath = SdLocal.getFoodImagePath(itemDate, md5Url);
            BitmapManager.getInstance().loadBitmap(basePath, iconPath, iconImageView, mDefaultBitmap, ReqWidth, ReqHeight,false);
        }
        
    }

    @Override
    public void recycle() {
        
    }
    
    /**
     * Builds a new full-width window on each call and keeps it in mPopAboutWindow so
     * dismissAboutPopWindow can close it; the empty BitmapDrawable background lets PopupWindow
     * dismiss on outside touches, and the window is anchored to the bottom of the screen.
     */
    public void showPopAboutWindow(View v){
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPopAboutWindow = new PopupWindow(v,width,height, true);
        mPopAboutWindow.setFocusable(true);
        mPopAboutWindow.setOutsideTouchable(true); 
        mPopAboutWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopAboutWindow.setAnimationStyle(R.style.Theme_Lib_Push_Down_Up);
        mPopAboutWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }
    
    //隐藏关于窗口
    public void dismissAboutPopWindow(){
        // Clearing the field makes repeated calls harmless; every popup row dismisses first and
        // then acts.
        if(mPopAboutWindow != null && mPopAboutWindow.isShowing()) {
            mPopAboutWindow.dismiss();
            mPopAboutWindow = null;
        }
    }
}
