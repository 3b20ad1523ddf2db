/*
 * Copies the content of a URL into a local file with elevated rights, 4096 bytes at a time. After
 * each chunk it reports the percent done against Globals.downloadSize and sets a download status
 * on the applet. It returns Boolean true on success. A malformed URL or an I/O error, including a
 * download of zero bytes, sets Globals.downloadOk to false and returns false, and an I/O error
 * also records FALSE through DownloadController.setResult.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.PrivilegedAction;

class UrlDownloader implements PrivilegedAction
{
	private final DownloadController owner;
	private final String url;
	private final String destination;
	
	
	UrlDownloader(
	    DownloadController controller,
	    String downloadUrl,
	    String targetFile )
    {
		this.owner = controller;
		this.url = downloadUrl;
		this.destination = targetFile;
	}
	
	
	
	public Object run()
	{
		int disabled = NativeAudio.branchFlag;
		
		byte data[] = new byte[ 4096 ];
		
		byte buffer[] = new byte[ Globals.downloadSize ];
		
		int read = 0;
		
		int totalRead = 0;
		
		try
        {
            URL downloadUrl = new URL( url );
            
			System.out.println( decodeString( "" ) + url + decodeString( "" ) );
			
			URLConnection connection = downloadUrl.openConnection();
			
			System.out.println( decodeString( "" ) );
			
			InputStream is = connection.getInputStream();
			
			DataInputStream dis = new DataInputStream( new BufferedInputStream( is ) );
			
			// FileOutputStream creates the file or overwrites an existing one before any data is
			// read.
			FileOutputStream fos = new FileOutputStream( new File( destination ) );
			
			// copy until end of stream, reporting progress after each chunk
			while( true )
            {
				// A read of 0 only loops again. A read of -1 also reaches the continue, and on the
				// next pass this test fails and the streams are closed.
				if( read != -1 )
                {
					read = dis.read( data );
					
					if( read <= 0 )
					{
						continue;
					}
					
					totalRead += read;
					
					// The multiplication is done in long so that it cannot overflow. Example: 2048
					// of 8192 bytes gives 204800 / 8192 = 25. The value goes past 100 if the file
					// is larger than downloadSize.
					owner.applet.setJsDll( (int) ( ( totalRead * 100L ) / Globals.downloadSize ) );
					
					owner.applet.scriptBridge.setStatus_RP( Globals.downloadStatusKey, Globals.downloadStatusText );
					
					fos.write( data, 0, read );
					
					fos.flush();
					
					if( disabled != 0 )
					{
					    break;
					}
					
					continue;
				}
				
				dis.close();
				is.close();
				fos.close();
				
				break;
			}
			
			if( disabled == 0 )
			{
				// An empty response counts as a failure. The empty file it created is left on disk
				// and the catch below returns false.
				if( totalRead == 0 )
				{
				    throw new IOException();
				}
				
				System.out.println(
				    totalRead + decodeString( "" ) );
			}
		}
		catch (MalformedURLException e)
		{
			System.err.println(e.toString());
			
			Globals.downloadOk = false;
			
			return new Boolean(false);
		}
		catch( IOException ioe )
		{
			DownloadController.setResult( owner, Boolean.FALSE );
			
			System.out.println( decodeString( "" ) );
			
			ioe.printStackTrace();
			
			Globals.downloadOk = false;
			
			return new Boolean(false);
		}
		
		return new Boolean(true);
	}
	
	
	
	/**
	 * The key value for each character comes from its index modulo 5, so index 7 uses case 2, 67.
	 * Because XOR undoes itself, decoding the output again returns the original string.
	 */
	private static String decodeString( String s )
	{
		char ac[] = s.toCharArray();
		int  i    = 0;
		
		// each character is XORed with a five-value repeating key
		while( i < ac.length )
		{
			int xorConstant;
			
			switch( i % 5 )
			{
				case 0:
				    xorConstant = 59;
					break;
					
				case 1:
				    xorConstant = 28;
					break;
					
				case 2:
				    xorConstant = 67;
					break;
					
				case 3:
				    xorConstant = 107;
					break;
					
				default:
				    xorConstant = 11;
					break;
			}
			
			ac[i] = (char) (ac[i] ^ xorConstant);
			
			i++;
		}
		
		return new String(ac);
	}
}
