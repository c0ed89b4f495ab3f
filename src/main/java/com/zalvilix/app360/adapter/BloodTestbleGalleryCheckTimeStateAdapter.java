/*
 * Shows each string of a list as a plain TextView with large text, one per position, with no
 * layout inflated.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilix.lib.application.EnuoBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BloodTestbleGalleryCheckTimeStateAdapter extends
		EnuoBaseAdapter
{
	private Context myContext;
	private List<String> mCheckTimeEntrys;
	public BloodTestbleGalleryCheckTimeStateAdapter(Context p_Context,List<String> p_CheckTimeEntrys)
	{
		this.myContext = p_Context;
		// A null list becomes empty, so getCount returns 0 instead of failing.
		if (p_CheckTimeEntrys!=null)
		{
			this.mCheckTimeEntrys = p_CheckTimeEntrys;
		}else
		{
			 this.mCheckTimeEntrys = new ArrayList<String>();
		}
	}

	@Override
	public int getCount()
	{
		return this.mCheckTimeEntrys.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the string.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView textView = null;
		// A new TextView gets text size 26, which setTextSize(float) reads as sp. A recycled view
		// is cast straight back, which works because this adapter only ever creates TextViews.
		if (convertView==null)
		{
			textView = new TextView(this.myContext);
			textView.setTextSize(26.f);
		}else
		{
			textView = (TextView) convertView;
		}
		textView.setText(this.mCheckTimeEntrys.get(position));
		return textView;
	}

	@Override
	public void recycle()
	{

	}

}
