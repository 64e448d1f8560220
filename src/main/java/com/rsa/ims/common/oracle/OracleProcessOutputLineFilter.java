package com.rsa.ims.common.oracle;

import com.rsa.ims.common.process.AbstractProcessOutputLineFilter;
import com.rsa.ims.common.process.ProcessOutput;
import com.rsa.ims.common.process.ProcessOutputLineFilter;
import com.rsa.ims.common.process.ProcessUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filters output from Oracle command-line tools. It fails the run on Oracle error codes and
 * forwards progress lines with a timestamp.
 */
public class OracleProcessOutputLineFilter extends AbstractProcessOutputLineFilter
		implements ProcessOutputLineFilter {
		/**
		 * Used with find(), so either alternative may occur anywhere in the line. The matched text
		 * runs from there to the end of the line.
		 */
		private static final Pattern[] PATTERNS = new Pattern[] {
			Pattern.compile("Processing object type.*|.*RSA.*"),
		};
			
		/**
		 * ORA-39125 is anchored at the line start, while SYSMAN may appear anywhere. Both exempt a
		 * line from the generic error check, but not from the configured codes checked before it.
		 */
		private static final Pattern[] oracle_bug_error = new Pattern[] {
			Pattern.compile("^ORA-39125:.*|.*SYSMAN.*")
		};
		
		/**
		 * Requires five digits after ORA- and four after SP2-, e.g. ORA-01017 or SP2-0310.
		 */
		private static final Pattern filepath = Pattern.compile(".*ORA-[0-9]{5}.*|.*SP2-[0-9]{4}.*");

		private Process command = null;

		private ProcessOutput processOutput = null;

		private String debugFlag = ".";

	@Override
	public void setProcess(Process command) {
		this.command = command;
	}

	@Override
	public void setProcessOutput(ProcessOutput processOutput) {
		this.processOutput = processOutput;
	}
	
	/**
	 * Returns true if any known-bug pattern occurs anywhere in the line.
	 */
	private boolean isOracleKnownBug(String line)
	{		
		for (int i = 0; i < oracle_bug_error.length; i++) {
			Matcher m = oracle_bug_error[i].matcher(line);
			if (m.find()) {
				return true;
			}		
		}	
		return false;
	}

	/**
	 * Overrides default implementation: fails on Oracle error codes, otherwise
	 * forwards matching lines with a timestamp and other lines with the debug flag.
	 */
	@Override
	public void processLine(String line) {
		// The superclass sees every line first, even a line that then throws.
		super.processLine(line);
		Date time = new Date();
		// A new formatter per line keeps this method free of shared SimpleDateFormat state, which
		// is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		StringBuilder buffer = new StringBuilder(512);
		// Any line containing a configured Oracle error code stops the process and raises that
		// code's message; only the first matching code is reported.
		for (String oraCode : OracleUtilityProperties.ORACLE_ERRORS.keySet()) {
			if (line.contains(oraCode)) {
				ProcessUtil.cleanupCommand(command);
				throw new OracleException(oraCode,OracleUtilityProperties.ORACLE_ERRORS.get(oraCode));
			}
		}
		
		// Codes not in the configured map still fail when they have the five-digit ORA- or
		// four-digit SP2- form, unless the line matches a known-bug pattern; other lines mentioning
		// these prefixes fall through to normal output.
		if((line.contains("ORA-") || line.contains("SP2-")) && !isOracleKnownBug(line)){			
			Matcher m = filepath.matcher(line);			
			if (m.find()) {	
				ProcessUtil.cleanupCommand(command);
				throw new OracleException("Unknown error code",line);
				}
		}
		
		boolean isMatch = false;
		// A line matching several patterns is emitted once per pattern, each with its own
		// timestamp and only the matched text.
		for (int i = 0; i < PATTERNS.length; i++) {			
			Matcher m = PATTERNS[i].matcher(line);
			
			if (m.find()) {
				isMatch = true;
				buffer.setLength(0);
				time.setTime(System.currentTimeMillis());
				
				buffer.append(format.format(time));
				buffer.append(" : ");
				buffer.append(m.group());				
				processOutput.handleOutput(buffer.toString());
			}
		}
		// Unmatched lines are forwarded whole, prefixed with the debug flag, which defaults to a
		// single dot.
		if (!isMatch){
			processOutput.handleOutput(debugFlag + line);
		}
			
	}

	public void setDebugFlag(String debugFlag) {
		this.debugFlag = debugFlag;
	}
}
