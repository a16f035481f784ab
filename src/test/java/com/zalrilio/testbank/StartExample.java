package com.zalrilio.testbank;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertNotNull;

/**
 * The app's start as a user sees it: StartApp and the launcher activity under Robolectric, run
 * until the screen settles. With -Dserver=off no server runs; otherwise the replacement server
 * answers. With -Dlogin=MOBILE:PASSWORD it then logs in through the login screen, as a user
 * would. Prints the screen reached and its texts, and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        ReplacementServer server = "off".equals(System.getProperty("server")) ? null : ReplacementServer.start(18080);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            AppHost host = new AppHost();
            host.launch();
            host.settle(3000, 60000);
            String login = System.getProperty("login");
            if (login != null && !login.isEmpty()) {
                String[] account = login.split(":", 2);
                host.login(account[0], account[1]);
            }
            Activity screen = host.current();
            assertNotNull(screen);
            System.out.println("Screen reached: " + screen.getClass().getSimpleName());
            System.out.println("Texts: " + host.texts());
            System.out.println("Picture: " + host.picture(new File("target/start-screen.png")));
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }
}
