package com.pp.rahultransconnect;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Runs the app under Robolectric against the stub server, screen by screen as the app opens them.
 * Each test starts from the server's seed data and an empty local database. Native graphics, so
 * that a picked PNG decodes as on a device; all tests share that one sandbox, so the stub server is
 * loaded and started once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShopHarness {

    static final String ADMIN = "9000000000", ADMIN_PASSWORD = "admin123";
    static final String CUSTOMER = "9111111111", CUSTOMER_PASSWORD = "cust1234";

    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    @Before
    public void seed() {
        ShopServer.start(8089);
        ShopServer.reset();
        // Background work runs at once, so idling the main looper delivers every reply.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the app as the launcher does and returns the screen that the splash opens. */
    static Activity launch() {
        screens.clear();
        return open(splash());
    }

    /** The launcher's splash screen, once it has started the next one. */
    static Activity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return splash;
    }

    /** Opens the screen that the given one started last, as the system would. */
    static <T extends Activity> T open(Activity from) {
        ActivityController<T> controller = ShopHarness.<T>next(from).setup();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Opens the screen that the given one started last and closes it before its replies arrive, as a rotation does. */
    static <T extends Activity> T openAndClose(Activity from) {
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ActivityController<T> controller = ShopHarness.<T>next(from).setup().pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        requests.forEach(Runnable::run);
        idle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Comes back to a screen after another one closes, as the back button does. */
    static void back(Activity activity) {
        screens.get(activity).pause().stop().restart().start().resume();
        idle();
    }

    /** Hands a closed screen's result to the screen that started it. */
    static void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Logs in through the home screen's account link: the home screen for a customer, the dashboard for the admin. */
    static Activity login(String mobile, String password) {
        Activity home = launch();
        click(home, R.id.tvAccount);
        LoginActivity login = open(home);
        type(login.getWindow().getDecorView(), R.id.etMobile, mobile);
        type(login.getWindow().getDecorView(), R.id.etPassword, password);
        click(login, R.id.btnLogin);
        return ADMIN.equals(mobile) ? open(login) : home;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void clickItem(Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static CharSequence error(View root, int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    static int count(Activity activity, int listId) {
        return ((AdapterView<?>) activity.findViewById(listId)).getAdapter().getCount();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }
}
