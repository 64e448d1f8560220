package com.rsa.ims.security.crypto.config;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Base of a definition tree built from XML: compile reads attributes, link builds names, load
 * turns class name strings into Class objects.
 */
public abstract class CryptoDef {
	// a symbolic const for attribute names in the configuration file
	protected static final String NAME = "name";
	protected static final String CRYPTO_INTERFACE = "interface";
	protected static final String CRYPTO_IMPLEMENTATION = "class";
	
	protected static TraceLog debug = TraceLog.getTraceLogger(CryptoDef.class);
	
	// nested crypto definitions, keyed by name
	protected Map<String, CryptoDef> defMap = null;

	// these are the result of the compiled attributes 
	// (note the protected scope so subclasses can use them)
	protected Map<String, Attribute> attrMap = null;

	// the name of this definition - Non-nested naming.
	// Name is required.
	private String name = null;
	
	// the configured interface class name, replaced by the Class once loaded
	private Object cryptoInterface = null;
	
	// track who the parent definition is;
	private CryptoDef parentDef = null;
	
	// finally, we will need a list of our classes we need to instantiate
	protected Map<Field, Object> loadableMap = new HashMap<Field, Object>(5);
	
	// maintain a records of our state
	private boolean isLinked = false;
	private boolean isLoaded = false;

	/**
	 * Creates a definition and initializes its dependent definition collection.
	 */
	public CryptoDef() {
		super();
		this.defMap = new HashMap<String, CryptoDef>(11);
	}

	/**
	 * Accessor method for the XML configuration defined name of the definition 
	 */	
	public String getDefName() {
		return name;
	}


	/**
	 * Accessor method for the Cryptographic Interface class object name
	 */
	public Class<?> getCryptoInterface() {
		// Valid only after load(); before that the field holds a String and this cast throws.
		return (Class<?>) cryptoInterface;
	}


	/**
	 * Accessor method for the Cryptographic Implementation class object
	 * This functionality is abstract because ConfigDefs DO not have an 
	 * implementation, but ProvidedCryptoDefs DO
	 */
	public abstract Class<?> getCryptoImplementation();


	/**
	 * Accessor method for the Cryptographic Interface class name string
	 */	
	String getInterface() {
		// Valid only before load(); afterwards the field holds a Class and this cast throws.
		return (String) cryptoInterface;
	}
	
	
	/**
	 * Attribute accessor method by name
	 * Do be careful with this!
	 * @param attrName
	 * @return the attribute's value
	 */
	String getAttributeByName(String attrName) {
		// Returns null for a missing attribute; throws if setAttributes was never called.
		Attribute a = (Attribute) attrMap.get(attrName);

		return (a == null) ? null : a.getValue();
	}


	/**
	 * Adds a CryptoDef (or subclass thereof) as a dependent definition.
	 */
	abstract void addDef(CryptoDef def) throws DefAlreadyExistsException;
	
	
	/**
	 * Populates the CryptoDef attribute collection
	 */
	void setAttributes(Map<String, Attribute> attrMap) {
		this.attrMap = attrMap;
	}
	
	
	/**
	 * Populates the Parent Definition
	 * @param def
	 */
	void setParentDef(CryptoDef def){
		parentDef = def;
	}
	
	
	/**
	 * Retrieves the Parent Definition
	 * @return def
	 */
	CryptoDef getParentDef(){
		return parentDef;
	}

	
	/**
	 * Parses any non-standard elements within a definition.
	 */
	void parseElement(Element e) throws DefUncompilableException {
		// not implemented for the base class
	}

	
	/**
	 * Boolean Attribute compiler
	 * @param attrName
	 * @return the value of the boolean attribute 
	 */
	protected boolean compileBoolean(String attrName) throws DefUncompilableException {
		// Every compile helper treats a missing attribute as an error, so every attribute read in
		// compile is required.
		Attribute a = (Attribute) attrMap.get(attrName);
		if (a == null)
			throw new DefUncompilableException("attribute: " + attrName + " is missing");
		try {
			return a.getBooleanValue();
		} catch (DataConversionException dce) {
			throw new DefUncompilableException("value cast failed for attribute: " + attrName);
		}
	}


	/**
	 * Integer Attribute compiler
	 * @param attrName
	 * @return the value of the int attribute 
	 */
	protected int compileInteger(String attrName) throws DefUncompilableException {
		Attribute a = (Attribute) attrMap.get(attrName);
		if (a == null)
			throw new DefUncompilableException("attribute: " + attrName + " is missing");
		try {
			return a.getIntValue();
		} catch (DataConversionException dce) {
			throw new DefUncompilableException("value cast failed for attribute: " + attrName);
		}
	}

	/**
	 * Long Attribute compiler
	 * @param attrName
	 * @return the value of the long attribute 
	 */
	protected long compileLong(String attrName) throws DefUncompilableException {
		Attribute a = (Attribute) attrMap.get(attrName);
		if (a == null)
			throw new DefUncompilableException("attribute: " + attrName + " is missing");
		try {
			return a.getLongValue();
		} catch (DataConversionException dce) {
			throw new DefUncompilableException("value cast failed for attribute: " + attrName);
		}
	}
	
	/**
	 * Sets the configuration file defined name of the definition
	 */
	void setDefName(String name) {
		this.name = name;
	}
	
	
	/*
	 * Attribute compiler for a string (String values).
	 * We will preface all returned Strings with namespaces that the String was declared in.
	 * The result is the strings will be joined by '.'s and return to the caller
	 */
	protected String compileString(String attrName) throws DefUncompilableException {
		Attribute a = (Attribute) attrMap.get(attrName);
		// if the attribute is missing then
		if (a == null) { 
			// throw exception attr is missing
			throw new DefUncompilableException("attribute: " + attrName + " is missing");		
		} else {
			// otherwise if the attribute is not null then get the namespace it was defined in
			String namespaceURI = a.getNamespaceURI();
			// if that namespace was not the empty string
			if ( !namespaceURI.equals("") ) {
				 // return a namespace + '.' + value
				return namespaceURI + "." + a.getValue();
			} else {
				// just the value
				return a.getValue();
			}
		}
	}
	
	
	//************************************************************************************************************************
	// Load/Link/Compiling
	//************************************************************************************************************************
	
	/**
     * compile reads the {@link org.jdom.Attribute}s of the definition
     * into its members.
     * 
     * @throws DefUncompilableException if for any reason the {@link CryptoDef}
     *                 can not compile
     */
	public void compile() throws DefUncompilableException {
		// name and interface are required on every definition; a missing one stops compile.
		if (attrMap == null)
			throw new DefUncompilableException("no attributes to compile");
		name = compileString(NAME);
		cryptoInterface = compileString(CRYPTO_INTERFACE);
		if (cryptoInterface != null){
			try {
				loadableMap.put(CryptoDef.class.getDeclaredField("cryptoInterface"), cryptoInterface);
			} catch (NoSuchFieldException nsfe) {
				throw new IllegalStateException("cryptoInterface is not a member field of CryptoDef.class");
			}
		}
	}
	
	
	/**
	 * Links the entire name space tree
	 * @throws DefUncompilableException
	 */
	public void link() throws DefUncompilableException {
		// return if we've done this method or subclass of this method already
		if (isLinked)
			return;
		// processes dependent definitions
		linkAll(defMap);
		// Linking runs once; later calls return without revisiting children.
		isLinked = true;
	}


	/**
	 * called by link() to recurse on the defMap.
	 * @param obj
	 * @throws DefUncompilableException
	 */
	private void linkAll(Object obj) throws DefUncompilableException {
		if (obj == null)
			return;
		// if it's our Map then recurse on each one
		if (obj instanceof Map) {
			// Iterates a copy because linking a child may add entries to the map being walked.
			Map m = new HashMap( (Map)obj);
			for (Iterator it = m.values().iterator(); it.hasNext();) {
				linkAll(it.next());
			}
		// if it's a List then recurse on each one
		} else if (obj instanceof List) {
			Iterator it = ((List)obj).iterator();
			while (it.hasNext())
				linkAll(it.next());
		// if it's a CryptoDef then link it
		} else if (obj instanceof CryptoDef) {
			((CryptoDef)obj).link();
		// otherwise we have a problem
		} else {
			throw new IllegalArgumentException("can not process argument of class: " + obj.getClass().getName());
		}
	}



	/**
	 * Sets every loadable field to its loaded value.
	 * @throws DefException
	 */
	private void loadDef() throws DefException {
		// Each loadable field is set once; the map is then dropped, so a second call does nothing.
		Object obj = null;
		
		// if we don't have any objects left, then we do not need to load or set anything
		if ( loadableMap == null || loadableMap.isEmpty() ){
			return;		
		}
		
		// extract a field from our loadable values Map
		for (Iterator iter = loadableMap.keySet().iterator(); iter.hasNext(); ) {
			// Gets the field '>extraction<'
			Field f = (Field)iter.next();
			
			// retrieve the associated OBJECT in the Map (using the field we extract)
			obj = loadableMap.get(f);
			// Only String, List or Map values may appear here; anything else throws.
			obj = recursiveLoad(obj);
			
			try {
				debug.log(Level.INFO,"----" + getDefName() + "----");
				debug.log(Level.INFO,"setField(" + f.getName() + "," + obj + ")");
				// then set the field information.
				setField(f, obj);
				// now f should have a usable value !!!
			} catch (Exception e) {
				throw new DefException("unable to set member variable: <" + f.getName() + ">", e);
			}
		}
		
		// after the loadable map has been completely used, we should clear it out.
		loadableMap = null;
	}
	/**
	 * recursively replaces Strings with Classes
	 * @param obj
	 * @return an object who's strings have been replaced with classes
	 * @throws DefException
	 */
	private Object recursiveLoad(Object obj) throws DefException {
		// we will be returning an obj
		Object retObj = null;
		Class cls = null;
		if (obj instanceof Map)  {
			// if we have a map,  
			// 1) get the full keySet
			Set keys = ((Map)obj).keySet();
			int mapSize = ((Map)obj).size();
			// Construct the map to return
			Map map = new HashMap(mapSize);
			// recursively load the key and associate the same value with it.
			for (Iterator iter = keys.iterator();iter.hasNext();) {
				Object key = iter.next();
				Object value = ((Map)obj).get(key);
				// Only map keys are turned into classes; the values are kept as they are.
				map.put(recursiveLoad(key),value);
			}
			retObj = map;
		} else if (obj instanceof List) {
			List list = (List) obj;
			// list size
			int listSize = list.size();
			// Construct the list to return
			List retList = new ArrayList(listSize);
			// recursively load each element.
			for (Iterator iter = list.iterator();iter.hasNext();) {
				Object o = iter.next();
				retList.add(recursiveLoad(o));
			}
			retObj = retList;
		} else if (obj instanceof String) {
			// the string is a class name
				String className = (String)obj;
				try {
					// Uses the caller's class loader, which may differ from the context loader
					// that located the file.
					cls = Class.forName(className);
					retObj = cls;
				} catch (Exception e) {
					throw new DefException("could not load class: <" + className + ">", e);
				}
		} else {
			throw new IllegalArgumentException("can not process argument of class: " + obj.getClass().getName());
		}
		return retObj;
	}
	
	protected void setField(Field f, Object obj) throws Exception {
			f.set(this, obj);
	}

	
	/**
	 * Replaces Strings with objects, namely Classes 
	 */
	 public void load() throws DefException {
	 	// if we've been loaded, do nothing
	 	if (isLoaded) return;
	 	loadAll(defMap);
	 	loadDef();
	 }
	 
	 
	 /**
	  * called by public method load(), recurses on the defMap
	  * 
	  * @param obj
	  * @throws DefException
	  */
	 private void loadAll(Object obj) throws DefException {
		if (obj == null)
			return;
		// if it's our Map then recurse on each one
		if (obj instanceof Map) {
			Iterator it = ((Map)obj).values().iterator();
			while (it.hasNext())
				loadAll(it.next());
		// if it's a List then recurse on each one
		} else if (obj instanceof List) {
			Iterator it = ((List)obj).iterator();
			while (it.hasNext())
				loadAll(it.next());
		// if it's a CryptoDef then load it
		} else if (obj instanceof CryptoDef) {
			((CryptoDef)obj).load();;
		// otherwise we have a problem
		} else {
			throw new IllegalArgumentException("can not process argument of class: " + obj.getClass().getName());
		}
	}
}
