package com.rsa.ims.components.spring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.core.OrderComparator;

/**
 * Factory Bean for producing a sorted list of beans of the given type.
 *
 */
public class BeansOfTypeFactoryBean implements FactoryBean, BeanFactoryAware {
	/** Reference to the bean factory being used. */
	private BeanFactory beanFactory;
	
	/** Interface type to retrieve all beans for. */
	private Class<?> interfaceType;
	
	/** Flag indicating whether to include prototype instances. */
	private boolean includePrototypes = true;
	
	/** Flag indicating whether to include factory beans. */
	private boolean includeFactoryBeans = false;
	
	/**
	 * Setter for property 'beanFactory'. 
	 * @param bf The bean factory being used.
	 * @see org.springframework.beans.factory.BeanFactoryAware#setBeanFactory(org.springframework.beans.factory.BeanFactory)
	 */
	public void setBeanFactory(BeanFactory bf) {
		// Spring calls this before getObject; getObject casts the factory to ListableBeanFactory,
		// so any other BeanFactory type fails there with a ClassCastException.
		this.beanFactory = bf;
	}
	
	/**
	 * Getter for property 'includePrototypes'.
	 * @return The include prototypes value.
	 */
	public boolean isIncludePrototypes() {
		return includePrototypes;
	}

	/**
	 * Setter for property 'includePrototypes'.
	 * @param includePrototypes The include prototypes value to set.
	 */
	public void setIncludePrototypes(boolean includePrototypes) {
		this.includePrototypes = includePrototypes;
	}
	
	/**
	 * Getter for property 'includeFactoryBeans'.
	 * @return The include factory beans value.
	 */
	public boolean isIncludeFactoryBeans() {
		return includeFactoryBeans;
	}

	/**
	 * Setter for property 'includeFactoryBeans'.
	 * @param includeFactoryBeans The includeFactoryBeans value to set.
	 */
	public void setIncludeFactoryBeans(boolean includeFactoryBeans) {
		this.includeFactoryBeans = includeFactoryBeans;
	}

	/**
	 * Setter for property 'interfaceType'.
	 * @param interfaceType The interface type that this factory will return.
	 */
	public void setInterfaceType(Class<?> interfaceType) {
			// This must be set before the context asks for the object, or getBeansOfType runs with
			// a null type.
			this.interfaceType = interfaceType;
	}

	/**
	 * Getter for property 'interfaceType'.
	 * @return The interface type.
	 */
	public Class<?> getInterfaceType() {
		return interfaceType;
	}

	/**
	 * Implementation of interface object method. 
	 * @return A sorted list of beans of the interface type specified.
	 * @see org.springframework.beans.factory.FactoryBean#getObject()
	 */
	public Object getObject() throws Exception {
		// Beans are matched by type, including subclasses and implementors, using the two flags. A
		// type with no beans gives an empty list, not an error.
		Map beans = ((ListableBeanFactory)beanFactory).
			getBeansOfType(interfaceType, includePrototypes, includeFactoryBeans);
		// A fresh list is built so it can be sorted; the map values are not sorted in place.
		List<Object> sortedList = new ArrayList<Object>();
		sortedList.addAll(beans.values());
		// OrderComparator sorts beans implementing Ordered by their order value, lowest first.
		// Beans without it go last, keeping their map order because the sort is stable.
		Collections.sort(sortedList, new OrderComparator());
		return sortedList;
	}

	/**
	 * Implementation of interface return type method.
	 * @return The SortedSet class.
	 * @see org.springframework.beans.factory.FactoryBean#getObjectType()
	 */
	public Class<?> getObjectType() {
		// The declared type is SortedSet, but getObject returns an ArrayList, so a lookup by type
		// for List will not match this bean.
		return SortedSet.class;
	}

	/**
	 * Implementation of interface singleton method.
	 * @return TRUE.
	 * @see org.springframework.beans.factory.FactoryBean#isSingleton()
	 */
	public boolean isSingleton() {
		// As a singleton, the list is built once, so beans of the type that are registered later
		// are missing from it.
		return true;
	}

}
