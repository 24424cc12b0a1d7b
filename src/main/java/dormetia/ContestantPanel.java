package dormetia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Panel fuer einen Saeufer: Name, Anzahl, Balken gegen das aktuelle Maximum und der Knopf fuer
 * ein weiteres Bier.
 */
public class ContestantPanel extends JPanel {

    private Contestant contestant;

    /**
     * @param contestant the player shown
     * @param window the main window, whose grid places this panel
     */
    public ContestantPanel(Contestant contestant, Window window) {
        this.contestant = contestant;
        initComponents();
        // Window measures the grid cell with getSize() right after construction.
        setPreferredSize(new Dimension(220, 120));
        setSize(getPreferredSize());
    }

    /**
     * Shows the contestant's latest entry, the bar measured against the given maximum.
     */
    public void setCurrentMax(int max) {
        nameLabel.setText(contestant.latest.person);
        amountLabel.setText(contestant.latest.amount + " Bier");
        bar.setMaximum(max);
        bar.setValue(contestant.latest.amount);
    }

    /**
     * Places the panel at that position of the grid in the main window.
     */
    public void moveTo(int x, int y) {
        setLocation(x, y);
    }

    private void initComponents() {
        nameLabel = new JLabel();
        amountLabel = new JLabel();
        bar = new JProgressBar();
        drinkButton = new JButton();

        setBorder(BorderFactory.createLineBorder(new Color(102, 102, 102)));
        setLayout(new GridLayout(4, 1, 0, 4));

        nameLabel.setFont(new Font("Cambria", Font.BOLD, 16));
        amountLabel.setFont(new Font("Cambria", Font.PLAIN, 14));

        drinkButton.setFont(new Font("Cambria", Font.PLAIN, 14));
        drinkButton.setText("+1 Bier");
        drinkButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                contestant.drink();
            }
        });

        add(nameLabel);
        add(amountLabel);
        add(bar);
        add(drinkButton);
    }

    private JLabel amountLabel;
    private JProgressBar bar;
    private JButton drinkButton;
    private JLabel nameLabel;
}
