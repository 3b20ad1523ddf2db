/**
 * Calls one JavaScript function on the bridge's browser window with string arguments, off the
 * dispatch thread. It makes up to 20 attempts, the first at once and each later one after 200 ms;
 * any Throwable, a null window included, is logged and retried, and a final message is printed if
 * all fail.
 */
class ScriptCallThread extends Thread 
{
	private final RecordingScriptBridge owner;
	private final String methodName;
	private final String[] args;

	ScriptCallThread (RecordingScriptBridge owner, String methodName, String[] args) 
	{
		this.owner = owner;
		this.methodName = methodName;
		this.args = args;
  }
  
  public void run () 
  {
		boolean success = false;
		int i = 0;
		
		do
		{

			try 	
			  {
			  if(++i > 1) Thread.sleep(200);
			  RecordingScriptBridge.getJsWindow(owner).call(methodName, args);
			  success = true;
			  }
			catch(Throwable e)
			  {
			  e.printStackTrace();
			  System.out.println(decode("") + e);
			  System.out.println(decode("") + methodName + decode(""));
			  }
		}
		while(!success && i < 20);
		if(!success) System.out.println(decode("") + methodName);
	}

  /**
   * Same XOR scheme as the bridge, with keys 105, 44, 16, 40, 52 by index modulo 5.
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
					key = 105;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 16;
					break;
				case 3:
					key = 40;
					break;
				default:
					key = 52;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
  }
}
