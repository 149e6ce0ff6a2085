/*
 * Adapts a list of PriceItem objects for a spinner, showing each as its quantity followed by its
 * unit. getView draws the selected entry and getDropDownView draws the entries of the open list.
 * Both inflate the same layout and write the same text, so the two look alike.
 */
package com.pp.rahultransconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.rahultransconnect.R;
import com.pp.rahultransconnect.datamodel.PriceItem;

import java.util.List;

public class PriceAdapter extends ArrayAdapter<PriceItem> {

    Context context;

    public PriceAdapter(Context context, List<PriceItem> items) {
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent) {

        PriceItem priceItem = getItem(pos);
        ViewHolder holder = null;

        if(cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.spinner_item_layout, parent, false);
            holder = new ViewHolder();
            holder.tvSpinnerText = cv.findViewById(R.id.tvSpinnerText);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        // Quantity and unit are joined by one space, e.g. 500 and kg read "500 kg"; a null part
        // shows as "null".
        holder.tvSpinnerText.setText(""+priceItem.getMenu_qty()+" "+priceItem.getMenu_unit());
        return cv;
    }

    @Override
    public View getDropDownView(int pos, View cv, ViewGroup parent) {

        PriceItem priceItem = getItem(pos);
        ViewHolder holder = null;

        // The layout is the same as getView's, so a view handed in for reuse carries the same kind
        // of ViewHolder tag.
        if(cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.spinner_item_layout, parent, false);
            holder = new ViewHolder();
            holder.tvSpinnerText = cv.findViewById(R.id.tvSpinnerText);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        holder.tvSpinnerText.setText(""+priceItem.getMenu_qty()+" "+priceItem.getMenu_unit());
        return cv;
    }

    class ViewHolder{
        TextView tvSpinnerText;
    }
}
