/*
 * Triggers a rollover once the active file reaches a size limit, keeping the parent's file naming
 * and backup pruning. After each trigger, size checks pause for about a second.
 */
package com.rsa.ims.logging.log4j.rolling;

import org.apache.log4j.Appender;
import org.apache.log4j.spi.LoggingEvent;

public class SizeBasedRollingPolicy extends TimeBasedRollingPolicy
{
	private long maxFileSize	= 1024 * 1024 * 10;       //  10 MB
	
	private long nextCheck		= 0L;
	
	@Override
 	public boolean isTriggeringEvent( Appender appender, final LoggingEvent event, final String filename, final long fileLength )
 	{
 		//	.. trigger a rollover at most about once per second
 		if( 
 			( System.currentTimeMillis( ) >= nextCheck ) &&
 			( fileLength >= maxFileSize )
 		)
 		{
 			// Events arriving within the next 1001 ms return false even if the file is still over
 			// the limit.
 			nextCheck = System.currentTimeMillis( ) + 1001;
 			
 			return true;
		}

 		return false;
	}

	public long getMaxFileSize( )
	{
		return maxFileSize;
	}

	public void setMaxFileSize( final long maxFileSize )
	{
		this.maxFileSize = maxFileSize;
	}
}
