/*
 * Runs another TargetableCommand under the identity of the IMS proxy subject. The wrapped command
 * is set through setTargetableCommand. Executive fetches the "IMSProxy" bean, takes its Subject
 * and, inside SecurityContext.doAs, executes the wrapped command against a LocalTarget. copyResult
 * carries the wrapped command back, so results are read from that command rather than from the
 * proxy.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.LocalTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public final class ProxyCommand extends TargetableCommand {

	private static final long serialVersionUID = 6183004153053122263L;
	/**
	 * One LocalTarget, shared by all instances; every wrapped command runs against it.
	 */
	private static CommandTarget ct = new LocalTarget();
	private TargetableCommand targetableCommand;

	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}

		@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
		
	}
		
	private static final class Executive {
		protected Executive() {
			super();
		}
		
		public static void execute(ProxyCommand cmd) 
		throws CommandException, SystemException {
			
			Subject proxySub = null;
			// Final so the anonymous action below can capture it.
			final TargetableCommand targetCmd = cmd.getTargetableCommand();
			try {
				IMSProxy proxy = (IMSProxy)ComponentUtils.getBean("IMSProxy");
				proxySub = proxy.getSubject();
				SecurityContext.doAs(proxySub, new PrivilegedExceptionAction<Object>() {
					public Object run() throws CommandException {
						targetCmd.execute(ct);
						return null;
					}
				});
			}
			catch (CommandException ce) {
				// CommandExceptions pass through unchanged; only other exceptions are wrapped in
				// SystemException.
				throw ce;
			}
			catch (Exception e) {
				throw new SystemException(e);
			}
		}
	}


	public void reset() {
		targetableCommand = null;
	}


	public TargetableCommand getTargetableCommand() {
		return targetableCommand;
	}


	public void setTargetableCommand(TargetableCommand targetableCommand) {
		this.targetableCommand = targetableCommand;
	}

	@Override
	protected void copyResult(TargetableCommand tc) throws SystemException {
		ProxyCommand proxyCmd = (ProxyCommand)tc;
		// Takes over the other proxy's reference to its wrapped command, which holds the results
		// of the run.
		targetableCommand = proxyCmd.getTargetableCommand();
		
	}


	@Override
	public void execute(CommandTarget arg0) throws CommandException,
			SystemException {
		super.execute(arg0);
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}
	
    @Override
	protected byte getCmdCategory() {
        return 66;
    }
    
}
