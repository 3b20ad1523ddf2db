/*
 * Deletes the file at a stored path with elevated privileges. It first closes the read and write
 * streams held by the given TempFileBuffer, so that those handles do not keep the file open. run()
 * returns the Boolean from File.delete, which is true only if the file was actually removed.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivilegedExceptionAction;

class FileDeleter implements PrivilegedExceptionAction
   {
       private final TempFileBuffer buffer;

       private final String path;

        FileDeleter(TempFileBuffer buffer, String path)
        {
            this.buffer = buffer;
            this.path = path;
        }

        public Object run() throws FileNotFoundException {
            // Each stream is closed only if it is non-null, and a failed close is only logged, so
            // the delete below is still attempted.
            try
            {
                // Close any open streams before deleting the file
                if (buffer.readStream != null)
                {
                    buffer.readStream.close();
                }
                if (buffer.writeStream != null)
                {
                    buffer.writeStream.close();
                }
            }
            catch (IOException e)
            {
                System.out.println(decrypt(""));
            }

            // The deletion uses the path given to the constructor, not anything recorded in the
            // buffer.
            File file = new File(path);
            // delete reports failure by returning false rather than by throwing, for example when
            // the file is missing or cannot be removed.
            boolean result = file.delete();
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
                   case 0: key = 65; break;
                   case 1: key = 34; break;
                   case 2: key = 46; break;
                   case 3: key = 98; break;
                   default: key = 43; break;
               }
               chars[i] = (char) (chars[i] ^ key);
               i++;
           }
           return new String(chars);
        }
    }
