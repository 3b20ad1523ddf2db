import java.util.Arrays;

/**
 * The buffer of a stream: AudioStreamReader writes what the server sends,
 * the audio output plays it. It grows as needed, for a stream whose server
 * sends no length (-1) too.
 */
class PlaybackStream extends AbstractBuffer
{
	private final int offset;

	private byte[] data;

	private int length;

	private int position;

	/** offset: where playing starts; size: the stream's length, -1 when unknown. */
	PlaybackStream(StreamOpenAction source, int offset, int size)
	{
		this.offset = offset;
		data = new byte[Math.max(size, 0)];
	}

	void clear()
	{
		length = 0;
		position = offset;
	}

	void store(byte[] bytes, int count)
	{
		if (length + count > data.length)
		{
			data = Arrays.copyOf(data, Math.max(2 * data.length, length + count));
		}
		System.arraycopy(bytes, 0, data, length, count);
		length += count;
	}

	int fetch(byte[] target)
	{
		int n = Math.max(Math.min(target.length, length - position), 0);
		System.arraycopy(data, position, target, 0, n);
		position += n;
		return n;
	}
}
