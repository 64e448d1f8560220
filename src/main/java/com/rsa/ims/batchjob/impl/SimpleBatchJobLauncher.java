/*
 * Launches a batch job in-process. launch registers a timer with the TimerService that falls due
 * about 100 ms later, and onTimer casts the timer's user data to a String and passes it to
 * BatchJobTXEngine.execute on the timer's call.
 */
package com.rsa.ims.batchjob.impl;

import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.AsyncBatchJobLauncher;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Date;

public class SimpleBatchJobLauncher implements TimerEventListener, AsyncBatchJobLauncher {

	private BatchJobTXEngine engine=null;
	private TimerService timerService=null;
	private TraceLog trace = TraceLog.getTraceLogger(SimpleBatchJobLauncher.class);
	
	public SimpleBatchJobLauncher() {
		
	}
	
	public void setEngine(BatchJobTXEngine engine) {
		this.engine = engine;
	}

	public void setTimerService(TimerService timerService) {
		this.timerService = timerService;
	}

	public void launch( String id ){
		try {
			if( trace.isEnabled(Level.VERBOSE) ){
				trace.log(Level.VERBOSE, "Launching batch job: " + id );
			}
			
			// The id must contain a colon: the segment after the first colon, up to any second
			// one, names the timer. An id without a colon fails here and is rethrown as a
			// SystemException.
			String jobName	= id.split( ":" )[1];
			Date time  		= new Date(System.currentTimeMillis()+100);
			
			timerService.addTimer(this, jobName, time, 1L, 1L);
		
		} catch (Exception e) {
			throw new SystemException(
					"Failed to schedule job: " + e.getMessage());
		}
	}

	public void onTimer(TimerInfo ti) {
		/*
		 * User data is ID
		 */
		String id = (String)ti.getUserData();
			
		engine.execute(id);
		
	}
	
}
