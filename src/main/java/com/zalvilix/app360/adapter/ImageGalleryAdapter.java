/*
 * Supplies cells for an endlessly scrolling image gallery. It reports a huge count whenever it has
 * items and maps each position back onto the list with a modulo, so swiping past the last image
 * leads to the first. Each cell is half the given width and 500 pixels tall. Its image is loaded
 * through the shared bitmap loader from the item's path, with a cache path built from the MD5 of
 * that path and a large placeholder. recycle empties and drops the list, after which getCount
 * reports 0.
 */
package com.zalvilix.app360.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.MainBaoDianActivity;
import com.zalvilix.app360.data.net.BaoDianGallery;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.widget.GalleryFlow;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;

import java.util.List;

public class ImageGalleryAdapter extends EnuoBaseAdapter {
    private MainBaoDianActivity mActivity = null;
    private List<BaoDianGallery> galleryList = null;
    private int mImageWidth;
    private int mImageHight;
    private Bitmap mDefaultBitmap;
    
    public ImageGalleryAdapter(MainBaoDianActivity activity, GalleryFlow gallery, List<BaoDianGallery> galleryList, int width) {
        this.mActivity = activity;
        this.galleryList = galleryList;
        // Half of the width passed in, so a width of 1080 gives 540-pixel cells.
        mImageWidth=width/2;
        mImageHight=500;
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
        // With 5 images, position 12 shows index 2; getCount is 0 for an empty list, so no cell is
        // requested and the modulo never divides by zero.
        int selectIndex = position % galleryList.size();
        
        ViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.baodian_gallery_item, null);
            // The root gets Gallery layout params because it sits in a Gallery; its height wraps
            // the image, whose size is forced to the stored width and height below.
            Gallery.LayoutParams params = new Gallery.LayoutParams (mImageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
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
