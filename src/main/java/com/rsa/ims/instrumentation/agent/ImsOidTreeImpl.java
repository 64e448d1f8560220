/*
 * Builds an in-memory SNMP MIB tree of OIDTreeNode objects, starting at an unnamed root and
 * running down the standard iso, org, dod and internet arcs to the private enterprises arc and a
 * product subtree beneath it. The constructor calls addImsMib once. That method creates the chain
 * of ancestor nodes, keeps three of them in fields, calls the table builders, and then adds scalar
 * counters and event objects under imsNode. Each table builder adds one table node, one entry node
 * and that entry's column nodes to imsNode, so imsNode must be assigned before any builder runs.
 * The getters return the finished nodes, and the EVENT_ constants repeat OIDs that addImsMib
 * writes out as literals.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.rsa.ims.instrumentation.ImsOidTree;

/**
 * Exposes three anchors of one tree: the root, the enterprise node and the product node. Every
 * node is created inside the constructor. The getters return the stored node objects themselves,
 * so a caller that changes a returned node changes the tree that this instance holds.
 */
public class ImsOidTreeImpl implements ImsOidTree
{
   /**
    * Same string as the OID that addImsMib gives the EventLevel node, but addImsMib writes that
    * OID as a literal rather than using this constant, so a change here must also be made there.
    * The trailing .0 is the usual SNMP instance suffix for a scalar, matching the
    * setScalarNode(true) call on that node.
    */
   public final static String EVENT_LEVEL = ".1.3.6.1.4.1.2197.20.16.5.0";
   /**
    * Equals the OID of the EventMessage scalar under the EventNotificationObjects group (.16),
    * with the .0 instance suffix; keep it in step with the literal in addImsMib.
    */
   public final static String EVENT_MESSAGE = ".1.3.6.1.4.1.2197.20.16.6.0";
   /**
    * Equals the OID of the EventMessageId scalar, arc 7 under the .16 group; keep it in step with
    * the literal in addImsMib.
    */
   public final static String EVENT_MESSAGE_ID = ".1.3.6.1.4.1.2197.20.16.7.0";
   /**
    * Equals the OID of the EventCause scalar, arc 8 under the .16 group; keep it in step with the
    * literal in addImsMib.
    */
   public final static String EVENT_CAUSE = ".1.3.6.1.4.1.2197.20.16.8.0";
   /**
    * Has no .0 suffix, unlike the four constants above. It matches the EventNotification node at
    * arc .17, which gets only a MIB name and is not flagged as a scalar, group or table.
    */
   public final static String EVENT_NOTIFICATION = ".1.3.6.1.4.1.2197.20.17";
  
   /**
    * Top of the tree. Its OID string is empty and its MIB name is IMS_MIB; every other node hangs
    * below it through the .1 iso child.
    */
   private OIDTreeNode rootNode;
   /**
    * Node for the enterprise arc .1.3.6.1.4.1.2197, one level under Enterprises. It is assigned in
    * addImsMib and is the parent of imsNode.
    */
   private OIDTreeNode rsaNode;
   /**
    * Node for arc .1.3.6.1.4.1.2197.20. Every table, scalar and event node that follows is
    * attached here, directly or through the .16 group node. The table builders read this field, so
    * it has to be set before they are called.
    */
   private OIDTreeNode imsNode;

   /**
    * Builds the whole tree eagerly, so the fields are set once the constructor returns. Each new
    * instance builds its own separate set of nodes; no tree is shared between instances.
    */
   public ImsOidTreeImpl()
   {
      addImsMib();
   }
   
   /**
    * Returns the root that addImsMib created. Walking down from it reaches every node this class
    * adds.
    */
   public OIDTreeNode getRootNode()
   {
      return rootNode;
   }

   /**
    * Returns the node at .1.3.6.1.4.1.2197 set during construction.
    */
   public OIDTreeNode getRsaNode()
   {
      return rsaNode;
   }

   /**
    * Returns the node at .1.3.6.1.4.1.2197.20, the parent of all tables and scalars built here.
    */
   public OIDTreeNode getImsNode()
   {
      return imsNode;
   }

   /**
    * Runs in a fixed order. It first builds the ancestor chain and stores rootNode, rsaNode and
    * imsNode. It then calls the eleven table builders, which all read imsNode, and last adds the
    * seven scalars, the .16 event group with its four scalars, and the .17 notification node.
    * Moving any table builder call above the imsNode assignment would make it dereference a null
    * field.
    */
   private void addImsMib()
   {
      // Uses an empty OID. Every node below it gets its full dotted OID with a leading dot, and
      // each child's OID is its parent's plus one arc; for example ".1.3" sits under ".1" and
      // ".1.3.6" under ".1.3".
      rootNode = new OIDTreeNode("");
      rootNode.setMibNodeName("IMS_MIB");
      
      // Casts the result of addChild back to OIDTreeNode so the MIB-specific setters can be called
      // on it. The same cast pattern repeats for every node in this class.
      OIDTreeNode iso = (OIDTreeNode) rootNode.addChild(".1");
      iso.setMibNodeName("Iso");
      
      OIDTreeNode org = (OIDTreeNode) iso.addChild(".1.3");
      org.setMibNodeName("Org");
      
      OIDTreeNode dod = (OIDTreeNode) org.addChild(".1.3.6");
      dod.setMibNodeName("Dod");
      
      OIDTreeNode internet = (OIDTreeNode) dod.addChild(".1.3.6.1");
      internet.setMibNodeName("Internet");
      
      // Mgmt is flagged as a group node, the same flag used later on imsNode and the .16 event
      // group. Its only child here is Mib_2, which gets no objects of its own in this class.
      OIDTreeNode mgmt = (OIDTreeNode) internet.addChild(".1.3.6.1.2");
      mgmt.setMibNodeName("Mgmt");
      mgmt.setGroupNode(true);
      
      OIDTreeNode mib_2 = (OIDTreeNode) mgmt.addChild(".1.3.6.1.2.1");
      mib_2.setMibNodeName("Mib_2");
      
      // Hangs off internet, not mgmt, so .1.3.6.1.4 is a sibling branch of .1.3.6.1.2. This branch
      // is the one that leads down to enterprises and the product subtree.
      OIDTreeNode _private = (OIDTreeNode) internet.addChild(".1.3.6.1.4");
      _private.setMibNodeName("Private");
      
      OIDTreeNode enterprises = (OIDTreeNode) _private.addChild(".1.3.6.1.4.1");
      enterprises.setMibNodeName("Enterprises");
      
      // Kept in a field so getRsaNode can return it. Its OID extends enterprises by one arc,
      // .2197.
      rsaNode = (OIDTreeNode) enterprises.addChild(".1.3.6.1.4.1.2197");
      rsaNode.setMibNodeName("Rsa");
      
      // Must be assigned before the add*Table calls below, because each of them calls
      // imsNode.addChild. It is also flagged as a group node.
      imsNode = (OIDTreeNode) rsaNode.addChild(".1.3.6.1.4.1.2197.20");
      imsNode.setMibNodeName("Ims");
      imsNode.setGroupNode(true);
      
      // Add Product Table
      addProductTable();
      
      // Add Cache Table
      addCacheTable();
      
      // Add Datasource Table
      addDatasourceTable();
      
      // Add License Table
      addLicenseTable();
      
      // Add Feature Table
      addFeatureTable();
      
      // Add Strategy Table
      addStrategyTable();
      
      // Add Instance Table
      addInstanceTable();
      
      // Add Node Table
      addNodeTable();
      
      // Add Patch Table
      addPatchTable();
      
      // Add Configuration Table
      addConfigurationTable();
      
      // Add Data File Usage Table
      addDataFileUsageTable();
      
      // Active Sessions
      OIDTreeNode activeSessions = (OIDTreeNode) imsNode.addChild(".1.3.6.1.4.1.2197.20.9.0");
      // First of seven scalars at arcs .9 through .15 directly under imsNode, each with the .0
      // instance suffix. All seven share the object name ims:name=ImsGroup,noPdu=true and access
      // code 2. They alternate between syntax codes 4 and 5: ActiveSessions and the three
      // Frequency scalars take 4, and the Total, Successful and Failed count scalars take 5.
      activeSessions.setMibNodeName("ActiveSessions");
      activeSessions.setScalarNode(true);
      activeSessions.setRealSyntaxType((byte) 4);
      activeSessions.setObjectName("ims:name=ImsGroup,noPdu=true");
      activeSessions.setAccess(2);
      
      // Total Authentication
      OIDTreeNode totalAuthentications = (OIDTreeNode) imsNode.addChild(".1.3.6.1.4.1.2197.20.10.0");
      // Arc .10.0, right after ActiveSessions. It uses syntax code 5, the code shared with the
      // other count scalars at .12 and .14.
      totalAuthentications.setMibNodeName("TotalAuthentications");
      totalAuthentications.setScalarNode(true);
      totalAuthentications.setRealSyntaxType((byte) 5);
      totalAuthentications.setObjectName("ims:name=ImsGroup,noPdu=true");
      totalAuthentications.setAccess(2);
      
      // Total Authentication Frequency
      OIDTreeNode totalAuthnFrequency = (OIDTreeNode) imsNode.addChild(".1.3.6.1.4.1.2197.20.11.0");
      // Arc .11.0. It pairs with TotalAuthentications at .10 and uses syntax code 4, like the
      // other frequency scalars at .13 and .15.
      totalAuthnFrequency.setMibNodeName("TotalAuthnFrequency");
      totalAuthnFrequency.setScalarNode(true);
      totalAuthnFrequency.setRealSyntaxType((byte) 4);
      totalAuthnFrequency.setObjectName("ims:name=ImsGroup,noPdu=true");
      totalAuthnFrequency.setAccess(2);
      
      // Successful Authentications
      OIDTreeNode successfulAuthentications = (OIDTreeNode) imsNode.addChild(".1.3.6.1.4.1.2197.20.12.0");
      // Arc .12.0, syntax code 5, same group object name and access code as the other ImsGroup
      // scalars.
      successfulAuthentications.setMibNodeName("SuccessfulAuthentications");
      successfulAuthentications.setScalarNode(true);
      successfulAuthentications.setRealSyntaxType((byte) 5);
      successfulAuthentications.setObjectName("ims:name=ImsGroup,noPdu=true");
      successfulAuthentications.setAccess(2);
      
      // Successful Authentication Frequency
      OIDTreeNode successfulAuthnFrequency = (OIDTreeNode) imsNode.addChild(".1.3.6.1.4.1.2197.20.13.0");
      // Arc .13.0, the frequency partner of SuccessfulAuthentications, with syntax code 4.
      successfulAuthnFrequency.setMibNodeName("SuccessfulAuthnFrequency");
      successfulAuthnFrequency.setScalarNode(true);
      successfulAuthnFrequency.setRealSyntaxType((byte) 4);
      successfulAuthnFrequency.setObjectName("ims:name=ImsGroup,noPdu=true");
      successfulAuthnFrequency.setAccess(2);
      
      // Failed Authentications
      OIDTreeNode failedAuthentications = (OIDTreeNode) imsNode.addChild(".1.3.6.1.4.1.2197.20.14.0");
      // Arc .14.0, syntax code 5, following the same count and frequency pairing as .10/.11 and
      // .12/.13.
      failedAuthentications.setMibNodeName("FailedAuthentications");
      failedAuthentications.setScalarNode(true);
      failedAuthentications.setRealSyntaxType((byte) 5);
      failedAuthentications.setObjectName("ims:name=ImsGroup,noPdu=true");
      failedAuthentications.setAccess(2);
      
      // Failed Authentication Frequency
      OIDTreeNode failedAuthnFrequency = (OIDTreeNode) imsNode.addChild(".1.3.6.1.4.1.2197.20.15.0");
      // Arc .15.0, the last ImsGroup scalar, with syntax code 4. Arc .16 is taken next by the
      // event group.
      failedAuthnFrequency.setMibNodeName("FailedAuthnFrequency");
      failedAuthnFrequency.setScalarNode(true);
      failedAuthnFrequency.setRealSyntaxType((byte) 4);
      failedAuthnFrequency.setObjectName("ims:name=ImsGroup,noPdu=true");
      failedAuthnFrequency.setAccess(2);
      
      // Generic Event Notification Objects
      OIDTreeNode eventNotificationObjects = (OIDTreeNode) imsNode.addChild(".1.3.6.1.4.1.2197.20.16");
      eventNotificationObjects.setMibNodeName("EventNotificationObjects");
      eventNotificationObjects.setGroupNode(true);
      
      // Event Level
      OIDTreeNode eventLevel = (OIDTreeNode) eventNotificationObjects.addChild(".1.3.6.1.4.1.2197.20.16.5.0");
      // OID equals EVENT_LEVEL. The four event scalars share the object name
      // ims:name=EventNotificationObjectsGroup,noPdu=true and syntax code 1, which sets them apart
      // from the ImsGroup scalars.
      eventLevel.setMibNodeName("EventLevel");
      eventLevel.setScalarNode(true);
      eventLevel.setRealSyntaxType((byte) 1);
      eventLevel.setObjectName("ims:name=EventNotificationObjectsGroup,noPdu=true");
      eventLevel.setAccess(1);
      
      // Event Message
      OIDTreeNode eventMessage = (OIDTreeNode) eventNotificationObjects.addChild(".1.3.6.1.4.1.2197.20.16.6.0");
      // OID equals EVENT_MESSAGE, arc .6.0 under the .16 group.
      eventMessage.setMibNodeName("EventMessage");
      eventMessage.setScalarNode(true);
      eventMessage.setRealSyntaxType((byte) 1);
      eventMessage.setObjectName("ims:name=EventNotificationObjectsGroup,noPdu=true");
      eventMessage.setAccess(1);
      
      // Event Message ID
      OIDTreeNode eventMessageId = (OIDTreeNode) eventNotificationObjects.addChild(".1.3.6.1.4.1.2197.20.16.7.0");
      // OID equals EVENT_MESSAGE_ID, arc .7.0 under the .16 group.
      eventMessageId.setMibNodeName("EventMessageId");
      eventMessageId.setScalarNode(true);
      eventMessageId.setRealSyntaxType((byte) 1);
      eventMessageId.setObjectName("ims:name=EventNotificationObjectsGroup,noPdu=true");
      eventMessageId.setAccess(2);
      
      // Event Cause
      OIDTreeNode eventCause = (OIDTreeNode) eventNotificationObjects.addChild(".1.3.6.1.4.1.2197.20.16.8.0");
      // OID equals EVENT_CAUSE, arc .8.0, the last child of the event group.
      eventCause.setMibNodeName("EventCause");
      eventCause.setScalarNode(true);
      eventCause.setRealSyntaxType((byte) 1);
      eventCause.setObjectName("ims:name=EventNotificationObjectsGroup,noPdu=true");
      eventCause.setAccess(1);
      
      // Event Notification 
      OIDTreeNode eventNotification = (OIDTreeNode) imsNode.addChild(".1.3.6.1.4.1.2197.20.17");
      // OID equals EVENT_NOTIFICATION and has no .0 suffix. This node is given only a MIB name: no
      // object name, syntax or access code.
      eventNotification.setMibNodeName("EventNotification");
      
   }
 
   /**
    * Builds the product table in the layout every builder below uses: a table node at imsNode arc
    * .6, one entry node at .6.1, and columns at .6.1.1 through .6.1.7. Only the table node gets an
    * object name; the entry gets the index names, and each column gets a syntax code and access
    * code 2.
    */
   private void addProductTable()
   {
      /*
       * ProductTable
       */
      OIDTreeNode productTable = (OIDTreeNode)imsNode.addChild(".1.3.6.1.4.1.2197.20.6");
      productTable.setMibNodeName("ProductTable");
      // The object name is set on the table node only, not on the entry or columns, the same as in
      // the other table builders.
      productTable.setObjectName("ims:name=ProductTable,noPdu=true");
      productTable.setTableNode(true);
      
      /*
       * ProductEntry
       */
      OIDTreeNode productEntry = (OIDTreeNode)productTable.addChild(".1.3.6.1.4.1.2197.20.6.1");
      productEntry.setMibNodeName("ProductEntry");
      // Lists the index column by name. The name is the column's MIB name with a lowercase first
      // letter ("productName" for ProductName), and that column is also marked with
      // setIndexNode(true) below. If the column is renamed, this string must be changed to match.
      productEntry.setIndice(new String[]{ "productName" });
      
      OIDTreeNode productName = (OIDTreeNode) productEntry.addChild(".1.3.6.1.4.1.2197.20.6.1.1");
      productName.setMibNodeName("ProductName");
      productName.setTableColumnNode(true);
      productName.setRealSyntaxType((byte) 1);
      // Marks the only index column of this table, the one named in setIndice above.
      productName.setIndexNode( true);
      productName.setAccess(2);

      OIDTreeNode productVersion = (OIDTreeNode) productEntry.addChild(".1.3.6.1.4.1.2197.20.6.1.2");
      productVersion.setMibNodeName("ProductVersion");
      productVersion.setTableColumnNode(true);
      productVersion.setRealSyntaxType((byte) 1);
      productVersion.setAccess(2);

      OIDTreeNode productId = (OIDTreeNode) productEntry.addChild(".1.3.6.1.4.1.2197.20.6.1.3");
      productId.setMibNodeName("ProductId");      
      productId.setTableColumnNode(true);
      productId.setRealSyntaxType((byte) 1);
      productId.setAccess(2);

      OIDTreeNode productInstanceId = (OIDTreeNode) productEntry.addChild(".1.3.6.1.4.1.2197.20.6.1.4");
      productInstanceId.setMibNodeName("ProductInstanceId");      
      productInstanceId.setTableColumnNode(true);
      productInstanceId.setRealSyntaxType((byte) 1);
      productInstanceId.setAccess(2);

      OIDTreeNode productCode = (OIDTreeNode) productEntry.addChild(".1.3.6.1.4.1.2197.20.6.1.5");
      productCode.setMibNodeName("ProductCode");      
      productCode.setTableColumnNode(true);
      productCode.setRealSyntaxType((byte) 1);
      productCode.setAccess(2);
      
      OIDTreeNode productType = (OIDTreeNode) productEntry.addChild(".1.3.6.1.4.1.2197.20.6.1.6");
      productType.setMibNodeName("ProductType");
      productType.setTableColumnNode(true);
      // Uses syntax code 2, while every other product column uses code 1.
      productType.setRealSyntaxType((byte) 2);
      productType.setAccess(2);

      OIDTreeNode registeredOn = (OIDTreeNode) productEntry.addChild(".1.3.6.1.4.1.2197.20.6.1.7");
      registeredOn.setMibNodeName("RegisteredOn");
      registeredOn.setTableColumnNode(true);
      registeredOn.setRealSyntaxType((byte) 1);
      registeredOn.setAccess(2);
   }
   
   /**
    * Builds the cache table at imsNode arc .7, with entry .7.1 indexed by cacheName and six
    * columns .7.1.1 to .7.1.6.
    */
   private void addCacheTable()
   {
      /*
       * CacheTable
       */
      OIDTreeNode cacheTable = (OIDTreeNode)imsNode.addChild(".1.3.6.1.4.1.2197.20.7");
      cacheTable.setMibNodeName("CacheTable");
      cacheTable.setObjectName("ims:name=CacheTable,noPdu=true");
      cacheTable.setTableNode(true);
      
      /*
       * CacheEntry
       */
      OIDTreeNode cacheEntry = (OIDTreeNode)cacheTable.addChild(".1.3.6.1.4.1.2197.20.7.1");
      cacheEntry.setMibNodeName("CacheEntry");
      // Single index column, CacheName at .7.1.1, also flagged with setIndexNode.
      cacheEntry.setIndice(new String[]{ "cacheName" });
      
      OIDTreeNode cacheName = (OIDTreeNode) cacheEntry.addChild(".1.3.6.1.4.1.2197.20.7.1.1");
      cacheName.setMibNodeName("CacheName");      
      cacheName.setTableColumnNode(true);
      cacheName.setRealSyntaxType((byte) 1);
      cacheName.setIndexNode( true);
      cacheName.setAccess(2);

      OIDTreeNode cacheCapacity = (OIDTreeNode) cacheEntry.addChild(".1.3.6.1.4.1.2197.20.7.1.2");
      cacheCapacity.setMibNodeName("CacheCapacity"); 
      cacheCapacity.setTableColumnNode(true);
      // Capacity and size, at .7.1.2 and .7.1.3, both use syntax code 2.
      cacheCapacity.setRealSyntaxType((byte) 2);
      cacheCapacity.setAccess(2);

      OIDTreeNode cacheSize = (OIDTreeNode) cacheEntry.addChild(".1.3.6.1.4.1.2197.20.7.1.3");
      cacheSize.setMibNodeName("CacheSize"); 
      cacheSize.setTableColumnNode(true);
      cacheSize.setRealSyntaxType((byte) 2);
      cacheSize.setAccess(2);

      OIDTreeNode cacheHitRate = (OIDTreeNode) cacheEntry.addChild(".1.3.6.1.4.1.2197.20.7.1.4");
      cacheHitRate.setMibNodeName("CacheHitRate");      
      cacheHitRate.setTableColumnNode(true);
      // The syntax codes follow the scalar pattern: hit rate and flush frequency take code 4,
      // while flush count takes code 5, the code the count scalars use.
      cacheHitRate.setRealSyntaxType((byte) 4);
      cacheHitRate.setAccess(2);

      OIDTreeNode cacheFlushCount = (OIDTreeNode) cacheEntry.addChild(".1.3.6.1.4.1.2197.20.7.1.5");
      cacheFlushCount.setMibNodeName("CacheFlushCount");
      cacheFlushCount.setTableColumnNode(true);
      cacheFlushCount.setRealSyntaxType((byte) 5);
      cacheFlushCount.setAccess(2);
      
      OIDTreeNode cacheFlushFrequency = (OIDTreeNode) cacheEntry.addChild(".1.3.6.1.4.1.2197.20.7.1.6");
      cacheFlushFrequency.setMibNodeName("CacheFlushFrequency");
      cacheFlushFrequency.setTableColumnNode(true);
      cacheFlushFrequency.setRealSyntaxType((byte) 4);
      cacheFlushFrequency.setAccess(2);
      
   }
   
   /**
    * Builds the datasource table at imsNode arc .8, with entry .8.1 indexed by datasourceName and
    * eight columns .8.1.1 to .8.1.8.
    */
   private void addDatasourceTable()
   {
      /*
       * DatasourceTable
       */
      OIDTreeNode datasourceTable = (OIDTreeNode)imsNode.addChild(".1.3.6.1.4.1.2197.20.8");
      datasourceTable.setMibNodeName("DatasourceTable");
      datasourceTable.setObjectName("ims:name=DatasourceTable,noPdu=true");
      datasourceTable.setTableNode(true);
      
      /*
       * DatasourceEntry
       */
      OIDTreeNode datasourceEntry = (OIDTreeNode)datasourceTable.addChild(".1.3.6.1.4.1.2197.20.8.1");
      datasourceEntry.setMibNodeName("DatasourceEntry");
      // Single index, DatasourceName at .8.1.1.
      datasourceEntry.setIndice(new String[]{ "datasourceName" });
      
      OIDTreeNode datasourceName = (OIDTreeNode) datasourceEntry.addChild(".1.3.6.1.4.1.2197.20.8.1.1");
      datasourceName.setMibNodeName("DatasourceName");    
      datasourceName.setTableColumnNode(true);
      datasourceName.setRealSyntaxType((byte) 1);
      datasourceName.setIndexNode( true);
      datasourceName.setAccess(2);

      OIDTreeNode datasourceTotalRequests = (OIDTreeNode) datasourceEntry.addChild(".1.3.6.1.4.1.2197.20.8.1.2");
      datasourceTotalRequests.setMibNodeName("DatasourceTotalRequests"); 
      datasourceTotalRequests.setTableColumnNode(true);
      // TotalRequests is the only datasource column with syntax code 5. The response-time,
      // connection and failed-request columns at .8.1.3 through .8.1.8 all use code 4.
      datasourceTotalRequests.setRealSyntaxType((byte) 5);
      datasourceTotalRequests.setAccess(2);

      OIDTreeNode datasourceRequestsPerSecond = (OIDTreeNode) datasourceEntry.addChild(".1.3.6.1.4.1.2197.20.8.1.3");
      datasourceRequestsPerSecond.setMibNodeName("DatasourceRequestsPerSecond"); 
      datasourceRequestsPerSecond.setTableColumnNode(true);
      datasourceRequestsPerSecond.setRealSyntaxType((byte) 4);
      datasourceRequestsPerSecond.setAccess(2);

      OIDTreeNode datasourceMinResponseTime = (OIDTreeNode) datasourceEntry.addChild(".1.3.6.1.4.1.2197.20.8.1.4");
      datasourceMinResponseTime.setMibNodeName("DatasourceMinResponseTime"); 
      datasourceMinResponseTime.setTableColumnNode(true);
      datasourceMinResponseTime.setRealSyntaxType((byte) 4);
      datasourceMinResponseTime.setAccess(2);

      OIDTreeNode datasourceAvgResponseTime = (OIDTreeNode) datasourceEntry.addChild(".1.3.6.1.4.1.2197.20.8.1.5");
      datasourceAvgResponseTime.setMibNodeName("DatasourceAvgResponseTime"); 
      datasourceAvgResponseTime.setTableColumnNode(true);
      datasourceAvgResponseTime.setRealSyntaxType((byte) 4);
      datasourceAvgResponseTime.setAccess(2);
      
      OIDTreeNode datasourceMaxResponseTime = (OIDTreeNode) datasourceEntry.addChild(".1.3.6.1.4.1.2197.20.8.1.6");
      datasourceMaxResponseTime.setMibNodeName("DatasourceMaxResponseTime"); 
      datasourceMaxResponseTime.setTableColumnNode(true);
      datasourceMaxResponseTime.setRealSyntaxType((byte) 4);
      datasourceMaxResponseTime.setAccess(2);

      OIDTreeNode datasourceActiveConnections = (OIDTreeNode) datasourceEntry.addChild(".1.3.6.1.4.1.2197.20.8.1.7");
      datasourceActiveConnections.setMibNodeName("DatasourceActiveConnections"); 
      datasourceActiveConnections.setTableColumnNode(true);
      datasourceActiveConnections.setRealSyntaxType((byte) 4);
      datasourceActiveConnections.setAccess(2);

      OIDTreeNode datasourceFailedRequests = (OIDTreeNode) datasourceEntry.addChild(".1.3.6.1.4.1.2197.20.8.1.8");
      datasourceFailedRequests.setMibNodeName("DatasourceFailedRequests"); 
      datasourceFailedRequests.setTableColumnNode(true);
      datasourceFailedRequests.setRealSyntaxType((byte) 4);
      datasourceFailedRequests.setAccess(2);
      
   }
   
   /**
    * Builds the license table at arc .18. Arcs .9 through .17 are already taken by the scalars,
    * the event group and the notification node from addImsMib, so this table numbering jumps from
    * .8 to .18. Entry .18.1 has thirteen columns, .18.1.1 to .18.1.13.
    */
   private void addLicenseTable()
   {
      /*
       * LicenseTable
       */
      OIDTreeNode licenseTable = (OIDTreeNode)imsNode.addChild(".1.3.6.1.4.1.2197.20.18");
      licenseTable.setMibNodeName("LicenseTable");
      licenseTable.setObjectName("ims:name=LicenseTable,noPdu=true");
      licenseTable.setTableNode(true);
      
      /*
       * LicenseEntry
       */
      OIDTreeNode licenseEntry = (OIDTreeNode)licenseTable.addChild(".1.3.6.1.4.1.2197.20.18.1");
      licenseEntry.setMibNodeName("LicenseEntry");
      // Single index, LicenseId at .18.1.1. Every license column uses syntax code 1 and access
      // code 2.
      licenseEntry.setIndice(new String[]{ "licenseId" });
      
      OIDTreeNode licenseId = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.1");
      licenseId.setMibNodeName("LicenseId");   
      licenseId.setTableColumnNode(true);
      licenseId.setRealSyntaxType((byte) 1);
      licenseId.setIndexNode( true);
      licenseId.setAccess(2);

      OIDTreeNode customerName = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.2");
      customerName.setMibNodeName("CustomerName");
      customerName.setTableColumnNode(true);
      customerName.setRealSyntaxType((byte) 1);
      customerName.setAccess(2);

      OIDTreeNode licenseInstanceId = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.3");
      licenseInstanceId.setMibNodeName("LicenseInstanceId");
      licenseInstanceId.setTableColumnNode(true);
      licenseInstanceId.setRealSyntaxType((byte) 1);
      licenseInstanceId.setAccess(2);
      
      OIDTreeNode licenseCategory = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.4");
      licenseCategory.setMibNodeName("LicenseCategory");      
      licenseCategory.setTableColumnNode(true);
      licenseCategory.setRealSyntaxType((byte) 1);
      licenseCategory.setAccess(2);

      OIDTreeNode licenseCreationDate = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.5");
      licenseCreationDate.setMibNodeName("LicenseCreationDate"); 
      licenseCreationDate.setTableColumnNode(true);
      licenseCreationDate.setRealSyntaxType((byte) 1);
      licenseCreationDate.setAccess(2);

      OIDTreeNode licenseAccountId = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.6");
      licenseAccountId.setMibNodeName("LicenseAccountId");
      licenseAccountId.setTableColumnNode(true);
      licenseAccountId.setRealSyntaxType((byte) 1);
      licenseAccountId.setAccess(2);
            
      OIDTreeNode licenseDeploymentType = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.7");
      licenseDeploymentType.setMibNodeName("LicenseDeploymentType");
      licenseDeploymentType.setTableColumnNode(true);
      licenseDeploymentType.setRealSyntaxType((byte) 1);
      licenseDeploymentType.setAccess(2);

      OIDTreeNode licenseNode = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.8");
      licenseNode.setMibNodeName("LicenseNode");
      licenseNode.setTableColumnNode(true);
      licenseNode.setRealSyntaxType((byte) 1);
      licenseNode.setAccess(2);

      OIDTreeNode licenseProduct = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.9");
      licenseProduct.setMibNodeName("LicenseProduct");
      licenseProduct.setTableColumnNode(true);
      licenseProduct.setRealSyntaxType((byte) 1);
      licenseProduct.setAccess(2);

      OIDTreeNode licenseProductId = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.10");
      licenseProductId.setMibNodeName("LicenseProductId");
      licenseProductId.setTableColumnNode(true);
      licenseProductId.setRealSyntaxType((byte) 1);
      licenseProductId.setAccess(2);

      OIDTreeNode licenseProductVersion = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.11");
      licenseProductVersion.setMibNodeName("LicenseProductVersion");
      licenseProductVersion.setTableColumnNode(true);
      licenseProductVersion.setRealSyntaxType((byte) 1);
      licenseProductVersion.setAccess(2);

      OIDTreeNode licenseFileVersion = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.12");
      licenseFileVersion.setMibNodeName("LicenseFileVersion");
      licenseFileVersion.setTableColumnNode(true);
      licenseFileVersion.setRealSyntaxType((byte) 1);
      licenseFileVersion.setAccess(2);

      OIDTreeNode licenseInstallDate = (OIDTreeNode) licenseEntry.addChild(".1.3.6.1.4.1.2197.20.18.1.13");
      licenseInstallDate.setMibNodeName("LicenseInstallDate");
      licenseInstallDate.setTableColumnNode(true);
      licenseInstallDate.setRealSyntaxType((byte) 1);
      licenseInstallDate.setAccess(2);
      
   }
   
   /**
    * Builds the feature table at arc .19, with entry .19.1 and four columns.
    */
   private void addFeatureTable()
   {
      /*
       * FeatureTable
       */
      OIDTreeNode featureTable = (OIDTreeNode)imsNode.addChild(".1.3.6.1.4.1.2197.20.19");
      featureTable.setMibNodeName("FeatureTable");
      featureTable.setObjectName("ims:name=FeatureTable,noPdu=true");
      featureTable.setTableNode(true);
      
      /*
       * FeatureEntry
       */
      OIDTreeNode featureEntry = (OIDTreeNode)featureTable.addChild(".1.3.6.1.4.1.2197.20.19.1");
      featureEntry.setMibNodeName("FeatureEntry");
      // Two index names, in the same order as columns .19.1.1 (FeatureId) and .19.1.2
      // (FeatureLicenseId).
      featureEntry.setIndice(new String[]{ "featureId", "featureLicenseId" });
      
      OIDTreeNode featureId = (OIDTreeNode) featureEntry.addChild(".1.3.6.1.4.1.2197.20.19.1.1");
      featureId.setMibNodeName("FeatureId");   
      featureId.setTableColumnNode(true);
      featureId.setRealSyntaxType((byte) 1);
      featureId.setIndexNode( true);
      featureId.setAccess(2);

      OIDTreeNode featureLicenseId = (OIDTreeNode) featureEntry.addChild(".1.3.6.1.4.1.2197.20.19.1.2");
      featureLicenseId.setMibNodeName("FeatureLicenseId");
      featureLicenseId.setTableColumnNode(true);
      featureLicenseId.setRealSyntaxType((byte) 1);
      featureLicenseId.setAccess(2);

      OIDTreeNode featureName = (OIDTreeNode) featureEntry.addChild(".1.3.6.1.4.1.2197.20.19.1.3");
      featureName.setMibNodeName("FeatureName");  
      featureName.setTableColumnNode(true);
      featureName.setRealSyntaxType((byte) 1);
      featureName.setAccess(2);

      OIDTreeNode featureVersion = (OIDTreeNode) featureEntry.addChild(".1.3.6.1.4.1.2197.20.19.1.4");
      featureVersion.setMibNodeName("FeatureVersion");   
      featureVersion.setTableColumnNode(true);
      featureVersion.setRealSyntaxType((byte) 1);
      featureVersion.setAccess(2);

   }
   
   /**
    * Builds the strategy table at arc .20, with entry .20.1 and seven columns, all with syntax
    * code 1.
    */
   private void addStrategyTable()
   {
      /*
       * StrategyTable
       */
      OIDTreeNode strategyTable = (OIDTreeNode)imsNode.addChild(".1.3.6.1.4.1.2197.20.20");
      strategyTable.setMibNodeName("StrategyTable");
      strategyTable.setObjectName("ims:name=StrategyTable,noPdu=true");
      strategyTable.setTableNode(true);
      
      /*
       * StrategyEntry
       */
      OIDTreeNode strategyEntry = (OIDTreeNode)strategyTable.addChild(".1.3.6.1.4.1.2197.20.20.1");
      strategyEntry.setMibNodeName("StrategyEntry");
      // Two index names, StrategyId then ReferenceId, in the same order as columns .20.1.1 and
      // .20.1.2.
      strategyEntry.setIndice(new String[]{ "strategyId",   "referenceId" });
      
      OIDTreeNode strategyId = (OIDTreeNode) strategyEntry.addChild(".1.3.6.1.4.1.2197.20.20.1.1");
      strategyId.setMibNodeName("StrategyId");    
      strategyId.setTableColumnNode(true);
      strategyId.setRealSyntaxType((byte) 1);
      strategyId.setIndexNode( true);
      strategyId.setAccess(2);

      OIDTreeNode referenceId = (OIDTreeNode) strategyEntry.addChild(".1.3.6.1.4.1.2197.20.20.1.2");
      referenceId.setMibNodeName("ReferenceId");
      referenceId.setTableColumnNode(true);
      referenceId.setRealSyntaxType((byte) 1);
      referenceId.setAccess(2);

      OIDTreeNode strategyClassName = (OIDTreeNode) strategyEntry.addChild(".1.3.6.1.4.1.2197.20.20.1.3");
      strategyClassName.setMibNodeName("StrategyClassName");
      strategyClassName.setTableColumnNode(true);
      strategyClassName.setRealSyntaxType((byte) 1);
      strategyClassName.setAccess(2);

      OIDTreeNode strategyClassVersion = (OIDTreeNode) strategyEntry.addChild(".1.3.6.1.4.1.2197.20.20.1.4");
      strategyClassVersion.setMibNodeName("StrategyClassVersion");
      strategyClassVersion.setTableColumnNode(true);
      strategyClassVersion.setRealSyntaxType((byte) 1);
      strategyClassVersion.setAccess(2);

      OIDTreeNode strategyName = (OIDTreeNode) strategyEntry.addChild(".1.3.6.1.4.1.2197.20.20.1.5");
      strategyName.setMibNodeName("StrategyName");   
      strategyName.setTableColumnNode(true);
      strategyName.setRealSyntaxType((byte) 1);
      strategyName.setAccess(2);
      
      OIDTreeNode strategyDataKey = (OIDTreeNode) strategyEntry.addChild(".1.3.6.1.4.1.2197.20.20.1.6");
      strategyDataKey.setMibNodeName("StrategyDataKey");     
      strategyDataKey.setTableColumnNode(true);
      strategyDataKey.setRealSyntaxType((byte) 1);
      strategyDataKey.setAccess(2);

      OIDTreeNode strategyDataValue = (OIDTreeNode) strategyEntry.addChild(".1.3.6.1.4.1.2197.20.20.1.7");
      strategyDataValue.setMibNodeName("StrategyDataValue");     
      strategyDataValue.setTableColumnNode(true);
      strategyDataValue.setRealSyntaxType((byte) 1);
      strategyDataValue.setAccess(2);

   }
   
   /**
    * Builds the instance table at arc .21, with entry .21.1 indexed by instanceId and five
    * columns.
    */
   private void addInstanceTable()
   {
      /*
       * InstanceTable
       */
      OIDTreeNode instanceTable = (OIDTreeNode)imsNode.addChild(".1.3.6.1.4.1.2197.20.21");
      instanceTable.setMibNodeName("InstanceTable");
      instanceTable.setObjectName("ims:name=InstanceTable,noPdu=true");
      instanceTable.setTableNode(true);
      
      /*
       * InstanceEntry
       */
      OIDTreeNode instanceEntry = (OIDTreeNode)instanceTable.addChild(".1.3.6.1.4.1.2197.20.21.1");
      instanceEntry.setMibNodeName("InstanceEntry");
      instanceEntry.setIndice(new String[]{ "instanceId" });
      
      OIDTreeNode instanceId = (OIDTreeNode) instanceEntry.addChild(".1.3.6.1.4.1.2197.20.21.1.1");
      instanceId.setMibNodeName("InstanceId");
      instanceId.setTableColumnNode(true);
      instanceId.setRealSyntaxType((byte) 1);
      instanceId.setIndexNode( true);
      instanceId.setAccess(2);

      OIDTreeNode instanceName = (OIDTreeNode) instanceEntry.addChild(".1.3.6.1.4.1.2197.20.21.1.2");
      instanceName.setMibNodeName("InstanceName");   
      instanceName.setTableColumnNode(true);
      instanceName.setRealSyntaxType((byte) 1);
      instanceName.setAccess(2);

      OIDTreeNode instanceCpuCount = (OIDTreeNode) instanceEntry.addChild(".1.3.6.1.4.1.2197.20.21.1.3");
      instanceCpuCount.setMibNodeName("InstanceCpuCount");
      instanceCpuCount.setTableColumnNode(true);
      // InstanceCpuCount and ReplicationStatus (.21.1.5) take syntax code 2; the other instance
      // columns take code 1.
      instanceCpuCount.setRealSyntaxType((byte) 2);
      instanceCpuCount.setAccess(2);
      
      OIDTreeNode instanceDescription = (OIDTreeNode) instanceEntry.addChild(".1.3.6.1.4.1.2197.20.21.1.4");
      instanceDescription.setMibNodeName("InstanceDescription");     
      instanceDescription.setTableColumnNode(true);
      instanceDescription.setRealSyntaxType((byte) 1);
      instanceDescription.setAccess(2);

      OIDTreeNode replicationStatus = (OIDTreeNode) instanceEntry.addChild(".1.3.6.1.4.1.2197.20.21.1.5");
      replicationStatus.setMibNodeName("ReplicationStatus");   
      replicationStatus.setTableColumnNode(true);
      replicationStatus.setRealSyntaxType((byte) 2);
      replicationStatus.setAccess(2);

   }
   
   /**
    * Builds the node table at arc .22, with entry .22.1 and six columns.
    */
   private void addNodeTable()
   {
      /*
       * NodeTable
       */
      OIDTreeNode nodeTable = (OIDTreeNode)imsNode.addChild(".1.3.6.1.4.1.2197.20.22");
      nodeTable.setMibNodeName("NodeTable");
      nodeTable.setObjectName("ims:name=NodeTable,noPdu=true");
      nodeTable.setTableNode(true);
      
      /*
       * NodeEntry
       */
      OIDTreeNode nodeEntry = (OIDTreeNode)nodeTable.addChild(".1.3.6.1.4.1.2197.20.22.1");
      nodeEntry.setMibNodeName("NodeEntry");
      // The index is NodeName (.22.1.2) then NodeAddress (.22.1.4), so column 1, NodeInstanceId,
      // is not part of the index and the index columns are not adjacent. Both named columns call
      // setIndexNode(true).
      nodeEntry.setIndice(new String[]{ "nodeName",  "nodeAddress" });

      OIDTreeNode nodeInstanceId = (OIDTreeNode) nodeEntry.addChild(".1.3.6.1.4.1.2197.20.22.1.1");
      nodeInstanceId.setMibNodeName("NodeInstanceId");
      nodeInstanceId.setTableColumnNode(true);
      nodeInstanceId.setRealSyntaxType((byte) 1);
      nodeInstanceId.setAccess(2);

      OIDTreeNode nodeName = (OIDTreeNode) nodeEntry.addChild(".1.3.6.1.4.1.2197.20.22.1.2");
      nodeName.setMibNodeName("NodeName");   
      nodeName.setTableColumnNode(true);
      nodeName.setRealSyntaxType((byte) 1);
      nodeName.setIndexNode( true);
      nodeName.setAccess(2);

      OIDTreeNode nodeHostName = (OIDTreeNode) nodeEntry.addChild(".1.3.6.1.4.1.2197.20.22.1.3");
      nodeHostName.setMibNodeName("NodeHostName");
      nodeHostName.setTableColumnNode(true);
      nodeHostName.setRealSyntaxType((byte) 1);
      nodeHostName.setAccess(2);

      OIDTreeNode nodeAddress = (OIDTreeNode) nodeEntry.addChild(".1.3.6.1.4.1.2197.20.22.1.4");
      nodeAddress.setMibNodeName("NodeAddress");  
      nodeAddress.setTableColumnNode(true);
      nodeAddress.setRealSyntaxType((byte) 1);
      nodeAddress.setIndexNode( true);
      nodeAddress.setAccess(2);

      OIDTreeNode nodeLastUpdatedOn = (OIDTreeNode) nodeEntry.addChild(".1.3.6.1.4.1.2197.20.22.1.5");
      nodeLastUpdatedOn.setMibNodeName("NodeLastUpdatedOn");    
      nodeLastUpdatedOn.setTableColumnNode(true);
      nodeLastUpdatedOn.setRealSyntaxType((byte) 1);
      nodeLastUpdatedOn.setAccess(2);

      OIDTreeNode nodeActivationTime = (OIDTreeNode) nodeEntry.addChild(".1.3.6.1.4.1.2197.20.22.1.6");
      nodeActivationTime.setMibNodeName("NodeActivationTime");     
      nodeActivationTime.setTableColumnNode(true);
      nodeActivationTime.setRealSyntaxType((byte) 1);
      nodeActivationTime.setAccess(2);
      
   }
   
   /**
    * Builds the patch table at arc .23, with entry .23.1 and three columns.
    */
   private void addPatchTable()
   {
      /*
       * PatchTable
       */
      OIDTreeNode patchTable = (OIDTreeNode)imsNode.addChild(".1.3.6.1.4.1.2197.20.23");
      patchTable.setMibNodeName("PatchTable");
      patchTable.setObjectName("ims:name=PatchTable,noPdu=true");
      patchTable.setTableNode(true);
      
      /*
       * PatchEntry
       */
      OIDTreeNode patchEntry = (OIDTreeNode)patchTable.addChild(".1.3.6.1.4.1.2197.20.23.1");
      patchEntry.setMibNodeName("PatchEntry");
      // Two-part index of PatchProductId (.23.1.1) and PatchName (.23.1.2), both flagged as index
      // nodes. AppliedOn is the only column outside the index.
      patchEntry.setIndice(new String[]{ "patchProductId",   "patchName" });
      
      OIDTreeNode patchProductId = (OIDTreeNode) patchEntry.addChild(".1.3.6.1.4.1.2197.20.23.1.1");
      patchProductId.setMibNodeName("PatchProductId");     
      patchProductId.setTableColumnNode(true);
      patchProductId.setRealSyntaxType((byte) 1);
      patchProductId.setIndexNode( true);
      patchProductId.setAccess(2);

      OIDTreeNode patchName = (OIDTreeNode) patchEntry.addChild(".1.3.6.1.4.1.2197.20.23.1.2");
      patchName.setMibNodeName("PatchName");  
      patchName.setTableColumnNode(true);
      patchName.setRealSyntaxType((byte) 1);
      patchName.setIndexNode( true);
      patchName.setAccess(2);

      OIDTreeNode appliedOn = (OIDTreeNode) patchEntry.addChild(".1.3.6.1.4.1.2197.20.23.1.3");
      appliedOn.setMibNodeName("AppliedOn");      
      appliedOn.setTableColumnNode(true);
      appliedOn.setRealSyntaxType((byte) 1);
      appliedOn.setAccess(2);
   }
   
   /**
    * Builds the configuration table at arc .24. Entry .24.1 has two columns: ConfigName, which is
    * the index, and ConfigValue.
    */
   private void addConfigurationTable()
   {
      /*
       * ConfigurationTable
       */
      OIDTreeNode configurationTable = (OIDTreeNode)imsNode.addChild(".1.3.6.1.4.1.2197.20.24");
      configurationTable.setMibNodeName("ConfigurationTable");
      configurationTable.setObjectName("ims:name=ConfigurationTable,noPdu=true");
      configurationTable.setTableNode(true);
      
      /*
       * ConfigurationEntry
       */
      OIDTreeNode configurationEntry = (OIDTreeNode)configurationTable.addChild(".1.3.6.1.4.1.2197.20.24.1");
      configurationEntry.setMibNodeName("ConfigurationEntry");
      configurationEntry.setIndice(new String[]{ "configName" });

      OIDTreeNode configName = (OIDTreeNode) configurationEntry.addChild(".1.3.6.1.4.1.2197.20.24.1.1");
      configName.setMibNodeName("ConfigName");   
      configName.setTableColumnNode(true);
      configName.setRealSyntaxType((byte) 1);
      configName.setIndexNode( true);
      configName.setAccess(2);

      OIDTreeNode configValue = (OIDTreeNode) configurationEntry.addChild(".1.3.6.1.4.1.2197.20.24.1.2");
      configValue.setMibNodeName("ConfigValue");     
      configValue.setTableColumnNode(true);
      configValue.setRealSyntaxType((byte) 1);
      configValue.setAccess(2);
      
   }
   
   /**
    * Builds the data file usage table at arc .25, the last table arc used under imsNode. Entry
    * .25.1 has five columns, all with syntax code 1.
    */
   private void addDataFileUsageTable()
   {
      /*
       * DataFileUsageTable
       */
      OIDTreeNode dataFileUsageTable = (OIDTreeNode)imsNode.addChild(".1.3.6.1.4.1.2197.20.25");
      dataFileUsageTable.setMibNodeName("DataFileUsageTable");
      dataFileUsageTable.setObjectName("ims:name=DataFileUsageTable,noPdu=true");
      dataFileUsageTable.setTableNode(true);
      
      /*
       * DataFileUsageEntry
       */
      OIDTreeNode dataFileUsageEntry = (OIDTreeNode)dataFileUsageTable.addChild(".1.3.6.1.4.1.2197.20.25.1");
      dataFileUsageEntry.setMibNodeName("DataFileUsageEntry");
      // The index is DataFileName (.25.1.2) then DataFileLocation (.25.1.3), and both call
      // setIndexNode. Column 1, DataFileId, stays outside the index.
      dataFileUsageEntry.setIndice(new String[]{ "dataFileName",   "dataFileLocation" });

      OIDTreeNode dataFileId = (OIDTreeNode) dataFileUsageEntry.addChild(".1.3.6.1.4.1.2197.20.25.1.1");
      dataFileId.setMibNodeName("DataFileId");  
      dataFileId.setTableColumnNode(true);
      dataFileId.setRealSyntaxType((byte) 1);
      dataFileId.setAccess(2);
      
      OIDTreeNode dataFileName = (OIDTreeNode) dataFileUsageEntry.addChild(".1.3.6.1.4.1.2197.20.25.1.2");
      dataFileName.setMibNodeName("DataFileName");  
      dataFileName.setTableColumnNode(true);
      dataFileName.setRealSyntaxType((byte) 1);
      dataFileName.setIndexNode( true);
      dataFileName.setAccess(2);

      OIDTreeNode dataFileLocation = (OIDTreeNode) dataFileUsageEntry.addChild(".1.3.6.1.4.1.2197.20.25.1.3");
      dataFileLocation.setMibNodeName("DataFileLocation");      
      dataFileLocation.setTableColumnNode(true);
      dataFileLocation.setRealSyntaxType((byte) 1);
      dataFileLocation.setIndexNode( true);
      dataFileLocation.setAccess(2);

      // UsedSpace and MaxSpace use syntax code 1, the same code as the name and location columns,
      // not the numeric-looking codes 2, 4 or 5 used elsewhere.
      OIDTreeNode usedSpace = (OIDTreeNode) dataFileUsageEntry.addChild(".1.3.6.1.4.1.2197.20.25.1.4");
      usedSpace.setMibNodeName("UsedSpace");     
      usedSpace.setTableColumnNode(true);
      usedSpace.setRealSyntaxType((byte) 1);
      usedSpace.setAccess(2);

      OIDTreeNode maxSpace = (OIDTreeNode) dataFileUsageEntry.addChild(".1.3.6.1.4.1.2197.20.25.1.5");
      maxSpace.setMibNodeName("MaxSpace");     
      maxSpace.setTableColumnNode(true);
      maxSpace.setRealSyntaxType((byte) 1);
      maxSpace.setAccess(2);

   }
   
}
