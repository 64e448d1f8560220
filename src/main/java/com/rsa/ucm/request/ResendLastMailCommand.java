/*
 * Resends the last mail recorded in an email history entry, together with optional comments, on
 * behalf of a caller that sets both values through the setters. performExecute hands the whole
 * command to the nested Executive, which looks up the UCMEmailHistoryAdministration bean and
 * passes it the converted history entry and the comments. License and data-not-found failures from
 * the back end are rethrown as their command-layer counterparts. reset clears both inputs so the
 * command can be reused.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.UCMEmailHistoryAdministration;
import com.rsa.ucm.request.data.UCMEmailHistoryDTO;

public class ResendLastMailCommand extends TargetableCommand {

	private static final long serialVersionUID = 7092276533787872907L;

	private UCMEmailHistoryDTO ucmEmailHistory;
	
	private String comments;

	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {

		/**
		 * Creates a new Executive instance.
		 */
		protected Executive() {
		}

		public static void execute(ResendLastMailCommand cmd)
				throws CommandException, SystemException {

			try {
				UCMEmailHistoryAdministration emailHistoryAdmin = (UCMEmailHistoryAdministration) ComponentUtils
						.getBean("UCMEmailHistoryAdministration");
				// The DTO is converted to the back-end type before the call; the comments string
				// is passed through unchanged, null included.
				emailHistoryAdmin.resendLastMail(UCMEmailHistoryConverter
						.convert(cmd.ucmEmailHistory), cmd.comments);
			} catch (LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			}
		}
	}

	@Override
	public void reset() {
		// Both inputs are cleared so a reused command never resends a previous entry.
		this.ucmEmailHistory = null;
		this.comments = null;
	}

	public void setUCMEmailHistory(UCMEmailHistoryDTO ucmEmailHistory) {
		this.ucmEmailHistory = ucmEmailHistory;
	}
	
	public void setComments(String comments) {
		this.comments = comments;
	}
	
	public UCMEmailHistoryDTO getUCMEmailHistory() {
		return ucmEmailHistory;
	}
	
	public String getComments() {
		return comments;
	}
}
