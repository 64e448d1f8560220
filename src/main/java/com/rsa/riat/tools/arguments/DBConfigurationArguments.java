/*
 * Gathers database connection settings from the command line, fills in any that were left unset
 * from the values stored in the ServerAccessInfo opened with the master password, and then checks
 * that the resulting settings reach a database whose IMS_CONFIG_VALUE table has rows. The option
 * handles come from addOptions, parse reads their values into fields, and validate then runs the
 * base checks, locates jndi.properties and ims.properties, and validates the database parameters.
 * The getters return meaningful values only after validate has run. Supplying a new rsa user
 * forces a password to be obtained when none was given.
 */
package com.rsa.riat.tools.arguments;

import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.ConnectionManager4CLI;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

public class DBConfigurationArguments extends CommandArguments {
    private CmdLineParser.Option databaseHostOpt;
    private CmdLineParser.Option databasePortOpt;
    private CmdLineParser.Option databaseServerInstanceOpt;
    private CmdLineParser.Option rsaUserOpt;
    private CmdLineParser.Option rsaUserPasswordOpt;

    private DatabaseType databaseType;
    private String databaseHost;
    private int databasePort;
    /**
     * Separates an explicit port from the default 0, so that only an omitted port is replaced by
     * the stored one.
     */
    private boolean databasePortProvided;
    private String databaseInstance;
    private String databaseDomain;
    private String rsaUser;
    private char rsaUserPassword[];
    private Object opaque;

    protected File jndiFile;
    protected File imsPropertiesFile;
    /**
     * Named MSSQL server instance; it is blanked when a port is used instead, and may be taken
     * from storage when the port is 0.
     */
    private String msServerInstanceName;

    public DBConfigurationArguments(CmdLineParser parser) {
        super(parser);
    }

    /**
     * Paths are built from the inherited webInfClassDir and getUtilsDir; existence is checked
     * later by validateFiles, so this must run first.
     */
    private void detectFiles() {
        jndiFile = new File(this.webInfClassDir + File.separator + "jndi.properties");
        imsPropertiesFile = new File(getUtilsDir() + File.separator + "resources" + File.separator + "ims.properties");
        if (this.isVerbose()) {
            this.verbose("jndi.properties location: " + jndiFile.getAbsolutePath());
            this.verbose("ims.properties location: " + imsPropertiesFile.getAbsolutePath());
        }
    }

    /**
     * Merges the command-line values with the stored ones, tracking whether any differ, then opens
     * a test connection. Every exception raised inside the first try, including the
     * IllegalArgumentExceptions for the stored type and the new password, reaches the caller as an
     * IllegalStateException that carries it as the cause.
     */
    private void validateDatabaseParameters() throws IllegalArgumentException, IllegalStateException {
        this.verbose("Validating database parameters");
        ServerAccessInfo sai = Utils.getServerAccessInfo(this.masterPassword);
        boolean dbParamsUpdated = false;
        try {
            boolean requirePasswordPrompt = false;

            try {
                String temp = sai.getStringValue("com.rsa.db.type");
                // Locale.ENGLISH keeps upper-casing independent of the default locale, so a stored
                // "mssql" maps to MSSQL everywhere.
                this.databaseType = DatabaseType.valueOf(temp.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-stored-database-type"), e);
            }
            if (this.databaseType == DatabaseType.HSQLDB) {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-prod-database-type"));
            }
            this.databaseInstance = sai.getStringValue("com.rsa.db.instance");
            this.databaseDomain = sai.getStringValue("com.rsa.db.domain");

            String currentHost = sai.getStringValue("com.rsa.db.hostname");
            // A blank host option takes the stored host; a different host (compared
            // case-insensitively) counts as an update.
            if (StringUtils.isBlank(databaseHost)) {
                databaseHost = currentHost;
            } else if (!databaseHost.equalsIgnoreCase(currentHost)) {
                dbParamsUpdated = true;
            }

            int currentPort = sai.getIntegerValue("com.rsa.db.port");
            String currentServerInstance;
            // The stored server instance key may be absent, which is treated the same as an empty
            // name.
            try {
                currentServerInstance = sai.getStringValue("com.rsa.db.msserverinstance");
            } catch (ValueNotFoundException e) {
                currentServerInstance = "";
            }
            // For MSSQL, with no port and no instance option: a stored port of 0 takes the stored
            // instance name, while a stored port of 1433 clears the instance so that the port is
            // used.
            if (this.databaseType == DatabaseType.MSSQL) {
                if (this.databasePortProvided) {
                    if (this.databasePort != currentPort) {
                        dbParamsUpdated = true;
                    }
                } else {
                    this.databasePort = currentPort;
                }
                if (StringUtils.isNotBlank(this.msServerInstanceName)) {
                    if (!this.msServerInstanceName.equalsIgnoreCase(currentServerInstance)) {
                        dbParamsUpdated = true;
                    }
                } else {
                    if (this.databasePort == 0) {
                        this.msServerInstanceName = currentServerInstance;
                    } else {
                        this.msServerInstanceName = "";
                    }
                }
            } else {
                if (!this.databasePortProvided) {
                    this.databasePort = currentPort;
                } else {
                    if (this.databasePort != currentPort) {
                        dbParamsUpdated = true;
                    }
                }
            }

            String currentUser = sai.getStringValue("com.rsa.db.user");
            // Any supplied user, even one equal to the stored user, requires a fresh password
            // unless one was passed on the command line.
            if (StringUtils.isBlank(this.rsaUser)) {
                this.rsaUser = currentUser;
            } else {
                requirePasswordPrompt = true;
                if (!rsaUser.equalsIgnoreCase(currentUser)) {
                    dbParamsUpdated = true;
                }
            }

            char currentPassword[] = sai.getCharArray("com.rsa.db.user.password");
            // Without a given password, a new user gets one from getPassword and an empty result
            // fails; otherwise the stored password is reused.
            if (this.rsaUserPassword == null || this.rsaUserPassword.length == 0) {
                if (requirePasswordPrompt) {
                    this.rsaUserPassword = getPassword(null, "rsauser-password", false);
                    if (this.rsaUserPassword == null || this.rsaUserPassword.length < 1) {
                        throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-new-rsa-user-password"));
                    }
                    dbParamsUpdated = true;
                } else {
                    this.rsaUserPassword = currentPassword;
                }
            } else {
                if (!Arrays.equals(this.rsaUserPassword, currentPassword)) {
                    dbParamsUpdated = true;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(ConfigureRIATCmd.format("invalid-state-for-configure"), e);
        }

        // A port outside 1..65535 (e.g. 0) is fatal except for MSSQL with an instance name, where
        // the instance replaces the port.
        if (this.databasePort < 1 || this.databasePort > 65535) {
            if (this.databaseType != DatabaseType.MSSQL) {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-database-port",
                                                                          this.databasePort));
            } else if (StringUtils.isBlank(this.msServerInstanceName)) {
                throw new IllegalArgumentException(ConfigureRIATCmd.format("required-server-instance-name"));
            }
        }

        // Unchanged values are only reported; the connection test below still runs.
        if (!dbParamsUpdated) {
            this.verbose(ConfigureRIATCmd.format("no-db-values-updated"));
        }

        try {
            // The manager is destroyed in the finally block even if the check fails; any failure
            // here, including checkDatabase's, is rethrown as IllegalArgumentException.
            ConnectionManager4CLI cm = new ConnectionManager4CLI(this.databaseType.toString(), this.databaseHost,
                    Integer.toString(this.databasePort), this.databaseInstance, this.databaseDomain, this.rsaUser,
                    new String(this.rsaUserPassword), null, true, msServerInstanceName);
            try {
                checkDatabase(cm.getJdbcTemplate());
            } finally {
                cm.destroy();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void validateFiles() throws IllegalArgumentException {
        validateFile(jndiFile, true);
        validateFile(imsPropertiesFile, true);
    }

    /**
     * A count of zero means the database holds no configuration values and so is not the expected
     * one.
     */
    private void checkDatabase(JdbcTemplate jdbcTemplate) throws SQLException, IllegalArgumentException {
        this.verbose("Checking for database values");
        int count = jdbcTemplate.queryForInt("SELECT COUNT(*) FROM IMS_CONFIG_VALUE");
        if (count < 1) {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("database-not-correct"));
        }
    }

    /**
     * Relies on the option handles created in addOptions; databasePortProvided is set only when a
     * port value was parsed.
     */
    @Override
    public void parse() throws IllegalArgumentException {
        super.parse();

        this.databaseHost = (String) parser.getOptionValue(this.databaseHostOpt);
        this.msServerInstanceName = (String) parser.getOptionValue(this.databaseServerInstanceOpt);
        Integer itemp = (Integer) parser.getOptionValue(this.databasePortOpt);
        if (itemp != null) {
            this.databasePort = itemp.intValue();
            this.databasePortProvided = true;
        }

        this.rsaUser = (String) parser.getOptionValue(this.rsaUserOpt);
        String temp = (String) parser.getOptionValue(this.rsaUserPasswordOpt);
        if (temp != null) {
            this.rsaUserPassword = temp.toCharArray();
        }
    }

    /**
     * Order matters: detectFiles sets the file fields that validateFiles checks, and the database
     * check runs only after both files pass.
     */
    @Override
    public void validate() throws IllegalArgumentException {
        super.validate(false, null, null);

        this.detectFiles();
        this.validateFiles();

        this.validateDatabaseParameters();
    }

    @Override
    public void addOptions() {
        super.addOptions();
        this.databaseHostOpt = parser.addStringOption("database-host");
        this.databasePortOpt = parser.addIntegerOption("database-port");
        this.databaseServerInstanceOpt = parser.addStringOption("server-instance-name");
        this.rsaUserOpt = parser.addStringOption("rsa-user");
        this.rsaUserPasswordOpt = parser.addStringOption("rsa-user-password");
    }

    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    public String getDatabaseHost() {
        return databaseHost;
    }

    public int getDatabasePort() {
        return databasePort;
    }

    public String getMsServerInstanceName() {
        return msServerInstanceName;
    }

    public String getDatabaseInstance() {
        return databaseInstance;
    }

    /**
     * A null domain is returned as an empty string.
     */
    public String getDatabaseDomain() {
        if (this.databaseDomain == null) {
            return "";
        }
        return databaseDomain;
    }

    public String getRsaUser() {
        return rsaUser;
    }

    public char[] getRsaUserPassword() {
        return copy(this.rsaUserPassword);
    }

    public Object getOpaque() {
        return opaque;
    }

    public void setOpaque(Object opaque) {
        this.opaque = opaque;
    }

    public File getJndiFile() {
        return jndiFile;
    }

    public File getImsPropertiesFile() {
        return imsPropertiesFile;
    }

}
