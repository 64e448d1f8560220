/*
 * Stand-in for weblogic.application.ApplicationLifecycleEvent, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.application;

/**
 * Event passed to an application lifecycle listener.
 */
public class ApplicationLifecycleEvent {

    private final String applicationName;

    public ApplicationLifecycleEvent(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationName() {
        return applicationName;
    }
}
