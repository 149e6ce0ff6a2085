package com.pp.rahultransconnect;

import com.pp.rahultransconnect.utilities.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The active menus of the subcategory passed in the "category_id" and "subcategory_id" extras.
 * Everything but the request comes from TrendingMenusActivity.
 */
public class MenusActivity extends TrendingMenusActivity {

    // Called from super.onCreate, so the extras are read here rather than in fields.
    @Override
    String menusUrl() {
        category_id = "" + getIntent().getStringExtra("category_id");
        subcategory_id = "" + getIntent().getStringExtra("subcategory_id");
        try {
            return Config.get_url + "action=get_all_menus&category_id=" + URLEncoder.encode(category_id, "utf-8")
                    + "&subcategory_id=" + URLEncoder.encode(subcategory_id, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
