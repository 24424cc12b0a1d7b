/*
 * Keeps the contestants and their drink counts, backed by a text log where each line holds a name,
 * an amount and a timestamp joined by the splitter. loadData must run first: it builds the list
 * from the log, tracks the highest amount and uploads lines newer than the server's latest
 * timestamp through WebSync. Later changes come either from addContestant, which starts a name at
 * 0, or from a Contestant notifying this observer. Both paths go through push, which appends a
 * line to the log, uploads it and re-sorts the list. Observers of this holder are notified after
 * each change.
 */
package dormetia;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class DataHolder extends Observable implements Observer{
    
    /**
     * One Contestant per name, kept sorted by Contestant's own ordering after every load and push.
     */
    private ArrayList<Contestant> contestants = new ArrayList<>();
    /**
     * Relative path, so it resolves against the working directory.
     */
    private File file = new File("suff.txt");
    /**
     * String.split reads this as a regular expression, but none of these three characters is
     * special there, so lines are split on the literal text.
     */
    private String splitter = "#~!";
    
    /**
     * Highest amount seen in the log or pushed since; it only ever grows.
     */
    private int maximum = 0;
    
    
    public void loadData(){
        try {
            // Creates an empty log on first run so the reader below finds a file.
            if(file.createNewFile()){/*Your new File is created!*/}
        } catch (IOException ex) {}
        
        BufferedReader br = null;
 
        try {
            br = new BufferedReader(new FileReader(file));
            
            String line; String[] splited;
            ArrayList<String> names = new ArrayList<>();
            // Fetched once, before reading. If the request fails it is -1, so every line with a
            // non-negative timestamp is uploaded again.
            long ts = WebSync.instance().latestTimestamp();
            
            while ((line = br.readLine()) != null) {
                splited = line.split(splitter);
                
                // Lines that do not split into exactly three fields are skipped. Amount and
                // timestamp must parse as numbers.
                if(splited.length == 3){
                    
                    int am = Integer.valueOf(splited[1]);
                    if(am > maximum) maximum = am;
                    long timestampValue = Long.valueOf(splited[2]);
                    SaveObject saveObject = new SaveObject(splited[0], am, timestampValue);
                    
                    // entries newer than the server's latest one still have to be uploaded
                    if(timestampValue > ts){
                        WebSync.instance().push(line + splitter);
                    }
                    
                    // The first line for a name creates its Contestant, and later lines go to that
                    // Contestant's push. For example, "a#~!0#~!100" followed by "a#~!1#~!200"
                    // yields one contestant fed twice.
                    if(!names.contains(splited[0])){
                        names.add(splited[0]);
                        Contestant contestant = new Contestant(saveObject);
                        contestant.addObserver(this);
                        contestants.add(contestant);
                    }else{
                        contestant(saveObject.person).push(saveObject);
                    }
                }
            }
            
        } catch (IOException e) {
        } finally {
            try {
                if(br != null) br.close();
            } catch (IOException ex) {}
        }
        
        // Sorted once, after all lines are read.
        Collections.sort(contestants);
        
    }
    
    public void ereaseSession(){
        // The log is moved aside under the session name and the current time, so the next loadData
        // starts from a new empty file.
        file.renameTo(new File("suff_old_" + SettingsHolder.instance().getString("session") + "_" + System.currentTimeMillis() + ".txt"));
        SettingsHolder.instance().ereaseSession();
    }
    
    /**
     * Linear, case-sensitive match on each contestant's latest name; returns null when none
     * matches.
     */
    public Contestant contestant(String name){
        for(Contestant c : contestants){
            if(c.latest.person.equals(name)){
                return c;
            }
        }
        return null;
    }
    
    public int getNumPlayers(){
        return contestants.size();
    }
    
    public int getMax(){
        return maximum;
    }
    
    /**
     * Sums each contestant's latest amount; for example, amounts 3 and 5 give 8.
     */
    public int getNumConsumed(){
        int drink = 0;
        for(Contestant c : contestants){
            drink += c.latest.amount;
        }
        return drink;
    }
    
    /**
     * Stamps the entry with the current time. An unknown name gets a new Contestant, while a known
     * contestant is not handed the entry here.
     */
    private void push(String name, int amount){
        
        if(maximum < amount) maximum = amount;
        
        BufferedWriter bw = null;
        SaveObject s = null;
 
        try {
            s = new SaveObject(name, amount, System.currentTimeMillis());
            
            Contestant c = contestant(name);
            if(c == null){
                c = new Contestant(s);
                c.addObserver(this);
                contestants.add(c);
            }
            
            bw = new BufferedWriter(new FileWriter(file, true));
 
            String line = (s.person + splitter + s.amount + splitter + s.timestamp);
            bw.write(line + "\n");
            bw.close();
            
            // Reached only after the local write succeeded; an IOException while writing skips the
            // upload.
            WebSync.instance().push(line + splitter);
            
        } catch (IOException ex) {
            Logger.getLogger(DataHolder.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if(bw != null) bw.close();
            } catch (IOException ex) {
                Logger.getLogger(DataHolder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        Collections.sort(contestants);
        
    }

    /**
     * A cancelled dialog does nothing. An empty name, the unchanged placeholder or an existing
     * name shows an error. Otherwise the name is pushed with amount 0, and observers receive
     * "added" followed by the name.
     */
    public void addContestant(Component where) {
        String def = "Spielername";
        String name = JOptionPane.showInputDialog(where, "Gebe einen Namen ein", def);
        
        if(name == null) return;
        
        name = name.trim();
        
        if(name.isEmpty() || name.equals(def)){
            JOptionPane.showMessageDialog(where, "Bitte gebe einen Namen ein.", "Leer", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if(contestant(name) != null){
            JOptionPane.showMessageDialog(where, "Bitte gebe einen andere Namen an - es existiert schon einer mit diesem Namen.", "Doppelt", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        push(name, 0);
        setChanged();
        notifyObservers("added" + name);
    }
    
    /**
     * Returns the field itself, so changes made by the caller affect this holder.
     */
    ArrayList<Contestant> getAllContestants(){
        return contestants;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Logs and uploads the notifying contestant's latest entry, then notifies this holder's
        // observers without an argument.
        if(o instanceof Contestant){
            push(((Contestant)o).latest.person, ((Contestant)o).latest.amount);
            
            Collections.sort(contestants);
                
            setChanged();
            notifyObservers();
        }
    }
}
