package dormetia;

import java.util.Observable;

/**
 * Ein Saeufer. Haelt seinen letzten Eintrag und meldet jedes neue Bier an seine Beobachter.
 */
public class Contestant extends Observable implements Comparable<Contestant> {

    SaveObject latest;

    public Contestant(SaveObject latest) {
        this.latest = latest;
    }

    /**
     * Makes the entry the latest one without notifying, as loadData does when it replays the file.
     */
    public void push(SaveObject s) {
        latest = s;
    }

    /**
     * Counts one more beer, stamped with the current time, and notifies the observers.
     */
    public void drink() {
        push(new SaveObject(latest.person, latest.amount + 1, System.currentTimeMillis()));
        setChanged();
        notifyObservers();
    }

    /**
     * Most beers first.
     */
    @Override
    public int compareTo(Contestant o) {
        return Integer.compare(o.latest.amount, latest.amount);
    }
}
