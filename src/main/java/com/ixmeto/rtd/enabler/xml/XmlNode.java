/*
 * Common contract for named XML nodes: leaf fields hold values, while composite fields hold child
 * nodes.
 */
package com.ixmeto.rtd.enabler.xml;

public interface XmlNode
{
	public void setValue(String value);

	public void addField(XmlNode field);

	public String getName();

	public void setName(String name);
}
