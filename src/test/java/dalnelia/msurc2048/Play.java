/*
 * Plays a game on the real MainActivity from the letters of the moves system property, using
 * MainActivityTest's fling and a click on New game. After the start and after each recognised
 * letter it captures the window and prints both score views and the latest toast. The last capture
 * is saved as a PNG.
 */
package dalnelia.msurc2048;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: plays the letters of -Dmoves (U, D, L, R fling that way, N is New game) on
 * MainActivity, prints the scores and the latest toast after each, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        // Set before the activity is built, so PixelCopy in this run renders in hardware mode.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Captured before any move, so a run with no moves still writes the starting screen.
        Bitmap screen = draw(activity);
        show(activity, "start");
        for (char move : System.getProperty("moves", "").toCharArray()) {
            switch (move) {
                case 'U': MainActivityTest.fling(activity, 0, -100); break;
                case 'D': MainActivityTest.fling(activity, 0, 100); break;
                case 'L': MainActivityTest.fling(activity, -100, 0); break;
                case 'R': MainActivityTest.fling(activity, 100, 0); break;
                case 'N': activity.findViewById(R.id.newGame).performClick(); break;
                // Unknown letters are skipped without a capture or a printed line.
                default: continue;
            }
            screen = draw(activity);
            show(activity, String.valueOf(move));
        }
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lays out and draws the window as a device does, each view on a canvas of its own size. */
    private static Bitmap draw(Activity activity) {
        // Runs pending main-looper work such as layout before the copy is requested.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The result callback ignores its status, so a failed copy still returns the bitmap as it
        // stands.
        PixelCopy.request(activity.getWindow(), screen, result -> { }, new Handler(Looper.getMainLooper()));
        // Idling again lets the copy posted to the main looper finish before the bitmap is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void show(Activity activity, String move) {
        System.out.println(move + ": score " + ((TextView) activity.findViewById(R.id.score)).getText()
                + ", high score " + ((TextView) activity.findViewById(R.id.highScore)).getText()
                + ", toast " + ShadowToast.getTextOfLatestToast());
    }
}
