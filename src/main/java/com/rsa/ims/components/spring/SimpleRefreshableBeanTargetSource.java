/*
 * Supplies the target of a refreshable proxy by fetching a named bean from the owning bean
 * factory. Spring injects the factory through setBeanFactory. Each time the base class refreshes,
 * refreshedTarget looks the bean up again by name, so a prototype bean yields a new instance while
 * a singleton gives back the same one.
 */
package com.rsa.ims.components.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.dynamic.AbstractRefreshableTargetSource;

/**
 * Denotes a target object that can be refreshed
 *
 */
public class SimpleRefreshableBeanTargetSource extends AbstractRefreshableTargetSource implements BeanFactoryAware {

	// Field

	private BeanFactory beanFactory;

	private String targetBeanName;

	// Property Accessors

	/**
	 * @see org.springframework.beans.factory.BeanFactoryAware#setBeanFactory(org.springframework.beans.factory.BeanFactory)
	 */
	public void setBeanFactory(final BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	public String getTargetBeanName() {
		return targetBeanName;
	}

	public void setTargetBeanName(final String targetBeanName) {
		this.targetBeanName = targetBeanName;
	}

	// Protected Helper

	/**
	 * @see org.springframework.beans.factory.dynamic.AbstractRefreshableTargetSource#refreshedTarget()
	 */
	@Override
	protected Object refreshedTarget() {
		// Both the factory and the target bean name must be set before the first refresh.
		return beanFactory.getBean(targetBeanName);
	}

}
