/*
 * Spring FactoryBean that builds one map from ActionHandlerKey to ActionHandler out of every
 * ActionHandler bean in the bean factory that owns it. getObject groups the beans by key. A key
 * with one handler maps to that handler. A key with several handlers maps to an
 * ActionHandlerSequence holding them, sorted by Spring's OrderComparator. Spring must call
 * setBeanFactory first, with a ListableBeanFactory, or the cast in getObject fails.
 */
package com.rsa.ims.admin.factory;

import com.rsa.ims.admin.handler.ActionHandler;
import com.rsa.ims.admin.handler.ActionHandlerKey;
import com.rsa.ims.admin.handler.ActionHandlerSequence;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.core.OrderComparator;

/**
 * Factory for an Action Handler table.
 * 
 * Configures the table by loading all ActionHandler beans from
 * the bean factory.
 *  
 */
public class ActionHandlerTableFactoryBean
   implements FactoryBean, BeanFactoryAware
{
	private BeanFactory beanFactory;
   /**
    * Passed to getBeansOfType. By default prototype-scoped handlers are included and objects made
    * by other FactoryBeans are left out.
    */
   private boolean includePrototypes = true;
   private boolean includeFactoryBeans = false;
	
	
	public Object getObject() throws Exception 
	{
      // get all handler beans
      Map beans =  
         ((ListableBeanFactory)beanFactory).getBeansOfType(ActionHandler.class, 
               includePrototypes, includeFactoryBeans);

      Map<ActionHandlerKey, List<ActionHandler>> handlers = new HashMap<ActionHandlerKey, List<ActionHandler>>();

      for (Object key : beans.keySet()) {

         // add to handler table
         ActionHandler handler = (ActionHandler)beans.get(key);
         // The bean name is kept only so that a handler without a key can be named in the error.
         String beanName = (String)key;
        
         addHandlerToTable(handlers, handler, beanName);
      }

      return buildFinalTable(handlers);
	}

	public Class getObjectType() {
		// Matches the HashMap that buildFinalTable returns.
		return HashMap.class;
	}

	public boolean isSingleton() {
		// As a singleton, the table is built once and the same map is shared by everyone who asks
		// for it.
		return true;
	}
	
	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	public boolean isIncludePrototypes() {
		return includePrototypes;
	}

	public void setIncludePrototypes(boolean includePrototypes) {
		this.includePrototypes = includePrototypes;
	}

	public boolean isIncludeFactoryBeans() {
		return includeFactoryBeans;
	}

	public void setIncludeFactoryBeans(boolean includeFactoryBeans) {
		this.includeFactoryBeans = includeFactoryBeans;
	}
    
	private void addHandlerToTable(
	   Map<ActionHandlerKey, List<ActionHandler>> handlersByKey, 
	   ActionHandler handler, String beanName) throws Exception
	{
      ActionHandlerKey key = handler.getKey();
      // One handler without a key stops the whole table from being built.
      if (null == key) {
         throw new IllegalArgumentException(
            "No key specified for ActionHandler: " + beanName);
      }
      
      List<ActionHandler> sequence = handlersByKey.get(key);

      if (null == sequence) {
         // The list keeps handlers in the order the bean map gave them until buildFinalTable sorts
         // it.
         sequence = new LinkedList<ActionHandler>();
         handlersByKey.put(key, sequence);
      }
      
      sequence.add(handler);	   
	}
   
	private Map<ActionHandlerKey, ActionHandler> buildFinalTable(
      Map<ActionHandlerKey, List<ActionHandler>> handlers)
	{
      Map<ActionHandlerKey, ActionHandler> result = 
         new HashMap<ActionHandlerKey, ActionHandler>(handlers.size());

      for (Map.Entry<ActionHandlerKey, List<ActionHandler>> entry : 
         handlers.entrySet())
      {
         List<ActionHandler> sequence = entry.getValue();
         
         // For example, three handlers under one key are sorted with the lowest Ordered value
         // first and then wrapped in a single sequence handler.
         if (sequence.size() > 1)
         {
            // sort this key's handler sequence
            Collections.sort(sequence, new OrderComparator());
            
            // set up a 'sequence' handler 
            ActionHandlerSequence handler = new ActionHandlerSequence();
            handler.setHandlers(sequence);
            result.put(entry.getKey(), handler);
         }
         else
         {
            // Each list has at least one element, since a list is created only when a handler is
            // added to it.
            ActionHandler handler = entry.getValue().get(0);
            result.put(entry.getKey(), handler);
         }
      }
      
      return result;
	}
}
