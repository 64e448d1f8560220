package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Describes a provider: its implementation class plus a table from interface names to
 * implementation class names.
 */
public class CryptoProviderDef extends CryptoDef {
	// a symbolic const for attribute names in the configuration file
	private static final String SUPPORTED_INTERFACES = "SupportedInterfaces";

	private Object cryptoImplementation = null;
	
	private HashMap<String, String> supportedInterfaceMap = new HashMap<String, String>();
	
	public CryptoProviderDef(){
		super();
	}
	
	
	/**
	 * CryptoProviderDef cannot contain dependent definitions
	 */
	void addDef(CryptoDef def)	throws DefAlreadyExistsException {
		throw new UnsupportedOperationException("addDef not supported for CryptoProviderDef");		
	}


	/**
	 * Accessor method for the Cryptographic Implementation class object
	 */	
	public Class<?> getCryptoImplementation() {
		return (Class<?>) cryptoImplementation;
	}

	
	/**
	 * Registers the interfaces listed in a SupportedInterfaces element with their implementation class names.
	 */
	synchronized void parseElement(Element e) throws DefUncompilableException{
		try {
			// Only SupportedInterfaces elements are read; any other unknown element is ignored.
			if (e.getName().equals(SUPPORTED_INTERFACES)){
				// we have ourself a regular list class name here
				for (Iterator iter = e.getChildren().iterator(); iter.hasNext(); ){
					Element element = (Element) iter.next();
					String namespace = element.getNamespaceURI();
					String interfaceString = element.getName();
					String classImplString = null;
					
					
					// extract class name from interface
					for (Iterator it = element.getAttributes().iterator(); it.hasNext(); ){
						Attribute a = (Attribute) it.next();
	
						if (a.getName().equals(CRYPTO_IMPLEMENTATION)){
							String implClass = a.getValue(); 
							String implNamespace = a.getNamespaceURI();

							// Left null when there is no class attribute, so getImplementation
							// returns null for that interface.
							if (implNamespace != null ) {
								classImplString = implNamespace+"."+implClass;
							}
						}
					}
					
					if (namespace != null ) {
						interfaceString = namespace+"."+interfaceString;
					}
					
					// Registering the same interface twice under one provider is an error.
					if ( supportedInterfaceMap.get(interfaceString)  != null)
						throw new DefAlreadyExistsException("Supported Interface: " + interfaceString + " has already been registered for CryptoProviderDef: " + getDefName());
					// we can now assume the interface is good to use in the supportedInterfaceMap
					supportedInterfaceMap.put(interfaceString, classImplString);
				}
			}
		} catch (Exception ex) {
			throw new DefUncompilableException("unable to parse general element", ex);
		}
	}
	

	//************************************************************************************************************************
	// Overridden methods
	//************************************************************************************************************************
	
	public void compile() throws DefUncompilableException {
		super.compile();
		cryptoImplementation = compileString(CRYPTO_IMPLEMENTATION);
		if (cryptoImplementation != null){
			try {
				loadableMap.put(CryptoProviderDef.class.getDeclaredField("cryptoImplementation"), cryptoImplementation);
			} catch (NoSuchFieldException nsfe) {
				throw new IllegalStateException("cryptoInterface is not a member field of CryptoProviderDef.class");
			}
		}
	}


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
	 * a method that will return the class name implementing an interface, or null
	 * @param interfaceName
	 * @return the implementation class name
	 */
	String getImplementation(String interfaceName){
		// Keys are the qualified names built in parseElement, namespace URI plus "." plus element
		// name.
		return supportedInterfaceMap.get(interfaceName);
	}

}
