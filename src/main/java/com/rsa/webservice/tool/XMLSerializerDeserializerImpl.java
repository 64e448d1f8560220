/*
 * Converts objects to and from SOAP-encoded XML strings through an Axis client engine, adding
 * serializer and deserializer factories for classes as they are met and keeping the list of
 * registered class names in a configuration section. Before serializing, a bean walker collects
 * the classes reachable from the object, and registerClasses maps any new ones under the write
 * lock, while serialize and deserialize run under the read lock. afterPropertiesSet must run
 * first, because it builds the engine and type mapping and then registers the saved class names. A
 * configuration change event repeats that reload, and each newly recorded class causes the full
 * known-class list to be written back.
 */
package com.rsa.webservice.tool;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.xml.XMLSerializerDeserializer;
import com.rsa.security.SecurityContext;
import com.rsa.webservice.encoding.AnyTypeArraySerializerFactory;
import com.rsa.webservice.encoding.AnyTypeBeanSerializerFactory;
import com.rsa.webservice.encoding.CommonsEnumDeserializerFactory;
import com.rsa.webservice.encoding.CommonsEnumSerializerFactory;
import com.rsa.webservice.encoding.JavaEnumDeserializerFactory;
import com.rsa.webservice.encoding.JavaEnumSerializerFactory;
import com.rsa.webservice.encoding.LocalizableExceptionDeserializerFactory;
import com.rsa.webservice.encoding.LocalizableExceptionSerializerFactory;

import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.AxisClient;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.constants.Use;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingDelegate;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.RPCParam;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.wsdl.fromJava.Namespaces;
import org.apache.axis.wsdl.fromJava.Types;
import org.springframework.beans.factory.InitializingBean;
import org.xml.sax.SAXException;

public final class XMLSerializerDeserializerImpl
                             implements InitializingBean,
										ConfigurationChangeListener,
										XMLSerializerDeserializer
{
	final static AuditLog AUDIT_LOG =
			           AuditLogFactory.getLog(XMLSerializerDeserializerImpl.class);

	private static final String XML_SECTION =
										 "ims.xml.serializable.class_list";
	private static final TraceLog TRACE_LOG =
		TraceLog.getTraceLogger(XMLSerializerDeserializerImpl.class);

	/**
	 * Identity map of every class this instance has registered; its key set is what saveClasses
	 * persists, and it is written under the write lock and read under the read lock.
	 */
	private final Map<Class<?>, Boolean> knownClasses;
	
	ConfigurationService configurationService;
	/**
	 * Cache of bean getters per class. It is synchronized, and read and filled outside tmLock.
	 */
	final Map<Class<?>, Map<String, Method>> classGetters =
			 Collections.synchronizedMap(new HashMap<Class<?>, Map<String, Method>>());

	/**
	 * The engine and the type mapping stay null until afterPropertiesSet runs.
	 */
	private AxisEngine engine;
	/**
	 * Selects the encoded type mapping and is also set as the body encoding style, so both sides
	 * use the same mapping.
	 */
	private final String encodingStyle = Use.ENCODED.getEncoding();
	private String engineConfigFile;
	private TypeMapping tm;

	/**
	 * Guards the type mapping and knownClasses: registration takes the write lock; serializing,
	 * deserializing and saving take the read lock.
	 */
	private final ReadWriteLock tmLock =
								 new ReentrantReadWriteLock();

	public XMLSerializerDeserializerImpl()
	{
		// The default path is the class name with dots turned into slashes, a leading slash and a
		// suffix, e.g. "/com/rsa/webservice/tool/XMLSerializerDeserializerImpl-config.wsdd";
		// setEngineConfigFile can replace it before afterPropertiesSet.
		this.engineConfigFile =
				     new StringBuilder("/").
				     append(this.getClass().getName().replaceAll("\\.", "/")).
				     append("-config.wsdd").toString();
		
		// Sized for up to 5000 classes without rehashing.
		this.knownClasses = new IdentityHashMap<Class<?>, Boolean>(5000);

		TRACE_LOG.log(Level.VERBOSE,
		              "Initializing XMLSerializerDeserializerImpl");
	}

	public void setConfigurationService(ConfigurationService configurationService)
	{
		this.configurationService = configurationService;
	}

	public void setEngineConfigFile(String engineConfigFile)
	{
		this.engineConfigFile = engineConfigFile;
	}

	public void setEventRegister(IMSEventRegister eventRegister)
	{
		// Subscribes only to changes of the serializable class list section, which arrive in
		// onApplicationEvent.
		eventRegister.registerForEvent(this,
									   ConfigurationChangeEvent.class,
									   XML_SECTION);

	}

	public void onApplicationEvent(IMSEvent event)
	{
		TRACE_LOG.log(Level.VERBOSE,
	        		  "Received configuration change notification");
		// Classes that already have a serializer factory are skipped by registerClasses, so a
		// reload only adds mappings.
		this.loadAndRegisterClasses();
	}

	public void afterPropertiesSet() throws Exception
	{
		/* Initialize the engine using the known config file. */
		final FileProvider fp = new FileProvider(this.engineConfigFile);
		this.engine = new AxisClient(fp);

		final TypeMappingRegistry tmr = this.engine.getTypeMappingRegistry();
		// The encoded type mapping is kept and used for all later lookups and registrations.
		this.tm = (TypeMapping)tmr.getTypeMapping(this.encodingStyle);

		/* Turn off auto typing. */
		this.setDoAutoTypes(false);

		/* Load all previously known classes. */
		this.loadAndRegisterClasses();
	}

	/**
	 * Dynamically turn on/off auto typing on the type mapping instance in
	 * the class as needed.
	 * @param autoType Set to true to turn on auto typing.
	 */
	private void setDoAutoTypes(boolean autoType) {
		// Walks the delegate chain through getNext until it ends with null; tm must already be
		// set.
		TypeMappingDelegate tmd = (TypeMappingDelegate)tm;
		do {
			tmd.setDoAutoTypes(autoType);
			tmd = tmd.getNext();
		} while(tmd != null);
	}

	public String serialize(Object instance)
	{
		// Null input gives null output rather than an empty envelope.
		if(instance == null) {
			return null;
		}
		// Classes are registered before the read lock is taken, because registerClasses needs the
		// write lock and a ReentrantReadWriteLock cannot upgrade a held read lock to a write lock.
		final BeanParser parser = new BeanParser();
		this.registerClasses(parser.getClasses(instance));

		this.tmLock.readLock().lock();
		try {
			// create the message context
			MessageContext mc = new MessageContext(this.engine);
			Class<?> clazz = instance.getClass();
			QName qName = tm.getTypeQName(clazz);
			// This exception is caught by the catch below, so the caller sees it logged, audited
			// and wrapped in a SystemException.
			if(qName == null) {
				throw new IllegalStateException("No type mapping registered" +
					" for class");
			}
			ParameterDesc param = new ParameterDesc(qName, ParameterDesc.IN,
				(QName) null, (Class<?>) clazz, false, false);
			RPCParam rpcParam = new RPCParam(qName.getNamespaceURI(),
											 qName.getLocalPart(),
											 instance);
			rpcParam.setParamDesc(param);

			// The body holds exactly one parameter named after the type QName; deserializeInternal
			// reads it back as the parameter at index 0.
			RPCElement body = new RPCElement("EncodedObject");
			body.addParam(rpcParam);

			// create the SOAP
			SOAPEnvelope reqEnv = new SOAPEnvelope(mc.getSOAPConstants(),
												   mc.getSchemaVersion());
			body.setEncodingStyle(this.encodingStyle);
			reqEnv.addBodyElement(body);

			reqEnv.setMessageType(Message.REQUEST);

			StringWriter sw = new StringWriter();
			SerializationContext serCtx = new SerializationContext(sw, mc);
			// Output is indented and has no XML declaration.
			serCtx.setPretty(true);
			serCtx.setSendDecl(false);
			reqEnv.output(serCtx);
			sw.close();

			String xml = sw.toString();
			return xml;
		} catch (Exception e) {
			TRACE_LOG.log(Level.ERROR, "Failed to serialize class: " +
					instance.getClass(), e);
			AUDIT_LOG.logSystemEvent(
									 SystemActionKey.XML_SERIALIZER_PARSING,
									 Result.FAIL,
									 ReasonKey.UNEXPECTED_EXCEPTION,
									 e);
			throw new SystemException("Failed to serialize class: " +
					instance.getClass(), e);
		} finally {
			this.tmLock.readLock().unlock();
		}
	}

	/**
	 * Null input returns null; SAX and Axis faults are logged, audited and rethrown as
	 * SystemException, while other runtime exceptions from parsing pass through unchanged.
	 */
	public Object deserialize(String xml)
	{
		try
		{
			if (xml == null)
				return null;

			Object dataObject = deserializeInternal(xml);

			return dataObject;
		}
		catch (SAXException e)
		{
			TRACE_LOG.log(Level.ERROR, "Failed to deserialize XML", e);
			AUDIT_LOG.logSystemEvent(
									 SystemActionKey.XML_SERIALIZER_PARSING,
									 Result.FAIL,
									 ReasonKey.UNEXPECTED_EXCEPTION,
									 e);
			throw new com.rsa.common.SystemException("Failed to deserialize XML", e);
		}
		catch (AxisFault e)
		{
			TRACE_LOG.log(Level.ERROR, "Failed to deserialize XML", e);
			AUDIT_LOG.logSystemEvent(
									 SystemActionKey.XML_SERIALIZER_PARSING,
									 Result.FAIL,
									 ReasonKey.UNEXPECTED_EXCEPTION,
									 e);
			throw new com.rsa.common.SystemException("Failed to deserialize XML", e);
		}
	}

	private Object deserializeInternal(String xml)
			throws AxisFault, SAXException
	{
		this.tmLock.readLock().lock();
		try {
			MessageContext mc = new MessageContext(this.engine);

			// parse the incoming SOAP
			Message resMsg = new Message(xml, true);
			resMsg.setMessageType(Message.REQUEST);
			// The parsed message is set on a context bound to this engine, so its type mapping is
			// used when the parameter value is read.
			mc.setCurrentMessage(resMsg);
			SOAPEnvelope resEnv = resMsg.getSOAPEnvelope();
			RPCElement respBody = (RPCElement)resEnv.getFirstBody();

			// Retrieve deserialized object from Axis
			int i = 0;
			// The first parameter of the first body element is the object, matching the single
			// parameter written by serialize.
			RPCParam param = (RPCParam)respBody.getParams().get(i);
			Object dataObject = param.getObjectValue();

			return dataObject;
		} finally {
			this.tmLock.readLock().unlock();
		}
	}

	/**
	 * Names are loaded and initialized with the thread context class loader; names that cannot be
	 * found are logged, audited and skipped, and the rest are registered together, with duplicates
	 * collapsed by the set.
	 */
	public void registerClassesByName(Collection<String> classNames)
	{
		Collection<Class<?>> classes = new HashSet<Class<?>>();
		
		if(TRACE_LOG.isEnabled(Level.VERBOSE)) {
			TRACE_LOG.log(Level.VERBOSE,
					      "Registering classes by name: " + classNames);
		}

		ClassLoader clsLoader = Thread.currentThread().getContextClassLoader();
		for (String className : classNames) {
			try {
				Class<?> cls = Class.forName(className, true, clsLoader);
				classes.add(cls);
			} catch (ClassNotFoundException e) {
				TRACE_LOG.log(Level.ERROR,
			         		  "Ingoring unknown class: " + className, e);
				AUDIT_LOG.logSystemEvent(
						SystemActionKey.XML_SERIALIZER_CLASS_LOADING,
						Result.FAIL,
						ReasonKey.UNEXPECTED_EXCEPTION,
						e,
						className);
			}
		}
		this.registerClasses(classes);
	}

	/**
	 * Only the runtime class of each object is registered, not the classes reachable from it as
	 * serialize does.
	 */
	public void registerObjects(Collection<Object> objects)
	{
		Collection<Class<?>> classes = new HashSet<Class<?>>();
		for(Object object : objects) {
			classes.add(object.getClass());
		}
		this.registerClasses(classes);
	}

	@SuppressWarnings("unchecked")
	private void registerClasses(Collection<Class<?>> classes)
	{
		boolean newClassesFound = false;
		this.tmLock.writeLock().lock();
		try {
			for(Class<?> javaType : classes) {
				Object defSerFactory = this.tm.getSerializer(javaType);
				// Arrays of classes whose name starts with com.rsa get an explicit mapping when
				// the existing array factory has no component type; the array QName is the SOAP
				// encoding namespace with "ArrayOf_" plus the component's local name.
				if(defSerFactory instanceof ArraySerializerFactory &&
						javaType.isArray() &&
						javaType.getComponentType().getName().startsWith("com.rsa") &&
						((ArraySerializerFactory)defSerFactory).getComponentType() == null) {
					Class<?> componentType = javaType.getComponentType();
					QName qName = this.buildElementQName(componentType);
					QName componentQName = this.buildQName(componentType);
					AnyTypeArraySerializerFactory serFactory =
						new AnyTypeArraySerializerFactory(javaType, qName);
					serFactory.setComponentType(componentQName);
					ArrayDeserializerFactory deserFactory =
						new ArrayDeserializerFactory(qName);
					deserFactory.setComponentType(componentQName);
					this.tm.register(javaType, qName, serFactory, deserFactory);
					// put returns null only the first time a class is recorded, so repeated
					// registration does not trigger a save.
					if(this.knownClasses.put(javaType, Boolean.TRUE) == null) {
						newClassesFound = true;
					}
				} else if(defSerFactory == null) {
					QName qName = this.buildQName(javaType);

					Object serializerFactory = null;
					Object deserializerFactory = null;
					if(javaType.isEnum()) {
						serializerFactory =
							new JavaEnumSerializerFactory(
								(Class<? extends Enum<?>>)javaType,
								qName);
						deserializerFactory =
							new JavaEnumDeserializerFactory(
								(Class<? extends Enum<?>>)javaType,
								qName);
					} else if(org.apache.commons.lang.enums.Enum.class.
							isAssignableFrom(javaType)) {
						serializerFactory =
							new CommonsEnumSerializerFactory(
								(Class<?>)javaType,
								qName);
						deserializerFactory =
							new CommonsEnumDeserializerFactory(
								(Class<?>)javaType,
								qName);
					} else if(Types.isEnumClass(javaType)) {
						serializerFactory =
							new EnumSerializerFactory(
								(Class)javaType,
								qName);
						deserializerFactory =
							new EnumDeserializerFactory(
								(Class)javaType,
								qName);
					} else if(LocalizableException.class.isAssignableFrom(javaType)) {
						serializerFactory =
							new LocalizableExceptionSerializerFactory(
								(Class<? extends LocalizableException>)javaType,
								qName);
						deserializerFactory =
							new LocalizableExceptionDeserializerFactory(
								(Class<? extends LocalizableException>)javaType,
								qName);
					} else if(LocalizableSystemException.class.isAssignableFrom(javaType)) {
						serializerFactory =
							new LocalizableExceptionSerializerFactory(
								(Class<? extends LocalizableSystemException>)javaType,
								qName);
						deserializerFactory =
							new LocalizableExceptionDeserializerFactory(
								(Class<? extends LocalizableSystemException>)javaType,
								qName);
					} else {
						serializerFactory =
							new AnyTypeBeanSerializerFactory(
								javaType,
								qName);
						deserializerFactory =
							new BeanDeserializerFactory(
								(Class)javaType,
								qName);
					}
					this.tm.register(
							javaType,
							qName,
							(SerializerFactory)
								serializerFactory,
							(DeserializerFactory)
								deserializerFactory);
					if(this.knownClasses.put(javaType, Boolean.TRUE) == null) {
						newClassesFound = true;
					}
				}
			}
		} finally {
			this.tmLock.writeLock().unlock();
		}
		// Saving happens after the write lock is released because saveClasses takes the read lock;
		// a save failure is logged and audited only, and the new mappings stay in effect.
		if(newClassesFound) {
			try {
				this.saveClasses();
			} catch (Exception e) {
				TRACE_LOG.log(Level.ERROR,
			         		  "Unable to save classes to database", e);
				AUDIT_LOG.logSystemEvent(
						SystemActionKey.XML_SERIALIZER_CONFIGURATION,
						Result.FAIL,
						ReasonKey.UNEXPECTED_EXCEPTION,
						e);
			}
		}
	}

	/**
	 * Namespace and local name both come from the fully qualified class name through the Axis
	 * helpers, so the same class always maps to the same QName.
	 */
	private QName buildQName(Class<?> javaType) {
		return new QName(Namespaces.makeNamespace(javaType.getName()),
				Types.getLocalNameFromFullName(javaType.getName()));
	}

	private QName buildElementQName(Class<?> javaType) {
		return new QName(Constants.URI_DEFAULT_SOAP_ENC,
			"ArrayOf_" + Types.getLocalNameFromFullName(javaType.getName()));
	}

	@SuppressWarnings("unchecked")
	private void loadAndRegisterClasses()
	{
		// Runs as the system identity; any failure while reading the configuration yields an empty
		// list, so nothing is registered instead of the error spreading.
		final PrivilegedAction<Collection<String>> load =
				new PrivilegedAction<Collection<String>>() {
			public Collection<String> run() {
				try
				{
					Map<String, Object> data = XMLSerializerDeserializerImpl.this.configurationService.getConfiguration(
															IMSGUID.DEPLOYMENT_ID.getId(),
															XML_SECTION);
					return (Collection<String>)data.get(XML_SECTION);
				} catch (Exception e) {
					TRACE_LOG.log(Level.ERROR,
				         		  "Unable to reload classes from database", e);
					AUDIT_LOG.logSystemEvent(
							SystemActionKey.XML_SERIALIZER_CONFIGURATION,
							Result.FAIL,
							ReasonKey.UNEXPECTED_EXCEPTION,
							e);
			
					return Collections.emptyList();
				}
			}
		};

		Collection<String> coll =
				SecurityContext.doAsSystem(load);

		if(TRACE_LOG.isEnabled(Level.VERBOSE)) {
			TRACE_LOG.log(Level.VERBOSE,
					      "Loaded classes from the database: " + coll);
		}

		this.registerClassesByName(coll);
	}

	/**
	 * Writes the whole known-class list, not just the new classes, taking a snapshot of the names
	 * under the read lock.
	 */
	private void saveClasses() throws Exception
	{
		SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>()
				{
			
					public Object run() throws Exception
					{
						List<String> classes =
									new ArrayList<String>(XMLSerializerDeserializerImpl.this.knownClasses.size());
						try {
							XMLSerializerDeserializerImpl.this.tmLock.readLock().lock();
							for(Class<?> clazz : XMLSerializerDeserializerImpl.this.knownClasses.keySet()) {
								classes.add(clazz.getName());
							}
						} finally {
							XMLSerializerDeserializerImpl.this.tmLock.readLock().unlock();
						}
			
						if(TRACE_LOG.isEnabled(Level.VERBOSE)) {
							TRACE_LOG.log(Level.VERBOSE,
									      "Saving classes to the database: " + classes);
						}
			
						Map<String, Object> data = new HashMap<String, Object>(1);
						data.put(XML_SECTION, classes);
						XMLSerializerDeserializerImpl.this.configurationService.
						                        setConfiguration(
						                          IMSGUID.DEPLOYMENT_ID.getId(),
						                          data);
						return null;
					}
		});
	}

	/**
	 * Walks an object graph once, collecting the arrays and com.rsa classes it reaches through
	 * array elements, map values, collection elements and bean getters.
	 */
	private class BeanParser
	{
		private final Collection<Class<?>> classes;
		/**
		 * Visited objects are tracked with equals and hashCode, so of two equal but distinct
		 * objects only the first is walked.
		 */
		private final Set<Object> cycle = new HashSet<Object>();
	
		BeanParser()
		{
			this.classes = new HashSet<Class<?>>();
		}

		/**
		 * The visited set is cleared even when the walk throws, but the collected classes are kept
		 * and returned.
		 */
		public Collection<Class<?>> getClasses(Object bean)
		{
			try {
				this.parse(bean);
			} finally {
				this.cycle.clear();
			}
			return this.classes;
		}
		
		private void parse(Object bean)
		{
			if(bean == null) {
				return;
			}
			if(this.isCycle(bean)) {
				return;
			}
			// The object is recorded before its contents are walked; map keys are not walked, only
			// values.
			this.process(bean);
			Class<?> clazz = bean.getClass();
			if(clazz.isArray()) {
				int len = Array.getLength(bean);
				for(int i = 0; i < len; i++) {
					this.parse(Array.get(bean, i));
				}
				return;
			}
			if(Map.class.isAssignableFrom(clazz)) {
				for(Object object : ((Map<?, ?>)bean).values()) {
					this.parse(object);
				}
				return;
			}
			if(Collection.class.isAssignableFrom(clazz)) {
				for(Object object : (Collection<?>)bean) {
					this.parse(object);
				}
				return;
			}
			// Other objects are walked through their getters; a getter that fails is audited and
			// skipped, and the walk continues with the next property.
			Map<String, Method> getters = this.getPropertiesForClass(clazz);
	
			for(Map.Entry<String, Method> property : getters.entrySet()) {
				try {
					this.parse(property.getValue().invoke(bean, (Object[])null));
				} catch (IllegalArgumentException e) {
					this.auditException(clazz.getName(), property.getKey(), e);
				} catch (IllegalAccessException e) {
					this.auditException(clazz.getName(), property.getKey(), e);
				} catch (InvocationTargetException e) {
					this.auditException(clazz.getName(), property.getKey(), e);
				}
			}
		}

		/**
		 * Any array class is recorded whatever its component type; other classes are recorded only
		 * if their name starts with com.rsa.
		 */
		private void process(Object bean)
		{
			if(bean != null) {
				Class<?> myClass = bean.getClass();
				if(myClass.isArray()) {
					this.classes.add(myClass);
				} else if(myClass.getName().startsWith("com.rsa")) {
					this.classes.add(myClass);
				}
			}
		}

		private void auditException(String clazz, String property, Exception e)
		{
			AUDIT_LOG.logSystemEvent(
						SystemActionKey.XML_SERIALIZER_BEAN_PARSING,
						Result.FAIL,
						ReasonKey.UNEXPECTED_EXCEPTION,
						e,
						clazz,
						property);
		}
	
		private boolean isCycle(Object bean)
		{
			if(this.cycle.contains(bean)) {
				return true;
			}
			this.cycle.add(bean);
			return false;
		}

		/**
		 * The cache is read and filled without holding tmLock, so two threads may build the same
		 * entry, and the later put replaces the earlier one with equal content.
		 */
		private Map<String, Method> getPropertiesForClass(Class<?> clazz)
		{
			Map<String, Method> getters = classGetters.get(clazz);
			if(getters == null) {
				getters = new HashMap<String, Method>();
				// Verify it is a bean - get method and set method
				Method[] methods = clazz.getMethods();
				for(Method method : methods)
				{
					// A getter is a public no-argument method named get or is followed by an
					// uppercase letter, e.g. getName or isActive; a bare "get" fails the length
					// check.
					if(method.getParameterTypes().length == 0)
					{
						int index = 3;
						String name = method.getName();

						if(name.startsWith("get") && name.length() > 3 &&
						   Character.isUpperCase(name.charAt(3)))
                        {
							// index ok as 3
						} else if(name.startsWith("is") && name.length() > 2 &&
								Character.isUpperCase(name.charAt(2)))
                        {
							index = 2;
						} else {
							// doesn't look like a getter
							continue;
						}
						// Only getters with a matching setter count, so getClass is skipped
						// because there is no setClass.
						if(hasSetter(methods, name.substring(index), method.getReturnType())) {
							// The property name is the suffix with its first letter lowercased,
							// e.g. getName gives "name" and isActive gives "active".
							name = Character.toLowerCase(name.charAt(index)) +
								   name.substring(index + 1);
							getters.put(name, method);
						}
					}
				}
				classGetters.put(clazz, getters);
				return getters;
			}
			return getters;
		}
		
		private boolean hasSetter(Method[] methods, String name, Class<?> parameter)
		{
			String setterName = "set" + name;
			for(Method setter : methods)
			{
				if(setter.getName().equals(setterName))
				{
					Class[] params = setter.getParameterTypes();
					// The setter's single parameter must equal the getter's return type exactly,
					// so a boolean getter paired with setActive(Boolean) does not count.
					if(params.length == 1 && params[0].equals(parameter))
					{
						return true;
					}
				}
			}
			return false;
		}
	}
}
