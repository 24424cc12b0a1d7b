/*
 * Shows the ranking and the totals in a second window with large text, and rebuilds both from the
 * DataHolder each time it is notified. The constructor registers the frame as an observer and
 * builds the components. It then takes its title and bounds from SettingsHolder, fills the view
 * once and shows it. Closing the window goes through close, which writes the bounds back into the
 * settings that the constructor reads on the next start.
 */
package dormetia;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Zweites Fenster fuer den Beamer: die Rangliste in grosser Schrift und die Summen.
 */
public class BeamerView extends ContentFrame {

    private Window window;
    private DataHolder data;

    public BeamerView(Window window, DataHolder data) {
        this.window = window;
        this.data = data;
        data.addObserver(this);
        initComponents();
        SettingsHolder s = SettingsHolder.instance();
        setTitle("DormeTia - Beamer - " + s.getString("session"));
        // The bounds come from the same four keys that close stores, so the beamer reopens where
        // it was last left.
        setBounds(s.getInt("beamerX", 0), s.getInt("beamerY", 0), s.getInt("beamerW", 800), s.getInt("beamerH", 600));
        // Observers only hear about later changes, so the data already loaded is drawn here once.
        contentChanged();
        setVisible(true);
    }

    /**
     * Stores the beamer's bounds, then lets the main window save suff.ini and end the program.
     */
    public void close() {
        SettingsHolder s = SettingsHolder.instance();
        Rectangle r = getBounds();
        s.put("beamerX", r.x);
        s.put("beamerY", r.y);
        s.put("beamerW", r.width);
        s.put("beamerH", r.height);
        // The bounds must be put before this call, because the main window saves the settings as
        // part of closing.
        window.close();
    }

    @Override
    public void contentChanged() {
        // For example, two players with three beers in total give "2 Säufer haben bisher 3 Bier
        // getrunken".
        totalLabel.setText(data.getNumPlayers() + " S\u00e4ufer haben bisher " + data.getNumConsumed() + " Bier getrunken");
        // The ranking is rebuilt from scratch on every change, three labels per contestant, one
        // for each grid column.
        rankingPanel.removeAll();
        // The list order is taken as the rank, so index 0 is shown as "1.".
        ArrayList<Contestant> c = data.getAllContestants();
        for (int i = 0; i < c.size(); i++) {
            rankingPanel.add(rankLabel((i + 1) + ".", SwingConstants.RIGHT));
            rankingPanel.add(rankLabel(c.get(i).latest.person, SwingConstants.LEFT));
            rankingPanel.add(rankLabel(String.valueOf(c.get(i).latest.amount), SwingConstants.RIGHT));
        }
        // Children were removed and added, so the grid has to be laid out and painted again to
        // show them.
        rankingPanel.revalidate();
        rankingPanel.repaint();
    }

    /**
     * The ranking is rebuilt as a whole by contentChanged.
     */
    @Override
    public void contentAdded(String name) {
    }

    private JLabel rankLabel(String text, int alignment) {
        JLabel l = new JLabel(text, alignment);
        l.setFont(new Font("Cambria", Font.BOLD, 36));
        return l;
    }

    private void initComponents() {
        totalLabel = new JLabel();
        // Zero rows lets the grid grow to as many rows as there are contestants, always three
        // columns wide.
        rankingPanel = new JPanel(new GridLayout(0, 3, 30, 10));

        // The frame is not simply hidden; the listener routes the close button through close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        totalLabel.setFont(new Font("Cambria", Font.PLAIN, 28));
        totalLabel.setHorizontalAlignment(SwingConstants.CENTER);

        JPanel top = new JPanel(new BorderLayout());
        // In the north slot of a BorderLayout the rows keep their preferred height instead of
        // stretching to fill the scroll pane.
        top.add(rankingPanel, BorderLayout.NORTH);
        getContentPane().add(totalLabel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(top), BorderLayout.CENTER);
    }

    /**
     * These stay null until initComponents runs, which is why the constructor calls it before
     * contentChanged.
     */
    private JPanel rankingPanel;
    private JLabel totalLabel;
}
