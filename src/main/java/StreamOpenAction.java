/*
 * Opens the audio stream for an AudioStreamController with elevated rights. It joins the prefix
 * and suffix into a URL, opens a connection with caching off, stores the input stream and records
 * the content length in Globals. When the flag is zero it also derives the frame count and the
 * hours, minutes and seconds of playing time, builds a PlaybackStream, starts an AudioStreamReader
 * that reads the input stream into that buffer, and passes the buffer to the applet's audio
 * output. Every path returns null.
 */
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivilegedAction;

class StreamOpenAction implements PrivilegedAction
{
	private final String urlPrefix;
	
	private final String urlSuffix;
	
	private final AudioStreamController requester;
	
	private final AudioStreamController target;
	
	
	StreamOpenAction(
	    
	    AudioStreamController target,
	    
	    String urlPrefix,
	    
	    String urlSuffix,
	    
	    AudioStreamController requester )
	{
		this.target = target;
		this.urlPrefix = urlPrefix;
		this.urlSuffix = urlSuffix;
		this.requester = requester;
	}
	
	
	
	public Object run()
	{
		int disabled = NativeAudio.branchFlag;
		
	    String urlString =
	        urlPrefix + urlSuffix;
	    
	    try
	    {
	        System.gc();
	        
	        System.out.println( decodeString( "" ) + urlString );
	        
	        // If the URL is malformed the constructor throws before setUrl runs, so the controller
	        // keeps its previous url and no connection is opened.
	        AudioStreamController.setUrl(
	        target,
	             new URL(
	                 urlString ) );
	    }
	    catch( MalformedURLException badUrl )
	    {
	        System.out.println( decodeString( "" ) );
	        
	        return null;
	    }
	    
	    try
	    {
	        AudioStreamController.setConnection( target,
	            AudioStreamController.getUrl(
	                target ).openConnection() );
	        
	        // Caching has to be turned off before getInputStream connects, or the setting has no
	        // effect on this request.
	        AudioStreamController.getConnection( target ).
                setUseCaches(
                    false );
	        
	        target.inputStream = AudioStreamController.getConnection(
	            target).getInputStream();
	        
	        // URLConnection reports -1 when the server sends no length. This is logged below, but
	        // the timing and buffer still use the negative value.
	        Globals.contentLength =
	            AudioStreamController.getConnection(
                    target ).getContentLength();
	        
	        if( disabled == 0 )
	        {
	            if( Globals.contentLength < 0 )
	            {
	                System.out.println( decodeString( "" ) + Globals.contentLength );
	            }
	            
	            // playing time derived from the stream length
	            Globals.frameCount =
	                (int) (( (double) Globals.contentLength ) / Globals.frameSize);
	            
	            Globals.totalSeconds =
	                 Globals.frameCount * Globals.frameDuration;
	            
	            Globals.seconds =
	                ((int) Globals.totalSeconds) % 60;
				
	            Globals.minutes =
	                ((int) ( Globals.totalSeconds / 60D )) % 60;
				
	            Globals.hours =
	                ((int) ( Globals.totalSeconds / 3600D ));
	            
	            target.dataLine =
	                new PlaybackStream(
	                    this,
                            0,
                            Globals.contentLength );
	            
				// The buffer is reset before the reader is created, so the reader starts filling
				// an empty buffer.
				target.dataLine.reset();
				
				// The requester, not the target, is handed to the reader as its controller.
				// startPlay passes the same object for both.
				target.player =
	                new AudioStreamReader(
	                    target.applet,
	                        requester,
	                        target.inputStream,
	                        target.dataLine,
	                        false );
	            
	            System.out.println( decodeString( "" ) );
	            
	            target.applet.audioOutput.jStreamPlay(
	                target.dataLine );
	        }
		}
		catch( IOException ioe )
	    {
	        ioe.printStackTrace();
	        
	        System.out.print( decodeString( "" ) );
		}
	    catch( InterruptedException ie )
	    {
	        System.out.print( decodeString( "" ) );
		}
		
		return null;
	}
	
	
	
	private static String decodeString(String s)
    {
        char ac[] = s.toCharArray();
        int i = 0;
        // each character is XORed with a five-value repeating key
        while(i < ac.length)
        {
            int xorConstant;
            switch(i % 5)
            {
                case 0:
                    xorConstant = 33;
					break;
				case 1:
                    xorConstant = 105;
					break;
				case 2:
                    xorConstant = 65;
					break;
				case 3:
                    xorConstant = 17;
					break;
                default:
					xorConstant = 12;
					break;
			}
			ac[i] = (char)(ac[i] ^ xorConstant);
			i++;
		}
		return new String(ac);
	}
}
