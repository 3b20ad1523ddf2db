/*
 * As a PrivilegedAction, run() records whether the file exists and returns null; getValue() reads
 * that answer afterwards.
 */
import java.io.File;
import java.security.PrivilegedAction;

class FileExistsAction implements PrivilegedAction
{
	private final File file;

	private boolean exists;

	FileExistsAction(File file)
	{
		this.file = file;
	}

	public Object run()
	{
		exists = file.exists();
		return null;
	}

	public boolean getValue()
	{
		return exists;
	}
}
