package com.ixmeto.rtd.enabler.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A single named field with a string value.
 */

@Root(name = "field")
public final class XmlField implements XmlNode
{
	/**
	 * The no-argument constructor leaves both name and value null until they are set.
	 */
	public XmlField()
	{

	}

	public XmlField(final String name)
	{
		this.name = name;
	}

	@Attribute
	private String name;

	@Attribute(required = false)
	private String value;

	/* (non-Javadoc)
	 * @see com.ixmeto.rtd.enabler.xml.XmlNode#setValue(java.lang.String) */
	@Override
	public final void setValue(final String value)
	{
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see com.ixmeto.rtd.enabler.xml.XmlNode#addField(com.ixmeto.rtd.enabler.xml.XmlNode) */
	@Override
	public final void addField(final XmlNode field)
	{
		// A field is a leaf node, so adding children is rejected. Use XmlCompositeField for nested
		// content.
		throw new UnsupportedOperationException("XmlField does not support addField method");
	}

	/* (non-Javadoc)
	 * @see com.ixmeto.rtd.enabler.xml.XmlNode#getName() */
	@Override
	public final String getName()
	{
		return name;
	}

	/**
	 * Gets the xml field value.
	 * 
	 * @return the value
	 */
	public final String getValue()
	{
		return value;
	}

	/* (non-Javadoc)
	 * @see com.ixmeto.rtd.enabler.xml.XmlNode#setName(java.lang.String) */
	@Override
	public final void setName(String name)
	{
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString() */
	@Override
	public final String toString()
	{
		// Nulls print as the text null. For example, a field named a with no value gives
		// <Name="a", value="null">.
		return "<Name=" + "\"" + name + "\"" + ", value=\"" + value + "\">";
	}
}
