/*
 * Binds AdminMenuItem rows to a ListView, inflating a row only when no recycled view is passed in.
 * Its two text views are cached in a ViewHolder kept as the view's tag. Every call rewrites both
 * texts and the colour, because a recycled row still shows the previous item.
 */
package com.pp.rahultransconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.rahultransconnect.R;
import com.pp.rahultransconnect.datamodel.AdminMenuItem;

import java.util.List;

/**
 * Admin menu rows showing a name and a status label, green for ACTIVE and gray otherwise.
 */
public class AdminMenuAdapter extends ArrayAdapter<AdminMenuItem> {

    Context context;

    public AdminMenuAdapter(Context context, List<AdminMenuItem> items) {
        // Resource id 0 is fine because getView inflates its own layout and never falls back to
        // ArrayAdapter's.
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent) {

        AdminMenuItem menuItem = getItem(pos);
        ViewHolder holder = null;

        if(cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.admin_menu_item_layout, parent, false);
            holder = new ViewHolder();
            holder.tvMenuName = cv.findViewById(R.id.tvMenuName);
            holder.tvMenuStatus = cv.findViewById(R.id.tvMenuStatus);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        holder.tvMenuName.setText(""+menuItem.getMenu_name());
        // The colour below needs an exact, case-sensitive ACTIVE, so "active" or a null status
        // gets gray.
        holder.tvMenuStatus.setText(""+menuItem.getMenu_status());
        // Both branches set a background so a recycled row never keeps the old colour.
        if("ACTIVE".equals(menuItem.getMenu_status())){
            holder.tvMenuStatus.setBackgroundResource(R.color.colorGreen);
        } else {
            holder.tvMenuStatus.setBackgroundResource(R.color.colorGray);
        }

        return cv;
    }

    class ViewHolder{
        TextView tvMenuName, tvMenuStatus;
    }
}
