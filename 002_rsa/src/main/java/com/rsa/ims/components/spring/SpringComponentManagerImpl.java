package com.rsa.ims.components.spring;

import com.rsa.ims.components.ComponentInitializationException;
import com.rsa.ims.components.ComponentManager;
import com.rsa.ims.components.NoSuchComponentException;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.beans.factory.access.BootstrapException;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Spring-specific component manager implementation. No other classes should make 
 * modifications that cause this class to operate improperly.
 *
 */
public class SpringComponentManagerImpl implements ComponentManager {
	/** Reference to the bean factory object. */
	private BeanFactoryReference reference = null;
	
	/** Cache association between class types and bean names. */
	private Map<Class<?>, String> classToNameCache = 
		Collections.synchronizedMap(new IdentityHashMap<Class<?>, String>());
	
	/**
	 * Implementation of interface method. Retrieves a component by bean name.
	 * @param beanName Name of the bean to retrieve.
	 * @return The bean object to be returned.
	 * @throws NoSuchComponentException If the requested bean is not found.
	 * @see com.rsa.ims.components.ComponentManager#getBean(java.lang.String)
	 */
	public Object getBean(String beanName) {
		try {
			// A missing bean and a failure while creating the bean both come back as
			// NoSuchComponentException.
			return reference.getFactory().getBean(beanName);
		} catch (BeansException e) {
			throw new NoSuchComponentException("Unable to locate bean " + beanName, e);
		}
	}

	/**
	 * Implementation of interface method. Retrieves a bean by class.
	 * @param clazz The class of the bean to retrieve.
	 * @throws NoSuchComponentException If the requested class is not found.
	 * @return An instance of the requested bean, if found.
	 * @see com.rsa.ims.components.ComponentManager#getBean(java.lang.Class)
	 */
	public Object getBean(Class<?> clazz) {
		try {
			BeanFactory factory = reference.getFactory();
			Object bean = null;
			// The cache maps a class to the name of its single matching bean, or to null when zero
			// or several beans match. Later beans of that type are not noticed.
			String name = classToNameCache.get(clazz);
			// a null name is cached too, when no unique bean matches the type
			if (name == null && !classToNameCache.containsKey(clazz)) {
				// Prototypes are included and factory beans are not, which decides which beans
				// count toward uniqueness.
				Map beans = ((ListableBeanFactory)factory)
					.getBeansOfType(clazz, true, false);
				// Only exactly one match counts. For example, two implementations of one interface
				// give a size of 2, so null is cached.
				if (beans.size() == 1) {
					Map.Entry be = (Map.Entry)beans.entrySet().iterator().next();
					name = (String)be.getKey();
					bean = be.getValue();
				}
				// The IdentityHashMap is wrapped in a synchronized map, so concurrent first lookups
				// can share it safely.
				classToNameCache.put(clazz, name);
			}
			// On a cache hit the bean is fetched by name each time, so prototype beans give a new
			// instance per call.
			if (name != null) {
				bean = factory.getBean(name);
			}
			// A cached null name ends here on every call, without scanning the factory again.
			if (bean == null) {
				throw new NoSuchComponentException("Failed to loate bean for class " + clazz.getName());
			}
			return bean;
		} catch (BeansException e) {
			throw new NoSuchComponentException("Unable to locate bean for class " + clazz.getName(), e);
		}

	}
	
	/**
	 * Implementation of interface method. Retrieve a list of all the bean names.
	 * @return A list of bean names.
	 * @see com.rsa.ims.components.ComponentManager#getBeanNames()
	 */
	public List<String> getBeanNames() {
		// Only definition names are listed, not singletons registered by hand.
		return Arrays.asList(((ListableBeanFactory)(reference.getFactory())).getBeanDefinitionNames());
	}
	
	/**
	 * Implementation of interface method. Initializes the component provider.
	 * @throws ComponentInitializationException If no loader is set or the manager fails to initialize.
	 * @see com.rsa.ims.components.ComponentManager#initialize()
	 */
	public void initialize() throws ComponentInitializationException {
		if (reference == null) {
			// setBeanFactory must be called first; ComponentUtils does that when it creates the
			// default provider.
			throw new ComponentInitializationException("No loader specified.");
		}
		try {
			// Getting the factory forces lazy loaders to build the context now, so configuration
			// errors surface here.
			reference.getFactory();
		} catch (BootstrapException e) {
			throw new ComponentInitializationException("Spring failed to initialize", e);
		}
	}
	
	/**
	 * Implementation of the interface method. Releases the bean factory reference,
	 * ignoring any errors.
	 * @see com.rsa.ims.components.ComponentManager#close()
	 */
	public void close() {
		try { 
			if (reference != null) {
				// Release errors are swallowed so the reference is always cleared, and the manager
				// cannot be used until a new factory is set.
				reference.release(); 
			}
		} catch (BeansException e) {
			// no op
		}
		reference = null;
	}
	
	/**
	 * Implementation of interface method. Gets the bean factory currently being used.
	 * @return The listable bean factory being used.
	 * @see com.rsa.ims.components.ComponentManager#getBeanFactory()
	 */
	public ListableBeanFactory getBeanFactory() {
		Object factory = reference.getFactory();
		// For an application context, the inner bean factory is returned; RSAContextLoaderListener
		// relies on it being a DefaultListableBeanFactory.
		if (factory instanceof ConfigurableApplicationContext) {
			factory = ((ConfigurableApplicationContext)factory).getBeanFactory();
		}
		if (factory instanceof ListableBeanFactory) {
			return (ListableBeanFactory)factory;
		}
		
		throw new UnsupportedOperationException(
			"Bean Factory is not of the correct type");
	}
	
	/**
	 * Setter to set the bean factory to be used.
	 * @param fk The bean factory reference being used.
	 * @see com.rsa.ims.components.ComponentManager#setBeanFactory(org.springframework.beans.factory.access.BeanFactoryReference)
	 */
	public void setBeanFactory(BeanFactoryReference fk) {
		this.reference = fk;
	}

	/**
	 * Implementation of interface method. Refreshes the bean factory if it is a 
	 * configurable application context.
	 * @throws ComponentInitializationException If the component manager fails to 
	 * reload for some reason.
	 * @see com.rsa.ims.components.ComponentManager#reload()
	 */
	public void reload() throws ComponentInitializationException {
		// Non-context factories are left as they are. Refreshing a context also clears
		// classToNameCache, so names are looked up again after a reload.
		BeanFactory factory = reference.getFactory();
		if (factory instanceof ConfigurableApplicationContext) {
			((ConfigurableApplicationContext)factory).refresh();
			classToNameCache.clear();
		}
	}

	/**
	 * Publish Event to all beans in the container.
	 * @param obj The event to publish.
	 * @see com.rsa.ims.components.ComponentManager#publishEvent(java.util.EventObject)
	 */
	public void publishEvent(EventObject obj) {
		// Only Spring ApplicationEvents can be published; any other EventObject is rejected before
		// the factory is touched.
		if (!(obj instanceof ApplicationEvent)) {
			throw new UnsupportedOperationException("Event object is not " +
					"of the correct type.");
		}
		BeanFactory factory = reference.getFactory();
		// If the factory is not an event publisher, the event is dropped without any error.
		if (factory instanceof ApplicationEventPublisher) {
			((ApplicationEventPublisher)factory).publishEvent((ApplicationEvent)obj);
		}
	}

	/**
	 * Implementation of operative method. Returns the bean factory already loaded.
	 * @param factoryKey The key for the factory (ignored).
	 * @return The already loaded bean factory.
	 * @throws BeansException If needed.
	 * @see org.springframework.beans.factory.access.BeanFactoryLocator#useBeanFactory(java.lang.String)
	 */
	public BeanFactoryReference useBeanFactory(String factoryKey)
			throws BeansException {
		// This returns the reference as set, with the factory key ignored; it is null after
		// close().
		return reference;
	}

}
