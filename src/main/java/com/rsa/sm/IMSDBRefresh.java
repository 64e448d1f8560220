/*
 * Reloads data tables from a script: if the script name ends in XML (ignoring case and surrounding
 * spaces) it takes an XML path, and otherwise an SQL path. Callers set the connection settings,
 * credentials and script through the setters, then call refresh. The SQL path builds a Datastore,
 * loads its JDBC driver, connects and runs the script through it. The XML path picks an
 * XmlDbLoader by datastore type and passes it the connection settings. Both paths supply the same
 * replacement list and print status codes, throwing an Error on failure only when continueOnError
 * is false.
 */
package com.rsa.sm;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

//========================================================================
//
// FILE: IMSDBRefresh.java
//
//	  Parses an SQL or XML script and loads its contents into the
//	  configured datastore to reload the data tables.
//
//==========================================================================
public class IMSDBRefresh {

    /**
     * Created anew by initDS on each initOracleDbDomain call and on each SQL refresh; the XML path
     * never uses it.
     */
    private Datastore ds = null;

    private String userName = null;
    private String password = null;

    private String dbaUsername = null;
    private String dbaPassword = null;

    /**
     * Matched case-insensitively against oracle, mssql, hsqldb, postgres and db2 on the XML path;
     * on the SQL path it is passed to Datastore.loadJDBCDriver.
     */
    private String datastoreType = null;
    private String instance = null;
    private String port = null;
    private String host = null;

    /**
     * When non-null, the SQL path connects by URL and skips host, port and instance; the XML
     * loaders are never given the URL and always receive host, port and instance.
     */
    private String url = null;

    /**
     * Must be non-null before refresh, even when a reader is set, because its name decides XML
     * versus SQL and, for a reader on the XML path, the update flag.
     */
    private String script = null;
    /**
     * When set, both paths pass this reader to the loader instead of the trimmed script name.
     */
    private BufferedReader scriptReader = null;

    /**
     * Comma-separated regex=replacement pairs, parsed by getReplacements.
     */
    private String replacement = null;
    private String enabledTriggerTables = null;
    private boolean verbose = false;
    /**
     * Defaults to true, so failed loads are reported but do not throw unless this is cleared.
     */
    private boolean continueOnError = true;
    private String oracleDbDomain = null;

    public void setContinueOnError(boolean c) {
        this.continueOnError = c;
    }

    public boolean getContinueOnError() {
        return this.continueOnError;
    }

    public void setReplacement(String r) {
        this.replacement = r;
    }

    public String getReplacement() {
        return this.replacement;
    }

    public void setEnabledTriggerTables(String e) {
        // Spaces are removed, so "A, B" is stored as "A,B".
        this.enabledTriggerTables = e.replaceAll(" ", "");
    }

    public String getEnabledTriggerTables() {
        return this.enabledTriggerTables;
    }

    public void setUserName(String n) {
        this.userName = n;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setPassword(String p) {
        this.password = p;
    }

    public String getPassword() {
        return this.password;
    }

    public void setDbaUsername(String d) {
        this.dbaUsername = d;
    }

    public String getDbaUsername() {
        return this.dbaUsername;
    }

    public void setDbaPassword(String d) {
        this.dbaPassword = d;
    }

    public String getDbaPassword() {
        return this.dbaPassword;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDatastoreType(String d) {
        this.datastoreType = d;
    }

    public String getDatastoreType() {
        return this.datastoreType;
    }

    public void setInstance(String i) {
        this.instance = i;
    }

    public String getInstance() {
        return this.instance;
    }

    public void setPort(String p) {
        this.port = p;
    }

    public String getPort() {
        return this.port;
    }

    public void setHost(String h) {
        this.host = h;
    }

    public String getHost() {
        return this.host;
    }

    public void setScript(String s) {
        this.script = s;
    }

    public String getScript() {
        return this.script;
    }

    public void setScriptReader(BufferedReader r) {
        this.scriptReader = r;
    }

    public BufferedReader getScriptReader() {
        return this.scriptReader;
    }

    public void setVerbose(boolean v) {
        this.verbose = v;
    }

    public boolean getVerbose() {
        return this.verbose;
    }

    public String getOracleDbDomain() {
        return this.oracleDbDomain;
    }

    /**
     * Needs datastoreType, host, port, instance and the DBA credentials set first; it creates a
     * fresh Datastore and loads the driver before querying, and a later SQL refresh replaces that
     * Datastore with another.
     */
    public void initOracleDbDomain() {
        this.initDS();
        this.loadJDBCDriver();

        this.oracleDbDomain = this.ds.getOracleDbDomain(this.datastoreType, this.host, this.port, this.instance, this.dbaUsername, this.dbaPassword);
    }

    private boolean isXMLDocument(String fileName) {
        final String extension = "XML";

        // Only the suffix is compared, so " data.Xml " and "dataxml" both count as XML.
        return fileName.trim().toUpperCase().endsWith(extension.toUpperCase());
    }

    // Main Refresh Method
    public void refresh() {
        debug("Running in verbose mode");

        if (this.isXMLDocument(this.script.trim())) {
            this.printActionMsg("Parse and load XML file", this.script);

            this.loadXmlData();
        } else {
            this.printActionMsg("Parse and load SQL file", this.script);
            // connect and loadData both call into the Datastore that initDS creates, so initDS
            // must run first; driver and connection failures are only printed, and loadData still
            // runs.
            this.initDS();
            this.loadJDBCDriver();
            this.connect();
            this.loadData();
        }
    }

    private void debug(String msg) {
        if (this.verbose)
            System.out.println(msg);
    }

    /**
     * Generates a list of tokens that should be replaced with other values.
     */
    private List<MatchAndReplace> getReplacements() {
        // DateOffsetMatchAndReplace is always first in the list, ahead of any pairs taken from
        // replacement.
        final List<MatchAndReplace> replacements = new ArrayList<MatchAndReplace>();

        replacements.add(new DateOffsetMatchAndReplace());

        if (this.replacement != null) {
            final String pairs[] = this.replacement.split(",");
            for (int i = 0; i < pairs.length; i++) {
                // Example: for "FOO = bar,X" the first pair splits into "FOO " and " bar" and
                // becomes pattern "(FOO)" with replacement "bar"; "X" gives one part and is
                // reported invalid, as is "a=" because split drops the trailing empty string. The
                // left side keeps its regex meaning, so . or * are not literal.
                final String split[] = pairs[i].split("=");
                if (split.length == 2) {
                    this.debug("REPLACMENT: " + split[0] + "->" + split[1]);
                    replacements.add(new RegExpMatchAndReplace("(" + split[0].trim() + ")", split[1].trim()));
                } else {
                    System.out.println("Invalid replacement pattern " + pairs[i]);
                }
            }
        }

        return replacements;
    }

    /**
     * Prints nothing unless verbose; passwords are always masked, and when url is set only the URL
     * is shown in place of the credentials, host, port and instance.
     */
    private void printActionMsg(String scriptAction, String sqlScript) {
        if (this.verbose) {
            System.out.println("");
            System.out.println(scriptAction + " with the following values:");
            System.out.println("Datastore Type .....: " + this.datastoreType);
            if (this.url != null) {
                System.out.println("URL ................: " + this.url);
            } else {
                System.out.println("User Name ..........: " + this.userName);
                System.out.println("Password ...........: " + "********");
                System.out.println("dba Name ...........: " + this.dbaUsername);
                System.out.println("dba Password .......: " + "********");
                System.out.println("Datastore host .....: " + this.host);
                System.out.println("Datastore port .....: " + this.port);
                System.out.println("Datastore instance .: " + this.instance);
            }
            System.out.println("File ...............: " + sqlScript);
        }
    }

    private void initDS() {
        this.ds = new Datastore(this.verbose);
    }

    private void loadJDBCDriver() {
        final int driverType = Datastore.loadJDBCDriver(this.datastoreType);

        // Codes -1, 0 and unknown values are printed whatever verbose is; none of them stop the
        // run, so connect is still attempted.
        switch (driverType) {
            case -1:
                System.out.println("Cannot find driver!");
                break;
            case 0:
                System.out.println("Wrong db type specified");
                break;
            case 1:
                this.debug("Sybase Driver loaded successfully!");
                break;
            case 2:
                this.debug("MSSQL Driver loaded successfully!");
                break;
            case 3:
                this.debug("Oracle Driver loaded successfully!");
                break;
            case 4:
                this.debug("HSQLDB Driver loaded successfully!");
                break;
            case 5:
                this.debug("DB2 Driver loaded successfully!");
                break;
            case 6:
                this.debug("Postgres Driver loaded successfully!");
                break;
            default:
                System.out.println("unexpected value \"" + driverType + "\" received from loadJDBCDriver()");
                break;
        }
    }

    // -1 - error occured
    //  0 - wrong db type
    //  1 - successful connect
    private void connect() {
        // url takes precedence; both connect overloads get the user credentials, never the DBA
        // ones.
        int connectValue = 0;
        if (this.url != null) {
            connectValue = this.ds.connect(this.url, this.userName, this.password);
        } else {
            connectValue = this.ds.connect(this.userName, this.password, this.host, this.port, this.instance);
        }

        // A failed connect is only printed; loadData runs regardless.
        switch (connectValue) {
            case -1:
                System.out.println("SQLException has occurred while trying to connect");
                break;
            case 0:
                System.out.println("Wrong db type specified");
                break;
            case 1:
                this.debug("Successfully connected to your db!");
                break;
            default:
                System.out.println("unexpected value \"" + connectValue + "\" received from connect()");
                break;
        }
    }

    private void loadData() {
        // Replacements are handed to the Datastore before load is called.
        this.ds.setReplacements(this.getReplacements());

        int loadValue = 0;
        // A reader takes precedence over the script name.
        if (this.scriptReader != null) {
            loadValue = this.ds.load(this.scriptReader, this.continueOnError);
        } else {
            loadValue = this.ds.load(this.script.trim(), this.continueOnError);
        }

        // On the SQL path a non-success code is printed, and aborts only when continueOnError is
        // false.
        switch (loadValue) {
            case -2:
                System.out.println("A FileNotFoundException has occurred!");
                break;
            case -1:
                System.out.println("An IOException has occurred!");
                break;
            case 0:
                System.out.println("A SQLException has occurred!");
                break;
            case 1:
                this.debug("Script complete");
                break;
            default:
                System.out.println("unexpected value \"" + loadValue + "\" received from load()");
                break;
        }

        if (loadValue != 1 && !this.continueOnError) {
            throw new Error("Error during processing");
        }
    }

    private void loadXmlData() {
        XmlDbLoader xmlDbLoader = null;

        // Any other type, including sybase, throws an Error here whatever continueOnError is.
        if (this.datastoreType.equalsIgnoreCase("oracle")) {
            xmlDbLoader = new XmlOracleLoader();
        } else if (this.datastoreType.equalsIgnoreCase("mssql")) {
            xmlDbLoader = new XmlMssqlLoader();
        } else if (this.datastoreType.equalsIgnoreCase("hsqldb")) {
            xmlDbLoader = new XmlHsqlLoader();
        } else if (this.datastoreType.equalsIgnoreCase("postgres")) {
            xmlDbLoader = new XmlPostgresLoader();
        } else if (this.datastoreType.equalsIgnoreCase("db2")) {
            xmlDbLoader = new XmlDb2Loader();
        } else {
            throw new Error("Unsupported database type " + this.datastoreType);
        }
        xmlDbLoader.setReplacements(this.getReplacements());
        xmlDbLoader.setDbType(this.datastoreType);
        xmlDbLoader.setDebug(this.verbose);
        // Triggers are not disabled on this path, though the enabled-trigger list is still passed
        // on.
        xmlDbLoader.setDisableTriggers(false);
        xmlDbLoader.setEnabledTriggerTables(this.enabledTriggerTables);

        int loadValue = 0;
        if (this.scriptReader != null) {
            // Example: "data.update.xml" upper-cases to "DATA.UPDATE.XML", where ".UPDATE." is
            // found at index 4, so update is true; a name starting with ".update." gives index 0
            // and false. The file-name overload takes no update flag.
            final boolean update = this.script.trim().toUpperCase().indexOf(".UPDATE.") > 0;
            loadValue = xmlDbLoader.load(this.scriptReader, this.host, this.port, this.instance, this.dbaUsername, this.dbaPassword, this.userName, this.password, update);
        } else {
            loadValue = xmlDbLoader.load(this.script.trim(), this.host, this.port, this.instance, this.dbaUsername, this.dbaPassword, this.userName, this.password);
        }

        // Codes -3 to 0 name the exception the loader reported, and 1 is success.
        switch (loadValue) {
            case -3:
                System.out.println("A DatabaseUnitException has occurred!");
                break;
            case -2:
                System.out.println("A ClassNotFoundException has occurred!");
                break;
            case -1:
                System.out.println("A IOException has occurred!");
                break;
            case 0:
                System.out.println("A SQLException has occurred!");
                break;
            case 1:
                this.debug("Load complete");
                break;
            default:
                System.out.println("unexpected value \"" + loadValue + "\" received from load()");
                break;
        }

        // A failed load aborts only when continueOnError is false.
        if (loadValue != 1 && !this.continueOnError) {
            throw new Error("Error during processing");
        }
    }
}
