package com.rsa.ims.common.search;

import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Simple;

/**
 * filter visitor class that checks if registraionFlag is specified and extracts its value.
 *
 */
public class FilterIsRegistered extends AbstractFilterVisitor
{
  private boolean registration = false;
  
  private boolean registrationValue = false;
      
  private Filter filter;
  
  public FilterIsRegistered(Filter aFilter)
  {
    // All flag fields are set during this visit, before any getter can be called.
    filter = (Filter) aFilter.accept(this);
  }

  
  @Override
  public Object visitSimple(Simple simple)
  {
    // Attribute match ignores case; if the flag is repeated, the last visited value overwrites
    // earlier ones.
    if (simple.attr.equalsIgnoreCase("REGISTRATION_FLAG") )
      {
      registration = true;
      // A non-Boolean value throws ClassCastException and a null value throws NullPointerException
      // on unboxing.
      registrationValue = (Boolean) simple.value;
      }
    return simple;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return FilterPrinter.toString(filter);
  }

  /**
   * Returns true if the a registration flag is specified in the filter.
   * @return true if the a registration flag is specified in the filter.
   */
  public boolean isRegistrationFlagUsed()
  {
    return registration;
  }

  /**
   * Returns parsed value if filter specified value else returns false
   * @return parsed value if filter specified else returns false
   */
  public boolean getRegistrationFlagValue()
  {
    return registrationValue;
  }

}
