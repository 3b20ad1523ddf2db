/*
 * Stand-in for the native audio library and its device. It plays no sound:
 * jStreamPlay takes a buffer's bytes at the recording's rate (AppConfig.bitRate
 * kbit/s), adds them to AppConfig.bytesPlayed, and ends at the buffer's end or
 * when its thread is interrupted. It never records.
 */
class NativeAudio
{
	static int branchFlag = 0;

	static int controlFlag = 0;

	AbstractBuffer outputBuffer;

	private volatile boolean playing;

	boolean isRec()
	{
		return false;
	}

	boolean isPlay()
	{
		return playing;
	}

	void jStreamPlay(AbstractBuffer buffer) throws InterruptedException
	{
		byte[] chunk = new byte[256];
		long played = 0;
		playing = true;
		try
		{
			int n;
			while ((n = buffer.read(chunk)) != -1)
			{
				played += n;
				AppConfig.bytesPlayed += n;
				Thread.sleep(n * 8L / AppConfig.bitRate);
			}
		}
		finally
		{
			playing = false;
			System.out.println("NativeAudio: played " + played + " bytes");
		}
	}
}
