package com.rsa.ims.common.oracle;

import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Test;

import com.rsa.ims.common.process.IgnoreOutput;
import com.rsa.ims.common.process.ProcessUtil;

/**
 * SqlplusUtil runs its scripts through OracleProcessOutputLineFilter: an error line of sqlplus
 * stops the run and fails it (here a command that prints what sqlplus prints).
 */
public class OracleProcessOutputLineFilterTest {

    @Test
    public void sqlplusClientErrorFailsTheScript() throws Exception {
        try {
            // echo prints the sqlplus error line and exits 0, so only the filter can fail the run
            // with OracleException.
            ProcessUtil.executeCommand( null, new IgnoreOutput(), new HashMap<String, String>(),
                new OracleProcessOutputLineFilter(), "echo 'SP2-0310: unable to open file \"ims.sql\"'" );
            fail( "the script went on after a SQL*Plus error" );
        } catch ( OracleException expected ) {
        }
    }
}
