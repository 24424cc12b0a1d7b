/*
 * Holds one log entry: a name, its amount and a time in milliseconds.
 */
package dormetia;

public class SaveObject {
    String person;
    int amount;
    long timestamp;
    
    public SaveObject(String person, int amount, long timestamp){
        this.person = person;
        this.amount = amount;
        this.timestamp = timestamp;
    }
    
    
}
