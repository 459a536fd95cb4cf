/*
 * Collects the player's name and email, then stores the score in the local top-five table and, on
 * request, also reports it to a web service. setScore must run before each showing, because it
 * records the score and the online choice and rebuilds the form. On OK the score is either saved
 * at once or sent from a background thread that saves it afterwards. Saving shifts the score into
 * the static table in DimSum_N40_128_160 and writes the whole table as one delimited string to
 * record 1 of a record store. The static loadScores reads that string back at startup and creates
 * a default record when the store is empty.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements CommandListener {
    DimSum_N40_128_160 midlet;
    /**
     * True when the left soft key, "Yes", was chosen on the submit screen.
     */
    boolean submitOnline;
    int score;
    /**
     * Cleared by setScore; it guards the local save at the end of submitScore.
     */
    boolean scoreSaved;

    HttpConnection connection;
    /**
     * Open only during a load or a save; closeScoreStore sets it to null afterwards.
     */
    static RecordStore scoreStore;
    /**
     * Delimited form of the whole table plus the player details; insertScore builds it and
     * DimSum_N40_128_160.parseSettings reads the table part back.
     */
    public static String scoreRecord;
    TextField nameField, emailField;
    Command cancelCommand, okCommand;

    public ScoreSubmitForm(final DimSum_N40_128_160 midlet) {
        super("Submit Your Score");
        this.midlet = midlet;
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        // The name is limited to 15 characters and the email to 30; constraint 0 allows any text.
        nameField = new TextField("Your name:", "", 15, 0);
        emailField = new TextField("Email:", "", 30, 0);
        nameField.setString(midlet.playerName);
        emailField.setString(midlet.playerEmail);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.append(nameField);
        this.append(emailField);
        this.setCommandListener(this);
    }

    final void setScore(boolean submitOnline, int score)
    {
        this.submitOnline = submitOnline;
        this.score = score;
        this.scoreSaved = false;
        // submitScore empties the form and removes OK; put them back for this showing.
        this.deleteAll();
        this.append(nameField);
        this.append(emailField);
        this.addCommand(okCommand);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Both fields must be non-empty. The alert times out after 3 seconds, and the form is
            // shown again behind it.
            if (nameField.getString().length() == 0 || emailField.getString().length() == 0)
            {
                Alert alert = new Alert("ERROR");
                alert.setString("Name and email can not be null");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(3000);
                Display.getDisplay(midlet).setCurrent(alert);
            }

            else
            {
                midlet.playerName = nameField.getString();
                midlet.playerEmail = emailField.getString();
                // Offline choice: save now and return to the main menu.
                if (!submitOnline)
                {
                    saveScores();
                    midlet.showMainMenu();
                    Display.getDisplay(midlet).setCurrent(midlet.gameScreen);
                }
                else
                {
                    midlet.playerName = nameField.getString();
                    midlet.playerEmail = emailField.getString();
                    this.append("Name:"+ midlet.playerName+"\nEmail: "+ midlet.playerEmail
                            + "\nContrystr: "+ midlet.playerCountry + "\nScore: "+score +"\n");
                    // Sent on a thread of its own, so this command handler returns while the
                    // request waits on the network.
                    new Thread()
                    {
                        public void run()
                        {
                            submitScore();
                        }
                    }.start();
                }
            }
        }
        else if (command == cancelCommand) {
            midlet.showMainMenu();
            Display.getDisplay(midlet).setCurrent(midlet.gameScreen);
        }
    }

    private boolean insertScore()
    {
        // Walks the table from best to worst carrying a candidate. Wherever the stored score is
        // strictly lower, the candidate takes that slot and the displaced entry becomes the new
        // candidate, so everything below shifts down and the last entry drops off. With scores 50,
        // 40, 30, 20, 10 and a new 35, the table becomes 50, 40, 35, 30, 20. A tie does not
        // displace, so an equal score ranks below the older one.
        int i;
        boolean insertSuccess = false;
        int tempScore = score;
        String tempName = midlet.playerName;
        for (i = 0; i < 5; i++) // conduct insert of the score
        {
            if (DimSum_N40_128_160.scoreValues[i] < tempScore)
            {
                insertSuccess = true;
                // store old highscore
                int oldScore = DimSum_N40_128_160.scoreValues[i];
                DimSum_N40_128_160.scoreValues[i] = tempScore;

                tempScore = oldScore; //change new = old
                // store old name
                String oldName = DimSum_N40_128_160.scoreNames[i];
                DimSum_N40_128_160.scoreNames[i] = tempName;

                tempName = oldName;
            }
        }

        // Layout: name@value/, name*value~, name^value(, name)value!, name#value%, then the player
        // name&, email$ and country+. Each pair uses different delimiters, so each field can be
        // found by the first occurrence of its delimiter.
        scoreRecord =
                DimSum_N40_128_160.scoreNames[0] + "@" + DimSum_N40_128_160.scoreValues[0] + "/"
                        + DimSum_N40_128_160.scoreNames[1] + "*" + DimSum_N40_128_160.scoreValues[1] + "~"
                        + DimSum_N40_128_160.scoreNames[2] + "^" + DimSum_N40_128_160.scoreValues[2] + "("
                        + DimSum_N40_128_160.scoreNames[3] + ")" + DimSum_N40_128_160.scoreValues[3] + "!"
                        + DimSum_N40_128_160.scoreNames[4] + "#" + DimSum_N40_128_160.scoreValues[4] + "%"
                        + midlet.playerName + "&"
                        + midlet.playerEmail + "$" + midlet.playerCountry + "+";

        // Tells whether the score entered the table; saveScores ignores it and writes the record
        // either way.
        return insertSuccess;
    }

    private void saveScores()
    {
        insertScore();

        byte[] data;
        try
        {
            try
            {
                // Convert string into array of bytes
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream daos = new DataOutputStream(baos);
                // writeUTF prefixes the string with its length, which matches readUTF in
                // loadScores.
                daos.writeUTF(scoreRecord);
                data = baos.toByteArray();
                daos.close();
            }

            catch (IOException e)
            {
                // Rethrown as a RecordStoreException so the single catch below handles both kinds
                // of failure.
                throw new RecordStoreException();
            }

            scoreStore = RecordStore.openRecordStore("_DimSum", true);
            // Overwrites record 1, which initScoreRecord creates first in a new store and
            // loadScores reads.
            scoreStore.setRecord(1, data, 0, data.length);
        }

        catch (RecordStoreException r)
        {
            System.out.println(r);
        }
        // Closed on every path, as in loadScores.
        closeScoreStore();
    }

    private void submitScore()
    {
        append("Please wait while retrieving online scores...");
        try
        {
            // Spaces in the name become underscores before encoding, and each value then goes
            // through encodeParam.
            String url = "http://www.examplesoft.example/backend/scoresubmission.asp?game=DimSum"+
                    "&name="+encodeParam(midlet.playerName.replace(' ', '_'))+
                    "&score="+score + "&series=N40_128_160" +
                    "&email=" + encodeParam(midlet.playerEmail) +
                    "&country=" + encodeParam(midlet.playerCountry)
                    ;

            connection = (HttpConnection)Connector.open(url);
            // Reading the response code sends the request; any status but OK counts as a
            // failure. The response itself is not used.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
                throw new IOException();

            // On success the form is emptied and OK removed; setScore restores both on the next
            // showing.
            while (this.size() > 0)
            {
                this.delete(size()-1);
            }

            this.removeCommand(okCommand);
            midlet.showMainMenu();
            Display.getDisplay(midlet).setCurrent(midlet.gameScreen);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // On failure the form shows only the message and keeps OK, so pressing it again
            // retries the submission.
            while (this.size() >= 1)
            {
                this.delete(size()-1);
            }
            this.append("Connection Failed\n");
        }
        finally
        {
            try
            {
                // connection is null when Connector.open failed; that exception is caught below.
                connection.close();
                connection = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Runs whether or not the submission succeeded, so the score is always saved locally,
        // but once per showing, so a retry after a failure does not add it again.
        if (!scoreSaved)
        {
            saveScores();
            scoreSaved = true;
        }

    }

    // Percent-encodes a query value so it cannot add or change parameters.
    private static String encodeParam(String value) throws UnsupportedEncodingException
    {
        // Works on the UTF-8 bytes, so a character outside ASCII becomes several escapes: 'é'
        // gives %C3%A9, and a space gives %20.
        byte[] bytes = String.valueOf(value).getBytes("UTF-8");
        StringBuffer buffer = new StringBuffer();
        for (int k = 0; k < bytes.length; k++)
        {
            // Masking makes bytes above 127 positive, so 0xC3 splits into the digit indexes 12 and
            // 3 rather than a negative value.
            int ch = bytes[k] & 0xFF;
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                    || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.')
            {
                buffer.append((char) ch);
            }
            else
            {
                buffer.append('%');
                buffer.append("0123456789ABCDEF".charAt(ch >> 4));
                buffer.append("0123456789ABCDEF".charAt(ch & 0x0F));
            }
        }
        return buffer.toString();
    }

    private static void initScoreRecord()
    {
        // Initialise the high scores
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream daos = new DataOutputStream(baos);
        byte[] data;

        try
        {
            try
            {
                // Default table: names A to E, all with score 0, and an empty player name, email
                // and country.
                scoreRecord = "A@0/B*0~C^0(D)0!E#0%&$+";

                daos.writeUTF(scoreRecord);
                data = baos.toByteArray();
                daos.close();
            }

            catch (IOException e)
            {
                System.out.println(e);
                throw new RecordStoreException();
            }

            // This is the first record in a new store, so it gets ID 1, the ID that saveScores and
            // loadScores use.
            scoreStore.addRecord(data, 0, data.length);
        }

        catch (RecordStoreException r)
        {
            closeScoreStore();
            System.out.println(r);
        }
    }

    public static void loadScores()
    {
        // Loads high score from the storage file

        byte[] data;
        try
        {
            scoreStore = RecordStore.openRecordStore("_DimSum", true);
            // An empty store is seeded with the default record; initScoreRecord uses scoreStore
            // while it is still open here.
            if (scoreStore.getNumRecords() == 0)
                initScoreRecord();
            else
            {
                data = scoreStore.getRecord(1);
                if (data != null)
                    try
                    {
                        ByteArrayInputStream bais = new ByteArrayInputStream(
                                data);
                        DataInputStream dis = new DataInputStream(bais);
                        scoreRecord = dis.readUTF();
                        dis.close();

                        // An empty stored string is replaced by the default so that parsing finds
                        // its delimiters.
                        if (scoreRecord.equals(""))
                            scoreRecord = "A@0/B*0~C^0(D)0!E#0%&$+";
                    } catch (IOException e)
                    {
                    }
            }
        } catch (RecordStoreException r)
        {
            System.out.println(r);
        }
        // Runs after every outcome, leaving scoreStore null between loads and saves.
        closeScoreStore();
    }

    private static void closeScoreStore()
    {
        // Close the data file
        if (scoreStore != null)
        {
            try
            {
                scoreStore.closeRecordStore();
            } catch (RecordStoreException r)
            {
            }
            // Set to null even if closing failed, so the next open starts from a fresh handle.
            scoreStore = null;
        }
    }

}
