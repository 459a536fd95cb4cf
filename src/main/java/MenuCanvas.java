/*
 * Drives the menu side of a MIDlet game on one full-screen canvas, where the integer screenState
 * chooses both what paint draws and how keyPressed reacts. Construction starts in the loading
 * state (8), which counts splashTimer down on each paint and then moves to the intro picture (7).
 * Fire on the intro opens the main menu (0), whose entries lead to the pre-game instructions (3),
 * a stepped instructions sequence (101), top scores, scorecard and about screens, or toggle sound
 * or quit. Gameplay, saving, backgrounds and menu drawing are abstract and left to a subclass,
 * which receives keys and painting while screenState is 11. One shared Player holds the music and
 * is closed before each replacement.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class MenuCanvas extends FullCanvas
{

    /**
     * Highlighted entries of the main and exit menus, kept within 0..length-1 by the wrap-around
     * logic in keyPressed.
     */
    private int mainMenuIndex;
    private int exitMenuIndex;
     /**
      * countryIndex picks a countryList row (0..25) and countryItemIndex an entry in it. The entry
      * is reset to 0 whenever the row changes, because rows differ in length.
      */
     private int countryIndex=0;
     private int countryItemIndex=0;
  
    private DimSum_N240_320 midlet;
    /**
     * Values handled here: 8 loading, 7 intro, 0 main menu, 12 menu with Continue, 11 game, 3
     * pre-game instructions, 101 stepped instructions, 9 submit score, 10 country select, 103 top
     * five, 104 scorecard, 105 about, 109 results.
     */
    protected int screenState;
    
    protected Player music;
    private OptionsMenu soundMenu;
    private ScoreScreen scoreScreen;
        /**
         * runExitMenuItem and runMainMenuItem act by position, and toggleSound rewrites index 2 of
         * both arrays. Reordering these entries therefore needs matching changes in those methods.
         */
        private String exitMenuItems[] = {"Save Game And Exit", "Continue","Sound OFF", "Main Menu", "Exit"};
        private String mainMenuItems[] = {"Start Game", "Instructions","Sound OFF","Top Score", "Global Scorecard", "About Kelpworks", "Exit"};

    /**
     * One letter per countryList row, drawn as the selectable strip in drawCountrySelect.
     */
    private String[] alphabetLetters=
    {
        "a","b","c","d","e",
        "f","g","h","i","j",
        "k","l","m","n","o",
        "p","q","r","s","t",
        "u","v","w","x","y","z"
    };

  /**
   * There are 26 rows, one per letter a to z, and each ends with "other". The literal 25 used in
   * keyPressed is the index of the last row.
   */
  private String[][] countryList=
    {
        {"Algeria","Argentina","Armenia","Australia","Austria","Azerbaijan","other"},
        {"Bahrain","Bangladesh","Belgium","Bolivia","Bosnia","Botswana","Brazil","Brunei","Bulgaria","other"},
        {"Cambodia","Canada","Chile","China","Colombia","Croatia","Cuba","Cyprus","Czech Republic","other"},
        {"Denmark","other"},
        {"Ecuador","Egypt","Estonia","Ethiopia","other"},
        {"Finland","France","other"},
        {"Germany","Ghana","Greece","other"},
        {"Hong Kong","Hungary","other"},
        {"India","Indonesia","Iran","Ireland","Israel","Italy","other"},
        {"Jamaica","Japan","Jordan","other"},
        {"Kazakhstan","Kenya","Kuwait","other"},
        {"Latvia","Lebanon","Libya","Lithuania","other"},
        {"Macao","Macedonia","Malaysia","Mauritius","Mexico","Morocco","other"},
        {"Namibia","Nepal","Netherlands","New Zealand","Nigeria","Norway","other"},
        {"Oman","other"},
        {"Pakistan","Paraguay","Peru","Philippines","Poland","Portugal","other"},
        {"Qatar","other"},
        {"Romania","Russia","other"},
        {"Saudi Arabia","Serbia","Singapore","Slovakia","Slovenia","South Africa",
         "Spain","Sri Lanka","Sweden","Switzerland","Syria","other"},
        {"Taiwan","Tanzania","Thailand","Turkey","other"},
        {"Uganda","Ukraine","United Arab Emirates","United Kingdom","United States","Uruguay","other"},
        {"Venezuela","Vietnam","other"},
        {"other"},
        {"other"},
        {"Yemen","other"},
        {"Zambia","Zimbabwe","other"}
    };

    /**
     * This class only reads these images: the font images are passed to FontRenderer, and the logo
     * to drawImage.
     */
    protected Image selectedFont;
    protected Image titleFont;
    protected Image dimFont;
    protected Image font;
    protected Image logoImage;
    private Image loadingImage;
    private Image introImage;

    protected FontRenderer textRenderer;

    /**
     * Starts at 20 and counts down once per paint in the loading state. It also gates each advance
     * through the stepped instructions.
     */
    protected int splashTimer;

    protected ResourceCache resourceCache;


    /**
     * Position 0..8 in the stepped instructions sequence, cleared when that sequence is left.
     */
    protected int introStep;

    public MenuCanvas(DimSum_N240_320 dimSum)
    {
        
        midlet = dimSum;
        // Runs a RefreshTask on this canvas every 80 ms, with the first run 80 ms from now.
        new Timer().schedule(new RefreshTask(this), 80L, 80L);
        splashTimer = 20;
        resourceCache = new ResourceCache();
        // The intro tune is only loaded here. paint starts it once the intro state is showing.
        music = NumberRenderer.loadPlayer("/sound/intro.mid");
        soundMenu = new OptionsMenu(midlet);
        scoreScreen = new ScoreScreen(midlet);
        textRenderer = new FontRenderer(240, 300);
        // shown acts as the sound-on flag: music is started only while it is true, and toggleSound
        // flips it.
        GameScreen.shown = true;
        try
        {
            loadingImage = Image.createImage("/graphics/loading.png");
            introImage = Image.createImage("/graphics/intro.png");
        }
        catch(IOException ioexception)
        {
            // On failure the images stay null, and drawLoading and drawIntro check for null before
            // drawing.
            ioexception.printStackTrace();
        }
        screenState = 8;
    }

    public void keyReleased(int i)
    {
        // Passes the game action rather than the raw key code on to FullCanvas.
        super.keyReleased(getGameAction(i));
    }

    public void keyPressed(int i)
    {
        // MIDP game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8.
        int j = getGameAction(i);
        if(screenState == 11)
        {
            // During play, direction and fire keys are forwarded as game actions and every other
            // key as its raw code, so handleGameKey receives both kinds in one int.
            if(j == 1 || j == 8 || j == 6 || j == 2 || j == 5)
                handleGameKey(j);
            else
                handleGameKey(i);
            return;
        }
        // Any other key only matters on the submit-score and scorecard screens, through the raw
        // codes -6 and -7.
        if(j != 6 && j != 1 && j != 2 && j != 5
           && j != 8)
        {
            if(screenState == 9)
            {
                // -7 ("No" on the right) sets up the options screen with false and shows it at
                // once, leaving screenState at 9. -6 ("Yes") sets it up with true and goes through
                // country select first.
                if(i == -7)
                {
                    soundMenu.setup(false,GameScreen.score);
                    Display.getDisplay(midlet).setCurrent(soundMenu);
                    
                    return;
                }
                if(i == -6)
                {
                    soundMenu.setup(true,GameScreen.score);
                    screenState = 10;
                }
            }
            else
            if(screenState == 104)
            {
                // -7 matches the "Back" label on the right. -6 matches "Continue" and hands over
                // to ScoreScreen.
                if(i == -7)
                    screenState = 0;
                else
                if(i == -6)
                {
                    Display.getDisplay(midlet).setCurrent(scoreScreen);
                    scoreScreen.start();
                }
            }
            return;
        }
        switch(screenState)
        {
        default:
            break;

        case 12:
            if(j == 6)
            {
                // Down wraps past the end. With five entries, index 4 becomes 5 % 5 = 0.
                exitMenuIndex = (++exitMenuIndex) % exitMenuItems.length;
                return;
            }
            if(j == 1)
            {
                // Up from the first entry wraps to the last.
                if(exitMenuIndex > 0)
                {
                    exitMenuIndex--;
                    return;
                } else
                {
                    exitMenuIndex = exitMenuItems.length - 1;
                    return;
                }
            }
            if(j == 8)
                runExitMenuItem();
            break;

        case 0:
            if(j == 6)
            {
                mainMenuIndex = (++mainMenuIndex) % mainMenuItems.length;
                return;
            }
            if(j == 1)
            {
                if(mainMenuIndex > 0)
                {
                    mainMenuIndex--;
                    return;
                } else
                {
                    mainMenuIndex = mainMenuItems.length - 1;
                    return;
                }
            }
            if(j == 8)
                runMainMenuItem();
            break;

        case 10:
        {
            switch(j)
            {
            default:
                break;

            case 1:
                // At the first entry countryItemIndex is 0, so the sum is length-1. For example,
                // the two-entry row d jumps to index 1.
                if(countryItemIndex <= 0)
                    countryItemIndex = countryItemIndex+ (countryList[countryIndex].length -1);
                else
                    countryItemIndex--;
                break;

            case 6:
                if(countryItemIndex >= countryList[countryIndex].length -1)
                    countryItemIndex = 0;
                else
                    countryItemIndex++;
                break;

            case 2:
                // Left from a wraps to z (25), and right from z wraps back to a.
                if(countryIndex <= 0)
                    countryIndex = countryIndex+25;
                else
                    countryIndex--;
                countryItemIndex = 0;
                break;

            case 5:
                if(countryIndex >= 25)
                    countryIndex = 0;
                else
                    countryIndex++;
                countryItemIndex = 0;
                break;

            case 8:
                // Stores the highlighted name; for example, row 3, entry 0 gives "Denmark". The
                // same options screen as the "No" path is then shown.
                midlet.selectedCountry = countryList[countryIndex][countryItemIndex];
                Display.getDisplay(midlet).setCurrent(soundMenu);
                break;
            }
            break;
        }

        case 11:
            break;

        case 3:
            if(j == 8)
            {
                // The game is initialised, then started, and only after that do keys and painting
                // go to the game state.
                initGame();
                startGame();
                screenState = 11;
            }
            break;

        case 7:
            if(j == 8)
            {
                // The intro tune is closed on leaving, and the intro image is dropped because
                // nothing here returns to state 7.
                if(music != null)
                {
                    music.close();
                    music = null;
                }
                screenState = 0;
                introImage = null;
            }
            break;

        case 101:
            if(j == 8)
            {
                // Each fire advances one step, but only once splashTimer is 0. Steps 1, 4 and 7
                // set it back to 8, so the next advance waits until it is 0 again. Fire at step 8
                // leaves the sequence.
                if(introStep < 8)
                {
                    if(splashTimer == 0)
                    {
                        introStep++;
                        if(introStep == 1)
                        {
                            // With sound on, the current Player is stopped and closed before the
                            // next tune is loaded and started, so only one Player is open at a
                            // time.
                            if(GameScreen.shown)
                            {
                                if(music != null)
                                {
                                    try
                                    {
                                        music.stop();
                                    }
                                    catch(MediaException mediaexception)
                                    {
                                        mediaexception.printStackTrace();
                                    }
                                    music.close();
                                    music = null;
                                }
                                music = NumberRenderer.loadPlayer("/sound/500.mid");
                                try
                                {
                                    music.start();
                                }
                                catch(MediaException mediaexception1)
                                {
                                    mediaexception1.printStackTrace();
                                }
                            }
                            splashTimer = 8;
                        } else
                        if(introStep == 4)
                        {
                            splashTimer = 8;
                            if(GameScreen.shown)
                            {
                                if(music != null)
                                {
                                    try
                                    {
                                        music.stop();
                                    }
                                    catch(MediaException mediaexception2)
                                    {
                                        mediaexception2.printStackTrace();
                                    }
                                    music.close();
                                    music = null;
                                }
                                music = NumberRenderer.loadPlayer("/sound/points.mid");
                                try
                                {
                                    music.start();
                                }
                                catch(MediaException mediaexception3)
                                {
                                    mediaexception3.printStackTrace();
                                }
                            }
                        } else
                        if(introStep == 7)
                        {
                            if(GameScreen.shown)
                            {
                                if(music != null)
                                {
                                    try
                                    {
                                        music.stop();
                                    }
                                    catch(MediaException mediaexception4)
                                    {
                                        mediaexception4.printStackTrace();
                                    }
                                    music.close();
                                    music = null;
                                }
                                music = NumberRenderer.loadPlayer("/sound/500.mid");
                                try
                                {
                                    music.start();
                                }
                                catch(MediaException mediaexception5)
                                {
                                    mediaexception5.printStackTrace();
                                }
                            }
                            splashTimer = 8;
                        }
                    }
                } else
                {
                    resetProgress();
                    screenState = 0;
                    // splashTimer &= 0 yields 0, and introStep &= 0 then yields 0 too, so the next
                    // visit starts again from step 0.
                    introStep &= splashTimer &= 0;
                }
            }
            break;

        case 103:
            if(j == 8)
                screenState = 0;
            break;

        case 105:
            if(j == 8)
                screenState = 0;
            break;

        case 109:
            // From the results screen, fire goes on to the submit-score prompt.
            if(j == 8)
                screenState = 9;
            break;
        }
    }

    public void paint(Graphics g)
    {
        // All drawing is limited to a 240 x 300 area, matching the FontRenderer size.
        g.setClip(0,0,240,300);
        switch(screenState)
        {
        default:
            break;

        case 12:
        case 0:
            drawBackground(g);
            drawMenuScreen(g, screenState);
            break;

        case 7:
            // 300 is Player.PREFETCHED. Once the tune is started its state changes, so repeated
            // paints do not restart it.
            if(GameScreen.shown && music != null && music.getState() == 300)
                try
                {
                    music.start();
                }
                catch(MediaException mediaexception)
                {
                    mediaexception.printStackTrace();
                }
            drawIntro(g);
            break;

        case 101:
            drawOverlay(g);
            break;

        case 8:
            // The loading screen lasts exactly 20 paints, because only painting decrements the
            // counter here.
            splashTimer--;
            drawLoading(g);
            break;

        case 109:
            drawResults(g);
            break;

        case 9:
            drawSubmitScore(g);
            break;

        case 3:
            drawInstructions(g);
            break;
            
        case 10: //Country Select
            drawCountrySelect(g);
            break;

        case 104:
            drawScorecard(g);
            break;

        case 105:
            drawAbout(g);
            break;

        case 103:
            drawTopScores(g);
            break;

        case 11:
            paintGame(g);
            break;
        }
    }

    private void drawScorecard(Graphics g)
    {
        drawPanel(g);
        FontRenderer.drawTitle(g,"Global Scorecard",120,130,titleFont);
        // setText loads the paragraph, and drawWrapped then draws it starting at y 150.
        textRenderer.setText("","Retrieval of Global Scorecard will depend on carrier networks and handset compatibility",25);
        textRenderer.drawWrapped(g,150,10,15,titleFont,font);
        FontRenderer.drawLabel(g,"Continue",38,270,font);
        FontRenderer.drawLabel(g,"Back",210,270,font);
    }

    private void drawSubmitScore(Graphics g)
    {
        drawPanel(g);
        FontRenderer.drawTitle(g, "submit score", 120, 130, titleFont);
        textRenderer.setText("", "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)", 25);
        textRenderer.drawWrapped(g, 130, 10, 15, titleFont, font);
        // The "Yes" label sits on the left and "No" on the right, matching the -6 and -7 handling
        // in keyPressed.
        FontRenderer.drawLabel(g, "Yes", 30, 270, font);
        FontRenderer.drawLabel(g, "No", 214, 270, font);
    }

    private void drawInstructions(Graphics g)
    {
        drawPanel(g);
        // Shown in state 3, before the game starts on fire.
        textRenderer.setText("", "A sum is defined as the addition of a sequence of numbers. With Dr. Dim Sum and his revolutionary puzzle, this takes on a whole new meaning as you need more than just your mathematics skills to help you Calcul8....", 25);
        textRenderer.drawWrapped(g,110,15,13,selectedFont,font);
    }

    private void runExitMenuItem()
    {
        // Cases follow exitMenuItems order. Both "Save Game And Exit" (0) and "Main Menu" (3) save
        // first. The save-and-exit path then goes to the submit-score prompt instead of the menu.
        switch(exitMenuIndex)
        {
        case 3:
            saveGame();
            screenState = 0;
            return;

        case 0:
            saveGame();
            screenState = 9;
            return;

        case 1:
            // Continue reinitialises the game, flips the paused flag and returns key handling to
            // the game.
            initGame();
            GameScreen.paused = !GameScreen.paused;
            screenState = 11;
            return;

        case 2:
            toggleSound();
            return;

        case 4:
            try
            {
                midlet.destroyApp(true);
            }
            catch(MIDletStateChangeException midletstatechangeexception)
            {
                midletstatechangeexception.printStackTrace();
            }
            return;
        }
    }

    private void runMainMenuItem()
    {
        // Cases follow mainMenuItems order. "Start Game" opens the instructions screen (3), and
        // "Instructions" opens the stepped sequence (101).
        switch(mainMenuIndex)
        {
        case 5:
            screenState = 105;
            return;

        case 4:
            screenState = 104;
            return;

        case 3:
            screenState = 103;
            return;

        case 0:
            screenState = 3;
            return;

        case 2:
            toggleSound();
            return;

        case 6:
            try
            {
                midlet.destroyApp(true);
            }
            catch(MIDletStateChangeException midletstatechangeexception)
            {
                midletstatechangeexception.printStackTrace();
            }
            return;

        case 1:
            screenState = 101;
            break;
        }
    }

    private void toggleSound()
    {
        // The label names the action the entry would take: while sound is on it reads "sound OFF".
        // Both menus are updated so they agree.
        GameScreen.shown = !GameScreen.shown;
        if(GameScreen.shown)
        {
            mainMenuItems[2] = "sound OFF";
            exitMenuItems[2] = "sound OFF";
        } else
        {
            mainMenuItems[2] = "sound ON";
            exitMenuItems[2] = "sound ON";
        }
    }

    private void drawAbout(Graphics g)
    {
        drawPanel(g);
        // Anchor 17 is HCENTER|TOP, so the logo is centred on x 120 with its top at y 270.
        g.drawImage(logoImage, 120, 270, 17);
        FontRenderer.drawTitle(g, "about kelpworks", 120, 130, titleFont);
        textRenderer.setText("", "Did you know that Kelpworks is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.kelpworks.example. What r u waiting for? Get Hooked!", 25);
        textRenderer.drawWrapped(g, 120,10,14,titleFont, font);
    }

    protected void drawOverlay(Graphics g)
    {
    }

    private void drawTopScores(Graphics g)
    {
        drawPanel(g);
        g.drawImage(logoImage, 120, 270, 17);
        g.setColor(0xffffff);
        // The box spans x 60..180 and y 151..260. The line at y 161 separates the header, and the
        // line at x 120 splits the name column (centred on 90) from the score column (centred on
        // 150).
        g.drawRect(60, 151, 120, 109);
        g.fillRect(60, 161, 120, 1);
        g.fillRect(120, 151, 1, 109);
        for(int i = 0; i < 5; i++)
            FontRenderer.drawLabel(g, (new StringBuffer()).append(DimSum_N240_320.playerScores[i]).append("").toString(), 150, 165 + 18 * i, font);

        for(int j = 0; j < 5; j++)
            FontRenderer.drawLabel(g, (new StringBuffer()).append(DimSum_N240_320.playerNames[j]).append("").toString(), 90, 165 + 18 * j, font);

        FontRenderer.drawLabel(g, "Name", 90, 152, font);
        FontRenderer.drawLabel(g, "Score", 150, 152, font);
        FontRenderer.drawTitle(g, "TOP 5", 120, 130, titleFont);
    }

    private void drawCountrySelect(Graphics g)
    {
        drawBackground(g);
        FontRenderer.drawTitle(g, "select your country", 120, 130, titleFont);
        // At most 21 letters fit; past 'u' the row scrolls so the current letter stays last
        for(int i=0; i<21; i++)
        {
            // With countryIndex 25 (z), the offset is 5: slot i shows letter i+5, and slot 20
            // shows z highlighted.
            if(countryIndex < 21)
            {
                if(i == countryIndex)
                {
                    FontRenderer.drawTitle(g, alphabetLetters[i] ,18 + i *10 ,150 , titleFont);
                }
                else
                {
                    FontRenderer.drawTitle(g, alphabetLetters[i] ,18 + i *10 ,150, dimFont);
                }
            }
            else
            {
                if(i == 20)
                {
                    FontRenderer.drawTitle(g, alphabetLetters[i + (countryIndex-20)] ,18 + i *10 ,150, titleFont);
                }
                else
                {
                   FontRenderer.drawTitle(g, alphabetLetters[i+ (countryIndex-20)] ,18 + i *10 ,150, dimFont);
                }
            }
        }
        // Entries are stacked 10 px apart from y 170, so the longest row (12 entries, s) ends at y
        // 280.
        for(int i =0; i<countryList[countryIndex].length; i++)
        {
                if(i == countryItemIndex)
                {
                    FontRenderer.drawLabel(g, countryList[countryIndex][i],120,170 + i *10,selectedFont);
                }
                else
                {
                    FontRenderer.drawLabel(g, countryList[countryIndex][i],120,170 + i *10,font);
                }
        }

        

    }

    private void drawMenuScreen(Graphics g, int i)
    {
        Object obj = null;
        drawBackground(g);
        String as[];
        int j;
        // i is screenState: 0 draws the main menu, and any other value (12) draws the exit menu.
        if(i == 0)
        {
            as = mainMenuItems;
            j = mainMenuIndex;
        } else
        {
            as = exitMenuItems;
            j = exitMenuIndex;
        }
        drawMenu(g, as, j);
    }

    private void drawLoading(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 300);
        if(loadingImage != null)
            g.drawImage(loadingImage, 120, 150, 3);
        g.setColor(0, 0, 0);
        g.drawRect(69, 289, 101, 9);
        g.setColor(255, 0, 0);
        // The bar grows 5 px per paint. At splashTimer 10 it is 50 px wide, and at 0 it is 100 px,
        // filling the inside of the 101-px frame.
        g.fillRect(70, 290, 5 * (20 - splashTimer), 8);
        if(splashTimer == 0)
        {
            // After the last step the canvas switches to the intro, and the loading image is
            // released.
            screenState = 7;
            loadingImage = null;
        }
    }

    private void drawIntro(Graphics g)
    {
        if(introImage != null)
            g.drawImage(introImage, 0, 0, 20);
    }

    /**
     * Draws the play screen while screenState is 11.
     */
    protected abstract void paintGame(Graphics g);

    /**
     * Receives either a game action or a raw key code; see keyPressed.
     */
    protected abstract void handleGameKey(int i);

    /**
     * Called before startGame when play begins, and on its own when Continue is chosen.
     */
    protected abstract void initGame();

    /**
     * Called when the stepped instructions sequence ends, before the main menu is shown.
     */
    protected abstract void resetProgress();

    protected abstract void startGame();
    
    /**
     * Called before going to the submit-score prompt or to the main menu from the exit menu.
     */
    protected abstract void saveGame();

    protected abstract void drawBackground(Graphics g);

    protected abstract void drawResults(Graphics g);

    protected abstract void drawPanel(Graphics g);

    /**
     * Given the menu's items and the index of the highlighted entry.
     */
    protected abstract void drawMenu(Graphics g, String as[], int i);
}
