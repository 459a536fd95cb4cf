/*
 * Static helpers: loadPlayer turns a resource path into a realized, prefetched MMAPI Player, and
 * drawNumberLeft and drawNumberCentered draw a non-negative int with one image per digit, from a
 * ten-image array indexed by digit value. Both drawing methods walk the digits from the least
 * significant upward, using power for each place value k, so the digit at place i is (n % (10k)) /
 * k.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameMedia
{
  public static Player loadPlayer(String name)
  {
    Player player = null;
    
    InputStream is = new Object().getClass().getResourceAsStream(name);
        
    try
    {
      // The content type comes from the last four characters, so "/music.mid" gives audio/midi and
      // "/hit.wav" gives audio/x-wav.
      if (name.substring(name.length() - 4, name.length()).equals(".mid"))
        player = Manager.createPlayer(is, "audio/midi");
      else if (name.substring(name.length() - 4, name.length()).equals(".wav"))
        player = Manager.createPlayer(is, "audio/x-wav");
        
      // realize then prefetch acquire the player's resources now, so a later start has less to do;
      // on IOException or MediaException the trace is printed and the player reference is returned
      // as it stands.
      player.realize();
      player.prefetch();
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    catch (MediaException me)
    {
      me.printStackTrace();
    }
    return player;
  }

  public static void drawNumberLeft(Graphics g, Image[] font, int x, int y, int sep, int n)
  {

    int i;
    
    if (n == 0)
      g.drawImage(font[0], x, y, Graphics.RIGHT | Graphics.TOP);
    
    // Digits go right to left with RIGHT anchoring, each one glyph width plus sep further left.
    // For n = 450: i=0 draws 0 at x, i=1 draws 5 at x-(w+sep), i=2 draws 4 at x-2(w+sep), and i=3
    // stops since 450 < 1000.
    for(i = 0; i < 10; i++)
    {
      long k;              
      k = power(10,i);
      if(n < k) 
        break;                    
      else
      {
        if(i != 0)
          g.drawImage(font[(int)((n % (k * 10)) / k)], x - i * (font[(int)((n % (k * 10)) / k)].getWidth() + sep),y, Graphics.RIGHT | Graphics.TOP);
        else
          g.drawImage(font[(int)((n % (k * 10)))], x - i * (font[(int)((n % (k * 10)) / k)].getWidth() + sep),y,Graphics.RIGHT | Graphics.TOP);
      }
    }
  }
  
  public static long power(int base, int exp)
  {
    int i;
    int ret = 1;
    
    for(i=0;i<exp;i++)
      ret *=base;

    return(ret);
  }
  
  public static void drawNumberCentered(Graphics g, Image[] font, int y, int sep, int n)
  {
    int i;
    int len = 0;
    
    if (n == 0)
      g.drawImage(font[0], 64, y, Graphics.HCENTER | Graphics.TOP);
    
    for(i = 0; i < 10; i++)
    {
      long k;              
    
      k = power(10,i);      
      if(n < k)
        break;
      len++;
    }
    
    // With n = 123, glyph width 8 and sep 1, len is 3 and the half-width is 27>>1 = 13, so digit 3
    // is centred at x 77, 2 at 68 and 1 at 59.
    for(i = 0; i < len; i++)
    {
      long k;              
      k = power(10,i);
      if(i != 0)
        g.drawImage(font[(int)((n % (k * 10)) / k)], 64+((len*(font[(int)((n % (k * 10)) / k)].getWidth() + sep))>>1) - 
                    i * (font[(int)((n % (k * 10)) / k)].getWidth() + sep),y, Graphics.HCENTER | Graphics.TOP);
      else
      g.drawImage(font[(int)((n % (k * 10)))], 64+((len*(font[(int)((n % (k * 10)) / k)].getWidth() + sep))>>1) - 
                  i * (font[(int)((n % (k * 10)) / k)].getWidth() + sep),y, Graphics.HCENTER | Graphics.TOP);
    }
  }

}
