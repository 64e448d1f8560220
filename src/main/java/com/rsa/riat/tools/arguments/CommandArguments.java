/*
 * Holds the options, passwords and installation paths shared by the command-line tools, read
 * through a jargs CmdLineParser. The expected order is addOptions to register the -m, -u and -p
 * options, then parse once the parser has read the command line, then validate. validate checks
 * the Java runtime, resolves the home, Tomcat and utils directories through detectLocations, and
 * prompts for any password still missing. The requireMasterPassword constructor flag decides
 * whether the master password or the admin user and password are used. Getters expose the derived
 * paths and copies of the password arrays.
 */
package com.rsa.riat.tools.arguments;

import com.rsa.ims.logging.Level;
import com.rsa.riat.tools.Arch;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.CLUPrompts;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.exception.InvalidDirectoryArgumentException;
import com.rsa.tools.common.action.exception.InvalidFileArgumentException;
import com.rsa.tools.common.action.exception.MissingArgumentException;
import com.rsa.tools.common.action.exception.UnsupportedJdkVersionException;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public abstract class CommandArguments implements Arguments {

    public static final int YEARS = 25;
    public static final String ROOT_ALIAS = "root-ca";
    /**
     * Number of characters in every password from generatePassword.
     */
    public static final int PASSWORD_LENGTH = 10;

    /**
     * Characters used when generatePassword's category draw lands on 3.
     */
    private static final char[] SPECIAL_CHARS =
        "!%^*()_+~`-=[]|;:,<.>".toCharArray();
    /**
     * These arrays are created empty and filled by the static initializer below.
     */
    private static final char[] NUMBER_CHARS = new char[10];
    private static final char[] LOWERCASE_CHARS = new char[26];
    private static final char[] UPPERCASE_CHARS = new char[26];

    static
    {
        // '0' + i yields '0' through '9'; one loop fills both letter arrays because each holds 26
        // letters.
        for(int i = 0; i < NUMBER_CHARS.length; i++) {
            NUMBER_CHARS[i] = (char) ('0' + i);
        }

        for(int i = 0; i < LOWERCASE_CHARS.length; i++) {
            LOWERCASE_CHARS[i] = (char) ('a' + i);
            UPPERCASE_CHARS[i] = (char) ('A' + i);
        }
    }

    public static final String ROOT_JKS = "root-ca.jks";
    public static final String ROOT_TRUST_JKS = "root-trust.jks";
    public static final String SYSTEMFIELDS_EXP = "systemfields.exp";
    public static final String SYSTEMFIELDS_PROPERTIES = "systemfields.properties";
    public static final String PASSWORD = "password";
    public static final String SERVER_JKS = "server-identity.jks";
    public static final String CLIENT_JKS = "admin.jks";
    public static final String RSA_USER = "RSA_USER";
    public static final String RSA_DBA = "RSA_DBA";
    public static final String RSA_DATA = "RSA_DATA";
    public static final String RSA_INDEX = "RSA_INDEX";
    public static final String CMD_CLIENT = "CmdClient";

    private String imsHome;
    private String catalinaHome;
    /**
     * Set to 7 in the constructor and replaced only when detectLocations runs in install mode and
     * reads catalina.jar.
     */
    private int tomcatMajorVersion;
    private File serverXmlFile;
    private File contextXmlFile;
    private String securityDir;
    private String utilsDir;
    private String binDir;
    private String libDir;
    /**
     * Protected so subclasses can build paths under WEB-INF/classes.
     */
    protected String webInfClassDir;

    private CmdLineParser.Option masterOpt;
    private CmdLineParser.Option adminOpt;
    private CmdLineParser.Option passwordOpt;

    protected CmdLineParser parser;
    
    protected String admin;
    protected char[] password;
    protected char[] masterPassword;
    /**
     * Selects master-password mode (true) or admin user mode (false) in both parse and validate.
     */
    private boolean requireMasterPassword;
    
    /**
     * Defaults to master-password mode.
     */
    public CommandArguments(CmdLineParser parser) {
        this(parser, true);
    }
    
    /**
     * Only stores the parser and mode and logs the architecture and OS; the options must still be
     * added with addOptions before the parser reads the command line.
     */
    public CommandArguments(CmdLineParser parser, boolean requireMasterPassword) {
        this.parser = parser;
        this.requireMasterPassword = requireMasterPassword;
        tomcatMajorVersion = 7;
        
        if(isVerbose()) {
            verbose("Architecture: " + Arch.getArch());
        }
        if(isVerbose()) {
            verbose("OS: " + OS.getOs());
        }
    }

    /**
     * Explicit arguments take precedence over the RSA_IMS_HOME and CATALINA_HOME system
     * properties, and a blank Tomcat home falls back to imsHome. Both homes are canonicalized; an
     * IOException there becomes an InvalidDirectoryArgumentException. Every other path is built by
     * string concatenation from imsHome or from the RSA_UTILS_DIR directory. For example, on Unix
     * an imsHome of /opt/x gives /opt/x/conf/server.xml and /opt/x/security.
     */
    protected void detectLocations(boolean validateForInstall, String home, String tomcatHome) {
    	
    	 if(!StringUtils.isBlank(home)) {
    		 imsHome = home;
    	 } else {
    		 imsHome = System.getProperty("RSA_IMS_HOME");
    	 }

    	 if(!StringUtils.isBlank(tomcatHome)) {
    		 catalinaHome = tomcatHome;
    	 } else {
    		 catalinaHome = System.getProperty("CATALINA_HOME");
    	 }
    	
        // Records the fallback so the error message can say whether the Tomcat home was assumed or
        // given.
        boolean assumeTomcatHomeIsImsHome = false;
        /*
         * If CATALINA_HOME is not available we have to assume the
         * user is using RSA provided Tomcat;
         */
        if(StringUtils.isBlank(catalinaHome)) {
            catalinaHome = imsHome;
            assumeTomcatHomeIsImsHome = true;
        }

        try {
            imsHome = new File(imsHome).getCanonicalPath();
        }
        catch(IOException e) {
            String msg = ConfigureRIATCmd.format("invalid-home", imsHome);
            throw new InvalidDirectoryArgumentException(msg, e);
        }

        try {
            catalinaHome = new File(catalinaHome).getCanonicalPath();
            
            // Only install mode reads catalina.jar; otherwise tomcatMajorVersion keeps its default
            // of 7.
            if(validateForInstall) {
                tomcatMajorVersion = detectTomcatMajorVersion();
            }
        }
        catch(IOException e) {
            // The chosen message template receives the Tomcat home through String.format.
            String msg = ConfigureRIATCmd.getString((assumeTomcatHomeIsImsHome ? 
              "invalid-tomcat-home-assumed" : "invalid-tomcat-home-provided"));
            throw new InvalidDirectoryArgumentException(String.format(msg, 
                                                        catalinaHome), e);
        }
        
        try {
            // The utils directory comes only from the RSA_UTILS_DIR system property, with no
            // argument override.
            utilsDir = new File(System.getProperty("RSA_UTILS_DIR"))
                        .getCanonicalPath();
        }
        catch(IOException e) {
            throw new InvalidDirectoryArgumentException(ConfigureRIATCmd.format("invalid-utils"),
                                                        e);
        }

        webInfClassDir = imsHome + File.separator
                + "webapps" + File.separator
                + "ims" + File.separator
                + "WEB-INF" + File.separator
                + "classes";
        // Publishing this path as a system property is how OrderedLoggingAction.printKrb5ConfFile
        // finds krb5.conf, so detectLocations must run before that method.
        System.setProperty("properties.directory", webInfClassDir);

        // bin and lib sit directly under the canonical utils directory.
        libDir = utilsDir + File.separator + "lib";
        binDir = utilsDir + File.separator + "bin";

        serverXmlFile = new File(imsHome + File.separator
                            + "conf" + File.separator + "server.xml");
        contextXmlFile = new File(imsHome + File.separator
                            + "webapps" + File.separator
                            + "ims" + File.separator
                            + "META-INF" + File.separator
                            + "context.xml");
        securityDir = imsHome + File.separator
                        + "security";

        if(isVerbose()) {
            verbose("RSA_IMS_HOME: " + imsHome);
            verbose("CATALINA_HOME: " + catalinaHome);
            verbose("WEB-INF/classes location: " + webInfClassDir);
            verbose("utils directory: " + utilsDir);
            verbose("server.xml location: " + serverXmlFile.getAbsolutePath());
            verbose("context.xml location: " + contextXmlFile.getAbsolutePath());
            verbose("security directory: " + securityDir);
        }
    }

    /*
     * Loads ServerInfo from catalina.jar to determine
     * the major version of Tomcat being used.
     */
    private int detectTomcatMajorVersion() throws IOException {

        // The jar must exist under catalinaHome/lib. A missing file is reported as
        // FileNotFoundException, which detectLocations turns into an
        // InvalidDirectoryArgumentException.
        File catalinaJar = new File(catalinaHome + "/lib/catalina.jar");
        if (!catalinaJar.exists()) {
            throw new FileNotFoundException(catalinaJar.getAbsolutePath());
        }
        
        try {

            URL[] urls = new URL[]{catalinaJar.toURI().toURL()};
            // A child loader over catalina.jar, delegating to this class's loader, lets ServerInfo
            // be loaded and its static getServerNumber be called reflectively with a null target.
            ClassLoader classLoader = new URLClassLoader(urls, getClass()
                    .getClassLoader());
            Class<?> clazz = Class.forName("org.apache.catalina.util.ServerInfo", true, classLoader);
            Method method = clazz.getMethod("getServerNumber");
            String serverNumber = (String) method.invoke(null);
            verbose("Detected Tomcat version: " + serverNumber);
            try {
                // Keeps the text before the first dot, so 9.0.65 yields 9. A non-numeric prefix is
                // reported as an IOException.
                return Integer.parseInt(serverNumber.split("\\.")[0]);
            } catch(NumberFormatException e) {
                throw new IOException("Unable to parse Tomcat version string: "
                        + serverNumber);
            }

        } catch(ClassNotFoundException e) {
            throw new IOException(
                            "Invalid "
                                    + catalinaJar.getCanonicalPath()
                                    + " file, cannot load org.apache.catalina.util.ServerInfo");

        } catch(NoSuchMethodException e) {
            throw new IOException(
                            "Invalid "
                                    + catalinaJar.getCanonicalPath()
                                    + " file, cannot find org.apache.catalina.util.ServerInfo#getServerNumber() method");

        } catch(SecurityException e) {
            // SecurityException is rethrown unchanged rather than wrapped, so it bypasses the
            // IOException handling in detectLocations.
            throw e;

        } catch(IllegalAccessException e) {
            throw new IOException(
                            "Unexpected exception from getServerNumber call", e);

        } catch(InvocationTargetException e) {
            // An IOException thrown inside getServerNumber is unwrapped so callers see the
            // original; any other cause is wrapped in a new IOException.
            if(e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            } else {
                throw new IOException(
                                "Unexpected exception from getServerNumber call",
                                e.getCause());
            }
        }

    }
    
    /**
     * Does nothing when the master password is not required. Otherwise it may prompt, asking for
     * confirmation only when validate is true, and rejects an empty result. When validate is true
     * it also enforces at least 8 characters with at least one upper-case letter, lower-case
     * letter, digit and other character.
     */
    private void validateMasterPassword(boolean validate) throws IllegalArgumentException {
        if(!requireMasterPassword) {
            return;
        }
        
        masterPassword = getPassword(masterPassword, "master-password", validate);
        
        if(masterPassword == null || masterPassword.length < 1) {
            throw new MissingArgumentException(ConfigureRIATCmd.format("invalid-master-password"));
        }
        
        if(!validate) {
            return;
        }
        
        verbose("Validating master password");

        if(masterPassword.length < 8) {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("master-password-short"));
        }

        boolean upper = false;
        boolean lower = false;
        boolean number = false;
        boolean special = false;
        
        // Any character that is not upper case, lower case or a digit counts as special, so even a
        // space qualifies.
        for(char c : masterPassword) {
            if(Character.isUpperCase(c)) {
                upper = true;
            } else if(Character.isLowerCase(c)) {
                lower = true;
            } else if(Character.isDigit(c)) {
                number = true;
            } else {
                special = true;
            }
        }
        
        // The checks run in a fixed order, so the message names only the first missing class. For
        // example, Abcdefg1 fails only the special check.
        if(!upper) {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("master-password-missing-upper"));
        }        
        if(!lower) {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("master-password-missing-lower"));
        }        
        if(!number) {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("master-password-missing-number"));
        }        
        if(!special) {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("master-password-missing-special"));
        }        
    }
    
    /**
     * Prompts only when the tool is interactive and pwd is null or empty; otherwise pwd is
     * returned as passed. With confirm set, both prompts repeat until the entries match, printing
     * a mismatch message to stderr each time. The prompt texts come from the resource keys formed
     * as prompt- and confirm- plus key.
     */
    protected char[] getPassword(char[] pwd, String key, boolean confirm) {
        
        if(ConfigureRIATCmd.isInteractive() && (pwd == null || pwd.length < 1)) {
            try {
                String prompt = CLUPrompts.getPassword(ConfigureRIATCmd.getString("prompt-"+key));
                
                if(confirm) {
                    String repeat = CLUPrompts.getPassword(ConfigureRIATCmd.getString("confirm-"+key));
                    while(!prompt.equals(repeat)) {
                        System.err.println(ConfigureRIATCmd.getString("password-mismatch"));
                        prompt = CLUPrompts.getPassword(ConfigureRIATCmd.getString("prompt-"+key));
                        repeat = CLUPrompts.getPassword(ConfigureRIATCmd.getString("confirm-"+key));
                    }
                }
                pwd = prompt.toCharArray();
                
            } catch(IOException e) {
                // A console read failure surfaces as IllegalArgumentException, the type that
                // validate declares.
                throw new IllegalArgumentException(e);
            }
        }
        
        return pwd;
    }

    /**
     * In this class verbose output goes to the trace log at INFO, and isVerbose tests that same
     * level, so the guard and the call agree.
     */
    protected void verbose(String msg) {
        ConfigureRIATCmd.TRACE_LOG.log(Level.INFO, msg);
    }

    /**
     * Writes to both the trace log and the action log.
     */
    protected void warn(String msg, Throwable throwable) {
        ConfigureRIATCmd.TRACE_LOG.log(Level.WARN, msg, throwable);
        ConfigureRIATCmd.actionLog(Level.WARN, msg, throwable);
    }

    protected void error(String msg, Throwable throwable) {
        ConfigureRIATCmd.TRACE_LOG.log(Level.ERROR, msg, throwable);
        ConfigureRIATCmd.actionLog(Level.ERROR, msg, throwable);
    }
    
    protected boolean isVerbose() {
        return ConfigureRIATCmd.TRACE_LOG.isEnabled(Level.INFO);
    }

    /**
     * Checks run in order: existence, regular file, readable, and writable only when checkWrite is
     * set; the first failure throws. The existence message uses the absolute path and the others
     * use the canonical path. An IOException from canonicalizing is reported as a path that cannot
     * be normalized.
     */
    protected void validateFile(File file, boolean checkWrite)
        throws InvalidFileArgumentException {

        if(isVerbose()) {
            verbose("Validating file: " + file.getAbsolutePath());
        }
        try {
            if(!file.exists()) {
                throw new InvalidFileArgumentException(
                    ConfigureRIATCmd.format("file-do-not-exist", file.getAbsolutePath()));
            }
            else if(!file.isFile()) {
                throw new InvalidFileArgumentException(
                    ConfigureRIATCmd.format("not-a-file", file.getCanonicalPath()));
            }
            else if(!file.canRead()) {
                throw new InvalidFileArgumentException(
                    ConfigureRIATCmd.format("file-not-readable", file.getCanonicalPath()));
            }
            else if(checkWrite && !file.canWrite()) {
                throw new InvalidFileArgumentException(
                    ConfigureRIATCmd.format("file-not-writable", file.getCanonicalPath()));
            }
        }
        catch(IOException e) {
            throw new InvalidFileArgumentException(
                "File path cannot be normalized", e);
        }
    }

    /**
     * Reads only the options for the current mode. An absent password option leaves the existing
     * array unchanged, so a value set through a setter survives. In admin mode, admin is always
     * overwritten with the option value, even when that value is null.
     */
    public void parse() throws IllegalArgumentException {
        
        if(requireMasterPassword) {
            String temp = (String) parser.getOptionValue(masterOpt);
            if(temp != null) {
                masterPassword = temp.toCharArray();
            }
        } else {
            admin = (String) parser.getOptionValue(adminOpt);
            String temp = (String) parser.getOptionValue(passwordOpt);
            if(temp != null) {
                password = temp.toCharArray();
            }
        }
    }

    /**
     * Offline form: no install checks, and locations come only from system properties.
     */
    public void validate() throws IllegalArgumentException {
        validate(false, null, null);
    }

    public void validate(boolean validateForInstall, String home, String tomcatHome) throws IllegalArgumentException {
        validate(validateForInstall, false, home, tomcatHome);
    }
    
    /**
     * Verifies user input is valid and interactively prompts for missing options.
     * 
     * @param validateForInstall set to false for offline tools. True if usage is for installation or uninstallation
     * @param ommitMasterPasswordForUninstall set to true if the master password is not needed, like in uninstall
     * @param home is the path that is $RSA_IMS_HOME for the application
     * @param tomcatHome is the path that is $CATALINA_HOME for tomcat
     * @throws IllegalArgumentException when validation fails
     */
    public void validate(boolean validateForInstall, boolean ommitMasterPasswordForUninstall, String home, String tomcatHome)
            throws IllegalArgumentException {
        
        // The runtime check runs first, so an unsupported JDK is rejected before any path work.
        validateJdkVersion();

        detectLocations(validateForInstall, home, tomcatHome);
        
        if(StringUtils.isEmpty(imsHome)) {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-rsa-ims-home"));
        }

        // Install mode also requires a writable server.xml and creates the security directory if
        // it is absent. mkdir creates only the last level of that directory. Install mode also
        // needs a recognized architecture and OS.
        if(validateForInstall) {
            validateFile(serverXmlFile, true);

            File securityDirFile = new File(securityDir);

            if(!securityDirFile.exists()) {
                if(isVerbose()) {
                    verbose("Creating directory: " + securityDir);
                }
                if(!securityDirFile.mkdir()) {
                    throw new IllegalArgumentException(
                        ConfigureRIATCmd.format("cannot-create-dir", securityDir));
                }
            }
            if(Arch.getArch() == null) {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("unknown-arch"));
            }

            if(OS.getOs() == null) {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("unsupported-os"));
            }
        }
        
        // Admin mode needs a user from -u and prompts for the admin password without confirmation.
        // Master mode validates the master password unless told to omit it, with strength checks
        // only when installing.
        if(!requireMasterPassword) {
            if(admin == null) {
                throw new MissingArgumentException(ConfigureRIATCmd.format("invalid-admin"));
            }
            
            password = getPassword(password, "admin-password", false);
            if(password == null || password.length < 1) {
                throw new MissingArgumentException(ConfigureRIATCmd.format("invalid-admin-password"));
            }
        } else {
            if(!ommitMasterPasswordForUninstall) {
                validateMasterPassword(validateForInstall);
            }
        }
    }
    
    /**
     * Accepts 1.6.0_18 and later, including the runtimes from Java 9 on, whose version starts
     * with the major number (ie 17.0.2).
     */
    private void validateJdkVersion() {
        // Examples: 17.0.2 splits to [17, 0, 2] and returns at once. 1.8.0_xx passes because its
        // second part is not 6. 1.6.0_22 reaches the 1.6 branch, where 22 after the underscore is
        // at least 18. 1.6.0 has no underscore and is rejected.
        String[] version = System.getProperty("java.version").split("\\.");
        
        if (version[0].matches("\\d+") && Integer.parseInt(version[0]) >= 9) {
            return;
        }
        
        // version should always be at least 1.Major.minor (ie 1.6.0_22)
        if(version.length < 3 ||
                version[0].compareTo("1") < 0 || version[1].compareTo("6") < 0)
        {
            throw new UnsupportedJdkVersionException(ConfigureRIATCmd.format("invalid-jdk"));
        } else if(version[0].equals("1")) {
            if(version[1].equals("6")) {
                // so we must be looking at 1.6.x - is it 1.6.0_18 or
                // greater?
                String [] minor = version[2].split("_");
                try {
                    if(minor.length < 2 || Integer.parseInt(minor[1]) < 18) {
                        throw new UnsupportedJdkVersionException(ConfigureRIATCmd.format("invalid-jdk"));
                    }
                } catch(NumberFormatException e) {
                    throw new UnsupportedJdkVersionException(ConfigureRIATCmd.format("invalid-jdk"), e);
                }
            }
        }
    }

    /**
     * All three options are registered whatever the mode; parse later reads only those that apply.
     * This must run before the parser reads the command line, or the options are not recognized.
     */
    public void addOptions() {
        masterOpt = parser.addStringOption('m', "master-password");

        adminOpt = parser.addStringOption('u', "user");
        passwordOpt = parser.addStringOption('p', "password");

    }

    /**
     * Each position draws a category and then a character from that category. The whole password
     * is redrawn until all four categories appear at least once; for example, a draw with no digit
     * is discarded and the loop repeats.
     */
    public char[] generatePassword() {
        char[] pwd = new char[PASSWORD_LENGTH];
        SecureRandom random = Utils.getSecureRandom();

        boolean lower, upper, number, special;

        do {
            lower = upper = number = special = false;

            for(int i = 0; i < pwd.length; i++) {
                // nextInt(2) limits the first character to a lower-case or upper-case letter;
                // later positions draw from all four categories.
                int j = random.nextInt( (i == 0? 2 : 4) );
                char[] chrs;

                if(j == 0) {
                    chrs = LOWERCASE_CHARS; lower = true;
                } else if( j == 1 ) {
                    chrs = UPPERCASE_CHARS; upper = true;
                } else if( j == 2 ) {
                    chrs = NUMBER_CHARS; number = true;
                } else {
                    chrs = SPECIAL_CHARS; special = true;
                }

                j = random.nextInt( chrs.length );
                pwd[i] = chrs[j];
            }
        } while( !(lower && upper && number && special) );
        
        return pwd;
    }

    /**
     * Returns a copy, so callers may clear or change it without touching the stored value; null
     * passes through as null.
     */
    public char[] getMasterPassword() {
        return copy(masterPassword);
    }

    public void setMasterPassword(char[] masterPassword) {
        this.masterPassword = copy(masterPassword);
    }

    public String getAdmin() {
      return admin;
    }

    public void setAdmin(String admin) {
      this.admin = admin;
    }

    public char[] getAdminPassword() {
      return copy(password);
    }

    public void setPassword(char[] password) {
      this.password = copy(password);
    }
    
    public String getImsHome() {
        return imsHome;
    }

    public String getCatalinaHome() {
        return catalinaHome;
    }

    public int getTomcatMajorVersion() {
        return tomcatMajorVersion;
    }

    public File getServerXmlFile() {
        return serverXmlFile;
    }

    public File getContextXmlFile() {
        return contextXmlFile;
    }

    public String getSecurityDir() {
        return securityDir;
    }
    
    public String getWebInfClassesDir() {
        return webInfClassDir;
    }

    public String getUtilsDir() {
        return utilsDir;
    }

    public String getBinDir() {
        return binDir;
    }

    public String getLibDir() {
        return libDir;
    }
    
    /**
     * Returns null for null input, otherwise a new array of the same length and contents.
     */
    protected char[] copy(char[] input) {
        if(input == null)
            return null;
        
        return Arrays.copyOf(input, input.length);
    }
    
    //return null if no value was provided and defaultValue is null,
    //throw IllegalArgumentException if provided value does not match any enum values
    protected <T extends Enum<T>> T parseEnum(CmdLineParser.Option option, Class<T> enumType, String defaultValue, boolean upperCase) {
        // defaultValue applies when the option is absent. The upperCase flag lets input in any
        // case match upper-case constants, and converting with Locale.ENGLISH keeps the result
        // independent of the default locale.
        String value = (String)parser.getOptionValue(option, defaultValue);

        try {
            if (value == null)  {
              return null;
            }
            if(upperCase) {
              value = value.toUpperCase(Locale.ENGLISH);
            }
            return Enum.valueOf(enumType, value);
        } catch (IllegalArgumentException e) {
            // Enum.valueOf's failure is rethrown with a message naming the bad value and the
            // option's long form.
            throw new IllegalArgumentException(value + " is not a valid option for " + option.longForm(), e);
        }
  }
}
