/*
 * Stand-in for com.vmware.vim.vmomi.server.AdapterServer of the web-service framework (not to be
 * had): holds the managed objects by id and dispatches calls to them, asking the authorizer first.
 */
package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.fault.InvalidRequest;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.server.session.Session;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class AdapterServer {
   private final Map<String, ManagedObjectBase> objects = new ConcurrentHashMap<String, ManagedObjectBase>();
   private Authorizer authorizer;

   public void setAuthorizer(Authorizer authorizer) {
      this.authorizer = authorizer;
   }

   void addManagedObject(ManagedObjectBase object) {
      objects.put(object.getId(), object);
   }

   public ManagedObjectBase getManagedObject(String moId) {
      return objects.get(moId);
   }

   /**
    * Calls a method of a managed object: its arguments are those of the managed interface's method
    * but the trailing future.
    *
    * @return the method's result
    * @throws Exception the fault the method completed with
    */
   public Object invoke(String moId, String methodName, Object[] args, Request request, Session session)
         throws Exception {
      ManagedObjectBase target = objects.get(moId);
      if (target == null) {
         throw new InvalidRequest();
      }
      Class<?> type = target.getManagedType();
      Method method = null;
      for (Method m : type.getMethods()) {
         if (m.getName().equals(methodName) && m.getParameterTypes().length == args.length + 1) {
            method = m;
         }
      }
      if (method == null) {
         throw new InvalidRequest();
      }
      ManagedMethod managedMethod = new ManagedMethod(new ManagedObjectType(type), method);
      Activation activation = new Activation(request, session, managedMethod);

      if (authorizer != null) {
         final SecurityError[] denied = new SecurityError[1];
         final boolean[] decided = new boolean[1];
         authorizer.authorize(activation, Collections.<Authorizer.MoRefPrivilege>emptyList(),
               new Authorizer.Future() {
                  @Override
                  public void setAuthorized() {
                     decided[0] = true;
                  }

                  @Override
                  public void setSecurityError(SecurityError error) {
                     denied[0] = error;
                     decided[0] = true;
                  }
               });
         if (!decided[0] || denied[0] != null) {
            throw denied[0] != null ? denied[0] : new SecurityError();
         }
      }

      ServerFuture<Object> future = new ServerFuture<Object>(activation);
      Object[] callArgs = new Object[args.length + 1];
      System.arraycopy(args, 0, callArgs, 0, args.length);
      callArgs[args.length] = future;
      try {
         method.invoke(target, callArgs);
      } catch (InvocationTargetException e) {
         if (e.getCause() instanceof MethodFault) {
            throw (MethodFault) e.getCause();
         }
         throw new Exception(e.getCause());
      }
      try {
         return future.get();
      } catch (ExecutionException e) {
         throw (Exception) e.getCause();
      }
   }
}
