/**
 * The applet's settings, filled by RPApplet.init() from the page's applet
 * parameters, the status codes it reports, and the state of what it plays.
 */
class AppConfig
{
	// settings: see RPApplet.init() for their parameters and defaults
	static int mode;
	static boolean appletMode;
	static boolean directMode;
	static boolean levelEnabled;
	static boolean playbackEnabled;
	static String fileExtension;
	static String contentPath;
	static String defaultPath;
	static String rootPath;
	static int bitRate;		// kbit/s of a saved recording
	static int frameRate;	// kbit/s of a stream

	// what is played, and the length of the recording
	static long bytesPlayed;
	static double elapsedSeconds;
	static int secondsPart;
	static int minutesPart;
	static int hoursPart;
	static double totalSeconds;
	static int seconds;
	static int minutes;
	static int hours;

	// statuses reported to the page
	static int errNoFileName = 1;
	static String msgNoFileName = "no file name";
	static int errFileCheck = 2;
	static String msgFileCheck = "file name not accepted";
	static int errFileNotFound = 3;
	static String msgFileNotFound = "file not found";
	static int errIo = 4;
	static String msgIo = "file could not be read";
	static int errNoDirectory = 5;
	static String msgNoDirectory = "recordings folder is not a folder";
	static int statusPlayEnd = 6;
	static String msgPlayEnd = "playback ended";
}
