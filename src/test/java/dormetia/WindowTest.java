/*
 * Starts the main window on the event thread, as Window.main does, and checks its jobs through the
 * components. Checks cover the file, what reaches the test server, the window bounds, the player
 * panels and the beamer's ranking. Panels are found by type, buttons by text and the beamer by its
 * title. closeWindows disposes every frame after each test, so beamer finds only the window the
 * current test opened.
 */
package dormetia;

import static dormetia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

/** The jobs of the main window and the beamer, started as Window.main starts them. */
public class WindowTest {

    private Window window;

    private void start() throws Exception {
        // invokeAndWait returns once the constructor is done, and by then the beamer window is
        // open as well.
        SwingUtilities.invokeAndWait(() -> window = new Window());
    }

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                f.dispose();
            }
        });
    }

    private JFrame beamer() {
        for (Frame f : Frame.getFrames()) {
            // The title ends in the session, which reset sets to "test".
            if (f.isShowing() && f.getTitle().equals("DormeTia - Beamer - test")) {
                return (JFrame) f;
            }
        }
        throw new AssertionError("no beamer window");
    }

    /** The player panels in grid order, row by row. */
    private List<ContestantPanel> panels() {
        List<ContestantPanel> panels = find(window, ContestantPanel.class);
        // Sorting by y and then by x puts the panels in reading order of the grid, whatever their
        // order in the container.
        panels.sort(Comparator.comparingInt((ContestantPanel p) -> p.getY()).thenComparingInt(p -> p.getX()));
        return panels;
    }

    private static JButton button(java.awt.Container c, String text) {
        for (JButton b : find(c, JButton.class)) {
            if (b.getText().equals(text)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static List<String> ranking(JFrame beamer) {
        List<String> texts = new ArrayList<>();
        // The total label comes first, then the ranking labels row by row in component order.
        for (JLabel l : find(beamer.getContentPane(), JLabel.class)) {
            texts.add(l.getText());
        }
        return texts;
    }

    @Test
    public void startLoadsTheFilePushesWhatTheServerLacksAndOpensBothWindows() throws Exception {
        // With serverLatest at 150, only the entries stamped 200 and 300 are expected to be
        // pushed, in file order and each ending in the separator; Anna's entry at 100 is not.
        reset("Anna#~!1#~!100", "Bert#~!0#~!200", "Anna#~!3#~!300");
        serverLatest = 150;
        SettingsHolder s = SettingsHolder.instance();
        // Stored before start, so both windows must open with these bounds.
        s.put("mainX", 10); s.put("mainY", 20); s.put("mainW", 1000); s.put("mainH", 700);
        s.put("beamerX", 30); s.put("beamerY", 40); s.put("beamerW", 500); s.put("beamerH", 400);
        start();

        assertEquals(List.of("Bert#~!0#~!200#~!", "Anna#~!3#~!300#~!"), pushed);
        assertEquals("DormeTia - Main - test", window.getTitle());
        assertBounds(new Rectangle(10, 20, 1000, 700), window);
        assertBounds(new Rectangle(30, 40, 500, 400), beamer());
        // Two players, and 3+0=3 beers.
        assertEquals("2 S\u00e4ufer haben bisher 3 Bier getrunken", labels(window.getContentPane()));
        List<ContestantPanel> panels = panels();
        assertEquals("Anna 3 Bier", labels(panels.get(0)));
        assertEquals("Bert 0 Bier", labels(panels.get(1)));
        assertEquals(panels.get(0).getY(), panels.get(1).getY());
        // button throws when no button has this text, so this checks that the session link is
        // shown.
        button(window, "http://www.tracker.example/session/test");

        assertEquals(List.of("2 S\u00e4ufer haben bisher 3 Bier getrunken", "1.", "Anna", "3", "2.", "Bert", "0"), ranking(beamer()));
    }

    @Test
    public void startWithAnEmptySuffIniAsksForTheSession() throws Exception {
        // The singleton is cleared so the next instance() reads the empty suff.ini and not the
        // session that reset put.
        reset();
        new File("suff.ini").createNewFile();
        Field instance = SettingsHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        assertEquals(List.of("Bitte gebe einen Namen der Session ein"), answering(() -> window = new Window(), "test"));
        assertEquals("DormeTia - Main - test", window.getTitle());
    }

    @Test
    public void newPlayerIsStoredPushedAndShown() throws Exception {
        reset();
        start();
        // The click runs inside answering because it opens the modal name dialog.
        List<String> messages = answering(() -> button(window, "Neuer Spieler").doClick(), "J\u00f6rg");

        assertEquals(List.of("Gebe einen Namen ein"), messages);
        List<String> lines = suffTxt();
        assertEquals(1, lines.size());
        // A new player starts with amount 0, followed by the time it was added.
        assertTrue(lines.get(0), lines.get(0).startsWith("J\u00f6rg#~!0#~!"));
        // The new entry is pushed even though serverLatest is Long.MAX_VALUE.
        assertEquals(List.of(lines.get(0) + "#~!"), pushed);
        assertEquals("J\u00f6rg 0 Bier", labels(panels().get(0)));
        assertEquals("1 S\u00e4ufer haben bisher 0 Bier getrunken", labels(window.getContentPane()));
        assertEquals(List.of("1 S\u00e4ufer haben bisher 0 Bier getrunken", "1.", "J\u00f6rg", "0"), ranking(beamer()));
    }

    @Test
    public void beerCountsRanksAgainAndMovesThePanels() throws Exception {
        reset("Anna#~!2#~!100", "Bert#~!1#~!100");
        start();
        ContestantPanel bert = panels().get(1);
        // Both clicks run in one event-thread task, and all updates are done by the time it
        // returns.
        SwingUtilities.invokeAndWait(() -> {
            button(bert, "+1 Bier").doClick();
            button(bert, "+1 Bier").doClick();
        });

        List<String> lines = suffTxt();
        assertTrue(lines.get(2), lines.get(2).startsWith("Bert#~!2#~!"));
        assertTrue(lines.get(3), lines.get(3).startsWith("Bert#~!3#~!"));
        assertEquals(List.of(lines.get(2) + "#~!", lines.get(3) + "#~!"), pushed);
        List<ContestantPanel> panels = panels();
        assertEquals("Bert 3 Bier", labels(panels.get(0)));
        assertEquals("Anna 2 Bier", labels(panels.get(1)));
        JProgressBar anna = find(panels.get(1), JProgressBar.class).get(0);
        // Bert now leads with 3, so Anna's bar is measured against 3 and stands at 2.
        assertEquals(3, anna.getMaximum());
        assertEquals(2, anna.getValue());
        assertEquals("2 S\u00e4ufer haben bisher 5 Bier getrunken", labels(window.getContentPane()));
        assertEquals(List.of("2 S\u00e4ufer haben bisher 5 Bier getrunken", "1.", "Bert", "3", "2.", "Anna", "2"), ranking(beamer()));
    }

    @Test
    public void panelsReflowToTheWindowWidth() throws Exception {
        // Five panels of preferred width 220 need at least 1100 pixels: less than 1700, more than
        // 1024.
        reset("A#~!0#~!1", "B#~!0#~!1", "C#~!0#~!1", "D#~!0#~!1", "E#~!0#~!1");
        start();
        resize(1700);
        assertEquals(1, panels().stream().map(p -> p.getY()).distinct().count());
        resize(1024);
        assertEquals(2, panels().stream().map(p -> p.getY()).distinct().count());
    }

    /** Without a window manager, X now and then leaves a new window at 0,0 (seen under Xvfb). */
    private static void assertBounds(Rectangle expected, java.awt.Window w) {
        assertEquals(expected.getSize(), w.getSize());
        Point at = w.getLocation();
        // The size must match exactly; only the location may fall back to 0,0.
        assertTrue(at.toString(), at.equals(expected.getLocation()) || at.equals(new Point()));
    }

    private void resize(int width) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            window.setSize(width, 700);
            window.validate();
        });
        // The empty task runs after any events that the resize queued, so the panels have moved
        // before the test reads them.
        SwingUtilities.invokeAndWait(() -> { });
    }
}
