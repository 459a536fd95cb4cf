/*
 * Drives every screen outside play as a state machine on a full-screen canvas: the state field
 * selects what paint draws and how keyPressed treats each key. Startup runs LOADING for twenty
 * repaints, then INTRO, then the main menu. From there FIRE leads to instructions, tutorial,
 * scores, about or exit, and the pause menu leads back to play, to score submission or to the main
 * menu. Play itself, the frame, the menus and image release come from the abstract methods a
 * subclass supplies, and it shares state, countdown and subIndex. Score entry and the global
 * scorecard hand the display to separate Form screens.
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

public abstract class GameScreen extends FullCanvas
{
    // screen states.
    static final int MAINMENU = 0;
    /**
     * The values only need to be distinct, since paint and keyPressed both match on them.
     */
    static final int INSTRUCTIONS = 3;
    static final int INTRO = 7;
    static final int LOADING = 8;
    static final int SUBMITSCORE = 9;
    static final int GAME = 11;
    static final int PAUSEDGAME = 12;
    static final int TUTORIAL = 101;
    static final int TOPSCORE = 103;
    static final int SCORECARD = 104;
    static final int ABOUT = 105;
    static final int GAMEOVER = 143;

    // index of the sound item in both menus.
    static final int MENU_SOUND = 2;

    protected DimSum_N40_128_160 midlet; // the application
    /**
     * Each tune change in the tutorial stops and closes this player before loading the next one.
     */
    protected Player player;
    protected TextRenderer textRenderer;
    protected InputState game;
    /**
     * countdown counts repaints down in LOADING and holds back FIRE in TUTORIAL. subIndex is the
     * page in INSTRUCTIONS and ABOUT and the step in TUTORIAL.
     */
    protected int state, countdown;
    protected int subIndex;
    private ScoreSubmitForm scoreForm;
    private GlobalScorecard scorecardScreen;

    // Records a string representing every menu item.
    private String[] pauseMenuItems = null;
    private String[] mainMenuItems = null;

    protected Image helpImage;
    protected Image fontImage, titleImage, logoImage, menuFontImage;

    private Image loadingImage, introImage;
    /**
     * Selected rows of the main and pause menus; both wrap at either end.
     */
    private int menuIndex, pauseIndex;

    public GameScreen(final DimSum_N40_128_160 midlet)
    {
        // Item order matters: runPauseAction and runMenuAction switch on the index, and MENU_SOUND
        // must point at the sound entry in both arrays.
        pauseMenuItems = new String[] { "Save Game And Exit",
                "Continue", "Sound OFF", "Main Menu", "Exit" };

        mainMenuItems = new String[] { "Start Game", "Instructions",
                "Sound OFF", "Top Score", "Global Scorecard",
                "About Examplesoft", "Exit" };


        this.midlet = midlet;
        Timer timer = new Timer();
        // Schedules RepaintTask for this screen to run after 80 ms and then every 80 ms.
        timer.schedule(new RepaintTask(this), 80, 80); // time config
        game = new InputState();
        // Twenty steps at 5 pixels each fill the 100-pixel inside of the loading bar.
        countdown = 20;
        player = GameMedia.loadPlayer("/sound/intro.mid");
        scoreForm = new ScoreSubmitForm(this.midlet);
        scorecardScreen = new GlobalScorecard(this.midlet);
        textRenderer = new TextRenderer(128, 160);
        // Sound starts on, which matches the "Sound OFF" labels above.
        PlayScreen.soundOn = true;

        // Load the splash images.
        try
        {
            // If an image fails to load, the catch leaves it null, and drawLoading and drawIntro
            // skip drawing it.
            loadingImage = Image.createImage("/graphics/loading.png");
            introImage = Image.createImage("/graphics/intro.png");
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        state = LOADING;
    }

    public void keyReleased(int keyCode)
    {
        super.keyReleased(getGameAction(keyCode));
    }

    public void keyPressed(int keyCode) // organize the Menu navigation
    {
        // Game action for this key, such as UP or FIRE, or 0 when the key has none. The raw
        // keyCode is still needed for the soft keys handled below.
        int gameButtonVal = getGameAction(keyCode);

        // When playing,
        if (state == GAME)
        {
            // During play a direction or FIRE is passed on as its game action and any other key as
            // its raw code, so handleGameKey receives both kinds of value.
            if (gameButtonVal == LEFT || gameButtonVal == FIRE
                    || gameButtonVal == RIGHT || gameButtonVal == UP
                    || gameButtonVal == DOWN)
                handleGameKey(gameButtonVal);

            else
                handleGameKey(keyCode);
        }
        else if (gameButtonVal == RIGHT || gameButtonVal == LEFT
                || gameButtonVal == UP || gameButtonVal == DOWN
                || gameButtonVal == FIRE)
        {
            // Outside play only the five game actions reach this switch; states not listed in it,
            // such as LOADING, SUBMITSCORE and SCORECARD, ignore them.
            switch (state)
            {

                // Two pages: UP and DOWN keep subIndex within 0..1, and FIRE starts play with
                // countdown and subIndex reset.
                case INSTRUCTIONS:
                    if (gameButtonVal == FIRE)
                    {
                        // Menu images are released before initGame sets up play.
                        releaseMenuImages();
                        initGame();
                        state = GAME;
                        countdown = 20;
                        subIndex = 0;
                    }
                    else if (gameButtonVal == UP)
                    {
                        if (subIndex > 0)
                        {
                            subIndex -= 1;
                        }
                    }
                    else if (gameButtonVal == DOWN)
                    {
                        if (subIndex < 1)
                        {
                            subIndex += 1;

                        }
                    }
                    break;

                case TOPSCORE:
                    if (gameButtonVal == FIRE)
                    {

                        state = MAINMENU;
                    }
                    break;

                case INTRO:
                    if (gameButtonVal == FIRE)
                    {
                        // FIRE skips the intro, closing its player and dropping the intro image,
                        // since INTRO is only entered once, from LOADING.
                        if (player != null)
                        {
                            player.close();
                            player = null;
                        }

                        state = MAINMENU;
                        introImage = null;
                    }
                    break;

                case PAUSEDGAME:
                    if (gameButtonVal == DOWN)
                    {
                        // With five items, DOWN from 4 wraps to 0 and UP from 0 wraps to 4.
                        pauseIndex = (pauseIndex + 1) % pauseMenuItems.length;
                    }
                    else if (gameButtonVal == UP)
                    {
                        if (pauseIndex > 0)
                            pauseIndex--;
                        else
                            pauseIndex = pauseMenuItems.length - 1;
                    }
                    else if (gameButtonVal == FIRE)
                    {
                        runPauseAction();
                    }
                    break;

                case ABOUT:
                    if (gameButtonVal == FIRE)
                    {
                        state = MAINMENU;
                        subIndex = 0;
                    }
                    else if (gameButtonVal == UP)
                    {
                        if (subIndex > 0)
                        {
                            subIndex -= 1;
                        }
                    }
                    else if (gameButtonVal == DOWN)
                    {
                        if (subIndex < 1)
                        {
                            subIndex += 1;
                        }
                    }
                    break;

                case GAMEOVER:
                    if (gameButtonVal == FIRE)
                    {
                        state = SUBMITSCORE;
                    }
                    break;

                case TUTORIAL:
                    if (gameButtonVal == FIRE)
                    {
                        // Presses step subIndex up to 8, but are ignored until countdown is 0.
                        // Steps 1, 4 and 7 restart countdown at 8 and, with sound on, swap in a
                        // new tune. The press after subIndex reaches 8 ends the tutorial and
                        // returns to the main menu.
                        if (subIndex < 8)
                        {
                            // Only steps 1, 4 and 7 set countdown to 8. After any other step
                            // countdown stays 0, so the next press is taken at once.
                            if (countdown == 0)
                            {
                                subIndex++;
                                if (subIndex == 1)
                                {

                                    if (PlayScreen.soundOn)
                                    {
                                        if (player != null)
                                        {
                                            try
                                            {
                                                player.stop();
                                            } catch (MediaException e1)
                                            {
                                                e1.printStackTrace();
                                            }
                                            player.close();
                                            player = null;
                                        }
                                        player = GameMedia
                                                .loadPlayer("/sound/500.mid");
                                        try
                                        {
                                            player.start();
                                        } catch (MediaException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    countdown = 8;
                                }
                                else if (subIndex == 4)
                                {
                                    countdown = 8;
                                    if (PlayScreen.soundOn)
                                    {
                                        if (player != null)
                                        {
                                            try
                                            {
                                                player.stop();
                                            } catch (MediaException e1)
                                            {
                                                e1.printStackTrace();
                                            }
                                            player.close();
                                            player = null;
                                        }
                                        player = GameMedia
                                                .loadPlayer("/sound/points.mid");
                                        try
                                        {
                                            player.start();
                                        } catch (MediaException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else if (subIndex == 7)
                                {
                                    if (PlayScreen.soundOn)
                                    {
                                        if (player != null)
                                        {
                                            try
                                            {
                                                player.stop();
                                            } catch (MediaException e1)
                                            {
                                                e1.printStackTrace();
                                            }
                                            player.close();
                                            player = null;
                                        }
                                        player = GameMedia
                                                .loadPlayer("/sound/500.mid");
                                        try
                                        {
                                            player.start();
                                        } catch (MediaException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    countdown = 8;
                                }
                            }
                        }
                        else
                        {
                            // Reached on the press after subIndex hits 8; both counters are reset,
                            // so a later visit starts again from step 0.
                            endTutorial();
                            state = MAINMENU;
                            countdown = 0;
                            subIndex = 0;
                        }
                    }
                    break;

                case MAINMENU:
                    if (gameButtonVal == DOWN)
                    {
                        // With 7 items, 6 wraps to 0.
                        menuIndex = (menuIndex + 1) % mainMenuItems.length;
                    }
                    else if (gameButtonVal == UP)
                    {
                        // UP from the first item wraps to the last, index 6.
                        if (menuIndex > 0)
                            menuIndex -= 1;
                        else
                            menuIndex = mainMenuItems.length - 1;
                    }
                    else if (gameButtonVal == FIRE)
                    {
                        runMenuAction(); // Perform an action based on which menu
                        // item is selected.
                    }
                    break;
            }// switch
        }
        else
        {

            // Keys without a game action land here, and only the two soft key codes are acted on,
            // in these two states.
            switch (state)
            {

                case SUBMITSCORE:
                    // The right soft key sits under the "No" label and stores the score locally
                    // only; the left, under "Yes", also submits it online. Either way setScore
                    // resets the form before it is shown.
                    if (keyCode == -7) // right soft key
                    {
                        scoreForm.setScore(false, PlayScreen.score);
                        Display.getDisplay(midlet).setCurrent(scoreForm);
                    }
                    else if (keyCode == -6) // left soft key
                    {
                        scoreForm.setScore(true, PlayScreen.score);
                        Display.getDisplay(midlet).setCurrent(scoreForm);
                    }
                    break;

                case SCORECARD:
                    // The right soft key matches the "Back" label; the left, "Continue", shows the
                    // scorecard screen and starts the fetch.
                    if (keyCode == -7) // right soft key
                    {
                        state = MAINMENU;
                    }
                    else if (keyCode == -6) // left soft key
                    {
                        Display.getDisplay(midlet).setCurrent(scorecardScreen);
                        // Fetched on a thread of its own, so this key handler returns while the
                        // request waits on the network.
                        new Thread()
                        {
                            public void run()
                            {
                                scorecardScreen.fetchScores();
                            }
                        }.start();
                    }
                    break;

            }// Switch
        }
    }

    /*
     * Main rendering loop, updates the screen depending on the current state
     */

    public void paint(final Graphics g)
    {
        // The clip covers the whole 128 by 160 screen, so a clip left from earlier drawing does
        // not limit this frame.
        g.setClip(0, 0, 128, 160);
        switch (state)
        {
            case GAME:
                drawGame(g);
                break;

            case LOADING:
                // The decrement comes before drawing, so the first frame already shows one step of
                // the bar, and the frame that reaches 0 switches to INTRO.
                countdown--;
                drawLoading(g);
                break;

            case INTRO:
                if (PlayScreen.soundOn)
                {
                    // The tune starts only from PREFETCHED, so once it is playing, later repaints
                    // of the intro do not start it again.
                    if (player != null && player.getState() == Player.PREFETCHED)
                        try
                        {
                            player.start();
                        } catch (MediaException e)
                        {
                            e.printStackTrace();
                        }
                }
                drawIntro(g);
                break;

            case INSTRUCTIONS:
                drawInstructions(g);
                break;

            case GAMEOVER:
                drawGameOver(g);
                break;

            case TOPSCORE:
                drawTopScore(g);
                break;

            case SCORECARD:
                drawScorecard(g);
                break;

            case ABOUT:
                drawAbout(g);
                break;

            case SUBMITSCORE:
                drawSubmitScore(g);
                break;

            case MAINMENU:
            // Both menus share one draw path; drawMenu picks the item list from the state passed
            // in.
            case PAUSEDGAME:
                drawBackground(g);
                drawMenu(g, state);
                break;

            case TUTORIAL:
                drawTutorial(g);
        }
    }

    protected final void drawScorecard(final Graphics g)
    {
        // The "Continue" and "Back" labels sit over the left and right soft keys that keyPressed
        // reads in SCORECARD.
        drawFrame(g);
        TextRenderer.drawTitle(g,
                "Global Scorecard",
                128 / 2, 60, titleImage);
        textRenderer
                .setText("",
                        "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility",
                        10 * 2);
        textRenderer.drawText(g, 10 * 6, 10, 10, titleImage, fontImage);
        TextRenderer
                .drawLabel(g, "Continue", 14 * 2, 160 - 15, fontImage);
        TextRenderer.drawLabel(g, "Back", 128 - 20, 160 - 15,
                fontImage);
    }

    protected final void drawSubmitScore(final Graphics g)
    {
        drawFrame(g);
        TextRenderer.drawTitle(g,
                "submit score",
                128 / 2, 60, titleImage);
        textRenderer
                .setText("",
                        "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)",
                        10 * 2);
        textRenderer.drawText(g, 10 * 5, 10, 10, titleImage, fontImage);
        TextRenderer.drawLabel(g, "Yes", 10 * 2, 160 - 15, fontImage);
        TextRenderer.drawLabel(g, "No", 128 - 16, 160 - 15, fontImage);
    }

    /**
     * subIndex 0 or 1 selects which half of the text is shown, each half with its own page marker
     * label.
     */
    protected final void drawInstructions(final Graphics g) {
        drawFrame(g);
        if (subIndex == 0)
        {
            TextRenderer.drawLabel(g, "}", 128 / 2, 160 - 18, fontImage);
            textRenderer
                    .setText("",
                            "A sum is defined as the addition of a sequence of numbers. With Dr. Dim Sum and his revolutionary puzzle, this takes on a whole new meaning as you need",
                            10 * 2);
        }
        else if (subIndex == 1)
        {
            TextRenderer.drawLabel(g, "{", 128 / 2, 160 - 24, fontImage);
            textRenderer
                    .setText("",
                            " more than just your mathematics skills to help you Calcul8....",
                            10 * 2);
        }
        textRenderer.drawText(g, 10 * 4, 15, 10, helpImage, fontImage);

    }

    private void runPauseAction()
    {
        // Cases follow the pauseMenuItems order, so reordering that array means reordering these
        // cases.
        switch (pauseIndex)
        {

            case 0:
                // The game is stopped first, then the submit screen lets the soft keys choose a
                // local or an online save.
                stopGame();
                state = SUBMITSCORE;
                break;

            case 1:
                releaseMenuImages();
                // Flips PlayScreen.paused and returns to play after freeing the menu images.
                PlayScreen.paused = !PlayScreen.paused;
                state = GAME;
                break;

            case 2:
                toggleSound();
                break;

            case 3:
                stopGame();
                releaseGameImages();
                state = MAINMENU;
                break;

            case 4:
                try
                {
                    // destroyApp(true) always calls notifyDestroyed, which ends the MIDlet.
                    midlet.destroyApp(true);
                } catch (MIDletStateChangeException e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Cases follow the mainMenuItems order. "Start Game" opens INSTRUCTIONS, where FIRE starts
     * play; item 1 enters TUTORIAL.
     */
    private void runMenuAction()
    {
        switch (menuIndex)
        {

            case 0:
                state = INSTRUCTIONS;
                break;

            case 1:
                // countdown 0 lets the first FIRE in TUTORIAL be taken at once.
                countdown = 0;
                state = TUTORIAL;
                break;

            case 2:
                toggleSound();
                break;

            case 3: // View High Scores
                state = TOPSCORE;
                break;

            case 4:
                state = SCORECARD;
                break;

            case 5:
                state = ABOUT;
                break;

            case 6: // Exit the game.
                try
                {
                    midlet.destroyApp(true);
                } catch (MIDletStateChangeException e)
                {
                    e.printStackTrace();
                }

                break;

        }// Switch
    }

    /**
     * Toggles the sound on or off.
     */
    protected final void toggleSound()
    {
        // Toggle the sound effects
        PlayScreen.soundOn = !PlayScreen.soundOn;

        // Update the menu item to reflect the sound change.
        if (PlayScreen.soundOn)
        {
            // The label names the action the item will take, so with sound on it offers "sound
            // OFF". Both arrays change together through MENU_SOUND, which indexes the sound item
            // in each.
            mainMenuItems[MENU_SOUND] = "sound OFF";
            pauseMenuItems[MENU_SOUND] = "sound OFF";
        }
        else
        {
            mainMenuItems[MENU_SOUND] = "sound ON";
            pauseMenuItems[MENU_SOUND] = "sound ON";
        }
    }

    private void drawMenu(final Graphics g, final int menuState) // after Loading scr
    {
        // Draw the main menu items.
        drawBackground(g);
        // Any state other than MAINMENU draws the pause items with pauseIndex.
        if (menuState == MAINMENU)
        {
            drawMenuItems(g, mainMenuItems, menuIndex);
        }
        else
        {
            drawMenuItems(g, pauseMenuItems, pauseIndex);

        }
    }

    protected final void drawAbout(final Graphics g)
    {
        // Drawing the about screen

        drawFrame(g);
        // The logo is anchored by its bottom centre at (64, 155), just above the bottom edge of
        // the screen.
        g.drawImage(logoImage, 64, 155, Graphics.BOTTOM|Graphics.HCENTER);
        TextRenderer.drawTitle(g, "about examplesoft", 128 / 2, 60,
                titleImage);
        // Like the instructions, subIndex 0 or 1 picks one half of the text, and keyPressed keeps
        // it within that range.
        if (subIndex == 0)
        {
            TextRenderer.drawLabel(g, "}", 128 / 2, 160 - 18, fontImage);
            textRenderer
                    .setText("",
                            "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously",
                            10 * 2);
        }
        else if (subIndex == 1)
        {
            TextRenderer.drawLabel(g, "{", 128 / 2, 160 - 24, fontImage);
            textRenderer
                    .setText("",
                            " prepared menu of games @ www.examplesoft.example. What r u waiting for? Get Hooked!",
                            10 * 2);
        }
        textRenderer
                .drawText(g, 10 * 6, 10, 10, titleImage, fontImage);
    }

    protected void drawTutorial(final Graphics g)
    {
        // PlayScreen draws the tutorial pages.
    }

    protected final void drawTopScore(final Graphics g) {
        drawFrame(g);
        g.drawImage(logoImage, 64, 145, Graphics.TOP|Graphics.HCENTER);
        // draw a rectangular mark for nicer alignment
        g.setColor(255, 255, 255);
        // The box spans x 24 to 104 and y 71 to 140. The filled lines split off the header at y 81
        // and split the name and score columns at x 64.
        g.drawRect(24, 71, 80, 5 * 13 + 4);
        g.fillRect(24, 81, 80, 1);
        g.fillRect(64, 71, 1, 5 * 13 + 4);
        for (int i = 0; i < 5; i++) // paint the scores
        {
            // Row i is drawn at y 85 + 12 i, so ranks 1 to 5 land at 85, 97, 109, 121 and 133,
            // with scores at x 84 and names at x 44.
            TextRenderer.drawLabel(g, "" + DimSum_N40_128_160.scoreValues[i],
                    84, 80 + 5 + 12 * i, fontImage);
        }
        for (int i = 0; i < 5; i++)
        {
            TextRenderer.drawLabel(g, "" + DimSum_N40_128_160.scoreNames[i],
                    44, 80 + 5 + 12 * i, fontImage);
        }
        TextRenderer.drawLabel(g, "Name", 44, 72,
                fontImage);
        TextRenderer.drawLabel(g, "Score", 84, 72,
                fontImage);
        TextRenderer.drawTitle(g, "TOP 5", 128 / 2, 60,
                titleImage);
    }

    private void drawLoading(final Graphics g)
    {
        // Draw a "Loading..." banner.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 128, 160);
        if (loadingImage != null)
            g.drawImage(loadingImage, 128 / 2, 160 / 2, Graphics.VCENTER
                    | Graphics.HCENTER);

        // Draw the progress bar.
        g.setColor(0, 0, 0);
        g.drawRect(13, 160 - 11, 101, 9);
        g.setColor(255, 0, 0);
        // The width is 5 × (20 − countdown): countdown 19 gives 5 pixels and countdown 0 gives
        // 100, filling the inside of the 101-pixel outline from x 14.
        g.fillRect(14, 160 - 10, 5 * (20 - countdown), 8);

        // Reaching 0 ends loading. The image is dropped because LOADING is never entered again.
        if (countdown == 0)
        {
            state = INTRO;
            loadingImage = null;
        }
    }

    private void drawIntro(final Graphics g)
    {
        if (introImage != null)
            g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Hooks a subclass must supply. keyPressed and runPauseAction call initGame, stopGame,
     * releaseMenuImages, releaseGameImages and endTutorial at the transitions above, and paint
     * calls the draw hooks.
     */
    protected abstract void drawFrame(Graphics g);

    protected abstract void drawGame(Graphics g);

    protected abstract void drawMenuItems(Graphics g, String[] menuItems,
                                          int index);

    protected abstract void handleGameKey(int keyCode);

    protected abstract void releaseGameImages();

    protected abstract void releaseMenuImages();

    protected abstract void endTutorial();

    protected abstract void initGame();

    protected abstract void stopGame();

    protected abstract void drawBackground(Graphics g);

    protected abstract void drawGameOver(Graphics g);

}
