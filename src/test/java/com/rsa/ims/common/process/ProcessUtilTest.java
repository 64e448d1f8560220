package com.rsa.ims.common.process;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

/**
 * A command is run through the platform shell with the given text on its input.
 */
public class ProcessUtilTest {

    @Test( timeout = 30000 )
    public void commandReadingItsWholeInputEnds() throws Exception {
        // sort answers only once its input has ended
        int exit = ProcessUtil.executeCommand( null, new IgnoreOutput(), new HashMap<String, String>(), "pear\napple\n",
            null, "test \"$(sort | head -n 1)\" = apple" );

        assertEquals( 0, exit );
    }
}
