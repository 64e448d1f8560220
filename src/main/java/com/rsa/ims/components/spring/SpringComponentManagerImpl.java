package com.rsa.ims.components.spring;

import com.rsa.ims.components.ComponentFailureException;
import com.rsa.ims.components.ComponentInitializationException;
import com.rsa.ims.components.ComponentManager;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.NoSuchComponentException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Component manager for Spring environments.
 */
public class SpringComponentManagerImpl implements ComponentManager {

	/** Trace Log */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(SpringComponentManagerImpl.class);

	/** A bean factory provider. */
	private BeanFactoryReference reference = null;

	/** Cache map for class to bean name */
	private final Map<Class<?>, String> classToNameCache;

	/** A control flag. */
	private boolean initialized = false;

	/** A control flag. */
	private boolean register = false;

	/**
	 * Ctor.
	 */
	public SpringComponentManagerImpl() {
		// Identity map: classes are compared by reference, so the same name loaded by two class
		// loaders gets two separate entries. It is synchronized, as request threads share it.
		classToNameCache = Collections.synchronizedMap(new IdentityHashMap<Class<?>, String>());
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.ims.components.ComponentManager#getBean(java.lang.String)
	 */
	public Object getBean(final String name) {

		// Check the protocol.
		if (!initialized) {
			// Every accessor needs a successful initialize() first.
			throw new IllegalStateException("ComponentManager not initialized");
		}

		// Use the factory.
		try {
			// Missing beans and other bean failures are mapped to separate component exceptions.
			return reference.getFactory().getBean(name);
		}
		// Could not find the named bean.
		catch (NoSuchBeanDefinitionException e) {
			// NoSuchBeanDefinitionException extends BeansException, so this catch has to stay
			// ahead of the broader one. In the other order the code does not compile.
			throw new NoSuchComponentException(//
				new StringBuilder("Unable to locate bean named ") //
					.append(name) //
					.toString(), //
				e);
		}
		// Something has gone wrong.
		catch (BeansException e) {
			// Any other Spring failure, such as a bean whose creation throws, is wrapped with the
			// bean name, and the original exception is kept as the cause.
			throw new ComponentFailureException(//
				new StringBuilder("Unable to load bean named ") //
					.append(name) //
					.toString(), //
				e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.ims.components.ComponentManager#getBean(java.lang.Class)
	 */
	public Object getBean(final Class<?> clazz) {
		// Check the protocol.
		if (!initialized) {
			throw new IllegalStateException("ComponentManager not initialized");
		}

		// Use the factory.
		try {
			// The cast assumes the factory is listable.
			final ListableBeanFactory factory = (ListableBeanFactory) reference.getFactory();
			// Stays null unless exactly one bean of the type is found. The bean itself is then
			// fetched by name, not by type.
			Object bean = null;
			// The get, the scan and the put are separate map calls, so two threads can both scan
			// for the same class. Each stores its own result, and the later one wins.
			String name = classToNameCache.get(clazz);
			// A cached null means an earlier lookup found no bean or several, so the type scan is
			// skipped.
			if (name == null && !classToNameCache.containsKey(clazz)) {
				// Includes ancestor factories and non-singletons but does not eagerly initialise
				// factory beans.
				final String beans[] = BeanFactoryUtils.beanNamesForTypeIncludingAncestors(factory, clazz, true, false);
				// Zero matches leave name null, just as two or more do.
				if (beans.length == 1) {
					name = beans[0];
				}
				// The result is cached before the ambiguity check, so ambiguous or missing types
				// fail fast on later calls.
				classToNameCache.put(clazz, name);
				// Only the first call for an ambiguous class gets this message. Later calls find
				// the cached null and fail below with "Failed to locate bean".
				if (beans.length > 1) {
					throw new NoSuchComponentException( //
						new StringBuilder("Multiple beans defined for class ") //
							.append(clazz.getName()) //
							.toString());
				}
			}
			if (name != null) {
				bean = factory.getBean(name);
			}
			// Reached when the name is null: either no bean or several beans of the type.
			if (bean == null) {
				throw new NoSuchComponentException( //
					new StringBuilder("Failed to locate bean for class ") //
						.append(clazz.getName()) //
						.toString());
			}
			return bean;
		}
		// Could not find the named bean.
		catch (NoSuchBeanDefinitionException e) {
			throw new NoSuchComponentException(//
				new StringBuilder("Unable to locate bean for class ") //
					.append(clazz.getName()) //
					.toString(), //
				e);
		}
		// Something has gone wrong.
		catch (BeansException e) {
			throw new ComponentFailureException(//
				new StringBuilder("Unable to load bean for class ") //
					.append(clazz.getName()) //
					.toString(), //
				e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.ims.components.ComponentManager#getBeanNames()
	 */
	public List<String> getBeanNames() {
		// Check the protocol.
		if (!initialized) {
			// The list wraps the array returned by the factory, so its size is fixed: add and
			// remove throw UnsupportedOperationException.
			throw new IllegalStateException("ComponentManager not initialized");
		}

		// Use the factory.
		final ListableBeanFactory factory = (ListableBeanFactory) reference.getFactory();
		// Only this factory's own definitions are listed, not those of ancestor factories.
		return Arrays.asList(factory.getBeanDefinitionNames());
	}

	/*
	 * (non-JavaDoc)
	 * @see com.rsa.ims.components.ComponentManager#initialize()
	 */
	public void initialize() throws ComponentInitializationException {

		// No bean factory provider.
		if (reference == null) {
			// setBeanFactory must be called before initialize().
			throw new ComponentInitializationException("No BeanFactory reference provided");
		}

		// Set up the bean provider.
		try {
			// Force Spring to initialize.
			reference.getFactory();

			// Set this as the provider, on the utility class.
			if (register) {
				// Registration is global, so a failure below must undo it.
				ComponentUtils.setProvider(this);
			}

			// Signal onward.
			initialized = true;

			// Publish an event.
			publishEvent(new IMSApplicationInitializedEvent(this.getClass().getSimpleName()));

		} catch (RuntimeException e) {
			// Any failure leaves the manager uninitialised and, when registered, clears the global
			// provider.
			initialized = false;
			// Clear the provider on the utility class.
			if (register) {
				ComponentUtils.setProvider(null);
			}
			// The RuntimeException is kept as the cause.
			throw new ComponentInitializationException("Spring BeanFactory initialization failed", e);
		}
	}

	/*
	 * (non-JavaDoc)
	 * @see com.rsa.ims.components.ComponentManager#close()
	 */
	public void close() {
		// Calling close twice, or before initialize, throws rather than being ignored.
		if (!initialized) {
			throw new IllegalStateException("ComponentManager not initialized");
		}

		// A failing destroyed-event listener must not stop the shutdown.
		try {
			// Publish an event.
			publishEvent(new IMSApplicationDestroyedEvent(this.getClass().getSimpleName()));
		} catch (RuntimeException e) {
			// Logged at WARN and not rethrown, so the shutdown below still runs.
			TRACE_LOG.log(Level.WARN, "Failure during DestroyedEvent processing", e);
		}

		// Only BeansException is caught here. Any other runtime exception from close or release
		// propagates before the provider and fields are reset.
		try {
			// Only application contexts are closed; a plain factory is just released.
			if (reference != null) {
				// Shut down the application context.
				final BeanFactory factory = reference.getFactory();
				// The context is closed before the reference is released, so its singletons are
				// destroyed through this manager.
				if (factory instanceof ConfigurableApplicationContext) {
					((ConfigurableApplicationContext) factory).close();
				}
				// release() runs for every kind of factory, and what it frees is up to the
				// reference.
				reference.release();
			}
		} catch (BeansException e) {
			TRACE_LOG.log(Level.WARN, "Failure during BeanFactory reference release", e);
		}

		// The global provider is cleared even if releasing the factory failed.
		if (register) {
			ComponentUtils.setProvider(null);
		}

		// Done.
		reference = null;
		// After close the manager cannot be reused until a new reference is set.
		initialized = false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.ims.components.ComponentManager#getBeanFactory()
	 */
	public ListableBeanFactory getBeanFactory() {
		// Check the protocol.
		if (!initialized) {
			throw new IllegalStateException("ComponentManager not initialized");
		}
		// An application context is unwrapped to its inner bean factory.
		Object factory = reference.getFactory();
		// If this is an app context then get its bean factory...
		if (factory instanceof ConfigurableApplicationContext) {
			ConfigurableApplicationContext context = (ConfigurableApplicationContext) factory;
			// A context's getBeanFactory() returns its inner ConfigurableListableBeanFactory, so
			// the listable check below always passes for contexts.
			factory = context.getBeanFactory();
		}
		// If this is not a listable bean factory the container is not
		// supported
		if (factory instanceof ListableBeanFactory) {
			return (ListableBeanFactory) factory;
		}
		// Factories that are not listable are rejected.
		throw new UnsupportedOperationException("Bean Factory is not of the correct type");
	}

	/**
	 * Set the bean factory to use.
	 * @param beanFactory
	 *            the new bean factory
	 */
	public void setBeanFactory(final BeanFactoryReference beanFactory) {
		// Only stored here; it takes effect at the next initialize(). Names cached from the
		// previous factory are dropped.
		this.reference = beanFactory;
		// initialized is left as it is. On an initialized manager, every accessor therefore uses
		// the new reference at once, before any initialize().
		classToNameCache.clear();
	}

	/**
	 * Set the register flag.
	 * @param register
	 *            the new register flag
	 */
	public void setRegister(final boolean register) {
		// When true, initialize and close also set and clear the global ComponentUtils provider.
		this.register = register;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.ims.components.ComponentManager#reload()
	 */
	public void reload() throws ComponentInitializationException {
		// Reload does nothing unless the factory is a configurable application context.
		if (!initialized) {
			throw new IllegalStateException("ComponentManager not initialized");
		}
		// The class-to-name cache is cleared on reload, so names are looked up again.
		Object factory = reference.getFactory();
		// A BeansException from refresh() propagates unwrapped, and the cache then keeps the names
		// it held.
		if (factory instanceof ConfigurableApplicationContext) {
			((ConfigurableApplicationContext) factory).refresh();
			classToNameCache.clear();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.ims.components.ComponentManager#publishEvent(java.util.EventObject)
	 */
	public void publishEvent(final EventObject event) {
		// No events can be published before initialize(), so the initialized event is sent only
		// after the flag is set.
		if (!initialized) {
			throw new IllegalStateException("ComponentManager not initialized");
		}
		// Only Spring application events are accepted.
		if (!(event instanceof ApplicationEvent)) {
			// Checked before the factory is fetched, so a wrong event type fails even when the
			// factory could not publish anything.
			throw new UnsupportedOperationException("Event object is not of the correct type.");
		}
		final BeanFactory factory = reference.getFactory();
		// On a factory that cannot publish, the event is silently dropped.
		if (factory instanceof ApplicationEventPublisher) {
			((ApplicationEventPublisher) factory).publishEvent((ApplicationEvent) event);
		}
	}

	/**
	 * @see org.springframework.beans.factory.access.BeanFactoryLocator#useBeanFactory(java.lang.String)
	 */
	public BeanFactoryReference useBeanFactory(final String factoryKey) throws BeansException {
		// Returns the same reference this manager holds, so release() by a caller affects it.
		if (!initialized) {
			throw new IllegalStateException("ComponentManager not initialized");
		}
		// factoryKey is ignored, so every key gets the one reference.
		return reference;
	}
}
