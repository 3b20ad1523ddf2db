/*
 * Holds the state of one audio stream: the applet, the URL and connection, the input stream, the
 * AudioStreamReader and the buffer it fills. startPlay runs a StreamOpenAction through
 * AccessController.doPrivileged and passes this controller as both target and requester, so that
 * action fills in url, connection, inputStream, dataLine and player. The static accessors give
 * that action the private url and connection fields. stopPlay closes the reader's input stream and
 * then calls shutdown, which clears the references but leaves dataLine and url set.
 */
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;

class AudioStreamController
{
	private final boolean active = true;
	
	RPApplet applet;
	
	AudioStreamReader player;
	
	AbstractBuffer dataLine;
	
	NativeAudio nativeAudio;
	
	private URL url;
	
	private URLConnection connection;
	
	InputStream inputStream;
	
	public AudioStreamController(
	    RPApplet applet )
	{
		this.applet = applet;
		this.player = null;
	}
	
	
	
	public void shutdown()
	{
		inputStream = null;
		player = null;
		nativeAudio = null;
		applet = null;
		connection = null;
	}
	
	public AbstractBuffer getDataLine()
	{
		return dataLine;
	}
	
	public void setDataLine(
	    AbstractBuffer playbackStream )
	{
		this.dataLine = playbackStream;
	}
	
	/**
	 * The lock is held while the action runs, because doPrivileged runs it on this thread, so two
	 * startPlay calls on one controller cannot open streams at once.
	 */
	public synchronized void startPlay(
	    String url,
	    String file )
	{
        AccessController.doPrivileged(
            new StreamOpenAction(
                this,
                url,
                file,
                this ) );
	}
	
	public void stopPlay()
	{
        int disabled = NativeAudio.branchFlag;
        
        if( disabled == 0 )
        {
            if( player != null )
            {
                try
                {
                    InputStream in = player.input;
                    
                    if( in != null )
                    {
                        in.close();
                        
                        player.input = null;
                    }
                }
                catch( Exception ignored )
                {
                }
                
                player = null;
            }
        }
        
		// shutdown runs on every path, also when the flag is nonzero and the reader is left
		// untouched.
		shutdown();
	}
	
	/**
	 * Returns the stored value so that a caller can assign and use it in one expression.
	 */
	static URL setUrl( AudioStreamController ctrl, URL url )
    {
        ctrl.url = url;
        return ctrl.url;
    }
    
    static URLConnection setConnection( AudioStreamController ctrl, URLConnection conn )
    {
        ctrl.connection = conn;
        return ctrl.connection;
    }
    
    static URL getUrl( AudioStreamController ctrl )
    {
        return ctrl.url;
    }
    
    static URLConnection getConnection( AudioStreamController ctrl )
    {
        return ctrl.connection;
    }
}
