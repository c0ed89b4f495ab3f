/*
 * A card that inflates its layout and shows a title and a content text. Both constructors run the
 * same init, so the two text views are looked up before setShowInfo can be called.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class BloodGlucoseDetailCommentCard extends RelativeLayout {
    private TextView mShowTitle = null;
    private TextView mShowContent = null;

    public BloodGlucoseDetailCommentCard(Context context) {
        super(context);
        init(context);
    }

    public BloodGlucoseDetailCommentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bloodglucose_detail_comment_card, this);
        mShowTitle = (TextView)this.findViewById(R.id.show_title);
        mShowContent = (TextView)this.findViewById(R.id.show_content);
    }

    /**
     * Both strings go straight to their views. Call this only after construction has finished
     * init.
     */
    public void setShowInfo(String title, String content) {
        mShowTitle.setText(title);
        mShowContent.setText(content);
    }
}
