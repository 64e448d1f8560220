/*
 * Describes one crypto provider read from XML configuration. parseElement fills a map from fully
 * qualified crypto interface names to implementation class names, taken from the
 * SupportedInterfaces element. compile reads the provider's own class value and records it in
 * loadableMap under the cryptoImplementation field. ProvidedCryptoDef.link later asks
 * getImplementation for its interface, so the map must be filled before those definitions link. A
 * provider takes no nested definitions, because addDef always throws.
 */
package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class CryptoProviderDef extends CryptoDef {
	private static final String SUPPORTED_INTERFACES = "SupportedInterfaces";
	private static final String CRYPTO_INTERFACES = "com.rsa.ims.security.crypto.";
		
	private Object cryptoImplementation = null;
	
	private HashMap<String, String> supportedInterfaceMap = new HashMap<String, String>();

	void addDef(CryptoDef def) throws DefAlreadyExistsException {
		throw new UnsupportedOperationException(
				"addDef not supported for CryptoProviderDef");
	}

	public Class<?> getCryptoImplementation() {
		return (Class<?>) cryptoImplementation;
	}

	synchronized void parseElement(Element ele) throws DefUncompilableException {
		try {
			if (ele.getName().equals(SUPPORTED_INTERFACES)) {
			
				Collection<Element> children = ele.getChildren();
				for (Element e : children) {
				
					// The key is the prefix plus the child's name, so a child named MessageDigest
					// becomes com.rsa.ims.security.crypto.MessageDigest; the value is the child's
					// class attribute, or null if it has none.
					String name = CRYPTO_INTERFACES + e.getName();
					
					List<Attribute> attributes = e.getAttributes();
					
					String implClass = null;
					
					for (Attribute attribute : attributes) {
						if (attribute.getName().equals("class")) {
							implClass = attribute.getValue();
						}
					}
					
					if (supportedInterfaceMap.get(name) != null) {
						throw new DefAlreadyExistsException(
						"Supported Interface: " + name + " has already been registered for CryptoProviderDef: " + this.getDefName());
					} else {
						supportedInterfaceMap.put(name, implClass);
					}
					
				}
			} 
		} catch (Exception e) {
			// Any failure, including a duplicate interface, surfaces as DefUncompilableException;
			// elements not named SupportedInterfaces are ignored without error.
			throw new DefUncompilableException("unable to parse general element",
					e);
		}
	}
	
	public void compile() throws DefUncompilableException {
		super.compile();
		cryptoImplementation = this.compileString("class");
		if (cryptoImplementation != null) {
			try {
				loadableMap.put(CryptoProviderDef.class.getDeclaredField("cryptoImplementation"), cryptoImplementation);
			} catch (NoSuchFieldException e) {	
				throw new IllegalStateException("cryptoInterface is not a member field of CryptoProviderDef.class");
			}
		}

	}
	
	protected void setField(Field fld, Object obj) throws Exception
	{
		try
		{
			super.setField(fld, obj);
		}
		catch (IllegalAccessException e)
		{
			// A private field declared in this class can be set by reflection called from here
			// even when the superclass call is refused.
			fld.set(this, obj);
		}
	}
	
	String getImplementation(String cryptoInterface) {
	
		return supportedInterfaceMap.get(cryptoInterface);
		
	}

}
