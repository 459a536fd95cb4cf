/*
 * Walks the main menu through the emulator: the loading bar and intro, menu wrapping, the top
 * score page, the tutorial with and without tunes, the sound switch, About and Exit. All tests
 * share one emulator started once and run in name order, each beginning where the previous one
 * left the screen. job01 must come first to see the loading bar, and job12 last, since it ends the
 * MIDlet. stepTutorial is shared with GameTest, which runs it after turning sound off.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 2, 6, 7, 11 and 12 of the MIDlet as the emulator runs it, in one start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest
{
    @BeforeClass
    public static void startPhone()
    {
        Phone.start();
    }

    @Test
    public void job01LoadingBarThenIntroThenMenu() throws Exception
    {
        // Checked straight after the start, before the loading bar has run out.
        assertEquals(GameScreen.LOADING, Phone.screen().state);
        Phone.await("intro after the loading bar", () -> Phone.screen().state == GameScreen.INTRO);
        assertEquals(0, Phone.screen().countdown);
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
        assertNull("the intro tune is closed", Phone.screen().player);
    }

    @Test
    public void job02MenuWrapsBothWaysAndRunsItem() throws Exception
    {
        Phone.toMenuItem(0);
        // UP from item 0 wraps to the last index, 6, and DOWN from there wraps back to 0.
        Phone.press(Phone.UP);
        assertEquals(6, Phone.field("menuIndex"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.field("menuIndex"));
        Phone.toMenuItem(3);
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.TOPSCORE, Phone.screen().state);
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
    }

    /** Runs the tutorial from its first page back to the main menu. */
    static void stepTutorial(boolean tunes) throws Exception
    {
        Phone.toMenuItem(1);
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.TUTORIAL, Phone.screen().state);
        // page runs 3, 6, 8: 3 + 3 gives 6, 6 + 2 gives 8, and 8 + 3 = 11 ends the loop, so three
        // FIREs each wait for the tutorial to reach that page.
        for (int page = 3; page <= 8; page += page == 6 ? 2 : 3)
        {
            Phone.press(Phone.FIRE);
            // A tune starts on each FIRE only with sound on; passing false checks that none plays.
            assertEquals("a tune plays with the sound on", tunes, Phone.screen().player != null);
            final int next = page;
            // page changes in the loop, so the lambda takes a final copy of it.
            Phone.await("page " + page, () -> Phone.screen().subIndex == next);
        }
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
        // Leaving the tutorial closes its player.
        assertNull(Phone.screen().player);
    }

    @Test
    public void job06TutorialStepsThroughItsPagesAndTunes() throws Exception
    {
        stepTutorial(true);
    }

    @Test
    public void job07SoundFlipsLabelAndTunes() throws Exception
    {
        // Sound is on when the run starts, so this FIRE turns it off and the label then offers
        // sound ON.
        Phone.toMenuItem(2);
        Phone.press(Phone.FIRE);
        assertFalse(PlayScreen.soundOn);
        assertEquals("sound ON", ((String[]) Phone.field("mainMenuItems"))[2]);
        // With sound off the tutorial must play no tune; the second FIRE below turns sound back on
        // for the tests after this one.
        stepTutorial(false);

        Phone.toMenuItem(2);
        Phone.press(Phone.FIRE);
        assertTrue(PlayScreen.soundOn);
        assertEquals("sound OFF", ((String[]) Phone.field("mainMenuItems"))[2]);
    }

    @Test
    public void job11AboutHasTwoPagesAndFireReturns() throws Exception
    {
        Phone.toMenuItem(5);
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.ABOUT, Phone.screen().state);
        // Two DOWNs on two pages stop at the last page, index 1.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.screen().subIndex);
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
        // Leaving About puts subIndex back to 0, so the next paged screen opens on its first page.
        assertEquals(0, Phone.screen().subIndex);
    }

    @Test
    public void job12ExitEndsMidlet() throws Exception
    {
        Phone.toMenuItem(6);
        Phone.press(Phone.FIRE);
        assertTrue("the MIDlet ended", Phone.ended());
    }
}
