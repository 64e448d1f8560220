/*
 * Builds one AuthenticationCacheImpl for Spring once every property has been injected: it copies
 * the config cache, authenticator administration and four policy locators into the cache, passes
 * it every AuthenticationMethod bean from the context, then calls init. Spring obtains the cache
 * through getObject, which returns null until afterPropertiesSet has run.
 */
package com.rsa.ims.authn.impl;

import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationMethod;
import com.rsa.ims.authn.policy.PolicyLocator;
import com.rsa.ims.cache.IMSCacheManager;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * Spring factory bean constructs and initializes the AuthenicationCacheImpl and configuration
 * components it is dependent on.  During the initialization phase the factory bean looks up all
 * of the Spring beans that implement the AuthenticationMethod interface and registers them with
 * the cache.
 */
public class AuthenticationCacheFactoryBean
    implements FactoryBean, BeanFactoryAware, InitializingBean {
    
  /**
   * Must be a ConfigurableListableBeanFactory; afterPropertiesSet casts it and would throw
   * ClassCastException otherwise.
   */
  private BeanFactory beanFactory;
  
  /**
   * Created once in afterPropertiesSet; every getObject call hands back this same instance.
   */
  private AuthenticationCacheImpl cache;
  
  private IMSCacheManager configCache;
  private AuthenticatorAdministration authenticatorAdministration;
  private PolicyLocator authenticationPolicyLocator;
  private PolicyLocator lockoutPolicyLocator;
  private PolicyLocator emergencyAuthenticationPolicyLocator;
  private PolicyLocator passwordPolicyLocator;
  
  public Object getObject() throws Exception {
    return cache;
  }

  public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
    this.beanFactory = beanFactory;   
  }

  public void setConfigCache(IMSCacheManager configCache) {
    this.configCache = configCache;
  }
  
  public void setAuthenticatorAdministration(AuthenticatorAdministration authenticatorAdministration) {
    this.authenticatorAdministration = authenticatorAdministration;
  }
  
  public void setAuthenticationPolicyLocator(PolicyLocator authenticationPolicyLocator) {
    this.authenticationPolicyLocator = authenticationPolicyLocator;
  }

  public void setLockoutPolicyLocator(PolicyLocator lockoutPolicyLocator) {
    this.lockoutPolicyLocator = lockoutPolicyLocator;
  }

  public void setEmergencyAuthenticationPolicyLocator(PolicyLocator emergencyAuthenticationPolicyLocator) {
    this.emergencyAuthenticationPolicyLocator = emergencyAuthenticationPolicyLocator;
  }

  public void setPasswordPolicyLocator(PolicyLocator passwordPolicyLocator) {
    this.passwordPolicyLocator = passwordPolicyLocator;
  }

  public Class getObjectType() {
    return AuthenticationCache.class;
  }

  /**
   * True lets Spring keep and share the single cache instead of asking for a new one.
   */
  public boolean isSingleton() {
    return true;
  }

  public void afterPropertiesSet() throws Exception {
    cache = new AuthenticationCacheImpl();
    cache.setConfigCache(configCache);
    cache.setAuthenticatorAdministration(authenticatorAdministration);
    cache.setAuthenticationPolicyLocator(authenticationPolicyLocator);
    cache.setLockoutPolicyLocator(lockoutPolicyLocator);
    cache.setEmergencyAuthenticationPolicyLocator(emergencyAuthenticationPolicyLocator);
    cache.setPasswordPolicyLocator(passwordPolicyLocator);
    // The map is keyed by bean name, and the cache looks methods up by that key, so each bean's
    // name must equal its method name. Prototype beans are included; lazy singletons and factory
    // beans are not eagerly created just to check their type.
    cache.setAuthenticationMethods(((ConfigurableListableBeanFactory) beanFactory)
        .getBeansOfType(AuthenticationMethod.class, true, false));
    
    // Runs last because init reads the authenticator administration set above to build the method
    // index tables.
    cache.init();
  }
}
