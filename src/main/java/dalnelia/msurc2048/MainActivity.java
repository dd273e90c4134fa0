/*
 * Reads the saved high score as text when the activity is created, hands it to the GameView and
 * shows it, then routes each touch the activity receives through a GestureDetector whose fling
 * callback calls one of the GameView's four moves. Every move and the New game reset get both
 * score views, so the GameView refreshes them itself. onPause writes the GameView's high score
 * back under the same key, which the next onCreate reads.
 */
package dalnelia.msurc2048;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Starts the game: hands the score views to the GameView, turns flings into moves, resets on New
 * game and keeps the high score in the activity's preferences.
 */
public class MainActivity extends Activity {
    /**
     * Preferences key for the high score, which is kept as a string: read in onCreate and written
     * in onPause.
     */
    private static final String HIGH_SCORE = "highScore";

    private GameView gameView;
    private TextView scoreView;
    private TextView highScoreView;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gameView = findViewById(R.id.gameView);
        scoreView = findViewById(R.id.score);
        highScoreView = findViewById(R.id.highScore);

        // With nothing saved yet the default "0" is used, so a first start shows a high score of
        // 0.
        String highScore = getPreferences(MODE_PRIVATE).getString(HIGH_SCORE, "0");
        gameView.setHighScore(highScore);
        scoreView.setText(String.valueOf(gameView.getScore()));
        highScoreView.setText(highScore);

        findViewById(R.id.newGame).setOnClickListener(v -> gameView.reset(scoreView, highScoreView));

        // The larger of the two distances picks the axis, its sign the side.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // Example: dx -100, dy 30 moves left, and dx 30, dy -100 moves up. Equal distances
                // fall to the vertical branch, where a dy of 0 counts as down.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        gameView.moveRight(scoreView, highScoreView);
                    } else {
                        gameView.moveLeft(scoreView, highScoreView);
                    }
                } else if (dy > 0) {
                    gameView.moveDown(scoreView, highScoreView);
                } else {
                    gameView.moveUp(scoreView, highScoreView);
                }
                // True marks every fling as handled, whatever move it led to.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view in the layout consumed reach here, and all of them go to the
        // detector.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // apply() saves in the background. Saving on every pause keeps the value even if the
        // activity is later destroyed without another callback.
        editor.putString(HIGH_SCORE, String.valueOf(gameView.getHighScore())).apply();
    }
}
