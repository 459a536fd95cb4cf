import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator, as the tests' host, and works it as a player does: keys and
 * commands go through the emulator's display to whatever it shows.
 */
final class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Check
    {
        boolean holds() throws Exception;
    }

    static DimSum_N40_128_160 midlet;

    static DimSum_N40_128_160 start()
    {
        Headless.main(new String[] { "--appclassloader", "system", "DimSum_N40_128_160" });
        midlet = (DimSum_N40_128_160) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static GameScreen screen()
    {
        return midlet.gameScreen;
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current()
    {
        return display().getCurrent();
    }

    /** Presses and releases a key, then lets a few frames go by. */
    static void press(int key)
    {
        DisplayAccess display = display();
        display.keyPressed(key);
        display.keyReleased(key);
        sleep(250);
    }

    static void command(Command command)
    {
        display().commandAction(command, current());
        sleep(250);
    }

    /** Waits up to five seconds for the check to hold. */
    static void await(String what, Check check) throws Exception
    {
        for (int i = 0; i < 100 && !check.holds(); i++)
            sleep(50);
        assertTrue(what, check.holds());
    }

    /** From the loading bar, or from any menu item, to the main menu with item chosen. */
    static void toMenuItem(int item) throws Exception
    {
        await("main menu", () -> {
            if (screen().state == GameScreen.INTRO)
                press(FIRE);
            return screen().state == GameScreen.MAINMENU;
        });
        choose("menuIndex", item);
    }

    /** Moves down a menu, whose selection is the named field, to the item. */
    static void choose(String indexField, int item) throws Exception
    {
        while ((Integer) field(indexField) != item)
            press(DOWN);
    }

    /** A private field of the game's screen, for what the screen does not show otherwise. */
    static Object field(String name) throws Exception
    {
        Class<?> owner = name.equals("gameThread") ? PlayScreen.class : GameScreen.class;
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen());
    }

    static boolean ended() throws Exception
    {
        java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        return destroyed.getBoolean(midlet);
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
