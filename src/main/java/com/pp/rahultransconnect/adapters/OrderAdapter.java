/*
 * Binds a list of OrderItem objects to order summary rows, writing ids, dates, amounts,
 * instructions, and order and payment type and status into cached text views. Money fields get a
 * "/-" suffix. The status view also gets a background colour chosen from the status string, set on
 * every call so that recycled rows never keep an old colour.
 */
package com.pp.rahultransconnect.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.rahultransconnect.R;
import com.pp.rahultransconnect.datamodel.OrderItem;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<OrderItem> {

    Context context;

    public OrderAdapter(Context context, List<OrderItem> items) {
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent) {

        OrderItem orderItem = getItem(pos);
        ViewHolder holder = null;

        // Views are inflated and looked up once for each new row; reused rows fetch the same
        // ViewHolder from the tag.
        if(cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.order_item_layout, parent, false);
            holder = new ViewHolder();
            holder.tvOrderId = cv.findViewById(R.id.tvOrderId);
            holder.tvOrderDate = cv.findViewById(R.id.tvOrderDate);
            holder.tvOrderCompletionDate = cv.findViewById(R.id.tvOrderCompletionDate);
            holder.tvOrderTotal = cv.findViewById(R.id.tvOrderTotal);
            holder.tvOrderHDCharges = cv.findViewById(R.id.tvOrderHDCharges);
            holder.tvOrderFinalTotal = cv.findViewById(R.id.tvOrderFinalTotal);
            holder.tvOrderInstructions = cv.findViewById(R.id.tvOrderInstructions);
            holder.tvOrderType = cv.findViewById(R.id.tvOrderType);
            holder.tvOrderStatus = cv.findViewById(R.id.tvOrderStatus);
            holder.tvPaymentType = cv.findViewById(R.id.tvPaymentType);
            holder.tvPaymentStatus = cv.findViewById(R.id.tvPaymentStatus);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        // The empty-string prefix passes setText a String whatever each getter returns, so a
        // number is never read as a resource id and a null shows as "null".
        holder.tvOrderId.setText(""+orderItem.getOrder_id());
        holder.tvOrderDate.setText(""+orderItem.getOrder_date());
        holder.tvOrderCompletionDate.setText(""+orderItem.getOrder_completion_date());
        // Amounts are shown as the raw value plus "/-", e.g. a total of 450 reads "450/-", with no
        // formatting or rounding here.
        holder.tvOrderTotal.setText(orderItem.getOrder_total()+"/-");
        holder.tvOrderHDCharges.setText(orderItem.getOrder_hd_charges()+"/-");
        holder.tvOrderFinalTotal.setText(orderItem.getOrder_final_total()+"/-");
        holder.tvOrderInstructions.setText(""+orderItem.getOrder_instructions());
        holder.tvOrderType.setText(""+orderItem.getOrder_type());
        holder.tvOrderStatus.setText(""+orderItem.getOrder_status());
        holder.tvPaymentStatus.setText(""+orderItem.getPayment_status());
        holder.tvPaymentType.setText(""+orderItem.getPayment_type());

        // Status matching is exact and case-sensitive against the four listed values. Any other
        // status, such as COMPLETED, gets the layout's gray back, so a reused row shows no stale colour.
        if(orderItem.getOrder_status().equals("NEW")){
            // parseColor reads these "#rrggbb" literals as fully opaque colours.
            holder.tvOrderStatus.setBackgroundColor(Color.parseColor("#aa0000"));
        } else if(orderItem.getOrder_status().equals("PROCESSING")){
            holder.tvOrderStatus.setBackgroundColor(Color.parseColor("#aa00aa"));
        } else if(orderItem.getOrder_status().equals("DELIVERED")){
            holder.tvOrderStatus.setBackgroundColor(Color.parseColor("#00aa00"));
        } else if(orderItem.getOrder_status().equals("CANCELLED")){
            holder.tvOrderStatus.setBackgroundColor(Color.parseColor("#666666"));
        } else {
            holder.tvOrderStatus.setBackgroundResource(R.color.colorGray);
        }

        return cv;
    }

    /**
     * Holds one row's eleven text views so that rebinding needs no lookups.
     */
    class ViewHolder{
        TextView tvOrderId, tvOrderDate, tvOrderCompletionDate, tvOrderTotal, tvOrderHDCharges, tvOrderFinalTotal, tvOrderInstructions, tvOrderType,
                tvOrderStatus, tvPaymentType, tvPaymentStatus;
    }
}
