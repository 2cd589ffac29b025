/*
 * Starts the viewer once in daemon mode on a free port, waits until that port accepts connections,
 * and then drives it through raw HTTP request lines sent over plain sockets. Each test checks the
 * exact reply text and which ImageViewer windows are showing afterwards. startDaemon must finish
 * before any request, and the daemon is shared by every test. Windows are closed after each test,
 * so every test starts with no viewer showing.
 */
package ch.torrivo.sybit.imageviewer.service;

import static ch.torrivo.sybit.imageviewer.TestSupport.disposeAll;
import static ch.torrivo.sybit.imageviewer.TestSupport.onEdt;
import static ch.torrivo.sybit.imageviewer.TestSupport.waitUntil;
import static ch.torrivo.sybit.imageviewer.TestSupport.writeGrey;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.torrivo.sybit.imageviewer.gui.ImageViewer;

import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Daemon mode, started through main with -d -p, answering requests on this machine.
 */
public class DaemonTest
{
    /**
     * Set once by startDaemon and read by every request; all tests talk to the same daemon on this
     * port.
     */
    private static int port;

    /**
     * JUnit gives each test method its own fresh directory here.
     */
    @TempDir
    Path temp;

    @BeforeAll
    public static void startDaemon() throws Exception
    {
        // Binding to port 0 lets the system choose a free port. The socket is closed when this
        // block ends, so the daemon can then bind the same number.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        // main runs on its own thread so the test thread can go on. A throwable is only printed,
        // so a failed start shows up as the wait below never being met.
        Thread daemon = new Thread(() -> {
            try
            {
                ImageViewer.main(new String[] {"-d", "-p", String.valueOf(port)});
            } catch (Throwable t)
            {
                t.printStackTrace();
            }
        });
        // As a daemon thread it does not keep the JVM alive once the tests end.
        daemon.setDaemon(true);
        daemon.start();
        // A connection succeeds only once the daemon has bound the port, so connecting here is the
        // sign that it is ready.
        waitUntil("the daemon listens", () -> {
            try (Socket socket = new Socket("127.0.0.1", port))
            {
                return true;
            } catch (Exception e)
            {
                return false;
            }
        });
    }

    @AfterEach
    public void close() throws Exception
    {
        disposeAll();
    }

    /**
     * The blank line after the request line ends the header block, with no body. readAllBytes
     * returns only at end of stream, so this relies on the daemon closing the connection after its
     * answer.
     */
    private static String request(String line) throws Exception
    {
        try (Socket socket = new Socket("127.0.0.1", port))
        {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Window.getWindows can still list windows that are hidden or disposed, so only showing
     * viewers count. Callers run this on the event thread through onEdt.
     */
    private static List<ImageViewer> showingViewers()
    {
        List<ImageViewer> viewers = new ArrayList<ImageViewer>();
        for (Window window : Window.getWindows())
        {
            if (window instanceof ImageViewer && window.isShowing())
            {
                viewers.add((ImageViewer) window);
            }
        }
        return viewers;
    }

    @Test
    public void aRequestOpensAViewerOnTheFolderAndTheNextReplacesItUnlessNewWindow() throws Exception
    {
        // The space in the folder name makes the encoding matter: URLEncoder turns "my images"
        // into "my+images".
        Path folder = Files.createDirectories(temp.resolve("my images"));
        File blue = writeGrey(folder.resolve("blue_1.png").toFile(), 40, 20);
        writeGrey(folder.resolve("red_1.png").toFile(), 40, 20);
        String path = URLEncoder.encode(folder.toString(), StandardCharsets.UTF_8);

        // Success is answered with status 100 and no body. The upper-case filter BLUE is expected
        // to select blue_1.png and not red_1.png.
        assertEquals("HTTP/1.0 100 OK\r\n\r\n", request("GET /?path=" + path + "&filter=BLUE HTTP/1.1"));
        ImageViewer first = onEdt(() -> showingViewers().get(0));
        assertTrue(first.getTitle().endsWith(" - " + folder));
        // Images load after the reply, so the test polls instead of asserting at once.
        waitUntil("the matching image is loaded", () -> first.getImages().size() == 1);
        assertEquals(blue.getPath(), first.getImages().get(0).getPath());
        // With no size given, the scale is 75, and the 40-pixel-wide image is shown 30 wide (40 ×
        // 0.75).
        assertEquals("75", first.getImageScale());
        assertEquals(30, first.getImagePanel().width);

        // Without newwindow, the request reuses the viewer already showing. One viewer remains,
        // its scale becomes 50, and with no filter both images load.
        request("GET /?path=" + path + "&size=50 HTTP/1.1");
        List<ImageViewer> viewers = onEdt(() -> showingViewers());
        assertEquals(1, viewers.size());
        assertEquals("50", viewers.get(0).getImageScale());
        waitUntil("both images are loaded", () -> viewers.get(0).getImages().size() == 2);

        // newwindow=true opens a second viewer next to the first instead of replacing it.
        request("GET /?path=" + path + "&newwindow=true HTTP/1.1");
        assertEquals(2, (int) onEdt(() -> showingViewers().size()));
    }

    @Test
    public void badRequestsAreAnsweredWithTheReason() throws Exception
    {
        String missing = URLEncoder.encode(temp.resolve("missing").toString(), StandardCharsets.UTF_8);
        // Each row pairs a request line with the reason the daemon is expected to send after a 404
        // header. The POST row uses a valid path, so only the method is at fault.
        String[][] answers = {
                {"GET /?filter=a HTTP/1.1", "Directory or file not specified"},
                {"GET /?path=" + missing + " HTTP/1.1", "File Not Found"},
                {"GET /?path=" + temp + "&size=abc HTTP/1.1", "Default size of the image specified but is not integer"},
                {"POST /?path=" + temp + " HTTP/1.1", "Only GET method is supported"},
                {"GET / HTTP/1.1", "No parameters specified in the request"}};
        for (String[] answer : answers)
        {
            // The request line is passed as the failure message, so a failing assertion names its
            // row.
            assertEquals("HTTP/1.0 404 OK\r\n\r\n" + answer[1], request(answer[0]), answer[0]);
        }
    }
}
