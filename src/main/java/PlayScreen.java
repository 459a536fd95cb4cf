/*
 * Runs the game's canvas in its gameplay, menu, tutorial and game-over modes: key presses pause
 * play or go to the game object, and each draw method paints one frame from the game's grid, piece
 * and row data. Image sets are loaded lazily when their flag is false and dropped to null by the
 * release methods, so only the set in use stays referenced. A row clear is a handshake: the game
 * sets dropPending, drawGame starts the animation, and drawClearingRows calls game.clearRows when
 * it ends. The static gameOver, paused, score and lines fields are shared state read here every
 * frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Main game screen.
 */
public final class PlayScreen extends GameScreen 
{
  
  /**
   * Checked on every unpaused frame; once true, drawGame frees the gameplay images and switches
   * state to GAMEOVER.
   */
  public static boolean gameOver;
  /**
   * Toggled by the right soft key; while true, drawGame paints only the pause banner and does not
   * decrement countdown.
   */
  public static boolean paused;      // game paused
  
  /**
   * Shown in the header during play and drawn centred by drawGameOver.
   */
  public static int score;
  public static int lines;
  
  public static boolean soundOn;
  public static int level;
  
  public Image menuBackground;
  
  public Image manImage;
  /**
   * Indexed by digit value, s0 to s9, for GameMedia.drawNumberCentered; loaded with the menu set.
   */
  public Image[] scoreDigits;
  
  private Image starImage;
  
  private Image gameBackground;
  
  private Image blockImage;
  private Image bigBlockImage;
  private Image plusImage;
  
  private Image redBlockImage;
  private Image yellowBlockImage;
  
  private Image tileFontImage;
  /**
   * Digit images 0 to 9 indexed by value, used by GameMedia.drawNumberLeft for the score that
   * rises over a cleared row.
   */
  private Image[] numberImages;
  
  public Image exampleImage;
  
  /**
   * Each of these three flags is false while its image set is unloaded; the draw methods load the
   * set on demand when they see false.
   */
  private boolean menuLoaded;
  private boolean gameLoaded;
  private boolean tutorialLoaded;
  
  /**
   * Counts frames of the row-clear animation down from 8 to 0: above 4 the coloured strip grows,
   * at 4 and below the row's score rises one pixel per frame.
   */
  private int animFrame;
  
  /**
   * 0 during normal play, when the falling piece is drawn; 1 while drawClearingRows runs its
   * animation.
   */
  private int clearPhase;
  
  /**
   * The thread running game; initGame replaces it only after the previous one has finished.
   */
  private Thread gameThread;
    
  public PlayScreen(DimSum_N40_128_160 dimsum)
  {
    super(dimsum);  
  }

  public final void handleGameKey(int keyCode) 
  {    
    // Left soft key pauses, releases the gameplay images and switches to the pause menu.
    if (keyCode == -6) // left soft key
    {
      paused = true;
      releaseGameImages();
      state = PAUSEDGAME;
    }
    else if (keyCode == -7) // right soft key
    {
      // The right soft key only toggles the flag; images stay loaded, so play resumes on the next
      // frame.
      paused = !paused;
    }
    else if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT ||
             keyCode == Canvas.FIRE || keyCode == Canvas.UP ||
             keyCode == Canvas.DOWN)
    { 
      // Only the four directions and fire reach the game; any other key is ignored.
      game.pressKey(keyCode);
    }
  }

  public final void keyReleased(int keyCode) 
  {
    // The raw key code is turned into a Canvas game action before it is handed to game.
    game.releaseKey(getGameAction(keyCode));
  }

  public final void drawGame(Graphics g)
  {    
    // Gameplay images are reloaded lazily after releaseGameImages.
    if (!gameLoaded)
    { 
      loadGameImages(); 
    }
    
    if (paused)
    {
      g.setColor(0, 0 ,0);
      g.fillRect(5, 60, 118, 20);

      g.setColor(255, 255, 255);
      g.drawString("- PAUSE -", 64, 62, Graphics.TOP | Graphics.HCENTER);
    } 
    else 
    {
      // The board is drawn after the playfield so its tiles sit on the background, and the clear
      // strips drawn afterwards overlay the board rows.
      drawPlayfield(g);
      drawBoard(g);
      
      if (clearPhase == 0) 
      {
        // dropPending is cleared here so one signal starts exactly one animation; from animFrame
        // 8, drawClearingRows calls clearRows on its ninth call.
        if (game.dropPending) 
        {
          clearPhase = 1;
          game.dropPending = false;
          
          animFrame = 8;
        }
      } 
      else if (clearPhase == 1)
      {
        drawClearingRows(g);
      } 
     
      if (gameOver) 
      {
        // Game over frees the gameplay images before switching to the score card.
        releaseGameImages();
        
        state = GAMEOVER;
      }
      
      // countdown falls by one per unpaused frame; while it is above 0, drawPlayfield shows the
      // Score, Line and Next labels in place of the values.
      if (countdown > 0) 
      {
        countdown--;
      }
    }
  }
  
  public final void drawMenuItems(Graphics g, String[] menuItems, int selectedIndex)
  {
    int n;
    
    // Anchored by its bottom-left corner at (-25, 205), so its left and bottom edges fall outside
    // the 128 by 160 area.
    g.drawImage(manImage,                      
                -25, 205,
                Graphics.BOTTOM | Graphics.LEFT);

    for(n = 0; n < menuItems.length; n++)
    {
      // The selected item is drawn with titleImage and the others with menuFontImage. Lines are
      // 13 pixels apart, starting at y 60.
      if(n == selectedIndex)
      {
        TextRenderer.drawTextCentered(g, menuItems[n], 64, 60+13*n, titleImage);
      }
      else 
      {
        TextRenderer.drawTextCentered(g, menuItems[n], 64, 60+13*n, menuFontImage);
      }
    }
  }

  /**
   * Loads the gameplay image set. gameLoaded is set even after an IOException, so loading is tried
   * once per releaseGameImages, and images after the failing one stay null.
   */
  private void loadGameImages() 
  {
    int i;

    // The array is created before the try, so after a failed load it exists with its unreached
    // slots null.
    numberImages = new Image[10];
    
    try 
    {    
      tileFontImage = Image.createImage("/text/otext.png");
      redBlockImage = Image.createImage("/graphics/block-r.png");
      yellowBlockImage = Image.createImage("/graphics/block-y.png");
      
      // helpImage belongs to both image sets: both loaders set it and both release methods null
      // it, so after either release it stays null until a loader runs again.
      helpImage = Image.createImage("/text/stext.png");

      gameBackground = Image.createImage("/graphics/gamebg.png");
      
      plusImage = Image.createImage("/nor/+.png");
      
      starImage = Image.createImage("/graphics/star.png");
      
      for (i=0; i < numberImages.length; i++)
      {
        numberImages[i] = Image.createImage("/nor/"+i+".png");
      }
        
      blockImage = Image.createImage("/graphics/block.png");
      bigBlockImage = Image.createImage("/graphics/block-big.png");
    } 
    catch (IOException e)
    {
      e.printStackTrace();
    }
    
    gameLoaded = true;
  }
    
  public final void releaseGameImages()
  {
    // Dropping the references lets the images be collected; gameLoaded false makes the next
    // drawGame reload them.
    numberImages = null;
    
    bigBlockImage = null;
    blockImage = null;
    
    starImage = null;
    
    plusImage = null;
    
    gameBackground = null;

    helpImage = null;
    
    yellowBlockImage = null;
    redBlockImage = null;
    
    tileFontImage = null;
    
    gameLoaded = false;
  }
  
	/**
	 * Loads the menu images. As in loadGameImages, menuLoaded is set even if a load throws.
	 */
	private void loadMenuImages() 
  {
    int i;
    
    // A new array on every load; the ten digit images are read from /graphics/s0.png to
    // /graphics/s9.png by index.
    scoreDigits = new Image[10];
    
    try 
    {
      for (i=0; i < scoreDigits.length; i++)
      {
        scoreDigits[i] = Image.createImage("/graphics/s" + i + ".png");
      }
      
      manImage = Image.createImage("/graphics/man.png");
      
      menuBackground = Image.createImage("/graphics/menubg.png");
      titleImage = Image.createImage("/text/sMenu.png");
      helpImage = Image.createImage("/text/stext.png");
      menuFontImage = Image.createImage("/text/nsMenu.png");
      fontImage = Image.createImage("/text/nstext.png");
      logoImage = Image.createImage("/graphics/joystick.png");
    } 
    catch (IOException e)
    {
      e.printStackTrace();
    }
      
    menuLoaded = true;
  }
  
  public final void releaseMenuImages()
  {
    // scoreDigits is left loaded; the other menu images are dropped and menuLoaded cleared, so
    // drawBackground or drawGameOver reloads the set.
    logoImage = null;
    
    fontImage = null;
    menuFontImage = null;
    
    helpImage = null;
    titleImage = null;
    
    menuBackground = null;
    
    manImage = null;
    
    menuLoaded = false;
  }
	
  /**
   * Paints only the menu background, loading the menu set first if needed.
   */
  public final void drawFrame(Graphics g)
  {
    drawBackground(g);
  }
	
  public final void drawBackground(Graphics g)
  {
    if (!menuLoaded)
    {
      loadMenuImages();
    }
    
    g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
  }	
  
  public final void stopGame()
  { 
    game.stop();
  }
  
  public final void initGame()
  {
    if (gameThread != null)
    {
      // Spins until the previous thread's run has returned, so two threads never drive the same
      // game object; the caller blocks for as long as that takes.
      while (gameThread.isAlive()) 
      { 
        
      }
    
      gameThread = null;
    }
    
    gameThread = new Thread(game);
    // reset runs before start, so the new thread only runs after reset has returned.
    game.reset();
    gameThread.start();
  }
  
  private void drawPlayfield(Graphics g)
  {
    int i, j;
    
    g.drawImage(gameBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
    
    // Right-hand column: each row's target is written on a big block, right-aligned at x 122, one
    // block height apart from y 22.
    for (i = 0; i < game.rowTargets.length; i++)
    {
      g.drawImage(bigBlockImage,                      
                  122, 22 + i * bigBlockImage.getHeight(),
                  Graphics.RIGHT | Graphics.TOP);
      
      TextRenderer.drawText(g, "" + game.rowTargets[i],
                            110, 21 + i * bigBlockImage.getHeight() + 2,
                            tileFontImage);
    }
    
    if (countdown > 0)
    {
      MessageBox.drawLabel(g, "Score", 28, 3, 20, helpImage);
      MessageBox.drawLabel(g, "Line", 77, 3, 20, helpImage);

      MessageBox.drawLabel(g, "Next", 110, 3, 20, helpImage);
    }
    else
    {
      // The next-piece preview is a 4 by 4 grid of 2-pixel dots at a 3-pixel pitch from (105, 2),
      // light where the cell is filled and grey where it is empty, so cell row 1, column 2 lands
      // at (111, 5).
      for (j = 0; j < 4; j++)
      {
        for (i = 0; i < 4; i++)
        {
          if (game.nextTetromino.cells[j][i] != 0)
          {
            g.setColor(0xF5ECCB);
          }
          else
          {
            g.setColor(0x747474);
          }
          
          
          g.fillRect(105 + i * 3, 2 + j * 3, 2, 2);
        }
      }
      
      MessageBox.drawLabel(g, "" + score, 28, 3, 20, helpImage);
      MessageBox.drawLabel(g, "" + lines, 77, 3, 20, helpImage);
    }
  }

  private void drawBoard(Graphics g)
  {
    int i, j;
    int total;
    
    Image image;
    
    total = 0;
    
    // Rows are walked bottom to top; each row's nonzero cells are summed, and InputState.rowScore
    // of that sum and the row's target picks the tile: 450 or more red, 400 or more yellow, else
    // the plain block.
    for (j = game.grid.length - 1; j >= 0; j--)
    {
      // Reset per row so each colour depends only on that row's own cells.
      total = 0;
      
      for (i = 0; i < game.grid[j].length; i++)
      {
        if (game.grid[j][i] != 0)
        {
          total += game.grid[j][i];
        }
      }
      
      if (InputState.rowScore(total, game.rowTargets[j]) >= 450)
      {
        image = redBlockImage;
      }
      else if (InputState.rowScore(total, game.rowTargets[j]) >= 400)
      {
        image = yellowBlockImage;
      }
      else
      {
        image = blockImage;
      }
      
      for (i = 0; i < game.grid[j].length; i++)
      {
        if (game.grid[j][i] != 0)
        {
          // Board cells are 11 pixels apart from (5, 22); row 2, column 3 gives a tile at (38, 44)
          // and its number at (43, 46).
          g.drawImage(image,                      
                      5 + i * 11, 22 + j * 11,
                      Graphics.LEFT | Graphics.TOP);
  
          TextRenderer.drawText(g, "" + game.grid[j][i],
                                10 + i * 11, 24 + j * 11,
                                tileFontImage);
        }
      }
    }
      
    // The falling piece is hidden during a row clear; its 4 by 4 cells are offset by pieceX and
    // pieceY in the same 11-pixel grid.
    if (clearPhase == 0)
    {
      for (j = 0; j < 4; j++)
      {
        for (i = 0; i < 4; i++)
        {
          if (game.tetrominoGrid.cells[j][i] != 0)
          {
            g.drawImage(blockImage,                      
                        5 + game.pieceX * 11 + i * 11, 22 + game.pieceY * 11 + j * 11,
                        Graphics.LEFT | Graphics.TOP);
            
            TextRenderer.drawText(g, "" + game.tetrominoGrid.cells[j][i],
                                  5 + game.pieceX * 11 + 5 + i * 11, 21 + game.pieceY * 11 + 3 + j * 11,
                                  tileFontImage);
          }
        }
      }
    }
  }
  
  private void drawClearingRows(Graphics g)
  {
    int i;
    
    // clearingRows has four slots; a value of 0 marks a slot with no row to animate.
    for (i = 0; i < 4; i++)
    {
      if (game.clearingRows[i] != 0)
      {
        if (animFrame > 4)
        {
          // With animFrame 8, 7, 6 and 5 the clip height is 0, 2, 4 and 6 pixels, so the strip is
          // revealed from the top of the row down, and nothing shows on the first frame.
          g.setClip(5, 22 + game.clearingRows[i] * 11, 86, (8 - animFrame) * 2);

          // The strip colour uses the same thresholds as drawBoard, applied to the score stored
          // for that row.
          if (game.rowScores[i] >= 450)
          {
            g.setColor(0xFF0000);
          }
          else if (game.rowScores[i] >= 400)
          {
            g.setColor(0xFFFF00);
          }
          else
          {
            g.setColor(0xF5ECCB);
          }
        
          g.fillRect(5, 22 + game.clearingRows[i] * 11, 86, 9);
          TextRenderer.drawText(g, "" + game.rowSums[i], 54, 24 + game.clearingRows[i] * 11, tileFontImage);
        }
        else
        {
          if (game.rowScores[i] >= 450)
          {
            g.setColor(0xFF0000);
          }
          else if (game.rowScores[i] >= 400)
          {
            g.setColor(0xFFFF00);
          }
          else
          {
            g.setColor(0xF5ECCB);
          }
          
          g.fillRect(5, 22 + game.clearingRows[i] * 11, 86, 9);
          TextRenderer.drawText(g, "" + game.rowSums[i], 54, 24 + game.clearingRows[i] * 11, tileFontImage);
          
          // From animFrame 4 to 0 the plus sign and the score sit animFrame pixels below the row
          // top, so they rise one pixel per frame.
          g.drawImage(plusImage,                      
                      60, 21 + game.clearingRows[i] * 11 + animFrame,
                      Graphics.LEFT | Graphics.TOP);
          
          GameMedia.drawNumberLeft(g, numberImages, 100, 21 + game.clearingRows[i] * 11 + animFrame, 0, game.rowScores[i]);
          
          // A score of exactly 500 adds two stars; masking the sign bit keeps nextInt
          // non-negative, so the remainder 0 to 49 places each star between x 60 and 109.
          if (game.rowScores[i] == 500)
          {
            g.drawImage(starImage,                      
                        60 + (InputState.random.nextInt() & Integer.MAX_VALUE) % 50, 21 + game.clearingRows[i] * 11 + animFrame,
                        Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(starImage,                      
                        60 + (InputState.random.nextInt() & Integer.MAX_VALUE) % 50, 21 + game.clearingRows[i] * 11 + animFrame + 10,
                        Graphics.LEFT | Graphics.TOP);
          }
        }
      }
    }
   
    // Restores the full-screen clip set above, so later drawing is not cut to the strip.
    g.setClip(0, 0, 128, 160);
        
    // Frames run with animFrame 8 down to 0; the call that finds 0 ends the phase and has
    // game.clearRows remove the rows, and the falling piece is drawn again from the next frame.
    if (animFrame > 0)
    {
      animFrame--;
    }
    else
    {
      clearPhase = 0;
      
      game.clearRows();
    }
  }

  private void loadExampleImage()
  {
    // The tutorial draws with the gameplay images, so the whole game set is loaded with it.
    loadGameImages();
    
    try
    {
      // A failed load is ignored and tutorialLoaded is still set, so the load is not retried
      // before endTutorial.
      exampleImage = Image.createImage("/graphics/exsample.png");
    }
    catch (IOException e) { }
      
    tutorialLoaded = true;
  }

  /**
   * Draws one frame of a step sequence selected by subIndex, with countdown as the step timer.
   * Steps 0, 3, 6 and 8 are text cards that no branch here advances; steps 1, 2, 4, 5 and 7
   * animate and move on by themselves once countdown reaches 1.
   */
  public final void drawTutorial(Graphics g)
  {
    int i;
    
    if (!tutorialLoaded)
    {
      loadExampleImage();
    }

    g.drawImage(gameBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
  
    g.drawImage(exampleImage,                      
                122, 22,
                Graphics.RIGHT | Graphics.TOP);
    
    if (subIndex == 0)
    {
      g.setColor(0);
      g.fillRect(0,37,128,93);
      g.setColor(0xFFFFFF);
      g.drawRect(0,37,128,93);
      
      textRenderer.setText("", "Place tiles such that sum of the numbers on each row are equal to or as close to the number on the right.", 24);
      textRenderer.drawTitle(g, 33, 6, 12, helpImage, helpImage);
        
      for (i = 0; i < 8; i++)
      {
        g.drawImage(blockImage,                      
                    4 + i * 11, 142,
                    Graphics.LEFT | Graphics.TOP);
  
        TextRenderer.drawText(g, "" + (i + 1),
                              10 + i * 11, 145,
                              tileFontImage);
      }
      
      // The red box is as wide as the example image, ends at x 122 and sits on the tile row at y
      // 142.
      g.setColor(0xFF0000);
      g.drawRect(122 - exampleImage.getWidth(), 142, exampleImage.getWidth(), 11);
    }
    else if (subIndex == 1)
    {
      for (i = 0; i < 8; i++)
      {
        g.drawImage(blockImage,                      
                    4 + i * 11, 142,
                    Graphics.LEFT | Graphics.TOP);
  
        if (i < 8)
        {
          TextRenderer.drawText(g, "" + (i + 1),
                                10 + i * 11, 145,
                                tileFontImage);
        }
      }
      
      // The same sweep as drawClearingRows, timed by countdown: above 4 the strip is revealed
      // through a growing clip, then the +500 rises one pixel per frame; 36 is the sum 1 + 2 + ...
      // + 8 of the tiles.
      if (countdown > 4)
      {
        g.setClip(5, 143, 86, (8 - countdown) * 2);
        g.setColor(0xF5ECCB);
        g.fillRect(5, 143, 86, 9);
    
        TextRenderer.drawText(g, "36", 54, 145, tileFontImage);
      }
      else
      {
        g.setColor(0xF5ECCB);
        g.fillRect(5, 143, 86, 9);

        g.drawImage(plusImage,                      
                    60, 142 + countdown,
                    Graphics.LEFT | Graphics.TOP);
        
        GameMedia.drawNumberLeft(g, numberImages, 100, 142 + countdown, 0, 500);
            
        g.drawImage(starImage,                      
                    60 + (InputState.random.nextInt() & Integer.MAX_VALUE) % 50, 142 + animFrame,
                    Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(starImage,                      
                    60 + (InputState.random.nextInt() & Integer.MAX_VALUE) % 50, 142 + animFrame + 13,
                    Graphics.LEFT | Graphics.TOP);
      }
      
      if (countdown > 1)
      {
        countdown--;
      }
      else
      {
        // Leaving step 1 resets countdown to 10 for the falling-tile step.
        countdown = 10;
        subIndex++;
      }
    }
    else if (subIndex == 2)
    {
      for (i = 0; i < 7; i++)
      {
        g.drawImage(blockImage,                      
                    4 + i * 11, 142,
                    Graphics.LEFT | Graphics.TOP);
  
        TextRenderer.drawText(g, "" + (i + 1),
                              10 + i * 11, 145,
                              tileFontImage);
      }
      
      // The extra tile falls one row per frame: y is 21 + 11 * (12 - countdown), so countdown 10
      // gives 43 and countdown 1 gives 142, the tile row.
      g.drawImage(blockImage,                      
                  11 * 7 + 4, 21 + 11 * (12 - countdown),
                  Graphics.LEFT | Graphics.TOP);
      
      TextRenderer.drawText(g, "1",
                            11 * 7 + 10, 24 + 11 * (12 - countdown),
                            tileFontImage);
      
      if (countdown > 1)
      {
        countdown--;
      }
      else
      {
        // Step 2 leaves countdown at 0 as it moves on.
        countdown--;
        subIndex++;
      }
    }
    else if (subIndex == 3)
    {
      g.setColor(0);
      g.fillRect(0,37,128,93);
      g.setColor(0xFFFFFF);
      g.drawRect(0,37,128,93);

      // Tiles 1 to 7 plus the dropped 1 sum to 29, shown in yellow; step 4 animates that total
      // with +400.
      textRenderer.setText("", "When the sum of the numbers is within 20% of the target number, the row will turn YELLOW", 24);
      textRenderer.drawTitle(g, 33, 6, 12, helpImage, helpImage);

      for (i = 0; i < 8; i++)
      {
        g.drawImage(yellowBlockImage,
                    4 + i * 11, 142,
                    Graphics.LEFT | Graphics.TOP);

        if (i < 7)
        {
          TextRenderer.drawText(g, "" + (i + 1),
                                10 + i * 11, 145,
                                tileFontImage);
        }
        else
        {
          TextRenderer.drawText(g, "1",
                                10 + i * 11, 145,
                                tileFontImage);
        }
      }
    }
    else if (subIndex == 4)
    {  
      for (i = 0; i < 8; i++)
      {
        g.drawImage(yellowBlockImage,
                    4 + i * 11, 142,
                    Graphics.LEFT | Graphics.TOP);

        if (i < 7)
        {
          TextRenderer.drawText(g, "" + (i + 1),
                                10 + i * 11, 145,
                                tileFontImage);
        }
        else
        {
          TextRenderer.drawText(g, "1",
                                10 + i * 11, 145,
                                tileFontImage);
        }
      }
     
      if (countdown > 4)
      {
        g.setClip(5, 143, 86, (8 - countdown) * 2);
        g.setColor(0xFFFF00);
        g.fillRect(5, 143, 86, 9);
        
        TextRenderer.drawText(g, "29", 54, 145, tileFontImage);
      }
      else
      {
        g.setColor(0xFFFF00);
        g.fillRect(5, 143, 86, 9);
    
        TextRenderer.drawText(g, "29", 54, 145, tileFontImage);
        
        // draw footer stuff
        g.drawImage(plusImage,                      
                    60, 142 + countdown,
                    Graphics.LEFT | Graphics.TOP);

        GameMedia.drawNumberLeft(g, numberImages, 100, 142 + countdown, 0, 400);
      }
      
      if (countdown > 1)
      {
        countdown--;
      }
      else
      {
        // Leaving step 4 resets countdown to 10 for the next falling tile.
        countdown = 10;
        subIndex++;
      }
    }
    else if (subIndex == 5)
    {
      for (i = 0; i < 7; i++)
      {
        g.drawImage(blockImage,                      
                    4 + i * 11, 142,
                    Graphics.LEFT | Graphics.TOP);
  
        TextRenderer.drawText(g, "" + (i + 1),
                              10 + i * 11, 145,
                              tileFontImage);
      }
      
      g.drawImage(blockImage,                      
                  11 * 7 + 4, 21 + 11 * (12 - countdown),
                  Graphics.LEFT | Graphics.TOP);
      
      // Step 5 drops an 8 into the last slot, giving tiles 1 to 8 and the sum 36 that step 7 shows
      // in red with +500.
      TextRenderer.drawText(g, "8",
                            11 * 7 + 10, 24 + 11 * (12 - countdown),
                            tileFontImage);
      
      if (countdown > 1)
      {
        countdown--;
      }
      else
      {
        countdown--;
        subIndex++;
      }
    }
    else if (subIndex == 6)
    {
      g.setColor(0);
      g.fillRect(0,37,128,93);
      g.setColor(0xFFFFFF);
      g.drawRect(0,37,128,93);

      textRenderer.setText("", "When the sum of the numbers is within 10% of the target number, the row will turn RED", 24);
      textRenderer.drawTitle(g, 33, 6, 12, helpImage, helpImage);

      for (i = 0; i < 8; i++)
      {
        g.drawImage(redBlockImage,
                    4 + i * 11, 142,
                    Graphics.LEFT | Graphics.TOP);
        
        TextRenderer.drawText(g, "" + (i + 1),
                              10 + i * 11, 145,
                              tileFontImage);
      }
    }
    else if (subIndex == 7)
    {
      for (i = 0; i < 8; i++)
      {
        g.drawImage(redBlockImage,
                    4 + i * 11, 142,
                    Graphics.LEFT | Graphics.TOP);
        
        TextRenderer.drawText(g, "" + (i + 1),
                              10 + i * 11, 145,
                              tileFontImage);
      }
      
      if (countdown > 4)
      {
        g.setClip(5, 143, 86, (8 - countdown) * 2);
        g.setColor(0xFF0000);
        g.fillRect(5, 143, 86, 9);
        
        TextRenderer.drawText(g, "36", 54, 145, tileFontImage);
      }
      else
      {
        g.setColor(0xFF0000);
        g.fillRect(5, 143, 86, 9);
    
        TextRenderer.drawText(g, "36", 54, 145, tileFontImage);

        // draw footer stuff
        g.drawImage(plusImage,                      
                    60, 142 + countdown,
                    Graphics.LEFT | Graphics.TOP);
        
        GameMedia.drawNumberLeft(g, numberImages, 100, 142 + countdown, 0, 500);
     
        g.drawImage(starImage,                      
                    60 + (InputState.random.nextInt() & Integer.MAX_VALUE) % 50, 142 + animFrame,
                    Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(starImage,                      
                    60 + (InputState.random.nextInt() & Integer.MAX_VALUE) % 50, 142 + animFrame + 13,
                    Graphics.LEFT | Graphics.TOP);
      }
      
      if (countdown > 1)
      {
        countdown--;
      }
      else
      {
        countdown--;
        subIndex++;
      }
    }
    else if (subIndex == 8)
    {    
      g.setColor(0);
      g.fillRect(0,37,128,93);
      g.setColor(0xFFFFFF);
      g.drawRect(0,37,128,93);

      textRenderer.setText("", "Make sure the sum is as close to the target number for a high score. The closer you are to the target number, the higher your score.", 24);
      textRenderer.drawTitle(g, 33, 6, 12, helpImage, helpImage);
    }
  }

  protected final void endTutorial()
  {
    releaseGameImages();
    
    // stop can throw MediaException; it is caught, so close and the null assignment still run.
    if (player != null)
    {
      try
      {
        player.stop();
      }
      catch (MediaException me)
      {
        me.printStackTrace();
      }
      
      player.close();
      player = null;
    }
    
    // Clearing the flag makes the next drawTutorial reload the example image and the game set.
    exampleImage = null;
    tutorialLoaded = false;
  }
  
  protected final void drawGameOver(Graphics g) 
  {
    if (!menuLoaded)
    {
      loadMenuImages();
    }

    drawBackground(g);

    g.drawImage(manImage,                      
                -25, 205,
                Graphics.BOTTOM | Graphics.LEFT);

    TextRenderer.drawTextCentered(g, "ScoreCard", 64, 60, titleImage);
    
    // The score is drawn centred on x 64 at y 80 from scoreDigits, with 1 pixel between digits.
    GameMedia.drawNumberCentered(g, scoreDigits, 80, 1, score);
  }
}
