/*
 * Binds admin order records to rows of admin_order_item_layout and reuses row views through a
 * ViewHolder kept in each view's tag. Each bind fills the text fields, colors the status label for
 * five known statuses, and makes the mobile number open the phone dialer.
 */
package com.pp.rahultransconnect.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.rahultransconnect.R;
import com.pp.rahultransconnect.datamodel.AdminOrderItem;

import java.util.List;

public class AdminOrderAdapter extends ArrayAdapter<AdminOrderItem> {

    Context context;

    public AdminOrderAdapter(Context context, List<AdminOrderItem> objects) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, 0, objects);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AdminOrderItem orderItem = getItem(position);
        ViewHolder holder;
        // The layout is inflated and its views looked up only for a new row. A recycled row gets
        // its holder back from the tag, which saves repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.admin_order_item_layout, parent, false);
            holder = new ViewHolder();

            holder.tvOrderId = convertView.findViewById(R.id.tvOrderId);
            holder.tvOrderDate = convertView.findViewById(R.id.tvOrderDate);
            holder.tvOrderCompletionDate = convertView.findViewById(R.id.tvOrderCompletionDate);
            holder.tvOrderClientName = convertView.findViewById(R.id.tvOrderClientName);
            holder.tvOrderClientMobile = convertView.findViewById(R.id.tvOrderClientMobile);
            holder.tvOrderClientAddress = convertView.findViewById(R.id.tvOrderClientAddress);
            holder.tvOrderTotal = convertView.findViewById(R.id.tvOrderTotal);
            holder.tvOrderHDCharges = convertView.findViewById(R.id.tvOrderHDCharges);
            holder.tvOrderFinalTotal = convertView.findViewById(R.id.tvOrderFinalTotal);
            holder.tvOrderInstructions = convertView.findViewById(R.id.tvOrderInstructions);
            holder.tvOrderType = convertView.findViewById(R.id.tvOrderType);
            holder.tvOrderStatus = convertView.findViewById(R.id.tvOrderStatus);
            holder.tvPaymentType = convertView.findViewById(R.id.tvPaymentType);
            holder.tvPaymentStatus = convertView.findViewById(R.id.tvPaymentStatus);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Concatenating with "" turns a null value into the text "null" rather than throwing.
        holder.tvOrderId.setText(""+orderItem.getOrder_id());
        holder.tvOrderDate.setText(""+orderItem.getOrder_date());
        holder.tvOrderCompletionDate.setText(""+orderItem.getOrder_completion_date());
        holder.tvOrderClientName.setText(""+orderItem.getOrder_client_name());
        holder.tvOrderClientMobile.setText(""+orderItem.getOrder_client_mobile());
        holder.tvOrderClientAddress.setText(""+orderItem.getOrder_client_address());
        // Amounts get a "/-" suffix, so a total of 250 shows as "250/-".
        holder.tvOrderTotal.setText(orderItem.getOrder_total()+"/-");
        holder.tvOrderHDCharges.setText(orderItem.getOrder_hd_charges()+"/-");
        holder.tvOrderFinalTotal.setText(orderItem.getOrder_final_total()+"/-");
        holder.tvOrderInstructions.setText(""+orderItem.getOrder_instructions());
        holder.tvOrderType.setText(""+orderItem.getOrder_type());
        holder.tvOrderStatus.setText(""+orderItem.getOrder_status());
        holder.tvPaymentStatus.setText(""+orderItem.getPayment_status());
        holder.tvPaymentType.setText(""+orderItem.getPayment_type());


        // getOrder_status() must not be null, because equals is called on it. A status other than
        // the five listed leaves the background color as it is.
        if(orderItem.getOrder_status().equals("NEW") ) {
            holder.tvOrderStatus.setBackgroundColor(Color.parseColor("#aa0000"));
        } else if(orderItem.getOrder_status().equals("PROCESSING")) {
            holder.tvOrderStatus.setBackgroundColor(Color.parseColor("#aa00aa"));
        } else if(orderItem.getOrder_status().equals("DELIVERED")) {
            holder.tvOrderStatus.setBackgroundColor(Color.parseColor("#008800"));
        } else if(orderItem.getOrder_status().equals("CANCELLED")) {
            holder.tvOrderStatus.setBackgroundColor(Color.parseColor("#666666"));
        } else if(orderItem.getOrder_status().equals("COMPLETED")) {
            holder.tvOrderStatus.setBackgroundColor(Color.parseColor("#00aa00"));
        }

        // The listener is set again on every bind, so a recycled row dials the number of the order
        // it now shows; orderItem is final so the listener can capture it.
        holder.tvOrderClientMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call.
                callIntent.setData(Uri.parse("tel:" + orderItem.getOrder_client_mobile()));
                context.startActivity(callIntent);
            }
        });

        return convertView;
    }


    /**
     * Caches the row's views so getView can rebind a recycled row without looking them up again.
     */
    class ViewHolder {
        TextView tvOrderId;
        TextView tvOrderDate;
        TextView tvOrderCompletionDate;
        TextView tvOrderClientName;
        TextView tvOrderClientMobile;
        TextView tvOrderClientAddress;
        TextView tvOrderTotal;
        TextView tvOrderHDCharges;
        TextView tvOrderFinalTotal;
        TextView tvOrderInstructions;
        TextView tvOrderType;
        TextView tvOrderStatus;
        TextView tvPaymentType;
        TextView tvPaymentStatus;
    }
}
