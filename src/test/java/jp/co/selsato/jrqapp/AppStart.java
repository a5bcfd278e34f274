/*
 * Asserts nothing and only reports what the launch reached. AppServer is started before Host
 * launches and is stopped in finally, so a failed launch or screenshot leaves no server running.
 */
package jp.co.selsato.jrqapp;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.AppServer;

/**
 * The start (README): Robolectric, as the host, creates the Application from the manifest and launches its
 * launcher activity against the server stand-in, lets -Dstart.millis of app time pass (default 8000), prints
 * the activity on screen and saves what it shows as a PNG. Not a test: the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer.start();
        try {
            Host host = new Host();
            host.launch();
            // Long.getLong returns 8000 when the property is unset or is not a number; the
            // activity returned is the one current once that time has run.
            Activity shown = host.run(Long.getLong("start.millis", 8000));
            System.out.println("On screen: " + shown.getClass().getName());
            System.out.println("Screen saved: " + host.screenshot(new File("target/start/screen.png")).getAbsolutePath());
        } finally {
            AppServer.stop();
        }
    }
}
