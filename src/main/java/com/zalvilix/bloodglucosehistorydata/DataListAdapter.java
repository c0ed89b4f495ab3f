/*
 * Feeds a ListView of glucose readings grouped by day: each row takes a day number from the day
 * list, and that number's string form looks up the day's readings in the map. A collapsed row
 * fills one grid of eight value cells with either the single reading or, when there are several,
 * the latest value for each state. The one row whose position equals the open index is instead
 * built as an expanded view that lists every reading of that day with its time. openSelectedItem
 * sets that index and refreshes the list. Taps inside an expanded view come back through
 * onOpenItemSelect, which collapses the row on null or passes the reading on to the registered
 * listener.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

import enuo.device.model.Glucose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataListAdapter extends BaseAdapter implements BloodGlucoseDataListNormalItemView.OpenItemOnSelectListener {
    
    //数据源
    private HashMap<String, ArrayList<Glucose>> mDataSource = null;
    
    //日期列表
    private ArrayList<Integer> mDayList = null;
    
    private LayoutInflater layoutInflater = null;
    
    private Context mContext = null;

    /**
     * View type ids returned by getItemViewType; they must stay within 0..getViewTypeCount()-1.
     */
    static private final int NormalListItem = 0;
    
    static private final int OpenListItem = 1;
    
    //处于展开状态的Item标志
    private int mOpenIndex = -1;
    
    //用于Item展开的回调接口
    private OpenItemOnSelect mOpenItemOnSelect = null;
    
    /**
     * The raw map and list are stored unchecked, so they must really hold String to
     * ArrayList<Glucose> and Integer entries or casts fail later in getView.
     */
    public DataListAdapter(Context c, HashMap dataSource, ArrayList dayList) {
        mContext = c;
        layoutInflater = LayoutInflater.from(c);
        mDataSource = dataSource;
        mDayList = dayList;
        mOpenIndex = -1;
    }
    
    //重置数据源 和日期列表
    public void resetDataSource(HashMap dataSource, ArrayList dayList) {
        mDataSource =  dataSource;
        mDayList = dayList;
        // Cleared so an expanded position from the old data does not open an unrelated day in the
        // new data.
        mOpenIndex = -1;
        notifyDataSetChanged();
    }
    
    public int getCurrentOpenIndex() {
        return mOpenIndex;
    }
    
    public void setOpenItemOnSelected(OpenItemOnSelect listener) {
        mOpenItemOnSelect = listener;
    }
    
    @Override
    public int getCount() {
        // The count comes from the map size while rows are resolved through mDayList, so the list
        // needs at least as many entries as the map has keys.
        return mDataSource == null ? 0 : mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        // Position 0 with mDayList [15, 16] returns the list stored under "15", or null if that
        // day has no entry.
        return mDataSource == null ? null : mDataSource.get(mDayList.get(position).toString());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the row at mOpenIndex gets the expanded type; every other row gets the grid layout.
        final int itemType = getItemViewType(position);
        switch (itemType) {
        case NormalListItem:{
            convertView = configNormalConvertView(position, convertView);            
        }
            break;
        case OpenListItem: {
            convertView = configOpenItem(position, convertView);
        }
            break;
        }
        return convertView;
    }
    
    //如果convertView 为空，初始化， 如果convertView已经被初始化，则重置convertView (输入convertView中的内容)
    View configNormalConvertView(int position, View convertView) {
        NormalViewHolder viewHolder;
        //初始化
        if (convertView == null) {        
            final BloodGlucoseDataListNormalItemView itemView = new BloodGlucoseDataListNormalItemView(mContext);
            viewHolder = new NormalViewHolder();
            viewHolder.dateView = (TextView)itemView.findViewById(R.id.date_text_view);
            viewHolder.cell1 = (DataListItemCell)itemView.findViewById(R.id.cell_1);
            viewHolder.cell2 = (DataListItemCell)itemView.findViewById(R.id.cell_2);
            viewHolder.cell3 = (DataListItemCell)itemView.findViewById(R.id.cell_3);
            viewHolder.cell4 = (DataListItemCell)itemView.findViewById(R.id.cell_4);
            viewHolder.cell5 = (DataListItemCell)itemView.findViewById(R.id.cell_5);
            viewHolder.cell6 = (DataListItemCell)itemView.findViewById(R.id.cell_6);
            viewHolder.cell7 = (DataListItemCell)itemView.findViewById(R.id.cell_7);
            viewHolder.cell8 = (DataListItemCell)itemView.findViewById(R.id.cell_8);       
            
            itemView.setTag(viewHolder);
            convertView = itemView;          
        //重置
        } else {
            // The tag is always a NormalViewHolder here because getViewTypeCount keeps recycled
            // expanded views out of this path; the reset clears values, flags and colours left
            // over from the previous day.
            viewHolder = (NormalViewHolder)convertView.getTag();
            resetViewHolderUI(viewHolder);
        }
        // Day 15 gives key "15" and the label "15日".
        String dayKey = mDayList.get(position).toString();
        viewHolder.dateView.setText(dayKey + "日");
        // A day missing from the map keeps the blank, freshly reset grid.
        if (mDataSource.containsKey(dayKey)) {
            ArrayList<Glucose> bloodDataList = mDataSource.get(dayKey);
            //如果数据项有多个，即为摘要列表
            if (bloodDataList.size() > 1) {
                Glucose tmpBlood = new Glucose();
                // Ascending sort, done in place on the stored list, so for each state the loop
                // below keeps the last value put, which is the latest reading.
                sortBloodData(bloodDataList, true);
                Map<String, String> summryInfo = new HashMap<String, String>();
                Map<String, Integer> stateCountSummaryInfo = new HashMap<String,Integer>();
                for (int i = 0; i < bloodDataList.size(); i++) {
                    tmpBlood = bloodDataList.get(i);
                    String state = Integer.toString(tmpBlood.getState());
                    String value = Double.toString(tmpBlood.getValue());
                    // A second reading of the same state marks that state, which later shows the
                    // cell's flag image. For example, state 2 readings at 8:00 (5.1) and 9:00
                    // (6.0) leave "6.0" in cell1 with the flag shown.
                    if (summryInfo.containsKey(state)) {
                        stateCountSummaryInfo.put(state ,1);
                    }
                    summryInfo.put(state, value);                   
                }
                //参数是 值类型信息 统计信息 界面实例
                manageSummaryItemContent(summryInfo, stateCountSummaryInfo, viewHolder);
                
            //数据项只有一个，为普通项
            } else {
                // Exactly one reading, so it goes into its cell without a flag.
                Glucose tmpBlood = bloodDataList.get(0);
                //相应的值写到相应的位置
                manageItemContent(tmpBlood, viewHolder,false);
            }
        }
        return convertView;
    }
        
    /**
     * Restores the default grid: cleared text, hidden flags and the alternating backgrounds (date
     * dark, then pairs light, dark, light, dark). These are needed because manageItemContent may
     * have recoloured cells.
     */
    private void resetViewHolderUI(NormalViewHolder viewHolder) {
        viewHolder.dateView.setText("");
        viewHolder.cell1.setContentText("");
        viewHolder.cell2.setContentText("");
        viewHolder.cell3.setContentText("");
        viewHolder.cell4.setContentText("");
        viewHolder.cell5.setContentText("");
        viewHolder.cell6.setContentText("");
        viewHolder.cell7.setContentText("");
        viewHolder.cell8.setContentText("");
        
        int lightBackgroundColor = mContext.getResources().getColor(R.color.color_data_list_cell_background_light);
        int darkBackgroundColor = mContext.getResources().getColor(R.color.color_data_list_cell_background_dark);
        
        viewHolder.dateView.setBackgroundColor(darkBackgroundColor);
        viewHolder.cell1.setBackgroundColor(lightBackgroundColor);
        viewHolder.cell2.setBackgroundColor(lightBackgroundColor);
        viewHolder.cell3.setBackgroundColor(darkBackgroundColor); 
        viewHolder.cell4.setBackgroundColor(darkBackgroundColor);
        viewHolder.cell5.setBackgroundColor(lightBackgroundColor);
        viewHolder.cell6.setBackgroundColor(lightBackgroundColor);
        viewHolder.cell7.setBackgroundColor(darkBackgroundColor);       
        viewHolder.cell8.setBackgroundColor(darkBackgroundColor);         
        
        viewHolder.cell1.setImageFlagVisible(false);
        viewHolder.cell2.setImageFlagVisible(false);
        viewHolder.cell3.setImageFlagVisible(false);
        viewHolder.cell4.setImageFlagVisible(false);
        viewHolder.cell5.setImageFlagVisible(false);
        viewHolder.cell6.setImageFlagVisible(false);
        viewHolder.cell7.setImageFlagVisible(false);
        viewHolder.cell8.setImageFlagVisible(false);
    }
    
    //创建展开的Item对应的convertView
    View configOpenItem(int position, View convertView) {
        
        // Builds the expanded row. Unlike the collapsed path, this always makes a new view and
        // ignores convertView.
        Integer day = mDayList.get(position);
        String dayKey = day.toString();
        ArrayList<Glucose> bloodDataList = new ArrayList<Glucose>();
        
        // A day with no entry keeps an empty list, so only the header is filled.
        if (mDataSource.containsKey(dayKey)) {
            bloodDataList = mDataSource.get(dayKey);
        }
        
        BloodGlucoseDataListOpenItemView openItemView = new BloodGlucoseDataListOpenItemView(mContext, bloodDataList.size());
        convertView = openItemView;
        
        OpenViewHolder viewHolder = new OpenViewHolder();
        
        Glucose tmpBlood;
        // Descending sort puts the newest reading first. It works in place on the same stored list
        // that the collapsed row sorts ascending.
        sortBloodData(bloodDataList, false);
        
        ArrayList<NormalViewHolder> dataList = new ArrayList<NormalViewHolder>();
        BloodGlucoseDataListNormalItemView itemView;
        NormalViewHolder itemViewHolder;
        
        
        NormalViewHolder headerViewHolder;
        //header View
        itemView = (BloodGlucoseDataListNormalItemView)openItemView.viewContainer.getChildAt(0);
        headerViewHolder = new NormalViewHolder();
        headerViewHolder.dateView = (TextView)itemView.findViewById(R.id.date_text_view);
        headerViewHolder.dateView.setText(dayKey + "日");
        // The header also reports taps to this adapter, through onOpenItemSelect.
        itemView.setItemOnSelectListener(this);
        
        
        //此处 item 0 为 日期整列
        for (int i = 1; i <= bloodDataList.size(); i++) {
            itemView = (BloodGlucoseDataListNormalItemView)openItemView.viewContainer.getChildAt(i);
            itemViewHolder = new NormalViewHolder();
            itemViewHolder.dateView = (TextView)itemView.findViewById(R.id.date_text_view);
            itemViewHolder.cell1 = (DataListItemCell)itemView.findViewById(R.id.cell_1);
            itemViewHolder.cell2 = (DataListItemCell)itemView.findViewById(R.id.cell_2);
            itemViewHolder.cell3 = (DataListItemCell)itemView.findViewById(R.id.cell_3);
            itemViewHolder.cell4 = (DataListItemCell)itemView.findViewById(R.id.cell_4);
            itemViewHolder.cell5 = (DataListItemCell)itemView.findViewById(R.id.cell_5);
            itemViewHolder.cell6 = (DataListItemCell)itemView.findViewById(R.id.cell_6);
            itemViewHolder.cell7 = (DataListItemCell)itemView.findViewById(R.id.cell_7);
            itemViewHolder.cell8 = (DataListItemCell)itemView.findViewById(R.id.cell_8);
            
            tmpBlood = bloodDataList.get(i - 1);
            // Each reading row shows its check time in the date column instead of the day.
            String time = PublicTools.getTimeofDate(tmpBlood.getCheckTimeFlag());
            
            itemViewHolder.dateView.setText(time);
            
            //相应的值写到相应的位置
            manageItemContent(tmpBlood, itemViewHolder,false);
            //链接对应的ViewHolder
            itemView.setTag(itemViewHolder);
            dataList.add(itemViewHolder);
            // The row keeps its reading so that a tap can hand it back through onOpenItemSelect.
            itemView.setBloodData(tmpBlood);
            itemView.setItemOnSelectListener(this);
        }
        
        viewHolder.holderList = dataList;
        convertView.setTag(viewHolder);
        
        return convertView;
    }
    
    /**
     * Orders readings by check time in place; ascend puts earlier readings first. Equal times
     * compare as 0, so the stable sort keeps their original order.
     */
    void sortBloodData(ArrayList<Glucose> datalist, final boolean ascend) {
        Collections.sort(datalist, new Comparator<Glucose>() {
            @Override
            public int compare(Glucose lhs, Glucose rhs) {
                int RetValue = 1;
                // equals is used because the time is compared as an object here; only the
                // greater-than branch unboxes it.
                if (lhs.getCheckTimeFlag().equals(rhs.getCheckTimeFlag())) {
                    RetValue = 0;
                } else if (lhs.getCheckTimeFlag() > rhs.getCheckTimeFlag()) {
                    RetValue = ascend ? 1 : -1 ;
                } else {
                    RetValue = ascend ? -1 : 1;
                }
                return RetValue;
            }
        });
    }
    
    @SuppressWarnings("rawtypes")
    void manageSummaryItemContent(Map bloodValueInfo,Map stateCountInfo, NormalViewHolder viewHolder) {
        //将所有的bloodValue按不同的类别分开
        Iterator iter = bloodValueInfo.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String state = (String)entry.getKey();
            String value = (String)entry.getValue();
            boolean containsKey = stateCountInfo.containsKey(state);
            int tmpState = Integer.parseInt(state);
            double tmpValue = Double.parseDouble(value);
            
            Glucose tmpBlood = new Glucose();
            tmpBlood.setState(tmpState);
            tmpBlood.setValue(tmpValue);
            
            manageItemContent(tmpBlood, viewHolder, containsKey);
        }    
    }
    
    /**
     * Writes one reading into the cell for its state: 1→cell7, 2→cell1, 3→cell2, 4→cell3, 5→cell4,
     * 6→cell5, 7→cell6, 8→cell8. Any other state leaves the grid untouched.
     */
    void manageItemContent(Glucose bloodData, NormalViewHolder viewHolder, boolean showFlag) {
        String bloodValue = Double.toString(bloodData.getValue());
        int backgroundColor = PublicTools.getBloodGlucoseTypeColor_Cell(bloodData.getValue(), bloodData.getState(), mContext);
        switch (bloodData.getState()) {
        case 1: {
            viewHolder.cell7.setContentText(bloodValue);
            viewHolder.cell7.setImageFlagVisible(showFlag);
            // A colour of 0 from the helper keeps the background already set on the cell.
            if (backgroundColor != 0) {
                viewHolder.cell7.setBackgroundColor(backgroundColor);
            }
            }
            break;
            
        case 2:
            viewHolder.cell1.setContentText(bloodValue);
            viewHolder.cell1.setImageFlagVisible(showFlag);
            if (backgroundColor != 0) {
                viewHolder.cell1.setBackgroundColor(backgroundColor);
            }
            break;
        
        case 3:
            viewHolder.cell2.setContentText(bloodValue);
            viewHolder.cell2.setImageFlagVisible(showFlag);
            if (backgroundColor != 0) {
                viewHolder.cell2.setBackgroundColor(backgroundColor);
            }
            break;
            
        case 4:
            viewHolder.cell3.setContentText(bloodValue);
            viewHolder.cell3.setImageFlagVisible(showFlag);
            if (backgroundColor != 0) {
                viewHolder.cell3.setBackgroundColor(backgroundColor);
            }
            break;
        
        case 5:
            viewHolder.cell4.setContentText(bloodValue);
            viewHolder.cell4.setImageFlagVisible(showFlag);
            if (backgroundColor != 0) {
                viewHolder.cell4.setBackgroundColor(backgroundColor);
            }
            break;
            
        case 6:
            viewHolder.cell5.setContentText(bloodValue);
            viewHolder.cell5.setImageFlagVisible(showFlag);
            if (backgroundColor != 0) {
                viewHolder.cell5.setBackgroundColor(backgroundColor);
            }
            break;
        
        case 7:
            viewHolder.cell6.setContentText(bloodValue);
            viewHolder.cell6.setImageFlagVisible(showFlag);
            if (backgroundColor != 0) {
                viewHolder.cell6.setBackgroundColor(backgroundColor);
            }
            break;
            
        case 8:
            viewHolder.cell8.setContentText(bloodValue);
            viewHolder.cell8.setImageFlagVisible(showFlag);
            if (backgroundColor != 0) {
                viewHolder.cell8.setBackgroundColor(backgroundColor);
            }
            break;
        }    
    }
    
    /**
     * Expands one row at a time; the refresh makes getView rebuild it with the expanded type.
     */
    public void openSelectedItem(int position) {
        mOpenIndex = position;
        notifyDataSetChanged();
    }
    
    /**
     * Does not refresh by itself; callers must follow it with notifyDataSetChanged, as
     * onOpenItemSelect does.
     */
    public void resetOpenIndex() {
        mOpenIndex = -1;
    }
    
    @Override
    public int getViewTypeCount() {
        // Two types, so that the ListView only recycles a view into a row of the same kind.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        return mOpenIndex == position ? OpenListItem : NormalListItem;
    }
    
    //a callback function
    @Override
    public void onOpenItemSelect(Glucose bloodData) {
        // A null reading means collapse the expanded row; a non-null reading is passed on only if
        // a listener is set.
        if (bloodData == null) {
            resetOpenIndex();
            notifyDataSetChanged();
        } else {
            //回调传递Glucose
            if (mOpenItemOnSelect != null) {
                mOpenItemOnSelect.openItemOnSelect(bloodData);
            }
        }
    }
    
    /**
     * Receives the reading tapped in an expanded row.
     */
    interface OpenItemOnSelect {
        void openItemOnSelect(Glucose bloodData);
    }
}
