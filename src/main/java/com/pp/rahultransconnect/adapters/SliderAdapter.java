/*
 * Binds a list of SliderItem objects to rows that show each slider's status and image, caching
 * child views in a ViewHolder on the row's tag.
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
import com.pp.rahultransconnect.datamodel.SliderItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ImageLoader;

import java.util.List;

public class SliderAdapter extends ArrayAdapter<SliderItem> {

    Context context;
    ImageLoader loader;

    public SliderAdapter(Context context, List<SliderItem> items) {
        super(context, 0, items);
        this.context = context;
        loader = new ImageLoader(context);
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent) {

        SliderItem sliderItem = getItem(pos);
        ViewHolder holder = null;

        // New rows are inflated and their views looked up once; reused rows take the holder from
        // the tag.
        if(cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.admin_advert_item_layout, parent, false);
            holder = new ViewHolder();
            holder.ivSliderPhoto = cv.findViewById(R.id.ivSliderPhoto);
            holder.tvSliderStatus = cv.findViewById(R.id.tvSliderStatus);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        holder.tvSliderStatus.setText(""+sliderItem.getSlider_status());
        // Matching is exact and case-sensitive, so only "ACTIVE" turns green and values such as
        // "active" or "INACTIVE" get gray; the status must not be null here, since equals is
        // called on it.
        if(sliderItem.getSlider_status().equals("ACTIVE")){
            holder.tvSliderStatus.setBackgroundResource(R.color.colorGreen);
        } else {
            // Both branches set a background so that a recycled row never keeps the previous
            // item's colour.
            holder.tvSliderStatus.setBackgroundResource(R.color.colorGray);
        }

        //load images via custom loader
        loader.DisplayImage(Config.media_url+sliderItem.getSlider_image(), holder.ivSliderPhoto);

        return cv;
    }

    class ViewHolder{
        TextView tvSliderStatus;
        ImageView ivSliderPhoto;
    }
}
