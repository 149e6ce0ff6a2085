/*
 * Turns a list of MenuItem objects into menu rows and lets the user change the cart from each row.
 * getView fills a new or recycled row, then attaches three click handlers: the add button opens a
 * quantity dialog that updates an existing cart entry or inserts a new one through DBHelper, the
 * delete button removes the entry, and the view-cart button starts CartActivity. The item's
 * quantity string doubles as the row's cart state, with "0" meaning not in the cart. Each handler
 * writes that string and the database together, then calls notifyDataSetChanged to redraw.
 */
package com.pp.rahultransconnect.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.rahultransconnect.CartActivity;
import com.pp.rahultransconnect.R;
import com.pp.rahultransconnect.datamodel.MenuItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.DBHelper;
import com.pp.rahultransconnect.utilities.ImageLoader;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    /**
     * Created once in the constructor and shared by the click handlers of every row, so all cart
     * reads and writes from this list go through one helper.
     */
    DBHelper db;
    Context context;
    ImageLoader loader;

    public MenuAdapter(Context context, List<MenuItem> items) {
        // The resource id 0 is not used for rows, because getView inflates its own layout.
        super(context, 0, items);
        this.context = context;
        db = new DBHelper(context);
        loader = new ImageLoader(context);
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent) {

        final MenuItem menuItem = getItem(pos);
        ViewHolder holder = null;

        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are cached in a ViewHolder tag; later calls skip the findViewById lookups.
        if(cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.menu_item_layout, parent, false);
            holder = new ViewHolder();
            holder.tvMenuName = cv.findViewById(R.id.tvMenuName);
            holder.tvMenuPrice = cv.findViewById(R.id.tvMenuPrice);
            holder.tvOldMenuPrice = cv.findViewById(R.id.tvOldMenuPrice);
            holder.tvMenuQty = cv.findViewById(R.id.tvQty);
            holder.tvAddQty = cv.findViewById(R.id.tvAddQty);
            holder.tvMinusQty = cv.findViewById(R.id.tvMinusQty);
            holder.tvMenuDetails = cv.findViewById(R.id.tvMenuDetails);
            holder.ivMenuImage = cv.findViewById(R.id.ivMenuImage);
            holder.btnAddToCart = cv.findViewById(R.id.btnAddToCart);
            holder.btnDeleteFromCart = cv.findViewById(R.id.btnDeleteFromCart);
            holder.btnViewCart = cv.findViewById(R.id.btnViewCart);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        holder.tvMenuName.setText("" + menuItem.getMenu_name());
        holder.tvMenuPrice.setText(menuItem.getMenu_price()+"/-");
        holder.tvMenuDetails.setText("" + menuItem.getMenu_details());

        //strike line on old price
        holder.tvOldMenuPrice.setText(menuItem.getMenu_mrp()+"/-");
        holder.tvOldMenuPrice.setPaintFlags(holder.tvOldMenuPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvMenuQty.setText("Qty : "+menuItem.getMenu_qty());

        // Both branches set visibility because rows are reused: a row that last showed an in-cart
        // item must be hidden again for an item whose quantity is "0".
        if(!menuItem.getMenu_qty().equalsIgnoreCase("0")){
            holder.btnDeleteFromCart.setVisibility(View.VISIBLE);
            holder.tvMenuQty.setVisibility(View.VISIBLE);
        } else {
            holder.btnDeleteFromCart.setVisibility(View.GONE);
            holder.tvMenuQty.setVisibility(View.GONE);
        }

        //load images via custom loader
        loader.DisplayImage(Config.media_url+menuItem.getMenu_image(), holder.ivMenuImage);

        // The anonymous listeners need a variable that is never reassigned, and holder is assigned
        // in two places, so the listeners capture this copy.
        final ViewHolder finalholder = holder;
        // Listeners are replaced on every getView call, so a recycled row's buttons act on the
        // menuItem of its current position.
        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.add_qty_dialog);

                TextView tvProductName = dialog.findViewById(R.id.tvProductName);
                tvProductName.setText(menuItem.getMenu_name());
                final EditText etQty = dialog.findViewById(R.id.etQty);
                //check if qty is 0 or not
                if((""+menuItem.getMenu_qty()).equalsIgnoreCase("0")){
                    etQty.setText("");
                } else {
                    etQty.setText(""+menuItem.getMenu_qty());
                }
                TextView tvAdd = dialog.findViewById(R.id.tvAdd);
                tvAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //check if qty is blank
                        String qty = etQty.getText().toString().trim();
                        if(qty.trim().length() <= 0){
                            etQty.setError("Enter qty");
                            etQty.requestFocus();
                        }
                        //check if qty is ZERO
                        else if(!qty.matches("[0-9]{1,9}") || Integer.parseInt(qty) <= 0){
                            etQty.setError("Enter valid qty");
                            etQty.requestFocus();
                        }
                        else {
                            //check if product already exist in cart or not, if not then add it into cart
                            if(db.existInCart(menuItem.getMenu_id())){
                                Toast.makeText(context, "Product quantity updated", Toast.LENGTH_SHORT).show();
                                //set total qty
                                finalholder.tvMenuQty.setText("Qty : "+qty);
                                menuItem.setMenu_qty(""+qty);
                                db.updateCart(menuItem.getMenu_id(), menuItem.getMenu_qty());
                                notifyDataSetChanged();
                            } else {
                                // A new entry copies the item's id, name, unit, prices, image and
                                // details into the cart along with the validated quantity string.
                                db.insertIntoCart(menuItem.getMenu_id(), menuItem.getMenu_name(), qty, menuItem.getMenu_unit(),
                                        menuItem.getMenu_mrp(), menuItem.getMenu_price(), menuItem.getMenu_image(), menuItem.getMenu_details());
                                Toast.makeText(context, "Product is successfully added to cart", Toast.LENGTH_SHORT).show();
                                menuItem.setMenu_qty(qty);
                                finalholder.tvMenuQty.setText("Qty : "+qty);
                                finalholder.btnDeleteFromCart.setVisibility(View.VISIBLE);
                                finalholder.tvMenuQty.setVisibility(View.VISIBLE);
                                notifyDataSetChanged();
                            }
                            // The dialog closes only after a valid quantity has been saved; after
                            // either error it stays open with the error shown on the field.
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });

        //delete from cart
        holder.btnDeleteFromCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing resets the quantity to "0", the same state getView treats as not in the
                // cart, so the next redraw hides the quantity and the delete button.
                db.removeFromCart(menuItem.getMenu_id());
                menuItem.setMenu_qty("0");

                finalholder.tvMenuQty.setText("Qty : 0");
                finalholder.btnDeleteFromCart.setVisibility(View.GONE);
                finalholder.tvMenuQty.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        });

        holder.btnViewCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are attached, so the cart screen receives nothing from this row.
                Intent i = new Intent(context, CartActivity.class);
                context.startActivity(i);
            }
        });

        return cv;
    }

    /**
     * Holds a row's child views so that rebinding a recycled row needs no lookups.
     */
    class ViewHolder{
        TextView tvMenuName, tvMenuPrice, tvOldMenuPrice, tvMenuQty, tvAddQty, tvMinusQty, tvMenuDetails;
        ImageView ivMenuImage;
        Button btnAddToCart, btnDeleteFromCart, btnViewCart;
    }
}
