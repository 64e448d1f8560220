package com.rsa.ims.common.replication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//Annotation used to designate methods in business logic classes that should
//be replicated.
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface ReplicatedMethod
{
    // if true, replication for this method should bypass the batch replicator
    // and be done immediately
    boolean highPriority() default false;
    
    // indicates that cached objects should be flushed when this method is invoked
    boolean flushCache() default false;
    
    // if flushCache == true, use flushArgs to indicate which arguments contain
    // the unique identifiers of objects in the cache to be flushed when this 
    // method is invoked
    int[] flushArgs() default {};
}
