package com.rsa.riat.tools.uninstall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.rsa.riat.tools.arguments.UninstallArguments;
import com.rsa.tools.common.action.Action;

import jargs.gnu.CmdLineParser;

/**
 * "ConfigureRIATCmd -a uninstall --delete-files", as applicationContext-uninstall.xml wires it:
 * the files that the home's contents file names are deleted, and the rest of the home stays.
 */
public class DeleteAllFilesTest {

    /** The arguments as the uninstall parses them, placed in an installation folder. */
    private static final class Arguments extends UninstallArguments {
        Arguments(CmdLineParser parser) {
            super(parser);
        }

        void locate(String home) {
            detectLocations(false, home, null);
        }
    }

    private File home;
    private String propertiesDirectory;
    private String utilsDir;

    @Before
    public void installation() throws Exception {
        // A home with lib and logs; only files under lib will be named in the contents file.
        home = new File(System.getProperty("java.io.tmpdir"), "ims-uninstall-test-" + System.nanoTime());
        new File(home, "lib").mkdirs();
        new File(home, "logs").mkdirs();
        // Saved so cleanUp restores them, or clears a property that was not set before.
        propertiesDirectory = System.getProperty("properties.directory");
        utilsDir = System.getProperty("RSA_UTILS_DIR");
        System.setProperty("RSA_UTILS_DIR", home.getPath());
    }

    @After
    public void cleanUp() {
        restore("properties.directory", propertiesDirectory);
        restore("RSA_UTILS_DIR", utilsDir);
        delete(home);
    }

    @Test
    public void blankLineInTheContentsFileKeepsTheHome() throws Exception {
        write(new File(home, "lib/a.jar"), "a");
        write(new File(home, "lib/b.jar"), "b");
        write(new File(home, "logs/server.log"), "kept");
        // Two entries with an empty line between them; an empty entry taken as a path would name
        // the home itself.
        write(new File(home, ".ims.files.txt"), "lib/a.jar\n\nlib/b.jar\n");

        CmdLineParser parser = new CmdLineParser();
        Arguments arguments = new Arguments(parser);
        arguments.addOptions();
        parser.parse(new String[] { "--delete-files" });
        arguments.parse();
        arguments.locate(home.getPath());
        // The context is built only after the arguments are located in the home.
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext-uninstall.xml");
        try {
            Action action = (Action) context.getBean("deleteAllFiles");
            action.setArguments(arguments);
            action.execute();
        } finally {
            // Closed even if execute throws.
            context.close();
        }

        assertFalse(new File(home, "lib/a.jar").exists());
        assertFalse(new File(home, "lib/b.jar").exists());
        // logs/server.log is not in the contents file, so its survival shows the home was not
        // deleted as a whole.
        assertTrue("the home was deleted", new File(home, "logs/server.log").exists());
    }

    private static void write(File file, String text) throws Exception {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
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
