/*
 * Describes one plugin as parsed from its descriptor: its name, description, extension points, the
 * classloader its classes come from and the file time it was loaded at. Each extension point
 * builds its implementation lazily through the owning plugin's loader and hands out a proxy that
 * switches the thread context classloader for every call. The loader must be set before any
 * getInstance call; DefaultPluginManager sets it, with the modification time, before storing the
 * plugin.
 */
package com.rsa.ims.extensions.impl;

import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.target.SingletonTargetSource;
import org.springframework.util.ClassUtils;

/**
 * Defines an implementation of a plugin
 */

public class DefaultPluginInfo {

    private String name;
    private String description;

    /**
     * Kept in descriptor order; the list allows duplicate names, so one plugin can contribute
     * several implementations to the same point.
     */
    private List<ExtensionPoint> extensionPoints = new ArrayList<ExtensionPoint>();
    /**
     * Shared by every ExtensionPoint of this plugin, which reads it through the enclosing
     * instance.
     */
    private ClassLoader loader;
    /**
     * File time when the plugin was parsed; the manager reloads the plugin only when the file's
     * current time differs.
     */
    private long lastModified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLoader(ClassLoader loader) {
        this.loader = loader;
    }

    public List<ExtensionPoint> getExtensionPoints() {
        return extensionPoints;
    }

    /**
     * Called by the digester for each extension-point element, with the texts of its name and
     * class children as the two arguments.
     */
    public void addExtensionPoint(String name, String implementationClassName) {
        ExtensionPoint ep = new ExtensionPoint (name, implementationClassName);
        this.extensionPoints.add(ep);
    }

    public class ExtensionPoint {

        private String name;
        private String implementationClassName;
        private Object instance;

        public ExtensionPoint (String name, String implementationClassName) {
            this.name = name;
            this.implementationClassName = implementationClassName;
        }

        public String getName() {
            return name;
        }

        public String getImplementationClassName() {
            return implementationClassName;
        }

        public ClassLoader getClassLoader () {
            return loader;
        }

        /**
         * Builds and caches the proxy on first call and returns that same proxy afterwards; a
         * failed load leaves instance null, so a later call tries again.
         */
        public Object getInstance() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
            if (instance == null)
            {
                try
                {
                    //
                    // Create a new instance of the class
                    //
                    Object localInstance = getClassLoader().
                        loadClass(getImplementationClassName()).newInstance();

                    // Proxy the instance so that every call runs with the plugin's classloader
                    // as the thread context classloader
                    ProxyFactory proxyFactory = new ProxyFactory();
                    // The proxy always delegates to this one object, so any state in the
                    // implementation is shared by every caller.
                    proxyFactory.setTargetSource(new SingletonTargetSource(localInstance));
                    // Collects the interfaces of the class and of its superclasses, so callers use
                    // the result through those interfaces rather than the implementation class.
                    proxyFactory.setInterfaces(ClassUtils.getAllInterfacesForClass(localInstance.getClass()));
                    // Without this advice, plugin code that loads classes or resources through the
                    // context classloader would see the caller's loader instead of the plugin's.
                    proxyFactory.addAdvice(new PluginClassLoaderInterceptor(getClassLoader()));
                    instance = proxyFactory.getProxy();
                } catch ( ClassNotFoundException cnfe ) {
                    throw cnfe;
                } catch ( InstantiationException ie ) {
                    throw ie;
                } catch ( IllegalAccessException iae ) {
                    throw iae;
                }
            }
            return instance;
        }

        public boolean equals( final Object x )
        {
            if ( this == x ) return true;
            // Equality uses only the name and class name, never the cached instance.
            if ( x == null || getClass() != x.getClass() ) return false;
            else
            {
                final ExtensionPoint ep = (ExtensionPoint)x;
                if ( implementationClassName != null ?
                         !implementationClassName.equals(ep.implementationClassName) :
                         ep.implementationClassName != null )
                    return false;

                if ( name != null ? !name.equals(ep.name) : ep.name != null )
                    return false;

                return true;
            }
        }

        public int hashCode()
        {
            // Example: name "a" (hash 97) with a null class name gives 29 * 97 + 0 = 2813.
            return 29 * (name != null ? name.hashCode() : 0) + (implementationClassName != null ?  implementationClassName.hashCode() : 0);
        }

        public String toString() {
            return "ExtensionPoint{" +
                "name='" + name + '\'' +
                ", implementationClassName='" + implementationClassName + '\'' +
                '}';
        }

    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Equal only when name, description, loader, modification time and the extension point lists
     * all match, the lists compared element by element in order.
     */
    public boolean equals( final Object x )
    {
        if ( this == x ) return true;
        if (x == null || getClass() != x.getClass()) return false;
        else {
            final DefaultPluginInfo defaultPluginInfo = (DefaultPluginInfo)x;

            if ( description != null ? !description.equals(defaultPluginInfo.description) : defaultPluginInfo.description != null )
                return false;
            if ( extensionPoints != null ? !extensionPoints.equals(defaultPluginInfo.extensionPoints) : defaultPluginInfo.extensionPoints != null )
                return false;
            if ( loader != null ? !loader.equals(defaultPluginInfo.loader) : defaultPluginInfo.loader != null )
                return false;
            // Expects name to be set; with a null name this and hashCode throw
            // NullPointerException.
            if ( !name.equals(defaultPluginInfo.name) )
                return false;
            if ( lastModified != defaultPluginInfo.lastModified )
                return false;

            return true;
        }
    }

    /**
     * Hashing only the name stays consistent with equals, because equal descriptors always share a
     * name.
     */
    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return "DefaultPluginInfo{" +
            "name='" + name + '\'' +
            ", description='" + description + '\'' +
            ", extensionPoints=" + extensionPoints +
            ", loader=" + loader +
            ", lastModified=" + lastModified +
            '}';
    }

    static class PluginClassLoaderInterceptor implements MethodInterceptor {

        private ClassLoader classLoader;

        public PluginClassLoaderInterceptor (ClassLoader classLoader) {
            this.classLoader = classLoader;
        }

        /**
         * The previous context loader is restored in finally even when the target throws, so
         * nested calls across plugins unwind to each caller's loader.
         */
        public Object invoke(MethodInvocation invocation) throws Throwable {
            ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
            try {
                Thread.currentThread().setContextClassLoader(classLoader);
                return invocation.proceed();
            } finally {
                Thread.currentThread().setContextClassLoader (oldClassLoader);
            }
        }
    }


}
