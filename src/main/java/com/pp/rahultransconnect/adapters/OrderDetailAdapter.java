/*
 * Binds a list of OrderDetailItem objects to the line rows of an order, showing name, unit price,
 * quantity and line total, with a ViewHolder cached in each row's tag for reuse.
 */
package com.pp.rahultransconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.rahultransconnect.R;
import com.pp.rahultransconnect.datamodel.OrderDetailItem;

import java.util.List;

public class OrderDetailAdapter extends ArrayAdapter<OrderDetailItem> {

    Context context;

    public OrderDetailAdapter(Context context, List<OrderDetailItem> items) {
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent) {

        OrderDetailItem orderDetailItem = getItem(pos);
        ViewHolder holder = null;

        // A row is inflated only when none is offered for reuse.
        if(cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.order_detail_item_layout, parent, false);
            holder = new ViewHolder();
            holder.tvMenuName = cv.findViewById(R.id.tvMenuName);
            holder.tvMenuPrice = cv.findViewById(R.id.tvMenuPrice);
            holder.tvMenuQty = cv.findViewById(R.id.tvMenuQty);
            holder.tvMenuTotal = cv.findViewById(R.id.tvMenuTotal);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        holder.tvMenuName.setText(""+orderDetailItem.getMenu_name());
        // Price and total get a "/-" suffix, e.g. 40 reads "40/-", while name and quantity are
        // shown as given; the line total is not computed here but comes from the item.
        holder.tvMenuPrice.setText(orderDetailItem.getMenu_price()+"/-");
        holder.tvMenuQty.setText(""+orderDetailItem.getMenu_qty());
        holder.tvMenuTotal.setText(orderDetailItem.getMenu_total()+"/-");
        return cv;
    }

    class ViewHolder{
        TextView tvMenuName, tvMenuPrice, tvMenuQty, tvMenuTotal;
    }
}
