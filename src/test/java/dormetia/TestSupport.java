/*
 * Gives the tests one local HTTP server, started when TestSupport is first used. The program's
 * plain-HTTP requests reach it because the JVM's proxy settings point at it. get.php answers with
 * serverLatest, and put.php records into pushed each data field whose MD5 matches its check and
 * whose session is "test". reset puts suff.txt, suff.ini, the session and both of these fields
 * into a known state before each test. answering drives the program's modal dialogs from the test
 * thread, and find and labels read the Swing component tree.
 */
package dormetia;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shared by the tests: a sync server of their own, reached through the JVM's proxy settings, the
 * files in the scratch working directory, and answers to the program's dialogs.
 */
class TestSupport {

    /** What get.php answers as the server's newest timestamp. */
    static volatile long serverLatest = Long.MAX_VALUE;
    /** The data of every put.php request whose check matched. */
    static final List<String> pushed = Collections.synchronizedList(new ArrayList<>());

    static {
        try {
            // Port 0 lets the system pick a free port, which is read back when the proxy port is
            // set.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // reset sets this to Long.MAX_VALUE, so no stored timestamp is newer than what the
            // server reports unless a test lowers it.
            server.createContext("/sufftrack/get.php", ex -> answer(ex, serverLatest + "\n"));
            server.createContext("/sufftrack/put.php", ex -> {
                Map<String, String> form = new HashMap<>();
                // The body is a form of key=value pairs joined by "&"; only the values are
                // URL-decoded, and limit 2 keeps any "=" inside a value.
                for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
                // A bad check or another session is still answered "ok" but not recorded, so the
                // test sees it as a missing push.
                if (md5(form.get("data")).equals(form.get("check")) && "test".equals(form.get("session"))) {
                    pushed.add(form.get("data"));
                }
                answer(ex, "ok\n");
            });
            server.start();
            // HTTP connections without their own proxy are sent to this server whatever host the
            // URL names.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(com.sun.net.httpserver.HttpExchange ex, String body) throws IOException {
        ex.sendResponseHeaders(200, body.length());
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Gives the digest as lowercase hex, which is the form compared against the check field.
     */
    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts from a suff.txt holding these lines, no suff.ini, and the session "test". */
    static void reset(String... lines) throws IOException {
        // Files.write puts each line on its own line, and with no lines it leaves suff.txt empty.
        new File("suff.ini").delete();
        Files.write(new File("suff.txt").toPath(), List.of(lines));
        // The session is put into the SettingsHolder instance that already exists, so the program
        // finds "test" without asking for it.
        SettingsHolder.instance().put("session", "test");
        serverLatest = Long.MAX_VALUE;
        pushed.clear();
    }

    static List<String> suffTxt() throws IOException {
        return Files.readAllLines(new File("suff.txt").toPath(), Charset.defaultCharset());
    }

    /**
     * Runs the action on the event thread and answers the dialogs it opens, in order: the text
     * for an input dialog, null for Cancel. Returns the messages the dialogs showed.
     */
    static List<String> answering(Runnable action, String... answers) throws Exception {
        // The countdown sits in finally, so the await below also ends when the action throws.
        CountDownLatch done = new CountDownLatch(1);
        // invokeLater, not invokeAndWait: a modal dialog would block this thread, which has to
        // stay free to answer it.
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        List<String> messages = new ArrayList<>();
        List<JOptionPane> answered = new ArrayList<>();
        for (String answer : answers) {
            JOptionPane pane = null;
            // Polls up to 500 times, 10 ms apart, for a showing dialog whose pane has not been
            // answered yet. Panes already answered are skipped because their dialogs may still be
            // showing while they close.
            for (int i = 0; i < 500 && pane == null; i++) {
                Thread.sleep(10);
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        for (JOptionPane p : find(w, JOptionPane.class)) {
                            if (!answered.contains(p)) {
                                pane = p;
                            }
                        }
                    }
                }
            }
            assertTrue("no dialog for " + answer, pane != null);
            answered.add(pane);
            messages.add(String.valueOf(pane.getMessage()));
            JOptionPane p = pane;
            // Setting the value closes the option pane's dialog; CANCEL_OPTION makes an input
            // dialog return null. A message dialog takes no input, so for it only the value is
            // set.
            SwingUtilities.invokeAndWait(() -> {
                if (answer != null && p.getWantsInput()) {
                    p.setInputValue(answer);
                }
                p.setValue(answer == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
            });
        }
        // If the action opens a dialog that got no answer, it stays blocked and this fails after
        // 10 seconds.
        assertTrue("action did not end", done.await(10, TimeUnit.SECONDS));
        return messages;
    }

    /**
     * Searches depth-first, so a container appears before the components inside it.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /** The texts of the labels directly in c, joined by blanks, as a reader sees them in a row. */
    static String labels(Container c) {
        StringBuilder s = new StringBuilder();
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) {
                s.append(s.length() == 0 ? "" : " ").append(((JLabel) child).getText());
            }
        }
        return s.toString();
    }
}
