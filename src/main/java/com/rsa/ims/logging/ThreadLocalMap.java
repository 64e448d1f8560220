package com.rsa.ims.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to handle setting the {@link java.lang.ThreadLocal} maps for
 * using the {@link LogContext} for storing variables
 */
final class ThreadLocalMap extends InheritableThreadLocal<Map<String, Object>>
{
   /**
    * Each thread starts with its own empty map.
    */
   protected Map<String, Object> initialValue()
   {
      return new HashMap<String, Object>(4);
   }

   /**
    * A child thread gets a shallow copy of the parent's map at creation, so later puts or removes
    * on either side are not seen by the other; the value objects themselves are shared.
    */
   protected Map<String, Object> childValue(Map<String, Object> parentValue)
   {
      return new HashMap<String, Object>(parentValue);
   }
}
