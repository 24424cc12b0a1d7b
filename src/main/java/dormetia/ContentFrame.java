package dormetia;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;

/**
 * Fenster, das die Daten eines DataHolder beobachtet und bei jeder Aenderung neu zeichnet.
 */
public abstract class ContentFrame extends JFrame implements Observer {

    /**
     * Called on every notification of the observed data, after contentAdded for a new contestant.
     */
    public abstract void contentChanged();

    /**
     * Called when DataHolder.addContestant announces a new contestant as "added" + name.
     */
    public abstract void contentAdded(String name);

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof String && ((String) arg).startsWith("added")) {
            contentAdded(((String) arg).substring("added".length()));
        }
        contentChanged();
    }
}
