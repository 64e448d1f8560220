/*
 * Stand-in for com.vmware.vim.vmomi.core.Future of the web-service framework (not to be had): the
 * completion handle of a call; the callee completes it once with a value or a fault, the caller
 * waits on it.
 */
package com.vmware.vim.vmomi.core;

import java.util.concurrent.ExecutionException;

public interface Future<T> {

   /** Completes the call with a result. */
   void set(T result);

   /** Completes a call that returns nothing. */
   void set();

   /** Completes the call with a fault. */
   void setException(Exception fault);

   /** Waits for the completion; a fault comes as the cause of an ExecutionException. */
   T get() throws ExecutionException, InterruptedException;
}
