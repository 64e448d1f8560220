/*
 * Spring after-returning advice that prints the advised method's class and name with the GUID it
 * returned; the return value is cast to GUID, so it fits only methods returning one.
 */
package com.rsa.ims.admin.impl.sample;

import com.rsa.common.GUID;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;

public class SampleRealmPostCreateAdvice
   implements AfterReturningAdvice {

   @Override
   public void afterReturning(Object returnValue,
      Method method,
      Object[] args,
      Object target) throws Throwable {
      GUID guid = (GUID) returnValue;
      System.out.println("SampleRealmPostCreateAdvice, Class:"
         + method.getDeclaringClass().getName()
         + " Integration advice fired,"
         + method.getName()
         + " created realm GUID:"
         + guid.toString());
   }
}
