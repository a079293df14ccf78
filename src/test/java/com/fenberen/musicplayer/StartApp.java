package com.fenberen.musicplayer;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README: mvn -B test -Pstart): launches the manifest's launcher activity in Robolectric, accepts the
 * first-launch notice as a user does once, runs the main looper and the app's threads until the home screen shows,
 * prints each screen reached with its visible text and writes target/start.png of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRunner r = new AppRunner();
        r.launch();
        r.run(1000);
        Dialog notice = AppRunner.latestDialog();
        if (notice != null) {
            System.out.println("DIALOG " + AppRunner.texts(notice.getWindow().getDecorView()));
            notice.findViewById(R.id.okBtn).performClick();
        }
        r.run(5000);
        for (int i = 0; i < r.screens.size(); i++) {
            Activity s = r.screens.get(i).get();
            System.out.println("SCREEN " + s.getClass().getSimpleName() + " " + AppRunner.texts(s.getWindow().getDecorView()));
        }
        File png = new File("target/start.png");
        AppRunner.screenshot(r.current(), png);
        System.out.println("PNG " + png.getAbsolutePath());
    }
}
