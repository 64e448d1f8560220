package com.rsa.tools.common;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.process.IgnoreOutput;
import com.rsa.ims.common.process.ProcessOutput;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.springframework.core.io.ClassPathResource;

/**
 * A helper class to execute a ims sql statement script, common among CLU's.
 */
public class DatabaseScriptHelper {
    private static final String BUNDLE_NAME = "resources.DatabaseScriptHelper";
    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(BUNDLE_NAME);
    private SqlplusUtil sqlExec;

    private ProcessOutput handler = null;

    private String originalToken = null;

    private String replacedToken = null;

    public DatabaseScriptHelper(final SqlplusUtil sqlplusUtil) {
        this.sqlExec = sqlplusUtil;
    }

    /**
     * Copies a class path resource into a new temp file and returns its path; the caller owns the
     * file and must delete it. When both tokens are set and differ ignoring case, each line is
     * lowercased in full and every match of the lowercased original token is replaced.
     */
    private String extractFileInClassPathResource(final String fileName) throws IOException {
        File newTempFile = File.createTempFile("tmprsaimp", ".sql");
        ClassPathResource configuration = new ClassPathResource(fileName);
        BufferedReader in = new BufferedReader(
                new InputStreamReader(configuration.getInputStream()));
        BufferedWriter out = new BufferedWriter(new FileWriter(newTempFile));
        String str;
        try {
            while ((str = in.readLine()) != null) {
                if (originalToken != null && replacedToken != null && !originalToken.equalsIgnoreCase(replacedToken)) {
                    // The whole line is lowercased, not just the token, and the token is used as a
                    // regular expression, so any regex metacharacters in it act as pattern syntax.
                    String newStr = str.toLowerCase().replaceAll(originalToken.toLowerCase(), replacedToken);
                    out.write(newStr + "\n");
                }
                else {
                    // Lines are rewritten with "\n" whatever the platform's line separator, and a
                    // missing final newline in the resource gains one.
                    out.write(str + "\n");
                }
            }
        }
        finally {
            // If in.close() throws, out is not closed.
            in.close();
            out.close();
        }

        return newTempFile.getPath();
    }

    /**
     * This method executes the specified SQL script file.
     * @param sqlScriptFile The SQL script file to be executed.
     * @param isVerbose Flag to determine if verbose output will be printed.
     * @throws CommandNotFoundException Failure to execute command since
     * its not found.
     * @throws InterruptedException Failure in running sqlPlus process.
     * @throws InvalidArgumentException is thrown if Exception Occurred in extracting Temporary SQL script file
     */
    public void executeSqlScript(final String sqlScriptFile, final String argument,
                                 final boolean isVerbose)
            throws CommandNotFoundException, InterruptedException, InvalidArgumentException {
        /* Set write handler */
        if (handler == null) {
            // The handler is chosen only on the first call; later calls keep it even if isVerbose
            // changes, unless setHandler resets it.
            if (isVerbose) {
                handler = new RedirectProcessOutput(new CmdConsoleOutputHandler());
            } else {
                handler = new IgnoreOutput();
            }
        }

        String sqlFile = null;
        try {
            sqlFile = this.extractFileInClassPathResource(sqlScriptFile);
        }
        catch (Exception e) {
            // Any failure while copying the script, including a missing resource, surfaces as an
            // invalid-directory error that names the requested script.
            throw new InvalidArgumentException(
                    getString("DatabaseScriptHelper.2"), "INVALID_DIRECTORY",
                    new Object[]{sqlScriptFile});
        }

        File fileTemp = new File(sqlFile);

        try {
            // The script runs from the temp directory, so it is addressed by its file name there.
            sqlExec.setScriptDirectory(fileTemp.getParent());
            sqlExec.execute(fileTemp.getName(), argument, handler);
        } catch (ScriptExecutionException se) {
            throw new UnexpectedDataStoreException(se);
        }
        finally {
            // The temp copy is removed whether the run succeeds or fails.
            fileTemp.delete();
        }
    }

    /**
     * Gets the locale specific message
     *
     * @param key The message key
     * @return The string in the locale specific language
     */
    private static String getString(final String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            e.printStackTrace();
            // A missing key yields the key followed by '!', so callers still get a printable
            // message.
            return key + '!';
        }
    }

    public void setOriginalToken(final String originalToken) {
        this.originalToken = originalToken;
    }

    public void setReplacedToken(final String replacedToken) {
        this.replacedToken = replacedToken;
    }

    public ProcessOutput getHandler() {
        return this.handler;
    }

    public void setHandler(final ProcessOutput handler) {
        this.handler = handler;
    }
}
