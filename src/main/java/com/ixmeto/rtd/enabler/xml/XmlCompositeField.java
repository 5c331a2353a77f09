package com.ixmeto.rtd.enabler.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a collection of fields.
 * 
 */
@Root(name = "composite")
public final class XmlCompositeField implements XmlNode
{
	@ElementListUnion({ @ElementList(entry = "field", type = XmlField.class, inline = true),
			@ElementList(entry = "composite", type = XmlCompositeField.class, inline = true) })
	private List<XmlNode> fields;

	@Attribute
	private String name;

	/**
	 * Instantiates a new xml composite field.
	 * 
	 * @param name
	 *            the name
	 */
	public XmlCompositeField(final String name)
	{
		// Fields keep their insertion order, and a composite may hold both nested composites and
		// plain fields.
		fields = new ArrayList<XmlNode>();
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.ixmeto.rtd.enabler.xml.XmlNode#setValue(java.lang.String) */
	@Override
	public final void setValue(final String value)
	{
		// A composite holds only child nodes and never a value of its own, so setting a value is
		// rejected.
		throw new UnsupportedOperationException("XmlCompositeField does not support setValue");
	}

	/**
	 * Adds the field.
	 * 
	 * @param field
	 *            the field
	 */
	@Override
	public final void addField(XmlNode field)
	{
		fields.add(field);
	}

	/**
	 * Gets the fields.
	 * 
	 * @return the fields
	 */
	public final List<XmlNode> getFields()
	{
		// The live list is returned, so changes made by callers alter this composite.
		return fields;
	}

	/* (non-Javadoc)
	 * @see com.ixmeto.rtd.enabler.xml.XmlNode#getName() */
	@Override
	public final String getName()
	{
		return name;
	}

	/* (non-Javadoc)
	 * @see com.ixmeto.rtd.enabler.xml.XmlNode#setName(java.lang.String) */
	@Override
	public final void setName(String name)
	{
		this.name = name;
	}
}
