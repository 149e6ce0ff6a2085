/*
 * Drives the customer's screens end to end: each test starts the app through the ShopHarness
 * helpers, acts on views as a user would, and checks screens, toasts and the local DBHelper store
 * once the stub server's replies have been delivered. Each open(x) must follow the action that
 * made x start a screen, because it builds whichever activity x started last. Expected counts and
 * amounts follow from the stub server's seed data and the quantities the tests add. The private
 * helpers at the end reach a list row, add a quantity through the dialog, and walk a logged-in
 * customer to checkout.
 */
package com.pp.rahultransconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.pp.rahultransconnect.utilities.DBHelper;

import org.junit.Test;

import shopstub.ShopServer;

/** The customer's jobs, each started as the app starts it. */
public class CustomerTest extends ShopHarness {

    @Test
    public void startOpensHomeOrTheAdminDashboard() {
        assertTrue(launch() instanceof CategoriesActivity);
        // login leaves the admin logged in in the local database, so the next launch goes from the
        // splash to the dashboard instead of the home screen.
        login(ADMIN, ADMIN_PASSWORD);
        assertTrue(launch() instanceof AdminDashboardActivity);
    }

    @Test
    public void homeShowsCategoriesSlidersTrendingAndCartBadge() {
        assertEquals(0, count(openAndClose(splash()), R.id.gvCategories)); // a closed home screen's loads are cancelled
        Activity home = launch();
        // Three categories, two slides and six trending rows are what the stub server's seed data
        // yields; six is also the server's cap on trending menus.
        assertEquals(3, count(home, R.id.gvCategories));
        assertEquals(2, ((ViewFlipper) home.findViewById(R.id.vfSlider)).getChildCount());
        LinearLayout trending = home.findViewById(R.id.llTrendingMenus);
        assertEquals(6, trending.getChildCount());
        // The server ranks trending menus by the quantity ordered across all order lines, so the
        // first row is the seed's most-ordered active menu.
        assertEquals("Shimla Apple", text(trending.getChildAt(0), R.id.tvMenuName));
        assertEquals(View.GONE, home.findViewById(R.id.cart_badge).getVisibility());

        // A trending row opens the menu's details, where it goes into the cart.
        trending.getChildAt(1).performClick();
        Activity details = open(home);
        assertEquals("Toned Milk", details.getTitle().toString());
        addToCart(row(details, R.id.lvMenus, 0), "2");
        // The local cart is keyed by menu id; 7 is Toned Milk, the same id RulesTest inserts
        // directly.
        assertEquals("2", new DBHelper(home).getQty("7"));
        back(home);
        // back() resumes the home screen so it reads the cart again; the badge shows 1 for one
        // cart row even though that row holds quantity 2.
        assertEquals("1", text(home, R.id.cart_badge));
    }

    @Test
    public void subcategoryMenusAddChangeAndRemoveCartRows() {
        Activity home = launch();
        clickItem(home, R.id.gvCategories, 2);
        Activity subcategories = open(home);
        assertEquals(2, count(subcategories, R.id.lvSubCategories));
        clickItem(subcategories, R.id.lvSubCategories, 1);
        Activity menus = open(subcategories);
        assertTrue(menus instanceof MenusActivity);
        assertEquals(3, count(menus, R.id.lvMenus));

        // The same row view serves the three adds and the view-cart click below; position 2 of
        // this subcategory's menus is Chana Dal, menu id 15.
        View chanaDal = row(menus, R.id.lvMenus, 2);
        addToCart(chanaDal, "0");
        // A zero quantity keeps the dialog open with an error on the field, so the next two lines
        // type into and confirm that same dialog.
        assertEquals("Enter valid qty", error(dialog(), R.id.etQty).toString());
        type(dialog(), R.id.etQty, "3");
        click(dialog(), R.id.tvAdd);
        assertEquals("Product is successfully added to cart", toast());
        // Adding a menu already in the cart replaces its quantity instead of adding a row or
        // summing: 3 then 4 leaves 4, not 7.
        addToCart(chanaDal, "4");
        assertEquals("Product quantity updated", toast());
        assertEquals("4", new DBHelper(menus).getQty("15"));

        click(chanaDal, R.id.btnViewCart);
        Activity cart = open(menus);
        assertEquals("1", text(cart, R.id.tvTotalItems));
        // One row of 4 × 104.5 gives 418.0, printed with one decimal and a /- suffix.
        assertEquals("418.0/-", text(cart, R.id.tvTotalPrice));

        click(row(menus, R.id.lvMenus, 2), R.id.btnDeleteFromCart);
        assertFalse(new DBHelper(menus).existInCart("15"));
    }

    @Test
    public void trendingMenusShowTheQuantityInTheCart() {
        Activity home = launch();
        click(home, R.id.tvViewAll);
        Activity trending = open(home);
        assertEquals(6, count(trending, R.id.lvMenus));
        addToCart(row(trending, R.id.lvMenus, 2), "2");

        click(home, R.id.tvViewAll);
        Activity again = open(home);
        assertEquals("Toor Dal", text(row(again, R.id.lvMenus, 2), R.id.tvMenuName));
        assertEquals("Qty : 2", text(row(again, R.id.lvMenus, 2), R.id.tvQty));
    }

    @Test
    public void searchListsTheMenusWhoseNameHoldsTheQuery() {
        Activity home = launch();
        EditText search = home.findViewById(R.id.etSearch);
        // The upper-case query still finds three menus, because the stub server lower-cases both
        // the query and each name before its contains check.
        search.setText("DAL");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = open(home);
        assertTrue(results instanceof SearchMenuActivity);
        assertEquals(3, count(results, R.id.lvMenus));
        assertTrue(home.isFinishing());
    }

    @Test
    public void cartTotalsRemoveAndProceedToLogin() {
        Activity home = launch();
        EditText search = home.findViewById(R.id.etSearch);
        search.setText("dal");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity menus = open(home);
        addToCart(row(menus, R.id.lvMenus, 2), "3");
        // Two cart rows, in the order added: quantity 3 of row 2, then quantity 1 of row 1.
        addToCart(row(menus, R.id.lvMenus, 1), "1");
        click(row(menus, R.id.lvMenus, 0), R.id.btnViewCart);
        Activity cart = open(menus);

        // 3 x 104.5 + 149
        assertEquals("2", text(cart, R.id.tvTotalItems));
        assertEquals("462.5/-", text(cart, R.id.tvTotalPrice));
        // Cart row 0 is the first item added, 3 × 104.5 = 313.5.
        assertEquals("313.5/-", text(row(cart, R.id.lvMenus, 0), R.id.tvMenuTotal));
        click(row(cart, R.id.lvMenus, 0), R.id.ivDelete);
        assertEquals("1", text(cart, R.id.tvTotalItems));
        // Deleting that row drops the total to 462.5 − 313.5 = 149.0, the one line left.
        assertEquals("149.0/-", text(cart, R.id.tvTotalPrice));

        click(cart, R.id.btnProceed);
        assertTrue(open(cart) instanceof LoginActivity);
        assertTrue(cart.isFinishing());
    }

    @Test
    public void loginChecksTheFieldsAndTheServer() {
        Activity home = launch();
        click(home, R.id.tvAccount);
        Activity login = open(home);
        View screen = login.getWindow().getDecorView();
        click(login, R.id.btnLogin);
        assertEquals("Enter mobile number", error(screen, R.id.etMobile).toString());

        type(screen, R.id.etMobile, CUSTOMER);
        type(screen, R.id.etPassword, "wrong-password");
        click(login, R.id.btnLogin);
        assertEquals("Invalid mobile number or password", toast());
        assertFalse(new DBHelper(login).isLoggedIn());

        type(screen, R.id.etPassword, CUSTOMER_PASSWORD);
        click(login, R.id.btnLogin);
        assertTrue(login.isFinishing());
        // A successful login closes the login screen and keeps the client's type and id locally; 2
        // is this customer's id, also used by the push-token test.
        assertEquals("CUSTOMER", new DBHelper(login).getType());
        assertEquals("2", new DBHelper(login).getId());
    }

    @Test
    public void checkoutChargesByPincodeAndPlacesTheOrder() {
        Activity checkout = checkout();
        // checkout() put two Shimla Apples in the cart, so 320.0 means 160 each.
        assertEquals("320.0/-", text(checkout, R.id.tvTotal));
        click(checkout, R.id.btnCheckout);
        assertEquals("Please select delivery type", toast());

        // Pincode 400001 is charged 30 by the server.
        click(checkout, R.id.rbHomeDelivery);
        // Home delivery adds the pincode's charge to the goods total: 320 + 30 = 350.
        assertEquals("30.0/-", text(checkout, R.id.tvDeliverCharges));
        assertEquals("350.0/-", text(checkout, R.id.tvTotalPrice));
        click(checkout, R.id.rbPickup);
        // Pickup resets the charge, shown as 0/- without a decimal, and brings the total back to
        // 320.0.
        assertEquals("0/-", text(checkout, R.id.tvDeliverCharges));
        assertEquals("320.0/-", text(checkout, R.id.tvTotalPrice));

        type(checkout.getWindow().getDecorView(), R.id.etInstructions, "Call first");
        click(checkout, R.id.btnCheckout);
        Activity payment = open(checkout);
        // The payment screen shows the new order's id and, since pickup was chosen last, the 320.0
        // goods total with no delivery charge.
        assertTrue(text(payment, R.id.tvOrderId).contains("5"));
        assertTrue(text(payment, R.id.tvAmount).contains("320.0"));
        assertEquals(0, new DBHelper(payment).getCartDetails().getCount());
        click(payment, R.id.btnHome);
        assertTrue(open(payment) instanceof CategoriesActivity);
    }

    @Test
    public void editProfileFromCheckoutShowsTheNewAddress() {
        Activity checkout = checkout();
        click(checkout, R.id.tvAddress);
        Activity edit = open(checkout);
        View screen = edit.getWindow().getDecorView();
        assertEquals("Asha Patil", text(screen, R.id.etName));
        type(screen, R.id.etAddress, "");
        click(edit, R.id.btnUpdateProfile);
        assertEquals("Enter address", error(screen, R.id.etAddress).toString());

        type(screen, R.id.etAddress, "7 New Street");
        type(screen, R.id.etPincode, "400003");
        click(edit, R.id.btnUpdateProfile);
        assertTrue(edit.isFinishing());
        result(checkout, edit);
        assertEquals("7 New Street", text(checkout, R.id.tvAddress));
        click(checkout, R.id.rbHomeDelivery);
        assertEquals("50.0/-", text(checkout, R.id.tvDeliverCharges)); // the new pincode's charge
    }

    @Test
    public void accountShowsOrdersTheirLinesAndLogsOut() {
        Activity home = login(CUSTOMER, CUSTOMER_PASSWORD);
        click(home, R.id.tvAccount);
        Activity account = open(home);
        assertEquals("Asha Patil", text(account, R.id.tvName));
        assertEquals(2, count(account, R.id.lvOrders));
        clickItem(account, R.id.lvOrders, 0);
        AdapterView<?> lines = dialog().findViewById(R.id.lvOrderDetails);
        assertTrue(lines.getAdapter().getCount() > 0);

        click(account, R.id.tvLogout);
        assertTrue(open(account) instanceof SplashActivity);
        assertFalse(new DBHelper(account).isLoggedIn());
    }

    @Test
    public void offersShowOnlyActiveOnes() {
        Activity home = launch();
        click(home, R.id.tvCart);
        // tvCart on the home screen opens the offers list; the stub server's get_all_offers
        // returns every offer with its status, so any leaving out of inactive offers is done by
        // the screen.
        assertEquals(1, count(open(home), R.id.lvOffers));
    }

    @Test
    public void aboutShowsTheShop() {
        Activity home = launch();
        click(home, R.id.tvAboutUs);
        Activity about = open(home);
        assertTrue(textOf(about.getWindow().getDecorView()).contains("Sample Store"));
    }

    @Test
    public void homePostsThePushTokenWhenLoggedIn() {
        launch();
        // Before any login the seeded client record holds an empty push token, and launching does
        // not change it.
        assertEquals("", ShopServer.gcmId("2"));
        login(CUSTOMER, CUSTOMER_PASSWORD);
        launch();
        // A launch while logged in posts the push token with update_gcm; the stubbed Firebase
        // token is a random UUID, so only non-emptiness is checked.
        assertFalse(ShopServer.gcmId("2").isEmpty());
    }

    /** A logged-in customer's checkout with two Shimla Apples in the cart. */
    private static Activity checkout() {
        // login returns the home screen for a customer; row 0 of the trending list is Shimla
        // Apple, as the home test shows.
        Activity home = login(CUSTOMER, CUSTOMER_PASSWORD);
        click(home, R.id.tvViewAll);
        Activity trending = open(home);
        addToCart(row(trending, R.id.lvMenus, 0), "2");
        click(row(trending, R.id.lvMenus, 0), R.id.btnViewCart);
        Activity cart = open(trending);
        click(cart, R.id.btnProceed);
        return open(cart);
    }

    /**
     * Builds the view for one position through the adapter with no view to recycle, so a row can
     * be reached and clicked without laying out or scrolling the list; each call gives a new view.
     */
    private static View row(Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, (android.view.ViewGroup) list);
    }

    /**
     * Adds through the row's button and the quantity dialog; when the quantity is refused, the
     * dialog stays open for another try.
     */
    private static void addToCart(View row, String qty) {
        click(row, R.id.btnAddToCart);
        type(dialog(), R.id.etQty, qty);
        click(dialog(), R.id.tvAdd);
    }

    /**
     * Walks the view tree depth first, appending each TextView's text and a newline; buttons and
     * edit fields are TextViews too, so their text is included.
     */
    private static String textOf(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            all.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(textOf(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}
