/*
 * Starts TicketServer, launches the manifest's launcher screen and follows the started screens to
 * MainActivity. It then waits for the startStationHolder view plus two more seconds of looper time
 * before reading the window. Visible texts are printed in layout order, and a screenshot is drawn
 * with native graphics; the server is stopped in a finally block whatever step fails.
 */
package com.albedor.android.wemlin.tickets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.albedor.android.wemlin.tickets.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ticketserver.TicketServer;

/**
 * The app's start command (README "Start"), not a test: starts the replacement server, launches
 * the app from its launcher screen, waits for the main screen and its buy screen, prints the
 * texts on it and writes its screenshot to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first so the app's requests during launch have a server to reach; the finally
        // stops it even when a later step throws.
        TicketServer server = TicketServer.startForApp();
        try {
            final MainActivity main = AppDriver.follow(AppDriver.launch(), MainActivity.class);
            final View screen = main.getWindow().getDecorView();
            AppDriver.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Polled until the buy screen's holder is in the view tree; the run continues
                    // after runUntil returns either way.
                    return screen.findViewById(R.id.startStationHolder) != null;
                }
            });
            // Two more seconds of looper time let data that arrives after the holder appears fill
            // the screen.
            AppDriver.run(2000);
            List<String> texts = new ArrayList<String>();
            AppDriver.collectTexts(screen, texts);
            System.out.println("Screen " + main.getClass().getSimpleName() + ":");
            for (String text : texts) {
                System.out.println("  " + text);
            }
            System.out.println("Screenshot: " + screenshot(main, new File("target/screenshots/main.png")).getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static File screenshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class makes this draw real pixels into the bitmap.
        view.draw(new Canvas(bitmap));
        // Creates the screenshot directory if needed; if that fails, the FileOutputStream below
        // throws FileNotFoundException.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
