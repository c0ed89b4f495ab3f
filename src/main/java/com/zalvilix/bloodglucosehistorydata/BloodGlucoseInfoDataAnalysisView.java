/*
 * Shows blood-glucose statistics as a grid of cells. setData takes an ordered map whose keys are
 * column headers and whose lists are the column values, flattens it column by column, transposes
 * it into row order in the shared datas array, then sets the GridView column count and refreshes
 * the adapter. The adapter reads datas and columnNum to build each cell, styles the first row as a
 * header, and turns entries prefixed with REG into small colour squares. onMeasure offers an
 * almost unbounded height so all rows can be laid out.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 血糖数据查询界面 血糖统计数据自定义view
 */
public class BloodGlucoseInfoDataAnalysisView extends LinearLayout {
	private Context mContext;
	// test
	private String TAG = "BloodGlucoseInfoDataAnalysisView--";
	// test
	private String[] datas;
	/**
	 * Equals the number of map entries given to setData; getView uses it to decide which positions
	 * belong to the header row.
	 */
	private int columnNum = 0;
	// 位置0的getView被连续调用的次数
	private int mCount = 0;

	public BloodGlucoseInfoDataAnalysisView(Context context) {
		super(context);
		init(context);
	}

	public BloodGlucoseInfoDataAnalysisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BloodGlucoseInfoDataAnalysisView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private MyAdapter mAdapter = null;
	private GridView gridView;

	/**
	 * 初始化布局
	 */
	private void init(Context context) {
		// Inflates the layout into this view and binds the adapter, which holds no data until
		// setData is called.
		mContext = context;
		LayoutInflater.from(context).inflate(
				R.layout.bloodglucose_info_analysis_view, this);
		gridView = (GridView) findViewById(R.id.grid_view_analysis);
		mAdapter = new MyAdapter();
		gridView.setAdapter(mAdapter);
	}

	/**
	 * 网格数据适配器
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas == null ? 0 : datas.length;
		}

		@Override
		public Object getItem(int position) {
			return datas[position];
		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Consecutive requests for position 0 raise the count, and any other position resets
			// it to 0, so the branch below only returns a passed-in view while position 0 is asked
			// for repeatedly.
			if (position == 0) {
				// test
				mCount++;
			} else {
				mCount = 0;
			}
			// From the second consecutive call for position 0 onward, a passed-in convertView is
			// returned as is; without one, a new cell is built.
			if (mCount > 1 && convertView != null) {
				// test
				Log.e(TAG, "temp getView--position" + position);
			} else {
				// Each cell is a new centred LinearLayout filling the column width, with a fixed
				// height from PublicTools.dip2px(38f); the content below is added as its only
				// child.
				convertView = new LinearLayout(mContext);
				int height = PublicTools.dip2px(mContext, 38f);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, height);
				convertView.setLayoutParams(lp);
				convertView.setBackgroundColor(Color.WHITE);
				((LinearLayout) convertView).setGravity(Gravity.CENTER);
				// After the REG prefix comes a decimal int used directly as an ARGB colour, e.g.
				// "REG-1" paints the square with -1; a suffix that is not a number makes
				// Integer.parseInt throw NumberFormatException.
				if (datas[position].startsWith("REG")) {
					// 类型
					ImageView iv = new ImageView(mContext);
					int size = PublicTools.dip2px(mContext, 10f);
					String color = datas[position].substring(3);
					Log.e(TAG,
							"color=="
									+ color
									+ "==="
									+ mContext.getResources().getColor(
											R.color.blue));
					Log.e(TAG, "color==" + Integer.parseInt(color));
					iv.setBackgroundColor(Integer.parseInt(color));
					LinearLayout.LayoutParams paramsIv = new LinearLayout.LayoutParams(
							size, size);
					((LinearLayout) convertView).addView(iv, paramsIv);
				} else {
					// 普通的数据显示
					TextView tvContent = new TextView(mContext);
					tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					tvContent.setGravity(Gravity.CENTER);
					// Positions 0 to columnNum-1 form the first row, which setData fills with the
					// map keys, so they get header colours; with 3 columns, positions 0, 1 and 2
					// are headers.
					if (position <= columnNum - 1) {
						// 文本字体颜色
						tvContent.setTextColor(mContext.getResources()
								.getColor(R.color.color_gray_light));
						// 背景
						tvContent.setBackgroundColor(mContext.getResources()
								.getColor(R.color.color_light_grey));
					} else {
						tvContent
								.setTextColor(mContext
										.getResources()
										.getColor(
												R.color.color_bloodglucose_data_detail_item_content));
						// 背景
						tvContent.setBackgroundColor(Color.WHITE);
					}
					tvContent.setText(datas[position]);
					LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					((LinearLayout) convertView).addView(tvContent, paramsTv);
				}
			}
			return convertView;
		}
	}

	/**
	 * 重写onMeasure数据的显示
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 重写onMeasure
		int mExpandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Measures with AT_MOST and a very large height so the grid can report the height of all
		// its rows instead of being limited by the parent; shifting by 2 keeps the size within the
		// bits a MeasureSpec reserves for it.
		super.onMeasure(widthMeasureSpec, mExpandSpec);
	}

	/**
	 * 获取到的数据，加载 数据
	 */
	public void setData(LinkedHashMap<String, List<String>> dataMap) {
		// 数据的解析显示
		List<String> tmpListForaLLDatas = new ArrayList<String>();
		/*
		 * 1、遍历加入 2、设定列数 3、遍历显示
		 */
		// 列数
		columnNum = dataMap.size();
		// 加入相应第一列数据
		for (Map.Entry<String, List<String>> map : dataMap.entrySet()) {
			// 第一列的总数据
			tmpListForaLLDatas.add(map.getKey());
			// 后面正常顺序显示的数据
			for (String value : map.getValue()) {
				// A column is stored as its key followed by its values, so after transposition the
				// keys become the first row; LinkedHashMap keeps insertion order, which becomes
				// left-to-right column order.
				tmpListForaLLDatas.add(value);
			}
		}
		// 将list<String> 转化为 String[]
		datas = covertList(tmpListForaLLDatas);
		// Runs only after datas and columnNum are both updated, because notifyDataSetChanged makes
		// the adapter read them again.
		setView();
	}

	/**
	 * 将按列排列的数据转换为按行排列
	 * 
	 * @param tempListForaLLDatas
	 */
	private String[] covertList(List<String> tempListForaLLDatas) {
		// Transposes column-major input into row-major output: item i*rowNum+j (column i, row j)
		// goes to columnNum*j+i. With two columns [A,a1,a2,B,b1,b2], rowNum is 3 and the result is
		// [A,B,a1,b1,a2,b2]. Every column list is expected to have the same length, since rowNum
		// uses integer division.
		String[] datasTmp = new String[tempListForaLLDatas.size()];
		// No columns means the map and the list were empty, so the empty array is returned before
		// dividing by columnNum.
		if (columnNum == 0) {
			return datasTmp;
		}
		// 行数为总数据/总列数
		int rowNum = tempListForaLLDatas.size() / columnNum;
		// 填充新数据
		for (int i = 0; i < columnNum; i++) {
			for (int j = 0; j < rowNum; j++) {
				datasTmp[columnNum * j + i] = tempListForaLLDatas.get(i
						* rowNum + j);
			}
		}
		return datasTmp;
	}

	/**
	 * 列数，数据的设置
	 */
	private void setView() {
		gridView.setNumColumns(columnNum);
		mAdapter.notifyDataSetChanged();
	}
}
