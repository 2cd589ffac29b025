/*
 * Serves the image viewer over a single ServerSocket and handles each connection inline, one at a
 * time. A request line carrying path, filter, size and newwindow parameters is parsed, and the
 * resolved path is checked against topPath. Then, on the AWT event thread, the tracked viewer is
 * closed unless newwindow is true, and a new viewer is shown before it loads its images. Every
 * request also installs a JVM-wide uncaught-exception handler that reports errors in the newest
 * viewer. The reply is status 100 on success or 404 with the error text.
 */
package ch.torrivo.sybit.imageviewer.service;

import ch.torrivo.sybit.imageviewer.data.SettingsUtil;
import ch.torrivo.sybit.imageviewer.gui.ImageViewer;

import java.awt.EventQueue;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

public class ImageViewerServer
{
	/**
	 * Bound in the constructor and accepted from in run.
	 */
	private ServerSocket serverSocket;

	/**
	 * Root that requested paths must stay under; null or empty allows all paths.
	 */
	private String topPath = null;

	/**
	 * Viewer that the next request without newwindow=true closes and replaces.
	 */
	private ImageViewer imageViewer;

	/**
	 * Creates new instance of ImageViewerServer.
	 */
	public ImageViewerServer(int port, String topPath) throws IOException
	{
		this.topPath = topPath;
		// Throws if the port cannot be bound, so a constructed server is already listening.
		serverSocket = new ServerSocket(port);
		System.out.println("Listening on port: " + port + " started");
	}

	/**
	 * Never returns normally; the next accept waits until the current request, including image
	 * loading, has finished. An I/O error outside the inner try ends the loop.
	 */
	public void run() throws IOException
	{
		while (true)
		{
			System.out.println("Waiting");
			Socket socket = serverSocket.accept();

			BufferedOutputStream outputWriter = new BufferedOutputStream(socket.getOutputStream());
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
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
			// Closing the buffered stream flushes the reply before the socket closes.
			outputWriter.close();

			inputReader.close();
			socket.close();

			System.out.println("Served");
		}
	}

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
			String url = input.substring(4, input.length() - 9);
			url = url.trim();
			if (url.contains("?") && url.indexOf("?") != url.length() - 1)
			{
				url = url.substring(url.indexOf("?") + 1);

				String[] parameters = url.split("&");

				String path = null;
				String filter = null;
				String defaultImageSize = null;
				String newWindow = null;

				int i = 0;
				// The loop stops once all four values are set, so the first occurrence of each
				// parameter wins.
				while (i < parameters.length && (path == null || filter == null || defaultImageSize == null || newWindow == null))
				{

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
							Integer.parseInt(defaultImageSize);
						} catch (Throwable t)
						{
							throw new Exception("Default size of the image specified but is not integer");
						}
					}

					if (parameters[i].startsWith("newwindow=") && parameters[i].length() > 10)
					{
						newWindow = parameters[i].substring(10);
						try
						{
							// Any value other than "true", in any letter case, reads as false,
							// e.g. newwindow=yes gives false.
							Boolean.parseBoolean(newWindow);
						} catch (Throwable t)
						{
							throw new Exception("New window parameter specified but is not boolean(true/false)");
						}
					}

					i++;
				}

				if (path == null)
				{
					throw new Exception("Directory or file not specified");
				}

				// From here on the decoded path is used for the check, the viewer arguments and
				// the title.
				path = URLDecoder.decode(path, "UTF-8");
				File file = new File(path).getCanonicalFile();
				if (!isInsideTopPath(file))
				{
					throw new Exception("Permission denied");
				} else if (!file.exists())
				{
					throw new Exception("File Not Found");
				}

				// Defaults are applied only after the path has passed its checks.
				if (defaultImageSize == null)
				{
					defaultImageSize = SettingsUtil.localSystemDefaultScale;
				}

				// set default value for newWindow
				if (newWindow == null)
				{
					newWindow = "false";
				}

				final int mode = SettingsUtil.LocalSystem;
				boolean useNewWindow = Boolean.parseBoolean(newWindow);

				String[] args = new String[2];
				args[0] = "-i";
				args[1] = path;

				// Unless a new window is requested, the tracked viewer is closed before it is
				// replaced, on the event thread like every other change to a window.
				if (!useNewWindow && imageViewer != null)
				{
					// invokeAndWait blocks this thread until the old viewer has been checked,
					// finished and disposed.
					EventQueue.invokeAndWait(new Runnable()
					{
						public void run()
						{
							imageViewer.checkBeforeExit();
							imageViewer.finish();
							imageViewer.dispose();
						}
					});
				}

				final ImageViewer usedImageViewer = new ImageViewer(args, mode, defaultImageSize);
				usedImageViewer.setTitle(usedImageViewer.getTitle() + " - " + path);

				// The handler is replaced on every request, so errors from any thread show in the
				// most recently created viewer.
				Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
				{

					@Override
					public void uncaughtException(Thread t, Throwable e)
					{
						usedImageViewer.showErrorDialog("Default handler", e, true);
						e.printStackTrace();
					}
				});

				// With newwindow=true and a tracked viewer already present, the new window stays
				// untracked, and later requests never close it.
				if (!useNewWindow || imageViewer == null)
				{
					imageViewer = usedImageViewer;
				}

				EventQueue.invokeAndWait(new Runnable()
				{
					public void run()
					{
						usedImageViewer.setVisible(true);
						usedImageViewer.showLoading();
					}
				});

				// Loading runs on the server thread, so the client gets its reply only after it
				// returns.
				usedImageViewer.loadImages(filter);

			} else if (!url.contains("favicon.ico"))
			{
				throw new Exception("No parameters specified in the request");
			}
		} else
		{
			throw new Exception("Only GET method is supported");
		}
	}

	private boolean isInsideTopPath(File file) throws IOException
	{
		if (topPath == null || topPath.isEmpty())
		{
			return true;
		}
		String basePath = new File(topPath).getCanonicalFile().getPath();
		String filePath = file.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// For example, with topPath "/data", "/data" and "/data/a.png" pass, while "/database"
		// fails.
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Writes the status line, a blank line and the message; closing the stream in run flushes it.
	 */
	private void sendMessage(BufferedOutputStream outputStream, int code, String message) throws IOException
	{
		outputStream.write(("HTTP/1.0 " + code + " OK\r\n" + "\r\n").getBytes());

		outputStream.write(message.getBytes());
	}
}
