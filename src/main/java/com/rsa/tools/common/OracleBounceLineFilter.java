package com.rsa.tools.common;

import com.rsa.common.SystemException;
import com.rsa.ims.common.process.AbstractProcessOutputLineFilter;
import com.rsa.ims.common.process.ProcessOutput;
import com.rsa.ims.common.process.ProcessOutputLineFilter;
import com.rsa.ims.common.process.ProcessUtil;

import java.util.regex.Pattern;

/**
 * Line filter for sqlplus runs against a database that may be down or
 * restarting: a line with an Oracle or SQL*Plus error code ("ORA-01034",
 * "SP2-0640") stops the process and fails with that line as the message;
 * other lines go to the process output.
 */
public class OracleBounceLineFilter extends AbstractProcessOutputLineFilter implements ProcessOutputLineFilter {

    /**
     * matches() must cover the whole line, hence the leading and trailing ".*". "ERROR: ORA-01034:
     * ..." matches, but "ORA-1034" with four digits does not. SP2 codes need exactly four digits.
     */
    private static final Pattern ERROR_CODE = Pattern.compile(".*(ORA-[0-9]{5}|SP2-[0-9]{4}).*");

    private Process command;
    private ProcessOutput processOutput;
    private String debugFlag;

    @Override
    public void setProcess(Process command) {
        this.command = command;
    }

    @Override
    public void setProcessOutput(ProcessOutput processOutput) {
        this.processOutput = processOutput;
    }

    @Override
    public void setDebugFlag(String debugFlag) {
        this.debugFlag = debugFlag;
    }

    @Override
    public void processLine(String line) {
        // Base processing runs first, so even an error line reaches it before the process is
        // stopped.
        super.processLine(line);
        if (ERROR_CODE.matcher(line).matches()) {
            // The process is stopped before throwing, so sqlplus does not go on after the failure
            // is reported.
            ProcessUtil.cleanupCommand(command);
            throw new SystemException(line);
        }
        // With no output set, only the debug flag is printed for each line. With neither set, the
        // line is dropped.
        if (processOutput != null) {
            processOutput.handleOutput(line);
        } else if (debugFlag != null) {
            System.out.print(debugFlag);
        }
    }
}
