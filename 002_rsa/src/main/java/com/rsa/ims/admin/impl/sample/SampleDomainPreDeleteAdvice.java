/*
 * Spring before-advice that prints the declaring class and name of the advised method to standard
 * output each time that method is about to run.
 */
package com.rsa.ims.admin.impl.sample;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

public class SampleDomainPreDeleteAdvice
        implements MethodBeforeAdvice {
    @Override
    public void before(Method method, Object[] args, Object target)
            throws Throwable {
        System.out.println("SampleDomainPreDeleteAdvice, Class:"
                + method.getDeclaringClass().getName()
                + " Integration advice fired,"
                + method.getName());
    }
}
