/*
 * Reads a file with elevated privileges in one of two modes. Mode 0 joins its text lines into a
 * String, and mode 1 loads its raw bytes. run() returns the result for the chosen mode and also
 * keeps it for getContent and getContentBytes. On a missing file or an I/O error, the byte result
 * is a one-element array that holds an AppConfig error code.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PrivilegedAction;

class FileContentReader implements PrivilegedAction
{
	private File file;

	private String content;

	/**
	 * Starts with one element so that an error code can be stored in slot 0 even when no real
	 * buffer was allocated.
	 */
	private byte[] contentBytes = new byte[1];
	
	private byte mode = 0;

	public FileContentReader(File file)
	{
		this.file = file;
	}

	public FileContentReader(File file, byte mode)
	{
		this.file = file;
		this.mode = mode;
	}
	public Object run()
	{
		content = "";

		try
		{
			if (mode == 1)
			{
				long length = file.length();
				FileInputStream fis = new FileInputStream(file);
				// The array is sized from the length read before opening, and the int cast limits
				// it to int range.
				contentBytes = new byte[(int) length];
				fis.read(contentBytes);
				fis.close();
			}
			else
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line;

				while ((line = reader.readLine()) != null)
				{
					// Lines are joined without separators, so the line breaks are lost; for
					// example, lines "ab" and "cd" give "abcd".
					content = content + line;
				}
				reader.close();
			}
		}
		catch (FileNotFoundException e)
		{
            		System.out.println(decrypt("") + e);

			contentBytes[0] = (byte) AppConfig.errFileNotFound;
		}
		catch (IOException e)
		{
            		System.out.println(decrypt("") + e);

			contentBytes[0] = (byte) AppConfig.errIo;
		}

		if (mode == 0)
		{
			return content;
		}
		else
		{
			return contentBytes;
		}
	}

	public String getContent()
	{
		return content;
	}

	public byte[] getContentBytes()
	{
		return contentBytes;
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
             case 0: key = 26; break;
             case 1: key = 111; break;
             case 2: key = 38; break;
             case 3: key = 83; break;
             default: key = 3; break;
           }
           chars[i] = (char) (chars[i] ^ key);
           i++;
         }
         return new String(chars);
       }

}
