/*
 * Binds categories to rows of category_item_layout, showing each name and loading its image from
 * the media URL. A ViewHolder stored in each row's tag lets recycled rows skip view lookups.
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
import com.pp.rahultransconnect.datamodel.CategoryItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ImageLoader;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<CategoryItem> {

    Context context;
    ImageLoader loader;


    public CategoryAdapter(Context context,  List<CategoryItem> objects) {
        super(context, 0, objects);
        this.context = context;

        // One ImageLoader serves every row of this adapter.
        loader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryItem categoryItem = getItem(position);
        ViewHolder holder;
        // Inflation and lookups happen only for new rows; a recycled row gets its holder back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_item_layout, parent, false);

            holder = new ViewHolder();
            holder.tvCategoryName = convertView.findViewById(R.id.tvCategoryName);
            holder.ivCategoryImage = convertView.findViewById(R.id.ivCategoryImage);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvCategoryName.setText(""+categoryItem.getCategory_name());
        // The stored image name is relative and is joined to Config.media_url to form the address
        // to load.
        loader.DisplayImage(Config.media_url + categoryItem.getCategory_image(), holder.ivCategoryImage);

        return convertView;
    }

    /**
     * Caches the name and image views of one category row.
     */
    class ViewHolder {
        TextView tvCategoryName;
        ImageView ivCategoryImage;
    }
}
