import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * This is the world scorecard.
 * 
 * It draws the leaderboard for the game.
 */


public final class GlobalScorecard extends Form implements CommandListener
{
  /**
   * Rows of name and score. There are 11 rows so a separator after the tenth score still has a row
   * to open.
   */
  private String[][] Data;
  private String cache;

  private Command Back;

  private Alert connectionError;

  HttpConnection c;
  
  DimSum_N40_128_160 dimsum;
  
  public GlobalScorecard(DimSum_N40_128_160 dimsum)
  {
    super("Global Scorecard");
    
    this.dimsum = dimsum;
    
    Back = new Command("Back", Command.BACK, 1);

    connectionError = new Alert("Connection Error");
    connectionError.setString("Couldn't retrieve data from the server.");
    connectionError.setType(AlertType.ERROR);
    connectionError.setTimeout(3000);

    setCommandListener(this);
  }

  public final void fetchScores()
  {
    append("Please wait while retrieving online scores...");
    InputStream is = null;
    
    try
    {
      int len;
      byte[] aBuf;

      Data = new String[11][2];

      cache = "";

      c = (HttpConnection) Connector.open("http://scores.example/backend/globalhighscore.asp?game=DimSum&series=N40_128_160&country=southafrica&top=10");
      is = c.openInputStream();
      // getLength gives -1 when the server sends no length, so the else branch reads one byte at a
      // time until end of stream.
      len = (int) c.getLength();
      // An error status counts as a failure, so an error page is not read as scores.
      if (c.getResponseCode() != HttpConnection.HTTP_OK)
        throw new IOException();

      if (len > 0) 
      {
        aBuf = new byte[len];
        // A single read may return only part of the reply, so read until the buffer is full.
        new DataInputStream(is).readFully(aBuf);
      
        for(int i=0; i< aBuf.length; ++i) 
        {
          // Each byte becomes one char, so the reply is read as single-byte text.
          cache = cache + (char) (aBuf[i] & 0xFF);
        }
      } 
      else
      {
        int ch;
        while ((ch = is.read()) != -1)
        {
          cache = cache + (char) ch;
        }
      }

      parseScores();
    }
    catch (Exception cause)
    {
      // Any failure returns to the main menu, shows the alert for 3 seconds before gameScreen, and
      // empties the form.
      dimsum.showMainMenu();
      // Queued after the switch to this form, so the alert comes last and returns to gameScreen.
      Display.getDisplay(dimsum).setCurrent(dimsum.gameScreen);
      Display.getDisplay(dimsum).setCurrent(connectionError);
      
      // clear the ScoreCard screen
      while (size() > 0)
      {
        delete(size() - 1);
      }
      cause.printStackTrace();
    }
    finally 
    {
      try 
      {
        // c is null when Connector.open failed, and is is null when openInputStream did; the
        // resulting exception is caught just below.
        c.close();
        c = null;
        is.close();
        System.gc();
      }
      catch (Exception ie) 
      { 
        ie.printStackTrace();
      }
    }
  }

  /**
   * Fields in the reply are separated by "~~" and alternate name and score. "Ann~~120~~Bob~~95"
   * gives {Ann, 120} and {Bob, 95}.
   */
  private void parseScores()
  {
    try
    {
      int current = 0;
      int innercurrent = 0;
      
      // Removes the wait message that fetchScores appended.
      delete(0);
      Data[0][0] = "";
      
      for (int i = 0; i < cache.length(); ++i) 
      {
        if (cache.charAt(i) == '~' && cache.charAt(i+1) == '~') 
        {
          if (innercurrent == 1) 
          {
            ++current;
            innercurrent = 0;
          } 
          else 
          {
            ++innercurrent;
          }
          
          Data[current][innercurrent] = "";
          // Skips the second '~' of the separator.
          ++i;
        } 
        else 
        {
          Data[current][innercurrent] += cache.charAt(i);
        }
      }
      
      // clear the ScoreCard screen first
      while (size() > 0)
      {
        delete(size() - 1);
      }
      
      append("Top 10 scores\n");
      for(int n = 0; n < 10; n++)
      {
        // A row the reply did not reach, an empty name or the text "null" counts as an empty slot.
        if (Data[n][0] == null || Data[n][0].length() == 0 || Data[n][0].equals("null"))
        	append("No player played");	
        else 
        	append((new StringBuffer()).append(n + 1).append(". ").append(Data[n][0]).append(" - ").append(Data[n][1]).append("\n").
        toString());
      }
    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }
    // Back is added even when parsing fails, so the screen can always be left.
    addCommand(Back); 
  }

  /**
   * Emptying the form and removing Back leaves it ready for the next fetchScores, which adds both
   * again.
   */
  public final void commandAction(Command c, Displayable s)
  {
    if (c == Back) 
    {
      try
      {
        System.gc();
      }
      catch (Exception ie) 
      { 
        ie.printStackTrace();
      }
      dimsum.showMainMenu();
      Display.getDisplay(dimsum).setCurrent(dimsum.gameScreen);
      
      // clear the ScoreCard screen
      while (size() > 0)
      {
        delete(size() - 1);
      }      
      removeCommand(Back); 
    }
  }
}
