/*
 * Serves one client connection as a Runnable. It reads one request line and takes the path, filter
 * and size parameters from a GET query. It resolves the decoded path, checks that it lies under
 * topPath and that it exists, and then opens an ImageViewer on it. The reply is status 100, or
 * status 404 carrying the error text. The static viewer field is shared by every handler, so each
 * request hides the window left by the one before.
 */
package ch.torrivo.sybit.imageviewer.service;

import ch.torrivo.sybit.imageviewer.data.SettingsUtil;
import ch.torrivo.sybit.imageviewer.gui.ImageViewer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Handles one client request.
 * 
 */
public class ImageViewerClientHandler implements Runnable
{

	/**
	 * The handler owns this socket; run closes it when the request is done.
	 */
	private final Socket socket;

	/**
	 * Root directory that requested paths must stay under; null or empty lets any path through.
	 */
	private String topPath;

	/** Shared by all handlers, so each request hides the viewer of the one before. */
	private static ImageViewer imageViewer;

	public ImageViewerClientHandler(Socket socket, String topPath)
	{
		super();
		this.socket = socket;
		this.topPath = topPath;
	}

	public void run()
	{
		// The socket, and with it its streams, is closed at the end even when reading or answering
		// fails.
		try (socket)
		{
			BufferedOutputStream outputWriter = new BufferedOutputStream(socket.getOutputStream());
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Only the first line is read, so headers are ignored; the line is null when the
			// client closes before sending one.
			String input = inputReader.readLine();

			if (input != null)
			{
				try
				{
					handleRequest(input);
					sendMessage(outputWriter, 100, "");
				} catch (Throwable t)
				{
					t.printStackTrace();

					// An error without a message, such as a wrapped one, is answered with its name.
					sendMessage(outputWriter, 404, t.getMessage() != null ? t.getMessage() : t.toString());
				}
			} else
			{
				sendMessage(outputWriter, 404, "No input stream available");
			}
			outputWriter.flush();
			outputWriter.close();
			inputReader.close();
			socket.close();
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Every rejection is an exception whose message run sends back as the 404 body, e.g. "GET
	 * /view HTTP/1.0" gives "No parameters specified in the request".
	 */
	private void handleRequest(String input) throws Throwable
	{
		if (input == null)
		{
			throw new Exception("Incorrect format of the request");
		}

		else if (input.startsWith("GET "))
		{
			if (!input.endsWith(" HTTP/1.0") && !input.endsWith("HTTP/1.1"))
			{
				throw new Exception("Incorrect format of the request");
			}
			// Drops "GET " and the nine-character " HTTP/1.0" tail, e.g. "GET /v?path=a HTTP/1.0"
			// leaves "/v?path=a".
			String url = input.substring(4, input.length() - 9);
			url = url.trim();
			// A "?" as the last character counts as no parameters at all.
			if (url.contains("?") && url.indexOf("?") != url.length() - 1)
			{
				url = url.substring(url.indexOf("?") + 1);

				String[] parameters = url.split("&");

				String path = null;
				String filter = null;
				// The size used when the request gives none; every parameter is read, so a size
				// after path and filter is not missed.
				String defaultImageSize = SettingsUtil.localSystemDefaultScale;

				int i = 0;
				while (i < parameters.length)
				{

					// Empty values such as "path=" are skipped, and a later duplicate replaces an
					// earlier one.
					if (parameters[i].startsWith("path=") && parameters[i].length() > 5)
					{
						path = parameters[i].substring(5);
					}

					if (parameters[i].startsWith("filter=") && parameters[i].length() > 7)
					{
						filter = parameters[i].substring(7);
					}

					if (parameters[i].startsWith("size=") && parameters[i].length() > 5)
					{
						defaultImageSize = parameters[i].substring(5);
						try
						{
							// The parse only validates; the size travels on as the original text.
							Integer.parseInt(defaultImageSize);
						} catch (Throwable t)
						{
							throw new Exception("Default size of the image specified but is not positive integer");
						}
					}

					i++;
				}

				if (path == null)
				{
					throw new Exception("Directory or file not specified");
				}

				// Canonicalising after decoding resolves ".." and links before the containment
				// check, e.g. "%2Fdata%2F..%2Fetc" becomes "/etc".
				File file = new File(URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
				if (!isInsideTopPath(file))
				{
					throw new Exception("Permission denied");
				} else if (!file.exists())
				{
					throw new Exception("File Not Found");
				}

				String[] args = new String[2];
				args[0] = "-i";
				// The viewer gets the path as it appeared in the query, after "-i".
				args[1] = path;

				int mode = SettingsUtil.LocalSystem;

				// The previous window is only hidden before the shared reference moves to the new
				// one.
				if (imageViewer != null)
				{
					imageViewer.setVisible(false);
				}
				imageViewer = new ImageViewer(args, mode, defaultImageSize);
				imageViewer.setVisible(true);
				imageViewer.showLoading();
				imageViewer.loadImages(filter);

			} else
			{
				throw new Exception("No parameters specified in the request");
			}
		} else
		{
			throw new Exception("Only GET method is supported");
		}
	}

	/**
	 * Expects an already canonical file; adding the separator keeps "/data2" from counting as
	 * inside "/data".
	 */
	private boolean isInsideTopPath(File file) throws IOException
	{
		if (topPath == null || topPath.isEmpty())
		{
			return true;
		}
		String basePath = new File(topPath).getCanonicalFile().getPath();
		String filePath = file.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Writes "HTTP/1.0 <code> OK", a blank line and then the message in the platform charset; the
	 * caller flushes.
	 */
	private void sendMessage(BufferedOutputStream outputStream, int code, String message) throws IOException
	{
		outputStream.write(("HTTP/1.0 " + code + " OK\r\n" + "\r\n").getBytes());

		outputStream.write(message.getBytes());
	}

}
