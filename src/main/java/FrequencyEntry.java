/**
 * Holds three int values, btr, freqNum and time, set by the constructor and read through getters,
 * plus its owning AppConfig.
 */
class FrequencyEntry
	{
		int freqNum;

		int time;

		int btr;
	
		private final AppConfig owner;	
		
		public FrequencyEntry(AppConfig owner, int btr, int freqNum, int time)
		{
			this.owner = owner;
			this.freqNum = freqNum;
			this.btr = btr;
			this.time = time;
		}
		
		public int getFreqNum()
		{	
			return freqNum;
		}
		
		public int getTime()
		{	
			return time;
		}
		
		public int getBtr()
		{
			return btr;
		}
	}
