import java.io.File;
import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

/**
 * Creates a File for a child path below an optional parent path as a
 * privileged action. An empty parent path yields null.
 */
class PrivilegedChildFileOpener implements PrivilegedExceptionAction {

	private final String parentPath;
	private final String childPath;
	private final RPApplet applet;

	PrivilegedChildFileOpener(final RPApplet applet,
			final String parent, final String child) {
		this.applet = applet;
		parentPath = parent;
		childPath = child;
	}

	@Override
	public Object run() throws FileNotFoundException {
			if (NativeAudio.controlFlag != 0 || parentPath != null ) {
				// A non-null but empty parent path yields null instead of a File.
				if (parentPath.length() == 0) {
					return null;
				} else {
					return new File(parentPath, childPath);
				}
			}
		// Reached only when the parent path is null and NativeAudio.controlFlag is zero.
		return new File(childPath);
	}
}
