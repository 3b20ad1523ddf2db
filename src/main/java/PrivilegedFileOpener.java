import java.io.File;
import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

/**
 * Creates a File for the given path as a privileged action.
 */
class PrivilegedFileOpener implements PrivilegedExceptionAction {
	private final String path;
	private final RPApplet applet;

	PrivilegedFileOpener(final RPApplet applet, final String path) {
		this.applet = applet;
		this.path = path;
	}

	@Override
	public Object run() throws FileNotFoundException {
			// Only builds an abstract path; constructing a File neither opens nor checks the file.
			return new File(path);
	}
}
