package com.rsa.ims.common.process;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

/**
 * A command is run through the platform shell with the given text on its input.
 */
public class ProcessUtilTest {

    /**
     * If the command's input were never closed, sort would wait forever; the timeout fails the
     * test instead of hanging the build.
     */
    @Test( timeout = 30000 )
    public void commandReadingItsWholeInputEnds() throws Exception {
        // sort answers only once its input has ended
        int exit = ProcessUtil.executeCommand( null, new IgnoreOutput(), new HashMap<String, String>(), "pear\napple\n",
            null, "test \"$(sort | head -n 1)\" = apple" );

        assertEquals( 0, exit );
    }

    @Test( timeout = 30000 )
    public void killJobAnswersTheJobCommand() throws Exception {
        // the job command reads the kill request and its confirmation from its input
        int exit = ProcessUtil.killJob( new HashMap<String, String>(), "test \"$(tr '\\n' ' ')\" = 'KILL_JOB yes '" );

        // test exits 0 only if the input was exactly those two lines.
        assertEquals( 0, exit );
    }
}
