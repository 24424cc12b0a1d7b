/*
 * Keeps string settings in a map, stored in suff.ini through Java object serialization. One
 * instance is created lazily on the first instance() call. Values are stored as their toString
 * form, and the getters parse on read, falling back to null or a given default. Nothing reaches
 * the file until save is called.
 */
package dormetia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SettingsHolder {
    
    /**
     * Created on the first instance() call and reused afterwards.
     */
    private static SettingsHolder instance;
    
    private HashMap<String, String> data;
    private File saveFile = new File("suff.ini");
    
    /**
     * If reading fails, the settings start empty, as without a file.
     */
    private SettingsHolder(){
        if(saveFile.exists()){
            FileInputStream fileInput = null;
            ObjectInputStream input = null;
            try {
                fileInput = new FileInputStream(saveFile);
                input = new ObjectInputStream(fileInput);
                // The file must hold a serialized HashMap of strings, as written by save.
                data = (HashMap<String, String>)input.readObject();
            } catch (ClassNotFoundException | IOException ex) {
                System.out.println("Fehler beim Einlesen der ini-Datei");
                data = new HashMap<>();
            } finally {
                try {
                    if(fileInput != null) fileInput.close();
                } catch (IOException ex) {
                    Logger.getLogger(SettingsHolder.class.getName()).log(Level.SEVERE, null, ex);
                }
                try {
                    if(input != null) input.close();
                } catch (IOException ex) {
                    Logger.getLogger(SettingsHolder.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }else{
            data = new HashMap<>();
        }
    }
    
    /**
     * Saves first, so the renamed archive holds the current values. The map stays in memory, and a
     * later save writes a new suff.ini with the same contents.
     */
    public void ereaseSession(){
        save();
        saveFile.renameTo(new File("suff_old_" + getString("session") + "_" + System.currentTimeMillis() + ".ini"));
    }
    
    /**
     * Stores value.toString(), so value must not be null. For example, put("x", 5) stores "5", and
     * getInt("x") later returns 5.
     */
    public void put(String key, Object value){
        data.put(key, value.toString());
    }
    
    public void save(){
        try {
            // The file is recreated empty before the stream writes the whole map again.
            if(saveFile.exists()) saveFile.delete();
            saveFile.createNewFile();
        } catch (IOException ex) {
            Logger.getLogger(SettingsHolder.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        FileOutputStream fileOutput = null;
        ObjectOutputStream output = null;
        try {
            fileOutput = new FileOutputStream(saveFile);
            output = new ObjectOutputStream(fileOutput);
            output.writeObject(data);
        } catch (IOException ex) {
            System.out.println("Fehler beim Speichern der ini-Datei");
        } finally {
            try {
                if(fileOutput != null) fileOutput.close();
            } catch (IOException ex) {
                Logger.getLogger(SettingsHolder.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                if(output != null) output.close();
            } catch (IOException ex) {
                Logger.getLogger(SettingsHolder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    public static SettingsHolder instance(){
        if(instance == null) instance = new SettingsHolder();
        return instance;
    }
    
    /**
     * Falls back to def whenever the stored text is missing or not an integer; for example, "abc"
     * gives def.
     */
    public Integer getInt(String key, Integer def){
        Integer val = getInt(key);
        if(val != null){
            return val;
        }else{
            return def;
        }
    }
    
    /**
     * A missing key or non-numeric text yields null instead of an exception.
     */
    public Integer getInt(String key){
        try{
            return Integer.valueOf(data.get(key));
        }catch(NullPointerException | NumberFormatException ex){
            return null;
        }
    }
    
    public String getString(String key, String def){
        String val = getString(key);
        if(val != null){
            return val;
        }else{
            return def;
        }
    }
    
    public String getString(String key){
        try{
            return data.get(key);
        }catch(NullPointerException ex){
            return null;
        }
    }
}
