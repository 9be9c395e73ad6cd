/*
 * Gives every login test a fresh server and the helpers to drive the SDK's dialogs under
 * Robolectric. Before each test it starts LoginServerStub, writes its url into the
 * custom-ServerUrl metadata and clears cached singletons; after each test it stops the server. The
 * helpers read the game's status text, find the newest dialog and its views by resource name, type
 * into and click them, and read toasts, running the main looper so that posted work takes effect.
 */
package com.melvilia.gamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilia.gamesdk.example.GameActivity;
import com.melvilia.gamesdk.pro.db.AccountStore;
import com.melvilia.gamesdk.pro.mobbind.BindFailDialog;
import com.melvilia.gamesdk.server.LoginServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Starts the login server stand-in and points the example game's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
    protected LoginServerStub server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = LoginServerStub.start(0);
        app = RuntimeEnvironment.getApplication();
        // Tests change or remove other custom-* metadata entries in the same way, through meta.
        meta().putString("custom-ServerUrl", server.url());
        // Singletons outlive a test in Robolectric's reused class loader.
        for (Class<?> c : new Class<?>[]{AccountStore.class, BindFailDialog.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only fields typed as the class itself are cleared; f.set with a null target
                // requires those fields to be static.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Bundle meta() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    protected void sim(String number, String operator) {
        // Sets the line number and operator that the shadowed TelephonyManager reports.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number(number);
        shadowOf(tm).setSimOperator(operator);
    }

    protected GameActivity startGame() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    protected static String status(GameActivity game) {
        // The text of the first view in the game's content area; after a login, tests find the
        // user data given to the game in it.
        return ((TextView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    protected static Dialog dialog() {
        // Idles first so that a dialog posted to the main looper is already shown.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Dialog dialog, String name) {
        Context c = dialog.getContext();
        return (T) dialog.findViewById(c.getResources().getIdentifier(name, "id", c.getPackageName()));
    }

    protected static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        // A click can post work or open dialogs, so the looper runs before the caller checks
        // anything; type does not idle.
        idle();
    }

    protected static void type(Dialog dialog, String name, String text) {
        ((TextView) view(dialog, name)).setText(text);
    }

    protected static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers come from another thread). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // At most 1000 rounds of about 10 ms each, roughly ten seconds, before failing.
            assertTrue("timed out", i < 1000);
            idle();
            Thread.sleep(10);
        }
    }
}
