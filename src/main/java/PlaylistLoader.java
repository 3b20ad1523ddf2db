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
		int disabled = NativeAudio.branchFlag;
		
        boolean autoBailWriteOutRecalc = false;
        
        try
        {
            String XMLTransationOutData = "";
            
            String status = null;
            
            int totalRequests = source.callback.size();
            
            int trIndex = 0;
            
            int transactionCode = 0;
            
            System.out.println(
                decodeString( "" ) +
                new Integer( totalRequests ) );
            
            DataInputStream dis;
            
            batchLoop:
            while( true )
            {
                if( trIndex < totalRequests )
                {
                    int percentDone = 100 * trIndex / totalRequests;
                    
                    System.out.println(
                        decodeString( "" ) +
                        new Integer( percentDone ) );
                    
                    source.applet.setStatus( Globals.syncStatusKey, Globals.syncStatusText );
                    
                    source.applet.setProgressIndicator( percentDone );
                    
                    if( disabled == 0 )
                    {
                        // one request is sent for each batch of entries
                        XMLTransationOutData =
                            decodeString( "" ) + Globals.fieldPrefix + Globals.separator + 
                            decodeString( "" ) + Globals.separator +
                                Globals.separator +
                                (trIndex == 0
                                     ? decodeString( "" )
                                     : decodeString( "" )
                                ) + Globals.separator +
                            decodeString( "" ) + Globals.fieldPrefix + Globals.separator +
                            decodeString( "" ) + Globals.separator +
                                Globals.separator +
                                Globals.syncValue + Globals.separator;
                        
                        if( transactionCode == ( totalRequests - 1 ) / Globals.batchSize )
                        {
                            // the last batch carries an extra field
                            System.out.println( decodeString( "" ) );
                            
                            XMLTransationOutData +=
                                decodeString( "" ) + Globals.fieldPrefix + Globals.separator +
                                decodeString( "" ) + Globals.separator +
                                    Globals.separator +
                                decodeString( "" ) + Globals.separator;
                        }
                        else
                        {
                            System.out.println( decodeString( "" ) + transactionCode );
                        }
                        
                        Enumeration Enum = Globals.extraFields.keys();
                        
                        do
                        {
                            if( Enum.hasMoreElements() )
                            {
                                String key = (String) Enum.nextElement();
                                
                                XMLTransationOutData +=
                                    decodeString( "" ) + Globals.fieldPrefix + Globals.separator + 
                                    decodeString( "" ) + 
                                        key +
                                        "" +
                                    Globals.separator +
                                        Globals.separator +
                                        (String) Globals.extraFields.get( key ) +
                                    Globals.separator;
                                
                                if( disabled != 0 )
                                {
                                    break;
                                }
                                
                                continue;
                            }
                            
                            XMLTransationOutData +=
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
                        
                        int k1 = 0;
                        
                        k1 = Math.min(
                            totalRequests - trIndex,
                                Globals.batchSize );
                        
                        BufferedReader XMLPlaylistReply = null;
                        
                        dis =
                          new DataInputStream(
                              RemoteSyncThread.openStream(
                                  source,
                                  XMLTransationOutData,
                                      trIndex,
                                      k1,
                                      null,
                                          true ) );
                        
                        XMLPlaylistReply =
                          new BufferedReader(
                              new InputStreamReader(
                                  dis ) );
                        
                        transactionCode++;
                        
                        trIndex += k1;
                        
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
                        
                        try
                        {
                        	message = RemoteSyncThread.tokenize( source, status, "" )[ 1 ].trim();
                        }
                        catch( Throwable ignore )
                        {
                        }
                        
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
                            continue;
                        }
                        
                        System.out.println( decodeString( "" ) );
                    }
				}
                else
                {
                    System.out.println( decodeString( "" ) );
                }
                
                String p1 = decodeString( "" ) + Globals.fieldPrefix + Globals.separator;
                
                p1 +=
                    decodeString( "" ) + Globals.separator +
                    Globals.separator +
                    decodeString( "" ) + Globals.separator;
                
                p1 +=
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
                            p1,
                                0,
                                0,
                                null,
                                    false ) );
                
                break;
            }
            
            BufferedReader rd2 =
                new BufferedReader(
                    new InputStreamReader(
                        dis ) );
            
			String signature = rd2.readLine();
			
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
		catch( Exception exception1 )
		{
			System.out.println( decodeString( "" ) + exception1 );
			exception1.printStackTrace();
			
			autoBailWriteOutRecalc = true;
		}
		
		return new Boolean( autoBailWriteOutRecalc );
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
