package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/*
 * Purpose: base class for crypto definitions.
 */

public abstract class CryptoDef {
    /**
     * Attribute names read from every definition element.
     */
    private static final String NAME = "name";
    private static final String NON_FIPS = "non-fips";
    private static final String CRYPTO_INTERFACE = "interface";
    protected static final String CRYPTO_IMPLEMENTATION = "class";

    // crypto map
    protected Map<String, CryptoDef> defMap = null;
    // attribute name-value map
    protected Map<String, Attribute> attrMap = null;

    private String name = null;
    private boolean isNonFips = false;
    private Object cryptoInterface = null;
    private CryptoDef parentDef = null;
    
    // this map is used by def as a data buffer between compile and load steps:
    //   compile step stores class names (or lists of class names) per field;
    //   load step turns them into Class objects and sets the fields.
    protected Map<Field, Object> loadableMap = new HashMap<Field, Object>(5);

    // isLinked is set to true once the def has been linked
    private boolean isLinked = false;
    private final boolean isLoaded = false;

    /**
     *  Constructor initializes class member hash map.
     */
    public CryptoDef() {
        defMap = new HashMap<String, CryptoDef>(11);
    }

    /**
     * Return a definition name of this def.
     * Definition name is unique across all defs of the same type;
     * however, definitions of different types may use the same names.
     * @return definition name.
     */
    public String getDefName() {
        return name;
    }

    /**
     * Return true, if  algorithm crypto implementation is not FIPS.
     * @return boolean true if implementation is not FIPS.
     */
    public boolean isNonFips() {
        return isNonFips;
    }

    /**
     * Return interface Class for this def.
     * @return Class representing crypto interface.
     */
    public Class<?> getCryptoInterface() {
        return (Class<?>)cryptoInterface;
    }

    /**
     * Return implementation Class for this def.
     * @return Class representing crypto implementation.
     */
    public abstract Class<?> getCryptoImplementation();

    /**
	 * Return interface name for this def.
	 * @return full interface name.
	 */
	String getInterface() {
		return (String)cryptoInterface;
	}

    /**
     * Return an attribute value by name.
     * @param attrName the attribute name
     * @return the attribute value, or null if the attribute is absent
     */
    String getAttributeByName(final String attrName) {
        Attribute attr = attrMap.get(attrName);
      
        if (attr == null) {
            return null;
        }

        return attr.getValue();
    }

    /**
     * Add one definition to this definition hash map.
     * @param def one definition
     * @throws DefAlreadyExistsException if definition with the same name exists
     */
    abstract void addDef(final CryptoDef def) throws DefAlreadyExistsException;
    
    /**
     * Set attribute hash map.
     * @param attributes the attributes hash map
     */
    void setAttributes(final Map<String, Attribute> attributes) {
        attrMap = attributes;
    }
    
    /**
     * Set parent definition.
     * @param def parent definition
     */
    void setParentDef(final CryptoDef def) {
        parentDef = def;
    }
    
    /**
     * Return parent definition.
     * @return the parent definition
     */
    CryptoDef getParentDef() {
        return parentDef;
    }

    /**
     * Parse element attributes. By default does nothing.
     * @param ele the element representing the definition
     * @throws DefUncompilableException
     */
    void parseElement(final Element ele) throws DefUncompilableException {
    }

    /**
     * Return boolean value for the attribute name.
     * @param attrName the attribute name
     * @throws DefUncompilableException if attribute name not found or value cast failure
     */
    protected boolean compileBoolean(final String attrName)
            throws DefUncompilableException {
        // With no default, a missing attribute is an error.
        return compileBoolean(attrName, null);
    }

    /**
     * Return boolean attribute value for the attribute name, or the default value if not present.
     * @param attrName the attribute name
     * @param defaultValue the default value to return if there is no attrName in the attrMap
     * @throws DefUncompilableException if there is no attrName in the attrMap and no default value,
     *   or if attribute name not found or value cast failure
     */
    protected boolean compileBoolean(final String attrName, final Boolean defaultValue)
            throws DefUncompilableException {

        Attribute attr = attrMap.get(attrName);
        if (attr == null) {
        	// A null default makes the attribute required; otherwise absence returns the default.
        	if (defaultValue == null) {
        		throw new DefUncompilableException("attribute: " + attrName + " is missing");
        	} else {
        		return defaultValue;
        	}
        }

        try {
            // Parsed by JDOM, so text other than a boolean value raises the cast error.
            return attr.getBooleanValue();
        } catch (DataConversionException e) {
            throw new DefUncompilableException("value cast failed for attribute: " + attrName);
        }
    }

    /**
     * Return integer value for the attribute name.
     * @param attrName the attribute name
     * @throws DefUncompilableException if attribute name not found or value cast failure
     */
    protected int compileInteger(final String attrName)
        throws DefUncompilableException {

        Attribute attr = attrMap.get(attrName);
        if (attr == null) {
            throw new DefUncompilableException("attribute: "+attrName+" is missing");
        }
        try {
            return attr.getIntValue();
        } catch (DataConversionException e) {
            throw new DefUncompilableException("value cast failed for attribute: "+attrName);
        }
    }

    /**
     * Return long value for the attribute name.
     * @param attrName the attribute name
     * @throws DefUncompilableException if attribute name not found or value cast failure
     */
    protected long compileLong(final String attrName)
        throws DefUncompilableException {

        Attribute attr = attrMap.get(attrName);
        if (attr == null) {
            throw new DefUncompilableException("attribute: "+attrName+" is missing");
        }
        try {
            return attr.getLongValue();
        } catch (DataConversionException e) {
            throw new DefUncompilableException("value cast failed for attribute: "+attrName);
        }
    }

	/**
     * Set definition name.
     * @param defName definition name
     */
    void setDefName(final String defName) {
		name = defName;
	}
    
    /**
     * Return string value for the attribute name.
     * @param attrName the attribute name
     * @throws DefUncompilableException if attribute name not found
     */
    protected String compileString(final String attrName)
        throws DefUncompilableException {

        Attribute attr = attrMap.get(attrName);
        
        if (attr == null) {
            throw new DefUncompilableException("attribute: "+attrName+" is missing");
        }
        return attr.getValue();
    }

    /**
     * Compile common attributes for all defs. Set definition name, isNonFips flag,
     * and cryptoInterface class.
     * @throws DefUncompilableException
     */
    public void compile() throws DefUncompilableException {

        // setAttributes must be called before compile.
        if (attrMap == null) {
            throw new DefUncompilableException("no attributes to compile");
        }

        // name and interface are required; a missing one fails compilation.
        name = compileString(NAME);

        // non-fips is optional and defaults to false.
        isNonFips = compileBoolean(NON_FIPS, Boolean.FALSE);

        cryptoInterface = compileString(CRYPTO_INTERFACE);
        
        if (cryptoInterface != null) {
            try {
                // The interface class name is stored for load, which replaces the string with a
                // Class.
                loadableMap.put(CryptoDef.class.getDeclaredField("cryptoInterface"), cryptoInterface);
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException("cryptoInterface is not a member field of CryptoDef.class");
            }
        }
    }

    /**
     * Links all child definitions once.
     * @throws DefUncompilableException
     */
    public void link() throws DefUncompilableException {
        // Guards against linking a def twice when it is reachable from more than one map.
        if (isLinked) {
            return;
        }
        linkAll(defMap);
        isLinked = true;
    }

    /**
     * Links the given definition, or every definition in the given map or list.
     * @param item a definition, map or list
     * @throws DefUncompilableException
     */
    private void linkAll(final Object item) throws DefUncompilableException {
        if (item == null) {
            return;
        } else if (item instanceof Map) {
            final Collection<?> values = ((Map<?, ?>)item).values();
            for (final Object value : values) {
                linkAll(value);
            }
        } else if (item instanceof List) {
        	final Collection<?> values = (Collection<?>)item;
        	for (final Object value : values) {
        		linkAll(value);
        	}
        } else if (item instanceof CryptoDef) {
            ((CryptoDef)item).link();
        } else {
            // Only maps, lists and definitions may appear in a definition tree.
            throw new IllegalArgumentException("can not process argument of class: "
                    + item.getClass().getName());
        }
    }

    /**
     * Loads definition.
     * This method replaces fields with loadable map with loaded objects
     * @throws DefException is load fails (e.g. class not found)
     */
    private void loadDef() throws DefException {
        Object obj = null;

        // compile def register classes
        if (loadableMap == null || loadableMap.isEmpty()) {
            // Nothing to load, or this def was already loaded.
            return;
        }

        final Set<Field> keySet = loadableMap.keySet();
        Iterator<Field> iter = keySet.iterator();
        
        while (iter.hasNext()) {
            final Field field = iter.next();

            final Object item = loadableMap.get(field);
            // Strings become Class objects; lists and map keys are converted recursively.
            obj = recursiveLoad(item);
            try {
                setField(field, obj);
            } catch (Exception e) {
                // Wraps reflection failures with the field name that could not be set.
                throw new DefException("Unable to set crypto definition field: <" + field.getName() + ">", e);
            }
        }
        // Nulling the map marks the def as loaded; a second load returns early.
        loadableMap = null;
    }
    
    private Object recursiveLoad(final Object item) throws DefException {
    	Object obj = null;
    	
        if (item instanceof Map) {
        	final Map<Object, Object> resHsm = new HashMap<Object, Object>(((Map<?, ?>)item).size());
        	final Map<Object, Object> hsm = (Map<Object, Object>)item;
        	
        	Set<Map.Entry<Object, Object>> entrySet = hsm.entrySet();
        	for (final Map.Entry<Object, Object> entry : entrySet) {
        		final Object resItem = entry.getKey();
        		final Object value = entry.getValue();
        		
        		final Object resKey = recursiveLoad(resItem);
        		// Only keys are turned into classes; values are kept as they are.
        		resHsm.put(resKey, value);
        	}
        	obj = resHsm;
        } else if (item instanceof List) {
        	final List<Object> arr = (List<Object>)item;
        	final List<Object> resArr = new ArrayList<Object>(arr.size());

        	for (final Object resItem : arr) {
        		resArr.add(recursiveLoad(resItem));
        	}
        	obj = resArr;
        } else if (item instanceof String) {
        	final String className = (String)item;
        	try {
        		// A missing class aborts loading with the class name in the message.
        		obj = Class.forName(className);
        	} catch (Exception e) {
                throw new DefException("could not load class: <" + className + ">", e);
            }
        } else {
            throw new IllegalArgumentException("can not process argument of class: "
                    + item.getClass().getName());
        }
        return obj;
    }

    /**
     * Sets crypto definition field value with given object.
     * This implementation should work for individual objects and Map and List.
     * @param fld the Field instance to be set
     * @param obj the new value to be set
     * @throws Exception
     */
    protected void setField(final Field fld, final Object obj) throws Exception {
        fld.set(this, obj);
    }

	/**
     * Loads the whole crypto definition tree.
     * 
     * @throws DefException if loading fails
     */
    public void load() throws DefException {
        // Children load before this def's own fields.
        loadAll(defMap);
        loadDef();
    }

    /**
     * Loads all Crypto definitions recursively.
     * 
     * @param item the object to be loaded
     * @throws DefException if loading fails
     */
    private void loadAll(final Object item) throws DefException {
        if (item == null) {
            return;
        } else if (item instanceof Map) {
            final Collection<?> values = ((Map<?, ?>)item).values();
            for (final Object value : values) {
                loadAll(value);
            }
        } else if (item instanceof List) {
        	final Collection<?> values = (List<?>)item;
        	for (final Object value : values) {
        		loadAll(value);
        	}
        } else if (item instanceof CryptoDef) {
            ((CryptoDef)item).load();
        } else {
            throw new IllegalArgumentException("can not process argument of class: "
                    + item.getClass().getName());
        }
    }
}
