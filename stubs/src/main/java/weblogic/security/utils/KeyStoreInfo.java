/*
 * Stand-in for weblogic.security.utils.KeyStoreInfo, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.security.utils;

/**
 * A configured key store: file, type and pass phrase.
 */
public class KeyStoreInfo {

    private final String fileName;
    private final String type;
    private final char[] passPhrase;

    public KeyStoreInfo(String fileName, String type, char[] passPhrase) {
        this.fileName = fileName;
        this.type = type;
        this.passPhrase = passPhrase == null ? null : passPhrase.clone();
    }

    public String getFileName() {
        return fileName;
    }

    public String getType() {
        return type;
    }

    public char[] getPassPhrase() {
        return passPhrase == null ? null : passPhrase.clone();
    }
}
