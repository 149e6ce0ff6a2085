/*
 * Binds the line items of an admin order to rows of order_detail_item_layout, reusing row views
 * through a ViewHolder kept in the view's tag.
 */
package com.pp.rahultransconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.rahultransconnect.R;
import com.pp.rahultransconnect.datamodel.AdminOrderDetailItem;

import java.util.List;

public class AdminOrderDetailAdapter extends ArrayAdapter<AdminOrderDetailItem> {

    Context context;

    public AdminOrderDetailAdapter(Context context, List<AdminOrderDetailItem> objects) {
        super(context, 0, objects);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AdminOrderDetailItem orderDetailItem = getItem(position);
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows take their holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_detail_item_layout, parent, false);

            holder = new ViewHolder();
            holder.tvMenuName = convertView.findViewById(R.id.tvMenuName);
            holder.tvCategoryName = convertView.findViewById(R.id.tvCategoryName);
            holder.tvMenuPrice = convertView.findViewById(R.id.tvMenuPrice);
            holder.tvMenuQty = convertView.findViewById(R.id.tvMenuQty);
            holder.tvMenuTotal = convertView.findViewById(R.id.tvMenuTotal);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text fields use "" concatenation, so nulls show as "null"; price and total get the "/-"
        // suffix, so 40 shows as "40/-".
        holder.tvMenuName.setText("" + orderDetailItem.getMenu_name());
        holder.tvCategoryName.setText("" + orderDetailItem.getCategory_name());
        holder.tvMenuPrice.setText(orderDetailItem.getMenu_price() + "/-");
        holder.tvMenuQty.setText("" + orderDetailItem.getMenu_qty());
        holder.tvMenuTotal.setText(orderDetailItem.getMenu_total() + "/-");

        return convertView;
    }

    /**
     * Caches the five text views of a detail row for reuse.
     */
    class ViewHolder {
        TextView tvMenuName;
        TextView tvCategoryName;
        TextView tvMenuPrice;
        TextView tvMenuQty;
        TextView tvMenuTotal;
    }
}
