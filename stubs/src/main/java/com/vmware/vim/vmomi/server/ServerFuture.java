/*
 * Stand-in for com.vmware.vim.vmomi.server.ServerFuture of the web-service framework (not to be
 * had): the future the server hands to a managed method, bound to the call's activation.
 */
package com.vmware.vim.vmomi.server;

import com.vmware.vim.vmomi.core.Future;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public class ServerFuture<T> implements Future<T> {
   private final Activation activation;
   private final CountDownLatch done = new CountDownLatch(1);
   private T result;
   private Exception fault;

   public ServerFuture(Activation activation) {
      this.activation = activation;
   }

   public Activation getActivation() {
      return activation;
   }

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
