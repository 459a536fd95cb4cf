/*
 * Drives whole games through the emulator with the keys: the start through the two instruction
 * pages, moving, dropping and fast falling, pausing, playing on to the score card and submit form,
 * and every pause-menu item. Both tests share one emulator started once, and JUnit runs them in
 * name order, so each begins from the main menu the other left. Timing rests on Phone.press
 * letting 250 ms pass after each key and on the game loop's 50 ms step.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 3, 4 and 5: a game started from the menu and played with the keys, and its pause menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
    @BeforeClass
    public static void startPhone()
    {
        Phone.start();
    }

    private static InputState game()
    {
        return Phone.screen().game;
    }

    private static Thread gameThread() throws Exception
    {
        // Phone.field reads this one name from PlayScreen's private field rather than
        // GameScreen's; whether the thread is alive shows whether the game loop still runs.
        return (Thread) Phone.field("gameThread");
    }

    /** Start Game, the two instruction pages, FIRE on the second. */
    private static void startGame() throws Exception
    {
        Phone.toMenuItem(0);
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.INSTRUCTIONS, Phone.screen().state);
        // Two DOWNs on two pages leave subIndex at 1, so DOWN stops at the last page instead of
        // running past it.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.screen().subIndex);
        Phone.press(Phone.UP);
        assertEquals(0, Phone.screen().subIndex);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.GAME, Phone.screen().state);
        assertTrue(gameThread().isAlive());
        assertEquals(0, PlayScreen.score);
        assertFalse(PlayScreen.paused);
    }

    @Test
    public void job03And04PlayMovesDropsPausesAndEndsOnTheSubmitScreen() throws Exception
    {
        startGame();
        int x = game().pieceX;
        Phone.press(Phone.LEFT);
        assertEquals(x - 1, game().pieceX);
        Phone.press(Phone.RIGHT);
        assertEquals(x, game().pieceX);

        Phone.press(Phone.FIRE); // the next piece starts at the top
        // Pressed without a release, so the loop's fast flag stays set through the sleep and the
        // piece falls one row every 50 ms step; 200 ms then give about four rows, where the normal
        // rate of one row per 500 ms gives at most one.
        Phone.display().keyPressed(Phone.DOWN);
        int y = game().pieceY;
        Phone.sleep(200);
        assertTrue("DOWN held falls fast", game().pieceY >= y + 2);
        Phone.display().keyReleased(Phone.DOWN);

        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(PlayScreen.paused);
        y = game().pieceY;
        // 700 ms is longer than a normal fall of 10 steps of 50 ms, so an unpaused piece would
        // have moved at least a row.
        Phone.sleep(700);
        assertEquals("no fall while paused", y, game().pieceY);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(PlayScreen.paused);

        // FIRE drops each piece onto the last, in the middle columns, until one no longer fits.
        for (int i = 0; i < 48 && Phone.screen().state == GameScreen.GAME; i++)
            Phone.press(Phone.FIRE);
        assertTrue(PlayScreen.gameOver);
        assertEquals("the score card", GameScreen.GAMEOVER, Phone.screen().state);
        // The loop ends once gameOver is set, so by the score card its thread has finished.
        assertFalse(gameThread().isAlive());
        // FIRE on the score card leads to the submit screen, RIGHT_SOFT there opens the form, and
        // Cancel returns to the main menu for the next test.
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.SUBMITSCORE, Phone.screen().state);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.current() instanceof ScoreSubmitForm);
        Phone.command(((ScoreSubmitForm) Phone.current()).cancelCommand);
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
    }

    @Test
    public void job05PauseMenuItems() throws Exception
    {
        startGame();
        // LEFT_SOFT opens the pause menu, while RIGHT_SOFT in the first test only toggled the
        // paused flag.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(GameScreen.PAUSEDGAME, Phone.screen().state);
        // choose presses DOWN until the field holds the index, so items are reached from whatever
        // is selected now.
        Phone.choose("pauseIndex", 1); // Continue
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.GAME, Phone.screen().state);
        assertFalse(PlayScreen.paused);

        Phone.press(Phone.LEFT_SOFT);
        // Sound leaves the pause menu open, which is why Main Menu below is chosen without
        // pressing LEFT_SOFT again.
        Phone.choose("pauseIndex", 2); // Sound
        Phone.press(Phone.FIRE);
        assertFalse(PlayScreen.soundOn);
        assertEquals("sound ON", ((String[]) Phone.field("pauseMenuItems"))[2]);

        Phone.choose("pauseIndex", 3); // Main Menu
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
        // Polled, since the loop can still be in its 50 ms sleep when the menu shows.
        Phone.await("the game ends", () -> !gameThread().isAlive());
        // With sound switched off above, the tutorial is checked to play no tunes.
        MenuJobsTest.stepTutorial(false); // the game was left within its first frames
        Phone.toMenuItem(5);
        Phone.press(Phone.FIRE);
        assertEquals("About opens on its first page", 0, Phone.screen().subIndex);
        // FIRE leaves About for the main menu, where the next startGame expects to begin.
        Phone.press(Phone.FIRE);

        startGame(); // fresh and unpaused
        Phone.press(Phone.LEFT_SOFT);
        // Save Game And Exit goes straight to the submit screen, ending the loop without a game
        // over.
        Phone.choose("pauseIndex", 0); // Save Game And Exit
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.SUBMITSCORE, Phone.screen().state);
        Phone.await("the game ends", () -> !gameThread().isAlive());
        // The form is cancelled so the last startGame again begins from the main menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.command(((ScoreSubmitForm) Phone.current()).cancelCommand);

        startGame();
        Phone.press(Phone.LEFT_SOFT);
        // Exit ends the MIDlet, so no step can follow it in this emulator.
        Phone.choose("pauseIndex", 4); // Exit
        Phone.press(Phone.FIRE);
        assertTrue("the MIDlet ended", Phone.ended());
    }
}
