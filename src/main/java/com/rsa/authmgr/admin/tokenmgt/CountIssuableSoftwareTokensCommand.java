package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

public final class CountIssuableSoftwareTokensCommand extends TargetableCommand {

	/** Serial version UID */
	static final long serialVersionUID = -8963739291023283190L;

	private int count = 0;
	private Filter filter;
	private String searchBase;
	private String deviceType;

	/** Constructor */
	public CountIssuableSoftwareTokensCommand() {
		super();
	}

	/**
	 * Creates the command with its search parameters.
	 * 
	 * @param filter
	 *            the search filter
	 * @param searchBase
	 *            the search base
	 * @param deviceType
	 *            the device type
	 */
	public CountIssuableSoftwareTokensCommand(Filter filter, String searchBase, String deviceType) {
		super();
		setFilter(filter);
		setSearchBase(searchBase);
		setDeviceType(deviceType);
	}

	/**
	 * Gets the command's transaction option.
	 * 
	 * @return The command's transaction option (<code>0</code>).
	 * @see com.rsa.command.TargetableCommand#getTxOption()
	 */
	protected byte getTxOption() {
		return 0;
	}

	/**
	 * Gets the command's category.
	 * 
	 * @return The command's category (<code>66</code>).
	 * @see com.rsa.command.TargetableCommand#getCmdCategory()
	 */
	protected byte getCmdCategory() {
		return 66;
	}

	/**
	 * Executes the command by delegating to the superclass.
	 * 
	 * @exception com.rsa.command.CommandException
	 *                See the javadoc for the specific exceptions.
	 * @exception com.rsa.common.SystemException
	 *                System exception (possibly wrapping nested exceptions).
	 * @exception com.rsa.command.exception.InvalidArgumentException
	 *                Invalid argument.
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}

	/**
	 * Executes the command on the given target by delegating to the
	 * superclass.
	 * 
	 * @param target
	 *            The target to execute this command on
	 * @exception com.rsa.command.CommandException
	 *                See the javadoc for the specific exceptions.
	 * @exception com.rsa.common.SystemException
	 *                System exception (possibly wrapping nested exceptions).
	 * @exception com.rsa.command.exception.InvalidArgumentException
	 *                Invalid argument.
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget target) throws InvalidArgumentException, CommandException,
			SystemException {
		super.execute(target);
	}

	/**
	 * Overrides the parent method in order to implement the countSoftwareTokens
	 * command function.
	 * 
	 * @exception com.rsa.command.CommandException
	 *                See the javadoc for the specific exceptions.
	 * @exception com.rsa.common.SystemException
	 *                System exception (possibly wrapping nested exceptions).
	 * @exception com.rsa.command.exception.InvalidArgumentException
	 *                if the search for issuable tokens rejects the search
	 *                base, device type or filter.
	 * 
	 * @see CountIssuableSoftwareTokensCommand#performExecute()
	 */
	protected void performExecute() throws SystemException, CommandException, InvalidArgumentException {
		Executive.execute(this);
	}

	private static final class Executive {

		public static void execute(final CountIssuableSoftwareTokensCommand command)
				throws CommandException, SystemException {
			try {
				int count = 0;
				final SoftTokenExporter softTokenExporter = ComponentUtils.getBean(SoftTokenExporter.class);
				final Token[] searchResults = softTokenExporter.searchForIssuableTokens(command.filter,
						command.searchBase, command.deviceType);
				if (searchResults != null)
					count = searchResults.length;
				command.setCount(count);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			}
		}
	}

	protected void copyResult(TargetableCommand command) {
		count = ((CountIssuableSoftwareTokensCommand) command).count;
	}

	protected boolean isReadyToCallExecute() {
		return (searchBase != null && deviceType != null);
	}

	public void reset() {
		this.filter = Filter.empty();
		this.searchBase = null;
		this.deviceType = null;
		this.count = 0;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(final Filter filter) {
		this.filter = filter;
	}

	public String getSearchBase() {
		return searchBase;
	}

	public void setSearchBase(final String searchBase) {
		this.searchBase = searchBase;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(final String deviceType) {
		this.deviceType = deviceType;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Sets count of Software Tokens in this command.
	 * 
	 * @param count
	 *            the number of issuable software tokens
	 */
	public void setCount(int count) {
		this.count = count;
	}

}
