import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Bytes that one thread writes and another plays: read waits for data and
 * ends (-1) once setEOF was called and all was read.
 */
abstract class AbstractBuffer
{
	private boolean eof;

	/** Empties the buffer. */
	abstract void clear() throws IOException;

	/** Appends length bytes of data. */
	abstract void store(byte[] data, int length) throws IOException;

	/** Moves up to target.length unread bytes into target; 0 when none is there yet. */
	abstract int fetch(byte[] target) throws IOException;

	public synchronized void reset()
	{
		eof = false;
		try
		{
			clear();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void write(byte[] data, int length)
	{
		try
		{
			store(data, length);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		notifyAll();
	}

	public synchronized void setEOF()
	{
		eof = true;
		notifyAll();
	}

	public synchronized int read(byte[] target) throws InterruptedException
	{
		try
		{
			int n;
			while ((n = fetch(target)) == 0 && !eof)
			{
				wait();
			}
			return n == 0 ? -1 : n;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
