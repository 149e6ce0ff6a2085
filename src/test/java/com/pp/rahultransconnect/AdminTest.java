/*
 * Drives the admin's screens end to end under Robolectric against the stub ShopServer. Every test
 * logs in as the admin and reaches screens by clicking dashboard tiles, rows and buttons through
 * the inherited helpers. It checks row texts, counters, toasts, field errors and started intents
 * against the stub's data, then reopens screens to show that the server kept each change. Helpers
 * below read every adapter row, simulate a long press on a grid tile and answer the image picker
 * with a temp file.
 */
package com.pp.rahultransconnect;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pp.rahultransconnect.datamodel.CategoryItem;
import com.pp.rahultransconnect.utilities.DBHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import shopstub.ShopServer;

/**
 * The admin's jobs, each started from the dashboard that the admin's login opens.
 */
public class AdminTest extends ShopHarness {

    /**
     * The six counters must match the stub's data, and the device's Firebase token must have been
     * stored by the stub under id "1". Logging out goes to the splash screen and clears the local
     * login.
     */
    @Test
    public void dashboardShowsServerCountsPostsTokenAndLogsOut() {
        Activity dashboard = login(ADMIN, ADMIN_PASSWORD);
        assertTrue(dashboard instanceof AdminDashboardActivity);
        int[] ids = {R.id.tvNewOrders, R.id.tvProcessingOrders, R.id.tvCompletedOrders, R.id.tvCustomers, R.id.tvCategories, R.id.tvSliders};
        // Paired with ids by index, so tvCustomers (index 3) must read "2".
        String[] counts = {"1", "1", "1", "2", "3", "2"};
        for (int i = 0; i < ids.length; i++) assertEquals(counts[i], text(dashboard, ids[i]));
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), ShopServer.gcmId("1"));

        click(dashboard, R.id.llLogout);
        assertEquals(SplashActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new DBHelper(dashboard).isLoggedIn());
    }

    @Test
    public void eachOrderListHoldsTheOrdersOfItsStatus() {
        Activity dashboard = login(ADMIN, ADMIN_PASSWORD);
        // Each pair is the tile to click and the dashboard counter that the opened list's row
        // count must equal.
        int[][] entries = {{R.id.llNewOrders, R.id.tvNewOrders}, {R.id.llProcessingOrders, R.id.tvProcessingOrders},
                {R.id.llCompletedOrders, R.id.tvCompletedOrders}, {R.id.llDeliveredOrders, R.id.tvDeliveredOrders},
                {R.id.llCancelledOrders, R.id.tvCancelledOrders}};
        String[] statuses = {"NEW", "PROCESSING", "COMPLETED", "DELIVERED", "CANCELLED"};
        for (int i = 0; i < entries.length; i++) {
            click(dashboard, entries[i][0]);
            assertEquals(0, count(openAndClose(dashboard), R.id.lvOrders)); // a closed list's load is cancelled
            // Clicked again because the first screen was already opened and closed.
            click(dashboard, entries[i][0]);
            Activity list = open(dashboard);
            List<String> rowStatuses = rows(list, R.id.lvOrders, R.id.tvOrderStatus);
            // Compared as text, so a status with one order needs the counter "1" and one row.
            assertEquals(text(dashboard, entries[i][1]), String.valueOf(rowStatuses.size()));
            for (String status : rowStatuses) assertEquals(statuses[i], status);
            // Only the NEW list also checks its single order's id, "3".
            if (i == 0) assertEquals(asList("3"), rows(list, R.id.lvOrders, R.id.tvOrderId));
        }
    }

    @Test
    public void orderDetailsChangeStatusPricesLinesAndDialTheClient() {
        Activity dashboard = login(ADMIN, ADMIN_PASSWORD);
        click(dashboard, R.id.llNewOrders);
        Activity orders = open(dashboard);
        clickItem(orders, R.id.lvOrders, 0);
        Activity details = open(orders);
        // The new order's two lines before any edit.
        assertEquals(asList("320/-", "32/-"), rows(details, R.id.lvOrderDetails, R.id.tvMenuTotal));

        click(details, R.id.tvOrderStatus);
        click(dialog(), R.id.tvUpdateOrderStatus);
        // Updating with no status chosen in the spinner is refused with a toast.
        assertEquals("Please select order status", toast());
        ((Spinner) dialog().findViewById(R.id.spOrderStatus)).setSelection(3);
        click(dialog(), R.id.tvUpdateOrderStatus);
        assertEquals("COMPLETED", text(details, R.id.tvOrderStatus));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:9111111111", sms.getDataString());

        clickItem(details, R.id.lvOrderDetails, 0);
        click(dialog(), R.id.tvUpdateProduct);
        // An empty price is reported as an error on the field itself.
        assertEquals("Enter product price", error(dialog(), R.id.etProductPrice).toString());
        type(dialog(), R.id.etProductPrice, "150");
        click(dialog(), R.id.tvUpdateProduct);
        // Price 150 turns 320 into 300, so that line's quantity is 2; the order total is 300 + 32
        // = 332 and the final total adds 30 more, giving 362.
        assertEquals(asList("300/-", "32/-"), rows(details, R.id.lvOrderDetails, R.id.tvMenuTotal));
        assertEquals("332/-", text(details, R.id.tvOrderTotal));
        assertEquals("362/-", text(details, R.id.tvOrderFinalTotal));

        clickItem(details, R.id.lvOrderDetails, 1);
        click(dialog(), R.id.tvDeleteProduct);
        assertEquals(asList("300/-"), rows(details, R.id.lvOrderDetails, R.id.tvMenuTotal));
        assertEquals("300/-", text(details, R.id.tvOrderTotal));
        // After the 32 line is deleted the same 30 is still added: 300 becomes 330.
        assertEquals("330/-", text(details, R.id.tvOrderFinalTotal));

        click(details, R.id.tvOrderClientMobile);
        Intent dial = shadowOf(details).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9111111111", dial.getDataString());
    }

    @Test
    public void customersListsTheShopsCustomers() {
        Activity dashboard = login(ADMIN, ADMIN_PASSWORD);
        click(dashboard, R.id.llCustomers);
        Activity customers = open(dashboard);
        assertEquals(asList("Asha Patil", "Ravi Kumar"), rows(customers, R.id.lvCustomers, R.id.tvCustomerName));
    }

    @Test
    public void subcategoriesAreRenamedDeletedAndAdded() throws IOException {
        Activity dashboard = login(ADMIN, ADMIN_PASSWORD);
        click(dashboard, R.id.llCategories);
        Activity categories = open(dashboard);
        // The top-level grid shows the stub's three categories and hides the add button there.
        assertEquals(3, count(categories, R.id.gvCategories));
        assertEquals(View.GONE, categories.findViewById(R.id.tvAddCategory).getVisibility());
        clickItem(categories, R.id.gvCategories, 0);
        Activity subs = open(categories);
        assertEquals(asList("Fresh Fruits", "Fresh Vegetables"), rows(subs, R.id.gvCategories, R.id.tvCategoryName));

        // Cleared so the following check sees only what the long press starts.
        shadowOf(subs).clearNextStartedActivities();
        longPress(subs, 0);
        assertNull(shadowOf(subs).getNextStartedActivity()); // the long press opens no menus screen
        // A name of a single space counts as empty.
        type(dialog(), R.id.etCategoryName, " ");
        click(dialog(), R.id.tvUpdateSliderStatus);
        assertEquals("Enter Category Name", error(dialog(), R.id.etCategoryName).toString());
        type(dialog(), R.id.etCategoryName, "Seasonal Fruits");
        pickImage(subs, dialog().findViewById(R.id.ivSliderPhoto));
        click(dialog(), R.id.tvUpdateSliderStatus);
        // The activity's list field is read directly to see the image names kept after each
        // update.
        List<CategoryItem> list = ((AdminSubCategoriesActivity) subs).list;
        // The stored name ends in .jpg although a PNG was picked.
        assertTrue(list.get(0).getCategory_image().endsWith(".jpg"));
        String kept = list.get(1).getCategory_image();
        longPress(subs, 1);
        type(dialog(), R.id.etCategoryName, "Green Vegetables");
        click(dialog(), R.id.tvUpdateSliderStatus);
        assertEquals(kept, list.get(1).getCategory_image()); // a rename without a pick keeps the image
        longPress(subs, 1);
        // createTempFile makes an empty file, so this .png holds no image data.
        pickFile(subs, dialog().findViewById(R.id.ivSliderPhoto), File.createTempFile("unreadable", ".png"));
        click(dialog(), R.id.tvUpdateSliderStatus);
        assertEquals("New Category Successfully Updated", toast()); // a file that does not decode sends no image
        assertEquals(kept, list.get(1).getCategory_image());
        longPress(subs, 1);
        click(dialog(), R.id.tvDeleteSlider);
        assertEquals(asList("Seasonal Fruits"), rows(subs, R.id.gvCategories, R.id.tvCategoryName));
        // Reopening the subcategories from the grid shows the server kept the rename and the
        // delete.
        clickItem(categories, R.id.gvCategories, 0);
        Activity fresh = open(categories);
        assertEquals(asList("Seasonal Fruits"), rows(fresh, R.id.gvCategories, R.id.tvCategoryName));

        click(fresh, R.id.tvAddCategory);
        Activity add = open(fresh);
        click(add, R.id.btnAddSubCategory);
        // The add screen's errors and fields are reached through its window's decor view.
        assertEquals("Enter Subcategory Name", error(add.getWindow().getDecorView(), R.id.etSubCategoryName).toString());
        type(add.getWindow().getDecorView(), R.id.etSubCategoryName, "Exotic Fruits");
        click(add, R.id.btnAddSubCategory);
        // A name alone is not enough; an image is required too.
        assertEquals("Please select image", toast());
        pickImage(add, add.findViewById(R.id.ivSubCategoryImage));
        click(add, R.id.btnAddSubCategory);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The add screen returns the stub's new id; result() hands it back to the subcategory
        // screen, which appends the new row.
        assertEquals("7", shadowOf(add).getResultIntent().getStringExtra("subcategory_id"));
        result(fresh, add);
        assertEquals(asList("Seasonal Fruits", "Exotic Fruits"), rows(fresh, R.id.gvCategories, R.id.tvCategoryName));
    }

    @Test
    public void adminMenusAreRenamedToggledAndAdded() throws IOException {
        Activity dashboard = login(ADMIN, ADMIN_PASSWORD);
        click(dashboard, R.id.llCategories);
        Activity categories = open(dashboard);
        clickItem(categories, R.id.gvCategories, 0);
        Activity subs = open(categories);
        clickItem(subs, R.id.gvCategories, 0);
        Activity menus = open(subs);
        // Seeded menu statuses; only the third is inactive.
        assertEquals(asList("ACTIVE", "ACTIVE", "INACTIVE"), rows(menus, R.id.lvMenus, R.id.tvMenuStatus));

        clickItem(menus, R.id.lvMenus, 0);
        type(dialog(), R.id.etMenuName, "Kashmir Apple");
        click(dialog(), R.id.tvUpdateSliderStatus);
        clickItem(menus, R.id.lvMenus, 2);
        // For an inactive menu the second button reads ACTIVATE, and pressing it toggles the menu
        // instead of deleting it, since all three rows remain.
        assertEquals("ACTIVATE", text(dialog(), R.id.tvDeleteSlider));
        click(dialog(), R.id.tvDeleteSlider);
        assertEquals(asList("Kashmir Apple", "Robusta Banana", "Pomegranate"), rows(menus, R.id.lvMenus, R.id.tvMenuName));
        assertEquals(asList("ACTIVE", "ACTIVE", "ACTIVE"), rows(menus, R.id.lvMenus, R.id.tvMenuStatus));

        click(menus, R.id.tvAddMenu);
        Activity add = open(menus);
        // The category spinner has three entries, and the subcategory spinner starts with the
        // first category's subcategories.
        assertEquals(3, count(add, R.id.spCategory));
        assertEquals(asList("Fresh Fruits", "Fresh Vegetables"), rows(add, R.id.spSubCategory, R.id.tvSpinnerText));
        View form = add.getWindow().getDecorView();
        click(add, R.id.btnAddMenu);
        assertEquals("Enter Menu Name", error(form, R.id.etMenuName).toString());
        int[] fields = {R.id.etMenuName, R.id.etMenuMrp, R.id.etMenuPrice, R.id.etUnitName, R.id.etMenuDetails};
        String[] values = {"Green Grapes", "90", "80", "500 g", "Seedless green grapes."};
        // Values pair with fields by index.
        for (int i = 0; i < fields.length; i++) type(form, fields[i], values[i]);
        pickImage(add, add.findViewById(R.id.ivMenuImage));
        click(add, R.id.btnAddMenu);
        assertEquals("Menu successfully added", toast());
        // This add screen shows a toast and finishes itself, so the new menu is checked by opening
        // the menus screen again.
        assertTrue(add.isFinishing());

        clickItem(subs, R.id.gvCategories, 0);
        assertEquals(asList("Kashmir Apple", "Robusta Banana", "Pomegranate", "Green Grapes"),
                rows(open(subs), R.id.lvMenus, R.id.tvMenuName));
    }

    @Test
    public void offersAreToggledDeletedAndAdded() throws IOException {
        Activity dashboard = login(ADMIN, ADMIN_PASSWORD);
        click(dashboard, R.id.llSliders);
        Activity offers = open(dashboard);
        assertTrue(offers instanceof AdminOffersActivity);
        assertEquals(asList("ACTIVE", "INACTIVE"), rows(offers, R.id.lvSlider, R.id.tvSliderStatus));
        clickItem(offers, R.id.lvSlider, 0);
        click(dialog(), R.id.tvUpdateSliderStatus);
        clickItem(offers, R.id.lvSlider, 1);
        click(dialog(), R.id.tvDeleteSlider);
        // The first offer is toggled to INACTIVE and the second is deleted.
        assertEquals(asList("INACTIVE"), rows(offers, R.id.lvSlider, R.id.tvSliderStatus));
        back(dashboard);
        // The one offer left is inactive, so the counter counts inactive offers too.
        assertEquals("1", text(dashboard, R.id.tvSliders)); // the offers' count, not the sliders' (2)

        click(offers, R.id.tvAddSlider);
        Activity add = open(offers);
        View form = add.getWindow().getDecorView();
        click(add, R.id.btnAddOffer);
        // On an empty form the start date is the first field reported.
        assertEquals("Enter Start Date", error(form, R.id.etOfferStartsOn).toString());
        type(form, R.id.etOfferStartsOn, "2026-04-01");
        type(form, R.id.etOfferEndsOn, "2026-04-30");
        pickImage(add, add.findViewById(R.id.ivOfferImage));
        click(add, R.id.btnAddOffer);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        result(offers, add);
        assertEquals(asList("INACTIVE", "ACTIVE"), rows(offers, R.id.lvSlider, R.id.tvSliderStatus));
        click(dashboard, R.id.llSliders);
        // Reopening from the dashboard shows the server kept the new offer after the inactive one.
        assertEquals(asList("INACTIVE", "ACTIVE"), rows(open(dashboard), R.id.lvSlider, R.id.tvSliderStatus));
    }

    @Test
    public void slidersAreReachedToggledDeletedAndAdded() throws IOException {
        Activity dashboard = login(ADMIN, ADMIN_PASSWORD);
        click(dashboard, R.id.llSliderImages);
        Activity sliders = open(dashboard);
        assertTrue(sliders instanceof SlidersActivity);
        assertEquals(asList("ACTIVE", "ACTIVE"), rows(sliders, R.id.lvSlider, R.id.tvSliderStatus));
        clickItem(sliders, R.id.lvSlider, 0);
        click(dialog(), R.id.tvUpdateSliderStatus);
        clickItem(sliders, R.id.lvSlider, 1);
        click(dialog(), R.id.tvDeleteSlider);
        // Both seeded sliders start ACTIVE; after the toggle and delete one inactive slider
        // remains.
        assertEquals(asList("INACTIVE"), rows(sliders, R.id.lvSlider, R.id.tvSliderStatus));

        click(sliders, R.id.tvAddSlider);
        Activity add = open(sliders);
        click(add, R.id.btnAddSlider);
        assertEquals("Please select image", toast());
        pickImage(add, add.findViewById(R.id.ivSliderImage));
        click(add, R.id.btnAddSlider);
        result(sliders, add);
        assertEquals(asList("INACTIVE", "ACTIVE"), rows(sliders, R.id.lvSlider, R.id.tvSliderStatus));
        click(dashboard, R.id.llSliderImages);
        assertEquals(asList("INACTIVE", "ACTIVE"), rows(open(dashboard), R.id.lvSlider, R.id.tvSliderStatus));
        // Logging out and launching the home screen shows the sliders as a customer sees them.
        click(dashboard, R.id.llLogout);
        assertEquals(1, ((ViewFlipper) launch().findViewById(R.id.vfSlider)).getChildCount()); // the home screen shows only the active slider
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldPassword() {
        Activity dashboard = login(ADMIN, ADMIN_PASSWORD);
        click(dashboard, R.id.llChangePassword);
        Activity change = open(dashboard);
        // Different new and confirm passwords are refused; a wrong old password gets "Password not
        // updated".
        changePassword(change, ADMIN_PASSWORD, "newpass1", "newpass2");
        assertEquals("Passwords are not matching", toast());
        changePassword(change, "wrongpass", "newpass1", "newpass1");
        assertEquals("Password not updated", toast());
        changePassword(change, ADMIN_PASSWORD, "newpass1", "newpass1");
        assertEquals("Password successfully updated", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        click(dashboard, R.id.llLogout);
        // Only the new password logs in now; the old one afterwards gets the invalid-login toast
        // and the login screen stays open.
        Activity again = login(ADMIN, "newpass1");
        assertTrue(again instanceof AdminDashboardActivity);
        click(again, R.id.llLogout);
        Activity home = launch();
        click(home, R.id.tvAccount);
        Activity login = open(home);
        type(login.getWindow().getDecorView(), R.id.etMobile, ADMIN);
        type(login.getWindow().getDecorView(), R.id.etPassword, ADMIN_PASSWORD);
        click(login, R.id.btnLogin);
        assertEquals("Invalid mobile number or password", toast());
        assertFalse(login.isFinishing());
    }

    /**
     * Fills the three password fields on the form and submits them.
     */
    private static void changePassword(Activity change, String old, String now, String confirm) {
        View form = change.getWindow().getDecorView();
        type(form, R.id.etOldPassword, old);
        type(form, R.id.etNewPassword, now);
        type(form, R.id.etConfirmPassword, confirm);
        click(change, R.id.btnUpdatePassword);
    }

    /** The text of one view in every row of a list, grid or spinner. */
    private static List<String> rows(Activity activity, int listId, int textId) {
        AdapterView<?> list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // getView with a null convertView builds each row afresh, so rows off screen and spinner
        // entries are read as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.add(text(list.getAdapter().getView(i, null, list), textId));
        return texts;
    }

    /** Holds a finger on a tile past the long-press timeout and lifts it, as on a device. */
    private static void longPress(Activity activity, int position) {
        // Runs pending main-looper work for one second of fake time first, so the grid's tiles
        // exist before getChildAt is used.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AdapterView<?> grid = activity.findViewById(R.id.gvCategories);
        // Child views are indexed from the first visible position, not from the adapter's start.
        View tile = grid.getChildAt(position - grid.getFirstVisiblePosition());
        float x = tile.getX() + tile.getWidth() / 2f, y = tile.getY() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for twice the long-press timeout lets the long click fire before the finger is
        // lifted.
        ShadowLooper.idleMainLooper(2L * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the long click posted, such as showing its dialog.
        idle();
    }

    /** Taps the image picker and hands the screen a small PNG file, as a gallery would. */
    private static void pickImage(Activity screen, View image) throws IOException {
        File png = File.createTempFile("picked", ".png");
        // A real 8x8 RGB PNG, so the app can decode it.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        pickFile(screen, image, png);
    }

    private static void pickFile(Activity screen, View image, File file) {
        // Temp files are removed when the JVM exits.
        file.deleteOnExit();
        image.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // The tap must start an ACTION_GET_CONTENT picker.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker's reply carries a file Uri pointing at the given file, as a gallery's result
        // would.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }
}
