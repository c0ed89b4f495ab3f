/*
 * Lists cities grouped by the sort key nameSort, showing a header with the key above the first
 * city of each group, and returns the chosen city name to the calling screen. The constructor
 * scans the list once, recording in alphaIndexer the index where each new nameSort begins and
 * placing that key at the same index in sections. getView repeats the same comparison with the
 * previous row to decide whether to show the header. The list must already be sorted by nameSort;
 * otherwise a key starts several runs and alphaIndexer keeps only its last start.
 */
package com.zalvilix.app360.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.MainCityListActivity;
import com.zalvilix.app360.data.db.CityModel;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class CityListAdapter extends EnuoBaseAdapter
{
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	private ArrayList<CityModel> arrayList = null;
	private HashMap<String, Integer> alphaIndexer = null;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections = null;// 存放存在的汉语拼音首字母

	public CityListAdapter(Context paramContext,
			ArrayList<CityModel> pArrayList)
	{
		this.context = paramContext;
		layoutInflater = LayoutInflater.from(paramContext);
		arrayList = pArrayList;
		this.alphaIndexer = new HashMap<String, Integer>();
		if (pArrayList != null && pArrayList.size() > 0)
		{
			// sections is sized to the whole list, so slots that are not a group start stay null.
			// For example, nameSort values A, A, B give sections {"A", null, "B"} and alphaIndexer
			// {A=0, B=2}. For a null or empty list, sections stays null.
			sections = new String[pArrayList.size()];
			for (int i = 0; i < pArrayList.size(); i++)
			{
				// 当前汉语拼音首字母
				CityModel city = pArrayList.get(i);
				String currentStr = city.nameSort;
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? pArrayList.get(i - 1).nameSort
						: " ";
				if (!previewStr.equals(currentStr))
				{
					String name = city.nameSort;
					this.alphaIndexer.put(name, i);
					this.sections[i] = name;
				}
			}
		}
	}

	/**
	 * 获取alphaIndexer
	 * 
	 * @return alphaIndexer
	 */
	public HashMap<String, Integer> getAlphaIndexer()
	{
		return alphaIndexer;
	}

	/**
	 * 获取sections
	 * 
	 * @return sections
	 */
	public String[] getSections()
	{
		return sections;
	}

	@Override
	public int getCount()
	{
		int result = 0;
		if (this.arrayList != null && this.arrayList.size() > 0)
		{
			result = arrayList.size();
		}
		return result;
	}

	@Override
	public CityModel getItem(int position)
	{
		// Unlike getCount, this has no null check and expects a valid position in a non-null list.
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = null;
		if (this.arrayList != null && this.arrayList.size() != 0)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.city_list_item,
						null);
				viewHolder = new ViewHolder();

				RelativeLayout itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.mainItemLayout);
				TextView alphaBetTextView = null;
				alphaBetTextView = (TextView) convertView
						.findViewById(R.id.cityAlphaTextView);
				TextView nameTextView = (TextView) convertView
						.findViewById(R.id.cityNameTextView);
				viewHolder.mainItemLayout = itemLayout;

				viewHolder.alphaTextView = alphaBetTextView;
				viewHolder.nameTextView = nameTextView;
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CityModel cityModel = arrayList.get(position);
			// 城市名称显示
			viewHolder.nameTextView.setText(cityModel.cityName);

			String currentStr = cityModel.nameSort;
			// 上一个汉语拼音首字母，如果不存在为" "
			String previewStr = (position - 1) >= 0 ? arrayList
					.get(position - 1).nameSort : " ";
			// Uses the same rule as the constructor so that headers line up with the alphaIndexer
			// entries. Visibility is set in both branches because a recycled row may still show an
			// old header.
			if (!previewStr.equals(currentStr))
			{
				viewHolder.alphaTextView.setVisibility(View.VISIBLE);
				viewHolder.alphaTextView.setText(currentStr);
			} else
			{
				viewHolder.alphaTextView.setVisibility(View.GONE);
			}
			// The listener is rebuilt on every bind so that it carries this row's current
			// position.
			viewHolder.mainItemLayout
					.setOnClickListener(new MyViewOnclicklistener(
							position));
			result = convertView;
		}
		return result;
	}

	@Override
	public void recycle()
	{
	}

	static class ViewHolder
	{
		RelativeLayout mainItemLayout;
		TextView alphaTextView;
		TextView nameTextView;
	}

	class MyViewOnclicklistener implements View.OnClickListener
	{
		private int position = 0;

		public MyViewOnclicklistener(int pos)
		{
			this.position = pos;
		}

		@Override
		public void onClick(View v)
		{
			int rid = v.getId();
			switch (rid)
			{
			case R.id.mainItemLayout:
				CityModel city = arrayList.get(position);
				// A result is returned only when the context is MainCityListActivity; otherwise
				// the click does nothing. The activity gets RESULT_OK with the name under "city"
				// and then finishes.
				if (city != null && context instanceof MainCityListActivity)
				{
					MainCityListActivity cityActivity = (MainCityListActivity) context;
					Intent intent = new Intent();
					intent.putExtra("city", city.cityName);
					cityActivity.setResult(Activity.RESULT_OK, intent);
					cityActivity.finish();
				}
				break;
			}
		}
	}
}
