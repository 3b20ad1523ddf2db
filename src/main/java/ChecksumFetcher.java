import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.PrivilegedAction;

	class ChecksumFetcher implements PrivilegedAction
	{
		private final String url;

		private final short[] expected;
            	ChecksumFetcher(String url, short[] expected)
		{
		    this.url = url;
		    this.expected = expected;
		}

		public Object run() 
		{

			int length = 20;
			int expected_size = length * 2;
			int got = 0;
			String response = null;

			try
			{
			    // Open a connection to retrieve the checksum from
			    URL url = new URL(this.url);
			    URLConnection connection = url.openConnection();
			    connection.setDoInput(true);
			    connection.setDoOutput(false);
			    connection.setUseCaches(false);

			    BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
			    byte[] buffer = new byte[expected_size];
			    int total = 0;

			    // Be polite: if the checksum isn't available immediately, wait
			    //  for the stream to become available...
			    int i = 0;
			    int t = 20;
			    while ((total < expected_size) && (i < t))
			    {
			        int av = in.available();
			        if (av > 0)
			        {
			            total += in.read(buffer, total, Math.min(av, expected_size - total));
			        }

			        i++;
			        if (total != expected_size)
			        {
			            Thread.sleep(200); // Wait 200ms before re-inspecting the stream
			        }
			    }

			    in.close();

			    boolean response_invalid = (total < expected_size);
			    response = (response_invalid) ? null : new String(buffer, decrypt(""));
			}
			catch (Exception e)
			{
                 		 e.printStackTrace();
			}

			// If we weren't able to retrieve a valid checksum, return 0
			if (response == null)
			{
				return new Integer(0);
			}

			// Compare each hex byte of the retrieved checksum against the
			//  expected values
			for (int i = 0; i < response.length(); i += 2)
			{
				short b_in = Integer.valueOf(response.substring(i, i+2), 16).shortValue();
				if (b_in == expected[i / 2])
				{
					got++;
				}
			}

			return new Integer(got);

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
             				case 0: key = 10; break;
             				case 1: key = 78; break;
             				case 2: key = 111; break;
             				case 3: key = 70; break;
             				default: key = 29; break;
             			}
             			chars[i] = (char) (chars[i] ^ key);
             			i++;
             		}
             		return new String(chars); 
        	}

	}
