/*
 * Reads the keystore options (file, type, store and key passwords, private key alias). Validation
 * then obtains any missing passwords, opens the keystore to confirm that it loads and holds a
 * private key with an X.509 certificate, records the detected format and canonicalizes the path.
 * The protected validateStoreFile can also search for trusted certificates; when no type is given
 * it tries the formats in VALID_STORE_FORMATS in order. privateKeyAlias is shared state: when it
 * is unset, the alias of the first matching key entry is stored into it. Password getters and
 * setters pass through the inherited copy helper.
 */
package com.rsa.riat.tools.arguments;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.tools.common.action.exception.InvalidFileArgumentException;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class KeyStoreArguments extends CommandArguments {
    /**
     * The array order is also the detection order when no type is given: JKS first, then PKCS12.
     */
    public static final String[] VALID_STORE_FORMATS = new String[] { "JKS", "PKCS12" };
    public static final String DEFAULT_STORE_FORMAT = "JKS";
    public static final String PKCS12_STORE_FORMAT = "PKCS12";

    private CmdLineParser.Option aliasOpt;
    private CmdLineParser.Option keyFileOpt;
    private CmdLineParser.Option keyTypeOpt;
    private CmdLineParser.Option storePasswordOpt;
    private CmdLineParser.Option keyPasswordOpt;

    protected String keyStoreFile;
    protected char[] keyStorePassword;
    protected char[] privateKeyPassword;
    protected String keyStoreType;
    protected String privateKeyAlias;


    public KeyStoreArguments(CmdLineParser parser) {
        super(parser);
    }

    public KeyStoreArguments(CmdLineParser parser, boolean requireMasterPassword) {
        super(parser, requireMasterPassword);
    }

    /**
     * A null type is allowed and means auto-detect; the match ignores case, so "pkcs12" passes.
     */
    private void checkType(String type) throws IllegalArgumentException {
        if (type != null) {
            boolean found = false;
            for (String str : VALID_STORE_FORMATS) {
                if (str.equalsIgnoreCase(type)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-keystore-type", type));
            }
        }
    }

    /*
     * This method will attempt to load the keystore file and pull specific information from the file.
     * Due to the many possible states this information being asked for and loaded is complicated and very conditional.
     */
    protected String validateStoreFile(String type, String fileName, char[] storePassword, char[] keyPassword,
                                       boolean lookForPrivateKey, boolean lookForTrustedCerts) throws IllegalArgumentException {
        if (this.isVerbose()) {
            this.verbose("Validating keystore file: " + fileName);
        }
        validateFile(new File(fileName), false);
        checkType(type);
        String storeFormat = null;
        InputStream is = null;
        String formats[] = null;
        // An explicit type is upper-cased so that KeyStore.getInstance gets the canonical name,
        // and it becomes the only format tried.
        if (type != null) {
            formats = new String[] { type.toUpperCase(Locale.ENGLISH) };
        } else {
            formats = VALID_STORE_FORMATS;
        }
        // The file is reopened for each format because a failed load has already consumed the
        // previous stream.
        for (String format : formats) {
            try {
                is = new FileInputStream(fileName);
            } catch (FileNotFoundException e1) {
                // shouldn't happen as the file has been validated
            }
            try {
                if (this.isVerbose()) {
                    this.verbose("Trying keystore format: " + format);
                }
                KeyStore ks = KeyStore.getInstance(format);
                try {
                    // An IOException here may mean a wrong password or the wrong format; with an
                    // explicit type it is reported as a bad password, otherwise the next format is
                    // tried.
                    ks.load(is, storePassword);
                    storeFormat = format;
                } catch (IOException e) {
                    if (type != null) {
                        throw new IllegalArgumentException(ConfigureRIATCmd.format("bad-keystore-password"));
                    }
                    if (this.isVerbose()) {
                        this.verbose("Error: " + e.getMessage() + ", skipping keystore format: " + format);
                    }
                    continue;
                }

                /*
                 * If requested, look through the entries for a private key with its certificate
                 * and/or for trusted certificates.
                 */
                if (lookForPrivateKey || lookForTrustedCerts) {
                    boolean foundKey = false;
                    boolean foundCert = false;
                    boolean foundTrustedCert = false;
                    Enumeration<String> aliases = ks.aliases();
                    while (aliases.hasMoreElements()) {
                        String alias = aliases.nextElement();
                        if (lookForPrivateKey && !foundKey && ks.isKeyEntry(alias)) {
                            // no alias supplied, or the alias was supplied and it matches the entry
                            if (privateKeyAlias == null || alias.equalsIgnoreCase(privateKeyAlias)) {
                                Key key = ks.getKey(alias, keyPassword);
                                if (key instanceof PrivateKey) {
                                    foundKey = true;
                                    Certificate cert = ks.getCertificate(alias);
                                    // A key without an X.509 certificate resets foundKey, so a
                                    // later entry can still satisfy the search.
                                    if (cert != null && cert instanceof X509Certificate) {
                                        if (privateKeyAlias == null) {
                                            privateKeyAlias = alias;
                                        }
                                        foundCert = true;
                                    } else {
                                        // no valid cert for this private key
                                        foundKey = false;
                                    }
                                }
                            }

                        }
                        // Certificate entries count as trusted; for PKCS12, other entries with a
                        // non-empty certificate chain count as well.
                        if (lookForTrustedCerts && !foundTrustedCert) {
                            if (ks.isCertificateEntry(alias)) {
                                KeyStore.Entry entry = ks.getEntry(alias, null);
                                if (entry instanceof KeyStore.TrustedCertificateEntry) {
                                    foundTrustedCert = true;
                                }
                            } else {
                                if (PKCS12_STORE_FORMAT.equals(format)) {
                                    Certificate certs[] = ks.getCertificateChain(alias);
                                    if (certs != null && certs.length > 0) {
                                        foundTrustedCert = true;
                                    }
                                }
                            }
                        }
                        // The scan stops once every requested item has been found.
                        if ((!lookForPrivateKey || (foundKey && foundCert))
                                && (!lookForTrustedCerts || foundTrustedCert)) {
                            break;
                        }
                    }

                    // privateKeyAlias is non-null here only if the caller supplied it, since it is
                    // filled in only on success, so the message names the alias only in that case.
                    if (lookForPrivateKey && (!foundKey || !foundCert)) {
                        if (privateKeyAlias == null) {
                            throw new IllegalArgumentException(
                                    ConfigureRIATCmd.format("no-private-key", fileName));
                        } else {
                            throw new IllegalArgumentException(
                                    ConfigureRIATCmd.format("no-private-key-with-alias", privateKeyAlias));
                        }
                    }
                    if (lookForTrustedCerts && !foundTrustedCert) {
                        throw new IllegalArgumentException(ConfigureRIATCmd.format("no-trusted-certs", fileName));
                    }
                }
            } catch (Exception e) {
                this.error("Error validating keystore: " + fileName, e);
                throw new IllegalArgumentException(e);
            } finally {
                // The finally block also runs on the continue above, so each opened stream is
                // closed before the next format is tried.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    this.warn("Error closing file: " + fileName, e);
                }
            }
            // The first format that loads ends the loop, whether or not its entry checks passed.
            break;
        }
        if (storeFormat != null) {
            return storeFormat;
        } else {
            if (type == null) {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("cannot-detect-type", fileName));
            } else {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-store-type", fileName,
                        type));
            }

        }
    }

    /**
     * keyStoreType is replaced only when the option is present, keeping any value set earlier
     * through the setter.
     */
    @Override
    public void parse() throws IllegalArgumentException {
        super.parse();

        this.privateKeyAlias = (String) parser.getOptionValue(this.aliasOpt);

        this.keyStoreFile = (String) parser.getOptionValue(this.keyFileOpt);

        String temp = (String) parser.getOptionValue(this.keyTypeOpt);
        if (temp != null) {
            this.keyStoreType = temp;
        }

        temp = (String) parser.getOptionValue(this.storePasswordOpt);
        if (temp != null) {
            this.keyStorePassword = temp.toCharArray();
        }

        temp = (String) parser.getOptionValue(this.keyPasswordOpt);
        if (temp != null) {
            this.privateKeyPassword = temp.toCharArray();
        }

    }

    /**
     * The no-argument form requires a keystore and a separate private key password.
     */
    @Override
    public void validate() throws IllegalArgumentException {
        this.validate(true, false);
    }

    /**
     * Calls the base validate() with no arguments; when the keystore is optional and no file was
     * given, no passwords are requested.
     */
    public void validate(boolean required, boolean same) throws IllegalArgumentException {
        super.validate();

        /*
         * If this isn't required and no keystore was provided, it's OK.
         */
        if (!required && this.keyStoreFile == null) {
            return;
        }

        // An empty but non-null file name fails, with the message key depending on required.
        if (StringUtils.isEmpty(keyStoreFile)) {
            if (required) {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("required-user-name"));
            } else {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-keystore-file"));
            }
        }
        // getPassword receives the parsed value; a null or empty result is rejected.
        this.keyStorePassword = getPassword(this.keyStorePassword, "keystore-password", false);
        if (this.keyStorePassword == null || this.keyStorePassword.length < 1) {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-keystore-password"));
        }
        if (same) {
            // With same, both fields refer to the one password array.
            this.privateKeyPassword = this.keyStorePassword;
        } else {
            this.privateKeyPassword = getPassword(this.privateKeyPassword, "privatekey-password", false);
            if (this.privateKeyPassword == null || this.privateKeyPassword.length < 1) {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-private-key-password"));
            }
        }
        // The detected format replaces keyStoreType, so callers see JKS or PKCS12 even when no
        // type was given.
        this.keyStoreType = validateStoreFile(this.keyStoreType, keyStoreFile, this.keyStorePassword,
                this.privateKeyPassword, true, false);

        try {
            // The path is made canonical only after the keystore has loaded from it.
            keyStoreFile = new File(keyStoreFile).getCanonicalPath();
        } catch (IOException e) {
            throw new InvalidFileArgumentException(ConfigureRIATCmd.format("file-do-not-exist",
                    keyStoreFile));
        }
    }

    @Override
    public void addOptions() {
        super.addOptions();

        this.keyFileOpt = parser.addStringOption("keystore-file");
        this.keyTypeOpt = parser.addStringOption("keystore-type");
        this.storePasswordOpt = parser.addStringOption("keystore-password");
        this.keyPasswordOpt = parser.addStringOption("private-key-password");
        this.aliasOpt = parser.addStringOption("private-key-alias");
    }

    public String getKeyStoreFile() {
        return keyStoreFile;
    }

    public void setKeyStoreFile(String keyStoreFile) {
        this.keyStoreFile = keyStoreFile;
    }

    public char[] getKeyStorePassword() {
        return copy(this.keyStorePassword);
    }

    public void setKeyStorePassword(char[] keyStorePassword) {
        this.keyStorePassword = copy(keyStorePassword);

    }

    public char[] getPrivateKeyPassword() {
        return copy(this.privateKeyPassword);
    }

    public void setPrivateKeyPassword(char[] privateKeyPassword) {
        this.privateKeyPassword = copy(privateKeyPassword);
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }

    public void setKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    public String getPrivateKeyAlias() {
        return privateKeyAlias;
    }

    public void setPrivateKeyAlias(String privateKeyAlias) {
        this.privateKeyAlias = privateKeyAlias;
    }

}
