package com.pp.rahultransconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import org.junit.Test;

/** The customer's jobs, each started as the app starts it. */
public class CustomerTest extends ShopHarness {

    @Test
    public void homeShowsCategoriesSlidersTrendingAndCartBadge() {
        Activity home = launch();
        assertTrue(home instanceof CategoriesActivity);
        assertEquals(3, count(home, R.id.gvCategories));
        assertEquals(2, ((ViewFlipper) home.findViewById(R.id.vfSlider)).getChildCount());
        LinearLayout trending = home.findViewById(R.id.llTrendingMenus);
        assertEquals(6, trending.getChildCount());
        assertEquals("Shimla Apple", text(trending.getChildAt(0), R.id.tvMenuName));
        assertEquals(View.GONE, home.findViewById(R.id.cart_badge).getVisibility());
    }
}
