/*
 * Binds a list of OfferItem objects to rows that show the offer image and its start and end
 * values, reusing row views through a ViewHolder tag.
 */
package com.pp.rahultransconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pp.rahultransconnect.R;
import com.pp.rahultransconnect.datamodel.OfferItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ImageLoader;

import java.util.List;

public class OfferAdapter extends ArrayAdapter<OfferItem> {

    Context context;
    ImageLoader loader;

    public OfferAdapter(Context context, List<OfferItem> items) {
        super(context, 0, items);
        this.context = context;
        loader = new ImageLoader(context);
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent) {

        OfferItem offerItem = getItem(pos);
        ViewHolder holder = null;

        // Only a new row is inflated and has its views looked up; a recycled row gets its holder
        // back from the tag.
        if(cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.offer_item_layout, parent, false);
            holder = new ViewHolder();
            holder.ivOffer = cv.findViewById(R.id.ivOffer);
            holder.tvOfferStarts = cv.findViewById(R.id.tvOfferStarts);
            holder.tvOfferEnds = cv.findViewById(R.id.tvOfferEnds);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        //load images via custom loader
        loader.DisplayImage(Config.media_url+offerItem.getOffer_image(), holder.ivOffer);
        // Concatenating with an empty string always passes setText a String, whatever the getter
        // returns, so a number is never taken as a resource id and a null shows as the text
        // "null".
        holder.tvOfferStarts.setText(""+offerItem.getOffer_starts_on());
        holder.tvOfferEnds.setText(""+offerItem.getOffer_ends_on());
        return cv;
    }

    class ViewHolder{
        TextView tvOfferStarts, tvOfferEnds;
        ImageView ivOffer;
    }
}
