/*
 * Stand-in for weblogic.application.ApplicationLifecycleListener, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.application;

/**
 * Hooks a deployed application into its start and stop; each step does
 * nothing unless overridden.
 */
public abstract class ApplicationLifecycleListener {

    public void preStart(ApplicationLifecycleEvent evt) throws ApplicationException {
    }

    public void postStart(ApplicationLifecycleEvent evt) throws ApplicationException {
    }

    public void preStop(ApplicationLifecycleEvent evt) throws ApplicationException {
    }

    public void postStop(ApplicationLifecycleEvent evt) throws ApplicationException {
    }
}
