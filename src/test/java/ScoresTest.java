/*
 * Tests the local top-score table in the record store, the submit-score form and the global
 * scorecard against a score server run as a separate java process from stubs/ScoreServer.java on a
 * free port. The emulator's HTTP requests reach it through the http.proxyHost and http.proxyPort
 * system properties, set before the MIDlet starts; OneReply moves the proxy port to a socket of
 * its own for one request, and the @After method points it back after every test. Tests run in
 * name order and build on one another: the scores sent in job09 are what job10 lists, and job10z
 * stops the server, so it must come after the others that use it.
 */
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 8, 9 and 10: the top-5 table in the record store, the submit-score form and the Global
 * Scorecard, with the score server stand-in started as the host and the emulator's JVM pointed
 * at it as the README says.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest
{
    private static Process server;
    private static int port;

    @BeforeClass
    public static void startServerAndPhone() throws Exception
    {
        // Port 0 makes the system pick a free port; the socket is closed before the server binds
        // that port.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        // The running JDK's java launcher runs the single source file directly, and the server
        // shares this process's console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ScoreServer.java", "" + port).inheritIO().start();
        // Polls for up to five seconds until a TCP connection to the port succeeds, which means
        // the server is listening.
        Phone.await("the score server", () -> {
            try (Socket socket = new Socket("127.0.0.1", port))
            {
                return true;
            }
            catch (java.io.IOException e)
            {
                return false;
            }
        });
        // Set before Phone.start, since the emulator runs in this JVM and its HTTP connections use
        // these properties as their proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        Phone.start();
        // Passes the intro so every test starts from the main menu.
        Phone.toMenuItem(0);
    }

    @AfterClass
    public static void stopServer()
    {
        server.destroy();
    }

    @After
    public void proxyAtTheScoreServer()
    {
        // OneReply moves the port to its own socket; putting it back after each test keeps the
        // next test on the score server.
        System.setProperty("http.proxyPort", "" + port);
    }

    /**
     * A server of the test's own for one request, at the emulator's proxy setting: it holds the
     * request for a second, answers with the parts 300 ms apart, then notes whether the game
     * closes the connection.
     */
    private static final class OneReply extends Thread
    {
        /**
         * Bound as the object is made, so the port is listening before the proxy setting moves to
         * it and before the game can connect.
         */
        final ServerSocket listener = new ServerSocket(0);
        final String[] parts;
        volatile boolean answered, closed;

        OneReply(String... parts) throws IOException
        {
            this.parts = parts;
            System.setProperty("http.proxyPort", "" + listener.getLocalPort());
            start();
        }

        public void run()
        {
            // Only one connection is accepted, and both sockets close when run ends.
            try (ServerSocket l = listener; Socket client = l.accept())
            {
                // A read blocked for 3 seconds throws, so a game that keeps the connection open
                // ends the last read with closed still false.
                client.setSoTimeout(3000);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                // Reads the request line and headers up to the blank line; a request body would be
                // left unread.
                while (!in.readLine().isEmpty())
                    ;
                // The one-second hold lets a test look at the game's screen before any reply has
                // come.
                Phone.sleep(1000);
                answered = true;
                for (String part : parts)
                {
                    client.getOutputStream().write(part.getBytes("ISO-8859-1"));
                    Phone.sleep(300);
                }
                // After the last part, a read returning -1 means the game closed its end of the
                // connection.
                closed = in.read() == -1;
            }
            catch (IOException e)
            {
                // The connection stayed open past the timeout.
            }
        }
    }

    /** As after a game with this score: the submit-score screen, then "Yes" or "No". */
    private static ScoreSubmitForm submitScreen(int score, int softKey, String name, String email)
    {
        // Sets the score and screen state directly, as the end of a game would leave them;
        // LEFT_SOFT is Yes, which also sends the score, and RIGHT_SOFT is No, which only saves it.
        PlayScreen.score = score;
        Phone.screen().state = GameScreen.SUBMITSCORE;
        Phone.press(softKey);
        ScoreSubmitForm form = (ScoreSubmitForm) Phone.current();
        assertEquals(2, form.size());
        form.nameField.setString(name);
        form.emailField.setString(email);
        Phone.command(form.okCommand);
        return form;
    }

    private static String storedRecord() throws Exception
    {
        // Record 1 of the game's record store is decoded with readUTF, so it must begin with a
        // length-prefixed modified UTF-8 string.
        RecordStore store = RecordStore.openRecordStore("_DimSum", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
    }

    @Test
    public void job08And09NoSavesLocallyAndTheTableIsReadAtTheNextStart() throws Exception
    {
        // No returns to the game's screen at once, and 300, the highest score so far, takes the
        // first slot both in the table and at the start of the stored record.
        submitScreen(300, Phone.RIGHT_SOFT, "Ann", "ann@example.org");
        assertSame(Phone.screen(), Phone.current());
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
        assertEquals("Ann", DimSum_N40_128_160.scoreNames[0]);
        assertEquals(300, DimSum_N40_128_160.scoreValues[0]);
        assertTrue(storedRecord().startsWith("Ann@300/B*0~"));

        // The first entry is overwritten in memory, so seeing it back after a new MIDlet is made
        // shows the constructor reloads the table from the record store.
        DimSum_N40_128_160.scoreNames[0] = "A";
        DimSum_N40_128_160.scoreValues[0] = 0;
        new DimSum_N40_128_160();
        assertEquals("Ann", DimSum_N40_128_160.scoreNames[0]);
        assertEquals(300, DimSum_N40_128_160.scoreValues[0]);
    }

    @Test
    public void job09YesSendsTheScoreTwiceInARun() throws Exception
    {
        // Yes sends the score and then saves it; each await waits for the saved flag and for the
        // game's screen before going on.
        ScoreSubmitForm form = submitScreen(700, Phone.LEFT_SOFT, "Bob Smith", "bob@example.org");
        Phone.await("sent and saved", () -> form.scoreSaved && Phone.current() == Phone.screen());
        submitScreen(500, Phone.LEFT_SOFT, "Cy", "cy@example.org");
        Phone.await("sent and saved", () -> form.scoreSaved && Phone.current() == Phone.screen());
        // 700 beats 500 and the earlier 300, so it leads the table.
        assertEquals("Bob Smith", DimSum_N40_128_160.scoreNames[0]);

        // The server is asked directly, past the proxy setting, for its top three: with two scores
        // sent the third slot reads null and 0, and the space in the name comes back as an
        // underscore.
        HttpURLConnection top = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/backend/globalhighscore.asp?top=3").openConnection(Proxy.NO_PROXY);
        try (InputStream in = top.getInputStream())
        {
            assertEquals("Bob_Smith~~700~~Cy~~500~~null~~0", new Scanner(in).nextLine());
        }
    }

    @Test
    public void job09EmptyFieldGivesTheErrorAndSavesNothing() throws Exception
    {
        // An empty email field raises the ERROR alert, and the stored record stays as it was.
        String before = storedRecord();
        ScoreSubmitForm form = submitScreen(900, Phone.RIGHT_SOFT, "Dee", "");
        assertEquals("ERROR", ((Alert) Phone.current()).getTitle());
        assertEquals(before, storedRecord());
        // The alert gives way to the form without a key, and Cancel then leaves for the main menu.
        Phone.await("the form after the alert", () -> Phone.current() == form);
        Phone.command(form.cancelCommand);
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
    }

    @Test
    public void job09zARetryAfterAFailedSendIsSavedOnceAndClosesItsConnection() throws Exception
    {
        // The socket is closed at once, so nothing listens on that port and the send fails to
        // connect.
        try (ServerSocket nobody = new ServerSocket(0))
        {
            System.setProperty("http.proxyPort", "" + nobody.getLocalPort());
        }
        ScoreSubmitForm form = submitScreen(800, Phone.LEFT_SOFT, "Eve", "eve@example.org");
        // scoreSaved turns true after the failure too, and 800, now the highest, already leads the
        // table.
        Phone.await("the failure", () -> form.scoreSaved);
        assertEquals("Connection Failed\n", ((StringItem) form.get(0)).getText());
        assertEquals(800, DimSum_N40_128_160.scoreValues[0]);

        // The retry's request goes to OneReply, which holds it a second and then answers 200 with
        // a two-byte body.
        OneReply reply = new OneReply("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nOK");
        Phone.command(form.okCommand);
        assertFalse("OK returns while the request waits", reply.answered);
        Phone.await("the menu", () -> Phone.current() == Phone.screen());
        reply.join();
        // closed is true only if the game shut the connection within three seconds of the reply.
        assertTrue("the connection is closed", reply.closed);
        Phone.sleep(500); // the sending thread ends with the save
        // The table now runs 800, 700, 500, 300; a second save of the 800 would push 700 from the
        // second slot.
        assertEquals("Eve's 800 is in the table once", 700, DimSum_N40_128_160.scoreValues[1]);
    }

    /** Global Scorecard from the main menu; with "Continue" when fetching. */
    private static void scorecard(boolean fetch) throws Exception
    {
        Phone.toMenuItem(4);
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.SCORECARD, Phone.screen().state);
        // LEFT_SOFT is Continue, which fetches the list; RIGHT_SOFT is Back.
        Phone.press(fetch ? Phone.LEFT_SOFT : Phone.RIGHT_SOFT);
    }

    @Test
    public void job10ScorecardListsTheServersTopTen() throws Exception
    {
        scorecard(false);
        assertEquals("Back returns at once", GameScreen.MAINMENU, Phone.screen().state);

        scorecard(true);
        GlobalScorecard card = (GlobalScorecard) Phone.current();
        // Eleven items are one before the rows and ten rows, the first row at index 1; slots
        // beyond the server's entries read No player played.
        Phone.await("the list", () -> card.size() == 11);
        assertEquals("1. Bob_Smith - 700\n", ((StringItem) card.get(1)).getText());
        assertEquals("2. Cy - 500\n", ((StringItem) card.get(2)).getText());
        assertEquals("No player played", ((StringItem) card.get(3)).getText());
        back(card);
    }

    private static void back(GlobalScorecard card) throws Exception
    {
        // Back is a private field of the form, read by reflection and sent as if the player chose
        // it.
        java.lang.reflect.Field back = GlobalScorecard.class.getDeclaredField("Back");
        back.setAccessible(true);
        Phone.command((javax.microedition.lcdui.Command) back.get(card));
        assertSame(Phone.screen(), Phone.current());
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
    }

    @Test
    public void job10aAShortReplyInPiecesListsItsRowAndEmptySlots() throws Exception
    {
        // The body of 8 bytes comes in two writes 300 ms apart, 4 bytes each, so the game must
        // keep reading until the Content-Length is reached to list Zed with 999.
        OneReply reply = new OneReply("HTTP/1.1 200 OK\r\nContent-Length: 8\r\n\r\nZed~", "~999");
        scorecard(true);
        boolean shown = Phone.current() instanceof GlobalScorecard;
        // The form is already shown while OneReply still holds the request, so fetching does not
        // block the display.
        assertTrue("the form shows while the request waits", shown && !reply.answered);
        GlobalScorecard card = (GlobalScorecard) Phone.current();
        Phone.await("the list", () -> card.size() == 11);
        assertEquals("1. Zed - 999\n", ((StringItem) card.get(1)).getText());
        assertEquals("No player played", ((StringItem) card.get(2)).getText());
        back(card);
    }

    @Test
    public void job10zServerDownGivesTheConnectionErrorAndTheMenu() throws Exception
    {
        // Stopping the server and waiting for its exit makes the next connection refused; by name
        // order this test runs after the others that use the server.
        server.destroy();
        server.waitFor();
        scorecard(true);
        Phone.await("the alert", () -> Phone.current() instanceof Alert);
        assertEquals("Connection Error", ((Alert) Phone.current()).getTitle());
        // The screen is back on the main menu while the alert shows, and the display returns to it
        // once the alert ends.
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
        Phone.await("the main menu after the alert", () -> Phone.current() == Phone.screen());
    }

    @Test
    public void parseSettingsStopsAtTheBreakKeepingTheRest()
    {
        DimSum_N40_128_160.scoreNames[2] = "C";
        DimSum_N40_128_160.scoreValues[2] = 3;
        // Parsing stops after the second entry, so the third slot keeps C and 3 from before.
        DimSum_N40_128_160.parseSettings("X@5/Y*7~");
        assertEquals("X", DimSum_N40_128_160.scoreNames[0]);
        assertEquals(5, DimSum_N40_128_160.scoreValues[0]);
        assertEquals("Y", DimSum_N40_128_160.scoreNames[1]);
        assertEquals(7, DimSum_N40_128_160.scoreValues[1]);
        assertEquals("C", DimSum_N40_128_160.scoreNames[2]);
        assertEquals(3, DimSum_N40_128_160.scoreValues[2]);
    }
}
