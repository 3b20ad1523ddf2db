/*
 * Forwards recorder events (status, reports, timer text, names, file names, open and record
 * confirmations, input level) to the page. When AppConfig.mode is 2 the targets are public methods
 * of another applet found by reflection; otherwise they are JavaScript functions on the browser
 * window reached through JSObject. Each event goes through queueCall into a Hashtable keyed by
 * Method or function name. The bridge's own thread, started at the end of the constructor, drains
 * that table, invoking methods itself and handing script calls to ScriptCallThread.
 */
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import netscape.javascript.JSObject;

class RecordingScriptBridge extends Thread 
{
    //Attributes
    private Hashtable pendingCalls;
    /**
     * Browser window from JSObject.getWindow; stays null if all 20 tries fail, and
     * ScriptCallThread reads it through getJsWindow.
     */
    private JSObject jsWindow;
    private Object applet;					// applet whose methods are called when mode is 2
    private Object helperApplet;			// helper applet called in applet mode without direct mode
    /**
     * Resolved by name from the other applet in the constructor; each stays null when no public
     * method matches, and its event method then drops the call.
     */
    private Method statusMethod;
    private Method reportMethod;
    private Method timerMethod;
    private Method nameMethod;
    private Method filenameMethod;
    private Method confirmOpenMethod;
    private Method confirmRecordMethod;
    private Method recordLevelMethod;
    private Method helperLevelMethod;
    /**
     * Fed directly by setRecordLevel when AppConfig.levelEnabled is set, bypassing the queue.
     */
    private RecordingLevelIndicatorVimas levelIndicator;

    //Flags
    volatile boolean running;
    /**
     * True while run is dispatching; queueCall polls it so nothing is added between enumerating
     * the keys and clearing the table.
     */
    private volatile boolean busy;
    
    //Incoming status info
    private int statusNum;
    private String statusStr;
    
    //Standard/Accessor methods
    public int getStatusNum() 
    {
    	return statusNum;
    }
    
    public String getStatusStr() 
    {
    	return statusStr;
    }
    
    /**
     * Stores the latest status for the getters before forwarding it. Mode 2 passes number then
     * text, while the script path passes text then number.
     */
    public synchronized void setStatus_RP(int newNum, String newString) 
    {
        statusNum = newNum;
        statusStr = newString;
    	// mode 2: calls go to the applet's methods by reflection
    	if (AppConfig.mode == 2) {
    		if (statusMethod == null) return;
    		String[] args = {String.valueOf(newNum), newString};
          	queueCall(statusMethod, args);
    	} else {
    		String[] args = {newString, String.valueOf(newNum)};
    		queueCall(decode(""), args);
    	}
    }
    
    public void report_RP(int newNum, String newString) 
    {
    	if (AppConfig.mode == 2) {
    		if (reportMethod == null) return;
    		String[] args = {String.valueOf(newNum), newString}; 
            queueCall(reportMethod, args);
    	} else {
    		String[] args = {newString, String.valueOf(newNum)};
    		queueCall(decode(""), args);
    	}
    }
    
    /**
     * setTimer_RP drops a call whose text equals this, so only changed timer text is forwarded.
     */
    private String previousTime = "";
    
    public void setTimer_RP(String time) 
    {
		if (time.equals(previousTime)) return;
		previousTime = time;

    	if (AppConfig.mode == 2) {
    		if (timerMethod == null) return;
    		String[] args = {time};
            queueCall(timerMethod, args);
    	} else {
    		String[] args = {time};
        	queueCall(decode(""), args);
    	}
    }
    
    public void confirmRecord(int position, String newString) 
    {
    	if (AppConfig.mode == 2) {
    		if (confirmRecordMethod == null) return;
    		String[] args = {String.valueOf(position), newString};
            queueCall(confirmRecordMethod, args);
    	} else {
    	 	String[] args = {newString, String.valueOf(position)};
    	 	queueCall(decode(""), args);
    	}
    }
    
    public void confirmOpen(int position, String newString) 
    {
    	if (AppConfig.mode == 2) {
    		if (confirmOpenMethod == null) return;
    		String[] args = {String.valueOf(position), newString};
            queueCall(confirmOpenMethod, args);
    	} else {
    	 	String[] args = {newString, String.valueOf(position)};
    	 	queueCall(decode(""), args);
    	}
    }

    public void setFilename(String newString) 
    {
        if (AppConfig.mode == 2) {
        	if (filenameMethod == null) return;
        	String[] args = {newString};
            queueCall(filenameMethod, args);
    	} else {
    		String[] args = {newString};
    		queueCall(decode(""), args);
    	}
    }

    public void addName(String newString) 
    {
        if (AppConfig.mode == 2) {
        	if (nameMethod == null) return;
        	String[] args = {newString};
            queueCall(nameMethod, args);
    	} else {
    		String[] args = {newString};
    		queueCall(decode(""), args);
    	}
    }
    
    public void setRecordLevel(int level) 
    {
    	// With the local indicator enabled the level is shown in the applet only and no call is
    	// queued.
    	if (AppConfig.levelEnabled) {levelIndicator.setIndicatorValue(level); return;}
    	
    	if (AppConfig.mode == 2) {
    		if (recordLevelMethod == null) return;
    		Object[] args = {String.valueOf(level)};
            queueCall(recordLevelMethod, args);
    	} else {
    		String[] args = {String.valueOf(level)};
    		queueCall(decode(""), args);
    	}

    	// Also pass the level to the helper applet in applet mode without direct mode
    	if (AppConfig.appletMode && !AppConfig.directMode) {
	        if (helperLevelMethod == null) return;
	        Object[] args = {new Integer(level)};
	        queueCall(helperLevelMethod, args);
        }
    }
    
    /**
     * Reports only whether the other applet was found; always false outside mode 2, where the
     * applet field is never set.
     */
    public boolean isInterfaceAlive()
    {
		if (applet != null) return true;
		return false;
    }
    
    //Constructor
    public RecordingScriptBridge (RPApplet rpa) 
    {
        // Construction blocks while targets are looked up: each lookup loop makes up to 20 tries
        // with 500 ms pauses, so a missing target costs about ten seconds before the thread
        // starts.
        running = true;
        pendingCalls = new Hashtable();
        statusNum = 0;
        statusStr = "";
		
		 levelIndicator = rpa.getLevelIndicator();
                
		// Get a handle on the helper applet in applet mode without direct mode
		if (AppConfig.appletMode && !AppConfig.directMode) {
			try {
				int retries = 0;
				do {
					System.out.println(decode(""));
					// A null result means the applet is not loaded yet, so the loop sleeps and
					// asks again.
					helperApplet = rpa.getAppletContext().getApplet(decode(""));
					if (helperApplet == null ) Thread.sleep(500);
					retries++;
				} while (helperApplet == null && retries < 20);
				if (helperApplet == null) {
				System.out.println(decode(""));
				}
			}
			catch (InterruptedException e) {e.printStackTrace();}
			
			if (helperApplet != null) {
				try
				{
					Method[] appletMethods = helperApplet.getClass().getMethods();
	            	for(int i = 0; i < appletMethods.length; i++)
	            	{
	            		if (appletMethods[i].getName().equals(decode(""))) {
	            			helperLevelMethod = appletMethods[i];
	            			break;
	            		}
	            	}
	            }
	            catch(Exception e)
	            {
	                System.out.println(decode("") + e);
	            }
			}
		}
		
        if (AppConfig.mode != 2) {
        
	        int retries = 0;
			
			do {
				try {
					// Reset before each try so a failed getWindow leaves null and the loop
					// repeats; the first try has no pause.
					jsWindow = null;
		   		    if (retries > 0) Thread.sleep(500);
		        	jsWindow = JSObject.getWindow(rpa);
		        } catch ( Throwable e ) {
		        	System.out.println(decode(""));
		            e.printStackTrace();
		        }
	        	retries++;
	        } while (jsWindow == null && retries < 20);
	        if (jsWindow == null) {
	        	System.out.println(decode(""));
	        }
		} else {
			try {
				int retries = 0;
				do {
					System.out.println(decode(""));
					applet = rpa.getAppletContext().getApplet(decode(""));
					if (applet == null ) Thread.sleep(500);
					retries++;
				} while (applet == null && retries < 20);
				if (applet == null) {
				System.out.println(decode(""));
				}
			}
			catch (InterruptedException e) {e.printStackTrace();}
			
			if (applet != null) {
				try
				{
					// Every public method, inherited ones included, is checked against each
					// decoded name; for an overloaded name the later method in the list replaces
					// the earlier one.
					Method[] appletMethods = applet.getClass().getMethods();
	            	for(int i = 0; i < appletMethods.length; i++)
	            	{
	            		if (appletMethods[i].getName().equals(decode("")))
	            			statusMethod = appletMethods[i];
	            		else if (appletMethods[i].getName().equals(decode("")))
	            			reportMethod = appletMethods[i];
	            		else if (appletMethods[i].getName().equals(decode("")))
	            			recordLevelMethod = appletMethods[i];
	            		else if (appletMethods[i].getName().equals(decode("")))
	            			timerMethod = appletMethods[i];
	            		else if (appletMethods[i].getName().equals(decode("")))
	            			nameMethod = appletMethods[i];
	            		else if (appletMethods[i].getName().equals(decode("")))
	            			filenameMethod = appletMethods[i];
	            		else if (appletMethods[i].getName().equals(decode("")))
	            			confirmOpenMethod = appletMethods[i];
	            		else if (appletMethods[i].getName().equals(decode("")))
	            			confirmRecordMethod = appletMethods[i];
	            	}
	            }
	            catch(Exception e)
	            {
	                System.out.println(decode("") + e);
	            }
			}
		}

        start();
    }
    
    //Thread methods
    private void queueCall(Object call, Object args) 
    {
		//While the queue is being worked off or holds a call of that name, wait for it; then queue the call
        if (busy || pendingCalls.containsKey(call)) 
        {
   	        int times = 0;
            do 
            {
	            times++;
	            try 
	            {
	            	if (times > 0) Thread.sleep(100);
	            }            	
	            catch ( InterruptedException ie ) {}
            } while (busy || pendingCalls.containsKey(call));
        }
        // Hashtable.put replaces any value under the same key, so the wait above holds a repeated
        // call until the earlier one is dispatched and the table cleared; the caller's thread
        // polls every 100 ms meanwhile.
        pendingCalls.put(call, args);
    }
    
	public void shutdown() 
	{
        //Stop the bridge once the calls already queued are handed on
        running = false;
    }

    public void run () 
    {
    	// Keeps draining after shutdown clears running and ends only once the table is empty.
    	while (running || pendingCalls.size() > 0) 
        {
    		//Wait for pending calls
            if (pendingCalls.size() == 0) 
            {
	            try 
	            {
	            	Thread.sleep(100);
	            } catch ( InterruptedException ie ) 
             	{
             	}
	            continue;
            }
            // Set before enumerating so queueCall holds new calls until the clear below; a call
            // added mid-drain could otherwise be cleared undispatched.
            busy = true;
            
            Enumeration keys = pendingCalls.keys();
            while (keys.hasMoreElements()) 
            {
            	if (AppConfig.mode == 2) {
	            	Method nextMethod = (Method) keys.nextElement();
	                Object[] args = (Object[]) pendingCalls.get(nextMethod);
	                try
	                {
	                	// Outside applet mode, or in direct mode, every method goes to the other
	                	// applet; otherwise the method with the decoded name goes to the helper
	                	// applet and the rest to the other applet.
	                	if (!AppConfig.appletMode || AppConfig.directMode)
	                		nextMethod.invoke(applet, args);
	                	else if (nextMethod.getName().equals(decode("")))
	                		nextMethod.invoke(helperApplet, args);
	                	else
	                		nextMethod.invoke(applet, args);
	                }
	                catch(Exception e)
	                {
	                	System.out.println(decode("") + nextMethod.toString() + decode("") + e);
	                }
            	} else {
            		Object nextKey = keys.nextElement();
            		// A key whose class string matches the decoded text is cast to Method and
            		// invoked only on the helper applet in applet mode without direct mode;
            		// otherwise it is dropped when the table is cleared.
            		if (nextKey.getClass().toString().equals(decode(""))) {
            			// Queued methods are only called on the helper applet
            			if (AppConfig.appletMode && !AppConfig.directMode) {
	                		Method method = (Method) nextKey;
	                		Object[] args = (Object[]) pendingCalls.get(method);
	                		if (helperApplet != null) {
		                		try
				                {
		                			method.invoke(helperApplet, args);
				                }
				                catch(Exception e)
				                {
				                	System.out.println(decode(""));
				                }
	                		}
            			}
            		} else {
	            		// String keys are script function names; each call gets its own
	            		// ScriptCallThread so a slow or retrying call does not hold up the rest of
	            		// the table.
	            		String nextString = (String) nextKey;
	                    String[] args = (String[]) pendingCalls.get(nextString);
	                    // Each script call runs on its own thread
	              	  try 
	              	  {
	    	              new ScriptCallThread(this, nextString, args).start();
	              	  } catch ( Exception e ) 
	              	  {
	    	          	  System.out.println(decode("") + e);
						  busy = false;
	                  }
            		}
            	}
            }
            
            pendingCalls.clear();
            busy = false;
        }
    }

    static JSObject getJsWindow(RecordingScriptBridge bridge)
    {
    	return bridge.jsWindow;
    }

    /**
     * Each char is XORed with a key picked by its index modulo 5 (78, 67, 9, 11, 32), so indexes 0
     * and 5 use 78 and index 6 uses 67; applying it twice returns the input.
     */
    private static String decode(String s)
    {
    	char[] chars = s.toCharArray();
    	for (int i = 0; i < chars.length; i++)
    	{
    		int key;
    		switch (i % 5)
    		{
    			case 0:
    				key = 78;
    				break;
    			case 1:
    				key = 67;
    				break;
    			case 2:
    				key = 9;
    				break;
    			case 3:
    				key = 11;
    				break;
    			default:
    				key = 32;
    				break;
    		}
    		chars[i] = (char) (chars[i] ^ key);
    	}
    	return new String(chars);
    }
}
