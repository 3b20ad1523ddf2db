import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The applet's jobs, from the page's calls to what the page receives. */
public class RPAppletTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private PrintStream console;

	private File recordings;

	private File served;

	private HttpServer server;

	private AppletPage page;

	@Before
	public void setUp() throws Exception
	{
		console = System.out;
		// Autoflush matters here: the applet's threads print while awaitPage reads the buffer.
		System.setOut(new PrintStream(output, true));
		recordings = folder.newFolder("recordings");
		served = folder.newFolder("served");
		// Port 0 takes a free port; url() reads it back from the server's address.
		server = WebServer.start(served, 0);
	}

	@After
	public void tearDown()
	{
		// page is still null when a test fails before open(); leave() stops and destroys the
		// applet.
		if (page != null) page.leave();
		server.stop(0);
		System.setOut(console);
		console.print(output);
	}

	private RPApplet open(String... parameters)
	{
		// AppletPage calls init() and start() in its constructor, so the applet is ready when
		// returned.
		page = new AppletPage(new RPApplet(), parameters);
		return (RPApplet) page.applet;
	}

	private RPApplet open()
	{
		return open("contentPath=" + recordings, "uploadUrl=" + url() + "upload");
	}

	private String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static byte[] save(File file, int size) throws Exception
	{
		byte[] data = new byte[size];
		// The generator is seeded with size, so a given size always gives the same content.
		new Random(size).nextBytes(data);
		Files.write(file.toPath(), data);
		return data;
	}

	/** Waits until the page received a call with these arguments. */
	private void awaitPage(String arguments) throws InterruptedException
	{
		// This polls up to 100 times, 100 ms apart (about 10 s); the assert below then fails with
		// the awaited text as its message.
		for (int i = 0; i < 100 && !output.toString().contains("page received [" + arguments + "]"); i++)
		{
			Thread.sleep(100);
		}
		assertTrue("page received [" + arguments + "]", output.toString().contains("page received [" + arguments + "]"));
	}

	@Test
	public void listSendsEveryRecordingNameAndReportsAFileAsFolder() throws Exception
	{
		save(new File(recordings, "one.wav"), 10);
		save(new File(recordings, "two.wav"), 10);
		save(new File(recordings, "three.wav"), 10);
		save(new File(recordings, "notes.txt"), 10);
		open().LIST_RP();
		awaitPage("one.wav");
		awaitPage("two.wav");
		awaitPage("three.wav");
		// notes.txt must not reach the page, unlike the three .wav names.
		assertFalse(output.toString().contains("notes.txt"));
		page.leave();

		// When contentPath names a file rather than a folder, LIST_RP reports text then code for
		// errNoDirectory.
		open("contentPath=" + new File(recordings, "one.wav")).LIST_RP();
		awaitPage(AppConfig.msgNoDirectory + ", " + AppConfig.errNoDirectory);
		assertEquals(Boolean.FALSE, new DirectoryCreator(new File(recordings, "one.wav/sub")).run());
	}

	@Test
	public void playsASavedRecordingToItsEndAndStopsALongerOne() throws Exception
	{
		// At the default bitRate of 16, jStreamPlay sleeps n*8/16 ms per chunk, 0.5 ms a byte:
		// 2000 bytes take about 1 s, 20000 about 10 s.
		save(new File(recordings, "short.wav"), 2000);
		save(new File(recordings, "long.wav"), 20000);
		RPApplet applet = open();
		assertTrue(applet.PLAY_RP(null, "short.wav"));
		awaitPage("short.wav");
		awaitPage("00:00:01");
		awaitPage(AppConfig.msgPlayEnd + ", " + AppConfig.statusPlayEnd);
		assertEquals(2000, AppConfig.bytesPlayed);

		assertTrue(applet.PLAY_RP("", "long.wav"));
		// After 300 ms only about 600 bytes are played, so STOP_RP interrupts mid-recording;
		// playing again afterwards must still succeed.
		Thread.sleep(300);
		applet.STOP_RP("");
		assertTrue(AppConfig.bytesPlayed > 0 && AppConfig.bytesPlayed < 20000);
		assertTrue(applet.PLAY_RP(null, "short.wav"));
	}

	@Test
	public void playingReportsAMissingNameABadNameAndAMissingFile() throws Exception
	{
		RPApplet applet = open();
		assertFalse(applet.PLAY_RP(null, ""));
		awaitPage(AppConfig.msgNoFileName + ", " + AppConfig.errNoFileName);
		assertFalse(applet.PLAY_RP(null, "../up.wav"));
		awaitPage(AppConfig.msgFileCheck + ", " + AppConfig.errFileCheck);
		assertFalse(applet.PLAY_RP(null, "missing.wav"));
		awaitPage(AppConfig.msgFileNotFound + ", " + AppConfig.errFileNotFound);
	}

	@Test
	public void streamsARecordingFromTheServer() throws Exception
	{
		save(new File(served, "streamed.wav"), 2000);
		open().STREAM_RP(url(), "streamed.wav");
		awaitPage("00:00:01");
		awaitPage(AppConfig.msgPlayEnd + ", " + AppConfig.statusPlayEnd);
		assertEquals(2000, AppConfig.bytesPlayed);
	}

	@Test
	public void uploadsARecordingInBatches() throws Exception
	{
		// 3050 bytes cut at the default frameSize of 200 give 16 frames, the last one 50 bytes.
		byte[] data = save(new File(recordings, "sent.wav"), 3050);
		save(new File(folder.getRoot(), "outside.wav"), 10);
		RPApplet applet = open();
		// The '/' in the name makes checkFileName reject it before any file is read.
		applet.UPLOAD_RP("../outside.wav");
		awaitPage(AppConfig.msgFileCheck + ", " + AppConfig.errFileCheck);
		applet.UPLOAD_RP("sent.wav");
		awaitPage(Globals.syncDoneText + ", " + Globals.syncDoneKey);
		assertArrayEquals(data, Files.readAllBytes(new File(served, "sent.wav").toPath()));
		page.leave();

		// frames that fill the last batch exactly: that batch still carries the closing field
		final Vector<String> bodies = new Vector<>();
		// This context keeps each request body and answers 200 with an empty body.
		server.createContext("/batches", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		// 4000 bytes give 20 frames of 200 bytes.
		save(new File(recordings, "even.wav"), 4000);
		// Clearing the buffer means only this upload's reports can satisfy awaitPage.
		output.reset();
		open("contentPath=" + recordings, "uploadUrl=" + url() + "batches").UPLOAD_RP("even.wav");
		awaitPage(Globals.syncDoneText + ", " + Globals.syncDoneKey);
		// Splitting on fieldPrefix counts its occurrences: the second body must hold exactly one
		// more than the first.
		assertEquals(bodies.get(0).split(Globals.fieldPrefix).length + 1, bodies.get(1).split(Globals.fieldPrefix).length);
	}

	@Test
	public void downloadsAFileAndReportsAMissingOne() throws Exception
	{
		byte[] data = save(new File(served, "got.wav"), 9000);
		File target = new File(folder.getRoot(), "got.wav");
		RPApplet applet = open();
		// DOWNLOAD_RP runs on this thread, so the file can be read as soon as the call returns.
		applet.DOWNLOAD_RP(url() + "got.wav", target.getPath());
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		awaitPage(Globals.downloadStatusText + ", 0");

		File missing = new File(folder.getRoot(), "missing.wav");
		// The server answers 404 for this name, so the download fails and no file may be left
		// behind.
		applet.DOWNLOAD_RP(url() + "missing.wav", missing.getPath());
		assertFalse(Globals.downloadOk);
		assertFalse(missing.exists());
		awaitPage(Globals.downloadFailText + ", " + Globals.downloadFailKey);
	}
}
