/*
 * Drives the health home screen: it wires the tiles and top bar to other activities, fetches a
 * banner gallery and a news list, and shows them. initBanner sends both requests with this
 * fragment as the callback. RequestComplete tells the replies apart by their request tag and posts
 * the raw bytes to mHandler. The handler parses them and refills mCommonList for the banner or
 * mList for the news list. The list adapter is built once over mList, so each refresh edits that
 * same list in place and then notifies the adapter. Taps on the report, data, profile and message
 * tiles, and on the top bar's right text, first check the login state.
 */
package com.zalvilix.app360.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.AccountActivity;
import com.zalvilix.app360.AccountInfoActivity;
import com.zalvilix.app360.BaodianNewsDetail;
import com.zalvilix.app360.DataActivity;
import com.zalvilix.app360.BloodReportActivity;
import com.zalvilix.app360.MainBaoDianActivity;
import com.zalvilix.app360.MainMessageActivity;
import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.adapter.CommonObjectAdapter.CommonAdapterCallBack;
import com.zalvilix.app360.adapter.ImageGalleryAdapter2;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.BaoDianGallery;
import com.zalvilix.app360.data.net.News;
import com.zalvilix.app360.data.net.NewsList;
import com.zalvilix.app360.ui.view.CommonBannerView;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.widget.GalleryFlow;
import com.zalvilix.app360.widget.MyListView;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360.widget.TopBar.OnTopbarRightTextViewListener;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.WebApiBase.RequestContext;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/***
 * 首页-健康fragment
 */
public class IndexFragmentHealthy extends BaseFragment implements AsyncRequest,
		OnClickListener,OnTopbarRightTextViewListener {
	private LayoutInflater inflater;
	/**
	 * Host layout, looked up in the activity's view tree, that showFocusGallery2 appends its
	 * gallery header to.
	 */
	private LinearLayout infoLayout;
	/**
	 * What codes for mHandler: MSG_GET_BANNER_SUCCESS carries the gallery reply bytes and
	 * MSG_GET_BAODIAN_LIST_SUCCESS carries the news list reply bytes.
	 */
	private final int MSG_GET_BANNER_SUCCESS = 10;
	private final int MSG_GET_BANNER_FAIL = 11;
	private static final int MSG_GET_BAODIAN_LIST_SUCCESS = 100;

	/**
	 * Each banner reply replaces this with a newly parsed list rather than adding to it.
	 */
	private List<BaoDianGallery> baodianGalleryList = new ArrayList<BaoDianGallery>();
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	/**
	 * Request tags are passed to WebApi and come back as the request's objFlag, where
	 * RequestComplete compares them with equals to pick the handler message.
	 */
	private static final String REQUEST_BAODIAN_GALLERY = "request_baodian_gallery";
	/**
	 * Category sent with both requests; it is also stamped as appType on every News opened from
	 * the list or the gallery.
	 */
	public String pageType = "encyclopedia";
	/**
	 * Full parsed news list; only the part copied into mList is displayed.
	 */
	private List<News> mNewsList = new ArrayList<News>();
	private CommonObjectAdapter commonObjectAdapter;
	private MyListView listView;
	private CommonBannerView mCommonBannerView;
	/**
	 * Backing list of commonObjectAdapter. The adapter holds this reference, so updates must clear
	 * and refill it rather than assign a new list.
	 */
	private ArrayList<Object> mList = new ArrayList<Object>();
	/**
	 * Handed to the banner view when the views are set up and refilled when the gallery reply
	 * arrives.
	 */
	private ArrayList<Object> mCommonList = new ArrayList<Object>();
	private static final String REQUEST_BAODIAN="request_baodian";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container is passed only for layout parameters; attachToRoot false leaves attaching
		// to the fragment manager.
		return inflater.inflate(R.layout.index_fragment_healthy, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up through getActivity().findViewById, so they must already be in the
		// activity's hierarchy; this callback runs after onCreateView has returned the inflated
		// layout.
		super.onActivityCreated(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		infoLayout = (LinearLayout) getActivity().findViewById(
				R.id.fragment_add_view);
		// The shared ImageLoader is initialised with the default configuration, and rows load
		// through options that cache on disc.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheOnDisc().build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		TopBar topbar=(TopBar) getActivity().findViewById( R.id.health_TopBar);
		topbar.setOnTopbarRightTextViewListener(this);
		topbar.setTopbarTitle("健康中心");
		getActivity().findViewById( R.id.index_fragment_health_report_layout).setOnClickListener(this);
		getActivity().findViewById( R.id.index_fragment_health_data_layout).setOnClickListener(this);
		
		getActivity().findViewById( R.id.animation_relayout_health_eat).setOnClickListener(this);
		getActivity().findViewById( R.id.animation_relayout_health_sport).setOnClickListener(this);
		getActivity().findViewById( R.id.animation_relayout_health_pedia).setOnClickListener(this);
		getActivity().findViewById( R.id.animation_relayout_health_dangan).setOnClickListener(this);
		getActivity().findViewById( R.id.animation_relayout_health_message).setOnClickListener(this);
		
		mCommonBannerView=(CommonBannerView) getActivity().findViewById( R.id.index_healthy_viewpager_banner);
		// The banner starts with the still-empty list; the gallery reply later fills it.
		mCommonBannerView.addDate(mCommonList);
		listView=(MyListView) getActivity().findViewById( R.id.index_health_listview);
		listView.setFocusable(false);
        
		// Must follow the listView lookup, because initListView sets the adapter and click
		// listener on it.
		initListView();
	}
	
	/**
	 * Sends both requests; their replies come back asynchronously through RequestComplete or
	 * RequestError on this fragment.
	 */
	public void initBanner(){
		WebApi.getBaodianNewsGallery(this, pageType, false, REQUEST_BAODIAN_GALLERY);
		WebApi.getBaodianNewsList(this, pageType, 0, false, REQUEST_BAODIAN);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The null check covers lifecycle calls that arrive before onActivityCreated has assigned
		// the banner view.
		if(mCommonBannerView!=null){
			mCommonBannerView.myOnStop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mCommonBannerView!=null){
			mCommonBannerView.myOnResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if(mCommonBannerView!=null){
			mCommonBannerView.myOnPause();
		}
		
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment. Posting
	 * the replies here lets the parsing and view updates run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
		case MSG_GET_BANNER_SUCCESS:
			// Cleared before parsing so a repeated reply replaces the old banner items instead of
			// adding to them.
			mCommonList.clear();
			byte[] dataByte = (byte[]) msg.obj;
			// Control characters (\p{Cntrl}) are stripped from the decoded text before it is
			// turned back into bytes with the default charset and parsed.
			String result = StringUtilBase.bytesToString(dataByte)
					.replaceAll("\\p{Cntrl}", "");
			InputStream is = new ByteArrayInputStream(result.getBytes());
			baodianGalleryList = BaoDianGallery
					.parse(is);
			// If the parse is empty, the list stays cleared and addDate is not called again.
			if(baodianGalleryList.size()>0){
				for(int i=0;i<baodianGalleryList.size();i++){
					mCommonList.add(baodianGalleryList.get(i));
				}
				mCommonBannerView.addDate(mCommonList);
			}
			break;
		case MSG_GET_BAODIAN_LIST_SUCCESS:
			byte[] dataByte2 = (byte[]) msg.obj;
			String result2 = StringUtilBase.bytesToString(dataByte2)
					.replaceAll("\\p{Cntrl}", "");
			InputStream is2 = new ByteArrayInputStream(result2.getBytes());
			NewsList newsList = NewsList.parse(is2);
			// getNewslist may return null; the check below sends both null and empty to the
			// no-data branch.
			mNewsList = newsList.getNewslist();
			if (mNewsList != null && mNewsList.size() > 0) {
				findViewById(R.id.news_list_no_data).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// More than eight news items shows the first eight. Eight or fewer show every item.
				if(mNewsList.size()>8){
					// Both branches clear mList first, so items from an earlier reply are not
					// kept.
					mList.clear();
					for(int i=0;i<8;i++){
						mList.add(mNewsList.get(i));
					}
					commonObjectAdapter.notifyDataSetChanged();
				}else{
					mList.clear();
					mList.addAll(mNewsList);
					commonObjectAdapter.notifyDataSetChanged();
				}
			}else{
				// With no news, the placeholder view is shown and the list is hidden.
				findViewById(R.id.news_list_no_data).setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		}
		}
	};
 
	/**
	 * Gets the clicked News from the tag that getItemView sets on the title TextView. If the
	 * clicked view is a bare TextView, its own tag is used; otherwise the title child is looked
	 * up. With no tag, the click does nothing.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			News news;
			if (view instanceof TextView) {
				news = (News) view.getTag();
			} else {
				TextView tv = ((TextView) view
						.findViewById(R.id.news_listitem_title));
				news = (News) tv.getTag();
			}
			if (news != null) {
				// Sets the field on the News object stored in mList itself before passing it to
				// the detail screen.
				news.appType = pageType;
				Intent intent = new Intent(getActivity(),
						BaodianNewsDetail.class);
				intent.putExtra("news", news);
				startActivity(intent);
			}
		}
	};


	/**
	 * The adapter's callback builds each row with the view-holder pattern. A recycled convertView
	 * carries its ListItemView in its tag, so the child views are looked up only once per inflated
	 * row.
	 */
	private void initListView() {
		
		commonObjectAdapter=new CommonObjectAdapter(mList);
		commonObjectAdapter.setCommonAdapterCallBack(new CommonAdapterCallBack() {
			
			@Override
			public View getItemView(List<Object> data, int position, View convertView,
					ViewGroup parent) {
				ListItemView listItemView;
				if (convertView == null) {
					listItemView = new ListItemView();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.news_listitem, null);
					listItemView.isheader = false;
					listItemView.title = (TextView) convertView.findViewById(R.id.news_listitem_title);
					listItemView.summary = (TextView) convertView.findViewById(R.id.news_listitem_sum_text);
					listItemView.author = (TextView) convertView.findViewById(R.id.news_listitem_author);
					listItemView.count = (TextView) convertView.findViewById(R.id.news_listitem_commentCount);
					listItemView.date = (TextView) convertView.findViewById(R.id.news_listitem_date);
					listItemView.flag = (ImageView) convertView.findViewById(R.id.news_listitem_flag);
					listItemView.iv = (ImageView) convertView.findViewById(R.id.news_listitem_sum_image);
					convertView.setTag(listItemView);
				} else {
					listItemView = (ListItemView) convertView.getTag();
				}
				// Reads the item from mList rather than from the data argument; both refer to the
				// adapter's list.
				News news = (News) mList.get(position);
				listItemView.title.setText(news.getTitle());
				listItemView.summary.setText(news.getIntroduction());
				// The tag on the title is what itemClickListener reads back to open the detail
				// screen.
				listItemView.title.setTag(news);
				listItemView.author.setText(news.getAuthor());
				listItemView.date.setText(DateUtilBase.friendly_time(news.getPubDate()));
				// Concatenating with an empty string turns the count into text before setText.
				listItemView.count.setText("" + news.getCommentCount());
				listItemView.flag.setVisibility(View.VISIBLE);
				String md5Url=MD5UtilBase.getMd5(news.getImage());
				SdLocal.getNewsIconPath(md5Url);
				// Loads the image asynchronously from its URL into the row's ImageView. A recycled
				// row gets a new request for its new item.
				imageLoader.displayImage(news.getImage(), listItemView.iv,options);
				return convertView;
			}
			class ListItemView {
				public TextView title;
				public TextView summary;	
				public TextView author;
				public TextView count;
				public TextView date;
				public ImageView flag;
				public ImageView iv;	
				public boolean isheader;
			}
		});
		listView.setAdapter(commonObjectAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_fragment_health_report_layout:
			if(LoginUtil.checkIsLogin(getActivity())){
				Intent intent=new Intent(getActivity(),BloodReportActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(),AccountActivity.class);
				intent.putExtra("isBack", false);
				startActivity(intent);
			}
			break;
		case R.id.index_fragment_health_data_layout:
			if(LoginUtil.checkIsLogin(getActivity())){
				Intent intent=new Intent(getActivity(),DataActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(),AccountActivity.class);
				intent.putExtra("isBack", false);
				startActivity(intent);
			}
			break;
		case R.id.animation_relayout_health_dangan:
			if(LoginUtil.checkIsLogin(getActivity())){
				Intent intent=new Intent(getActivity(),AccountInfoActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(),AccountActivity.class);
				intent.putExtra("isBack", false);
				startActivity(intent);
			}
			break;
		case R.id.animation_relayout_health_message:
			if(LoginUtil.checkIsLogin(getActivity())){
				Intent intent=new Intent(getActivity(),MainMessageActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(),AccountActivity.class);
				intent.putExtra("isBack", false);
				startActivity(intent);
			}
			break;
		case R.id.animation_relayout_health_eat:
			Intent intent = new Intent(getActivity(),
					MainBaoDianActivity.class);
			intent.putExtra("item", 0);
			startActivity(intent);
			break;
		case R.id.animation_relayout_health_sport:
			Intent intent2 = new Intent(getActivity(),
					MainBaoDianActivity.class);
			intent2.putExtra("item", 1);
			startActivity(intent2);
			break;
		case R.id.animation_relayout_health_pedia:
			Intent intent3 = new Intent(getActivity(),
					MainBaoDianActivity.class);
			intent3.putExtra("item", 2);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void RequestComplete(Object object, Object data) {
		hideProgressDialog(false, false);
		RequestContext request = (RequestContext) object;
		String flag = (String) request.getObjFlag();
		if (flag.equals(REQUEST_BAODIAN_GALLERY)) {
			mHandler.obtainMessage(MSG_GET_BANNER_SUCCESS, data).sendToTarget();
		}
		if (flag.equals(REQUEST_BAODIAN)) {
			mHandler.obtainMessage(MSG_GET_BAODIAN_LIST_SUCCESS, data).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		hideProgressDialog(false, false);
	}

	/**
	 * Builds a gallery header and adds it to infoLayout. It does nothing when the gallery view is
	 * missing or the list is null or empty, so the modulo below never divides by zero.
	 */
	private void showFocusGallery2(List<BaoDianGallery> galleryList,
			Context context) {
		View headerGalleryView = LayoutInflater.from(getActivity()).inflate(
				R.layout.baodian_gallery, null);
		final GalleryFlow galleryView = (GalleryFlow) headerGalleryView
				.findViewById(R.id.gallery_flow);
		final TextView galleryText = (TextView) headerGalleryView
				.findViewById(R.id.title);
		if (galleryView != null && galleryList != null && galleryList.size() > 0) 
		{
			// 宽等于手机屏幕的宽
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// The screen width from the default display is passed to the adapter.
			int width = wm.getDefaultDisplay().getWidth();
			final ImageGalleryAdapter2 adapter = new ImageGalleryAdapter2(
					getActivity(), galleryView, galleryList, width);
			galleryView.setAdapter(adapter);
			// 设置快速 滚动循环体.
			galleryView.setSelection(300);
			// 居中
			galleryView.setGravity(Gravity.CENTER);
			// 图片间间距
			galleryView.setSpacing(10);
			final LinearLayout imagePagerLayout = (LinearLayout) headerGalleryView
					.findViewById(R.id.imagePagerLayout);
			// One indicator ImageView is added per gallery item, so child i of imagePagerLayout
			// matches gallery index i.
			for (int i = 0; i < galleryList.size(); i++) {
				ImageView view = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 10;
				view.setLayoutParams(params);
				imagePagerLayout.addView(view);
			}
			galleryView.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Maps the gallery position back to a real item. For example, with 5 items,
					// position 303 gives 303 % 5 = 3, the fourth item.
					int selectIndex = position % galleryList.size();
					BaoDianGallery galleryObj = galleryList.get(selectIndex);
					// Only the indicator at selectIndex gets the selected drawable and sets the
					// caption to its description; all the others reset to the default drawable.
					for (int i = 0; i < galleryList.size(); i++) {
						ImageView pagerView = (ImageView) imagePagerLayout
								.getChildAt(i);
						if (i == selectIndex) {
							pagerView
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.gallery_circle_selected));
							galleryText
									.setText(galleryObj.getDescription());
						} else {
							pagerView
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.gallery_circle_default));
						}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) { // 什么都不选中.
					LogUtilBase.LogD("onNothingSelected", "onNothingSelected");
				}
			});
			galleryView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int selectIndex = position % galleryList.size();
					BaoDianGallery galleryObj = galleryList.get(selectIndex);
					// Copies the gallery fields into a new News so the detail screen receives the
					// same "news" extra that a list click sends.
					News entity = new News();
					entity.setId(galleryObj.getId());
					entity.setTitle(galleryObj.getDescription());
					entity.setImage(galleryObj.getPath());
					entity.setPubDate(galleryObj.getPubDate());
					entity.setAuthor(galleryObj.getAuthor());
					entity.setIntroduction(galleryObj.getIntroduction());
					entity.appType = pageType;
					Intent intent = new Intent(getActivity(),
							BaodianNewsDetail.class);
					intent.putExtra("news", entity);
					getActivity().startActivity(intent);
				}
			});
			infoLayout.addView(headerGalleryView);
		}
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		if (LoginUtil.checkIsLogin(getActivity())) {
			Intent intent = new Intent(getActivity(),
					MainMessageActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),
					AccountActivity.class);
			intent.putExtra("isBack", false);
			startActivity(intent);
		}
	}
}
