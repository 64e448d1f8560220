package com.rsa.authmgr.internal.admin.smsmgt.config;

import org.springframework.context.ApplicationEvent;

/**
 * 
 * Event used to notify the SMS configuration has been changed.
 *
 */
public class SMSConfigurationChangeEvent extends ApplicationEvent {

   /**
    * Fixed so serialized instances stay compatible while the class shape is unchanged.
    */
   private static final long serialVersionUID = -5035902518121833558L;

   /**
    * The source is the object that changed the configuration; listeners receive this event to
    * reload their settings.
    */
   public SMSConfigurationChangeEvent(Object source) {
      super(source);
   }
}
