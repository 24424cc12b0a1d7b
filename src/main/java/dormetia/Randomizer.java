/*
 * Builds random histories in the log line format and prints them for nine sample players, all on
 * one line.
 */
package dormetia;

public class Randomizer {
    static String splitter = "#~!";
    /**
     * Fixed when the class loads, so every generated history ends at the same moment.
     */
    static long ts = System.currentTimeMillis();
    
    public static String randomize(String name){
        // Random factor in [0.5, 2.5); it scales the largest gap between entries, up to about 13.5
        // hours.
        double off = Math.random() * 2 + 0.5;
        String data = "";
        int amount = 0;
        // one entry every 1 to (1 + 5 * off) hours over the last 8 days
        for(long time = ts - (1000 * 60 * 60 * 24 * 8); time < ts; time = (long)(time + (1000 * 60 * 60 * ((Math.random()*5*off)+1)))){
            // Every field, including the last, is followed by the splitter, matching what push
            // uploads. The amount counts up from 0.
            data = data + name + splitter + amount + splitter + time + splitter;
            amount++;
        }
        return data;
    }
    
    public static void main(String[] args){
        String r = "";
        
        r += randomize("spieler1");
        r += randomize("spieler2");
        r += randomize("spieler3");
        r += randomize("spieler4");
        r += randomize("spieler5");
        r += randomize("spieler6");
        r += randomize("spieler7");
        r += randomize("spieler8");
        r += randomize("spieler9");
        
        System.out.println(r);
    }
}
