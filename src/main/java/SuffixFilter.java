/*
 * Accepts a filename only when it ends with AppConfig.fileExtension, compared case-sensitively.
 */
import java.io.File;
import java.io.FilenameFilter;

class SuffixFilter implements FilenameFilter
{
	public boolean accept(File directory, String filename)
	{
		return filename.endsWith(AppConfig.fileExtension);
	}
}
