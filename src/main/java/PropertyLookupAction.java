/*
 * Reads one system property inside a privileged action and returns its value, which is null if the
 * property is unset.
 */
import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

class PropertyLookupAction implements PrivilegedExceptionAction
{
	public Object run() throws FileNotFoundException
	{
		return System.getProperty( decodeString( "" ) );
	}
	
	
	
	/**
	 * The key repeats every five characters. Index 8 falls in case 3 and uses 52. XOR applied
	 * twice with the same key restores the text, so this one routine serves both ways.
	 */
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
                    xorConstant = 47;
					break;
				case 1:
                    xorConstant = 123;
					break;
				case 2:
                    xorConstant = 92;
					break;
				case 3:
                    xorConstant = 52;
					break;
                default:
					xorConstant = 21;
					break;
			}
			ac[i] = (char) (ac[i] ^ xorConstant);
			i++;
		}
        return new String(ac);
	}
}
