/*
 * Stand-in for the browser, its Java plug-in and the page. It loads RPApplet as
 * the plug-in does: an AppletStub with the name=value parameters given on its
 * command line, an AppletContext whose getApplet finds the page's applets by
 * their "name" parameter, and a Frame to show it in; then init() and start().
 * It reads the page's calls from standard input, one a line: "METHOD arg arg",
 * the words parted by one space each (two spaces give an empty argument;
 * missing trailing arguments are null), and invokes the applet's public method
 * of that name. At the end of input it calls stop() and destroy().
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletPage implements AppletStub, AppletContext
{
	final Applet applet;

	private final Hashtable parameters = new Hashtable();

	private final Frame frame = new Frame();

	private boolean active;

	public static void main(String[] args) throws IOException
	{
		AppletPage page = new AppletPage(new RPApplet(), args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
		{
			page.call(line);
		}
		page.leave();
	}

	AppletPage(Applet applet, String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			String[] parameter = args[i].split("=", 2);
			parameters.put(parameter[0], parameter[1]);
		}
		this.applet = applet;
		applet.setStub(this);
		frame.add(applet);
		applet.init();
		applet.start();
		active = true;
		frame.pack();
		frame.setVisible(true);
	}

	/** Passes one line of the page's calls to the applet. */
	void call(String line)
	{
		String[] words = line.split(" ", -1);
		Method[] methods = applet.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			if (!methods[i].getName().equals(words[0]))
			{
				continue;
			}
			Object[] args = new Object[methods[i].getParameterTypes().length];
			for (int k = 0; k < args.length && k + 1 < words.length; k++)
			{
				args[k] = words[k + 1];
			}
			try
			{
				Object result = methods[i].invoke(applet, args);
				if (methods[i].getReturnType() != void.class)
				{
					System.out.println(words[0] + " returned " + result);
				}
			}
			catch (InvocationTargetException e)
			{
				System.out.println(words[0] + " failed: " + e.getCause());
			}
			catch (Exception e)
			{
				System.out.println(words[0] + " failed: " + e);
			}
			return;
		}
		System.out.println("the applet has no method " + words[0]);
	}

	/** Leaves the page. */
	void leave()
	{
		active = false;
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	public boolean isActive()
	{
		return active;
	}

	public URL getDocumentBase()
	{
		return null;
	}

	public URL getCodeBase()
	{
		return null;
	}

	public String getParameter(String name)
	{
		return (String) parameters.get(name);
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
		applet.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url)
	{
		return null;
	}

	public Image getImage(URL url)
	{
		return null;
	}

	public Applet getApplet(String name)
	{
		return name.equals(getParameter("name")) ? applet : null;
	}

	public Enumeration getApplets()
	{
		Vector applets = new Vector();
		applets.addElement(applet);
		return applets.elements();
	}

	public void showDocument(URL url)
	{
	}

	public void showDocument(URL url, String target)
	{
	}

	public void showStatus(String status)
	{
	}

	public void setStream(String key, InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator getStreamKeys()
	{
		return null;
	}
}
