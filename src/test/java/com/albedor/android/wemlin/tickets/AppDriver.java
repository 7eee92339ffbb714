/*
 * Test helpers that run the app's screens under Robolectric the way a device would. start builds
 * each activity through an ActivityController and keeps the controller in a weak map, so
 * returnResult can later pause and resume the host. next and follow chain the screens each
 * activity asked to start, while runUntil and run alternate advancing the main looper with real
 * sleeps so background threads can post results. pay drives DataTransPayment with CARD passed to
 * payWith for one call, and find and collectTexts walk view trees.
 */
package com.albedor.android.wemlin.tickets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.service.payment.PaymentHandler;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.ui.payment.DataTransPayment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app under Robolectric as Android would: it starts the screens the app starts and
 * runs the main looper while the app's background tasks (real threads, real HTTP) finish.
 */
public final class AppDriver {

    /**
     * Weak keys let finished activities be collected; an activity not started through start has no
     * entry, and returnResult then skips pausing and resuming it.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS =
            new WeakHashMap<Activity, ActivityController<? extends Activity>>();

    private AppDriver() {
    }

    /** Runs the main looper, and lets background work go on, until the condition holds or 10 s pass. */
    public static boolean runUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 100 ms of looper time make the 10 s, and the 50 ms sleeps give background
        // threads about 10 s of real time in all.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        // A timeout returns false rather than throwing, so callers that ignore the result must
        // check their state themselves.
        return false;
    }

    /** Runs the main looper for that much time, letting background work go on. */
    public static void run(long millis) throws Exception {
        // Steps of 100 ms of looper time, rounded up: run(300) and run(250) both take three steps;
        // each step first sleeps 20 ms so worker threads can progress.
        for (long passed = 0; passed < millis; passed += 100) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Creates, starts and resumes the screen of the intent, as Android does. */
    public static Activity start(Intent intent) throws Exception {
        // The intent must name its component; the class is loaded by that name and must be an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // Stored before start() so returnResult can find the controller even for a screen that
        // finished in onCreate.
        CONTROLLERS.put(controller.get(), controller);
        // as on a device, a screen that finishes while it is created is not started
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // A screen that finished while being created is still returned, created but not started.
        return controller.get();
    }

    /**
     * Hands the result of the screen, which has finished, to the screen that started it for a
     * result; that screen pauses meanwhile and resumes after the result, as on a device.
     */
    public static void returnResult(Activity host, Activity screen) throws Exception {
        ActivityController<? extends Activity> controller = CONTROLLERS.get(host);
        if (controller != null) {
            // Pausing first gives the host the same pause, result, resume order it sees on a
            // device.
            controller.pause();
        }
        // Takes the recorded start-for-result intent; the host must have started one, or this
        // dereferences null.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        if (controller != null) {
            controller.resume();
        }
        // 300 ms of looper time for the work the host posts while handling the result.
        run(300);
    }

    /** The screen the activity started next, started in turn; null if it started none. */
    public static Activity next(Activity from) throws Exception {
        // Each call takes the next intent from the activity's queue, so repeated calls walk
        // through the screens it started, in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Starts the launcher screen of the manifest, as the home screen does. */
    public static Activity launch() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        return start(packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Follows the screens the activity starts until one of the type shows. */
    public static <T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
        final Activity[] current = {from};
        // Each poll starts at most one screen, the next one the current screen started, and moves
        // on to it, so two screens before the wanted one take at least two polls; if the type
        // never shows, type.cast below throws ClassCastException once runUntil times out.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Activity started = next(current[0]);
                if (started != null) {
                    current[0] = started;
                }
                return type.isInstance(current[0]);
            }
        });
        return type.cast(current[0]);
    }

    /** The device is at the coordinates. */
    public static void locate(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        // The fix carries the current time and an accuracy of 10 m, so code that rejects old or
        // imprecise fixes still takes it.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** A card the payment stand-in pays with, once a test has set it to pay. */
    public static final ch.b.a.b_2 CARD = new ch.b.a.b_2(ch.net.session.i.a, "70119122433810042", "424242xxxxxx4242",
            2030, 12, "Test Holder");

    /**
     * Pays the order through the app's payment and the payment stand-in, set to pay for this
     * one call; returns the card the payment reported.
     */
    public static AliasPaymentMethod pay(String orderRef, float amount) throws Exception {
        // One-element arrays act as mutable holders the anonymous handler can write; paidWith
        // stays null unless onPaymentMethodSelected runs.
        final AliasPaymentMethod[] paidWith = {null};
        final boolean[] done = {false};
        // CARD is passed to payWith only for this call; the finally passes null back on every
        // path, including a throw or a timeout.
        ch.b.a.a.d.payWith(CARD);
        try {
            // Any of the three callbacks ends the wait, so a verification message or a cancel
            // makes pay return null.
            new DataTransPayment(RuntimeEnvironment.getApplication(), new PaymentHandler() {
                @Override
                public void onVerified(String message, boolean technicalError) {
                    done[0] = true;
                }

                @Override
                public void onPaymentMethodSelected(String orderNumber, AliasPaymentMethod alias) {
                    paidWith[0] = alias;
                    done[0] = true;
                }

                @Override
                public void onCancel() {
                    done[0] = true;
                }
            }).startPayment(RuntimeEnvironment.getApplication(), orderRef, amount, null);
            // If no callback comes within runUntil's limit, the wait ends and null is returned.
            runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done[0];
                }
            });
        } finally {
            ch.b.a.a.d.payWith(null);
        }
        return paidWith[0];
    }

    /** The first view of the type under the view. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first in child order, checking the view itself before its children;
        // returns null when nothing under it matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown text views and buttons under the view, in layout order. */
    public static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels are collected too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
