/*
 * Tests Game's moves, merging, scoring, win and loss checks and high score under Robolectric.
 * Static helpers use reflection on Game's private grid field to set or read a whole board, so each
 * test starts from a known layout and compares cell values, tile count and score afterwards.
 * MainActivityTest reuses these helpers on the Game held inside the GameView.
 */
package dalnelia.msurc2048;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh Game on the
     * application context.
     */
    private final Game game = new Game(RuntimeEnvironment.getApplication());

    /** Replaces the game's board: 0 is an empty cell, any other number a piece of that value. */
    static Piece[][] setBoard(Game game, int[][] values) throws Exception {
        // Each Piece gets its value plus its own row and column, and all pieces share the game's
        // pictures. The grid is returned so callers can keep a Piece and watch where it moves.
        Piece[][] grid = new Piece[4][4];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                if (values[row][col] != 0) {
                    grid[row][col] = new Piece(game.pictures);
                    grid[row][col].setCellVal(values[row][col]);
                    grid[row][col].setRow(row);
                    grid[row][col].setCol(col);
                }
            }
        }
        // The whole array is swapped in, so anything the game held in its old grid is dropped.
        Field field = Game.class.getDeclaredField("grid");
        field.setAccessible(true);
        field.set(game, grid);
        return grid;
    }

    /**
     * Reads the private grid back as values, with an empty cell as 0, so boards compare with
     * assertArrayEquals.
     */
    static int[][] board(Game game) throws Exception {
        Field field = Game.class.getDeclaredField("grid");
        field.setAccessible(true);
        Piece[][] grid = (Piece[][]) field.get(game);
        int[][] values = new int[4][4];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                values[row][col] = grid[row][col] == null ? 0 : grid[row][col].getCellVal();
            }
        }
        return values;
    }

    static int tiles(Game game) throws Exception {
        int count = 0;
        for (int[] row : board(game)) {
            for (int value : row) {
                count += value == 0 ? 0 : 1;
            }
        }
        return count;
    }

    /** Line 0 to 3 across the move, place 0 being the side the move goes to. */
    private static int[] cell(char move, int line, int place) {
        switch (move) {
            case 'L': return new int[] {line, place};
            case 'R': return new int[] {line, 3 - place};
            case 'U': return new int[] {place, line};
            default: return new int[] {3 - place, line};
        }
    }

    private void move(char move) {
        switch (move) {
            case 'L': game.moveLeft(); break;
            case 'R': game.moveRight(); break;
            case 'U': game.moveUp(); break;
            default: game.moveDown(); break;
        }
    }

    @Test
    public void eachMoveSlidesAndMergesTowardsItsSideAndAddsOneTile() throws Exception {
        int[][] lines = {{2, 2, 4, 4}, {0, 2, 0, 2}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        for (char move : "LRUD".toCharArray()) {
            // Resetting before each direction clears the score, so the 16 is checked for that one
            // move only.
            game.reset(null);
            int[][] values = new int[4][4];
            for (int line = 0; line < 4; line++) {
                for (int place = 0; place < 4; place++) {
                    int[] at = cell(move, line, place);
                    values[at[0]][at[1]] = lines[line][place];
                }
            }
            setBoard(game, values);
            move(move);

            int[][] after = board(game);
            int[] expected = {4, 8, 4};
            int[][] places = {{0, 0}, {0, 1}, {1, 0}};
            for (int i = 0; i < 3; i++) {
                int[] at = cell(move, places[i][0], places[i][1]);
                assertEquals("move " + move, expected[i], after[at[0]][at[1]]);
            }
            assertEquals("move " + move, 4, tiles(game));
            assertEquals("move " + move, 16, game.getScore());
        }
    }

    @Test
    public void aMoveThatChangesNothingAddsNoTileAndKeepsTheScore() throws Exception {
        // Both rows are already packed to the left, and no row or column has two equal neighbours,
        // so neither move changes anything. The board matching exactly also proves no tile was
        // added.
        int[][] values = {{2, 4, 0, 0}, {4, 2, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        setBoard(game, values);
        game.moveLeft();
        game.moveUp();
        assertArrayEquals(values, board(game));
        assertEquals(0, game.getScore());
    }

    @Test
    public void aTileMergesOnceAMove() throws Exception {
        // Moving down, the two lower 2s merge into a 4 in row 3, and the top 2 slides only to row
        // 2 without merging into that new 4. That gives 2 tiles plus the added one, 3, and a score
        // of 4.
        setBoard(game, new int[][] {{2, 0, 0, 0}, {2, 0, 0, 0}, {2, 0, 0, 0}, {0, 0, 0, 0}});
        game.moveDown();
        int[][] after = board(game);
        assertEquals(2, after[2][0]);
        assertEquals(4, after[3][0]);
        assertEquals(3, tiles(game));
        assertEquals(4, game.getScore());
    }

    @Test
    public void making2048WinsAndFreezesTheBoard() throws Exception {
        // Merging the two 1024s makes 2048 and scores 2048. After that, every move must leave the
        // board and score untouched, with no tile added.
        setBoard(game, new int[][] {{1024, 1024, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
        game.moveLeft();
        assertTrue(game.isWon());
        assertEquals(2048, board(game)[0][0]);

        int[][] won = board(game);
        game.moveRight();
        game.moveDown();
        game.moveUp();
        game.moveLeft();
        assertArrayEquals(won, board(game));
        assertEquals(2048, game.getScore());
    }

    @Test
    public void isLostOnlyOnAFullBoardWithNoEqualNeighbours() throws Exception {
        // A checkerboard of 2s and 4s has no empty cell and no equal neighbours. Each change below
        // breaks one of those two conditions.
        int[][] full = {{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 2}};
        setBoard(game, full);
        assertTrue(game.isLost());

        full[3][3] = 0;
        setBoard(game, full);
        assertFalse("an empty cell", game.isLost());

        full[3][3] = 8;
        full[3][2] = 8;
        setBoard(game, full);
        assertFalse("a pair side by side", game.isLost());

        // [3][2] goes back to its first value, while [3][3] stays 8, so the 8 at [2][3] sits
        // directly above it.
        full[3][2] = 4;
        full[2][3] = 8;
        setBoard(game, full);
        assertFalse("a pair one above the other", game.isLost());
    }

    @Test
    public void theHighScoreFollowsTheScoreAndSurvivesReset() throws Exception {
        TextView score = new TextView(RuntimeEnvironment.getApplication());
        TextView highScore = new TextView(RuntimeEnvironment.getApplication());
        // Moving {2,2,4,4} left scores 4+8 = 12, which beats the high score of 6, so updateScore
        // raises the high score to 12 and writes it to the view.
        game.setHighScore("6");
        setBoard(game, new int[][] {{2, 2, 4, 4}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
        game.moveLeft();
        game.updateScore(score, highScore);
        assertEquals(12, game.getHighScore());
        assertEquals("12", highScore.getText().toString());

        game.reset(null);
        game.updateScore(score, highScore);
        assertEquals(0, game.getScore());
        assertEquals(12, game.getHighScore());
        assertEquals("0", score.getText().toString());
        assertEquals("12", highScore.getText().toString());
    }
}
