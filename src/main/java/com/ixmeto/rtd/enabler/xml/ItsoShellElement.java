package com.ixmeto.rtd.enabler.xml;

import com.ixmeto.rtd.enabler.ReflectiveTag;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * Corresponds to the ITSOShell of a card.
 * 
 * 
 */
@Root(name = "itsoShell")
public class ItsoShellElement
{
	/** The Constant TAG. */
	public static final String TAG = "com.ixmeto.rtd.enabler.xml.c";

	/** The fields. */
	@ElementListUnion({ @ElementList(entry = "field", type = XmlField.class, inline = true),
			@ElementList(entry = "composite", type = XmlCompositeField.class, inline = true) })
	private List<XmlNode> fields = new ArrayList<XmlNode>();

	/**
	 * Instantiates a new itso shell element.
	 * 
	 * @param shell
	 *            the shell
	 */
	public ItsoShellElement(ITSOShell shell)
	{
		// The shell's getter values are read once here, so later changes to the shell do not
		// appear in this element.
		ReflectiveTag.collectGetterValues(shell, fields);
	}
}
