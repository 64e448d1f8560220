/*
 * Lists the replication states of a RADIUS server. Each constant pairs a short status text, which
 * toString returns, with a message key, which decoratedStatus returns. matchStatus tests whether a
 * raw status string contains that text, so a constant can be picked out of free-form status
 * output.
 */
package com.rsa.authmgr.admin.radius.data;

public enum RadiusReplicationStatus
{
	MODIFIED("modified")
	{
		@Override
		public String decoratedStatus()
		{
			return "RadiusReplicationStatus_MODIFIED";
		}
	},
	IN_PROGRESS("in progress")
	{
		@Override
		public String decoratedStatus()
		{
			return "RadiusReplicationStatus_IN_PROGRESS";
		}
	},
	UP_TO_DATE("up-to-date")
	{
		@Override
		public String decoratedStatus()
		{
			return "RadiusReplicationStatus_UP_TO_DATE";
		}
	},


	OUT_OF_DATE("out-of-date")
	{
		@Override
		public String decoratedStatus()
		{
			return "RadiusReplicationStatus_OUT_OF_DATE";
		}
	},
	OKAY("okay")
	{
		@Override
		public String decoratedStatus()
		{
			return "RadiusReplicationStatus_OKAY";
		}
	},

	/**
	 * Its text is connection, not unreachable, so matchStatus finds this constant in any raw
	 * status that mentions connection.
	 */
	UNREACHABLE("connection")
	{
		@Override
		public String decoratedStatus()
		{
			return "RadiusReplicationStatus_UNREACHABLE";
		}
	},

	NOT_ENABLED("disabled")
	{
		@Override
		public String decoratedStatus()
		{
			return "RadiusReplicationStatus_NOT_ENABLED";
		}
	},
	TRYING_TO_CONNECT("waiting for response")
	{
		@Override
		public String decoratedStatus()
		{
			return "RadiusReplicationStatus_TRYING_TO_CONNECT";
		}
	},
	UNPUBLISHED("unpublished")
	{
		@Override
		public String decoratedStatus()
		{
			return "RadiusReplicationStatus_UNPUBLISHED";
		}
	},
	CANNOT_DETERMINE("cannot determine")
	{
		@Override
		public String decoratedStatus()
		{
			return "RadiusReplicationStatus_CANNOT_DETERMINE";
		}
	};
	
	
	private final String status;

	RadiusReplicationStatus(String status)
	{
		this.status = status;
	}
	
	@Override
	public String toString()
	{
		return status;
	}
	
	public abstract String decoratedStatus();
	
	/**
	 * This is a substring test, not an equality test: raw text such as "state: up-to-date" matches
	 * UP_TO_DATE. A null rawStatus throws NullPointerException.
	 */
	public boolean matchStatus(String rawStatus)
	{
		return rawStatus.contains(status);
	}

}
