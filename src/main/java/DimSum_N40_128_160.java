/*
 * Runs the application lifecycle and holds the top-five table that the other screens share. The
 * constructor builds the play screen, has ScoreSubmitForm load the stored record, then splits that
 * record into the static scoreNames and scoreValues arrays. The top-score screen draws those
 * arrays and the submit form rewrites them. startApp shows the game screen, and showMainMenu only
 * moves its state back to the main menu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DimSum_N40_128_160 extends MIDlet
{
    public String playerName = "", playerEmail = "", playerCountry;
    public static String[] scoreNames = { "A", "B", "C", "D", "E"};
    /**
     * Index 0 holds the best score, and each name slot stays paired with the value slot of the
     * same index.
     */
    public static int[] scoreValues = { 0, 0, 0, 0, 0}; // prepare TOP 5

    public GameScreen gameScreen; // handle User's Key inputs and Display graphics

    public DimSum_N40_128_160()
    {
        gameScreen = new PlayScreen(this);
        // The load must come before parseSettings, which reads the string it leaves in
        // ScoreSubmitForm.scoreRecord.
        ScoreSubmitForm.loadScores();
        parseSettings(ScoreSubmitForm.scoreRecord);
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        if (unconditional)
            notifyDestroyed();
    }

    protected void pauseApp()
    {
    }

    public final void showMainMenu()
    {
        gameScreen.state = GameScreen.MAINMENU;
    }

    protected void startApp() throws MIDletStateChangeException
    {
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    static void parseSettings(String settings)
    {
        System.out.println("temp " + settings);
        // Each slot is cut between the first occurrences of its two delimiters, so the default
        // record "A@0/B*0~C^0(D)0!E#0%&$+" gives names A to E, each with score 0. Any failure,
        // including a null record, is caught, which leaves slots parsed so far updated and the
        // rest as they were.
        try
        {
            // Parse the top 5 scores.
            scoreNames[0] = settings.substring(0, settings.indexOf('@'));
            scoreValues[0] = Integer.parseInt(settings.substring(
                    settings.indexOf('@') + 1, settings.indexOf('/')));
            scoreNames[1] = settings.substring(settings.indexOf('/') + 1,
                    settings.indexOf('*'));
            scoreValues[1] = Integer.parseInt(settings.substring(
                    settings.indexOf('*') + 1, settings.indexOf('~')));
            scoreNames[2] = settings.substring(settings.indexOf('~') + 1,
                    settings.indexOf('^'));
            scoreValues[2] = Integer.parseInt(settings.substring(
                    settings.indexOf('^') + 1, settings.indexOf('(')));
            scoreNames[3] = settings
                    .substring(settings.indexOf('(') + 1, settings.indexOf(')'));
            scoreValues[3] = Integer.parseInt(settings.substring(
                    settings.indexOf(')') + 1, settings.indexOf('!')));
            scoreNames[4] = settings
                    .substring(settings.indexOf('!') + 1, settings.indexOf('#'));
            scoreValues[4] = Integer.parseInt(settings.substring(
                    settings.indexOf('#') + 1, settings.indexOf('%')));

            // The player's name, email and country that follow are not parsed.
        } catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Here is an exception in reading Game settings"
                    + e);
        }
    }
}
