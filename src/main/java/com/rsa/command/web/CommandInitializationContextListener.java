/*
 * Builds the default command target when the servlet context starts and installs it on
 * CommandTargetPolicy. If commandLocalTarget reads as true, a local target with empty properties
 * is used. Otherwise JNDI properties are built from the optional platform, context class and URL
 * parameters plus a user and password, and passed to a remote target. Any failure during this
 * setup is rethrown wrapped in one RuntimeException, and shutdown does nothing.
 */
package com.rsa.command.web;

import com.rsa.command.CommandTarget;
import com.rsa.command.CommandTargetPolicy;
import com.rsa.command.EJBLocalTarget;
import com.rsa.command.EJBRemoteTarget;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;

import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Standard ServletContextListener that can be used to initialize Command.
 *
 * Configuration for command uses the "commandPlatform", "commandLocalTarget" and "commandContextClass" parameters.
 *  - If "commandLocalTarget" is set to true, use the EJBLocalTarget.
 *  - Otherwise use a remote target using the "commandPlatform" and "commandContextClass" parameters.
 *
 * The resulting target is set as the default command target on CommandTargetPolicy.
 *
 */
public class CommandInitializationContextListener implements ServletContextListener
{
    private static final String PLATFORM_PARAM_NAME = "commandPlatform";
    private static final String CONTEXT_CLASS_PARAM_NAME = "commandContextClass";
    private static final String LOCAL_TARGET_PARAM_NAME = "commandLocalTarget";
    private static final String URL_PARAM_NAME = "commandUrl";
    private static final String USER_PARAM_NAME = "commandUser";
    private static final String PASSWORD_PARAM_NAME = "commandPassword";

    public void contextInitialized(ServletContextEvent aServletContextEvent)
    {
        try
        {
            ServletContext context = aServletContextEvent.getServletContext();

            String localTarget = context.getInitParameter(LOCAL_TARGET_PARAM_NAME);

            CommandTarget target = null;

            // Boolean.valueOf(String) is true only for "true" in any letter case, so a missing
            // parameter (null) or a value such as "yes" or "1" selects the remote branch.
            if (Boolean.valueOf(localTarget))
            {
                target = new EJBLocalTarget(new Properties());
            }
            else
            {
                String platform = context.getInitParameter(PLATFORM_PARAM_NAME);
                String contextClass = context.getInitParameter(CONTEXT_CLASS_PARAM_NAME);
                String url = context.getInitParameter(URL_PARAM_NAME);
                String user = context.getInitParameter(USER_PARAM_NAME);
                String password = context.getInitParameter(PASSWORD_PARAM_NAME);

                // Only a missing commandUser triggers the fallback, and then both user and
                // password come from ServerAccessInfo, so any configured commandPassword is
                // replaced. If commandUser is set but commandPassword is not, password stays null.
                if (user == null)
                {
                    ServerAccessInfo info = new ServerAccessInfo();
                    user = info.getStringValue("com.rsa.cmdclient.user");
                    password = info.getStringValue("com.rsa.cmdclient.user.password");
                }

                Properties props = new Properties();

                // Each optional parameter is added only when present, so an absent one leaves its
                // key out of the properties entirely.
                if (platform != null)
                {
                    props.put("CONTAINER_NAME", platform);
                }
                if (contextClass != null)
                {
                    props.put("java.naming.factory.initial", contextClass);
                }
                if (url != null)
                {
                    props.put("java.naming.provider.url", url);
                }

                // Properties is a Hashtable, so put throws NullPointerException if user or
                // password is null here; the catch below wraps it.
                props.put("java.naming.security.principal", user);
                props.put("java.naming.security.credentials", password);

                target = new EJBRemoteTarget(props);
            }

            CommandTargetPolicy.setDefaultCommandTarget(target);
        }
        catch (Throwable t)
        {
            // Catching Throwable wraps errors as well as exceptions, keeping the original failure
            // as the cause.
            throw new RuntimeException("Failed to initialize CommandTarget", t);
        }
    }

    public void contextDestroyed(ServletContextEvent aServletContextEvent)
    {
        // No resources to cleanup
    }
}
