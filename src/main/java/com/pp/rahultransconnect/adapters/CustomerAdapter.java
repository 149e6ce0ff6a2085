/*
 * Binds customer records to rows of customer_item_layout, showing name, mobile, email and address.
 * Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.pp.rahultransconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.rahultransconnect.R;
import com.pp.rahultransconnect.datamodel.CustomerItem;

import java.util.List;

public class CustomerAdapter  extends ArrayAdapter<CustomerItem> {

    Context context;

    public CustomerAdapter(Context context, List<CustomerItem> objects) {
        // Resource id 0 is passed because getView inflates customer_item_layout itself.
        super(context, 0, objects);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CustomerItem customerItem = getItem(position);
        ViewHolder holder;
        // Only new rows are inflated and looked up; recycled rows reuse the holder stored in their
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.customer_item_layout, parent, false);
            holder = new ViewHolder();

            holder.tvCustomerName = convertView.findViewById(R.id.tvCustomerName);
            holder.tvCustomerMobile = convertView.findViewById(R.id.tvCustomerMobile);
            holder.tvCustomerEmail = convertView.findViewById(R.id.tvCustomerEmail);
            holder.tvCustomerAddress = convertView.findViewById(R.id.tvCustomerAddress);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Concatenating with "" shows a null field as "null" instead of throwing.
        holder.tvCustomerName.setText(""+customerItem.getCustomer_name());
        holder.tvCustomerMobile.setText(""+customerItem.getCustomer_mobile());
        holder.tvCustomerEmail.setText(""+customerItem.getCustomer_email());
        holder.tvCustomerAddress.setText(""+customerItem.getCustomer_address());

        return convertView;
    }

    /**
     * Caches the four text views of a customer row.
     */
    class ViewHolder {
        TextView tvCustomerName;
        TextView tvCustomerMobile;
        TextView tvCustomerEmail;
        TextView tvCustomerAddress;
    }
}
