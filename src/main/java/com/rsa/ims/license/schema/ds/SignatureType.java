/*
 * Wraps one DOM element as a typed view of an XML signature, with an optional Id attribute and
 * four kinds of child element: SignedInfo, SignatureValue, KeyInfo and Object. Each group of
 * members talks to the DOM through the inherited Dom helpers. The Id members pass kind 0 with no
 * namespace. The child members pass kind 1 with strings[0] as namespace and a local name from the
 * same table. To iterate a group, get a starting cursor, read it with getValueOf…, and move with
 * getAdvanced… until it is null. adjustPrefix walks the attribute and then each child kind,
 * handing every child to its own wrapper so the fix-up reaches the whole subtree.
 */
package com.rsa.ims.license.schema.ds;

public class SignatureType extends com.altova.xml.Node
{

	// Copy constructor
	public SignatureType( com.rsa.ims.license.schema.ds.SignatureType node )
	{
		super( node );
	}

	public SignatureType( org.w3c.dom.Node impl )
	{
		super( impl );
	}

	public SignatureType( org.w3c.dom.Document doc )
	{
		super( doc );
	}

	public SignatureType( com.altova.xml.Document doc, String namespaceURI, String prefix, String localName )
	{
		super( doc, namespaceURI, prefix, localName );
	}

 

	public void adjustPrefix( )
	{

		// The attribute is adjusted with false and the child elements with true. Each loop ends
		// when getDomNextChild returns null.
		for ( org.w3c.dom.Node DOMNode = getDomFirstChild( 0, null, strings[5] ); DOMNode != null; DOMNode = getDomNextChild( 0, null, strings[5], DOMNode ) )
			internalAdjustPrefix( DOMNode, false );

		// Each SignedInfo element first gets its own prefix adjusted, and then a SignedInfoType
		// wrapper on the same node recurses into its descendants.
		for ( org.w3c.dom.Node DOMNode = getDomFirstChild( 1, strings[0], strings[2] ); DOMNode != null; DOMNode = getDomNextChild( 1, strings[0], strings[2], DOMNode ) ) {

			internalAdjustPrefix( DOMNode, true );

			( new com.rsa.ims.license.schema.ds.SignedInfoType( DOMNode ) ).adjustPrefix( );
		}

		// Same two steps for SignatureValue elements, which only go on to adjust their Id
		// attribute.
		for ( org.w3c.dom.Node DOMNode = getDomFirstChild( 1, strings[0], strings[6] ); DOMNode != null; DOMNode = getDomNextChild( 1, strings[0], strings[6], DOMNode ) ) {

			internalAdjustPrefix( DOMNode, true );

			( new com.rsa.ims.license.schema.ds.SignatureValueType( DOMNode ) ).adjustPrefix( );
		}

		// Same two steps for KeyInfo elements, delegated to KeyInfoType.
		for ( org.w3c.dom.Node DOMNode = getDomFirstChild( 1, strings[0], strings[4] ); DOMNode != null; DOMNode = getDomNextChild( 1, strings[0], strings[4], DOMNode ) ) {

			internalAdjustPrefix( DOMNode, true );

			( new com.rsa.ims.license.schema.ds.KeyInfoType( DOMNode ) ).adjustPrefix( );
		}

		// Object is the only group with no upper bound, so this loop may visit many elements.
		for ( org.w3c.dom.Node DOMNode = getDomFirstChild( 1, strings[0], strings[1] ); DOMNode != null; DOMNode = getDomNextChild( 1, strings[0], strings[1], DOMNode ) ) {

			internalAdjustPrefix( DOMNode, true );

			( new com.rsa.ims.license.schema.ds.ObjectType( DOMNode ) ).adjustPrefix( );
		}

	}

	// IdAttribute minCount == 0 and maxCount == 1
	static public int getIdMinCount( )
	{
		return 0;
	}

	static public int getIdMaxCount( )
	{
		return 1;
	}

	public int getIdCount( )
	{
		// Counts matches of the attribute name strings[5] on this element.
		return getDomChildCount( 0, null, strings[5] );
	}

	public boolean hasId( )
	{
		return hasDomChild( 0, null, strings[5] );
	}

	public com.altova.types.SchemaID newId( )
	{
		// The returned SchemaID is not attached to any node, and passing it unset to addId adds
		// nothing because of the isNull check there.
		return new com.altova.types.SchemaID( );
	}

	public com.altova.types.SchemaID getIdAt( int index )
	{
		return new com.altova.types.SchemaID( getDomNodeValue( toDomNode( getDomChildAt( 0, null, strings[5], index ) ) ) );
	}

	public org.w3c.dom.Node getStartingIdCursor( )
	{
		return getDomFirstChild( 0, null, strings[5] );
	}

	public org.w3c.dom.Node getAdvancedIdCursor( org.w3c.dom.Node cursor )
	{
		return getDomNextChild( 0, null, strings[5], cursor );
	}

	public com.altova.types.SchemaID getValueOfIdCursor( org.w3c.dom.Node cursor )
	{
		// A cursor becomes null once getAdvancedIdCursor passes the last match, so call this only
		// while the cursor is non-null; otherwise an XmlException carrying strings[3] is thrown.
		if ( cursor == null )
			throw new com.altova.xml.XmlException( strings[3] );
		return new com.altova.types.SchemaID( getDomNodeValue( toDomNode( cursor ) ) );
	}

	public com.altova.types.SchemaID getId( )
	{
		return getIdAt( 0 );
	}

	public void removeId( int index )
	{
		removeDomChildAt( 0, null, strings[5], index );
	}

	public void removeAllId( )
	{
		// Always removes index 0 and then rechecks, so the loop ends exactly when no entry is
		// left; removing by a rising index would skip entries as later ones shift down.
		while ( hasId( ) )
			removeId( 0 );
	}

	public void addId( com.altova.types.SchemaID newValue )
	{
		// A null SchemaID is skipped silently, unlike in insertId and replaceId, which call
		// toString on whatever they get.
		if ( !newValue.isNull( ) ) {
			appendDomChild( 0, null, strings[5], newValue.toString( ) );
		}
	}

	public void addId( String newValue )
	{
		addId( new com.altova.types.SchemaID( newValue ) );
	}

	public void insertId( com.altova.types.SchemaID newValue, int index )
	{
		insertDomChildAt( 0, null, strings[5], index, newValue.toString( ) );
	}

	public void insertId( String newValue, int index )
	{
		insertId( new com.altova.types.SchemaID( newValue ), index );
	}

	public void replaceId( com.altova.types.SchemaID newValue, int index )
	{
		replaceDomChildAt( 0, null, strings[5], index, newValue.toString( ) );
	}

	public void replaceId( String newValue, int index )
	{
		replaceId( new com.altova.types.SchemaID( newValue ), index );
	}

	// SignedInfo minCount == 1 and maxCount == 1
	static public int getSignedInfoMinCount( )
	{
		// These statics only report the schema bounds. None of the add or insert methods here
		// checks them, so a second SignedInfo can be appended.
		return 1;
	}

	static public int getSignedInfoMaxCount( )
	{
		return 1;
	}

	public int getSignedInfoCount( )
	{
		return getDomChildCount( 1, strings[0], strings[2] );
	}

	public boolean hasSignedInfo( )
	{
		return hasDomChild( 1, strings[0], strings[2] );
	}

	public com.rsa.ims.license.schema.ds.SignedInfoType newSignedInfo( )
	{
		// The element is created in this node's owner document but is not attached anywhere. Pass
		// it to addSignedInfo, insertSignedInfo or replaceSignedInfo to place it under this node.
		return new com.rsa.ims.license.schema.ds.SignedInfoType( domNode.getOwnerDocument( ).createElementNS( strings[0], strings[2] ) );
	}

	public com.rsa.ims.license.schema.ds.SignedInfoType getSignedInfoAt( int index )
	{
		return new com.rsa.ims.license.schema.ds.SignedInfoType( toDomNode( getDomChildAt( 1, strings[0], strings[2], index ) ) );
	}

	public org.w3c.dom.Node getStartingSignedInfoCursor( )
	{
		return getDomFirstChild( 1, strings[0], strings[2] );
	}

	public org.w3c.dom.Node getAdvancedSignedInfoCursor( org.w3c.dom.Node cursor )
	{
		return getDomNextChild( 1, strings[0], strings[2], cursor );
	}

	public com.rsa.ims.license.schema.ds.SignedInfoType getValueOfSignedInfoCursor( org.w3c.dom.Node cursor )
	{
		if ( cursor == null )
			throw new com.altova.xml.XmlException( strings[3] );
		return new com.rsa.ims.license.schema.ds.SignedInfoType( toDomNode( cursor ) );
	}

	public com.rsa.ims.license.schema.ds.SignedInfoType getSignedInfo( )
	{
		// Shortcut for index 0, the only position the schema allows.
		return getSignedInfoAt( 0 );
	}

	public void removeSignedInfo( int index )
	{
		removeDomChildAt( 1, strings[0], strings[2], index );
	}

	public void removeAllSignedInfo( )
	{
		while ( hasSignedInfo( ) )
			removeSignedInfo( 0 );
	}

	public void addSignedInfo( com.rsa.ims.license.schema.ds.SignedInfoType newValue )
	{
		// Appends the wrapped element under the SignedInfo name in the strings[0] namespace.
		appendDomElement( strings[0], strings[2], newValue );
	}

	public void insertSignedInfo( com.rsa.ims.license.schema.ds.SignedInfoType newValue, int index )
	{
		insertDomElementAt( strings[0], strings[2], index, newValue );
	}

	public void replaceSignedInfo( com.rsa.ims.license.schema.ds.SignedInfoType newValue, int index )
	{
		replaceDomElementAt( strings[0], strings[2], index, newValue );
	}

	// SignatureValue minCount == 1 and maxCount == 1
	static public int getSignatureValueMinCount( )
	{
		return 1;
	}

	static public int getSignatureValueMaxCount( )
	{
		return 1;
	}

	public int getSignatureValueCount( )
	{
		return getDomChildCount( 1, strings[0], strings[6] );
	}

	public boolean hasSignatureValue( )
	{
		return hasDomChild( 1, strings[0], strings[6] );
	}

	public com.rsa.ims.license.schema.ds.SignatureValueType newSignatureValue( )
	{
		// Like newSignedInfo, the element stays detached until it is added.
		return new com.rsa.ims.license.schema.ds.SignatureValueType( domNode.getOwnerDocument( ).createElementNS( strings[0], strings[6] ) );
	}

	public com.rsa.ims.license.schema.ds.SignatureValueType getSignatureValueAt( int index )
	{
		return new com.rsa.ims.license.schema.ds.SignatureValueType( toDomNode( getDomChildAt( 1, strings[0], strings[6], index ) ) );
	}

	public org.w3c.dom.Node getStartingSignatureValueCursor( )
	{
		return getDomFirstChild( 1, strings[0], strings[6] );
	}

	public org.w3c.dom.Node getAdvancedSignatureValueCursor( org.w3c.dom.Node cursor )
	{
		return getDomNextChild( 1, strings[0], strings[6], cursor );
	}

	public com.rsa.ims.license.schema.ds.SignatureValueType getValueOfSignatureValueCursor( org.w3c.dom.Node cursor )
	{
		if ( cursor == null )
			throw new com.altova.xml.XmlException( strings[3] );
		return new com.rsa.ims.license.schema.ds.SignatureValueType( toDomNode( cursor ) );
	}

	public com.rsa.ims.license.schema.ds.SignatureValueType getSignatureValue( )
	{
		return getSignatureValueAt( 0 );
	}

	public void removeSignatureValue( int index )
	{
		removeDomChildAt( 1, strings[0], strings[6], index );
	}

	public void removeAllSignatureValue( )
	{
		while ( hasSignatureValue( ) )
			removeSignatureValue( 0 );
	}

	public void addSignatureValue( com.rsa.ims.license.schema.ds.SignatureValueType newValue )
	{
		appendDomElement( strings[0], strings[6], newValue );
	}

	public void insertSignatureValue( com.rsa.ims.license.schema.ds.SignatureValueType newValue, int index )
	{
		insertDomElementAt( strings[0], strings[6], index, newValue );
	}

	public void replaceSignatureValue( com.rsa.ims.license.schema.ds.SignatureValueType newValue, int index )
	{
		replaceDomElementAt( strings[0], strings[6], index, newValue );
	}

	// KeyInfo minCount == 0 and maxCount == 1
	static public int getKeyInfoMinCount( )
	{
		// KeyInfo may be absent, so call hasKeyInfo before getKeyInfo.
		return 0;
	}

	static public int getKeyInfoMaxCount( )
	{
		return 1;
	}

	public int getKeyInfoCount( )
	{
		return getDomChildCount( 1, strings[0], strings[4] );
	}

	public boolean hasKeyInfo( )
	{
		return hasDomChild( 1, strings[0], strings[4] );
	}

	public com.rsa.ims.license.schema.ds.KeyInfoType newKeyInfo( )
	{
		return new com.rsa.ims.license.schema.ds.KeyInfoType( domNode.getOwnerDocument( ).createElementNS( strings[0], strings[4] ) );
	}

	public com.rsa.ims.license.schema.ds.KeyInfoType getKeyInfoAt( int index )
	{
		return new com.rsa.ims.license.schema.ds.KeyInfoType( toDomNode( getDomChildAt( 1, strings[0], strings[4], index ) ) );
	}

	public org.w3c.dom.Node getStartingKeyInfoCursor( )
	{
		return getDomFirstChild( 1, strings[0], strings[4] );
	}

	public org.w3c.dom.Node getAdvancedKeyInfoCursor( org.w3c.dom.Node cursor )
	{
		return getDomNextChild( 1, strings[0], strings[4], cursor );
	}

	public com.rsa.ims.license.schema.ds.KeyInfoType getValueOfKeyInfoCursor( org.w3c.dom.Node cursor )
	{
		if ( cursor == null )
			throw new com.altova.xml.XmlException( strings[3] );
		return new com.rsa.ims.license.schema.ds.KeyInfoType( toDomNode( cursor ) );
	}

	public com.rsa.ims.license.schema.ds.KeyInfoType getKeyInfo( )
	{
		return getKeyInfoAt( 0 );
	}

	public void removeKeyInfo( int index )
	{
		removeDomChildAt( 1, strings[0], strings[4], index );
	}

	public void removeAllKeyInfo( )
	{
		while ( hasKeyInfo( ) )
			removeKeyInfo( 0 );
	}

	public void addKeyInfo( com.rsa.ims.license.schema.ds.KeyInfoType newValue )
	{
		appendDomElement( strings[0], strings[4], newValue );
	}

	public void insertKeyInfo( com.rsa.ims.license.schema.ds.KeyInfoType newValue, int index )
	{
		insertDomElementAt( strings[0], strings[4], index, newValue );
	}

	public void replaceKeyInfo( com.rsa.ims.license.schema.ds.KeyInfoType newValue, int index )
	{
		replaceDomElementAt( strings[0], strings[4], index, newValue );
	}

	// Object minCount == 0 and maxCount == unbounded
	static public int getObjectMinCount( )
	{
		return 0;
	}

	static public int getObjectMaxCount( )
	{
		// Integer.MAX_VALUE stands for the unbounded maximum.
		return Integer.MAX_VALUE;
	}

	public int getObjectCount( )
	{
		return getDomChildCount( 1, strings[0], strings[1] );
	}

	public boolean hasObject( )
	{
		return hasDomChild( 1, strings[0], strings[1] );
	}

	public com.rsa.ims.license.schema.ds.ObjectType newObject( )
	{
		return new com.rsa.ims.license.schema.ds.ObjectType( domNode.getOwnerDocument( ).createElementNS( strings[0], strings[1] ) );
	}

	public com.rsa.ims.license.schema.ds.ObjectType getObjectAt( int index )
	{
		return new com.rsa.ims.license.schema.ds.ObjectType( toDomNode( getDomChildAt( 1, strings[0], strings[1], index ) ) );
	}

	public org.w3c.dom.Node getStartingObjectCursor( )
	{
		return getDomFirstChild( 1, strings[0], strings[1] );
	}

	public org.w3c.dom.Node getAdvancedObjectCursor( org.w3c.dom.Node cursor )
	{
		return getDomNextChild( 1, strings[0], strings[1], cursor );
	}

	public com.rsa.ims.license.schema.ds.ObjectType getValueOfObjectCursor( org.w3c.dom.Node cursor )
	{
		if ( cursor == null )
			throw new com.altova.xml.XmlException( strings[3] );
		return new com.rsa.ims.license.schema.ds.ObjectType( toDomNode( cursor ) );
	}

	public com.rsa.ims.license.schema.ds.ObjectType getObject( )
	{
		// Returns only the first Object; use the cursor or getObjectAt to reach the others.
		return getObjectAt( 0 );
	}

	public void removeObject( int index )
	{
		removeDomChildAt( 1, strings[0], strings[1], index );
	}

	public void removeAllObject( )
	{
		// Same remove-at-zero loop as removeAllId, clearing every Object child.
		while ( hasObject( ) )
			removeObject( 0 );
	}

	public void addObject( com.rsa.ims.license.schema.ds.ObjectType newValue )
	{
		appendDomElement( strings[0], strings[1], newValue );
	}

	public void insertObject( com.rsa.ims.license.schema.ds.ObjectType newValue, int index )
	{
		insertDomElementAt( strings[0], strings[1], index, newValue );
	}

	public void replaceObject( com.rsa.ims.license.schema.ds.ObjectType newValue, int index )
	{
		replaceDomElementAt( strings[0], strings[1], index, newValue );
	}

	// Returns the node unchanged
	private org.w3c.dom.Node toDomNode( org.w3c.dom.Node node )
	{
		return node;
	}

	/**
	 * Built once at class load, each entry passing through toChars and then toText. The indexes in
	 * use are: 0 for the namespace of child elements, 1 for Object, 2 for SignedInfo, 3 for the
	 * cursor error message, 4 for KeyInfo, 5 for Id and 6 for SignatureValue. Reordering the
	 * entries would rename elements.
	 */
	private static String[] strings = { toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ), toText( toChars( "" ) ) };

	// Texts shorter than two characters get an extra XOR on the first character
	private static char[] toChars( String text )
	{
		// toCharArray returns a fresh array, so the changes made here and in toText never touch
		// the literal.
		char[] result = text.toCharArray( );
		if ( result.length < 2 )
			result[0] ^= '-';
		return result;
	}

	// XORs each character with a key cycling through five values
	private static String toText( char[] chars )
	{
		// The loop writes back into the array it receives, so the array from toChars is consumed
		// in place.
		int count = chars.length;
		char[] text = chars;
		for ( int i = 0; i < count; i++ ) {
			int k;
			// The key is picked by position modulo 5. For example, i = 7 gives 7 % 5 = 2, so k =
			// 33, and i = 4 falls to the default, k = 45. XOR with the same key twice restores a
			// character, so running toText on its own output returns the input.
			switch ( i % 5 ) {
				case 0 :
					k = 5;
					break;

				case 1 :
					k = 108;
					break;

				case 2 :
					k = 33;
					break;

				case 3 :
					k = 42;
					break;

				default :
					k = 45;
					break;
			}
			text[i] ^= k;
		}
		String retval = new String( text );
		// Interning makes equal entries share one String instance.
		return retval.intern( );
	}

	static final private long serialVersionUID = 4734027557127896063L;
}
