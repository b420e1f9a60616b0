package com.valtadex.highwaynavi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, in Robolectric, its host here: MyApplication, then
 * MainActivity, with the stand-in servers of stubs/server answering. Writes a picture of the main
 * screen to target/main-screen.png and prints the texts the screen shows. Not a test; run it with
 * `mvn test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        StandInServer.ensureStarted();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The tests run in target/device, which stands for the device's root folder.
        File file = new File("../main-screen.png").getCanonicalFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen picture: " + file);
        printTexts(root);
    }

    private static void printTexts(View view) {
        for (TextView text : Ui.textViews(view)) {
            if (text.isShown()) {
                System.out.println("  " + text.getText());
            }
        }
    }
}
