package com.rsa.ims.components;

import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;
import org.springframework.util.WeakReferenceMonitor;

/**
 * This class utilizes the access.ContextSingletonBeanFactoryLocator to load beans between the
 * client application and the IMS Server.
 */

public abstract class IMSServerBeanFactoryLocator {

    /**
     * System property naming the bean reference context resource, for example a classpath or file
     * location; if it is unset, DEFAULT_SERVER_BEAN_CONTEXT is used.
     */
    public static final String IMS_SERVER_BEAN_CONTEXT = "ims.server.bean.context";
    private static final String DEFAULT_SERVER_BEAN_CONTEXT = "classpath:beanRefContext.xml";

    private IMSServerBeanFactoryLocator(){
    	
    }

    /*
     * Convenience method: upon retrieval of the factory, the caller is registered with a WeakReferenceMonitor
     * and the released callback releases the factory reference.
     */
    public static BeanFactoryReference getMonitoredBeanFactory( Object callerReference, String factoryKey ) {
        // The reference has to be released once; the listener does that when the caller object is
        // garbage collected, so the caller must not release it as well.
        BeanFactoryReference beanFactoryRef = getInstance().useBeanFactory( factoryKey );
        // Only a weak reference to callerReference is held, so the caller has to stay strongly
        // reachable for as long as it uses the factory.
        WeakReferenceMonitor.monitor( callerReference, new IMSServerBeanFactoryLocator.BeanFactoryReferenceReleaseListener( beanFactoryRef ) );
        return beanFactoryRef;
    }

    /**
     * The caller owns the returned reference and must release it when it is done.
     */
    public static BeanFactoryReference getBeanFactory( String factoryKey ) {
        return getInstance().useBeanFactory( factoryKey );
    }

    /**
     * The property is read again on every call, so changing it later switches to a different
     * locator instance.
     */
    public static BeanFactoryLocator getInstance( ) {
        String selector = System.getProperty( IMS_SERVER_BEAN_CONTEXT, DEFAULT_SERVER_BEAN_CONTEXT );
        return ContextSingletonBeanFactoryLocator.getInstance( selector );
    }

    /**
     * This nested class passes the <code>released()</code> callback on by releasing the bean
     * factory reference.
     * 
     */
    private static class BeanFactoryReferenceReleaseListener implements WeakReferenceMonitor.ReleaseListener {
        private final BeanFactoryReference beanFactoryReference;

        public BeanFactoryReferenceReleaseListener( BeanFactoryReference beanFactoryReference ) {
            this.beanFactoryReference = beanFactoryReference;
        }

        /**
         * Runs on the monitor's thread when the watched caller has been collected.
         */
        public void released( ) {
            this.beanFactoryReference.release();
        }
    }
}
