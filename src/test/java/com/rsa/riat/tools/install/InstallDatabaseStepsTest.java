package com.rsa.riat.tools.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.rsa.riat.tools.arguments.InstallArguments;
import com.rsa.tools.common.action.Action;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.ExitException;

import jargs.gnu.CmdLineParser;

/**
 * The database steps of "ConfigureRIATCmd -a install" on HSQLDB, as applicationContext-install.xml
 * wires them: the database starts on the given port, the users are created, and the schema of
 * the parts' own scripts is created as RSA_DBA and can be used as RSA_USER.
 */
public class InstallDatabaseStepsTest {

    /**
     * Two distinct passwords, so the failure test can tell whether either one appears in the
     * message.
     */
    private static final String DBA_PASSWORD = "Dba-Pw-1";
    private static final String USER_PASSWORD = "User-Pw-2";

    /** The arguments as the install parses them, placed in a fresh installation folder. */
    private static final class Arguments extends InstallArguments {
        Arguments(CmdLineParser parser) {
            super(parser);
        }

        void locate(String home) {
            detectLocations(false, home, null);
        }
    }

    private ClassPathXmlApplicationContext context;
    private Arguments arguments;
    private File home;
    private int port;
    private String propertiesDirectory;
    private String utilsDir;

    @Before
    public void freshInstallation() throws Exception {
        // Port 0 gives a free port, released at once for the database to bind.
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        home = new File(System.getProperty("java.io.tmpdir"), "ims-install-test-" + System.nanoTime());
        home.mkdirs();
        // Both are saved, properties.directory too although it isn't set here, so stop() restores
        // the value or clears the property.
        propertiesDirectory = System.getProperty("properties.directory");
        utilsDir = System.getProperty("RSA_UTILS_DIR");
        System.setProperty("RSA_UTILS_DIR", home.getPath());

        CmdLineParser parser = new CmdLineParser();
        arguments = new Arguments(parser);
        // The options must be added before the parser reads the command line.
        arguments.addOptions();
        // HSQLDB's host, administrator and empty password are what the install's validation sets.
        parser.parse(new String[] { "--database-type", "HSQLDB", "--database-port", String.valueOf(port),
            "--database-host", "localhost", "--database-instance", "RSA", "--database-user", "sa", "--database-password", "",
            "--rsa-user", "RSA_USER", "--rsa-user-password", USER_PASSWORD,
            "--rsa-dba", "RSA_DBA", "--rsa-dba-password", DBA_PASSWORD });
        arguments.parse();
        arguments.locate(home.getPath());
        context = new ClassPathXmlApplicationContext("applicationContext-install.xml");
    }

    @After
    public void stop() {
        // context.close() runs even if stopping the database fails, and the finally block restores
        // the properties and deletes the home even if closing fails.
        try {
            if (arguments.getOpaque() != null) {
                run("stopHsqlDb");
            }
            context.close();
        } finally {
            restore("properties.directory", propertiesDirectory);
            restore("RSA_UTILS_DIR", utilsDir);
            delete(home);
        }
    }

    @Test
    public void databaseStartsOnTheGivenPortWithItsUsersAndTheSchema() throws Exception {
        run("startHsqlDb");
        run("createDBUsers");
        run("createSchema");

        // a table of each part's script, and the row of core-schema.sql
        assertEquals(10, count("RSA_DBA", DBA_PASSWORD, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_NAME IN "
            + "('IMS_CONTROL', 'IMS_AUTHN_POLICY', 'IMS_INSTANCE_VERSION', 'IMS_PRINCIPAL_LOGIN_DATE', "
            + "'IMS_STS_TOKEN_GENERATOR', 'RIAT_REPLICATION_TRANS', 'IMS_KEY_STORE', 'IMS_INSTANCE_NODE', "
            + "'IMS_BATCH_JOB', 'IMS_LOG_AUDIT_ADM')"));
        // The table is named without a schema, as RSA_USER resolves it.
        assertEquals(1, count("RSA_USER", USER_PASSWORD, "SELECT COUNT(*) FROM IMS_CONTROL WHERE ID = '2'"));
        // The steps also create temp under the home.
        assertTrue(new File(home, "temp").isDirectory());
    }

    @Test
    public void failedUserCreationIsReportedWithoutThePasswords() throws Exception {
        run("startHsqlDb");
        run("createDBUsers");
        try {
            // The users exist after the first run, so the second run must fail.
            run("createDBUsers");
            fail("the users exist already");
        } catch (ExitException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Create db users failed: "));
            assertFalse(e.getMessage(), e.getMessage().contains(DBA_PASSWORD));
            assertFalse(e.getMessage(), e.getMessage().contains(USER_PASSWORD));
            // Exit codes are compared with the ordinal of the enum constant.
            assertTrue(e.getExitCode() != CLUExitCodes.SUCCESSFUL_OPERATION.ordinal());
        }
    }

    private void run(String step) {
        Action action = (Action) context.getBean(step);
        action.setArguments(arguments);
        action.execute();
    }

    private int count(String user, String password, String sql) throws Exception {
        // Loads the HSQLDB driver so DriverManager can find it.
        Class.forName("org.hsqldb.jdbcDriver");
        // The database is RSA, the --database-instance given in setup.
        Connection c = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + port + "/RSA", user, password);
        try {
            Statement st = c.createStatement();
            ResultSet rs = st.executeQuery(sql);
            // COUNT(*) always gives exactly one row.
            rs.next();
            return rs.getInt(1);
        } finally {
            c.close();
        }
    }

    private static void restore(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    /**
     * Depth first: a folder is deleted only after its contents; listFiles is null for a plain
     * file.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}
