package com.rsa.admin.util;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.ldapslotmgt.TestConnectionInfoCommand;
import com.rsa.ldapslotmgt.TestResultDTO;
import com.rsa.registry.GetHomeInstanceCommand;

public class LdapUtils {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(LdapUtils.class);
	
	/**
	 * {@link LdapUtils#isConnectionPossible(CommandTarget, ConnectionInfoDTO, boolean)} 
	 * @param info
	 * @param autodiscover
	 * @return
	 * @throws CommandException
	 */
	public static TestResultDTO isConnectionPossible (ConnectionInfoDTO info, boolean autodiscover) throws CommandException {
		return isConnectionPossible(null, info, autodiscover);
	}

	/**
	 * Checks if the identity source test can connect to the server
	 * 
	 * @param target The target command host
	 * @param info Connection information of the identity source
	 * @param autodiscover Whether auto discovery is used for the test
	 * @return result of the test connection.
	 * @throws CommandException
	 */
	public static TestResultDTO isConnectionPossible (CommandTarget target, ConnectionInfoDTO info, boolean autodiscover) throws CommandException {				
				
				
		// The test runs on behalf of the home instance, so its guid is written into the caller's
		// info object, which the caller sees changed afterwards.
		GetHomeInstanceCommand ghic = new GetHomeInstanceCommand();
		ghic.execute(target);
		info.setInstanceGuid(ghic.getGuid());
		
		TestConnectionInfoCommand tcic = new TestConnectionInfoCommand();
        tcic.setConnectionInfos(new ConnectionInfoDTO[] { info });
        tcic.setAutoDiscover(autodiscover);
		tcic.execute(target);
		
		TestResultDTO[] trdtos = tcic.getTestResults();
		// One connection info is submitted, so anything other than exactly one result is treated
		// as a system error rather than a connection failure.
		if(trdtos.length != 1) {
			TRACE_LOG.log(Level.ERROR, "Unexpected test results from test connection");
			throw new SystemException("Expected a single test result: " + trdtos.length);
		} 
		TRACE_LOG.log(Level.VERBOSE,"Test Connection results: " + trdtos[0]);
		// Returns the result whether or not it succeeded; callers must check its success flags
		// themselves.
		return trdtos[0];
		
	}
}
