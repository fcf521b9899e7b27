package com.gardebex.prtripsland_android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.gardebex.prtripsland_android.activity.LoginActivity;
import com.gardebex.prtripsland_android.activity.MainActivity;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.ws.User;
import com.gardebex.prtripsland_android.web.Services;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import co.lanrinia.googleplaceautocomplete.lib.CustomAutoCompleteTextView;
import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the in-process stub server: starts it on a free port of 127.0.0.1, points
 * App's base URLs at it, and drives the screens as a user does, from LoginActivity on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start(0);
        String host = "http://127.0.0.1:" + server.port() + "/";
        App.URLSERVICES = host + "api/v1/";
        App.URLSERVICES_IMAGES = host + "api/images/";
        App.URLGEOCODE = host;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A small PNG file, as the photo pickers hand on. */
    protected File photo() throws IOException {
        File file = File.createTempFile("photo", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Registers a user on the stub server through the app's own call. */
    protected GardeBexUser register(String email, String name, String password) throws IOException {
        User user = new User();
        user.setAuth("basic");
        user.setUsername(email);
        user.setName(name);
        user.setPassword(password);
        user.setPhoto(photo());
        user.setTypeDevice("android");
        user.setTokenDevice("");
        GardeBexUser registered = new Services(context).registry(user);
        assertNotNull(registered);
        return registered;
    }

    /** Registers a user who already has a home city and a nation, so Main shows no set-up screen but nations. */
    protected GardeBexUser registerSetUp(String email, String name, String password) throws IOException {
        GardeBexUser user = register(email, name, password);
        assertNotNull(new Services(context).myCity(user, "Lima", "place-lima-peru", "Lima, Peru"));
        return user;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context, type));
    }

    /** The screen the app starts next, built. */
    protected <T extends Activity> T open(Class<T> type) {
        return start(type, nextStarted(type));
    }

    /** Runs what is queued on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting AsyncTasks finish on their threads, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** The next activity the app starts (from any screen), as its Intent, once it is started. */
    protected Intent nextStarted(Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
    }

    /** Taps the photo view and hands back a picked image file, as the gallery does. */
    protected void pickPhoto(Activity activity, int id) throws IOException {
        click(activity, id);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
    }

    /** Types into the screen's city field and picks the first city it suggests. */
    protected void pickCity(Activity activity, String typed) {
        CustomAutoCompleteTextView field = activity.findViewById(R.id.atv_city);
        field.setText(typed);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Waits for the app's dialog with that message to show, then closes it. */
    protected void waitForDialog(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && message.equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Signs in on the launcher screen and returns the MainActivity it opens. */
    protected MainActivity signIn(String email, String password) {
        return mainController(email, password).get();
    }

    /** Signs in on the launcher screen; the MainActivity it opens, as its controller. */
    protected ActivityController<MainActivity> mainController(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        return Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
    }

    /** Shows a tab of Main and taps band 0..3 of its menu image. */
    protected void tapMenu(MainActivity main, int tab, int band) {
        click(main, tab);
        idle();
        long t = SystemClock.uptimeMillis();
        main.findViewById(R.id.ivMenu).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 70 * band + 35, 0));
    }

    /** Answers "Allow" to the location request the main hub made, as a user does, once. */
    protected void allowLocation(MainActivity main) {
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Drags a shown row of the list from right to left, as a finger does; its actions then show. */
    protected View swipeOpen(ListView list, int position) {
        idle();
        SwipeLayout row = (SwipeLayout) list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getWidth() - 5, y = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 0, y, 0));
        idle();
        assertEquals(SwipeLayout.Status.Open, row.getOpenStatus());
        return row;
    }

    /** Flings a finger across the view by (dx, dy) pixels in 50 ms. */
    protected static void fling(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
        idle();
    }

    /** The axis (x, y, z) of the spin a 3D screen's renderer runs. */
    protected static double[] spinAxis(Object renderer) {
        Object spin = ReflectionHelpers.getField(renderer, "mAnim");
        return new double[]{ReflectionHelpers.getField(spin, "mRotateX"), ReflectionHelpers.getField(spin, "mRotateY"), ReflectionHelpers.getField(spin, "mRotateZ")};
    }

    /** Taps an item of Main's drawer. */
    protected void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Waits for the sync the screen starts on open (its swipe spinner) to end. */
    protected <T extends Activity> T synced(T activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        waitFor(() -> !swipe.isRefreshing());
        return activity;
    }

    /** The message of the app's latest dialog (null where it has none). */
    protected static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        return message == null ? null : message.getText().toString();
    }
}
