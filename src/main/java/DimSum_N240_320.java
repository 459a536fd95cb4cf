/*
 * Creates the game's single canvas, then loads the saved settings string and parses it into the
 * static top-five name and score tables. startApp shows that canvas, and resetGame returns it to
 * the main menu state. The tables are static, so the canvas's top-score screen reads them
 * directly.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DimSum_N240_320 extends MIDlet
{
    public MenuCanvas canvas;
    public String playerName;
    public String playerRegion;
    public String selectedCountry;
    /**
     * Placeholder top-five entries, used until parseSettings fills them and kept for any entry it
     * fails to reach.
     */
    public static String[] playerNames={"A","B","C","D","E"};
    public static int[] playerScores={0,0,0,0,0};

    public DimSum_N240_320()
    {
        // GameScreen is assigned to a MenuCanvas field, so it is the concrete subclass that
        // supplies the game's abstract drawing and play methods.
        canvas=new GameScreen(this);
        OptionsMenu.loadSettings();
        parseSettings(OptionsMenu.settings);
    }

    public void destroyApp(boolean flag) throws MIDletStateChangeException
    {
        // The app only notifies the platform that it is finished when flag is true; a false call
        // returns without doing anything.
        if(flag)
            notifyDestroyed();
    }

    protected void pauseApp()
    {
    }

    public final void resetGame()
    {
        // State 0 is the main menu in MenuCanvas.
        canvas.screenState=0;
    }

    protected void startApp()
        throws MIDletStateChangeException
    {
        Display.getDisplay(this).setCurrent(canvas);
        
    }

    // Expected layout: name@score/name*score~name^score(name)score!name#score%
    static void parseSettings(String temp){
     
 
        System.out.println("temp "+temp);
        try{
           playerNames[0] = temp.substring(0,temp.indexOf('@'));
           // Each name runs up to its marker, and each score runs from that marker to the next
           // one. For example, "Ann@12/Bob*9~…" gives Ann 12 and Bob 9. A missing marker, a
           // non-numeric score or a null string throws here. The catch then leaves the entries
           // already parsed in place and keeps the old values for the rest.
           playerScores[0]=Integer.parseInt(temp.substring(temp.indexOf('@')+1,temp.indexOf('/')));
           playerNames[1] = temp.substring(temp.indexOf('/')+1,temp.indexOf('*'));
           playerScores[1]=Integer.parseInt(temp.substring(temp.indexOf('*')+1,temp.indexOf('~')));
           playerNames[2] = temp.substring(temp.indexOf('~')+1,temp.indexOf('^'));
           playerScores[2]=Integer.parseInt(temp.substring(temp.indexOf('^')+1,temp.indexOf('(')));
           playerNames[3] = temp.substring(temp.indexOf('(')+1,temp.indexOf(')'));
           playerScores[3]=Integer.parseInt(temp.substring(temp.indexOf(')')+1,temp.indexOf('!')));
           playerNames[4] = temp.substring(temp.indexOf('!')+1,temp.indexOf('#'));
           playerScores[4]=Integer.parseInt(temp.substring(temp.indexOf('#')+1,temp.indexOf('%')));
        }
        catch(Exception e){
             e.printStackTrace();
             System.out.println("Here is an exception in reading Game settings" + e);
             
        }
           

}

}
