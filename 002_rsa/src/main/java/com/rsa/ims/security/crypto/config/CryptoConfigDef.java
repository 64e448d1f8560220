package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Root of the definition tree; it also resolves nested definitions by slash-joined path names
 * after link().
 */
public class CryptoConfigDef extends CryptoDef {
	
	

	/**
	 * Holds the class name string after compile and the loaded Class after load, so the getter
	 * cast is only valid once loaded.
	 */
	private Object cryptoImplementation = null;
	private HashMap<String, CryptoDef> linkedDefMap = new HashMap<String, CryptoDef>();
	
	
	/**
	 * Default constructor
	 */
	public CryptoConfigDef() {
		super();
	}
	
	
	/**
	 * Looks up a dependent definition by name.
	 */
	public CryptoDef getCryptoDef(String name) {
		// Before link() only direct children are found; after link() nested paths such as
		// "outer/inner" resolve too.
		return defMap.get(name);
	}


	/**
	 * Adds a CryptoDef (or subclass thereof) as a dependent definition.
	 */
	public void addDef(CryptoDef def) throws DefAlreadyExistsException {
		// The parent is set even when the name is a duplicate and the add is then rejected.
		def.setParentDef(this);
		if (defMap.get(def.getDefName()) != null)
			throw new DefAlreadyExistsException("duplicate definition named " + def.getDefName() + " for interface" + def.getInterface());
		defMap.put(def.getDefName(), def);		
	}


	/**
	 * Accessor method for the Cryptographic Implementation class object
	 */	
	public Class<?> getCryptoImplementation() {
		return (Class<?>) cryptoImplementation;
	}


	
	//************************************************************************************************************************
	// Overridden methods
	//************************************************************************************************************************
	
	public void compile() throws DefUncompilableException {
		super.compile();
		cryptoImplementation = compileString(CRYPTO_IMPLEMENTATION);
		if (cryptoImplementation != null){
			try {
				// Registered so load() will replace the class name string with the Class object
				// through reflection.
				loadableMap.put(CryptoConfigDef.class.getDeclaredField("cryptoImplementation"), cryptoImplementation);
			} catch (NoSuchFieldException nsfe) {
				throw new IllegalStateException("cryptoInterface is not a member field of CryptoConfigDef.class");
			}
		}
	}


	/**
	 * A private field of this class cannot be set by the base class setField, so a second attempt
	 * is made from here.
	 */
	protected void setField(Field f, Object obj) throws Exception {
		try {
			// protected first, see if it works...
			super.setField(f, obj);
		} catch (IllegalAccessException iae) {
			// now private, see if it works...
			f.set(this, obj);
		}
	}
	
	
	/**
	 * Links the specific definition with its non-immediate parent definition
	 * @param def the definition to link
	 * @throws DefAlreadyExistsException
	 */
	void linkDef(CryptoDef def) throws DefAlreadyExistsException {
		// variable to track the ascendant while making our concatenated Def name
		CryptoDef pDef = null;
		// our concatenated Def name
		String name = def.getDefName();
		
		// the code here should mirror the CryptoDef addDef() method
		
		// initialize parent, this should NOT be null!
		pDef = def;		
		
		// for " pDef = pDef.getParentDef() " -  if the parent definition is not this CryptoConfigDef, 
		// then we compile and concatenate (non-immediate) parent Def names with '/' notation.
		while ( (pDef = pDef.getParentDef()) != this){
			// Builds the path from the top down, e.g. inner "k" under "g" gives "g/k"; the loop
			// needs this definition to be an ancestor, or it dereferences null.
			name = pDef.getDefName() + '/' + name;
		}
		
		// now that we have the definition name, add it to the Map
		if (linkedDefMap.get(name) != null)
			throw new DefAlreadyExistsException("duplicate definition named " + name + " for interface" + def.getInterface());
		linkedDefMap.put(name, def);		
	}
	 
	
	/**
	 * Compiles its name space by linking all the definitions.
	 * (In the case of nested definitions, this functionality gives the ability to 
	 * lookup non-immediate parent definitions) 
	 */
	public void link() throws DefUncompilableException {
		// Links children first; the copied entries then let nested paths resolve through
		// getCryptoDef.
		super.link();
		// sets up the references for reusable CryptoDef
		defMap.putAll(linkedDefMap);
	}	
}
