/*
 * Sends HTTP form posts to a sync server for the current session setting. latestTimestamp asks for
 * the server's newest timestamp and returns -1 when the request fails or the reply is empty. push
 * uploads one log line together with an MD5 hex checksum of its UTF-8 bytes, then prints the
 * server's reply. Failures are logged, never rethrown as IOException.
 */
package dormetia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebSync {
    
    private static WebSync instance;
    
    private WebSync(){
    }
    
    public static WebSync instance(){
        if(instance == null) instance = new WebSync();
        return instance;
    }
    
    public long latestTimestamp(){
        try {
            // The session setting is the only form field sent.
            String data = URLEncoder.encode("session", "UTF-8") + "=" + URLEncoder.encode(SettingsHolder.instance().getString("session"), "UTF-8");

            URL url = new URL("http://sync.example/sufftrack/get.php");
            URLConnection conn = url.openConnection();
            // Enabling output makes the connection send the form as a POST body.
            conn.setDoOutput(true);
            BufferedReader rd;
            try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                wr.write(data);
                wr.flush();
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                // Only the first reply line is read, and it must be a decimal long.
                while ((line = rd.readLine()) != null) {
                    rd.close();
                    return Long.valueOf(line);
                }
            }
            rd.close();
        } catch (IOException ex) {
        }
        return -1;
    }
    
    public void push(String sendData){
        System.out.println("push line to server");
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // The digest is taken over the UTF-8 bytes that are sent as data below.
            md5.update(sendData.getBytes("UTF-8"));
            byte[] result = md5.digest();

            
            StringBuilder hexString = new StringBuilder();
            for (int i=0; i<result.length; i++) {
                // Bytes are signed, so only 0 to 15 pass this check and get a leading zero. For
                // example, 0x0A becomes "0a" and 0xAB becomes "ab", giving 32 hex characters in
                // all.
                if(result[i] <= 0x0F && result[i] >= 0x00) hexString.append("0");
                hexString.append(Integer.toHexString(0xFF & result[i]));
            }

            
            // Three URL-encoded form fields are sent: the line itself, its checksum and the
            // session.
            String data = URLEncoder.encode("data", "UTF-8") + "=" + URLEncoder.encode(sendData, "UTF-8");
            data += "&" + URLEncoder.encode("check", "UTF-8") + "=" + URLEncoder.encode(hexString.toString(), "UTF-8");
            data += "&" + URLEncoder.encode("session", "UTF-8") + "=" + URLEncoder.encode(SettingsHolder.instance().getString("session"), "UTF-8");

            URL url = new URL("http://sync.example/sufftrack/put.php");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            BufferedReader rd;
            try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                wr.write(data);
                wr.flush();
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    System.out.println(line);
                }
            }
            rd.close();
        } catch (IOException | NoSuchAlgorithmException ex) {
            Logger.getLogger(WebSync.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
