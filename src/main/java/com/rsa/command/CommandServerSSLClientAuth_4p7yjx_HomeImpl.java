/*
 * Home for a stateless CommandServer bean: each public method hands the matching MethodDescriptor
 * field to the StatelessEJBHome superclass, which does the work. The constructor names
 * CommandServerSSLClientAuth_4p7yjx_EOImpl as the object class, and create narrows the superclass
 * result to CommandServer.
 */
package com.rsa.command;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.StatelessEJBHome;
import weblogic.utils.PlatformConstants;

public final class CommandServerSSLClientAuth_4p7yjx_HomeImpl extends StatelessEJBHome implements CommandServerHome, PlatformConstants
{
  public MethodDescriptor md_ejbCreate=null;
  private final static Method ejbCreateMethod;

  public MethodDescriptor md_eo_remove=null;
  public MethodDescriptor md_ejbRemove_javax_ejb_Handle=null;
  public MethodDescriptor md_ejbRemove_O=null;
  public MethodDescriptor md_getEJBMetaData=null;
  public MethodDescriptor md_getHomeHandle=null;

  /**
   * Runs once when the class loads. If ejbCreate cannot be found on the interface class, the
   * AssertionError stops class initialization and this home cannot be used.
   */
  static
	{
		try{
			ejbCreateMethod=CommandServerSSLClientAuth_4p7yjx_Intf.class.getMethod("ejbCreate");
		}catch(Exception e){
			throw new AssertionError( "Unable to find expected methods.  Please check your classpath for stale versions of your ejb classes and re-run weblogic.ejbc.\nIf this is a java.io.FilePermission exception and you are running under JACC security, then check your security policy file.\n  Exception: '"+e.getMessage() +"'");
		}
	}

  /**
   * Create a new CommandServerSSLClientAuth_4p7yjx_HomeImpl
   *
   */
  public CommandServerSSLClientAuth_4p7yjx_HomeImpl()
  {
    super(CommandServerSSLClientAuth_4p7yjx_EOImpl.class);
  }

  public CommandServer create()
    throws javax.ejb.CreateException, java.rmi.RemoteException
  {
    try {
      // RemoteException and CreateException pass through unchanged. Any other exception is
      // replaced by a CreateException whose message is "Error while creating bean: " followed by
      // the original exception's toString text.
      return (CommandServer)super.create(md_ejbCreate);
    } catch(Exception e){
    	if(e instanceof RemoteException)
    	{
    		throw (RemoteException)e;
    	}else if(e instanceof CreateException){
    		throw (CreateException)e;
    	}else{
    		throw new CreateException("Error while creating bean: "+e.toString());
    	}
    }
  }

  public EJBMetaData getEJBMetaData()
    throws java.rmi.RemoteException
  {
    return super.getEJBMetaData(md_getEJBMetaData);
  }

  public HomeHandle getHomeHandle()
    throws java.rmi.RemoteException
  {
    return super.getHomeHandle(md_getHomeHandle);
  }


  /**
   * The two remove overloads differ only in the argument type and in the descriptor they pass to
   * the superclass.
   */
  public void remove(Object primaryKey)
    throws java.rmi.RemoteException, javax.ejb.RemoveException
  {

    super.remove(md_ejbRemove_O,primaryKey);
  }

  public void remove(Handle handle)
    throws java.rmi.RemoteException, javax.ejb.RemoveException
  {
    super.remove(md_ejbRemove_javax_ejb_Handle,handle);
  }
}
