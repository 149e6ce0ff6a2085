package com.pp.rahultransconnect;

import com.pp.rahultransconnect.utilities.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The menus whose name holds the "search_query" extra. Everything but the request comes from
 * TrendingMenusActivity.
 */
public class SearchMenuActivity extends TrendingMenusActivity {

    // Called from super.onCreate, so the extra is read here rather than in a field.
    @Override
    String menusUrl() {
        String search_query = "" + getIntent().getStringExtra("search_query");
        try {
            return Config.get_url + "action=search_menus&search_query=" + URLEncoder.encode(search_query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
