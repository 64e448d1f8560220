/*
 * Command that searches for hosts matching a Filter, up to a limit, and keeps the matches as an
 * array of HostDTO. performExecute hands off to the nested Executive. Executive fetches the host
 * administration and converter beans by name, calls search with the command's filter and limit,
 * and converts each returned Host into a new HostDTO in the same order. The filter starts as
 * Filter.empty() and the limit as 0, and reset restores these defaults. isReadyToCallExecute
 * rejects a null filter or a negative limit.
 */
package com.rsa.authmgr.admin.hostmgt;

import com.rsa.authmgr.admin.hostmgt.converter.DomainToCommandHostConverter;
import com.rsa.authmgr.admin.hostmgt.data.HostDTO;
import com.rsa.authmgr.internal.admin.hostmgt.HostAdministration;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

public final class SearchHostsCommand extends TargetableCommand {
	// Class version for serialization.
	static final long serialVersionUID = 6986208846650324527L;

	/**
	 * Nested executive class containing the implementation of performExecute()
	 */
	private static final class Executive {
		/**
		 * Index 0 names the HostAdministration bean and index 1 the converter bean.
		 */
		private final static String[] lookupNames = {
			xorDecryptToString(toCharArrayXor("")),
			xorDecryptToString(toCharArrayXor("")) };

		protected Executive() {
		}

		public static void execute(final SearchHostsCommand command)
				throws InsufficientPrivilegeException,
				InvalidArgumentException {
			try {
				final HostAdministration hostAdministration = (HostAdministration) ComponentUtils.getBean(lookupNames[0]);
				final DomainToCommandHostConverter converter = (DomainToCommandHostConverter) ComponentUtils.getBean(lookupNames[1]);
				final Host[] hostResults = hostAdministration.search(
						command.getFilter(), command.getLimit());
				// The result array matches the search result's length, so an empty search result
				// gives an empty array rather than null.
				final HostDTO[] hosts = new HostDTO[hostResults.length];
				for (int i = 0; i < hostResults.length; ++i) {
					hosts[i] = converter.convert(
							new HostDTO(), hostResults[i]);
				}
				command.setHosts(hosts);
			} catch (final com.rsa.common.InvalidArgumentException e1) {
				// Only the common-layer InvalidArgumentException is wrapped.
				throw new InvalidArgumentException(e1);
			} catch (final SystemException e2) {
				// SystemException is passed on unchanged. Since execute does not declare it, it
				// travels up as an unchecked exception.
				throw e2;
			}
		}

		private static char[] toCharArrayXor(String s) {
			char[] result = s.toCharArray();
			if (result.length < 2) {
				result[0] = (char) (result[0] ^ 54);
			}
			return result;
		}

		/**
		 * XORs each character in place with one of five keys, chosen by its index modulo 5, and
		 * returns the interned string. The array passed in is changed.
		 */
		private static String xorDecryptToString(char[] buffer) {
			for (int i = 0, len = buffer.length; i < len; i++) {
				switch (i % 5) {
				case 0:
					buffer[i] = (char) (buffer[i] ^ 14);
					break;
				case 1:
					buffer[i] = (char) (buffer[i] ^ 71);
					break;
				case 2:
					buffer[i] = (char) (buffer[i] ^ 28);
					break;
				case 3:
					buffer[i] = (char) (buffer[i] ^ 42);
					break;
				default:
					buffer[i] = (char) (buffer[i] ^ 54);
					break;
				}
			}
			return new String(buffer).intern();
		}
	}
	// Search result:
	private HostDTO[] hosts = null;

	// Search criteria:

	private Filter filter = Filter.empty();

	/**
	 * The limit is passed to search as is; a limit of 0 still passes the readiness check.
	 */
	private int limit = 0;

	public SearchHostsCommand() {
		super();
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException,
			InvalidArgumentException {
		Executive.execute(this);
	}

	@Override
	protected void copyResult(TargetableCommand cmd) {
		// Copies the array reference, so both commands share the same HostDTO array and elements.
		this.hosts = ((SearchHostsCommand) cmd).hosts;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		if (this.filter == null || this.limit < 0)
			return false;

		return true;
	}

	@Override
	public void reset() {
		// Restores the field defaults rather than nulling the filter, so a reset command still
		// passes isReadyToCallExecute.
		this.filter = Filter.empty();
		this.limit = 0;
		this.hosts = null;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public HostDTO[] getHosts() {
		return hosts;
	}

	public void setHosts(HostDTO[] hosts) {
		this.hosts = hosts;
	}

}
