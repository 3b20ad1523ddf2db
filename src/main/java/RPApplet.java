import java.applet.Applet;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The applet: plays saved and streamed recordings, uploads a saved recording
 * to its web server in batches, downloads and checks a file, lists the saved
 * recordings, and reports all of it to the page's JavaScript through its
 * RecordingScriptBridge. The public methods named in capitals are the page's calls.
 */
public class RPApplet extends Applet
{
	NativeAudio audio;

	NativeAudio audioInput;

	NativeAudio audioOutput;

	RecordingScriptBridge scriptBridge;

	boolean useDefaultDir;

	private RecordingLevelIndicatorVimas levelIndicator;

	private Thread player;

	private AudioStreamController stream;

	public void init()
	{
		AppConfig.mode = number("mode", 0);
		AppConfig.appletMode = flag("appletMode", false);
		AppConfig.directMode = flag("directMode", false);
		AppConfig.levelEnabled = flag("levelEnabled", true);
		AppConfig.playbackEnabled = flag("playbackEnabled", true);
		AppConfig.fileExtension = param("fileExtension", ".wav");
		AppConfig.contentPath = param("contentPath", null);
		AppConfig.defaultPath = param("defaultPath", "recordings");
		AppConfig.rootPath = param("rootPath", "");
		AppConfig.bitRate = number("bitRate", 16);
		AppConfig.frameRate = number("frameRate", 16);
		useDefaultDir = flag("useDefaultDir", false);

		Globals.uploadUrl = param("uploadUrl", null);
		Globals.batchSize = number("batchSize", 10);
		Globals.separator = param("separator", "\r\n");
		Globals.fieldPrefix = param("fieldPrefix", "RecordingFormBoundary");
		Globals.syncValue = param("syncValue", "");
		Globals.extraFields = new Hashtable();
		StringTokenizer fields = new StringTokenizer(param("extraFields", ""), "&");
		while (fields.hasMoreTokens())
		{
			String[] field = fields.nextToken().split("=", 2);
			Globals.extraFields.put(field[0], field.length > 1 ? field[1] : "");
		}
		Globals.frameSize = number("frameSize", 200);
		Globals.frameDuration = Double.parseDouble(param("frameDuration", "0.1"));
		Globals.downloadSize = number("downloadSize", 1048576);
		Globals.checksumSuffix = param("checksumSuffix", ".sha1");
		Globals.downloadStatusKey = number("downloadStatusKey", 20);
		Globals.downloadStatusText = param("downloadStatusText", "downloading");

		audio = new NativeAudio();
		audio.outputBuffer = new TempFileBuffer();
		levelIndicator = new RecordingLevelIndicatorVimas();
		add(levelIndicator);
		scriptBridge = new RecordingScriptBridge(this);
		AccessController.doPrivileged(new DirectoryCreator(openFile(recordingsFolder())));
	}

	public void destroy()
	{
		STOP_RP("");
		scriptBridge.shutdown();
		TempFileBuffer buffer = (TempFileBuffer) audio.outputBuffer;
		try
		{
			AccessController.doPrivileged(new FileDeleter(buffer, buffer.file.getPath()));
		}
		catch (PrivilegedActionException e)
		{
			e.printStackTrace();
		}
	}

	/** Sends the name of every saved recording to the page. */
	public void LIST_RP()
	{
		DirectoryLister lister = new DirectoryLister(openFile(recordingsFolder()));
		AccessController.doPrivileged(lister);
		String[] names = lister.getList();
		if (names == null)
		{
			setStatus(AppConfig.errNoDirectory, AppConfig.msgNoDirectory);
			return;
		}
		for (int i = 0; i < names.length; i++)
		{
			scriptBridge.addName(names[i]);
		}
	}

	/** Plays a saved recording; with neither path nor name, the one the user chooses. */
	public boolean PLAY_RP(String path, String name)
	{
		return ((Boolean) AccessController.doPrivileged(new PlaybackTask(this, path, name, this, useDefaultDir))).booleanValue();
	}

	/** Starts audio.outputBuffer playing on audioOutput; false while something plays. */
	public boolean PLAYBACK()
	{
		if (audioOutput != null)
		{
			return false;
		}
		scriptBridge.setTimer_RP(time(AppConfig.hours, AppConfig.minutes, AppConfig.seconds));
		startPlaying(null, null);
		return true;
	}

	/** Plays the recording at url + file as the web server streams it. */
	public void STREAM_RP(String url, String file) throws InterruptedException
	{
		STOP_RP("");
		startPlaying(url, file);
		while (player.isAlive() && stream.getDataLine() == null)
		{
			Thread.sleep(10);
		}
		if (stream.getDataLine() != null)
		{
			scriptBridge.setTimer_RP(time(Globals.hours, Globals.minutes, Globals.seconds));
		}
	}

	/** Ends what plays. */
	public void STOP_RP(String reason)
	{
		if (player != null)
		{
			player.interrupt();
			try
			{
				player.join();
			}
			catch (InterruptedException e)
			{
			}
		}
		if (stream != null)
		{
			stream.stopPlay();
		}
		audioOutput = null;
	}

	/** Sends a saved recording to the upload URL, in frames of Globals.frameSize bytes. */
	public void UPLOAD_RP(String name)
	{
		if (checkFileName(this, name) != -1)
		{
			setStatus(AppConfig.errFileCheck, AppConfig.msgFileCheck);
			return;
		}
		byte[] data = readFileBytes(this, recordingsFolder(), name);
		Vector frames = new Vector();
		for (int i = 0; i < data.length; i += Globals.frameSize)
		{
			frames.addElement(Arrays.copyOfRange(data, i, Math.min(data.length, i + Globals.frameSize)));
		}
		Globals.clientTag = name;
		new RemoteSyncThread(this, frames).start();
	}

	/** Saves url in file and checks it against the checksum at url + Globals.checksumSuffix. */
	public void DOWNLOAD_RP(String url, String file)
	{
		new DownloadController(this).download(url, file);
	}

	public void setStatus(int code, String text)
	{
		scriptBridge.setStatus_RP(code, text);
	}

	public void setProgressIndicator(int percent)
	{
		levelIndicator.setIndicatorValue(percent);
	}

	public void setJsDll(int percent)
	{
		scriptBridge.report_RP(percent, Globals.downloadStatusText);
	}

	RecordingLevelIndicatorVimas getLevelIndicator()
	{
		return levelIndicator;
	}

	public String replaceAll(String text, String target, String replacement)
	{
		return target.length() == 0 ? text : text.replace(target, replacement);
	}

	/** Index of the first character of name that a recording's name may not hold; -1 when there is none. */
	static int checkFileName(RPApplet applet, String name)
	{
		for (int i = 0; i < name.length(); i++)
		{
			if ("/\\:*?\"<>|".indexOf(name.charAt(i)) >= 0)
			{
				return i;
			}
		}
		return -1;
	}

	/** The bytes of the file name in the folder path, or FileContentReader's one-byte error code. */
	static byte[] readFileBytes(RPApplet applet, String path, String name)
	{
		File file;
		try
		{
			file = (File) AccessController.doPrivileged(new PrivilegedChildFileOpener(applet, path, name));
		}
		catch (PrivilegedActionException e)
		{
			return new byte[] { (byte) AppConfig.errFileNotFound };
		}
		applet.scriptBridge.setFilename(name);
		return (byte[]) AccessController.doPrivileged(new FileContentReader(file, (byte) 1));
	}

	File openFile(String path)
	{
		try
		{
			return (File) AccessController.doPrivileged(new PrivilegedFileOpener(this, path));
		}
		catch (PrivilegedActionException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static String recordingsFolder()
	{
		return AppConfig.contentPath != null ? AppConfig.contentPath : AppConfig.defaultPath;
	}

	/** Plays audio.outputBuffer, or with a url the stream at url + file, on a thread of its own. */
	private void startPlaying(final String url, final String file)
	{
		final NativeAudio output = audioOutput = audio;
		final AudioStreamController controller = stream = url == null ? null : new AudioStreamController(this);
		AppConfig.bytesPlayed = 0;
		player = new Thread()
		{
			public void run()
			{
				try
				{
					if (controller == null)
					{
						output.jStreamPlay(audio.outputBuffer);
					}
					else
					{
						controller.startPlay(url, file);
					}
				}
				catch (InterruptedException e)
				{
					// stopped by STOP_RP
				}
				finally
				{
					audioOutput = null;
					setStatus(AppConfig.statusPlayEnd, AppConfig.msgPlayEnd);
				}
			}
		};
		player.start();
	}

	private static String time(int hours, int minutes, int seconds)
	{
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	private String param(String name, String value)
	{
		String given = getParameter(name);
		return given != null ? given : value;
	}

	private int number(String name, int value)
	{
		return Integer.parseInt(param(name, String.valueOf(value)));
	}

	private boolean flag(String name, boolean value)
	{
		return Boolean.valueOf(param(name, String.valueOf(value))).booleanValue();
	}
}
