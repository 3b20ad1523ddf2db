import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessController;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Uploads the frames of a recording with PlaylistLoader,
 * and tells the page the outcome.
 */
class RemoteSyncThread extends Thread
{
	final RPApplet applet;

	final Vector frames;

	RemoteSyncThread(RPApplet applet, Vector frames)
	{
		this.applet = applet;
		this.frames = frames;
	}

	public void run()
	{
		boolean failed = ((Boolean) AccessController.doPrivileged(new PlaylistLoader(this))).booleanValue();
		if (failed)
		{
			applet.setStatus(Globals.syncFailKey, Globals.syncFailText);
		}
		else
		{
			applet.setProgressIndicator(100);
			applet.setStatus(Globals.syncDoneKey, Globals.syncDoneText);
		}
	}

	/**
	 * POSTs text, then with withItems the frames from to from + count - 1, then
	 * the closing boundary, to url (null: Globals.uploadUrl); returns the reply.
	 */
	static InputStream openStream(RemoteSyncThread thread, String text, int from, int count, String url, boolean withItems) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url != null ? url : Globals.uploadUrl).openConnection();
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + Globals.fieldPrefix);
		OutputStream out = connection.getOutputStream();
		out.write(text.getBytes("ISO-8859-1"));
		for (int i = from; withItems && i < from + count; i++)
		{
			out.write((byte[]) thread.frames.elementAt(i));
		}
		out.write((Globals.separator + "--" + Globals.fieldPrefix + "--" + Globals.separator).getBytes("ISO-8859-1"));
		out.close();
		return connection.getInputStream();
	}

	/** The fields of text between delimiters; with an empty delimiter the whole text is one field. */
	static String[] tokenize(RemoteSyncThread thread, String text, String delimiter)
	{
		if (delimiter.length() == 0)
		{
			return new String[] { text };
		}
		return text.split(Pattern.quote(delimiter));
	}
}
