/*
 * Holds a 4×4 board of Piece objects for a 2048-style game, moves and merges them on each swipe,
 * tracks the score and high score, and paints the board. GameView calls one move method per swipe,
 * then updateScore, then redraws through draw, and reads isLost and isWon after drawing. Each move
 * has three steps: slide the pieces, merge equal neighbours once, then slide again to close the
 * gaps. A fresh piece is placed through setCell only if something changed. The grid array and each
 * Piece's own row and column are always updated together, so what is drawn matches the board.
 */
package dalnelia.msurc2048;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import java.util.Random;

public class Game {
    /**
     * Shared by all instances; the constructor replaces it with a fresh generator each time a Game
     * is created.
     */
    private static Random random = new Random();

    // Setup
    private int marginX;
    /**
     * Both margins are recomputed on every draw call from the canvas size, so the square board
     * stays centred.
     */
    private int marginY;
    /**
     * One bitmap per tile value from 2 to 2048, where index n holds the picture for 2^(n+1); the
     * constructor fills them, and every Piece shares this array.
     */
    Bitmap[] pictures = new Bitmap[11];
    /**
     * Set once a merge produces 2048; while true, every move method returns without touching the
     * board, and isLost reports false.
     */
    private boolean won;
    /**
     * score is the sum of the values of all merged tiles since the last reset; highScore is raised
     * whenever score passes it and is kept across reset.
     */
    int score, highScore;

    // Responding to changing sizes
    static final float SCALE_IN_VIEW = 0.9f;    // Amount to scale back the game in the view

    // Drawing
    private float scaleFactor = 1;
    /**
     * Side of the square board in pixels, set by draw; Piece multiplies its fractional x and y by
     * this value.
     */
    private int gameSize;

    // Pieces
    private Piece[][] grid;

    // Drawing objects
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint outlinePaint;

    /**
     * Sets up the board paints, loads the eleven tile pictures from resources and places two
     * starting pieces on random empty cells; the Context is used only to reach resources.
     */
    public Game(Context context) {


        fillPaint.setColor(Color.LTGRAY);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.rgb(0, 128, 0));
        outlinePaint.setStrokeWidth(0);
        outlinePaint.setStyle(Paint.Style.STROKE);

        random = new Random();
        // Indexed as grid[row][col], where a null entry is an empty cell; row 0 is the top,
        // because Piece maps a row to y = row / 4.
        grid = new Piece[4][4];

        pictures[0] = BitmapFactory.decodeResource(context.getResources(),R.drawable.rvp);
        pictures[1] = BitmapFactory.decodeResource(context.getResources(),R.drawable.hyames);
        pictures[2] = BitmapFactory.decodeResource(context.getResources(),R.drawable.emily);
        pictures[3] = BitmapFactory.decodeResource(context.getResources(),R.drawable.blaida);
        pictures[4] = BitmapFactory.decodeResource(context.getResources(),R.drawable.stephanie);
        pictures[5] = BitmapFactory.decodeResource(context.getResources(),R.drawable.discount);
        pictures[6] = BitmapFactory.decodeResource(context.getResources(),R.drawable.jy);
        pictures[7] = BitmapFactory.decodeResource(context.getResources(),R.drawable.werner);
        pictures[8] = BitmapFactory.decodeResource(context.getResources(),R.drawable.whise);
        pictures[9] = BitmapFactory.decodeResource(context.getResources(),R.drawable.rob);
        pictures[10] = BitmapFactory.decodeResource(context.getResources(),R.drawable.clubordie);

        // Each starting piece is worth 2, since every Piece begins at that value; the pictures
        // must already be loaded, because the Piece constructor reads pictures[0].
        setCell(new Piece(pictures));
        setCell(new Piece(pictures));

        won = false;
        score = 0;
        highScore = 0;
    }

    /**
     * Draws a random row and column until it hits an empty cell, then writes the position into
     * both the piece and the grid. At least one empty cell is required, otherwise the loop never
     * ends. Move methods call it only after a change, and a slide or a merge always leaves a cell
     * free.
     */
    private void setCell(Piece piece) {
        int row = random.nextInt(4);
        int col = random.nextInt(4);

        while (grid[row][col] != null) {
            row = random.nextInt(4);
            col = random.nextInt(4);
        }
        piece.setRow(row);
        piece.setCol(col);

        grid[row][col] = piece;

    }

    /**
     * Draws the game on the screen
     * @param canvas the canvas to draw on
     */
    public void draw(Canvas canvas) {
        int availableWidth = canvas.getWidth();
        int availableHeight = canvas.getHeight();

        int smallestWidth = availableWidth < availableHeight ? availableWidth : availableHeight;

        // Example: a 1080 by 1920 canvas gives smallestWidth 1080, gameSize 972, marginX 54 and
        // marginY 474, a centred square using 90% of the shorter side.
        gameSize = (int) (smallestWidth * SCALE_IN_VIEW);

        marginX = (availableWidth - gameSize) / 2;
        marginY = (availableHeight - gameSize) / 2;

        Paint innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        innerPaint.setColor(Color.BLACK);

        // The grey fill goes first, then the green outline on the same rectangle, then the pieces
        // on top; the drawing order decides what stays visible.
        canvas.drawRect(marginX,
                marginY,
                marginX + gameSize,
                marginY + gameSize,
                fillPaint);
        canvas.drawRect(marginX,
                marginY,
                marginX + gameSize,
                marginY + gameSize,
                outlinePaint);

        // Each piece positions itself from its own x and y fractions, so it needs the current
        // margins and board size passed in.
        for (Piece[] column: grid) {
            for (Piece piece: column) {
                if (piece != null) {
                    piece.draw(canvas, marginX, marginY, gameSize, scaleFactor);
                }
            }
        }

        canvas.save();
        canvas.translate(marginX, marginY);
        canvas.scale(scaleFactor, scaleFactor);

        canvas.restore();

    }

    /**
     * Resets the game to the starting cells
     */
    public void reset(Context context) {
        // Starts a new empty grid with two fresh pieces; highScore is left as it is, so the record
        // carries over.
        grid = new Piece[4][4];
        setCell(new Piece(pictures));
        setCell(new Piece(pictures));

        score = 0;
        won = false;
    }

    /**
     * Slides every piece down as far as it goes, merges equal vertical pairs from the bottom row
     * upward, then slides again to fill the holes the merges left. It does nothing once the game
     * is won. A new piece is added only if the first slide or a merge changed the board.
     */
    public void moveDown() {
        if (!this.won) {
            boolean moved = false;
            // Rows are scanned top to bottom, so a piece can move down several rows in one pass;
            // three passes are enough for any piece to cross all four rows.
            for (int j = 0; j < 3; j++) {
                for (int i = 0; i < 4; i++) {
                    for (int k = 0; k < 4; k++) {
                        if (grid[i][k] != null) {
                            Piece temp = grid[i][k];
                            if (i + 1 < 4) {
                                if (grid[i + 1][k] == null) {
                                    grid[i+1][k] = temp;
                                    grid[i][k] = null;
                                    temp.setRow(i + 1);
                                    moved = true;
                                }
                            }
                        }
                    }
                }
            }

            // Scanning from the bottom lets the lower piece of a pair absorb the one above it, and
            // clearing the upper cell stops that piece from merging again. So a column of 2,2,2,2
            // becomes 4,_,4,_ here and 4,4 after the next slide, not 8.
            for (int i = 3; i >= 0; i--) {
                for (int k = 0; k < 4; k++) {
                    if (grid[i][k] != null) {
                        Piece temp = grid[i][k];
                        if (i - 1 >= 0) {
                            if (grid[i - 1][k] != null) {
                                if (temp.getCellVal() == grid[i - 1][k].getCellVal()) {
                                    temp.setNextCellVal();
                                    // The score gains the new value; for example, two 4s merging
                                    // into 8 adds 8.
                                    score += temp.getCellVal();
                                    if (score > highScore) {
                                        highScore = score;
                                    }

                                    // Reaching 2048 ends play, and later moves are ignored until
                                    // reset.
                                    if (temp.getCellVal() == 2048) {
                                        won = true;
                                    }

                                    grid[i-1][k] = null;
                                    moved = true;
                                }
                            }
                        }
                    }
                }
            }

            // This step does not set moved: after the first slide the only gaps are those left by
            // merges, and each of those merges already set it.
            for (int j = 0; j < 3; j++) {
                for (int i = 0; i < 4; i++) {
                    for (int k = 0; k < 4; k++) {
                        if (grid[i][k] != null) {
                            Piece temp = grid[i][k];
                            if (i + 1 < 4) {
                                if (grid[i + 1][k] == null) {
                                    grid[i+1][k] = temp;
                                    grid[i][k] = null;
                                    temp.setRow(i + 1);
                                }
                            }
                        }
                    }
                }
            }

            // moved guarantees an empty cell exists, which setCell needs in order to finish.
            if (moved) {
                setCell(new Piece(pictures));
            }
        }

    }

    /**
     * Mirror of moveDown along rows: pieces go toward column 0, and the left piece of an equal
     * pair absorbs its right neighbour.
     */
    public void moveLeft() {
        if (!this.won) {
            boolean moved = false;
            // Columns are scanned from 3 down to 0, so one piece can step left more than once per
            // pass.
            for (int j = 0; j < 3; j++) {
                for (int i = 3; i >= 0; i--) {
                    for (int k = 0; k < 4; k++) {
                        if (grid[k][i] != null) {
                            Piece temp = grid[k][i];
                            if (i - 1 >= 0) {
                                if (grid[k][i - 1] == null) {
                                    grid[k][i-1] = temp;
                                    grid[k][i] = null;
                                    temp.setCol(i - 1);
                                    moved = true;
                                }
                            }
                        }
                    }
                }
            }

            // Merging left to right turns a row of 2,2,4 into 4,_,4 and then 4,4, so the fresh 4
            // does not merge again in the same move.
            for (int i = 0; i < 4; i++) {
                for (int k = 0; k < 4; k++) {
                    if (grid[k][i] != null) {
                        Piece temp = grid[k][i];
                        if (i + 1 < 4) {
                            if (grid[k][i + 1] != null) {
                                if (temp.getCellVal() == grid[k][i + 1].getCellVal()) {
                                    temp.setNextCellVal();
                                    score += temp.getCellVal();
                                    if (score > highScore) {
                                        highScore = score;
                                    }

                                    if (temp.getCellVal() == 2048) {
                                        won = true;
                                    }

                                    grid[k][i+1] = null;
                                    moved = true;
                                }
                            }
                        }
                    }
                }
            }

            for (int j = 0; j < 3; j++) {
                for (int i = 3; i >= 0; i--) {
                    for (int k = 0; k < 4; k++) {
                        if (grid[k][i] != null) {
                            Piece temp = grid[k][i];
                            if (i - 1 >= 0) {
                                if (grid[k][i - 1] == null) {
                                    grid[k][i-1] = temp;
                                    grid[k][i] = null;
                                    temp.setCol(i - 1);
                                }
                            }
                        }
                    }
                }
            }

            if (moved) {
                setCell(new Piece(pictures));
            }
        }
    }

    /**
     * Mirror of moveLeft: pieces go toward column 3, and merges are scanned from column 3
     * leftward, so the right piece absorbs its left neighbour.
     */
    public void moveRight() {
        if (!this.won) {
            boolean moved = false;
            for (int j = 0; j < 3; j++) {
                for (int i = 0; i < 4; i++) {
                    for (int k = 0; k < 4; k++) {
                        if (grid[k][i] != null) {
                            Piece temp = grid[k][i];
                            if (i + 1 < 4) {
                                if (grid[k][i + 1] == null) {
                                    grid[k][i+1] = temp;
                                    grid[k][i] = null;
                                    temp.setCol(i + 1);
                                    moved = true;
                                }
                            }
                        }
                    }
                }
            }

            // Scanning from the right edge makes the rightmost pair merge first; for example,
            // 2,2,2 becomes _,2,4 and then slides to 2,4 at the right.
            for (int i = 3; i >= 0; i--) {
                for (int k = 0; k < 4; k++) {
                    if (grid[k][i] != null) {
                        Piece temp = grid[k][i];
                        if (i - 1 >= 0) {
                            if (grid[k][i - 1] != null) {
                                if (temp.getCellVal() == grid[k][i-1].getCellVal()) {
                                    temp.setNextCellVal();
                                    score += temp.getCellVal();
                                    if (score > highScore) {
                                        highScore = score;
                                    }
                                    if (temp.getCellVal() == 2048) {
                                        won = true;
                                    }
                                    grid[k][i - 1] = null;
                                    moved = true;
                                }
                            }
                        }
                    }
                }
            }

            for (int j = 0; j < 3; j++) {
                for (int i = 0; i < 4; i++) {
                    for (int k = 0; k < 4; k++) {
                        if (grid[k][i] != null) {
                            Piece temp = grid[k][i];
                            if (i + 1 < 4) {
                                if (grid[k][i + 1] == null) {
                                    grid[k][i+1] = temp;
                                    grid[k][i] = null;
                                    temp.setCol(i + 1);
                                }
                            }
                        }
                    }
                }
            }

            if (moved) {
                setCell(new Piece(pictures));
            }
        }
    }

    /**
     * Mirror of moveDown: pieces go toward row 0, and merges are scanned from the top row down, so
     * the upper piece absorbs the one below.
     */
    public void moveUp() {
        if (!won) {
            boolean moved = false;
            for (int j = 0; j < 3; j++) {
                for (int i = 3; i >= 0; i--) {
                    for (int k = 0; k < 4; k++) {
                        if (grid[i][k] != null) {
                            Piece temp = grid[i][k];
                            if (i - 1 >= 0) {
                                if (grid[i - 1][k] == null) {
                                    grid[i-1][k] = temp;
                                    grid[i][k] = null;
                                    temp.setRow(i - 1);
                                    moved = true;
                                }
                            }
                        }
                    }
                }
            }

            // Top-down scanning makes the uppermost pair in each column merge first and clears the
            // lower cell, so each piece merges at most once per move.
            for (int i = 0; i < 4; i++) {
                for (int k = 0; k < 4; k++) {
                    if (grid[i][k] != null) {
                        Piece temp = grid[i][k];
                        if (i + 1 < 4) {
                            if (grid[i + 1][k] != null) {
                                if (temp.getCellVal() == grid[i + 1][k].getCellVal()) {
                                    temp.setNextCellVal();
                                    score += temp.getCellVal();
                                    if (score > highScore) {
                                        highScore = score;
                                    }

                                    if (temp.getCellVal() == 2048) {
                                        won = true;
                                    }

                                    grid[i+1][k] = null;
                                    moved = true;
                                }
                            }
                        }
                    }
                }
            }

            for (int j = 0; j < 3; j++) {
                for (int i = 3; i >= 0; i--) {
                    for (int k = 0; k < 4; k++) {
                        if (grid[i][k] != null) {
                            Piece temp = grid[i][k];
                            if (i - 1 >= 0) {
                                if (grid[i - 1][k] == null) {
                                    grid[i-1][k] = temp;
                                    grid[i][k] = null;
                                    temp.setRow(i - 1);
                                }
                            }
                        }
                    }
                }
            }

            if (moved) {
                setCell(new Piece(pictures));
            }
        }
    }

    /**
     * Reports a loss only for a full board on which no move in any direction would change
     * anything; an empty cell or a won game gives false.
     */
    public boolean isLost() {
        boolean lost = false;
        if (!won) {
            for (Piece[] column: grid) {
                for (Piece piece: column) {
                    // One empty cell is enough to allow a slide, so the scan stops at the first
                    // one.
                    if (piece == null) {
                        return lost;
                    }
                }
            }

            // The board is full: lost only if no move is left
            lost = !checkAvailableMoves();

        }
        return lost;
    }

    /**
     * Mirrors moveDown without changing the grid: returns true if any piece has an empty cell
     * below it or an equal piece directly above it. When reached from isLost the grid is full, so
     * only the second loop can return true.
     */
    private boolean checkDownMove() {
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 4; i++) {
                for (int k = 0; k < 4; k++) {
                    if (grid[i][k] != null) {
                        if (i + 1 < 4) {
                            if (grid[i + 1][k] == null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        for (int i = 3; i >= 0; i--) {
            for (int k = 0; k < 4; k++) {
                if (grid[i][k] != null) {
                    Piece temp = grid[i][k];
                    if (i - 1 >= 0) {
                        if (grid[i - 1][k] != null) {
                            if (temp.getCellVal() == grid[i - 1][k].getCellVal()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same test as checkDownMove, applied along rows toward column 3.
     */
    private boolean checkRightMove() {
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 4; i++) {
                for (int k = 0; k < 4; k++) {
                    if (grid[k][i] != null) {
                        if (i + 1 < 4) {
                            if (grid[k][i + 1] == null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        for (int i = 3; i >= 0; i--) {
            for (int k = 0; k < 4; k++) {
                if (grid[k][i] != null) {
                    Piece temp = grid[k][i];
                    if (i - 1 >= 0) {
                        if (grid[k][i - 1] != null) {
                            if (temp.getCellVal() == grid[k][i-1].getCellVal()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same test applied along rows toward column 0.
     */
    private boolean checkLeftMove() {
        for (int j = 0; j < 3; j++) {
            for (int i = 3; i >= 0; i--) {
                for (int k = 0; k < 4; k++) {
                    if (grid[k][i] != null) {
                        if (i - 1 >= 0) {
                            if (grid[k][i - 1] == null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            for (int k = 0; k < 4; k++) {
                if (grid[k][i] != null) {
                    Piece temp = grid[k][i];
                    if (i + 1 < 4) {
                        if (grid[k][i + 1] != null) {
                            if (temp.getCellVal() == grid[k][i + 1].getCellVal()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same test applied along columns toward row 0.
     */
    private boolean checkUpMove() {
        for (int j = 0; j < 3; j++) {
            for (int i = 3; i >= 0; i--) {
                for (int k = 0; k < 4; k++) {
                    if (grid[i][k] != null) {
                        if (i - 1 >= 0) {
                            if (grid[i - 1][k] == null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            for (int k = 0; k < 4; k++) {
                if (grid[i][k] != null) {
                    Piece temp = grid[i][k];
                    if (i + 1 < 4) {
                        if (grid[i + 1][k] != null) {
                            if (temp.getCellVal() == grid[i + 1][k].getCellVal()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean checkAvailableMoves() {
        // Stops at the first direction that would change the board.
        return checkDownMove() || checkUpMove() || checkLeftMove() || checkRightMove();
    }

    public boolean isWon() {
        return won;
    }

    /**
     * Writes score to the first view, and also to the high-score view when score is at least the
     * stored record; otherwise the high-score view keeps its earlier text. A move raises highScore
     * as soon as score passes it, so after a new record the two are equal, and the >= test is what
     * refreshes the display.
     */
    public void updateScore(TextView scoreTextView, TextView highScoreTextView) {
        scoreTextView.setText(String.valueOf(score));
        if (score >= highScore) {
            highScoreTextView.setText(String.valueOf(score));
        }
    }

    public int getScore() {
        return score;
    }

    public int getHighScore()
    {
        return highScore;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a whole decimal number,
     * so callers must pass digits such as "1024".
     */
    public void setHighScore(String highscore)
    {
        highScore = Integer.parseInt(highscore);
    }
}
