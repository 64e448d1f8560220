/*
 * Reads a named attribute from a user or group helper object by reflection. When the class loads,
 * it scans UserInfoHelper and GroupInfoHelper for methods carrying AttributeNameMapping and
 * indexes them by lower-cased name in two maps, which are filled once and never changed
 * afterwards. getValue picks the map from the target's runtime type and invokes the getter with no
 * arguments. Lookups are exact against those lower-case keys, so callers must lower-case the name
 * first, as SimpleOperator does.
 */
package com.rsa.ims.admin.dal.localis.search.ops;

import com.rsa.ims.localis.AttributeNameMapping;
import com.rsa.ims.localis.GroupInfoHelper;
import com.rsa.ims.localis.UserInfoHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class AttributeValueExtractor {	
	private static final Map<String, Method> userAttributeMap;
	private static final Map<String,Method> groupAttributeMap;
	static{
		userAttributeMap = new HashMap<String, Method>();
		groupAttributeMap = new HashMap<String, Method>();
		try{
			Method[] methods = UserInfoHelper.class.getDeclaredMethods();
			for(Method method:methods) {
				AttributeNameMapping attr = method.getAnnotation(AttributeNameMapping.class);
				if( attr != null ) {
					// If two methods share a mapped name, the one returned later by
					// getDeclaredMethods wins, and that order is unspecified.
					userAttributeMap.put( attr.name().toLowerCase(), method );
				}
			}
			
			methods = GroupInfoHelper.class.getDeclaredMethods();
			for(Method method:methods) {
				AttributeNameMapping attr = method.getAnnotation(AttributeNameMapping.class);
				if( attr != null ) {
					groupAttributeMap.put( attr.name().toLowerCase(), method );
				}
			}
		}catch(Exception e) {
			// Any failure here stops the class from initialising, so every later use of it fails
			// as well.
			throw new Error( "Unexpected Exception", e );
		}
	}

	/**
	 * A null target matches neither branch and fails on getClass with a NullPointerException.
	 */
	static <T> Object getValue(String attr, T target) {
		if( target instanceof UserInfoHelper ) {
			return getUserAttribute(attr, (UserInfoHelper)target );
		}else if( target instanceof GroupInfoHelper ) {
			return getGroupAttribute( attr, (GroupInfoHelper)target );
		}else {
			throw new UnsupportedOperationException( target.getClass() + " is not a supported type" );
		}	
	}
	
	private static Object getUserAttribute( String attr, UserInfoHelper user ) {		
		// An unmapped name returns null, so a filter on an unknown attribute sees the attribute as
		// absent instead of failing.
		Method getter = userAttributeMap.get(attr);
		if(getter == null){
			return null;
		}
		return getAttribute(getter, user);
	}

	
	private static Object getGroupAttribute( String attr, GroupInfoHelper group ) {
		Method getter = groupAttributeMap.get(attr);		
		if(getter == null)
		{
			return null;
		}
		return getAttribute(getter,group);
	}	
	
	private static Object getAttribute(Method getter, Object target)
	{
		try {
			// Getters take no arguments. A checked reflection failure is wrapped unchecked, and an
			// exception thrown by the getter itself becomes the cause.
			return getter.invoke(target, (Object[]) null );
		} catch (IllegalArgumentException e) {
			throw new RuntimeException( "Unexpected exception", e );
		} catch (IllegalAccessException e) {
			throw new RuntimeException( "Unexpected exception", e );
		} catch (InvocationTargetException e) {
			throw new RuntimeException( "Unexpected exception", e.getTargetException() );
		}
	}	
}
