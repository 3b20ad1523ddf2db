import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads a URL into a file with UrlDownloader, then checks the file against
 * the SHA-1 checksum at the URL plus Globals.checksumSuffix with ChecksumFetcher,
 * and tells the page the outcome.
 */
class DownloadController
{
	RPApplet applet;

	private Boolean result;

	DownloadController(RPApplet applet)
	{
		this.applet = applet;
	}

	static void setResult(DownloadController controller, Boolean result)
	{
		controller.result = result;
	}

	void download(String url, String file)
	{
		setResult(this, (Boolean) AccessController.doPrivileged(new UrlDownloader(this, url, file)));
		if (result.booleanValue())
		{
			byte[] data = (byte[]) AccessController.doPrivileged(new FileContentReader(applet.openFile(file), (byte) 1));
			Integer matching = (Integer) AccessController.doPrivileged(new ChecksumFetcher(url + Globals.checksumSuffix, sha1(data)));
			setResult(this, Boolean.valueOf(matching.intValue() == 20));
		}
		Globals.downloadOk = result.booleanValue();
		if (Globals.downloadOk)
		{
			applet.setStatus(Globals.downloadDoneKey, Globals.downloadDoneText);
		}
		else
		{
			applet.setStatus(Globals.downloadFailKey, Globals.downloadFailText);
		}
	}

	/** The SHA-1 of data, one value from 0 to 255 a byte. */
	private static short[] sha1(byte[] data)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
			short[] values = new short[digest.length];
			for (int i = 0; i < digest.length; i++)
			{
				values[i] = (short) (digest[i] & 0xff);
			}
			return values;
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
