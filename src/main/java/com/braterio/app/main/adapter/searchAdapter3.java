/*
 * Builds rows for a list of label strings, one row per entry. Position 0 uses a header layout, a
 * single computed position uses a music layout, and all other rows have a checkbox, the label and
 * a size field. Checking a box makes it the single chosen row, stored in states and index and read
 * back through urlPosition. Sizes arrive through a DataWatcher registered on the DataChange
 * singleton, are collected in arrival order without repeats, and are shown on later binds as
 * megabytes.
 */
package com.braterio.app.main.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braterio.app.R;
import com.braterio.app.bean.YuBean;
import com.braterio.app.down.DataChange;
import com.braterio.app.down.DataWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class searchAdapter3 extends BaseAdapter {
    private List<String> list;

    private Context mContext;
    private List<String> addlist;
    /**
     * Position of the chosen row, -1 until a box is checked.
     */
    private int index=-1;
    private SharedPreferences preferences;
    private Map<Integer,RadioButton> mapsel = new HashMap<>();
    /**
     * Key is the position as a decimal string, value is whether that row is checked; binding a
     * checkbox row adds a false entry if none exists.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    /**
     * Maps a position to the size TextView from its most recent bind; each bind inflates a new
     * view and replaces the entry.
     */
    private Map<Integer,TextView> sizetext;
    private YuBean bean;
    private int temp = -1;
    /**
     * Distinct size strings in arrival order, read as byte counts; index i is taken as the size of
     * row i.
     */
    private List<String> sizes;
    private Set<String> dataset;
    private DataWatcher watcher;

    private static final int TYPE_COMSUM = 0;
    private static final int TYPE_CHARGE = 1;
    private static final int TYPE_COUNT = 2;


    public searchAdapter3(Context mContext, List<String> list, List<String> addlist, YuBean bean) {
        super();
        this.mContext = mContext;
        this.list = list;

        this.bean = bean;
        this.addlist = addlist;
        for (int i = 0; i < list.size(); i++) {
            Log.e("adapter",list.get(i));
        }
        this.sizetext = new HashMap<Integer, TextView>();
        this.sizes = new ArrayList<String>();
        this.dataset = new HashSet<String>();
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows.
        return list == null||list.size()==0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Exactly one position gets TYPE_CHARGE: list.size() - addlist.size() - 1. A list of 6 and
        // an addlist of 2 give position 3. If that value is negative, every row is TYPE_COMSUM.
        return position == list.size() - addlist.size()-1? TYPE_CHARGE : TYPE_COMSUM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call inflates a fresh view and rebuilds its listener and
        // size reference.
        View view_item = null;
        if (getItemViewType(position) == TYPE_COMSUM) {
            // The header row has no checkbox and gets no states entry.
            if (position == 0) {
                view_item = View.inflate(mContext, R.layout.item_dialog_video, null);

            } else {
                view_item = View.inflate(mContext, R.layout.search_list_item3, null);
                final TextView video_clarity = view_item.findViewById(R.id.video_clarity);
                final TextView size = view_item.findViewById(R.id.size);
                final CheckBox button_sel = view_item.findViewById(R.id.button_sel);
                final int finalPosition = position;
                button_sel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking a box sets every stored state to false and marks only this row,
                        // so at most one row is true. Unchecking changes nothing, so index keeps
                        // the last choice. Restoring a stored check while binding changes nothing
                        // either, so the redraw does not start another one.
                        if (isChecked && !states.get(String.valueOf(finalPosition))) {//勾选
                            index = finalPosition;
                            for (String key : states.keySet()) {
                                states.put(key, false);
                            }
                            states.put(String.valueOf(finalPosition), button_sel.isChecked());
                            notifyDataSetChanged();
                        }
                    }
                });
                boolean res = false;
                // The listener unboxes states.get for this position, so an entry is made here
                // before the box can be clicked.
                if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
                    res = false;
                    states.put(String.valueOf(position), false);
                } else {
                    res = true;
                }
                // Restoring true fires the listener, but the stored true makes it do nothing.
                button_sel.setChecked(res);
                video_clarity.setText(list.get(position));
                // Kept so a later bind can fill this row's size once more sizes have arrived.
                sizetext.put(position, size);
                class MyDataWatcher extends DataWatcher {
                    @Override
                    public void update(Observable o, Object size) {
                        super.update(o, size);

                        // The notification must carry a List<String>. dataset stores equal sizes
                        // only once, and sizes keeps them in first-seen order.
                        List<String> mData = (List<String>) size;
                        // update only grows sizes and does not redraw; rows show new sizes on
                        // their next getView.
                        for (int k = 0; k < mData.size(); k++) {
                            boolean res = dataset.add(mData.get(k));
                            if (res) {
                                sizes.add(mData.get(k));
                            }
                        }
                    }
                }
                // One observer per adapter is added to the DataChange singleton, by the first bind.
                if (watcher == null) {
                    watcher = new MyDataWatcher();
                    DataChange.getInstance().addObserver(watcher);
                }

                if (sizes !=null&& sizes.size()>0){
                    // When there is one size per label, only this row's text is set, from its own
                    // index.
                    if (sizes.size()==list.size()){
                        long length = Long.parseLong(sizes.get(position));
                        // Bytes are shown as decimal megabytes with one truncated digit:
                        // 12,345,678 gives megabytes 12, tenths 3, "12.3M".
                        long megabytes = length/1000000;
                        long tenths = length%1000000/100000;
                        size.setText(megabytes + "." + tenths + "M");

                    }else{
                        // Otherwise every recorded TextView is refreshed by its position. A
                        // position past the end of sizes, or a value that is not a number, shows
                        // "-". With rows 1 to 4 recorded and 3 sizes, rows 1 and 2 get sizes and
                        // rows 3 and 4 show "-".
                        for(Map.Entry<Integer,TextView> element:sizetext.entrySet()){
                            Integer key = element.getKey();
                            TextView value = element.getValue();
                            try {
                                long length = Long.parseLong(sizes.get(key));
                                long megabytes = length/1000000;
                                long tenths = length%1000000/100000;
                                value.setText(megabytes + "." + tenths + "M");
                            }catch (Exception e){
                                value.setText("-");
                            }
                        }
                    }
                }
            }
        } else {
            // The music row has no checkbox and no states entry.
            view_item = View.inflate(mContext, R.layout.item_dialog_music, null);
        }


        return view_item;
    }

    /**
     * Returns the list position of the last checked row, or -1; unchecking does not reset it.
     */
    public int urlPosition() {
        return index;
    }

}
