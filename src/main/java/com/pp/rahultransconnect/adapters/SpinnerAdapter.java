/*
 * Adapts a list of SpinnerItem objects for a spinner, showing each item's name. The closed spinner
 * uses spinner_item_layout through getView, while the open list uses spinner_dropdown_item_layout
 * through getDropDownView. Both layouts hold tvSpinnerText, so one ViewHolder type serves both.
 */
package com.pp.rahultransconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.rahultransconnect.R;
import com.pp.rahultransconnect.datamodel.SpinnerItem;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    Context context;

    public SpinnerAdapter(Context context, List<SpinnerItem> items) {
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent) {

        SpinnerItem spinnerItem = getItem(pos);
        ViewHolder holder = null;

        if(cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.spinner_item_layout, parent, false);
            holder = new ViewHolder();
            holder.tvSpinnerText = cv.findViewById(R.id.tvSpinnerText);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        // The empty-string prefix passes setText a String, so a null name shows the text "null".
        holder.tvSpinnerText.setText(""+spinnerItem.getItem_name());
        return cv;
    }

    @Override
    public View getDropDownView(int pos, View cv, ViewGroup parent) {

        SpinnerItem spinnerItem = getItem(pos);
        ViewHolder holder = null;

        // Inflation and the lookup happen only for a new view; otherwise the holder stored in the
        // tag is reused.
        if(cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_item_layout, parent, false);
            holder = new ViewHolder();
            holder.tvSpinnerText = cv.findViewById(R.id.tvSpinnerText);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        holder.tvSpinnerText.setText(""+spinnerItem.getItem_name());
        return cv;
    }

    class ViewHolder{
        TextView tvSpinnerText;
    }
}
