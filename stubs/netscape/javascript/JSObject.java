/*
 * Stand-in for the page's window as the browser's Java plug-in hands it to an
 * applet: a call prints the function's name and its arguments on one line, so
 * that a reader sees what the page received.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject
{
	public static JSObject getWindow(Applet applet)
	{
		return new JSObject();
	}

	public Object call(String function, Object[] args)
	{
		System.out.println("page received " + function + Arrays.toString(args));
		return null;
	}
}
