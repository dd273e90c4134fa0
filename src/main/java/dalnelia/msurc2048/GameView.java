/*
 * Custom view that owns one Game and forwards each move or reset to it, refreshes the score text
 * views and asks for a redraw. Every public action follows the same order: change the game, write
 * the scores, then invalidate, so that onDraw paints the new board and checks for a win or a loss.
 */
package dalnelia.msurc2048;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class GameView extends View {
    private Game game;
    public GameView(Context context) {
        super(context);
        // All three constructors go through init, so the view has a Game however it is created or
        // inflated.
        init(null, 0);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Initialize the game system
     *
     * @param attrs Attribute set to use if it was from XML
     * @param defStyle Styles from XML
     */
    private void init(AttributeSet attrs, int defStyle) {
        // The Game loads its pictures from this view's context resources when it is built.
        game = new Game(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        game.draw(canvas);

        // Show a toast when the game is lost or won
        if(game.isLost()) {
            // Because this runs on every draw, the toast shows again each time the view is
            // invalidated while the game stays lost or won; isLost is always false once the game
            // is won.
            Toast.makeText(getContext(), R.string.lost, Toast.LENGTH_SHORT).show();
        } else if(game.isWon()) {
            Toast.makeText(getContext(), R.string.won, Toast.LENGTH_SHORT).show();
        }
    }

    public void reset(TextView scoreTextView, TextView highScoreTextView) {
        game.reset(getContext());
        game.updateScore(scoreTextView, highScoreTextView);
        invalidate();
    }

    public void moveDown(TextView scoreTextView, TextView highScoreTextView) {
        game.moveDown();
        game.updateScore(scoreTextView, highScoreTextView);
        invalidate();
    }

    public void moveLeft(TextView scoreTextView, TextView highScoreTextView) {
        game.moveLeft();
        game.updateScore(scoreTextView, highScoreTextView);
        invalidate();
    }

    public void moveRight(TextView scoreTextView, TextView highScoreTextView) {
        game.moveRight();
        game.updateScore(scoreTextView, highScoreTextView);
        invalidate();
    }

    public void moveUp(TextView scoreTextView, TextView highScoreTextView) {
        game.moveUp();
        game.updateScore(scoreTextView, highScoreTextView);
        invalidate();
    }

    public int getHighScore(){
        return game.getHighScore();
    }

    public int getScore(){
        return game.getScore();
    }
    /**
     * The Game parses this string, so text that is not a whole number raises an exception.
     */
    public void setHighScore(String highscore){
        game.setHighScore(highscore);
    }
}
