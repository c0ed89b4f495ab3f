/*
 * Shows store goods as rows with name, price, description and picture, and on tap sends the user
 * either to the order screen or to the receiving-address screen. getView binds each Store's text
 * and asks BitmapManager to load its picture from the URL, with a local path named by the MD5 of
 * that URL and a default bitmap as placeholder. The click listener reads the saved addresses and
 * opens StorePayListActivity with the good's id, price and name only when the first address has
 * updateState 11. In every other case, including a null address list, it opens
 * RecieverAddressActivity. recycle clears the data and drops the context, so the adapter must not
 * bind rows afterwards, since getView reads context.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.RecieverAddressActivity;
import com.zalvilix.app360.StorePayListActivity;
import com.zalvilix.app360.data.db.MyStoreAddress;
import com.zalvilix.app360.data.net.Store;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;

import java.util.ArrayList;

public class StoreAdapter extends EnuoBaseAdapter{
	private LayoutInflater layoutInflater;// 布局
	/**
	 * Loaded once in the constructor and passed to every loadBitmap call as the placeholder
	 * picture.
	 */
	private Bitmap mDefaultBitmap;// 商品图片默认图片
	/**
	 * Width and height requested from BitmapManager for every picture.
	 */
	private static final int ReqWidth = 150;// 图像宽度
	private static final int ReqHeight = 150;// 图像高度
	public Context context;// 上下文环境
	ArrayList<Store> arrayList = null;// 商品数据
	
	public StoreAdapter(Context context,ArrayList<Store> arrayList) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.arrayList = arrayList;
		mDefaultBitmap = ImageUtilBase.getBitmapByResId(context, R.drawable.enuo_icon);
	}
	@Override
	public void recycle() {
		// Clears the list handed to the constructor, which is the caller's own list object and not
		// a copy.
		arrayList.clear();
		arrayList = null;
		context = null;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (arrayList != null && arrayList.size() > 0) {
			count = arrayList.size();
		}
		return count;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View calendarRecordsView = null;
		if (arrayList != null && arrayList.size() != 0) {
			ViewHolder cacheView = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.store_item, null);
				cacheView = new ViewHolder();
				LinearLayout storeItemLayout = (LinearLayout)convertView.findViewById(R.id.storeItemLayout);
				TextView textGoodName = (TextView)convertView.findViewById(R.id.text_goodname);
				TextView textGoodPrice = (TextView)convertView.findViewById(R.id.text_goodprice);
				TextView textGoodInfo = (TextView)convertView.findViewById(R.id.text_goodinfo);
				ImageView imageGood = (ImageView) convertView.findViewById(R.id.image_good);
				cacheView.textGoodName = textGoodName;	
				cacheView.textGoodPrice = textGoodPrice;
				cacheView.textGoodInfo = textGoodInfo;
				cacheView.imageGood = imageGood;
				cacheView.storeItemLayout = storeItemLayout;
				convertView.setTag(cacheView);

			} else {
				cacheView = (ViewHolder) convertView.getTag();
			}
			
			Store store = arrayList.get(position);
			cacheView.textGoodName.setText(store.goodName);
			cacheView.textGoodName.setTextColor(context.getResources().getColor(R.color.color_blue_bg));
			// For example goodPrice 12.5 is shown as "￥ 12.5".
			cacheView.textGoodPrice.setText("￥ " + store.goodPrice);
			cacheView.textGoodPrice.setTextColor(context.getResources().getColor(com.zalvilix.lib.R.color.color_red));
			cacheView.textGoodInfo.setText(store.goodInfo);
			// 点击进入下单或收货地址界面
			cacheView.storeItemLayout.setOnClickListener(new MyItemOnClickListener(store));;

			// 获取图片的Url地址
			String imageUrl =store.goodImageUrl;
			// 本地地址
			String md5ImageUrl = MD5UtilBase.getMd5(imageUrl);
			// Hashing the URL means the same URL always maps to the same local path.
			String imagePath = SdLocal.getStoreIconPath(md5ImageUrl);
			// Each bind requests the picture again for the reused ImageView, so a recycled row is
			// given the current item's picture.
			BitmapManager.getInstance().loadBitmap(imageUrl, imagePath, cacheView.imageGood, mDefaultBitmap,ReqWidth, ReqHeight,true);
					
			calendarRecordsView = convertView;
		}
		
		return calendarRecordsView;
	}
	
	/*
	 * 列表优化
	 */
	static class ViewHolder {
		LinearLayout storeItemLayout;// 背景
		TextView textGoodName;// 商品名称
		TextView textGoodPrice;// 商品价格
		TextView textGoodInfo;// 商品介绍
		ImageView imageGood;// 商品图片
		
	}
	
	
	/**
	 * 
	 * 单项点击响应
	 */
	class MyItemOnClickListener implements View.OnClickListener {
		private Store store;
		public MyItemOnClickListener(Store store) {
			this.store = store;
		}
		@Override
		public void onClick(View view) {
			ArrayList<MyStoreAddress> storeAddresses = MyStoreAddress.getMyStoreAddressesList(context);
			// A null list means no address is saved, so the user is sent to enter one first.
			if (storeAddresses != null) {
				MyStoreAddress myStoreAddress = storeAddresses.get(0);
				// Only updateState 11 lets the user go straight to ordering; any other value is
				// treated as an address still to be updated, as the else branch notes.
				if (myStoreAddress.updateState == 11) {	
					Intent intent = new Intent(context, StorePayListActivity.class);
					// The order screen receives the good's id, price and name as extras under
					// these keys.
					intent.putExtra("goodId", store.goodId);
					intent.putExtra("goodPrice", store.goodPrice);
					intent.putExtra("goodName", store.goodName);
					context.startActivity(intent);
				}
				else {// 收货地址未更新，进入地址界面
					Intent intent = new Intent(context, RecieverAddressActivity.class);
					context.startActivity(intent);
				}
				
			}
			else {
				Intent intent = new Intent(context, RecieverAddressActivity.class);
				context.startActivity(intent);
			}
			
		}	
	}

}
