/*
 * Stand-in for the blocking future of the web-service framework com.vmware.vim.vmomi (not to be
 * had): a future a caller passes to a call and then waits on.
 */
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.Future;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public class BlockingFuture<T> implements Future<T> {
   private final CountDownLatch done = new CountDownLatch(1);
   private T result;
   private Exception fault;

   @Override
   public synchronized void set(T value) {
      if (done.getCount() > 0) {
         result = value;
         done.countDown();
      }
   }

   @Override
   public void set() {
      set(null);
   }

   @Override
   public synchronized void setException(Exception e) {
      if (done.getCount() > 0) {
         fault = e;
         done.countDown();
      }
   }

   @Override
   public T get() throws ExecutionException, InterruptedException {
      done.await();
      synchronized (this) {
         if (fault != null) {
            throw new ExecutionException(fault);
         }
         return result;
      }
   }
}
