/*
 * Local home for a stateless session bean in the WebLogic container. Each public method hands one
 * of the public method descriptor fields to the inherited StatelessEJBLocalHome method of the same
 * name, which does the work. Those descriptor fields get no value in this class.
 */
package com.rsa.command;

import java.lang.reflect.Method;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.StatelessEJBLocalHome;
import weblogic.ejb20.interfaces.LocalHomeHandle;
import weblogic.utils.PlatformConstants;

public final class CommandServer_qt4u4w_LocalHomeImpl extends StatelessEJBLocalHome implements CommandServerLocalHome, PlatformConstants {
	public MethodDescriptor md_ejbCreate;
	private static final Method mth_ejbCreate;
	public MethodDescriptor md_eo_remove;
	public MethodDescriptor md_ejbRemove_O;
	public MethodDescriptor md_getLocalHomeHandle;
	static {
		try {
			mth_ejbCreate = CommandServer_qt4u4w_Intf.class.getMethod("ejbCreate");
		} catch(Exception e) {
			throw new AssertionError("Unable to find expected methods.  Please check your classpath for stale versions of your ejb classes and re-run weblogic.ejbc.\nIf this is a java.io.FilePermission exception and you are running under JACC security, then check your security policy file.\n  Exception: '"+e.getMessage()+"'");
		}
	}

	public CommandServer_qt4u4w_LocalHomeImpl() {
		// Tells the superclass which local object class backs this home.
		super(CommandServer_qt4u4w_ELOImpl.class);
	}

	public CommandServerLocal create() throws CreateException {
		try {
			return (CommandServerLocal)super.create( md_ejbCreate); 
		} catch(Exception e) {
			if (e instanceof EJBException) {
				throw (EJBException)e;
			} else if (e instanceof CreateException) {
				throw (CreateException)e;
			} else {
				throw new CreateException("Error while creating bean: " + e.toString() );
			}
		}
	}

	public LocalHomeHandle getLocalHomeHandle() throws EJBException {
		return super.getLocalHomeHandle( md_getLocalHomeHandle); 
	}

	public void remove(Object primaryKey) throws RemoveException {
		super.remove( md_ejbRemove_O, primaryKey); 
	}

}
