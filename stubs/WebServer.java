/*
 * Stand-in for the applet's web server, on 127.0.0.1: "java WebServer FOLDER PORT".
 * GET answers the named file of FOLDER with its Content-Length, 404 when it has
 * none. POST takes an upload as RemoteSyncThread.openStream and PlaylistLoader
 * write it: form parts, each after a line that ends in the boundary of the
 * Content-Type; the last part holds a line with the recording's name, a line
 * with its type, a blank line, then the frames of a batch, up to the closing
 * boundary. The frames of each batch are added in order to the file of that
 * name in FOLDER; the request without a name that ends an upload closes the
 * files, so that the next upload of a name writes it anew. Each request is
 * answered with a status line: the word PlaylistLoader takes for success when
 * the frames were stored, else a word of failure.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class WebServer implements HttpHandler
{
	// the word PlaylistLoader compares a reply's status with: a hidden string, empty here
	static final String SUCCESS = "";

	private final File folder;

	private final Set open = new HashSet();

	WebServer(File folder)
	{
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Serves folder at port of 127.0.0.1; port 0 takes a free one. */
	static HttpServer start(File folder, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new WebServer(folder));
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		if (exchange.getRequestMethod().equals("POST"))
		{
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
			byte[] reply = (store(type.substring(type.indexOf("boundary=") + 9), body) + "\r\n").getBytes("ISO-8859-1");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
		}
		else
		{
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (!file.isFile())
			{
				exchange.sendResponseHeaders(404, -1);
			}
			else
			{
				exchange.sendResponseHeaders(200, file.length());
				Files.copy(file.toPath(), exchange.getResponseBody());
			}
		}
		exchange.close();
	}

	/** Stores the frames of an upload's body; returns the reply's status line. */
	private String store(String boundary, String body)
	{
		String closing = "\r\n--" + boundary + "--\r\n";
		int part = body.lastIndexOf(boundary + "\r\n", body.length() - closing.length());
		if (!body.endsWith(closing) || part < 0)
		{
			return "MALFORMED";
		}
		String[] lines = body.substring(part + boundary.length() + 2, body.length() - closing.length()).split("\r\n", 4);
		if (lines.length < 4 || lines[2].length() > 0)
		{
			return "MALFORMED";
		}
		if (lines[0].length() == 0)
		{
			open.clear();
			return SUCCESS;
		}
		try
		{
			OutputStream out = new FileOutputStream(new File(folder, new File(lines[0]).getName()), !open.add(lines[0]));
			out.write(lines[3].getBytes("ISO-8859-1"));
			out.close();
			return SUCCESS;
		}
		catch (IOException e)
		{
			return "FAILED " + e;
		}
	}
}
