package com.rsa.ims.common.oracle;

import com.rsa.ims.common.process.AbstractProcessOutputLineFilter;
import com.rsa.ims.common.process.ProcessOutput;
import com.rsa.ims.common.process.ProcessOutputLineFilter;
import com.rsa.ims.common.process.ProcessUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies a filter against Oracle utility output
 * 
 */
public class OracleProcessOutputLineFilter extends AbstractProcessOutputLineFilter implements ProcessOutputLineFilter {

	/**
	 * Patterns used to filter output from Oracle utilities
	 */
	private static final Pattern[] PATTERNS = {

		Pattern.compile("Processing object type.*|.*RSA.*")

	};
	
	/**
	 * Oracle errors caused by known Oracle bugs
	 */
	private static final Pattern[] oracle_bug_error = {

		Pattern.compile("^ORA-39125:.*|.*SYSMAN.*")

	};

	/**
	 * Destroyed before any OracleException is thrown so a failing utility does not keep running.
	 */
	private Process command = null;
	/**
	 * Must be set before lines arrive; processLine dereferences it without a null check.
	 */
	private ProcessOutput processOutput = null;
	/**
	 * Prefixed to every line that matches no pattern, so unmatched output is distinguishable.
	 */
	private String debugFlag = ".";

	/**
	 * Sets the current process we are filtering in case we need to clean up the
	 * process
	 * 
	 * @param p
	 *            - the process being run
	 */
	public void setProcess(Process p) {
		command = p;
	}

	/**
	 * Sets the process output line filter to handle errors
	 * 
	 * @param pOutput
	 */
	public void setProcessOutput(ProcessOutput pOutput) {
		processOutput = pOutput;
	}

	/**
	 * True if any known-bug pattern finds a match anywhere in the line; the loop body runs at most
	 * once per pattern.
	 */
	private boolean isOracleKnownBug(String line) {
		boolean known = false;
		for (int i = 0; i < oracle_bug_error.length; i++) {
			Matcher m = oracle_bug_error[i].matcher(line);
			while(m.find()) {
				known = true;
				break;
			}
		}
		return known;
	}
	
	/**
	 * 
	 * @see com.rsa.ims.common.process.AbstractProcessOutputLineFilter#processLine(java.lang.String)
	 * 
	 * @param pLine
	 *            - the line to process
	 */
	@Override
	public void processLine(String pLine) {

		// Process-launch errors are checked first and throw SystemException before any Oracle
		// check.
		super.processLine(pLine);

		Matcher m = null;
		// Format and date are created per call because SimpleDateFormat is not thread-safe.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		StringBuilder sb = new StringBuilder(512);
		boolean msgHandled = false;

		Set<String> codes = OracleUtilityProperties.ORACLE_ERRORS.keySet();
		// Iteration order of the HashMap is unspecified, so a line holding two listed codes may
		// report either one.
		for (String errCode : codes) {
			if (pLine.contains(errCode)) {
				ProcessUtil.cleanupCommand(command);
				throw new OracleException(errCode, OracleUtilityProperties.ORACLE_ERRORS.get(errCode));
			}
		}
		// Some checks to make sure we don't miss any errors
		if (pLine.contains("ORA-") || pLine.contains("SP2-")) {
			// Any ORA- or SP2- text not in the recognised map aborts the run unless it matches a
			// known-bug pattern, which only logs.
			if(!isOracleKnownBug(pLine)) {
				ProcessUtil.cleanupCommand(command);
				throw new OracleException("Unknown error code", pLine);
			}
			else {
				processOutput.handleOutput("Encounter the error caused by oracle bug 4634712 ");
			}
		}

		// Each matching pattern emits its own timestamped line, e.g. "14:03:07 : Processing object
		// type ...".
		for (int i = 0; i < PATTERNS.length; i++) {
			m = PATTERNS[i].matcher(pLine);
			if (m.find()) {
				msgHandled = true;
				sb.setLength(0);
				date.setTime(System.currentTimeMillis());
				sb.append(sdf.format(date));
				sb.append(" : ");
				sb.append(m.group());
				processOutput.handleOutput(sb.toString());
			}
		}
		if (!msgHandled) {
			processOutput.handleOutput(debugFlag + pLine);
		}
	}

	/**
	 * @param flag the debugFlag to set
	 */
	public void setDebugFlag(String flag) {
		this.debugFlag = flag;
	}

}
