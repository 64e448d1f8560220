/*
 * Server-side dispatcher for the same ten home operations the stub sends, numbered 0 to 9 in the
 * same order as the stub's methods array. The first invoke reads each argument from the request's
 * message input and calls the matching method on the target. It then calls associateResponseData
 * and writes any return value to the response's message output. The second invoke makes the same
 * calls on an already unpacked argument array and returns the result instead. Class objects used
 * for reading and writing are looked up on first use and cached in static fields.
 */
package com.rsa.command;

import java.io.DataOutput;
import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.UnmarshalException;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

import weblogic.ejb20.interfaces.RemoteHome;
import weblogic.rmi.internal.Skeleton;
import weblogic.rmi.spi.InboundRequest;
import weblogic.rmi.spi.OutboundResponse;

public final class CommandServer_qt4u4w_HomeImpl_WLSkel extends Skeleton
{

 /* dispatches a marshalled remote call and writes the result to the response */
  public OutboundResponse invoke( int method_index,
      InboundRequest request, OutboundResponse response, Object target)
      throws Exception {
    // The target must implement RemoteHome, CommandServerHome and EJBHome, because each case casts
    // it to whichever interface declares the method; a target lacking one of them fails with
    // ClassCastException only when that case runs.
    Object bean = target;
    switch( method_index) {
      case 0:
      {
        EJBObject result;
        // associateResponseData runs only after the bean call returns normally; if the bean
        // throws, invoke exits before anything is attached or written.
        result =  ((RemoteHome)bean).allocateEJBObject(
        );
        this.associateResponseData(request, response);
        try {
          // The value is written against its declared type, EJBObject, not its runtime class; an
          // IOException during writing becomes MarshalException.
          response.getMsgOutput().writeObject(
            result,
            ejbObjectClass == null ? ejbObjectClass = classForName("javax.ejb.EJBObject") : ejbObjectClass);
        } catch (IOException ioe) {
          throw new MarshalException("error marshalling return", ioe);
        }
        break;
      }
      case 1:
      {
        Object arg0;
        try {
          // The argument is read before the bean is called. Both read failures, I/O and an unknown
          // class, become UnmarshalException, so the bean never runs on a partly read request.
          arg0 = request.getMsgInput().readObject(
            objectClass == null ? objectClass = classForName("java.lang.Object") : objectClass);
        } catch (IOException ioe ) {
          throw new UnmarshalException("error unmarshalling arguments", ioe);
        } catch (ClassNotFoundException ce ) {
          throw new UnmarshalException("error unmarshalling arguments", ce);
        }
        EJBObject result;
        result =  ((RemoteHome)bean).allocateEJBObject(
          arg0
        );
        this.associateResponseData(request, response);
        try {
          response.getMsgOutput().writeObject(
            result,
            ejbObjectClass == null ? ejbObjectClass = classForName("javax.ejb.EJBObject") : ejbObjectClass);
        } catch (IOException ioe) {
          throw new MarshalException("error marshalling return", ioe);
        }
        break;
      }
      case 2:
      {
        CommandServer result;
        // Only create needs the CommandServerHome cast, and its result is written as
        // CommandServer.
        result =  ((CommandServerHome)bean).create(
        );
        this.associateResponseData(request, response);
        try {
          response.getMsgOutput().writeObject(
            result,
            commandServerClass == null ? commandServerClass = classForName("com.rsa.command.CommandServer") : commandServerClass);
        } catch (IOException ioe) {
          throw new MarshalException("error marshalling return", ioe);
        }
        break;
      }
      case 3:
      {
        EJBMetaData result;
        result =  ((EJBHome)bean).getEJBMetaData(
        );
        this.associateResponseData(request, response);
        try {
          response.getMsgOutput().writeObject(
            result,
            ejbMetaDataClass == null ? ejbMetaDataClass = classForName("javax.ejb.EJBMetaData") : ejbMetaDataClass);
        } catch (IOException ioe) {
          throw new MarshalException("error marshalling return", ioe);
        }
        break;
      }
      case 4:
      {
        HomeHandle result;
        result =  ((EJBHome)bean).getHomeHandle(
        );
        this.associateResponseData(request, response);
        try {
          response.getMsgOutput().writeObject(
            result,
            homeHandleClass == null ? homeHandleClass = classForName("javax.ejb.HomeHandle") : homeHandleClass);
        } catch (IOException ioe) {
          throw new MarshalException("error marshalling return", ioe);
        }
        break;
      }
      case 5:
      {
        String result;
        // A null String result is handed to writeObject like any other value.
        result =  ((RemoteHome)bean).getIsIdenticalKey(
        );
        this.associateResponseData(request, response);
        try {
          response.getMsgOutput().writeObject(
            result,
            stringClass == null ? stringClass = classForName("java.lang.String") : stringClass);
        } catch (IOException ioe) {
          throw new MarshalException("error marshalling return", ioe);
        }
        break;
      }
      case 6:
      {
        Object arg0;
        try {
          arg0 = request.getMsgInput().readObject(
            objectClass == null ? objectClass = classForName("java.lang.Object") : objectClass);
        } catch (IOException ioe ) {
          throw new UnmarshalException("error unmarshalling arguments", ioe);
        } catch (ClassNotFoundException ce ) {
          throw new UnmarshalException("error unmarshalling arguments", ce);
        }
         ((EJBHome)bean).remove(
          arg0
        );
        // Void cases write no return value, but associateResponseData still runs after the bean
        // call, as it does in every other case.
        this.associateResponseData(request, response);
        break;
      }
      case 7:
      {
        Handle arg0;
        try {
          // Read with the Handle class and then cast to Handle, so a value of another type fails
          // with ClassCastException, which these handlers do not catch.
          arg0 = (Handle)request.getMsgInput().readObject(
            handleClass == null ? handleClass = classForName("javax.ejb.Handle") : handleClass);
        } catch (IOException ioe ) {
          throw new UnmarshalException("error unmarshalling arguments", ioe);
        } catch (ClassNotFoundException ce ) {
          throw new UnmarshalException("error unmarshalling arguments", ce);
        }
         ((EJBHome)bean).remove(
          arg0
        );
        this.associateResponseData(request, response);
        break;
      }
      case 8:
      {
         ((RemoteHome)bean).undeploy(
        );
        this.associateResponseData(request, response);
        break;
      }
      case 9:
      {
        boolean result;
        result =  ((RemoteHome)bean).usesBeanManagedTx(
        );
        this.associateResponseData(request, response);
        // The primitive boolean is written directly through the DataOutput view of the message
        // output rather than with writeObject, so no Boolean object is created here.
        try {
          ((DataOutput)response.getMsgOutput()).writeBoolean( result);
        } catch (IOException ioe) {
          throw new MarshalException("error marshalling return", ioe);
        }
        break;
      }
      default:
        // Any index outside 0 to 9 is rejected; for index 12, for example, the message built is
        // "Method identifier [12] out of range".
        throw new UnmarshalException(
          new StringBuffer( "Method identifier [")
          .append( method_index)
          .append( "] out of range")
          .toString());
    }
    // Returns the same response object that was passed in, now holding whatever the case wrote.
    return response;
  }

  /**
   * Same conversion as in the stub: a missing class surfaces as NoClassDefFoundError.
   */
  static Class classForName(String className) {
    try { return Class.forName(className);
    } catch(ClassNotFoundException e) { throw new NoClassDefFoundError(
      e.getMessage()); }
  }

  /**
   * Each cache is filled by the first case that needs it. The lookups are unsynchronized, so two
   * threads may both call Class.forName, and both get the same Class from the same loader.
   */
  private static Class stringClass;
  private static Class handleClass;
  private static Class ejbMetaDataClass;
  private static Class ejbObjectClass;
  private static Class commandServerClass;
  private static Class homeHandleClass;

  private static Class objectClass;

/* dispatches a call whose arguments are already unmarshalled */
  public Object invoke(
    int method_index,  Object[] args, Object target)
      throws Exception {
    // Callers must supply args with at least one element for cases 1, 6 and 7; every other case
    // ignores args.
    Object bean = target;
    switch( method_index) {
      case 0:
      {
         return ((RemoteHome)bean).allocateEJBObject(
        );
      }
      case 1:
      {
         return ((RemoteHome)bean).allocateEJBObject(
          args[0]
        );
      }
      case 2:
      {
         return ((CommandServerHome)bean).create(
        );
      }
      case 3:
      {
         return ((EJBHome)bean).getEJBMetaData(
        );
      }
      case 4:
      {
         return ((EJBHome)bean).getHomeHandle(
        );
      }
      case 5:
      {
         return ((RemoteHome)bean).getIsIdenticalKey(
        );
      }
      case 6:
      {
         ((EJBHome)bean).remove(
          args[0]
        );
        // Void operations return null, matching the Object return type of this form.
        return null;
      }
      case 7:
      {
         ((EJBHome)bean).remove(
          (Handle)args[0]
        );
        return null;
      }
      case 8:
      {
         ((RemoteHome)bean).undeploy(
        );
        return null;
      }
      case 9:
      {
        // The primitive result is boxed in a new Boolean because this form returns Object.
        return new Boolean( ((RemoteHome)bean).usesBeanManagedTx(
        ));
      }
      default:
        throw new UnmarshalException(
          new StringBuffer( "Method identifier [")
          .append( method_index)
          .append( "] out of range")
          .toString());
    }
  }


}
