/*
 * Backs the format picker's expandable list with two groups, taken in a fixed "Video" then "Music"
 * order from the shared map. Each entry gets one child row showing its format label, its size and
 * a checkbox. Selection is single: tapping a row or its box clears beCheck on every entry, marks
 * the tapped one, keeps it for getYuVid and turns the confirm view active. Check states are
 * redrawn from beCheck on every bind, so reused rows never carry a stale tick.
 */
package com.braterio.app.main.webfragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braterio.app.R;
import com.braterio.app.bean.YuVid;
import com.braterio.app.utils.U;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoInfoAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private HashMap<String, ArrayList<YuVid>> listMap = new HashMap<String, ArrayList<YuVid>>();
    /**
     * Group positions index this array while getGroupCount uses the map's size, so the map must
     * hold exactly these two keys.
     */
    private String[] parentList = {"Video", "Music"};
    private TextView tvOk;
    /**
     * The last tapped entry; null until a row is tapped and never cleared afterwards.
     */
    private YuVid mYuVid;

    public VideoInfoAdapter(Context context, TextView tvOk, HashMap<String, ArrayList<YuVid>> ListMap) {
        this.listMap = ListMap;
        this.mContext = context;
        this.tvOk = tvOk;
    }

    public YuVid getYuVid() {
        return mYuVid;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listMap.get(parentList[groupPosition]).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within a group, so they repeat across groups; hasStableIds reports
        // false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listMap.get(parentList[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listMap.get(parentList[groupPosition]);
    }

    @Override
    public int getGroupCount() {
        return listMap.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.layout_down_title, null);
        }
        TextView tvTitle = convertView.findViewById(R.id.tv_title);
        tvTitle.setText(parentList[groupPosition]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.search_list_item3, null);
        }

        TextView tvExt = convertView.findViewById(R.id.video_clarity);
        TextView tvSize = convertView.findViewById(R.id.size);
        CheckBox selectCheckBox = convertView.findViewById(R.id.button_sel);
        String key = parentList[groupPosition];

        final YuVid yuVid = listMap.get(key).get(childPosition);
        // Audio shows only the extension, so m4a becomes "M4A"; other formats add clarity, so mp4
        // and 720p become "MP4-720P".
        if (TextUtils.equals(yuVid.format, "audio")) {
            tvExt.setText(yuVid.ext.toUpperCase());
        } else {
            tvExt.setText((yuVid.ext + "-" + yuVid.clarity).toUpperCase());
        }
        // Empty and "0M" both mean the size is still unknown, and both show a dash.
        if (!TextUtils.isEmpty(yuVid.size)&&!yuVid.size.equals("0M")) {
            // A plain number is a byte count; anything else is already formatted
            if (!yuVid.size.contains(".") && !yuVid.size.contains("M") && !yuVid.size.contains("K") && !yuVid.size.contains("G")) {
                // Text with none of those characters is taken as a byte count, so "1048576" is
                // parsed to 1048576 for U.getDataSize; non-numeric text of that kind makes
                // parseLong throw NumberFormatException.
                long size = Long.parseLong(yuVid.size);
                tvSize.setText(U.getDataSize(size));
            } else {
                tvSize.setText(yuVid.size);
            }
        } else {
            tvSize.setText(" -   ");
        }
        // Set on every bind because views are reused between rows.
        if (yuVid.beCheck) {
            selectCheckBox.setChecked(true);
        } else {
            selectCheckBox.setChecked(false);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCheckbox(yuVid);
            }
        });
        // The refresh in updateCheckbox overwrites the box's own toggle, so tapping a ticked box
        // leaves it ticked.
        selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCheckbox(yuVid);

            }

        });

        return convertView;
    }

    private void updateCheckbox(YuVid yuVid) {
        mYuVid = yuVid;
        tvOk.setTextColor(mContext.getResources().getColor(R.color.color_white));
        tvOk.setBackground(mContext.getResources().getDrawable(R.drawable.rectangle_corner_yellow_bg));
        // Clears both groups before marking the new choice; marking first would clear it again.
        Iterator<Map.Entry<String, ArrayList<YuVid>>> entries = listMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, ArrayList<YuVid>> entry = entries.next();
            ArrayList<YuVid> listVid = entry.getValue();
            Iterator<YuVid> iterator = listVid.iterator();
            while (iterator.hasNext()) {
                iterator.next().beCheck = false;
            }
        }
        yuVid.beCheck = true;
        // Rebinds every row so that only the chosen box shows ticked.
        notifyDataSetChanged();
    }
}
