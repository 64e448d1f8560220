package com.rsa.ims.admin.impl.sample;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * <p>
 * SampleDomainPreDeleteAdvice - Sample Before advice to be fired before a {@link com.rsa.ims.admin.DomainManager} deletes a {@link com.rsa.ims.admin.Domain}.
 * Plug into spring context by adding the following to your dynamicAdminInterception.xml.Client beanName should match an entry on the uninivItf
 * <code>
 *   
 *    <bean id="com.rsa.ims.admin.impl.sample.SampleDomainPreDeleteAdvice" class="com.rsa.ims.admin.impl.sample.SampleDomainPreDeleteAdvice" />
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
     	    	    	    			<value>com.rsa.ims.admin.impl.sample.SampleDomainPreDeleteAdvice</value>
    	    	    	    		</list>
    	    	    	    	</property>
    	    	    	    </bean>    	    	    	    
 * 
 *   </code>
 */


public class SampleDomainPreDeleteAdvice implements MethodBeforeAdvice{

    
    
    /**
     * Runs before every intercepted call on the proxied interface, not only deletes; it only logs
     * the declaring class and method name and never blocks the call. The target object arrives as
     * admin and is unused.
     */
    public void before (Method methodToBeFired, Object[] methodParams, Object admin) throws Throwable  {
     System.out.println("SampleDomainPreDeleteAdvice, Class:" + methodToBeFired.getDeclaringClass().getName() +  " Integration advice fired," + methodToBeFired.getName());
      
    }
}
