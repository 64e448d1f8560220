package com.rsa.ims.admin.impl.sample;

import com.rsa.common.GUID;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;

/**
 * <p>
 * SampleRealmPostCreateAdvice - Sample afterReturning advice to be fired after a {@link com.rsa.ims.admin.DomainManager} create a {@link com.rsa.ims.admin.Realm}.
 * Plug into spring context by adding the following to your dynamicAdminInterception.xml.Client beanName should match an entry on the uninivItf
 * <code>
 *   
 *    <bean id="com.rsa.ims.admin.impl.sample.SampleRealmPostCreateAdvice" class="com.rsa.ims.admin.impl.sample.SampleRealmPostCreateAdvice" />
 * 
 *   
 * </code>
 * 
 *   The following context files need to be updated to use the client.
 *   <code>
 *    
    	    	    	    	    	    	<bean id="AdminService.AdvisorBeans" parent="abstractAdminInterceptorAdvisor">
    	    	    	    	<property name="proxyInterfaces">
    	    	    	    		<value>com.rsa.ims.admin.AdminService</value>
    	    	    	    	</property>
    	    	    	    	<property name="interceptorNames">
    	    	    	    		<list>    	    	    	    			
     	    	    	    			<value>com.rsa.ims.admin.impl.sample.SampleRealmPostCreateAdvice</value>
    	    	    	    		</list>
    	    	    	    	</property>
    	    	    	    </bean>    	    	    	    
 * 
 *   </code>
 */

public class SampleRealmPostCreateAdvice implements AfterReturningAdvice{

    
    
    /**
     * Runs after the intercepted call returns normally; the return value is cast to GUID, so a
     * method returning another type raises ClassCastException, and a null return fails on
     * toString.
     */
    public void afterReturning (Object returnedGuid, Method methodToBeFired, Object[] methodParams, Object admin) throws Throwable  {
      GUID realmKey = (GUID)returnedGuid;
      System.out.println("SampleRealmPostCreateAdvice, Class:" + methodToBeFired.getDeclaringClass().getName() +  " Integration advice fired," + methodToBeFired.getName() + " created realm GUID:" + realmKey.toString());
      
    }
}
