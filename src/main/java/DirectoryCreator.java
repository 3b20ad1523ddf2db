/*
 * Ensures a directory exists with elevated privileges. run() logs whether it already existed or
 * was created with its parents, then returns a Boolean for whether the path is a directory
 * afterward. Any exception is logged and gives false.
 */
import java.io.File;
import java.security.PrivilegedAction;

class DirectoryCreator implements PrivilegedAction
{

	private File directory;

	private boolean created;
	
	public DirectoryCreator(File directory)
	{
		this.directory = directory;
	}
	
	public Object run()
	{
		boolean result = false;
		try
		{
			if (directory.exists())
			{
				System.out.println(decrypt("") + directory.getName() + decrypt(""));
			}
			else
			{
			   // The return value of mkdirs is ignored because the isDirectory check below decides
			   // the result; missing parent directories are created too.
			   directory.mkdirs();
			   System.out.println(decrypt("") + directory.getName() + decrypt(""));
			}
			
			// Testing isDirectory rather than exists means a plain file already at this path
			// yields false.
			result = directory.isDirectory();
		}
		catch (Exception e)
		{
           		System.out.println(decrypt("") + e);
			result = false;
		}
         	return new Boolean(result);
	}

        // Decodes an obfuscated string with a repeating five-value XOR key
        private static String decrypt(String e) {
                char[] chars = e.toCharArray();
                int i = 0;
                while (i < chars.length)
                {
                        int key;
                        switch (i % 5)
                        {
                                case 0: key = 57; break;
                                case 1: key = 71; break;
                                case 2: key = 106; break;
                                case 3: key = 113; break;
                                default: key = 21; break;
                        }
                        chars[i] = (char) (chars[i] ^ key);
                        i++;
                }
                return new String(chars);
        }
}
