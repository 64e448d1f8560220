/*
 * Fetches the stored email body for one request. Execute looks up the
 * UCMEmailHistoryAdministration component, calls getEmailBody with requestID and stores the result
 * in emailBody. copyResult copies that result from the executed command onto the caller's
 * instance. License and processing failures are rewrapped as command-layer types.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.UCMEmailHistoryAdministration;

public class GetLastSendMailCommand extends TargetableCommand {

	private static final long serialVersionUID = -679979548202949635L;
	private String requestID;
	private String emailBody;

	@Override
	protected void performExecute() throws CommandException,
			SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		protected Executive() {
		}

		public static void execute(GetLastSendMailCommand cmd)
				throws CommandException, SystemException {
			try {
				UCMEmailHistoryAdministration  emailHistoryAdmin = 
					(UCMEmailHistoryAdministration) ComponentUtils.getBean("UCMEmailHistoryAdministration");
				// requestID is passed exactly as set; this class performs no null or empty check
				// before the call.
				cmd.emailBody = emailHistoryAdmin.getEmailBody(cmd.requestID);
			} catch (LicenseException le) {
					throw new UCMLicenseException(le);
			}catch (com.rsa.ucm.common.ProcessingFailedException e) {
				throw new ProcessingFailedException(e);
			}
		}
	}

	/**
	 * Clears only the result and leaves requestID in place, so a reused instance reads the same
	 * request again unless setRequestID is called.
	 */
	public void reset() {
		emailBody = null;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public String getEmailBody() {
            return emailBody;
        }

	@Override
	protected void copyResult(TargetableCommand tc) {
		GetLastSendMailCommand result = (GetLastSendMailCommand) tc;
        emailBody = result.getEmailBody();
	}
	/**
	 * Returns 0 here and 66 from getCmdCategory, the same pair that GetProvisioneeRequestsCommand
	 * and GetUCMRequestsCommand return.
	 */
	protected byte getTxOption() {	
		return 0;
	}

	protected byte getCmdCategory() {
		return 66;
	}

	public String getRequestID() {
            return requestID;
        }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }	
}
