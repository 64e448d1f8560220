/*
 * Wraps a DOM element whose text content holds base64 binary data, with one optional Id attribute.
 * getValue parses the element's own text, and setValue writes a schema value back as text.
 * strings[0] names the attribute used by every Id member and by adjustPrefix, and strings[1] is
 * the message thrown for a null cursor. The Id members follow the same index and cursor pattern as
 * in SignatureType.
 */
package com.rsa.ims.license.schema.ds;

public class SignatureValueType extends com.altova.xml.Node
{

	// Copy constructor
	public SignatureValueType( com.rsa.ims.license.schema.ds.SignatureValueType node )
	{
		super( node );
	}

	public SignatureValueType( org.w3c.dom.Node impl )
	{
		super( impl );
	}

	public SignatureValueType( org.w3c.dom.Document doc )
	{
		super( doc );
	}

	public SignatureValueType( com.altova.xml.Document doc, String namespaceURI, String prefix, String localName )
	{
		super( doc, namespaceURI, prefix, localName );
	}

	// Value accessor
	public com.altova.types.SchemaBase64Binary getValue( )
	{
		// Reads the text of this element itself, not of a child, and parses it as
		// SchemaBase64Binary.
		return new com.altova.types.SchemaBase64Binary( getDomNodeValue( toDomNode( domNode ) ) );
	}

	public void setValue( com.altova.types.SchemaType value )
	{
		// Accepts any SchemaType and stores its toString form. This method does not check that the
		// text is base64.
		setDomNodeValue( domNode, value.toString( ) );
	}

	public void assignValue( com.altova.types.SchemaType value )
	{
		// Delegates to setValue.
		setValue( value );
	}

	public void adjustPrefix( )
	{

		// Only the Id attribute is adjusted, because this element has no typed child elements.
		for ( org.w3c.dom.Node DOMNode = getDomFirstChild( 0, null, strings[0] ); DOMNode != null; DOMNode = getDomNextChild( 0, null, strings[0], DOMNode ) )
			internalAdjustPrefix( DOMNode, false );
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
		return getDomChildCount( 0, null, strings[0] );
	}

	public boolean hasId( )
	{
		return hasDomChild( 0, null, strings[0] );
	}

	public com.altova.types.SchemaID newId( )
	{
		return new com.altova.types.SchemaID( );
	}

	public com.altova.types.SchemaID getIdAt( int index )
	{
		return new com.altova.types.SchemaID( getDomNodeValue( toDomNode( getDomChildAt( 0, null, strings[0], index ) ) ) );
	}

	public org.w3c.dom.Node getStartingIdCursor( )
	{
		return getDomFirstChild( 0, null, strings[0] );
	}

	public org.w3c.dom.Node getAdvancedIdCursor( org.w3c.dom.Node cursor )
	{
		return getDomNextChild( 0, null, strings[0], cursor );
	}

	public com.altova.types.SchemaID getValueOfIdCursor( org.w3c.dom.Node cursor )
	{
		if ( cursor == null )
			throw new com.altova.xml.XmlException( strings[1] );
		return new com.altova.types.SchemaID( getDomNodeValue( toDomNode( cursor ) ) );
	}

	public com.altova.types.SchemaID getId( )
	{
		return getIdAt( 0 );
	}

	public void removeId( int index )
	{
		removeDomChildAt( 0, null, strings[0], index );
	}

	public void removeAllId( )
	{
		while ( hasId( ) )
			removeId( 0 );
	}

	public void addId( com.altova.types.SchemaID newValue )
	{
		// An unset SchemaID, as from newId, is skipped without changing the node.
		if ( !newValue.isNull( ) ) {
			appendDomChild( 0, null, strings[0], newValue.toString( ) );
		}
	}

	public void addId( String newValue )
	{
		addId( new com.altova.types.SchemaID( newValue ) );
	}

	public void insertId( com.altova.types.SchemaID newValue, int index )
	{
		insertDomChildAt( 0, null, strings[0], index, newValue.toString( ) );
	}

	public void insertId( String newValue, int index )
	{
		insertId( new com.altova.types.SchemaID( newValue ), index );
	}

	public void replaceId( com.altova.types.SchemaID newValue, int index )
	{
		replaceDomChildAt( 0, null, strings[0], index, newValue.toString( ) );
	}

	public void replaceId( String newValue, int index )
	{
		replaceId( new com.altova.types.SchemaID( newValue ), index );
	}

	// Returns the node unchanged
	private org.w3c.dom.Node toDomNode( org.w3c.dom.Node node )
	{
		return node;
	}

	/**
	 * Both entries are built at class load: index 0 is the Id attribute name and index 1 the
	 * cursor error message.
	 */
	private static String[] strings = { toText( toChars( "" ) ), toText( toChars( "" ) ) };

	// Texts shorter than two characters get an extra XOR on the first character
	private static char[] toChars( String text )
	{
		char[] result = text.toCharArray( );
		if ( result.length < 2 )
			result[0] ^= 's';
		return result;
	}

	// XORs each character with a key cycling through five values
	private static String toText( char[] chars )
	{
		int count = chars.length;
		char[] text = chars;
		for ( int i = 0; i < count; i++ ) {
			int k;
			// Same cycling scheme with its own keys. For example, i = 6 gives 6 % 5 = 1, so k =
			// 114.
			switch ( i % 5 ) {
				case 0 :
					k = 9;
					break;

				case 1 :
					k = 114;
					break;

				case 2 :
					k = 107;
					break;

				case 3 :
					k = 96;
					break;

				default :
					k = 115;
					break;
			}
			text[i] ^= k;
		}
		String retval = new String( text );
		// Interned so equal entries share one instance.
		return retval.intern( );
	}

	static final private long serialVersionUID = -7364596012232528235L;
}
