package com.rsa.ims.extensions.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.extensions.ExtensionFactory;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * Loads classes from a configured jar path, either a directory of jars or a single jar, through
 * its own URLClassLoader. It rebuilds that loader when the jar list or any jar's timestamp
 * changes. Instances are created per request and filled from the Spring bean factory.
 */
public final class ExtensionFactoryImpl implements ExtensionFactory, BeanFactoryAware
{

    private static final TraceLog trace = TraceLog.getTraceLogger(ExtensionFactoryImpl.class);
    private static final String extensionsDisabledConfigKey = "com.rsa.ims.extensions.disabled";

    private ConfigurationService configurationService;
    private String jarPathConfigKey;
    /**
     * Starts empty so the first refreshIfNeeded with a configured path always differs and loads.
     */
    private File[] files = new File[0];
    /**
     * Replaced as a whole by reset and never changed in place.
     */
    private List<Class<?>> extensionClasses = new ArrayList<Class<?>>();
    /**
     * Null until the first refresh, which treats null as "must load". A loader is therefore built
     * even when the jar list is empty.
     */
    private URLClassLoader urlClassLoader;
    private String factoryName;
    private AutowireCapableBeanFactory beanFactory;

    public void setConfigurationService(ConfigurationService configurationService)
    {
        this.configurationService = configurationService;
    }

    public void setJarPathConfigKey(String jarPathConfigKey)
    {
        this.jarPathConfigKey = jarPathConfigKey;
    }

    public void setFactoryName(final String factoryName)
    {
        this.factoryName = factoryName;
    }

    public void setBeanFactory(BeanFactory factory)
    {
        // The factory must be an AutowireCapableBeanFactory or this cast throws; every created
        // extension is wired through it.
        this.beanFactory = (AutowireCapableBeanFactory)factory;
    }

    /**
     * Requires the configuration service and jar path key to be set first; loads the jars once at
     * startup.
     */
    public void init() throws InsufficientPrivilegeException
    {
        // Initialize the extensions when the extension factory is first created
        trace.log(Level.INFO, "Current directory: " + System.getProperty("user.dir"));
        refreshIfNeeded();
    }

    /**
     * Retrieve instances of all extensions that implement the specified
     * extension interface
     *
     * @param extensionInterface the interface that returned implementations should implement
     * @return a list of extension implementations
     * @throws InsufficientPrivilegeException
     *
     */
    public synchronized List<Object> getExtensions(Class<?> extensionInterface) throws InsufficientPrivilegeException, IllegalAccessException, InstantiationException
    {
        // Each call checks the configuration and the jar timestamps first, so changed jars are
        // picked up without a restart.
        refreshIfNeeded();

        List<Object> instances = new ArrayList<Object>();

        // Return an instance of all extensions that implement the given interface
        for (Class<?> extensionClass : extensionClasses)
        {
            if (this.implementsInterface(extensionClass, extensionInterface))
            {
                // A new instance is made and autowired on every call; nothing is cached per
                // extension.
                instances.add(this.autowireBean(extensionClass.newInstance()));
            }
        }

        return instances;
    }

    /**
     * Retrieve an instance of an extension with a specified class name
     *
     * @param extensionClassName the class name of the requested extension
     * @return the extension
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws InsufficientPrivilegeException
     *
     */
    public synchronized Object getInstance(String extensionClassName) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InsufficientPrivilegeException
    {
        // Any class the loader can see is accepted, not only those listed in extensionClasses.
        refreshIfNeeded();
        // Before any jars load, the loader has no URLs and falls back to its parent, so the class
        // may come from the application classpath.
        return this.autowireBean(this.urlClassLoader.loadClass(extensionClassName).newInstance());
    }

    /**
     * Reset the extension factory if the current configuration has changed since the last time it was set
     *
     * @throws InsufficientPrivilegeException
     *
     */
    private void refreshIfNeeded() throws InsufficientPrivilegeException
    {
        // The disabled flag wins over the jar path setting.
        if (this.isDisabled())
        {
            // Logs only when jars were loaded before, but reset still runs on every call while
            // disabled and builds a new empty loader each time.
            if (files.length > 0)
            {
                trace.log(Level.INFO, "Disable extension flag is set. Disabling all extensions.");
            }

            // Unload all extensions if that flag is set
            this.reset(new File[0]);
        }
        else
        {
            // This local shadows the field; this.files still holds the list from the previous
            // load.
            File[] files = this.getJarFiles(this.getJarPath());
            // Compared by path and timestamp, so touching a jar causes a full reload of every jar.
            if (this.urlClassLoader == null || !this.isEqual(this.files, files))
            {
                // No message on the first load, because the field starts empty.
                if (this.files.length > 0)
                {
                    trace.log(Level.INFO, "The list of extension JARs has changed - reloading JARs.");
                }
                this.reset(files);
            }
        }
    }

    /**
     * Reset the extension factory
     *
     * @param jarFiles the list of JAR files to load extensions from
     */
    private synchronized void reset(File[] jarFiles)
    {
        if (urlClassLoader != null)
        {
            trace.log(Level.INFO, "Resetting the plugin factory: " + this.factoryName);
        }

        // The field is set before the URLs are built, so a path that fails to convert is still
        // part of the next comparison.
        this.files = jarFiles;

        // A path that fails to convert leaves a null entry in this array.
        URL[] urls = new URL[this.files.length];

        for (int i = 0; i < this.files.length; i++)
        {
            try
            {
                trace.log(Level.INFO, "Loading JAR file with name: " + this.files[i].toString() + " for plugin factory: " + this.factoryName);
                urls[i] = this.files[i].toURL();
            }
            catch (MalformedURLException e)
            {
                trace.log(Level.WARN, "Unable to parse path as URL: " + this.files[i].getAbsolutePath(), e);
            }
        }

        // A new loader every reset; instances from the old loader stay valid but are unrelated to
        // the new classes.
        urlClassLoader = new URLClassLoader(urls);

        // Get a list of all classes found in the current list of JAR files
        this.extensionClasses = this.loadClasses(this.files);
    }

    /**
     * Load all classes found in the given list of JAR files
     *
     * @param jarFiles the list of JAR files to load classes from
     * @return a list of all loaded classes
     */
    private List<Class<?>> loadClasses(File[] jarFiles)
    {
        List<Class<?>> classes = new ArrayList<Class<?>>();

        for (int i = 0; i < jarFiles.length; i++)
        {
            File file = jarFiles[i];

            try
            {
                Enumeration<JarEntry> entries = new JarFile(file).entries();

                while (entries.hasMoreElements())
                {
                    String entryName = entries.nextElement().getName();
                    if (entryName.endsWith(".class"))
                    {
                        // Example: "com/x/Foo.class" becomes "com.x.Foo"; the length cut works
                        // because replacing one character keeps the length.
                        String className = entryName.replace('/', '.').substring(0, entryName.length() - ".class".length());

                        try
                        {
                            // loadClass does not run static initializers; they run on the first
                            // newInstance.
                            trace.log(Level.INFO, "Loading class: " + className + " from JAR file: " + file);
                            // Loading happens through the shared loader, so a class with the same
                            // name in two jars resolves to the first jar's copy.
                            classes.add(this.urlClassLoader.loadClass(className));
                        }
                        catch (ClassNotFoundException cnfe)
                        {
                            trace.log(Level.WARN, "Unable to load extension class: " + className);
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // An unreadable jar is skipped, and classes already added from it are kept.
                trace.log(Level.ERROR, "Unable to load extension JAR file: " + file.getAbsolutePath(), e);
            }
        }

        return classes;
    }

    /**
     * Autowire beans that may have been configured to use plugins
     *
     * @param extension the extension instance that will be given a spring
     *                  bean dependency
     * @return the extension instance
     */
    private Object autowireBean(Object extension)
    {
        // Fills properties from the bean factory by type; the false flag skips dependency checks,
        // so unmatched properties stay unset.
        this.beanFactory.autowireBeanProperties(extension, AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, false);
        return extension;
    }

    /**
     * Get an array of JAR files contained at the given path
     *
     * @param path the path of files to retrieve
     * @return an array of Files at the given path
     */
    private File[] getJarFiles(String path)
    {
        // A null or empty path gives no jars, so any loaded extensions are unloaded on the next
        // refresh.
        if (StringUtils.isEmpty(path))
        {
            return new File[0];
        }

        // A relative path resolves against the working directory, which init logs.
        File file = new File(path);

        if (file.isDirectory() == false)
        {
            // A single file path is accepted when it is a jar; anything else gives no jars.
            return this.isJarFile(file) ? new File[]{file}: new File[0];
        }

        // Returns null when the listing fails, which then throws in isEqual.
        return file.listFiles(new FileFilter()
        {
            public boolean accept(File file)
            {
                return ExtensionFactoryImpl.this.isJarFile(file);
            }
        });
    }

    /**
     * Get the configuration setting for the location of extension JAR files
     *
     * @return the extension JAR file location
     * @throws InsufficientPrivilegeException
     *
     */
    private String getJarPath() throws InsufficientPrivilegeException
    {
        try
        {
            // The configured value must be a String, or the cast throws ClassCastException.
            return (String) this.configurationService.getConfiguration(this.configurationService.getHomeInstanceID().toString(), this.jarPathConfigKey).get(this.jarPathConfigKey);
        }
        catch (DataNotFoundException dnfe)
        {
            String msg = "No extension JAR path has been configured for plugin factory:" + this.factoryName;
            trace.log(Level.WARN, msg);
            return null;
        }
    }

    /**
     * Determine if two arrays of File objects are equal
     *
     * @param array1 the first array of Files
     * @param array2 the second array of Files
     * @return a boolean specifying whether or not two arrays are equal
     */
    private boolean isEqual(File[] array1, File[] array2)
    {
        // The inner search is one way, so with equal lengths two copies of one file can match a
        // list holding two different files.
        if (array1.length != array2.length)
        {
            return false;
        }

        for (int i = 0; i < array1.length; i++)
        {
            File file = array1[i];

            boolean found = false;

            for (int j = 0; j < array2.length; j++)
            {
                if (this.isEqual(file, array2[j]))
                {
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Determine if two file objects represent the same file
     *
     * @param file1 the first file
     * @param file2 the second file
     * @return a boolean specifying whether or not the two files are equal
     */
    private boolean isEqual(File file1, File file2)
    {
        // lastModified is 0 for a file that no longer exists, so two missing files compare as
        // equal.
        return file1.equals(file2) && (file1.lastModified() == file2.lastModified());
    }

    /**
     * Determine if the given file is a JAR file
     *
     * @param file the file to test
     * @return true if the file name ends with .jar
     */
    private boolean isJarFile(File file)
    {
        // Case-sensitive, so a name ending in ".JAR" is ignored.
        return file.getName().endsWith(".jar");
    }

    /**
     * Determine if a given class implements a given interface
     *
     * @param extensionClass the class being tested for interface implementation
     * @param extension      the interface for which the class should be tested
     *                       against
     * @return a boolean specifying whether or not the given class implements
     *         the given interface
     */
    private boolean implementsInterface(Class<?> extensionClass, Class<?> extension)
    {
        // Interfaces declared on the class, its superclasses or sub-interfaces all count; only
        // concrete classes are matched so they can be instantiated.
        return extension.isAssignableFrom(extensionClass)
                && !extensionClass.isInterface()
                && !Modifier.isAbstract(extensionClass.getModifiers());
    }

    /**
     * Determine based on system configuration parameters whether or not the
     * extensions are disabled.
     *
     * @return true if the extensions are disabled
     * @throws InsufficientPrivilegeException
     *
     */
    private boolean isDisabled() throws InsufficientPrivilegeException
    {
        try
        {
            // A value that is not a Boolean throws ClassCastException; a null value throws
            // NullPointerException on unboxing.
            return (Boolean) this.configurationService.getConfiguration(this.configurationService.getHomeInstanceID().toString(), ExtensionFactoryImpl.extensionsDisabledConfigKey).get(ExtensionFactoryImpl.extensionsDisabledConfigKey);
        }
        catch (DataNotFoundException dnfe)
        {
            // A missing setting means extensions are enabled.
            return false;
        }
    }

}
