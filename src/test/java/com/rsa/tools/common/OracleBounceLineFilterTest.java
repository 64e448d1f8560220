package com.rsa.tools.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Test;

import com.rsa.common.SystemException;
import com.rsa.ims.common.process.IgnoreOutput;
import com.rsa.ims.common.process.ProcessUtil;

/**
 * A sqlplus run against a database that may be down goes through OracleBounceLineFilter: an error
 * line stops the run and fails it (here a command that prints what sqlplus prints).
 */
public class OracleBounceLineFilterTest {

    @Test
    public void sqlplusClientErrorFailsTheRun() throws Exception {
        OracleBounceLineFilter filter = new OracleBounceLineFilter();
        try {
            // The command prints a sqlplus client error line; the filter must stop the run with
            // SystemException.
            ProcessUtil.executeCommand( null, new IgnoreOutput(), new HashMap<String, String>(), filter,
                "echo 'SP2-0640: Not connected'" );
            fail( "the run went on after a SQL*Plus error" );
        } catch ( SystemException expected ) {
            // The message is exactly the error line, with nothing added.
            assertEquals( "SP2-0640: Not connected", expected.getMessage() );
        }
    }
}
