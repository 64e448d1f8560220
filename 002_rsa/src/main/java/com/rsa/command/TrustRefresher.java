/*
 * Re-imports the trust package of every trust whose type is 1 from its remote site, and saves it
 * locally when the remote topology differs. Only the primary instance does this. init and the
 * application-initialized event each trigger a refresh, and the event also starts a timer that
 * fires every 600000 ms. Each tick runs refresh as the system identity. Once one refresh reaches
 * every trust, state moves from STARTING to CONNECTED; the next tick then reschedules the timer at
 * pollingInterval and sets RUNNING. The setters must inject the services before init runs.
 */
package com.rsa.command;

import com.rsa.admin.BuildTrustPackageCommand;
import com.rsa.admin.Converter;
import com.rsa.admin.ParseTrustPackageCommand;
import com.rsa.admin.data.TrustDTO;
import com.rsa.command.factory.RuntimeTrustFactory;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.admin.dal.TrustInstance;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.topology.TopologyHelper;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.util.Date;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class TrustRefresher
  implements TimerEventListener, ApplicationListener, PrivilegedAction<Object>
{
  private static final TraceLog traceLog = TraceLog.getTraceLogger(TrustRefresher.class);

  /**
   * Ten minutes in milliseconds; the addTimer call repeats it as a literal.
   */
  private final long SHORT_POLLING_PERIOD = 600000L;
  private TimerService timerService = null;
  private TopologyHelper topologyHelper = null;
  /**
   * Milliseconds after setPollingInterval; zero keeps onApplicationEvent from refreshing or
   * starting the timer.
   */
  private long pollingInterval = 0L;

  private TrustAdministration trustAdmin = null;
  private RuntimeTrustFactory runtimeTrustFactory = null;

  /**
   * Only moves forward: STARTING, then CONNECTED, then RUNNING.
   */
  private TimerState state = TimerState.STARTING;
  private TimerInfo configPoller = null;

  public void init() {
    if (this.topologyHelper.isPrimaryInstance()) {
      refresh();
    }
  }

  public void destroy()
  {
    // Timer errors are ignored so that configPoller is still cleared.
    if (this.configPoller != null) {
      try {
        this.timerService.removeTimer(this.configPoller);
        this.timerService.stop();
      } catch (TimerServiceException tse) {
      }
      this.configPoller = null;
    }
  }

  public void onApplicationEvent(ApplicationEvent event)
  {
    if (((event instanceof IMSApplicationInitializedEvent)) && 
      (this.topologyHelper.isPrimaryInstance()) && 
      (this.pollingInterval > 0L))
    {
      refresh();
      try {
        // The first firing is set to now, so a timer refresh follows soon after the direct one
        // above.
        Date firstFire = new Date(System.currentTimeMillis());
        this.timerService.start();
        this.configPoller = this.timerService.addTimer(this, null, 
          firstFire, 600000L);
      }
      catch (TimerServiceException tse)
      {
        traceLog.log(Level.ERROR, "Failed to start refresh timer", tse);
        throw new SystemException("Failed to start refresh timer", tse);
      }
    }
  }

  public void onTimer(TimerInfo timerInfo)
  {
    // Passes this PrivilegedAction, whose run calls refresh, to execute under the system context.
    SecurityContext.doAsSystem(this);

    // Once every trust has been reached, switch from the short period to the configured interval.
    if (this.state == TimerState.CONNECTED)
    {
      try
      {
        // The old timer is removed before the new one is added, so only one poller exists. A
        // failure is ignored and the state still becomes RUNNING, so this switch is not tried
        // again.
        this.timerService.removeTimer(this.configPoller);
        Date firstFire = new Date(System.currentTimeMillis() + 
          this.pollingInterval);
        this.configPoller = this.timerService.addTimer(this, null, 
          firstFire, this.pollingInterval);
      }
      catch (TimerServiceException e)
      {
      }
      this.state = TimerState.RUNNING;
    }
  }

  public Object run()
  {
    refresh();
    return null;
  }

  public void refresh()
  {
    // total counts every trust returned; successful counts only those refreshed without an
    // exception.
    int successful = 0; int total = 0;
    Trust[] trusts = (Trust[])null;
    try
    {
      trusts = this.trustAdmin.getAllTrusts();
      total = trusts.length;
      for (Trust toUpdateTrust : trusts)
        try {
          if (toUpdateTrust.getType() != 1) continue;
          RuntimeTrust rt = this.runtimeTrustFactory.getRuntimeTrust(toUpdateTrust);
          // Throws when no instance of the trust is reachable; the inner catch logs it and the
          // loop goes on with the next trust.
          CommandTarget target = rt.getRemoteTarget();

          BuildTrustPackageCommand btpc = new BuildTrustPackageCommand();
          btpc.setRealmName(toUpdateTrust.getExternalRealmName());
          // Runs on the remote target; execute copies the result back, so getFileContents then
          // holds the remote package.
          btpc.execute(target);

          TrustDTO tdto = Converter.convert(toUpdateTrust);
          ParseTrustPackageCommand parseCommand = new ParseTrustPackageCommand();
          parseCommand.setFileContents(btpc.getFileContents());
          // The local trust, as a DTO, serves as the default for values the package lacks.
          parseCommand.setDefaultTrust(tdto);
          parseCommand.execute();

          Trust refreshedTrust = 
            Converter.convert(parseCommand.getParsedTrust().getTrust());

          if (topologyChanged(toUpdateTrust, refreshedTrust)) {
            trustAdmin.update(refreshedTrust);
          }
          successful++;
        } catch (Exception e) {
          traceLog.log(Level.WARN, "Failed to refresh trusts", e);
        }
    } catch (Exception e) {
      traceLog.log(Level.WARN, 
        "Failed to retrieve trust wile refreshing trusts", e);
      return;
    }
    // Example: three trusts, all refreshed on the first run, move STARTING to CONNECTED.
    if ((successful == total) && (this.state == TimerState.STARTING))
      this.state = TimerState.CONNECTED;
  }

  // Changed if the primary name differs or an imported instance location is not known locally.
  private boolean topologyChanged(Trust localTrust, Trust importedTrust)
  {
    // Holds whether the most recent imported location was matched; its final value decides the
    // result when the primary names agree.
    boolean found = false;

    // An imported trust with no primary name is never treated as changed.
    if ((importedTrust.getPrimaryName() == null) || 
      (importedTrust.getPrimaryName().equalsIgnoreCase(""))) {
      return false;
    }
    TrustInstance[] existingInstances = localTrust.getTrustInstances();
    TrustInstance[] importedInstances = importedTrust.getTrustInstances();

    outerloop:
    for (TrustInstance ii : importedInstances)
    {
      found = false;
      // An imported instance with an empty name or location makes the whole check return false.
      if ((ii.getName() == null) || 
        (ii.getName().equals(""))) return false;
      if ((ii.getLocation() == null) || 
        (ii.getLocation().equalsIgnoreCase(""))) {
        return false;
      }
      for (TrustInstance ei : existingInstances)
      {
        if (!ii.getLocation().equalsIgnoreCase(ei.getLocation()))
          continue;
        found = true;
        break;
      }

      if (!found) {
        // Stops at the first imported location that matches no local location, compared
        // case-insensitively. Example: local A and B against imported A and C returns true. With
        // no imported instances at all, found stays false, so the result is also true.
        break outerloop;
      }
    }
    if (!localTrust.getPrimaryName().equalsIgnoreCase(importedTrust.getPrimaryName()))
    {
      return true;
    }
    return !found;
  }

  public void setTimerService(TimerService timerService)
  {
    this.timerService = timerService;
  }

  public void setPollingInterval(long pollingInterval)
  {
    // Converts seconds to milliseconds, e.g. 3600 gives 3600000.
    this.pollingInterval = (pollingInterval * 1000L);
  }

  public void setTrustAdministration(TrustAdministration trustAdmin)
  {
    this.trustAdmin = trustAdmin;
  }

  public void setTopologyHelper(TopologyHelper topologyHelper)
  {
    this.topologyHelper = topologyHelper;
  }

  public void setRuntimeTrustFactory(RuntimeTrustFactory runtimeTrustFactory)
  {
    this.runtimeTrustFactory = runtimeTrustFactory;
  }

  private static enum TimerState
  {
    STARTING, CONNECTED, RUNNING;
  }
}
