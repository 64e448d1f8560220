package com.rsa.authmgr.internal.admin.servermgt.impl;

import com.rsa.authmgr.internal.admin.servermgt.AMInstanceHostEntryReadyEvent;
import com.rsa.authmgr.internal.admin.servermgt.AMInstanceHostEntryReadyListener;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Replaces the old host name with the new one in the properties file when the host entry changes.
 */
public class AMFriendlyServerUrlShortcutRefresher implements
        AMInstanceHostEntryReadyListener {

    /**
     * The log.
     */
    private final TraceLog log = TraceLog.getTraceLogger(AMInstanceHostAndServerListSynchronizerImpl.class);
    
    /**
     * The properties file to update.
     */
    private File propertiesFile;
    
    /**
     * The encoded string constants.
     */
    private static final String[] messageKeys;

    
    static {
        messageKeys = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };

    }

    @Override
    public void setEventRegister(IMSEventRegister eventRegister) {
        eventRegister.registerForEvent(this, AMInstanceHostEntryReadyEvent.class, null);
    }
    
    public void setPropertiesDirectory(String propertiesDirectory) {
        propertiesFile = new File(propertiesDirectory,  messageKeys[2]);
        
    }
    
    @Override
    public void onApplicationEvent(IMSEvent event) {
    	boolean skipChecks = ServerConfigFactoryImpl.skipChecks;
        IMSEvent starErr = event;
		if (!skipChecks) {
            if (!(starErr instanceof AMInstanceHostEntryReadyEvent)) {
                return;
            }
            starErr = event;
        }
        AMInstanceHostEntryReadyEvent readyEvent = (AMInstanceHostEntryReadyEvent) starErr;
       //When the host name is changed replace Old host name with new host name in properties file
        AMInstanceHostEntryReadyEvent readyEvent2 = readyEvent;
		if (!skipChecks) {
            if (!readyEvent2.isHostNameChanged()) {
                return;
            }
            readyEvent2 = readyEvent;
        }
        if (readyEvent2.getOldHostname() != null) {
            if (!skipChecks) {
                if (!propertiesFile.isFile()) {
                    log.log(Level.ERROR, new StringBuilder(messageKeys[0])
                            .append(this.propertiesFile).append(messageKeys[1])
                            .toString());
                    if (!skipChecks) {
                        return;
                    }
                }
            }

            replaceInFile(readyEvent.getOldHostname(),
                    readyEvent.getNewHostname());
        }
        
    }
    
    private void replaceInFile(String regex, String replacement) {
        try {
            String content = FileUtils.readFileToString(propertiesFile, messageKeys[4]);
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            content = p.matcher(content).replaceAll(replacement);
            FileUtils.writeStringToFile(propertiesFile, content, messageKeys[4]);
        } catch(IOException ioException) {
            log.log(Level.ERROR, new StringBuilder(messageKeys[3])
                    .append(this.propertiesFile).toString(), ioException);
        }
    }
    
    /**
     * Converts the encoded string to characters; a single character is XORed with its own key.
     */
    private static char[] toXorChars(String enc) {

        char[] encChars = enc.toCharArray();
        if (encChars.length < 2) {
            encChars[0] = (char) (encChars[0] ^ 'a');
        }
        return encChars;
    }

    /**
     * Decodes the characters with a repeating five-character XOR key.
     */
    private static String xorDecode(char[] encChars) {

        char[] decChars = new char[encChars.length];
        int keyCount = 5;

        for (int i = 0, length = encChars.length; i < length; i++) {

            switch (i % keyCount) {
            case 0:
                decChars[i] = (char) (encChars[i] ^ '8');
                break;
            case 1:
                decChars[i] = (char) (encChars[i] ^ 'T');
                break;
            case 2:
                decChars[i] = (char) (encChars[i] ^ '\u0005');
                break;
            case 3:
                decChars[i] = (char) (encChars[i] ^ '|');
                break;
            default:
                decChars[i] = (char) (encChars[i] ^ 'a');
            }
        }

        return new String(decChars).intern();
    }

}
