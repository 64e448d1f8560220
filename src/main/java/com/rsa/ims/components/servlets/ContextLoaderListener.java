/*
 * Servlet context listener that first makes sure a process-wide component manager exists for the
 * server bean factory keyed "ims", then lets Spring's web listener build the web application
 * context with that factory as its parent. The factory reference is kept in a field between
 * contextInitialized and the loader's parent lookup. The manager field records whether this
 * listener made the manager, so on shutdown it closes only that one.
 */
package com.rsa.ims.components.servlets;

import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentInitializationException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.IMSServerBeanFactoryLocator;
import com.rsa.ims.components.spring.SpringComponentManagerImpl;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

public class ContextLoaderListener extends org.springframework.web.context.ContextLoaderListener {

    private final static String NAME = "ims"; // Bean factory key looked up in the server bean context.
    
    public static final String SKIP_WEB_APP_CONTEXT = "skipWebApplicationcontext";

    private BeanFactoryReference parentContextRef;
    private SpringComponentManagerImpl manager = null;

    @Override
    public void contextInitialized( ServletContextEvent event ) {
        try {
            // This must run before super.contextInitialized, because the loader adapter reads
            // parentContextRef.
            parentContextRef = initComponentManager( );
        } catch( ComponentInitializationException e ) {
            throw new SystemException( "Failed to initialize Component Manager", e );
        }
        String skipWebAppContext = event.getServletContext().getInitParameter( SKIP_WEB_APP_CONTEXT );
        // Boolean.parseBoolean gives false for a missing parameter, so the web context is loaded
        // unless the parameter is "true" in any letter case.
        if ( !Boolean.parseBoolean( skipWebAppContext ) ) {
            super.contextInitialized( event );
        }
    }

    @Override
    public void contextDestroyed( ServletContextEvent event ) {
        String skipWebAppContext = event.getServletContext().getInitParameter( SKIP_WEB_APP_CONTEXT );
        if ( !Boolean.parseBoolean( skipWebAppContext ) ) {        
            super.contextDestroyed( event );
        }
        // This is null when another provider already existed at startup; in that case this
        // listener leaves that provider open.
        if ( manager != null ) {
            manager.close();
            manager = null;
        }
    }

    @Override
    protected ContextLoader createContextLoader() {
        return new ContextLoaderAdapter();
    }

    private BeanFactoryReference initComponentManager( ) throws ComponentInitializationException {
        
        // Get a BeanFactoryReference from IMS's context xml name.
        BeanFactoryReference ref = IMSServerBeanFactoryLocator.getBeanFactory( NAME );

        // Initialize the component manager if it doesn't already exist.
        if ( ComponentUtils.getProvider() == null ) {
            manager = new SpringComponentManagerImpl();
            manager.setBeanFactory( ref );
            manager.setRegister( true );
            manager.initialize();
        }
        
        return ref;
    }
    
    private class ContextLoaderAdapter extends ContextLoader {
        @Override
        protected ApplicationContext loadParentContext( ServletContext servletcontext ) throws BeansException {
            // The referenced factory must be an ApplicationContext, or this cast throws
            // ClassCastException.
            return (ApplicationContext)parentContextRef.getFactory();
        }
    }

}
