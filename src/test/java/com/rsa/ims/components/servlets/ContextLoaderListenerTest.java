package com.rsa.ims.components.servlets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.rsa.ims.components.ComponentUtils;

/**
 * The ims web app's listener loads the server context (beanRefContext.xml, key "ims"), registers the
 * component provider and starts the web application context under it, as Tomcat does at deployment.
 */
public class ContextLoaderListenerTest {

    @Test
    public void webAppStartsOnTheServerContext() {
        MockServletContext servletContext = new MockServletContext( "file:004_rsa/src/main/webapp" );
        ServletContextEvent event = new ServletContextEvent( servletContext );
        new ContextLoaderListener().contextInitialized( event );

        assertNotNull( ComponentUtils.getProvider() );
        WebApplicationContext web = WebApplicationContextUtils.getRequiredWebApplicationContext( servletContext );
        ApplicationContext server = web.getParent();
        assertNotNull( server );
        assertSame( ( (ConfigurableApplicationContext) server ).getBeanFactory(), ComponentUtils.getProvider().getBeanFactory() );
    }
}
