/*
 * Runs Randomizer.main with System.out captured and checks that what it prints is a sequence of
 * name, amount and timestamp fields joined by "#~!". For each name, the amounts must count up from
 * 0 by one, and the times must rise strictly inside the eight days before Randomizer.ts. The
 * output must cover exactly the nine players spieler1 to spieler9.
 */
package dormetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class RandomizerTest {

    @Test
    public void printsCountingEntriesOfTheLastEightDaysForNinePlayers() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The old stream is restored in finally, so a failing main still leaves System.out as it
        // was.
        System.setOut(new PrintStream(buffer));
        try {
            Randomizer.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] fields = buffer.toString().trim().split("#~!");
        assertEquals(0, fields.length % 3);
        Map<String, long[]> last = new HashMap<>();
        for (int i = 0; i < fields.length; i += 3) {
            long amount = Long.parseLong(fields[i + 1]);
            long time = Long.parseLong(fields[i + 2]);
            // A first entry is compared against amount -1 and a time 1 ms before ts minus 8 days
            // (691,200,000 ms), so it must start at 0 within that window.
            long[] before = last.getOrDefault(fields[i], new long[]{-1, Randomizer.ts - 8L * 24 * 60 * 60 * 1000 - 1});
            assertEquals(before[0] + 1, amount);
            // Every entry must be strictly later than the name's previous one and earlier than ts.
            assertTrue(time > before[1] && time < Randomizer.ts);
            last.put(fields[i], new long[]{amount, time});
        }
        assertEquals(9, last.size());
        for (int p = 1; p <= 9; p++) {
            assertTrue(last.containsKey("spieler" + p));
        }
    }
}
