/*
 * Dispatches an administration action to the handler registered for its key, doing no
 * authorization of its own, and asks that handler to roll back when it fails with a localizable
 * exception.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.ims.admin.handler.ActionHandler;
import com.rsa.ims.admin.handler.ActionHandlerKey;
import com.rsa.ims.admin.handler.ActionRequest;
import com.rsa.ims.admin.handler.ActionResult;

public class CoreAdministrationTrustedImpl extends AbstractCoreAdministration {

    public ActionResult action( ActionHandlerKey actionKey, ActionRequest request ) throws LocalizableException, LocalizableSystemException {
        //  *** DO NOT PERFORM AUTHORIZATION CHECKS HERE - DO NOT SEND INTO ACTION HANDLERS ***
        
        ActionHandler handler = actionHandlers.get( actionKey );

        if ( handler == null ) {
            throw new InvalidArgumentException( "Requested Action has no registered handler: " + actionKey.toString(), "" );
        }
        
        ActionResult result = null;
        try {
            result = handler.handleRequest( request, result );
        } catch ( LocalizableException e ) {
            // The result is still null when rollback runs, because the failed call never assigned
            // it, and any rollback error is dropped so the caller gets the handler's original
            // exception.
            try {
                handler.rollback( request, result );
            } catch ( Exception ex ) { }
            
            throw e;
        } catch ( LocalizableSystemException e ) {
            try {
                handler.rollback( request, result );
            } catch ( Exception ex ) { }

            throw e;
        }
        
        return result;
    }
    

}
