/*
 * At startup, makes sure a schedule for one configured batch job exists on this admin node.
 * afterPropertiesSet looks up schedules by the job's name and keeps the one for this node. It then
 * deletes, keeps or creates that schedule depending on whether the node is primary and whether
 * verifyOnReplica is set. A new schedule runs daily at a time of day when the interval is a day or
 * more, otherwise at a fixed interval, and it starts from yesterday at that time.
 */
package com.rsa.ims.batchjob.impl;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.FixedIntervalSchedule;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.batchjob.common.WeeklySchedule;
import com.rsa.common.Global;
import com.rsa.common.search.Filter;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.common.replication.Util;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Calendar;
import java.util.Date;

import org.springframework.beans.factory.InitializingBean;

public class JobVerifier implements InitializingBean{
	
	private static final TraceLog	trace = TraceLog.getTraceLogger(JobVerifier.class);
	private static final long 	MILLIS_IN_DAY 	= 24*60*60*1000;
	private static final long 	MILLIS_IN_HOUR 	= 60*60*1000;
	private static final long 	MILLIS_IN_MIN  	= 60*1000;
	
	/**
	 * Defaults to the milliseconds since midnight UTC when the bean is created; getStartDate
	 * applies the value to local-time hour and minute fields.
	 */
	private long timeOfTheDay 	= System.currentTimeMillis()%(MILLIS_IN_DAY);
	private long interval 		= MILLIS_IN_DAY;
	private BatchJob	 			batchJob;
	private BatchJobProcessorImpl	batchJobProcessor;
	private Util					replicationUtil;
	private boolean					verifyOnReplica; 
	
	public void setTimeOfTheDay( long timeOfTheDayInMin ){
		if( timeOfTheDayInMin > -1 ){
			// Minutes wrap into one day: 1500 becomes 60, which is 3,600,000 ms, or 01:00.
			// Negative values keep the default.
			this.timeOfTheDay = (( timeOfTheDayInMin%1440) * MILLIS_IN_MIN);
		}
		
	}
	
	/*
	 * set interval in min
	 */
	public void setInterval( long interval ){
		// Converts minutes to milliseconds: 30 gives 1,800,000 and a fixed-interval schedule,
		// while 1440 or more gives a daily schedule.
		this.interval = interval * MILLIS_IN_MIN;
		
	}
	
	public void setBatchJobProcessor( BatchJobProcessor batchJobProcessor ){
		// The processor passed in must be a BatchJobProcessorImpl, or this cast throws.
		this.batchJobProcessor	= (BatchJobProcessorImpl)batchJobProcessor;
	}
	
	public void setBatchJob( BatchJob batchJob ){
		this.batchJob = batchJob;
	}
	
	public void setReplicationUtil( Util replicationUtil ){
		this.replicationUtil = replicationUtil;
	}
	
	public void setVerifyOnReplica( boolean verifyOnReplica ){
		this.verifyOnReplica = verifyOnReplica;
	}
	
	/**
	 * Must be on an admin node
	 * If schedule does not exists then add
	 */
	public void afterPropertiesSet() throws Exception {
		if( !Global.IS_ADMIN_NODE ){
			if(trace.isEnabled(Level.INFO)){
				trace.log(Level.INFO,"Not adding job '" + batchJob.getName() + "' on a server node" );
			}
			
			return;
		}
		
		ScheduleJob job = null;
		
		// All schedules with this name are fetched, and the one that belongs to this node is kept.
		ScheduleJob[] j = batchJobProcessor.searchScheduleJob(Filter.equal("NAME", batchJob.getName()), Integer.MAX_VALUE);		
		if( j != null ){
			for( ScheduleJob o : j ){
				if (Global.NODE_ID.equalsIgnoreCase(o.getNodeId())) {
					job = o;
					break;
				}
			}
		}
		
		/*
		 * if already exists then delete it on a replica, otherwise keep it
		 */
		if( job != null ){
			// An existing schedule is deleted only on a non-primary node without verifyOnReplica;
			// in every other case it is kept.
			if( ! verifyOnReplica && ! replicationUtil.isPrimary() ){
				if (trace.isEnabled(Level.INFO)) {
					trace.log(	Level.INFO,
								"Deleting job '" + batchJob.getName() + "' on this replica" );
				}

				batchJobProcessor.deleteScheduleJob(job.getId(), true);

				return;
			}else{
				if (trace.isEnabled(Level.INFO)) {
					trace.log(	Level.INFO,
								"Job '" + batchJob.getName() + "' already exists. Returning" );
				}
				
				return;
			}
		}
		
		// When no schedule exists, none is added on a non-primary node unless verifyOnReplica is
		// set.
		if( ! verifyOnReplica && ! replicationUtil.isPrimary() ){
			if (trace.isEnabled(Level.INFO)) {
				trace.log(	Level.INFO,
							"Not adding job on this replica: " + batchJob.getName() );
			}
			
			return;
		}
		
		if(	trace.isEnabled(Level.INFO)){
			trace.log(	Level.INFO,
						"Adding job for: " + batchJob.getName() + ", interval: " + interval + ", time of the day: " + timeOfTheDay );
		}
		
		// The schedule's node id is set to this node, which is what the lookup above matches on
		// the next start.
		batchJob.setNodeId(Global.NODE_ID);
		job	= new ScheduleJob();
		job.setName( batchJob.getName() );
		job.setJob(batchJob);
		job.setNodeId(Global.NODE_ID);
		job.setSingleRun(true);
		
		/*
		 * Intervals of a day or more run every day at the time of the day,
		 * shorter ones run at a fixed interval
		 */
		if( interval >= MILLIS_IN_DAY ){
			WeeklySchedule s = new WeeklySchedule();
			// Time of day is given in minutes, so 5,400,000 ms gives 90; all seven day values 1 to
			// 7 are set, with a one-week interval.
			s.setTimeOfDayInMinute( (int)(timeOfTheDay/MILLIS_IN_MIN) );
			s.setIntervalInWeek(1);
			s.setStartTime( getStartDate() );
			s.setDays(new int[] { 1, 2, 3, 4, 5, 6, 7 } );
			job.setSchedule( s );
		}else{
			FixedIntervalSchedule s = new FixedIntervalSchedule();
			s.setInterval(interval);
			s.setStartTime( getStartDate() );
			job.setSchedule( s );
		}
		
		
		batchJobProcessor.addScheduleJob(job,false);
		
		if(trace.isEnabled(Level.INFO)){
			trace.log(Level.INFO,"Added job for: " + batchJob.getName());
		}
		
		
	}
	
	/**
	 * Returns yesterday at the hour and minute of timeOfTheDay, with seconds and milliseconds set
	 * to zero, so the start is already past; 5,400,000 ms gives yesterday at 01:30:00.000 local
	 * time.
	 */
	private Date	getStartDate(){
		Calendar c = Calendar.getInstance();
		
		c.add( Calendar.DAY_OF_MONTH, -1 );
		c.set( Calendar.HOUR_OF_DAY, (int)(timeOfTheDay/MILLIS_IN_HOUR) );
		c.set( Calendar.MINUTE, (int)((timeOfTheDay%(MILLIS_IN_HOUR))/MILLIS_IN_MIN) );
		c.set( Calendar.SECOND, 0 );
		c.set( Calendar.MILLISECOND, 0);
		
		return c.getTime();
	}
}
