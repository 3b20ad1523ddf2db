/*
 * Copies an input stream into a buffer on a thread that the constructor starts at once; run reads
 * up to 300 bytes at a time into the buffer until the stream ends, ignores read errors, and always
 * marks the buffer at end.
 */
import java.io.InputStream;

class AudioStreamReader extends Thread 
{
    AudioStreamController source;
    InputStream input;
    AbstractBuffer buffer;
    public int bytesRead = 0;
    boolean finished = false;
    boolean ready = false;
    RPApplet applet;
    
    public AudioStreamReader(RPApplet applet, AudioStreamController source, InputStream input, AbstractBuffer buffer, boolean setReadyAtEnd) {
    	this.applet = applet;
		this.source = source;
		
		this.input = input;
		this.buffer = buffer;
		ready = setReadyAtEnd;
		
		start();
    }
    
    public void run() 
    {
		byte[] chunk = new byte[300];
		int n;
		buffer.reset();

	    Thread.currentThread().setPriority(Thread.currentThread().getPriority() + 1);

	    try {
	    	// Playing time is bytesPlayed*0.008/frameRate seconds, split into clock parts: 750000
	    	// bytes at frameRate 2 gives 3000 s, so 0 h 50 min 0 s.
	    	AppConfig.elapsedSeconds = AppConfig.bytesPlayed*0.008/AppConfig.frameRate;
	        AppConfig.secondsPart = (int) AppConfig.elapsedSeconds%60;
	        AppConfig.minutesPart = (int)(AppConfig.elapsedSeconds/60.0)%60;
	        AppConfig.hoursPart = (int)(AppConfig.elapsedSeconds/3600.0);
	    	
	    	n = input.read(chunk, 0, chunk.length);
			do 
			{
			    buffer.write(chunk, n);
		    	n = input.read(chunk, 0, chunk.length);
		    	Thread.yield();
			} while(n != -1);
		}	
		catch(Exception ie) {}
		finally 
		{
			buffer.setEOF();
		}
    }
}
