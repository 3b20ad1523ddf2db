import java.util.Hashtable;

/**
 * Settings and state of the upload, the stream and the download, filled by
 * RPApplet.init() from the page's applet parameters where they are settings.
 */
class Globals
{
	// upload settings
	static String uploadUrl;
	static int batchSize;
	static String separator;
	static String fieldPrefix;
	static String syncValue;
	static Hashtable extraFields;
	static String clientTag;

	// stream settings and the stream's length
	static int frameSize;			// bytes of a frame, also of an uploaded one
	static double frameDuration;	// seconds of a frame
	static int contentLength;
	static int frameCount;
	static double totalSeconds;
	static int seconds;
	static int minutes;
	static int hours;

	// download settings and outcome
	static int downloadSize;
	static String checksumSuffix;
	static boolean downloadOk;
	static int downloadStatusKey;
	static String downloadStatusText;

	// statuses reported to the page
	static int syncStatusKey = 10;
	static String syncStatusText = "uploading";
	static int replyStatusKey = 11;
	static int syncDoneKey = 12;
	static String syncDoneText = "upload done";
	static int syncFailKey = 13;
	static String syncFailText = "upload failed";
	static int downloadDoneKey = 21;
	static String downloadDoneText = "download done";
	static int downloadFailKey = 22;
	static String downloadFailText = "download failed";
}
