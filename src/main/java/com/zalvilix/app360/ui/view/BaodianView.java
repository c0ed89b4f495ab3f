/*
 * Shows a pull-to-refresh news list with a looping image gallery as its list header, filled by two
 * web requests that run side by side: a news page and a gallery list. The request callbacks store
 * parsed results in fields and post a message to BaodianViewHandler. The handler rebuilds the list
 * only once both getNews and getGallery are set, then clears them for the next refresh. Fresh
 * replies are encrypted and saved to a file keyed by the MD5 of the request URL, and that file is
 * read back when a request is flagged for cache or fails. Later pages come through the "more"
 * request, which the handler appends; pageType must be set before any request, since each request
 * sends it.
 */
package com.zalvilix.app360.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.BaodianNewsDetail;
import com.zalvilix.app360.MainBaoDianActivity;
import com.zalvilix.app360.adapter.ImageGalleryAdapter;
import com.zalvilix.app360.adapter.ListViewNewsAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.BaoDianGallery;
import com.zalvilix.app360.data.net.News;
import com.zalvilix.app360.data.net.NewsList;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.widget.GalleryFlow;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.ImageLoader;
import com.zalvilix.lib.core.WebApiBase;
import com.zalvilix.lib.utils.FileUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.StringEncode;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.PullToRefreshView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 标签:BaodianView(健康宝典界面)
 * 
 **/
@SuppressLint("ViewConstructor")
public class BaodianView extends LinearLayout implements AsyncRequest, View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * What codes for BaodianViewHandler; both first-load requests send LOADBAODIANDATASUCCESS on
     * success and on failure, so the handler can count both halves in.
     */
    public final int LOADBAODIANDATASUCCESS = 1;
    public final int LOADLISTMORESUCCESS = 2;
    public final int LOADLISTMOREFAIL = 3;

    /**
     * Flags handed to WebApi and read back through getObjFlag to tell which of the three requests
     * a callback belongs to.
     */
    private final String REQUEST_BAODIAN_GALLERY = "request_baodian_gallery";
    private final String REQUEST_BAODIAN = "request_baodian";
    private final String REQUEST_BAODIAN_MORE = "request_baodian_more";

    private MainBaoDianActivity mActivity = null;

    private PullToRefreshView mPullToRefreshView;

    public ListView baodianListView;
    /**
     * Replaced as a whole by each first-page result; "more" pages are appended to it by the
     * handler, and the adapter is built on it.
     */
    private List<News> mNewsList = new ArrayList<News>();// 动态集合
    /**
     * Replaced by each gallery result; on a gallery error it is replaced only by a non-empty
     * cached list.
     */
    private List<BaoDianGallery> baodianGalleryList = new ArrayList<BaoDianGallery>();
    private ImageButton emptyImageButton;

    private ListViewNewsAdapter adapter;

    /**
     * Page number for the next "more" request. It is reset to 1 after a first-page rebuild (the
     * first page is requested as 0) and raised by each completed "more" request; e.g. after a
     * refresh the first scroll to the bottom asks for page 1, and its completion makes it 2.
     */
    private int pageIndex = 1;
    public String pageType;

    /**
     * True until showFocusGallery has attached the header holder to the list.
     */
    private boolean firstGet = true;
    private LinearLayout mGalleryHeaderHolder;

    /**
     * Set when the news half or the gallery half of a refresh has been stored; refershOrMore
     * clears both before a new refresh.
     */
    private boolean getNews = false;
    private boolean getGallery = false;

    /**
     * Cleared by each first-page or gallery completion and set back to true by the handler after a
     * full rebuild.
     */
    private boolean mIsFirstGetPhoto = true;

    public BaodianView(MainBaoDianActivity activity) {
        super(activity);
        this.mActivity = activity;
        // The layout is inflated into this view before init, so the findViewById calls there can
        // find the pull view, list and empty button.
        LayoutInflater.from(activity).inflate(R.layout.baodian_view, this, true);
        init();
    }

    public BaodianView(MainBaoDianActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.mActivity = activity;
        LayoutInflater.from(activity).inflate(R.layout.baodian_view, this, true);
        init();
    }

    private void init() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mainPatientManage_pull_refresh_view);
        baodianListView = (ListView) findViewById(R.id.baodian_view_listview);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        emptyImageButton = (ImageButton) findViewById(R.id.baodian_view_listview_empty_view);
        emptyImageButton.setOnClickListener(this);
        // Both the list area and the empty button start hidden; the handler shows one of them once
        // the first data is in.
        mPullToRefreshView.setVisibility(View.GONE);
        emptyImageButton.setVisibility(View.GONE);
        baodianListView.setOnItemClickListener(itemClickListener);
    }

    @SuppressLint("HandlerLeak")
    public Handler BaodianViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOADBAODIANDATASUCCESS) {

                // A single half does nothing here except hide the progress dialog. E.g. if the
                // news arrives first, getNews is true and getGallery false, so nothing is drawn
                // until the gallery callback posts its own message.
                if (getNews && getGallery) {

                    emptyImageButton.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    if (mNewsList != null && (mNewsList.size() > 0
                            || (baodianGalleryList != null && baodianGalleryList.size() > 0))) {
                        // The previous adapter is released before a new one is built on the
                        // current mNewsList. The gallery header is set before setAdapter.
                        recycleListNewsAdapter();
                        adapter = new ListViewNewsAdapter(mActivity, mNewsList);
                        if (baodianGalleryList != null && baodianGalleryList.size() > 0)
                            showFocusGallery(baodianGalleryList);
                        baodianListView.setAdapter(adapter);
                        mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
                        // After a rebuild the list holds page 0, so the next "more" request asks
                        // for page 1.
                        pageIndex = 1;
                    }

                    // With no news and no gallery items, the list is hidden and the empty button
                    // is shown; tapping it starts a new refresh through onClick.
                    if ((mNewsList == null || mNewsList.size() == 0)
                            && (baodianGalleryList == null || baodianGalleryList.size() == 0)) {
                        emptyImageButton.setVisibility(View.VISIBLE);
                        mPullToRefreshView.setVisibility(View.GONE);
                        UIHelper.showToast(mActivity, R.string.load_baodian_fail, Gravity.BOTTOM);
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }
                    // Cleared so that the next refresh again waits for both halves.
                    getGallery = false;
                    getNews = false;
                    mIsFirstGetPhoto = true;
                }

                mActivity.hideProgressDialog(false, false);
            } else if (msg.what == LOADLISTMOREFAIL) {
                mPullToRefreshView.onFooterRefreshComplete();
                UIHelper.showToast(mActivity, R.string.load_baodian_fail, Gravity.BOTTOM);
                mActivity.hideProgressDialog(false, false);
            } else if (msg.what == LOADLISTMORESUCCESS) {
                // The page comes as msg.obj and is added here on the main thread, just before the
                // adapter is notified, so no layout sees the list change unannounced.
                mNewsList.addAll((List<News>) msg.obj);
                // An empty page means there is no more data, so a toast is shown instead of a
                // redraw. pageIndex was already raised by the callback that sent this message.
                if (msg.obj != null && ((List<News>) msg.obj).size() > 0)
                    adapter.notifyDataSetChanged();
                else {
                    UIHelper.showToast(mActivity, R.string.no_more_data, Gravity.BOTTOM);
                }
                mPullToRefreshView.onFooterRefreshComplete();
            }

        }
    };

    /**
     * Finds the News stored as a tag, either on the clicked view itself when it is a TextView or
     * on its news_listitem_title child. Rows without a tag are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            News news = null;
            if (view instanceof TextView)
                news = (News) view.getTag();
            else {
                TextView news_listitem_title = (TextView) view.findViewById(R.id.news_listitem_title);
                news = (News) news_listitem_title.getTag();
            }
            if (news != null) {
                // The item carries pageType into the detail screen through the "news" extra.
                news.appType = pageType;
                Intent intent = new Intent(mActivity, BaodianNewsDetail.class);
                intent.putExtra("news", news);
                mActivity.startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
            }
        }
    };

    /**
     * 加载焦点图片
     */
    public void showFocusGallery(final List<BaoDianGallery> galleryList) {
        // A new header view is inflated on each call. The early return comes after this step, so
        // an empty list leaves any header already shown in place.
        View headerGalleryView = LayoutInflater.from(mActivity).inflate(R.layout.baodian_gallery, null);
        final GalleryFlow galleryView = (GalleryFlow) headerGalleryView.findViewById(R.id.gallery_flow);
        final TextView galleryText = (TextView) headerGalleryView.findViewById(R.id.title);
        if (galleryView == null || galleryList == null || galleryList.size() == 0)
            return;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The screen width in pixels is passed to ImageGalleryAdapter.
        int width = wm.getDefaultDisplay().getWidth();

        ImageGalleryAdapter adapter = new ImageGalleryAdapter(mActivity, galleryView, galleryList, width);
        galleryView.setAdapter(adapter);
        // The listeners below map positions back to images by modulo. With 4 images, position 300
        // shows index 0 and position 303 shows index 3, so the gallery can scroll either way from
        // its start.
        galleryView.setSelection(300);
        galleryView.setGravity(Gravity.CENTER);
        galleryView.setSpacing(10);
        final LinearLayout imagePagerLayout = (LinearLayout) headerGalleryView.findViewById(R.id.imagePagerLayout);
        // One dot ImageView per gallery item, added in order, so child i of imagePagerLayout
        // stands for image i.
        for (int i = 0; i < galleryList.size(); i++) {
            ImageView view = new ImageView(mActivity);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            p.leftMargin = 10;
            view.setLayoutParams(p);
            imagePagerLayout.addView(view);
        }

        galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Highlights only the dot at selectIndex and shows that item's description; all
                // other dots get the default drawable.
                int selectIndex = position % galleryList.size();
                BaoDianGallery gallery = galleryList.get(selectIndex);
                for (int i = 0; i < galleryList.size(); i++) {
                    ImageView pagerView = (ImageView) imagePagerLayout.getChildAt(i);
                    if (i == selectIndex) {// 选中
                        pagerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gallery_circle_selected));
                        galleryText.setText(gallery.getDescription());
                    } else {
                        pagerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gallery_circle_default));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtilBase.LogD("onNothingSelected", "onNothingSelected");
            }
        });

        galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int selectIndex = position % galleryList.size();
                BaoDianGallery gallery = galleryList.get(selectIndex);
                // A gallery tap opens the detail screen with a News that holds only the gallery
                // item's id and pageType.
                News news = new News();
                news.id = gallery.getId();
                news.appType = pageType;
                Intent intent = new Intent(mActivity, BaodianNewsDetail.class);
                intent.putExtra("news", news);
                mActivity.startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
            }
        });

        // Only the first call attaches a header holder; later calls swap the gallery inside it, so
        // repeated refreshes do not stack several gallery headers.
        if (baodianListView != null && firstGet) {
            mGalleryHeaderHolder = new LinearLayout(mActivity);
            baodianListView.addHeaderView(mGalleryHeaderHolder);
            firstGet = false;
        }
        if (mGalleryHeaderHolder != null) {
            mGalleryHeaderHolder.removeAllViews();
            mGalleryHeaderHolder.addView(headerGalleryView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 回收列表适配器
     */
    private void recycleListNewsAdapter() {
        // Once a header is added, ListView wraps its adapter in a HeaderViewListAdapter, so the
        // adapter is unwrapped first. Only a ListViewNewsAdapter is recycled, and then the list is
        // detached from it.
        ListAdapter adapter = baodianListView.getAdapter();
        if (adapter != null && adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter != null && adapter instanceof ListViewNewsAdapter) {
            ((ListViewNewsAdapter) adapter).recycle();
            baodianListView.setAdapter(null);
        }
    }

    @Override
    public void RequestComplete(Object object, Object data) {
        WebApiBase.RequestContext requestContext = (WebApiBase.RequestContext) object;
        String requestFlag = (String) requestContext.getObjFlag();
        // The "cache" value set on the request chooses the source: true reads the saved file for
        // the URL, false uses the reply bytes.
        boolean isNeedCache = (Boolean) requestContext.getValue("cache");
        Message msg = new Message();

        if ((!requestFlag.equals(REQUEST_BAODIAN) && !requestFlag.equals(REQUEST_BAODIAN_GALLERY))
                || !mIsFirstGetPhoto || !isNeedCache) {

        }

        if (requestFlag.equals(REQUEST_BAODIAN)) {
            // When data comes fresh from the network, the image URLs of the current items are
            // evicted from ImageLoader's memory cache, so those images must be loaded again.
            if (!isNeedCache && mNewsList.size() > 0 && mNewsList != null) {
                for (int i = 0; i < mNewsList.size(); i++) {
                    ImageLoader.getInstance().mMemoryCache.remove(mNewsList.get(i).getImage()); // 删掉一个图片的内存
                }
            }

            mIsFirstGetPhoto = false;
            msg.what = LOADBAODIANDATASUCCESS;
        } else if (requestFlag.equals(REQUEST_BAODIAN_MORE)) {
            msg.what = LOADLISTMORESUCCESS;
            pageIndex++;
        } else if (requestFlag.equals(REQUEST_BAODIAN_GALLERY)) {
            if (!isNeedCache && baodianGalleryList.size() > 0 && baodianGalleryList != null) {
                for (int i = 0; i < baodianGalleryList.size(); i++) {
                    ImageLoader.getInstance().mMemoryCache.remove(baodianGalleryList.get(i).getPath()); // 删掉一个图片的内存
                }
            }

            mIsFirstGetPhoto = false;
            msg.what = LOADBAODIANDATASUCCESS;
        }

        // The cache branch parses the saved file. The network branch first saves the reply,
        // encrypted, and then parses the reply bytes.
        if (isNeedCache) {
            if (requestFlag.equals(REQUEST_BAODIAN)) {
                NewsList listNews = getNewsListByUrl(requestContext.getUrl());
                mNewsList = listNews.getNewslist();
                getNews = true;
            } else if (requestFlag.equals(REQUEST_BAODIAN_MORE)) {
                NewsList listNews = getNewsListByUrl(requestContext.getUrl());
                msg.obj = listNews.getNewslist();
            } else if (requestFlag.equals(REQUEST_BAODIAN_GALLERY)) {
                baodianGalleryList = getGalleryListByUrl(requestContext.getUrl());
                getGallery = true;
            }
        } else {
            byte[] dataByte = (byte[]) data;
            String dataString = StringUtilBase.bytesToString(dataByte);
            String encryptStr = StringEncode.encrypt(dataString);
            byte[] encryptByte = encryptStr.getBytes();
            // The file name is the MD5 of the request URL, the same key that getNewsListByUrl and
            // getGalleryListByUrl read. A later cached or failed request for the same URL
            // therefore finds this reply.
            FileUtilBase.saveFile(SdLocal.getJsonUrlPath(MD5UtilBase.getMd5(requestContext.getUrl())), encryptByte,
                    false); // 保存Json

            // Control characters are stripped only before parsing; the saved file keeps the reply
            // text as it came.
            String jsonString = StringUtilBase.bytesToString(dataByte).replaceAll("\\p{Cntrl}", "");// 除去非法字符
            InputStream ins = new ByteArrayInputStream(jsonString.getBytes());
            if (requestFlag.equals(REQUEST_BAODIAN)) {
                NewsList listNews = NewsList.parse(ins);
                mNewsList = listNews.getNewslist();
                getNews = true;
            } else if (requestFlag.equals(REQUEST_BAODIAN_MORE)) {
                NewsList listNews = NewsList.parse(ins);
                msg.obj = listNews.getNewslist();
            } else if (requestFlag.equals(REQUEST_BAODIAN_GALLERY)) {
                baodianGalleryList = BaoDianGallery.parse(ins);
                getGallery = true;
            }
        }

        // For a "more" request, msg.obj holds the new page, which the handler appends.
        BaodianViewHandler.sendMessage(msg);
    }

    @Override
    public void RequestError(Object object, int errorCode, String errorMessage) {
        // 请求出错
        WebApiBase.RequestContext requestContext = (WebApiBase.RequestContext) object;
        // Errors fall back to the file saved for the same URL, so the user sees older data instead
        // of nothing.
        String requestFlag = (String) requestContext.getObjFlag();
        Message msg = new Message();

        if (requestFlag.equals(REQUEST_BAODIAN) || requestFlag.equals(REQUEST_BAODIAN_MORE)) {
            NewsList list = getNewsListByUrl(requestContext.getUrl());

            // With no cached news, a failed refresh still sets getNews, so the handler does not
            // wait for this half forever. mNewsList keeps its earlier items.
            if (list == null || list.getNewslist().size() <= 0) {// 没缓存数据
                if (requestFlag.equals(REQUEST_BAODIAN)) {
                    msg.what = LOADBAODIANDATASUCCESS;
                    getNews = true;
                }

                if (requestFlag.equals(REQUEST_BAODIAN_MORE)) {
                    msg.what = LOADLISTMOREFAIL;
                }
            } else {
                // With a cached copy, a failed refresh replaces mNewsList with it, and a failed
                // "more" is treated as a success. For example, a failure on page 2 with a saved
                // page 2 appends that page and raises pageIndex to 3.
                if (requestFlag.equals(REQUEST_BAODIAN)) {
                    msg.what = LOADBAODIANDATASUCCESS;
                    mNewsList = list.getNewslist();
                    getNews = true;
                } else if (requestFlag.equals(REQUEST_BAODIAN_MORE)) {
                    msg.what = LOADLISTMORESUCCESS;
                    pageIndex++;
                    msg.obj = list.getNewslist();
                }
            }
        } else if (requestFlag.equals(REQUEST_BAODIAN_GALLERY)) {
            // A gallery error always counts as arrived. The list is replaced only when the cached
            // copy is non-empty.
            getGallery = true;
            msg.what = LOADBAODIANDATASUCCESS;
            List<BaoDianGallery> list = getGalleryListByUrl(requestContext.getUrl());
            if (list != null && list.size() > 0) {
                baodianGalleryList = list;
            }
        }

        BaodianViewHandler.sendMessage(msg);
    }

    /**
     * 获取缓存数据
     */
    private NewsList getNewsListByUrl(String url) {
        // Reads the file for this URL, decrypts it and parses it. It returns null when the
        // decrypted text is empty.
        String jsonPath = SdLocal.getJsonUrlPath(MD5UtilBase.getMd5(url));
        String jsonString = StringUtilBase.getJsonDataTxt(jsonPath);
        String dencryptStr = StringEncode.decrypt(jsonString);
        NewsList newsList = null;
        if (!StringUtilBase.stringIsEmpty(dencryptStr)) {
            InputStream ins = new ByteArrayInputStream(dencryptStr.getBytes());
            newsList = NewsList.parse(ins);
        }
        return newsList;
    }

    /**
     * 获取缓存数据
     */
    private List<BaoDianGallery> getGalleryListByUrl(String url) {
        // Works the same way as getNewsListByUrl but parses gallery items. It returns null when
        // the decrypted text is empty.
        String jsonPath = SdLocal.getJsonUrlPath(MD5UtilBase.getMd5(url));
        String jsonString = StringUtilBase.getJsonDataTxt(jsonPath);
        String dencryptStr = StringEncode.decrypt(jsonString);
        List<BaoDianGallery> galleryList = null;
        if (!StringUtilBase.stringIsEmpty(dencryptStr)) {
            InputStream ins = new ByteArrayInputStream(dencryptStr.getBytes());

            galleryList = BaoDianGallery.parse(ins);
        }
        return galleryList;
    }

    /**
     * 检查网络后下拉刷新或者加载更多
     */
    public void onRefreshOrMore(boolean isRefresh) {
        // Without a network, only the spinner that is running is stopped and a toast is shown.
        // With a network, the fetch always skips the cache.
        if (!Reachability.checkNetwork(mActivity)) {// 无网络
            if (isRefresh) {
                mPullToRefreshView.onHeaderRefreshComplete();
                UIHelper.showToast(mActivity, R.string.check_network_msg, Gravity.BOTTOM);
            } else {
                mPullToRefreshView.onFooterRefreshComplete();
                UIHelper.showToast(mActivity, R.string.check_network_msg, Gravity.BOTTOM);
            }
        } else {
            refershOrMore(isRefresh, false);
        }
    }

    /**
     * 下拉刷新或者加载更多
     */
    public void refershOrMore(boolean isRefresh, boolean isNeedCache) {
        // A refresh clears both arrival flags and starts the news page 0 and gallery requests side
        // by side; the handler redraws when both callbacks have posted. Passing isNeedCache true
        // makes the callbacks read the saved files.
        if (isRefresh) {
            getNews = false;
            getGallery = false;
            WebApi.getBaodianNewsList(this, pageType, 0, isNeedCache, REQUEST_BAODIAN);
            WebApi.getBaodianNewsGallery(this, pageType, isNeedCache, REQUEST_BAODIAN_GALLERY);
        } else
            WebApi.getBaodianNewsList(this, pageType, pageIndex, isNeedCache, REQUEST_BAODIAN_MORE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.baodian_view_listview_empty_view:
                // The progress dialog shown here is hidden by the handler when the
                // LOADBAODIANDATASUCCESS message for the refresh arrives.
                this.mActivity.showProgressDialog(false);
                refershOrMore(true, false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Scrolling past the bottom loads the next page at pageIndex.
        onRefreshOrMore(false);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling down at the top reloads both page 0 and the gallery.
        onRefreshOrMore(true);
    }

}
