/*
 * Sends the entries of source.frames to the server in batches of Globals.batchSize, with one
 * request per batch. Each request holds fields joined by Globals.separator, any
 * Globals.extraFields entries and the client tag. After each request it reads a status line and
 * stops with Boolean true if the status's first token does not match. When every batch has been
 * accepted it sends one final request, reads one reply line and shows the reply's second token as
 * the applet status. The result is Boolean false on success and Boolean true on an exception or a
 * rejected batch.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.security.PrivilegedAction;
import java.util.Enumeration;

class PlaylistLoader implements PrivilegedAction
{
	private final RemoteSyncThread source;
	
	
	PlaylistLoader(
	    RemoteSyncThread remoteSyncThread )
	{
		this.source = remoteSyncThread;
	}
	
	
	
	public Object run()
	{
		// The flag is read once. Every later branch tests this copy, so a change to the flag
		// during the run has no effect.
		int disabled = NativeAudio.branchFlag;
		
        boolean failed = false;
        
        try
        {
            String requestData = "";
            
            String status = null;
            
            // With no entries the batch branch is skipped and only the final request is sent.
            int totalRequests = source.frames.size();
            
            int requestIndex = 0;
            
            int batchIndex = 0;
            
            System.out.println(
                decodeString( "" ) +
                totalRequests );
            
            DataInputStream dis;
            
            batchLoop:
            while( true )
            {
                if( requestIndex < totalRequests )
                {
                    // This runs only while requestIndex < totalRequests, so totalRequests is at
                    // least 1 and the division cannot be by zero.
                    int percentDone = 100 * requestIndex / totalRequests;
                    
                    System.out.println(
                        decodeString( "" ) +
                        percentDone );
                    
                    source.applet.setStatus( Globals.syncStatusKey, Globals.syncStatusText );
                    
                    source.applet.setProgressIndicator( percentDone );
                    
                    // When the flag is nonzero, no batch is sent and control falls through to the
                    // final request.
                    if( disabled == 0 )
                    {
                        // one request is sent for each batch of entries
                        requestData =
                            decodeString( "" ) + Globals.fieldPrefix + Globals.separator + 
                            decodeString( "" ) + Globals.separator +
                                Globals.separator +
                                (requestIndex == 0
                                     ? decodeString( "" )
                                     : decodeString( "" )
                                ) + Globals.separator +
                            decodeString( "" ) + Globals.fieldPrefix + Globals.separator +
                            decodeString( "" ) + Globals.separator +
                                Globals.separator +
                                Globals.syncValue + Globals.separator;
                        
                        // (totalRequests - 1) / batchSize is the index of the last batch. With 25
                        // entries and a batch size of 10 it is 24 / 10 = 2, so batches 0, 1 and 2
                        // are sent and only batch 2 gets the extra field.
                        if( batchIndex == ( totalRequests - 1 ) / Globals.batchSize )
                        {
                            // the last batch carries an extra field
                            System.out.println( decodeString( "" ) );
                            
                            requestData +=
                                decodeString( "" ) + Globals.fieldPrefix + Globals.separator +
                                decodeString( "" ) + Globals.separator +
                                    Globals.separator +
                                decodeString( "" ) + Globals.separator;
                        }
                        else
                        {
                            System.out.println( decodeString( "" ) + batchIndex );
                        }
                        
                        Enumeration keys = Globals.extraFields.keys();
                        
                        // Appends one field for each key of extraFields, in the order the
                        // enumeration gives. When the keys run out it appends the client tag field
                        // and leaves the loop.
                        do
                        {
                            if( keys.hasMoreElements() )
                            {
                                String key = (String) keys.nextElement();
                                
                                requestData +=
                                    decodeString( "" ) + Globals.fieldPrefix + Globals.separator + 
                                    decodeString( "" ) + 
                                        key +
                                        "" +
                                    Globals.separator +
                                        Globals.separator +
                                        Globals.extraFields.get( key ) +
                                    Globals.separator;
                                
                                if( disabled != 0 )
                                {
                                    break;
                                }
                                
                                continue;
                            }
                            
                            requestData +=
                                decodeString( "" ) + Globals.fieldPrefix + Globals.separator +
                                  decodeString( "" ) +
                                    "" +
                                    Globals.clientTag +
                                    "" +
                                Globals.separator +
                                    decodeString( "" ) + Globals.separator +
                                        Globals.separator;
                            
                            break;
                            
                        } while(true);
                        
                        // Batches hold batchSize entries except the last. With 25 entries and size
                        // 10 the counts are 10, 10 and 5.
                        int batchCount = Math.min(
                            totalRequests - requestIndex,
                                Globals.batchSize );
                        
                        // openStream receives the slice as a start index and a count. The true
                        // flag separates batch requests from the final request, which passes
                        // false.
                        dis =
                          new DataInputStream(
                              RemoteSyncThread.openStream(
                                  source,
                                  requestData,
                                      requestIndex,
                                      batchCount,
                                      null,
                                          true ) );
                        
                        batchIndex++;
                        
                        requestIndex += batchCount;
                        
                        // A missing status line becomes an empty string, so trim and tokenize
                        // never see null.
                        status = dis.readLine();
                        
                        if( status != null )
                        {
                            status = status.trim();
                        }
                        else
                        {
                            status = "";
                        }
                        
                        System.out.println(
                            decodeString( "" ) + status +
                            	"" );
                            
                        // available() reports only bytes that can be read without blocking, so
                        // lines that arrive later are not printed.
                        while( dis.available() > 0 )
                        {
                            String xResult = dis.readLine();
                            
                            System.out.println( xResult );
                            
                            if( disabled != 0 )
                                break batchLoop;
                        }
                        
                        String resultList[] = RemoteSyncThread.tokenize( source, status, "" );
                        
                        String action = resultList[ 0 ].trim();
                        
                        String message = null;
                        
                        // A status with no second token leaves message null, and the applet status
                        // is then left as it was.
                        try
                        {
                        	message = RemoteSyncThread.tokenize( source, status, "" )[ 1 ].trim();
                        }
                        catch( Throwable ignore )
                        {
                        }
                        
                        // The first token must match the expected reply. Otherwise the stream is
                        // closed and the method returns true at once, without sending the final
                        // request.
                        if( !action.equals( decodeString( "" ) ) )
                        {
                            dis.close();
                            dis = null;
                            
                            System.out.println( decodeString( "" ) + status );
                            
                            return new Boolean( true );
                        }
                        
                        dis.close();
                        
                        dis = null;
                        
                        if( message != null )
                        {
                            source.applet.setStatus( Globals.replyStatusKey, message );
                        }
                        
                        if( disabled == 0 )
                        {
                            // This loops back for the next batch. When requestIndex reaches
                            // totalRequests, the else branch leads to the final request.
                            continue;
                        }
                        
                        System.out.println( decodeString( "" ) );
                    }
				}
                else
                {
                    System.out.println( decodeString( "" ) );
                }
                
                // The final request covers no entries (start 0, count 0) and is sent once, after
                // every batch has been accepted or when there were none.
                String finalRequestData = decodeString( "" ) + Globals.fieldPrefix + Globals.separator;
                
                finalRequestData +=
                    decodeString( "" ) + Globals.separator +
                    Globals.separator +
                    decodeString( "" ) + Globals.separator;
                
                finalRequestData +=
                    decodeString( "" ) +
                    Globals.fieldPrefix +
                    Globals.separator +
                    decodeString( "" ) + Globals.separator +
                    Globals.separator +
                    decodeString( "" ) + Globals.separator;
                
                dis =
                    new DataInputStream(
                        RemoteSyncThread.openStream(
                            source,
                            finalRequestData,
                                0,
                                0,
                                null,
                                    false ) );
                
                // The loop always ends here after the final request, so dis holds the final reply
                // when it is read below.
                break;
            }
            
            // The final reply is read as one line through a reader, where batch replies were read
            // with DataInputStream.readLine.
            BufferedReader reader =
                new BufferedReader(
                    new InputStreamReader(
                        dis ) );
            
			String signature = reader.readLine();
			
			if( disabled == 0 )
			{
				if( signature != null )
				{
					signature = signature.trim();
				}
				else
				{
					signature = "";
				}
			}
			
			System.out.println( decodeString( "" ) + signature + "" );
			
			String sigArray[] = RemoteSyncThread.tokenize( source, signature, "" );
			
			sigArray[ 0 ].trim();
			
			String message = null;
			
			try
			{
				// As with the batch replies, a missing second token leaves message null and the
				// status unchanged.
				message = RemoteSyncThread.tokenize( source, signature, "" )[ 1 ].trim();
			}
			catch( Throwable t )
			{
			}
			
			dis.close();
            
			dis = null;
				
			if( message != null )
            {
				source.applet.setStatus( Globals.replyStatusKey, message );
			}
		}
		catch( Exception e )
		{
			// Any exception in the exchange, such as an I/O error or a token array that is too
			// short, ends the run with failed set to true.
			System.out.println( decodeString( "" ) + e );
			e.printStackTrace();
			
			failed = true;
		}
		
		return new Boolean( failed );
	}
	

	
	private static String decodeString( String s )
	{
		char ac[] = s.toCharArray();
		
		int i = 0;
		
		// each character is XORed with a five-value repeating key
		while( i < ac.length )
		{
			int xorConstant;
			
			switch( i % 5 )
			{
				case 0:
					xorConstant = 125;
					break;
				
				case 1:
					xorConstant = 17;
					break;
				
				case 2:
					xorConstant = 14;
					break;
				
				case 3:
					xorConstant = 34;
					break;
				
				default:
					xorConstant = 38;
					break;
			}
			
			ac[ i ] = (char) ( ac[ i ] ^ xorConstant );
			
			i++;
		}
		
		
		return new String( ac );
	}
}
