package com.rsa.ims.logging.log4j.rolling;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import org.apache.log4j.Appender;
import org.apache.log4j.rolling.RollingPolicy;
import org.apache.log4j.rolling.RolloverDescription;
import org.apache.log4j.rolling.TriggeringPolicy;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Wraps {@link org.apache.log4j.rolling.TimeBasedRollingPolicy} to provide a
 * maximum number of rolled files.
 */
public class TimeBasedRollingPolicy implements RollingPolicy, TriggeringPolicy 
{
	/**
	 * Any value of zero or less turns pruning off, because rollover only prunes when this is
	 * positive.
	 */
	private int maxBackupFiles					= -1;
	private final org.apache.log4j.rolling.TimeBasedRollingPolicy rollingPolicy = new org.apache.log4j.rolling.TimeBasedRollingPolicy();
	private File backupDir;
	private FilenameFilter fileFilter;

	@Override
	public RolloverDescription initialize( final String file, final boolean append ) throws SecurityException 
	{
		return rollingPolicy.initialize( file, append );
	}

	@Override
	public RolloverDescription rollover( final String activeFile ) throws SecurityException 
	{
		final RolloverDescription rollover = rollingPolicy.rollover( activeFile );
		// A null description means no rollover happened, so nothing is pruned.
		if (
			( rollover != null ) && 
			( maxBackupFiles > 0 )
		) 
		{
			// Needs activateOptions to have run first, since that sets backupDir and fileFilter.
			File[] files = backupDir.listFiles( fileFilter );
			// listFiles returns null when the directory cannot be listed, and pruning is then
			// skipped.
			if ( files != null && files.length > maxBackupFiles ) 
			{
				// Files sort by path name, so the oldest are deleted first only when the date
				// format sorts as text in time order, such as yyyy-MM-dd.
				Arrays.sort( files );
				// delete the first files in sorted order to prune this to maxBackupFiles
				for ( int i = 0; i < files.length - maxBackupFiles; i++) 
				{
					files[i].delete();
				}
			}
		}
		return rollover;
	}

	@Override
	public void activateOptions( ) 
	{
		rollingPolicy.activateOptions( );

		final String pattern	= rollingPolicy.getFileNamePattern( );
		final File file			= new File( pattern );
		
		// A pattern with no directory part has no parent, so backups are looked for in the current
		// directory.
		backupDir = file.getParentFile( );
		if ( backupDir == null )
		{
			backupDir = new File( "." );
		}
		else
		{
			backupDir.mkdirs( );
		}
		
		//  backups are the files whose names start with the pattern's text before the date part
		final String prefix		= file.getName( ).replaceAll( "%d.*", "" );
		// For example, the pattern request-%d{yyyy-MM-dd}.log gives the prefix "request-", which
		// matches every file whose name starts with it.
		fileFilter = new FilenameFilter( )
						{
							public boolean accept( final File dir, final String name )
							{
								return name.startsWith( prefix );
							}
						};
	}

	@Override
	public boolean isTriggeringEvent( final Appender appender, final LoggingEvent event, final String filename, final long fileLength ) 
	{
		return rollingPolicy.isTriggeringEvent( appender, event, filename, fileLength );
	}

	/**
	 * @see org.apache.log4j.rolling.TimeBasedRollingPolicy#getFileNamePattern()
	 */
	public String getFileNamePattern( ) 
	{
		return rollingPolicy.getFileNamePattern( );
	}

	/**
	 * @see org.apache.log4j.rolling.TimeBasedRollingPolicy#setFileNamePattern(String)
	 */
	public void setFileNamePattern( final String fnp ) 
	{
		rollingPolicy.setFileNamePattern( fnp );
	}

	/**
	 * Get max number of backup files to include in the backup directory.
	 */
	public int getMaxBackupFiles( ) 
	{
		return maxBackupFiles;
	}

	/**
	 * The maximum number of files to include in the backup directory, which
	 * will be calculated from all files starting with the same name as the
	 * active log file.</p>
	 *
	 * For example, if you have a log file called {@code /logs/request-yyyy-MM-dd.log} then
	 * you might have the following files in your directory:
	 *
	 * <ul>
	 * <li>{@code /logs/request-2011-01-01.log}
	 * <li>{@code /logs/request.log}
	 * <li>{@code /logs/request-2011-01-02.log}
	 * <li>{@code /logs/request-2011-01-03.log}
	 * </ul>
	 *
	 * All files except {@code /logs/request.log} will be considered for deletion when
	 * the policy is rolled-over.
	 */
	public void setMaxBackupFiles( final int maxBackupFiles ) 
	{
		this.maxBackupFiles = maxBackupFiles;
	}
}
