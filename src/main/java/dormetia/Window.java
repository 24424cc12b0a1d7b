/*
 * Main window that lists every contestant as a panel in a wrapping grid and shows running totals.
 * The constructor registers the window as observer of a DataHolder, builds the components, asks
 * for a session name until one is stored, restores the window bounds, loads the data and creates
 * one ContestantPanel per contestant. contentChanged refreshes the totals and moves all panels
 * into rows, and runs on every resize. contentAdded only creates and registers the panel, which
 * gets its place when contentChanged next runs. close saves the bounds and exits, and the
 * new-session button erases the session and starts the jar again as a new process.
 */
package dormetia;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Visuelle Oberflaeche der Anwendung. Beinhaltet alle Komponenten, um die
 * Eingaben fuer die einzelnen Saeufer zu ermoeglichen.
 *
 */
public class Window extends ContentFrame {

    /**
     * Source of contestants, totals and the current maximum; this window is registered on it as an
     * observer.
     */
    private DataHolder data = new DataHolder();
    /**
     * Panels keyed by person name. The constructor uses contestant.latest.person and contentAdded
     * uses the given name, while contentChanged looks up by latest.person, so both keys must be
     * the same string.
     */
    private HashMap<String, ContestantPanel> contestantPanels = new HashMap<>();
    /**
     * Grid cell size taken from the first panel that is created; every panel is placed as if it
     * had this size, and it stays 0 until a panel exists.
     */
    int widthOfContestant;
    int heightOfContestant;
    /**
     * Created only at the end of the constructor, after the window is visible; the closing
     * listener calls close on it.
     */
    private BeamerView beamer;

    /**
     * Konstruktor des Fensters.
     */
    public Window() {
        // Registered before anything else so that later data changes reach this window's
        // callbacks.
        data.addObserver(this);
        initComponents();
        SettingsHolder s = SettingsHolder.instance();
        // Repeats until a session name is stored; cancelling the dialog ends the program. A name
        // kept from an earlier run skips the dialog.
        while (s.getString("session") == null) {
            String def = "Session";
            String session = JOptionPane.showInputDialog(null, "Bitte gebe einen Namen der Session ein", def);
            if (session == null) {
                System.exit(0);
            }
            session = session.trim();
            // Blank input and the unchanged default are both rejected, so "  Party " is stored as
            // "Party" but "Session" asks again.
            if (session.isEmpty() || session.equals(def)) {
                JOptionPane.showMessageDialog(null, "Bitte gebe einen Namen ein.", "Leer", JOptionPane.ERROR_MESSAGE);
            } else {
                s.put("session", session);
            }
        }
        // Restores the bounds saved by close; the first run falls back to 0,0 and 1024 by 800.
        // This overrides the size chosen by pack.
        setBounds(s.getInt("mainX", 0), s.getInt("mainY", 0), s.getInt("mainW", 1024), s.getInt("mainH", 800));

        data.loadData();
        int m = data.getMax();
        // Every panel gets the same current maximum. The first panel's size becomes the cell size
        // used by contentChanged.
        for (Contestant contestant : data.getAllContestants()) {
            ContestantPanel p = new ContestantPanel(contestant, this);
            p.setCurrentMax(m);
            contestantPanels.put(contestant.latest.person, p);
            testPanel.add(p);
            if (widthOfContestant == 0) {
                widthOfContestant = p.getSize().width;
                heightOfContestant = p.getSize().height;
            }
        }
        // A resize changes the width of the scroll area, so the number of panels per row is
        // computed again.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                contentChanged();
            }
        });
        // With DO_NOTHING_ON_CLOSE set in initComponents, this listener is all that runs when the
        // window is closed, and it only closes the beamer.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                beamer.close();
            }
        });
        // Places the loaded panels and fills in the counters before the window is shown.
        contentChanged();
        setTitle("DormeTia - Main - " + s.getString("session"));
        // The link button shows the session's address; clicking it opens this text in the browser.
        linkLabel.setText("http://www.tracker.example/session/" + s.getString("session"));
        setVisible(true);
        beamer = new BeamerView(this, data);
    }
    
    /**
     * Stores the current bounds under the keys the constructor reads, writes the settings out,
     * then ends the program.
     */
    public void close(){
        SettingsHolder s = SettingsHolder.instance();
        Rectangle r = getBounds();
        s.put("mainX", r.x);
        s.put("mainY", r.y);
        s.put("mainW", r.width);
        s.put("mainH", r.height);
        s.save();
        System.exit(0);
    }

    @Override
    public void contentChanged() {
        // The maximum is read once and passed to every panel, so all panels compare against the
        // same value.
        int m = data.getMax();
        NumConsumedLabel.setText(String.valueOf(data.getNumConsumed()));
        NumContestantLabel.setText(String.valueOf(data.getNumPlayers()));
        ContestantsArea.repaint();

        int counter = 0;
        int spacing = 20;
        // Adding one spacing to the width accounts for the last column, which has no gap after it.
        // With a 1000 pixel area, 200 pixel panels and a spacing of 20: 1020 / 220 gives 4 panels
        // per row.
        int spaceX = ContestantsArea.getSize().width + spacing;
        int numPerLine = spaceX / (widthOfContestant + spacing);
        for (Contestant c : data.getAllContestants()) {
            ContestantPanel p = contestantPanels.get(c.latest.person);
            p.setCurrentMax(m);

            // Column is counter % numPerLine and row is counter / numPerLine. With 4 per row, the
            // sixth panel (counter 5) lands in column 1, row 1, at left 220 and top
            // heightOfContestant + 20.
            int l = (widthOfContestant + spacing) * (counter % numPerLine);
            int t = (heightOfContestant + spacing) * (counter / numPerLine);

            p.moveTo(l, t);
            counter++;
        }
        // Rows are rounded up, so 7 panels at 4 per row give 2 rows. The preferred width is then
        // 4*200 + 3*20 = 860, with no gap after the last row or column.
        int numLines = (int) Math.ceil((double) counter / numPerLine);
        // The grown preferred size is what lets the scroll pane scroll when the rows are taller
        // than the view.
        testPanel.setPreferredSize(new Dimension(
                numPerLine * widthOfContestant + (numPerLine - 1) * spacing,
                numLines * heightOfContestant + (numLines - 1) * spacing));

    }

    /**
     * Erzeugt und ordnet alle Komponenten des Fensters an.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        AddContestantButton = new JButton();
        jSeparator1 = new JSeparator();
        ContestantsArea = new JScrollPane();
        ContestantPanelContainer = new JPanel();
        testPanel = new JPanel();
        jLabel1 = new JLabel();
        NumContestantLabel = new JLabel();
        NumConsumedLabel = new JLabel();
        jLabel4 = new JLabel();
        linkLabel = new JButton();
        jButton1 = new JButton();

        // Closing is left to the listener added in the constructor.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        AddContestantButton.setFont(new Font("Cambria", Font.PLAIN, 14));
        AddContestantButton.setText("Neuer Spieler");
        AddContestantButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                AddContestantButtonActionPerformed(evt);
            }
        });

        ContestantPanelContainer.setBackground(new Color(204, 204, 204));

        // testPanel's layout holds only a gap that may grow from 0, with a preferred size of 1045
        // by 621. Panels are positioned by moveTo from contentChanged, which also replaces this
        // preferred size.
        GroupLayout testPanelLayout = new GroupLayout(testPanel);
        testPanel.setLayout(testPanelLayout);
        testPanelLayout.setHorizontalGroup(
            testPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 1045, Short.MAX_VALUE));
        testPanelLayout.setVerticalGroup(
            testPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 621, Short.MAX_VALUE));

        GroupLayout ContestantPanelContainerLayout = new GroupLayout(ContestantPanelContainer);
        ContestantPanelContainer.setLayout(ContestantPanelContainerLayout);
        // The grey container puts container gaps around testPanel and lets it stretch in both
        // directions.
        ContestantPanelContainerLayout.setHorizontalGroup(
            ContestantPanelContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(ContestantPanelContainerLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(testPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        ContestantPanelContainerLayout.setVerticalGroup(
            ContestantPanelContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(ContestantPanelContainerLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(testPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The scroll pane scrolls the grey container, which in turn holds testPanel.
        ContestantsArea.setViewportView(ContestantPanelContainer);

        jLabel1.setFont(new Font("Cambria", Font.PLAIN, 14));
        jLabel1.setText("S\u00e4ufer haben bisher");

        NumContestantLabel.setFont(new Font("Cambria", Font.BOLD, 14));
        NumContestantLabel.setForeground(new Color(102, 102, 102));
        // Placeholder text; contentChanged replaces it with the real count.
        NumContestantLabel.setText("99");

        NumConsumedLabel.setFont(new Font("Cambria", Font.BOLD, 14));
        NumConsumedLabel.setForeground(new Color(102, 102, 102));
        // Placeholder text; contentChanged replaces it with the real count.
        NumConsumedLabel.setText("999");

        jLabel4.setFont(new Font("Cambria", Font.PLAIN, 14));
        jLabel4.setText("Bier getrunken");

        linkLabel.setFont(new Font("Cambria", Font.PLAIN, 14));
        // Placeholder text; the constructor replaces it with the session address.
        linkLabel.setText("jButton1");
        linkLabel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                linkLabelActionPerformed(evt);
            }
        });

        jButton1.setFont(new Font("Cambria", Font.PLAIN, 14));
        jButton1.setText("Neue Session");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // The top row holds the two buttons and the link on the left. A flexible gap pushes the
        // counters and their labels to the right edge, and the separator and scroll area span the
        // full width below.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(ContestantsArea)
                    .addComponent(jSeparator1)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(AddContestantButton)
                        .addGap(18, 18, 18)
                        .addComponent(jButton1)
                        .addGap(18, 18, 18)
                        .addComponent(linkLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(NumContestantLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(NumConsumedLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel4)))
                .addContainerGap())
        );
        // The top row is aligned on the text baseline, the separator is fixed at 10 pixels high,
        // and the scroll area takes the remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(AddContestantButton)
                    .addComponent(jLabel1)
                    .addComponent(NumContestantLabel)
                    .addComponent(NumConsumedLabel)
                    .addComponent(jLabel4)
                    .addComponent(linkLabel)
                    .addComponent(jButton1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ContestantsArea)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Legt fuer einen neu hinzugekommenen Saeufer ein Panel an.
     *
     * @param name
     */
    @Override
    public void contentAdded(String name) {
        // The size is set from the preferred size so it is known at once; the first panel created
        // here can also set the grid cell size.
        ContestantPanel p = new ContestantPanel(data.contestant(name), this);
        p.setSize(p.getPreferredSize());

        if (widthOfContestant == 0) {
            widthOfContestant = p.getSize().width;
            heightOfContestant = p.getSize().height;
        }
        contestantPanels.put(name, p);
        testPanel.add(p);
    }

    private void AddContestantButtonActionPerformed(ActionEvent evt) {
       data.addContestant(this);
    }

    private void linkLabelActionPerformed(ActionEvent evt) {
        // Where Desktop is not supported, the click does nothing. The text after "http:" still
        // starts with "//" and is passed as the scheme-specific part.
        if (Desktop.isDesktopSupported()) {
            try {
                // Opens the button's own text, which the constructor sets to the session address.
                // This constructor quotes what a URI may not hold, so "Party 12" gives Party%2012.
                // Failures are only logged.
                Desktop.getDesktop().browse(new URI("http", linkLabel.getText().substring("http:".length()), null));
            } catch (URISyntaxException | IOException ex) {
                Logger.getLogger(Window.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Erases the session, waits 200 ms, shows the jar's file name, starts the jar in a new java
     * process, then exits this one.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        //neue session starten       
        try {
            data.ereaseSession();
            Thread.sleep(200);
            // The location is the code source of this class, which the launch below treats as a
            // jar file.
            URL location = Window.class.getProtectionDomain().getCodeSource().getLocation();
            String s = location.getFile();
            // The jar's full path starts it again whatever the working directory is.
            String jar = new File(location.toURI()).getPath();
            // The message keeps only the file name after the last "/" and decodes URL escapes, so
            // "Suff%20Tracker.jar" becomes "Suff Tracker.jar". A "+" also decodes to a space.
            s = s.substring(s.lastIndexOf("/") + 1);
            s=URLDecoder.decode(s,"UTF-8");
            JOptionPane.showMessageDialog(this, s);
            // The command runs "java" as found by the operating system, as a separate process that
            // keeps running after this one exits.
            Runtime.getRuntime().exec(new String[]{"java", "-jar", jar});
            
        } catch (InterruptedException | IOException | URISyntaxException ex) {
            // Errors are only shown in a dialog; the program still exits afterwards.
            JOptionPane.showMessageDialog(this, ex.getLocalizedMessage());
        }
        // Reached on success and after an error, so this process always ends here.
        System.exit(0);

    }

    /**
     * Main Methode, setzt das Look and Feel des Systems und startet danach
     * das eigentliche Programm.
     *
     * @param args
     */
    public static void main(String args[]) {
        // Uses the platform look and feel; if it cannot be set, the exception is ignored and
        // Swing's default stays in place.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        }

        /* Create and display the form */
        new Window();
    }

    private JButton AddContestantButton;
    private JPanel ContestantPanelContainer;
    private JScrollPane ContestantsArea;
    private JLabel NumConsumedLabel;
    private JLabel NumContestantLabel;
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel4;
    private JSeparator jSeparator1;
    private JButton linkLabel;
    /**
     * Holds every ContestantPanel; contentChanged moves the panels and sets its preferred size.
     */
    private JPanel testPanel;
}
