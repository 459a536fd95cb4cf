import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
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
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ScoreServer.java", "" + port).inheritIO().start();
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
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        Phone.start();
        Phone.toMenuItem(0);
    }

    @AfterClass
    public static void stopServer()
    {
        server.destroy();
    }

    /** As after a game with this score: the submit-score screen, then "Yes" or "No". */
    private static ScoreSubmitForm submitScreen(int score, int softKey, String name, String email)
    {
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
        RecordStore store = RecordStore.openRecordStore("_DimSum", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
    }

    @Test
    public void job08And09NoSavesLocallyAndTheTableIsReadAtTheNextStart() throws Exception
    {
        submitScreen(300, Phone.RIGHT_SOFT, "Ann", "ann@example.org");
        assertSame(Phone.screen(), Phone.current());
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
        assertEquals("Ann", DimSum_N40_128_160.scoreNames[0]);
        assertEquals(300, DimSum_N40_128_160.scoreValues[0]);
        assertTrue(storedRecord().startsWith("Ann@300/B*0~"));

        DimSum_N40_128_160.scoreNames[0] = "A";
        DimSum_N40_128_160.scoreValues[0] = 0;
        new DimSum_N40_128_160();
        assertEquals("Ann", DimSum_N40_128_160.scoreNames[0]);
        assertEquals(300, DimSum_N40_128_160.scoreValues[0]);
    }

    @Test
    public void job09YesSendsTheScoreTwiceInARun() throws Exception
    {
        submitScreen(700, Phone.LEFT_SOFT, "Bob Smith", "bob@example.org");
        assertSame(Phone.screen(), Phone.current());
        submitScreen(500, Phone.LEFT_SOFT, "Cy", "cy@example.org");
        assertSame(Phone.screen(), Phone.current());
        assertEquals("Bob Smith", DimSum_N40_128_160.scoreNames[0]);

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
        String before = storedRecord();
        ScoreSubmitForm form = submitScreen(900, Phone.RIGHT_SOFT, "Dee", "");
        assertEquals("ERROR", ((Alert) Phone.current()).getTitle());
        assertEquals(before, storedRecord());
        Phone.await("the form after the alert", () -> Phone.current() == form);
        Phone.command(form.cancelCommand);
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
    }

    /** Global Scorecard from the main menu; with "Continue" when fetching. */
    private static void scorecard(boolean fetch) throws Exception
    {
        Phone.toMenuItem(4);
        Phone.press(Phone.FIRE);
        assertEquals(GameScreen.SCORECARD, Phone.screen().state);
        Phone.press(fetch ? Phone.LEFT_SOFT : Phone.RIGHT_SOFT);
    }

    @Test
    public void job10ScorecardListsTheServersTopTen() throws Exception
    {
        scorecard(false);
        assertEquals("Back returns at once", GameScreen.MAINMENU, Phone.screen().state);

        scorecard(true);
        GlobalScorecard card = (GlobalScorecard) Phone.current();
        assertEquals(11, card.size());
        assertEquals("1. Bob_Smith - 700\n", ((StringItem) card.get(1)).getText());
        assertEquals("2. Cy - 500\n", ((StringItem) card.get(2)).getText());
        assertEquals("No player played", ((StringItem) card.get(3)).getText());
        java.lang.reflect.Field back = GlobalScorecard.class.getDeclaredField("Back");
        back.setAccessible(true);
        Phone.command((javax.microedition.lcdui.Command) back.get(card));
        assertSame(Phone.screen(), Phone.current());
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
    }

    @Test
    public void job10zServerDownGivesTheConnectionErrorAndTheMenu() throws Exception
    {
        server.destroy();
        server.waitFor();
        scorecard(true);
        assertEquals("Connection Error", ((Alert) Phone.current()).getTitle());
        assertEquals(GameScreen.MAINMENU, Phone.screen().state);
        Phone.await("the main menu after the alert", () -> Phone.current() == Phone.screen());
    }

    @Test
    public void parseSettingsStopsAtTheBreakKeepingTheRest()
    {
        DimSum_N40_128_160.scoreNames[2] = "C";
        DimSum_N40_128_160.scoreValues[2] = 3;
        DimSum_N40_128_160.parseSettings("X@5/Y*7~");
        assertEquals("X", DimSum_N40_128_160.scoreNames[0]);
        assertEquals(5, DimSum_N40_128_160.scoreValues[0]);
        assertEquals("Y", DimSum_N40_128_160.scoreNames[1]);
        assertEquals(7, DimSum_N40_128_160.scoreValues[1]);
        assertEquals("C", DimSum_N40_128_160.scoreNames[2]);
        assertEquals(3, DimSum_N40_128_160.scoreValues[2]);
    }
}
