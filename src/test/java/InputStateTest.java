/*
 * Checks InputState's rules directly, without the emulator: row scores, a landed full row with its
 * sum and score and its later removal, moves and rotation against the board, game over and the
 * loop's end. Each test starts from reset(), which also zeroes PlayScreen's static score and lines
 * and clears its game-over and pause flags. oneTile then shapes the falling piece by hand so each
 * test knows exactly which tile lands where.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game's rules: row scores, clearing rows, game over and the loop's end. */
public class InputStateTest
{
    private InputState game = new InputState();

    @Before
    public void freshGame()
    {
        game.reset();
    }

    /** The falling piece becomes one tile at the given column of the top row. */
    private void oneTile(int tile, int column)
    {
        // Only cell (0,0) holds a tile, so the piece's position is the tile's own row and column.
        game.tetrominoGrid.cells = new int[4][4];
        game.tetrominoGrid.cells[0][0] = tile;
        game.pieceX = column;
        game.pieceY = 0;
    }

    @Test
    public void rowScoreIsFullAtTheTargetAndFallsWithTheDistance()
    {
        // rowScore is 500 - 500 * distance / target in integer arithmetic: 89 of 100 gives 500 -
        // 55 = 445, 79 gives 500 - 105 = 395, and 72 of 8 gives 500 - 4000, held at 0.
        assertEquals(500, InputState.rowScore(36, 36));
        assertEquals(450, InputState.rowScore(90, 100));
        assertEquals(445, InputState.rowScore(89, 100));
        assertEquals(400, InputState.rowScore(120, 100));
        assertEquals(395, InputState.rowScore(79, 100));
        assertEquals(0, InputState.rowScore(72, 8));
    }

    @Test
    public void fullRowIsClearedWithItsSumAndScoredAfterTheAnimation()
    {
        // Row 11 lacks only its last column, and an 8 there makes 1 + 2 + ... + 8 = 36, the row's
        // target, for the full 500; the 9 in row 10 shows the row above moving down.
        game.grid[11] = new int[] { 1, 2, 3, 4, 5, 6, 7, 0 };
        game.rowTargets[11] = 36;
        game.grid[10][0] = 9;
        int targetAbove = game.rowTargets[10];
        oneTile(8, 7);

        // FIRE drops the tile to row 11 and lands it; the full row then waits in clearingRows, and
        // pressKey ignores keys until clearRows runs.
        game.pressKey(Canvas.FIRE);
        assertEquals(11, game.clearingRows[0]);
        assertEquals(36, game.rowSums[0]);
        assertEquals(500, game.rowScores[0]);
        assertTrue(game.dropPending);
        game.pressKey(Canvas.LEFT);
        assertEquals("no moves while the row clears", 7, game.pieceX);

        // clearRows adds the stored score, shifts row 10 and its target into row 11, and starts
        // the next piece at the top.
        game.clearRows();
        assertEquals(500, PlayScreen.score);
        assertEquals(1, PlayScreen.lines);
        assertEquals(0, game.clearingRows[0]);
        assertEquals(9, game.grid[11][0]);
        assertEquals(0, game.grid[10][0]);
        assertEquals(targetAbove, game.rowTargets[11]);
        assertEquals("the next piece falls", 0, game.pieceY);
    }

    @Test
    public void pieceMovesOnlyWhereTheBoardIsFreeAndRotates()
    {
        // Column 0 is the left wall and a tile at row 0, column 1 blocks RIGHT; UP still turns the
        // piece, moving cell (0,0) to (0,3).
        oneTile(5, 0);
        game.pressKey(Canvas.LEFT);
        assertEquals(0, game.pieceX);
        game.grid[0][1] = 3;
        game.pressKey(Canvas.RIGHT);
        assertEquals(0, game.pieceX);
        game.pressKey(Canvas.UP);
        assertEquals(5, game.tetrominoGrid.cells[0][3]);
    }

    @Test
    public void gameIsOverWhenTheNextPieceDoesNotFitAndRunEnds() throws Exception
    {
        // Column 0 is left free all the way down, so the tile falls to row 11, and no row fills,
        // so the next piece comes at once; every shape has a tile in its top row, which lands on
        // row 0's filled columns 2 to 5 and sets gameOver.
        for (int j = 0; j < 4; j++)
            for (int i = 1; i < InputState.COLUMNS; i++)
                game.grid[j + 4][i] = 1;
        for (int i = 1; i < InputState.COLUMNS; i++)
            game.grid[0][i] = 1;
        oneTile(1, 0);
        // run() checks gameOver after each 50 ms sleep, so it ends within a step of FIRE.
        Thread loop = new Thread(game);
        loop.start();
        game.pressKey(Canvas.FIRE);
        assertTrue(PlayScreen.gameOver);
        loop.join(1000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void stopEndsRun() throws Exception
    {
        // stop() sets a volatile flag that the loop reads after each sleep.
        Thread loop = new Thread(game);
        loop.start();
        game.stop();
        loop.join(1000);
        assertFalse(loop.isAlive());
    }
}
