/*
 * Supplies cells for an endlessly scrolling image gallery hosted by any FragmentActivity: a huge
 * count while the list has items, with positions wrapped onto the list by a modulo in getView.
 * Cells are half the given width, and their height follows the window: a quarter of it on windows
 * up to 960 pixels tall, otherwise 200 density-independent pixels converted to pixels. Images come
 * from the shared bitmap loader with an MD5-keyed cache path and a placeholder, and recycle
 * empties and drops the list so the count falls to 0.
 */
package com.zalvilix.app360.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.data.net.BaoDianGallery;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.widget.GalleryFlow;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.DensityUtil;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.List;

public class ImageGalleryAdapter2 extends EnuoBaseAdapter {
    private FragmentActivity mActivity = null;
    private List<BaoDianGallery> galleryList = null;
    private int mImageWidth;
    private int mImageHight;
    private Bitmap mDefaultBitmap;
    
    public ImageGalleryAdapter2(FragmentActivity activity, GalleryFlow gallery, List<BaoDianGallery> galleryList, int width) {
        this.mActivity = activity;
        this.galleryList = galleryList;
        mImageWidth=width/2;
        int windowHeight = UtilityBase.getWindowHeight(activity);
        // An 800-pixel window gives 200-pixel cells, and exactly 960 still takes the quarter
        // (240); a taller window uses dip2px of 200, whose pixel value depends on the screen
        // density.
        if(windowHeight <= 960)
            mImageHight=windowHeight/4;
        else
            mImageHight=DensityUtil.dip2px(activity, 200.0F);
        mDefaultBitmap = ImageUtilBase.getBitmapByResId(mActivity, R.drawable.icon_big_bg);
    }

    @Override
    public void recycle() {
        // The list is cleared in place, so any caller still holding the same list object sees it
        // emptied too.
        galleryList.clear();
        galleryList = null;
        mActivity = null;
    }

    @Override
    public int getCount() {
        // endless scrolling: positions wrap around the list in getView
        if(galleryList != null && galleryList.size() > 0) {
            return Integer.MAX_VALUE;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return galleryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With 4 images, position 10 shows index 2; getCount is 0 for an empty list, so no cell is
        // requested and the modulo never divides by zero.
        int selectIndex = position % galleryList.size();
        
        ViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.baodian_gallery_item, null);
            // The root is fixed to the computed width and height, matching the image size set just
            // below, so every gallery cell has the same size.
            Gallery.LayoutParams params = new Gallery.LayoutParams (mImageWidth, mImageHight);
            convertView.setLayoutParams(params);
            
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView)convertView.findViewById(R.id.gallery_image);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
            params2.width = mImageWidth;
            params2.height = mImageHight;
            viewHolder.image.setLayoutParams(params2);
          
            convertView.setTag(viewHolder);
            
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        BaoDianGallery bdGallery = galleryList.get(selectIndex);
        String md5Url = MD5UtilBase.getMd5(bdGallery.getPath());
        String iconPath = SdLocal.getNewsIconPath(md5Url);
        BitmapManager.getInstance().loadBitmap(bdGallery.getPath(), iconPath, viewHolder.image, mDefaultBitmap,
                mImageWidth, mImageHight, true);
        
        return convertView;
    }
    

    static class ViewHolder{
        ImageView image;
        TextView text;
    }
    
}
