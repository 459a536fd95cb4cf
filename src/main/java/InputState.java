import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * The game itself: the board of tiles, the row targets, the falling and the next piece, and the
 * loop that lets the piece fall. PlayScreen draws it and hands it the keys.
 */
public final class InputState implements Runnable
{
    static final int ROWS = 12;
    static final int COLUMNS = 8;

    // milliseconds between two steps of the loop; a piece falls one row every FALL_STEPS steps,
    // or every step while DOWN is held.
    private static final int STEP = 50;
    private static final int FALL_STEPS = 10;

    // The tetromino shapes, one bit per cell of the 4x4 piece, the top left cell first.
    private static final int[] SHAPES = { 0xF000, 0x6600, 0xE400, 0x6C00, 0xC600, 0xE800, 0xE200 };

    public static Random random = new Random();

    public int[][] grid = new int[ROWS][COLUMNS];
    public int[] rowTargets = new int[ROWS];

    public Piece tetrominoGrid;
    public Piece nextTetromino;
    public int pieceX, pieceY;

    // Up to 4 rows being cleared (0 means none), with their sums and scores.
    public int[] clearingRows = new int[4];
    public int[] rowSums = new int[4];
    public int[] rowScores = new int[4];
    public boolean dropPending;

    private volatile boolean stopped;
    private boolean fast;

    /**
     * A 4x4 piece: 0 is an empty cell, any other value the number on its tile.
     */
    static final class Piece
    {
        int[][] cells = new int[4][4];

        Piece()
        {
            int shape = SHAPES[random.nextInt(SHAPES.length)];

            for (int k = 0; k < 16; k++)
            {
                if ((shape & (0x8000 >> k)) != 0)
                    cells[k / 4][k % 4] = 1 + random.nextInt(9);
            }
        }
    }

    /**
     * 500 for the exact sum, less in proportion to the distance from the target, never below 0.
     * 450 and more is within 10 % of the target, 400 and more within 20 %.
     */
    static int rowScore(int total, int target)
    {
        int distance = Math.abs(total - target);

        return Math.max(0, 500 - 500 * distance / target);
    }

    /**
     * A fresh game: empty board, new targets and pieces, score and lines at 0, not paused.
     */
    public synchronized void reset()
    {
        for (int j = 0; j < ROWS; j++)
        {
            grid[j] = new int[COLUMNS];
            rowTargets[j] = newTarget();
        }
        for (int i = 0; i < clearingRows.length; i++)
            clearingRows[i] = 0;
        dropPending = false;
        fast = false;
        stopped = false;
        PlayScreen.score = 0;
        PlayScreen.lines = 0;
        PlayScreen.gameOver = false;
        PlayScreen.paused = false;
        nextTetromino = new Piece();
        nextPiece();
    }

    public void stop()
    {
        stopped = true;
    }

    /**
     * The game loop: the piece falls while the game is neither paused nor clearing rows. Ends on
     * stop() and on game over.
     */
    public void run()
    {
        int steps = 0;

        while (!stopped && !PlayScreen.gameOver)
        {
            try
            {
                Thread.sleep(STEP);
            }
            catch (InterruptedException e)
            {
            }
            if (!PlayScreen.paused && clearingRows[0] == 0 && (fast || ++steps >= FALL_STEPS))
            {
                steps = 0;
                fall();
            }
        }
    }

    public synchronized void pressKey(int action)
    {
        if (PlayScreen.paused || clearingRows[0] != 0)
            return;

        if (action == Canvas.LEFT && fits(tetrominoGrid.cells, pieceX - 1, pieceY))
            pieceX--;
        else if (action == Canvas.RIGHT && fits(tetrominoGrid.cells, pieceX + 1, pieceY))
            pieceX++;
        else if (action == Canvas.UP)
        {
            int[][] turned = new int[4][4];
            for (int j = 0; j < 4; j++)
                for (int i = 0; i < 4; i++)
                    turned[j][i] = tetrominoGrid.cells[3 - i][j];
            if (fits(turned, pieceX, pieceY))
                tetrominoGrid.cells = turned;
        }
        else if (action == Canvas.FIRE)
        {
            while (fits(tetrominoGrid.cells, pieceX, pieceY + 1))
                pieceY++;
            land();
        }
        else if (action == Canvas.DOWN)
            fast = true;
    }

    public void releaseKey(int action)
    {
        if (action == Canvas.DOWN)
            fast = false;
    }

    /**
     * Called by PlayScreen when the clear animation ends: scores the cleared rows, removes them
     * (the rows above and their targets move down) and lets the next piece fall.
     */
    public synchronized void clearRows()
    {
        int count = 0;

        for (int i = 0; i < clearingRows.length; i++)
        {
            int row = clearingRows[i];
            if (row == 0)
                continue;
            for (int j = row; j > 0; j--)
            {
                grid[j] = grid[j - 1];
                rowTargets[j] = rowTargets[j - 1];
            }
            grid[0] = new int[COLUMNS];
            rowTargets[0] = newTarget();
            PlayScreen.score += rowScores[i];
            count++;
            clearingRows[i] = 0;
        }
        if (count > 0)
        {
            PlayScreen.lines += count;
            nextPiece();
        }
    }

    private synchronized void fall()
    {
        if (fits(tetrominoGrid.cells, pieceX, pieceY + 1))
            pieceY++;
        else
            land();
    }

    /**
     * Puts the piece's tiles into the grid. Full rows, top first, wait for PlayScreen's clear
     * animation; otherwise the next piece comes at once.
     */
    private void land()
    {
        int n = 0;

        for (int j = 0; j < 4; j++)
            for (int i = 0; i < 4; i++)
                if (tetrominoGrid.cells[j][i] != 0)
                    grid[pieceY + j][pieceX + i] = tetrominoGrid.cells[j][i];

        for (int j = 1; j < ROWS; j++)
        {
            int sum = 0;
            int i;
            for (i = 0; i < COLUMNS && grid[j][i] != 0; i++)
                sum += grid[j][i];
            if (i == COLUMNS)
            {
                clearingRows[n] = j;
                rowSums[n] = sum;
                rowScores[n] = rowScore(sum, rowTargets[j]);
                n++;
            }
        }
        if (n > 0)
            dropPending = true;
        else
            nextPiece();
    }

    /**
     * The next piece starts falling from the top and a new next piece is made; when it does not
     * fit, the game is over.
     */
    private void nextPiece()
    {
        tetrominoGrid = nextTetromino;
        nextTetromino = new Piece();
        pieceX = (COLUMNS - 4) / 2;
        pieceY = 0;
        if (!fits(tetrominoGrid.cells, pieceX, pieceY))
            PlayScreen.gameOver = true;
    }

    private boolean fits(int[][] cells, int x, int y)
    {
        for (int j = 0; j < 4; j++)
            for (int i = 0; i < 4; i++)
                if (cells[j][i] != 0 && (x + i < 0 || x + i >= COLUMNS || y + j >= ROWS
                        || grid[y + j][x + i] != 0))
                    return false;
        return true;
    }

    // A target that 8 tiles of 1 to 9 can reach.
    private static int newTarget()
    {
        return 8 + random.nextInt(65);
    }
}
