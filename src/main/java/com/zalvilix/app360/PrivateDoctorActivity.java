/*
 * Shows a searchable, pageable list of private doctors fetched with WebApi.getPrivateDoctorList,
 * and opens DoctorDetailActivity for a tapped row. The first load, the search button and pull-down
 * refresh all ask for page 1 under REQUEST_DOCTOR_LIST, while pull-up asks for mPageIndex + 1
 * under REQUEST_DOCTOR_LIST_MORE. RequestComplete and RequestError turn each reply into a message
 * for mHandler, which replaces or extends mList, rebinds the adapter and ends the pull-to-refresh
 * states. Every request reuses the spinner's field in mDoctKey and the last encoded search text in
 * nameEncode, so refresh and paging keep the current search.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.DoctorListItem;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.CircularImageView;
import com.zalvilix.lib.widget.PullToRefreshView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 私人医生页面
 */
public class PrivateDoctorActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Request tags passed to WebApi and handed back to RequestComplete, where they decide whether
     * a reply replaces the list or is appended to it.
     */
    private static final String REQUEST_DOCTOR_LIST = "request_doctor_list";
    private static final String REQUEST_DOCTOR_LIST_MORE = "request_doctor_list_more";
    // 获取专家列表
    private static final int MSG_GET_DOCTOR_LIST_SUCCESS = 100;
    // 加载更多
    private static final int MSG_GET_DOCTOR_LIST_MORE_SUCCESS = 200;
    // 获取专家列表失败
    private static final int MSG_GET_DOCTOR_LIST_FAIL = 101;
    // 检测网络
    private static final int MSG_CHECK_NETWORK = 102;
    // 图片大小
    private static final int ReqWidth = 50;
    private static final int ReqHeight = 50;
    /**
     * Created anew on each non-empty first-page reply around mList; later pages are added to mList
     * and shown through notifyDataSetChanged.
     */
    private CommonObjectAdapter mAdapter;
    private ListView mListView;
    private PullToRefreshView mPullToRefreshView;
    // 页数
    private int mPageIndex = 1;
    /**
     * Rows behind the list, holding DoctorListItem objects that the click listener and row binder
     * cast back. A first-page reply replaces this reference, and a later-page reply adds to it.
     */
    private List<Object> mList;
    private Bitmap mDefaultBitmap;
    /**
     * Search field sent with every request: 1 for doctor name, 2 for title, 3 for hospital, set
     * from the spinner's text and starting at 1.
     */
    private int mDoctKey = 1;
    /**
     * layoutDoc holds the list and layoutDocNor the empty-result view; each first-page reply makes
     * exactly one of them visible.
     */
    private LinearLayout layoutDoc, layoutDocNor;
    /**
     * UTF-8 URL-encoded search text from the last search tap, empty until then; refresh and paging
     * send it again so they stay on the same filter.
     */
    private String nameEncode = "";

    /**
     * Created during construction on the main thread, so it handles messages on that thread's
     * looper and can touch views for replies from the request callbacks.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DOCTOR_LIST_SUCCESS:
                    // A first-page reply resets paging, so the next pull-up asks for page 2.
                    mPageIndex = 1;
                    mList = (List<Object>) msg.obj;
                    // A non-empty result shows the list with a fresh adapter; a null or empty
                    // result shows the empty view instead.
                    if (mList != null && mList.size() > 0) {
                        layoutDocNor.setVisibility(View.GONE);
                        layoutDoc.setVisibility(View.VISIBLE);
                        mAdapter = new CommonObjectAdapter(mList);
                        mAdapter.setCommonAdapterCallBack(new MyAdapter());

                        mListView.setAdapter(mAdapter);
                        // position is used as an index into mList, the same list the adapter
                        // draws, and the doctor's name and id go to DoctorDetailActivity as the
                        // docname and docid extras.
                        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(PrivateDoctorActivity.this, DoctorDetailActivity.class);
                                DoctorListItem item = (DoctorListItem) mList.get(position);
                                intent.putExtra("docname", item.doctorName);
                                intent.putExtra("docid", item.doctorId);
                                startActivity(intent);
                            }
                        });
                    } else {
                        layoutDocNor.setVisibility(View.VISIBLE);
                        layoutDoc.setVisibility(View.GONE);
                    }
                    // Stamps the refresh header with the local time at which this reply arrived.
                    String lable = new Date().toLocaleString();
                    mPullToRefreshView.onHeaderRefreshComplete("更新于:" + lable);
                    break;
                case MSG_GET_DOCTOR_LIST_FAIL:
                    break;
                // Every request failure arrives as this message, and it ends the header and footer
                // loading states.
                case MSG_CHECK_NETWORK:
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    break;
                case MSG_GET_DOCTOR_LIST_MORE_SUCCESS:
                    // Only a non-empty page advances mPageIndex. Example: with mPageIndex 1,
                    // pull-up asks for page 2; if it has rows mPageIndex becomes 2 and the next
                    // pull-up asks for 3, but an empty page leaves the index and shows the
                    // no-more-data toast.
                    List<DoctorListItem> doctorList = (List<DoctorListItem>) msg.obj;
                    if (doctorList != null && doctorList.size() > 0) {
                        for (int i = 0; i < doctorList.size(); i++) {
                            mList.add(doctorList.get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                        mPageIndex++;
                    } else {
                        UIHelper.showToast(PrivateDoctorActivity.this, R.string.no_more_data, Gravity.BOTTOM);
                    }
                    // The footer is released in both branches.
                    mPullToRefreshView.onFooterRefreshComplete();
                    break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_priavte_doctor);
        // Keeps the keyboard closed when the screen opens, even though it has a search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        closeInputMethod();
    }

    /**
     * Wires the top bar, spinner, search button and list, then starts the first load only for a
     * logged-in user; otherwise only a toast is shown and the list stays empty.
     */
    private void init() {
        TopBar topBar = (TopBar) findViewById(R.id.privateDoctorTopBar);
        topBar.setTopbarTitle("私人医生");
        topBar.setLeftButton(R.drawable.back_selector);
        topBar.setOnTopbarLeftButtonListener(this);
        Spinner docSpinner = (Spinner) findViewById(R.id.privateDoctorSpinner);
        String[] mItems = getResources().getStringArray(R.array.dactorSearch);
        setSpinnerArrayAdapter(docSpinner, mItems);
        final EditText docET = (EditText) findViewById(R.id.edittext_search_doctor);
        ImageView docImg = (ImageView) findViewById(R.id.img_search_doctor);
        docImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed text is URL-encoded and stored in nameEncode, so later refresh and
                // paging repeat this search.
                String docValue = docET.getText().toString().trim();
                try {
                    nameEncode = URLEncoder.encode(docValue, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtilBase.LogD("UnsupportedEncodingException", Log.getStackTraceString(e));
                }
                // A search always restarts at page 1 with the current spinner field, and its reply
                // takes the same first-page path as a pull-down refresh.
                WebApi.getPrivateDoctorList(LoginUtil.getLoginUid(PrivateDoctorActivity.this),
                        PrivateDoctorActivity.this, REQUEST_DOCTOR_LIST, 1, mDoctKey, nameEncode);
            }
        });
        // Placeholder that each row shows while the doctor's photo is loading.
        mDefaultBitmap = ImageUtilBase.getBitmapByResId(this, R.drawable.doc_img);

        layoutDoc = (LinearLayout) findViewById(R.id.layout_doctor);
        layoutDocNor = (LinearLayout) findViewById(R.id.layout_doctor_nor);
        // The empty view stays hidden until a reply comes back with no results.
        layoutDocNor.setVisibility(View.GONE);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.private_doctor_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mListView = (ListView) findViewById(R.id.listview_private_doctor_list);
        mList = new ArrayList<Object>();

        if (LoginUtil.checkIsLogin(this)) {
            showProgressDialog(false);
            WebApi.getPrivateDoctorList(LoginUtil.getLoginUid(this), this, REQUEST_DOCTOR_LIST, 1, mDoctKey, nameEncode);// 获取专家列表
        } else {
            UIHelper.showToast(PrivateDoctorActivity.this, "请先登录！", Gravity.BOTTOM);
        }
    }

    /**
     * The MD5 of the URL names the cached file under SdLocal's icon path, so the same URL always
     * maps to the same file; BitmapManager fills the view at 50 by 50 with mDefaultBitmap as
     * placeholder.
     */
    private void showThumbnail(String thumbnailUrl, ImageView iconImageView) {
        String md5Url = MD5UtilBase.getMd5(thumbnailUrl);
        String iconPath = SdLocal.getIconPath(md5Url);
        BitmapManager.getInstance().loadBitmap(thumbnailUrl, iconPath, iconImageView, mDefaultBitmap, ReqWidth,
                ReqHeight, true);
    }

    /**
     * Maps the selected item's text to mDoctKey; text other than the three labels leaves mDoctKey
     * unchanged.
     */
    private void setSpinnerArrayAdapter(Spinner spinner, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.private_doctor_spinner_dropdown);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected view is a TextView because the adapter uses
                // android.R.layout.simple_spinner_item, and it is recolored black on each
                // selection.
                TextView tv = (TextView) view;
                tv.setTextColor(getResources().getColor(R.color.color_textview_black));
                String doc = tv.getText().toString().trim();
                if (doc.equals("医生姓名")) {
                    mDoctKey = 1;
                } else if (doc.equals("职称")) {
                    mDoctKey = 2;
                } else if (doc.equals("医院")) {
                    mDoctKey = 3;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void onTopbarLeftButtonSelected() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    /**
     * Closes the progress dialog, then forwards the data to mHandler under the message that
     * matches the tag; a tag other than the two list tags only closes the dialog.
     */
    @Override
    public void RequestComplete(Object tag, Object data) {
        hideProgressDialog(true, false);
        if (tag.equals(REQUEST_DOCTOR_LIST)) {
            // 列表
            mHandler.obtainMessage(MSG_GET_DOCTOR_LIST_SUCCESS, data).sendToTarget();
        } else if (tag.equals(REQUEST_DOCTOR_LIST_MORE)) {
            // 列表
            mHandler.obtainMessage(MSG_GET_DOCTOR_LIST_MORE_SUCCESS, data).sendToTarget();
        }
    }

    /**
     * The tag, code and message are not read, so a failed refresh or page leaves mList and
     * mPageIndex as they were.
     */
    @Override
    public void RequestError(Object tag, int code, String errorMessage) {
        hideProgressDialog(true, true);
        mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
    }

    /**
     * Header refresh asks for page 1 under REQUEST_DOCTOR_LIST, footer asks for mPageIndex + 1
     * under REQUEST_DOCTOR_LIST_MORE. With no login uid no request is sent, and RequestError is
     * called directly so the pull indicator still stops.
     */
    private void refershOrMore(boolean isHeaderRefresh) {
        String uid = LoginUtil.getLoginUid(PrivateDoctorActivity.this);
        int requestPageIndex = 1;
        if (!isHeaderRefresh) {
            requestPageIndex = mPageIndex + 1;
            if (!StringUtilBase.stringIsEmpty(uid)) {
                // 获取数据 加载更多
                WebApi.getPrivateDoctorList(LoginUtil.getLoginUid(PrivateDoctorActivity.this), this,
                        REQUEST_DOCTOR_LIST_MORE, requestPageIndex, mDoctKey, nameEncode);// 获取专家列表
            } else {
                RequestError(REQUEST_DOCTOR_LIST_MORE, 0, "");
            }
        } else {// 下拉刷新
            if (!StringUtilBase.stringIsEmpty(uid)) {
                // 获取数据
                WebApi.getPrivateDoctorList(LoginUtil.getLoginUid(PrivateDoctorActivity.this), this,
                        REQUEST_DOCTOR_LIST, requestPageIndex, mDoctKey, nameEncode);// 获取专家列表
            } else {
                RequestError(REQUEST_DOCTOR_LIST, 0, "");
            }
        }

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refershOrMore(false);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refershOrMore(true);
    }

    /**
     * Looks the search field up again to get its window token; the keyboard is hidden only when it
     * belongs to that window.
     */
    private void closeInputMethod() {
        EditText docET = (EditText) findViewById(R.id.edittext_search_doctor);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(docET.getWindowToken(), 0);
    }

    /**
     * Builds each row for CommonObjectAdapter with the view-holder pattern: a new row inflates the
     * layout and caches its views in a ViewHolder tag, and a recycled row reuses them.
     */
    private class MyAdapter implements CommonObjectAdapter.CommonAdapterCallBack {

        @Override
        public View getItemView(List<Object> data, int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(PrivateDoctorActivity.this)
                        .inflate(R.layout.item_private_doctor, null);
                holder = new ViewHolder();
                holder.docNameTV = (TextView) convertView.findViewById(R.id.private_doctor_name_textview);
                holder.docDepartmentTV = (TextView) convertView.findViewById(R.id.private_doctor_profession_textview);
                holder.docHospitalTV = (TextView) convertView.findViewById(R.id.private_doctor_hospital_textview);
                holder.docServiceFeeTV = (TextView) convertView.findViewById(R.id.private_doctor_service_textview);
                holder.docNumTV = (TextView) convertView.findViewById(R.id.private_doctor_yuyue_textview);
                holder.docServiceFeeUnitTV = (TextView) convertView
                        .findViewById(R.id.private_doctor_service_unit_textview);
                holder.docNumUnitTV = (TextView) convertView.findViewById(R.id.private_doctor_yuyue_unit_textview);

                holder.doctorImg = (CircularImageView) convertView.findViewById(R.id.private_doctor_imageview);
                // The layout's own fee color is saved so that a recycled row once grayed for an
                // unopened doctor gets its color back when it is reused.
                holder.docServiceFeeColors = holder.docServiceFeeTV.getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads the row from mList by position rather than from the data argument.
            DoctorListItem item = (DoctorListItem) mList.get(position);
            holder.docNameTV.setText(item.doctorName);
            holder.docDepartmentTV.setText(item.doctorTitle);
            holder.docHospitalTV.setText(item.hospitalName);
            // isSiren "0" shows the gray 未开通 text with no unit; otherwise "0", "0.00" or an empty
            // fee shows 免费. Example: serviceFees "30" with paymonth "100" shows 30 then 元/周 and
            // 100 元/月 in the highlight color.
            if (item.isSiren.equals("0")) {
                holder.docServiceFeeUnitTV.setVisibility(View.GONE);
                holder.docServiceFeeTV.setText("未开通");
                holder.docServiceFeeTV.setTextColor(getResources().getColor(R.color.color_text_gray));

            } else {
                holder.docServiceFeeTV.setTextColor(holder.docServiceFeeColors);
                if (!item.serviceFees.equals("0") && !item.serviceFees.equals("0.00") &&
                        !StringUtilBase.stringIsEmpty(item.serviceFees)) {
                    holder.docServiceFeeUnitTV.setVisibility(View.VISIBLE);
                    holder.docServiceFeeTV.setText(item.serviceFees);
                    // The monthly price is appended in the highlight color only when paymonth is
                    // present. Otherwise only the weekly unit is shown.
                    if(!TextUtils.isEmpty(item.paymonth)){
                    	holder.docServiceFeeUnitTV.setText(Html.fromHtml("元/周&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#e8563e\">"+item.paymonth+"</font>元/月"));
                    } else {
                    	holder.docServiceFeeUnitTV.setText("元/周");
                    }
                } else {
                    holder.docServiceFeeUnitTV.setVisibility(View.GONE);
                    holder.docServiceFeeTV.setText("免费");
                }

            }

            // The booking column always shows the gray 即将开通 text; its unit view is left as the
            // layout set it.
            holder.docNumTV.setText("即将开通");
            holder.docNumTV.setTextColor(getResources().getColor(R.color.color_text_gray));

            showThumbnail(item.doctorIconUrl, holder.doctorImg);
            return convertView;
        }

        /**
         * Caches a row's views and its saved fee color, so recycled rows skip findViewById.
         */
        class ViewHolder {
            CircularImageView doctorImg;
            TextView docNameTV;
            TextView docHospitalTV;
            TextView docServiceFeeTV;
            TextView docNumTV;
            TextView docDepartmentTV;
            TextView docNumUnitTV;
            TextView docServiceFeeUnitTV;
            ColorStateList docServiceFeeColors;

        }
    }
}
