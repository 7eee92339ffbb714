/*
 * Drives the start screen against a test ticket server and checks three things: the onboarding
 * slides appear only on the first start, server messages appear one dialog at a time, and the
 * schedule link carries the start station. Each test opens MainActivity through main(), which sets
 * the showMessages extra. The message test reads dialogs back through shown(), waitForDialog() and
 * click(), which all work on the latest dialog Robolectric recorded. The later tests set the
 * onboarding flag in preferences before main(), so that start skips the slides.
 */
package com.albedor.android.wemlin.tickets.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.ui.onboarding.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Onboarding, server messages and the schedule-app link: what the start and the buy hub add. */
@RunWith(RobolectricTestRunner.class)
public class StartExtrasTest extends WithTicketServer {

    /**
     * Starts MainActivity with the showMessages extra as given, then lets the app run for 500 so
     * its start-up work and any activity it launches are in place before the caller inspects it.
     */
    private static MainActivity main(boolean showMessages) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("showMessages", showMessages);
        MainActivity main = (MainActivity) AppDriver.start(intent);
        AppDriver.run(500);
        return main;
    }

    @Test
    public void onboardingIsShownOnceAndFinishedAfterItsLastSlide() throws Exception {
        // With the onboarding flag not yet set, the first start launches OnboardingActivity as its
        // next activity.
        MainActivity main = main(false);
        Activity onboarding = AppDriver.next(main);
        assertTrue(onboarding instanceof OnboardingActivity);
        ViewPager pager = (ViewPager) onboarding.findViewById(R.id.onboardingPager);
        assertEquals(5, pager.getAdapter().getCount());
        // Each click of the finish button advances one page, so clicks 1 to 4 leave the pager on
        // pages 1 to 4. The fifth click below is on the last slide and finishes the activity.
        for (int page = 1; page < 5; page++) {
            onboarding.findViewById(R.id.finishButton).performClick();
            AppDriver.run(300);
            assertEquals(page, pager.getCurrentItem());
        }
        onboarding.findViewById(R.id.finishButton).performClick();
        assertTrue(onboarding.isFinishing());

        // A second start after the slides launches nothing, which shows the onboarding was
        // recorded as seen.
        MainActivity again = main(false);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The texts of the dialog shown last. */
    private static List<String> shown() {
        // Returns an empty list when no dialog was ever shown or the latest one is closed, so
        // callers can test for no dialog with isEmpty().
        List<String> texts = new ArrayList<String>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            AppDriver.collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void waitForDialog(final String title) throws Exception {
        // Polls until the latest dialog contains the title. The assertion after it prints the
        // texts shown if the wait ends without that title.
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown().contains(title);
            }
        });
        assertTrue(shown().toString(), shown().contains(title));
    }

    /**
     * Clicks a button of the latest dialog, which must be an AlertDialog, then lets the app run so
     * the next dialog or activity can appear.
     */
    private static void click(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppDriver.run(300);
    }

    @Test
    public void activeMessagesAreShownInTurnAndADismissedOneNotAgain() throws Exception {
        // Marks onboarding as seen so this start goes to the messages instead of the slides.
        TicketsApplication.getInstance().preferences.putBoolean("hasSeenOnBoarding", true);
        main(true);
        waitForDialog("Welcome");
        // The positive button on the first message brings up the next active message.
        click(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("New timetable");
        click(DialogInterface.BUTTON_NEGATIVE);

        // On the second start only New timetable shows again: the message closed with the positive
        // button does not come back, while the one closed with the negative button does.
        MainActivity again = main(true);
        waitForDialog("New timetable");
        // This time the positive button opens the message's link as the next activity, and no
        // further dialog follows.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://localhost/timetable", shadowOf(again).getNextStartedActivity().getDataString());
        assertTrue(shown().toString(), shown().isEmpty());
    }

    @Test
    public void scheduleAppLinkOpensWithTheStartStation() throws Exception {
        TicketsApplication.getInstance().preferences.putBoolean("hasSeenOnBoarding", true);
        // Places the device at a fixed location, so the start station is taken from where the
        // device is.
        AppDriver.locate(47.0001, 7.4431);
        final MainActivity main = main(false);
        final TextView link = (TextView) main.findViewById(R.id.linkToScheduleAppTextView);
        // The link is checked only once the station cache exists and the link text is non-empty.
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TicketsApplication.getInstance().stationCache != null && link.getText().length() > 0;
            }
        });
        assertEquals("Timetable", link.getText().toString());
        link.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second item of the choice dialog opens the link, and the started intent carries the
        // start station's number in its query.
        shadowOf(choice.getListView()).performItemClick(1);
        AppDriver.run(300);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("http://localhost/planner?station=8590056", opened.getDataString());
    }
}
