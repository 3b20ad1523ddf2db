import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.security.PrivilegedAction;

/**
 * Lets the user choose a recording in a file dialog that opens in the
 * recordings folder. getPath() is the chosen folder relative to the
 * recordings folder ("" for the folder itself), getFilename() the chosen
 * name; both are "" when the dialog was cancelled.
 */
class FileChooserAction implements PrivilegedAction
{
	private final boolean save;

	private String path = "";

	private String filename = "";

	FileChooserAction(RPApplet applet, boolean save)
	{
		this.save = save;
	}

	public Object run()
	{
		File folder = new File(RPApplet.recordingsFolder());
		FileDialog dialog = new FileDialog((Frame) null, "", save ? FileDialog.SAVE : FileDialog.LOAD);
		dialog.setDirectory(folder.getAbsolutePath());
		dialog.setVisible(true);
		if (dialog.getFile() != null)
		{
			filename = dialog.getFile();
			path = folder.toURI().relativize(new File(dialog.getDirectory()).toURI()).getPath();
		}
		dialog.dispose();
		return null;
	}

	public String getPath()
	{
		return path;
	}

	public String getFilename()
	{
		return filename;
	}
}
