/*
 * Binds cart entries to rows of cart_menu_item_layout, with each row's line total computed from
 * price and quantity and its image loaded through ImageLoader. A delete tap removes the entry from
 * the cart database and has the owning CartActivity refresh itself.
 */
package com.pp.rahultransconnect.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pp.rahultransconnect.CartActivity;
import com.pp.rahultransconnect.R;
import com.pp.rahultransconnect.datamodel.CartMenuItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.DBHelper;
import com.pp.rahultransconnect.utilities.ImageLoader;

import java.util.List;

public class CartMenuAdapter extends ArrayAdapter<CartMenuItem> {

    /**
     * Typed as CartActivity rather than Context so the delete handler can call updateCart.
     */
    CartActivity context;
    DBHelper db;
    ImageLoader loader;
    public CartMenuAdapter(CartActivity context, List<CartMenuItem> objects) {
        super(context, 0, objects);

        this.context = context;

        db = new DBHelper(context);
        loader = new ImageLoader(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CartMenuItem cartItem = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cart_menu_item_layout, parent, false);

            holder = new ViewHolder();
            holder.tvMenuName = convertView.findViewById(R.id.tvMenuName);
            holder.tvMenuMRP = convertView.findViewById(R.id.tvMenuMRP);
            holder.tvMenuPrice = convertView.findViewById(R.id.tvMenuPrice);
            holder.tvMenuUnit = convertView.findViewById(R.id.tvMenuUnit);
            holder.tvMenuQty = convertView.findViewById(R.id.tvMenuQty);
            holder.tvMenuTotal = convertView.findViewById(R.id.tvMenuTotal);
            holder.ivMenuImage = convertView.findViewById(R.id.ivMenuImage);
            holder.ivDelete = convertView.findViewById(R.id.ivDelete);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvMenuName.setText(""+cartItem.getMenu_name());
        holder.tvMenuMRP.setText(cartItem.getMenu_mrp()+"/-");
        holder.tvMenuPrice.setText(cartItem.getMenu_price()+"/-");
        holder.tvMenuQty.setText(""+cartItem.getMenu_qty());
        // Price and quantity must be numeric strings; parseDouble throws NumberFormatException
        // otherwise. For price 12.5 and quantity 3 the product is 37.5.
        double menuTotal = Double.parseDouble(cartItem.getMenu_price()) * Double.parseDouble(cartItem.getMenu_qty());
        // This rounds to two decimals: 37.5 becomes 3750, and 0.1 times 3 (0.30000000000000004)
        // becomes 30.
        menuTotal = Math.round(menuTotal * 100);
        // Dividing by 100 gives the rounded value as a double, so 3750 shows as "37.5/-" and not
        // "37.50/-".
        holder.tvMenuTotal.setText((menuTotal/100)+"/-");

        // The image path from the item is relative and is joined to Config.media_url before
        // loading.
        loader.DisplayImage(Config.media_url + cartItem.getMenu_image(), holder.ivMenuImage);


        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entry is removed from the database by menu id, and the activity is then told
                // to refresh because this adapter's list is not changed here.
                db.removeFromCart(cartItem.getMenu_id());
                context.updateCart();

            }
        });

        return convertView;
    }

    /**
     * Holds the row's views so a recycled row can be rebound without lookups.
     */
    class ViewHolder {
        TextView tvMenuName;
        TextView tvMenuMRP;
        TextView tvMenuPrice;
        TextView tvMenuUnit;
        TextView tvMenuQty;
        TextView tvMenuTotal;
        ImageView ivMenuImage;
        ImageView ivDelete;
    }
}
