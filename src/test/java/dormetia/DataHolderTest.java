/*
 * Tests DataHolder directly: loading suff.txt, and the names addContestant refuses. Each test
 * writes the file through TestSupport.reset and, where dialogs open, answers them through
 * answering. The helper standings turns the loaded ranking into "name=amount" strings in ranked
 * order.
 */
package dormetia;

import static dormetia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The rules the jobs rest on: reading suff.txt, the totals, the ranking, new names. */
public class DataHolderTest {

    private static List<String> standings(DataHolder data) {
        List<String> s = new ArrayList<>();
        for (Contestant c : data.getAllContestants()) {
            s.add(c.latest.person + "=" + c.latest.amount);
        }
        return s;
    }

    @Test
    public void loadSkipsBrokenLinesLetsTheLastLineWinAndRanks() throws Exception {
        // "Carl" has two fields and "Dora" four, and neither appears in the result. Anna's last
        // line, 5, replaces 1 and 4, so the totals are 5+3+2=10 beers for 3 players, ranked by
        // amount rather than by file order.
        reset("Anna#~!1#~!10", "Bert#~!2#~!20", "Anna#~!4#~!30", "Carl#~!7", "Dora#~!9#~!1#~!2",
                "Emil#~!3#~!40", "Anna#~!5#~!50");
        DataHolder data = new DataHolder();
        data.loadData();

        assertEquals(List.of("Anna=5", "Emil=3", "Bert=2"), standings(data));
        assertEquals(5, data.getMax());
        assertEquals(10, data.getNumConsumed());
        assertEquals(3, data.getNumPlayers());
    }

    @Test
    public void addContestantRefusesCancelBlankPlaceholderAndExistingNames() throws Exception {
        reset("Anna#~!1#~!10");
        DataHolder data = new DataHolder();
        data.loadData();
        String ask = "Gebe einen Namen ein";
        String empty = "Bitte gebe einen Namen ein.";

        // Null answers Cancel, so only the prompt appears and no error follows.
        assertEquals(List.of(ask), answering(() -> data.addContestant(null), (String) null));
        // "OK" answers the error message that follows a blank name.
        assertEquals(List.of(ask, empty), answering(() -> data.addContestant(null), "   ", "OK"));
        // The placeholder name is refused with the same message as a blank one.
        assertEquals(List.of(ask, empty), answering(() -> data.addContestant(null), "Spielername", "OK"));
        // The padded name is rejected as a duplicate of the existing Anna.
        assertEquals(List.of(ask, "Bitte gebe einen andere Namen an - es existiert schon einer mit diesem Namen."),
                answering(() -> data.addContestant(null), " Anna ", "OK"));
        // After all four refusals the file still holds only its original line.
        assertEquals(List.of("Anna#~!1#~!10"), suffTxt());
        assertEquals(1, data.getNumPlayers());
        assertNull(data.contestant("Spielername"));
    }
}
