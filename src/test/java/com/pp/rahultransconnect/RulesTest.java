/*
 * Checks the rules that the customer flows rest on: the local cart store's add, update, remove and
 * empty operations, called directly on DBHelper, and the home screen's two failure paths, a stub
 * server that no longer answers and a device with no active network.
 */
package com.pp.rahultransconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.pp.rahultransconnect.utilities.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends ShopHarness {

    @Test
    public void cartStoreAddsUpdatesRemovesAndReadsQuantitiesBack() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        assertFalse(db.existInCart("15"));
        db.insertIntoCart("15", "Chana Dal", "3", "1 kg", "120", "104.5", "dal.png", "Cleaned");
        db.insertIntoCart("7", "Toned Milk", "1", "1 l", "56", "54", "milk.png", "Toned");
        assertTrue(db.existInCart("15"));
        assertEquals("3", db.getQty("15"));
        db.updateCart("15", "5");
        assertEquals("5", db.getQty("15"));
        // Removing Chana Dal leaves only the Toned Milk row, hence a count of one.
        db.removeFromCart("15");
        assertFalse(db.existInCart("15"));
        assertEquals(1, db.getCartDetails().getCount());
        db.emptyCart();
        assertEquals(0, db.getCartDetails().getCount());
    }

    @Test
    public void unreachableServerShowsNoResponse() {
        // stop() closes the stub server; the next test's seed() starts it again, since start
        // returns early only while a server is running.
        ShopServer.stop();
        Activity home = launch();
        assertEquals("No response from server, Please check your internet connection", toast());
        assertEquals(0, count(home, R.id.gvCategories));
    }

    @Test
    public void noConnectionClosesTheScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric's connectivity shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity home = launch();
        assertTrue(home.isFinishing());
        assertEquals("Please check your internet connection", toast());
    }
}
