/*
 * Looks up one system property with elevated rights and returns it. There is no default value, so
 * an unset property gives null.
 */
import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

class PropertyReadAction implements PrivilegedExceptionAction
{
	public Object run() throws FileNotFoundException
	{
		return System.getProperty( decodeString( "" ) );
	}
	
	
	
	/**
	 * Character i is XORed with the key value for i % 5. For example, index 4 takes the default
	 * case, 125. The output has the same length as the input, and applying the routine again
	 * restores it.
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
                    xorConstant = 88;
					break;
				case 1:
                    xorConstant = 113;
					break;
				case 2:
                    xorConstant = 84;
					break;
				case 3:
                    xorConstant = 26;
					break;
                default:
					xorConstant = 125;
					break;
			}
			ac[i] = (char) (ac[i] ^ xorConstant);
			i++;
		}
        return new String(ac);
    }
}
