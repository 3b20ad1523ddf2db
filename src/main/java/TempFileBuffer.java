import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A buffer kept in a temporary file: writeStream appends to it, readStream
 * reads it back. FileDeleter closes both and deletes the file.
 */
class TempFileBuffer extends AbstractBuffer
{
	final File file;

	FileOutputStream writeStream;

	FileInputStream readStream;

	TempFileBuffer()
	{
		try
		{
			file = File.createTempFile("recording", ".tmp");
			clear();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	void clear() throws IOException
	{
		if (readStream != null) readStream.close();
		if (writeStream != null) writeStream.close();
		writeStream = new FileOutputStream(file);
		readStream = new FileInputStream(file);
	}

	void store(byte[] data, int length) throws IOException
	{
		writeStream.write(data, 0, length);
	}

	int fetch(byte[] target) throws IOException
	{
		return Math.max(readStream.read(target), 0);
	}
}
