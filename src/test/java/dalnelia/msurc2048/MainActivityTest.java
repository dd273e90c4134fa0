/*
 * Drives the real MainActivity under Robolectric with native graphics. It dispatches synthetic
 * finger flings, clicks New game, draws the GameView into bitmaps and reads the toasts and score
 * views. Boards are forced through GameTest's reflection helpers onto the Game that the GameView
 * holds privately, so each check starts from a known layout.
 */
package dalnelia.msurc2048;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * setup() runs the activity through create, start and resume, so views are laid out before any
     * test touches them.
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    /** A fling from the middle of the board, dx and dy pixels long, as a finger makes it. */
    static void fling(Activity activity, float dx, float dy) {
        View board = activity.findViewById(R.id.gameView);
        int[] at = new int[2];
        board.getLocationInWindow(at);
        // Starts at the centre of the board in window coordinates, because the activity dispatches
        // by window position. The down, move and up events are 10 ms apart, with the move halfway
        // along. A dx and dy of 0 makes a tap rather than a fling.
        float x = at[0] + board.getWidth() / 2f;
        float y = at[1] + board.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE,
                x + dx / 2, y + dy / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP,
                x + dx, y + dy, 0));
    }

    /** Draws the view into a Bitmap as the screen would show it. */
    private static Bitmap draw(View view) {
        // The bitmap matches the view's size, so its pixel coordinates match the view's own.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Game game(Activity activity) throws Exception {
        // Reads the GameView's private game field, so tests can set its board directly.
        Field field = GameView.class.getDeclaredField("game");
        field.setAccessible(true);
        return (Game) field.get(activity.findViewById(R.id.gameView));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only row 0 is filled, from column 0 onward; the other cells are 0.
     */
    private static int[][] row0(int... values) {
        int[][] board = new int[4][4];
        System.arraycopy(values, 0, board[0], 0, values.length);
        return board;
    }

    @Test
    public void startShowsTwoTilesInTheirPictureColourAndZeroScores() throws Exception {
        Game game = game(activity);
        assertEquals(2, GameTest.tiles(game));
        assertEquals("0", text(R.id.score));
        assertEquals("0", text(R.id.highScore));

        GameView view = activity.findViewById(R.id.gameView);
        Piece[][] grid = GameTest.setBoard(game, row0(0, 2));
        Bitmap screen = draw(view);
        // The board is a centred square of the smaller side times SCALE_IN_VIEW. A piece's x and y
        // are fractions of it, so adding 0.125 reaches the middle of a quarter-wide cell. Example:
        // the piece at [0][1] has x 0.25, which puts the probe at 0.375 of the size.
        int size = (int) (Math.min(view.getWidth(), view.getHeight()) * Game.SCALE_IN_VIEW);
        int x = (view.getWidth() - size) / 2 + (int) ((grid[0][1].getX() + 0.125f) * size);
        int y = (view.getHeight() - size) / 2 + (int) ((grid[0][1].getY() + 0.125f) * size);
        assertEquals(0xFF9E9E9E, screen.getPixel(x, y));
    }

    @Test
    public void aFlingMovesTheTilesTowardsItsLargerSide() throws Exception {
        Game game = game(activity);
        // Each entry is dx, dy, then the expected x and y of a piece that starts at 0.25, 0.25.
        // For example, the first, a mostly-left fling, moves it to x 0 and leaves y at 0.25.
        float[][] flings = {{-100, 30, 0, 0.25f}, {100, -30, 0.75f, 0.25f},
                {30, -100, 0.25f, 0}, {-30, 100, 0.25f, 0.75f}};
        int[][] middle = new int[4][4];
        middle[1][1] = 2;
        for (float[] fling : flings) {
            // The board is set again each time, which drops the tile added by the previous fling.
            Piece piece = GameTest.setBoard(game, middle)[1][1];
            fling(activity, fling[0], fling[1]);
            assertEquals(fling[2], piece.getX(), 0);
            assertEquals(fling[3], piece.getY(), 0);
            assertEquals(2, GameTest.tiles(game));
        }

        int[][] pair = row0(2, 2);
        GameTest.setBoard(game, pair);
        fling(activity, 0, 0);
        assertArrayEquals("a tap", pair, GameTest.board(game));

        // 2+2 merges into 4 at [0][0], and with the added tile there are 2 tiles. The score and
        // high score views both show 4.
        fling(activity, -100, 0);
        assertEquals(4, GameTest.board(game)[0][0]);
        assertEquals(2, GameTest.tiles(game));
        assertEquals("4", text(R.id.score));
        assertEquals("4", text(R.id.highScore));
    }

    @Test
    public void newGameStartsAgainAndKeepsTheHighScore() throws Exception {
        Game game = game(activity);
        GameTest.setBoard(game, row0(2, 2, 4, 4));
        // Flinging right merges {2,2,4,4} into 4 and 8, scoring 12. New game must then bring back
        // 2 tiles and a score of 0 while the high score stays 12.
        fling(activity, 100, 0);
        activity.findViewById(R.id.newGame).performClick();
        assertEquals(2, GameTest.tiles(game));
        assertEquals("0", text(R.id.score));
        assertEquals("12", text(R.id.highScore));
    }

    @Test
    public void theHighScoreIsKeptAcrossRestarts() throws Exception {
        GameTest.setBoard(game(activity), row0(4, 4));
        fling(activity, -100, 0);
        // Pausing saves the high score of 8, and the activity built next must read it back in
        // onCreate.
        controller.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("8", ((TextView) again.findViewById(R.id.highScore)).getText().toString());
        assertEquals(8, ((GameView) again.findViewById(R.id.gameView)).getHighScore());
    }

    @Test
    public void making2048ShowsTheWonToastUntilNewGame() throws Exception {
        Game game = game(activity);
        GameTest.setBoard(game, row0(1024, 1024));
        fling(activity, -100, 0);
        // The GameView is drawn once before the toast is read, as each toast check here does.
        draw(activity.findViewById(R.id.gameView));
        assertEquals(activity.getString(R.string.won), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.newGame).performClick();
        assertFalse(game.isWon());
    }

    @Test
    public void aFullBoardWithNoMoveShowsTheLostToast() throws Exception {
        Game game = game(activity);
        // Only [0][0] is empty, so no toast yet. Sliding row 0 left leaves [0][3] as the single
        // cell for the new tile.
        GameTest.setBoard(game, new int[][] {{0, 4, 2, 4}, {2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}});
        draw(activity.findViewById(R.id.gameView));
        assertNull(ShadowToast.getTextOfLatestToast());

        fling(activity, -100, 0);
        draw(activity.findViewById(R.id.gameView));
        assertEquals(activity.getString(R.string.lost), ShadowToast.getTextOfLatestToast());
    }
}
