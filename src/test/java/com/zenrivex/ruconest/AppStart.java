/*
 * Launches the app against the replacement server with native graphics, prints every visible text
 * on the first screen, and writes the whole window as a PNG under target.
 */
package com.zenrivex.ruconest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the replacement server, launches the app as
 * Android does, prints the texts visible on its first screen and writes the screen to target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        View decor = activity.getWindow().getDecorView();
        printVisibleTexts(decor);
        // The bitmap takes the decor view's laid-out size, so the PNG is one full window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is resolved against the working directory; mkdirs creates target if it is
        // missing.
        File png = new File(System.getProperty("user.dir"), "target/app-start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN: written to " + png);
    }

    private static void printVisibleTexts(View v) {
        // A view that is hidden or wholly off-screen is skipped together with its children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field prints its hint instead, so placeholders also show up in the output.
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("SCREEN: " + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printVisibleTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
