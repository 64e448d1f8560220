/*
 * Home object for the stateless CommandServer bean, through which clients create bean references,
 * read metadata and handles, and remove beans. The constructor gives the superclass the EOImpl
 * class, and each method passes its own method descriptor to the matching StatelessEJBHome method.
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

public final class CommandServer_qt4u4w_HomeImpl extends StatelessEJBHome implements CommandServerHome, PlatformConstants
{
    public MethodDescriptor md_ejbCreate;
    private static final java.lang.reflect.Method mth_ejbCreate;
    public MethodDescriptor md_eo_remove;
    public MethodDescriptor md_ejbRemove_javax_ejb_Handle;
    public MethodDescriptor md_ejbRemove_O;
    public MethodDescriptor md_getEJBMetaData;
    public MethodDescriptor md_getHomeHandle;

    /**
     * Looks up ejbCreate on the bean interface when the class loads; if the lookup fails, the
     * AssertionError stops the class from initializing, so no home can be built.
     */
    static
    {
        try
        {
            mth_ejbCreate = com.rsa.command.CommandServer_qt4u4w_Intf.class.getMethod("ejbCreate");
        }
        catch (Exception e)
        {
            throw new AssertionError("Unable to find expected methods.  Please check your classpath for stale versions of your ejb classes and re-run weblogic.ejbc.\nIf this is a java.io.FilePermission exception and you are running under JACC security, then check your security policy file.\n  Exception: '" + e.getMessage() + "'");
        }
    }

    public CommandServer_qt4u4w_HomeImpl()
    {
        super(com.rsa.command.CommandServer_qt4u4w_EOImpl.class);
    }

    public CommandServer create() throws CreateException, java.rmi.RemoteException
    {
        try
        {
            // The superclass result is cast to CommandServer, so it has to implement that
            // interface.
            return (CommandServer)super.create(md_ejbCreate);
        }
        catch (Exception ex)
        {
            // RemoteException and CreateException pass through. Any other exception, a failed cast
            // included, becomes a CreateException that keeps only the original's toString text.
            if (ex instanceof java.rmi.RemoteException)
                throw ((java.rmi.RemoteException)ex);
            else if (ex instanceof javax.ejb.CreateException)
                throw ((javax.ejb.CreateException)ex);
            else
                throw new javax.ejb.CreateException("Error while creating bean: " + ex.toString());
        }
    }

    public EJBMetaData getEJBMetaData() throws java.rmi.RemoteException
    {
        return super.getEJBMetaData(md_getEJBMetaData);
    }

    public HomeHandle getHomeHandle() throws java.rmi.RemoteException
    {
        return super.getHomeHandle(md_getHomeHandle);
    }

    /**
     * The two remove overloads differ only in their descriptor and in whether a primary key or a
     * handle identifies the bean.
     */
    public void remove(Object primaryKey) throws java.rmi.RemoteException, RemoveException
    {
        super.remove(md_ejbRemove_O, primaryKey);
        return;
    }

    public void remove(Handle handle) throws java.rmi.RemoteException, RemoveException
    {
        super.remove(md_ejbRemove_javax_ejb_Handle, handle);
        return;
    }
}
