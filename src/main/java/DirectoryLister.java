/*
 * Lists, with elevated privileges, the entries of a directory whose names pass SuffixFilter. run()
 * always returns null and stores the names for getList, so callers read the result after run. A
 * missing target or a non-directory is logged and leaves the list unset.
 */
import java.io.File;
import java.security.PrivilegedAction;

class DirectoryLister implements PrivilegedAction
{

	private File target;

	private String[] names;

	private boolean success;
		
	public DirectoryLister(File target)
	{
		this.target = target;
	}
	
	public Object run() 
	{
		
		try
		{
			if (!target.exists())
			{
				System.out.println(decrypt("") + target.getName() + decrypt(""));
				success = false;
			}
			
			else if (!target.isDirectory())
			{
				System.out.println(decrypt("") + target.getName() + decrypt(""));
				success = false;
			}
			else
			{
				// Only names ending in AppConfig.fileExtension are kept; File.list gives null if
				// the directory cannot be read.
				names = target.list(new SuffixFilter());
				
			}
			
		}
		
		catch (Exception e)
		{
				System.out.println(decrypt("") + e);
				success = false;
		}
		return null;
	}

	/**
	 * Null before run, or when the target was missing, was not a directory, or failed.
	 */
	public String[] getList()
	{
		return names;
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
     				case 0: key = 125; break;
     				case 1: key = 107; break;
     				case 2: key = 101; break;
     				case 3: key = 69; break;
     				default: key = 18; break;
     			}
     			chars[i] = (char) (chars[i] ^ key);
     			i++;
     		}
     		return new String(chars); 
    	}
}
