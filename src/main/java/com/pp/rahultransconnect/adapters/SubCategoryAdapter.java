/*
 * Binds a list of SubCategoryItem objects to rows showing each category's name and image, with
 * child views cached in a ViewHolder on each row's tag so that recycled rows skip the lookups.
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
import com.pp.rahultransconnect.datamodel.SubCategoryItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ImageLoader;

import java.util.List;

public class SubCategoryAdapter extends ArrayAdapter<SubCategoryItem> {

    Context context;
    ImageLoader loader;

    public SubCategoryAdapter(Context context, List<SubCategoryItem> items) {
        super(context, 0, items);
        this.context = context;
        loader = new ImageLoader(context);
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent) {

        SubCategoryItem subCategoryItem = getItem(pos);
        ViewHolder holder = null;

        // Only a null convertView leads to inflation; a reused row must already carry a ViewHolder
        // from an earlier call.
        if(cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.subcategory_item_layout, parent, false);
            holder = new ViewHolder();
            holder.tvCategoryName = cv.findViewById(R.id.tvCategoryName);
            holder.ivCategoryImage = cv.findViewById(R.id.ivCategoryImage);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        // The name is rebound on every call, followed by the image URL built from Config.media_url
        // plus the image name, so a reused row shows the data of its current position.
        holder.tvCategoryName.setText(""+subCategoryItem.getCategory_name());

        //load images via custom loader
        loader.DisplayImage(Config.media_url+subCategoryItem.getCategory_image(), holder.ivCategoryImage);

        return cv;
    }

    class ViewHolder{
        TextView tvCategoryName;
        ImageView ivCategoryImage;
    }
}
