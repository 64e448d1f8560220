/*
 * Serves remote calls on a CommandServer bean object by mapping a numeric method identifier to one
 * of seven operations. The first invoke reads the arguments from the request's MsgInput, calls the
 * target, marks the response with associateResponseData and writes any return value to the
 * response's output. The second invoke takes the same identifiers, works on an argument array
 * already held in memory and returns the result directly, so identifiers 0 to 6 must mean the same
 * method in both. Class objects used for marshalling are looked up by name on first use and kept
 * in static fields.
 */
package com.rsa.command;

import java.io.DataOutput;
import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.UnmarshalException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

import weblogic.rmi.internal.Skeleton;
import weblogic.rmi.spi.InboundRequest;
import weblogic.rmi.spi.MsgInput;
import weblogic.rmi.spi.OutboundResponse;

public final class CommandServerSSLClientAuth_4p7yjx_EOImpl_WLSkel extends Skeleton
{ 
  /**
   * A failure to read arguments becomes UnmarshalException and a failure to write the result
   * becomes MarshalException. Exceptions thrown by the target method itself are not caught here;
   * they leave invoke before associateResponseData runs, so nothing is written for a failed call.
   */
  public OutboundResponse invoke(int methodId, InboundRequest request, OutboundResponse response, Object target)
    throws Exception
  { 
    switch (methodId){
      case 5:
      {EJBObject ejbObject=null;
      try {
        MsgInput msgInput=request.getMsgInput();
        // The ternary stores the result of classForName in the static field, so the name lookup
        // happens on first use and later calls reuse the stored Class.
        ejbObject=(EJBObject)msgInput.readObject(ejbObjectClass==null?ejbObjectClass=classForName("javax.ejb.EJBObject"):ejbObjectClass);
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling arguments",e);
      } catch (ClassNotFoundException cNFE){
        throw new UnmarshalException("error unmarshalling arguments",cNFE);
      } 
      // The boolean result is written as a single primitive value, not as an object.
      boolean identical=((EJBObject)target).isIdentical(ejbObject);
      associateResponseData(request,response);
      try { 
        ((DataOutput)response.getMsgOutput()).writeBoolean(identical);
      } catch (IOException e){
        throw new MarshalException("error marshalling return",e);  		    		  
      } 
      break;  		    	
      }
  			

  		    // Identifiers 2, 3 and 4 take no arguments, so nothing is read from MsgInput before
  		    // the target is called.
  		    case 2:
  		      {
  		    	EJBHome ejbHome=((EJBObject)target).getEJBHome();  			    	
  		    	associateResponseData(request,response);
  		    	try {
  		    		response.getMsgOutput().writeObject(ejbHome,ejbHomeClass==null?ejbHomeClass=classForName("javax.ejb.EJBHome"):ejbHomeClass);
  		    	} catch (IOException e){
  		    		throw new MarshalException("error marshalling return",e);
  		          }
  		        break;  		    	

  		      }

  		    case 4:
  		        {
  		        Object primaryKey=((EJBObject)target).getPrimaryKey();
  		        associateResponseData(request,response);
  		        try {
  		          response.getMsgOutput().writeObject(primaryKey,objectClass==null?objectClass=classForName("java.lang.Object"):objectClass);
  		        } catch (IOException e) {
  		          throw new MarshalException("error marshalling return",e);
  		        }

  		      break;
  		    }
  		    case 0:
  		        {
  		        // Identifiers 0 and 1 use the same wire layout: a String followed by a
  		        // TargetableCommand, read in that order. They differ only in which CommandServer
  		        // method receives the two values.
  		        String string=null;
  			        TargetableCommand targetableCommand=null;
  		        TargetableCommand result=null;
  		        try {
  		          MsgInput msgInput=request.getMsgInput();
  		          string=(String)msgInput.readObject(stringClass==null?stringClass=classForName("java.lang.String"):stringClass);
  			          targetableCommand=(TargetableCommand)msgInput.readObject(targetableCommandClass==null?targetableCommandClass=classForName("com.rsa.command.TargetableCommand"):targetableCommandClass);
  		        } catch (IOException e) {
  		          throw new UnmarshalException("error unmarshalling arguments",e);
  		        } catch (ClassNotFoundException e){
  		          throw new UnmarshalException("error unmarshalling arguments",e);
  		        } 
  			        // The command the target returns is written back using the TargetableCommand
  			        // class.
  			        result=((CommandServer)target).executeCommandManagedTx(string,targetableCommand);
  		        associateResponseData(request,response);
  		        try {
  			          response.getMsgOutput().writeObject(result,targetableCommandClass==null?targetableCommandClass=classForName("com.rsa.command.TargetableCommand"):targetableCommandClass);
  		        } catch (IOException e) {
  		          throw new MarshalException("error marshalling return",e);
  		        }

  		      break;
  		    }
  		    case 3:
  		        {
  		        Handle handle=((EJBObject)target).getHandle();
  		        associateResponseData(request,response);
  		        try {
  		          response.getMsgOutput().writeObject(handle,handleClass==null?handleClass=classForName("javax.ejb.Handle"):handleClass);
  		        } catch (IOException e) {
  		          throw new MarshalException("error marshalling return",e);
  		        }

  		      break;
  		    }
  		    case 1:
  		        {
  		        String string=null;
  			        TargetableCommand targetableCommand=null;
  		        TargetableCommand result=null;
  		        try {
  		          MsgInput msgInput=request.getMsgInput();
  		          string=(String)msgInput.readObject(stringClass==null?stringClass=classForName("java.lang.String"):stringClass);
  			          targetableCommand=(TargetableCommand)msgInput.readObject(targetableCommandClass==null?targetableCommandClass=classForName("com.rsa.command.TargetableCommand"):targetableCommandClass);
  		        } catch (IOException e) {
  		          throw new UnmarshalException("error unmarshalling arguments",e);
  		        } catch (ClassNotFoundException e){
  		          throw new UnmarshalException("error unmarshalling arguments",e);
  		        } 
  			        result=((CommandServer)target).executeFrameworkManagedTx(string,targetableCommand);
  		        associateResponseData(request,response);
  		        try {
  			          response.getMsgOutput().writeObject(result,targetableCommandClass==null?targetableCommandClass=classForName("com.rsa.command.TargetableCommand"):targetableCommandClass);
  		        } catch (IOException e) {
  		          throw new MarshalException("error marshalling return",e);
  		        }

  		      break;
  		    }
  		    // Removal has no return value, so the response is only associated and no value is
  		    // written.
  		    case 6:
  		      {
  		        ((EJBObject)target).remove();
  		        associateResponseData(request,response);
  		      break;
  		    }
  		    default:
  		      // Any identifier outside 0 to 6 ends here; for example 7 gives the message "Method
  		      // identifier [7] out of range".
  		      throw new UnmarshalException(new StringBuffer().append("Method identifier [").append(methodId).append("] out of range").toString());
  	  }

  		  return response;
  		}
    /**
     * Converts ClassNotFoundException into the unchecked NoClassDefFoundError, so the lookups can
     * sit inside the conditional expressions above.
     */
    private static Class classForName(String className)
      { try
        { 
           return Class.forName(className);
        }catch (ClassNotFoundException classNotFoundException){
           throw new NoClassDefFoundError(classNotFoundException.getMessage());         
        }
     }
 
     
  /**
   * Each cache starts null and is filled by the first lookup that needs it.
   */
  private static Class objectClass;
  private static Class targetableCommandClass;
  private static Class ejbHomeClass;
  private static Class handleClass;
  private static Class ejbObjectClass;
  private static Class stringClass;



  /**
   * Here args[0] must be the String and args[1] the TargetableCommand for identifiers 0 and 1, and
   * args[0] the EJBObject for identifier 5. An argument of the wrong type fails with
   * ClassCastException.
   */
  public Object invoke(int methodId,Object[] args,Object target)
        throws Exception
      { 
    switch (methodId){
        	    case 2:
        	        return ((EJBObject)target).getEJBHome();

        	    case 6:
        	        ((EJBObject)target).remove();
        	    return null;

        	    case 0:
        	        return ((CommandServer)target).executeCommandManagedTx((String)args[0],(TargetableCommand)args[1]);

        	    case 3:
        	        return ((EJBObject)target).getHandle();

        	    case 4:
        	        return ((EJBObject)target).getPrimaryKey();
        	    case 5:
        	        // isIdentical returns a primitive, so it is boxed to fit the Object return
        	        // type.
        	        return new Boolean(((EJBObject)target).isIdentical((EJBObject)args[0]));
        	    case 1:
        	    	return ((CommandServer)target).executeFrameworkManagedTx((String)args[0],(TargetableCommand)args[1]);  
        	    	 
        	    default:
        	        throw new UnmarshalException(new StringBuffer().append("Method identifier [").append(methodId).append("] out of range").toString());

        	}

      }
}
