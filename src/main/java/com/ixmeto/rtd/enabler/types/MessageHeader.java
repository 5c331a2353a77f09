package com.ixmeto.rtd.enabler.types;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * Message Header container 
 * 
 *
 */
@Root(name = "MessageHeader")
@Order(elements = { "MessageVersion", "Originator" })
public class MessageHeader implements Serializable {

	// Fixed version ID; serialized form stays compatible only while the field layout is unchanged.
	private static final long serialVersionUID = 1L;

	/**
	 * Initialize with mandatory message version field.
	 * 
	 * @param msgVersion
	 *            The version of the message.
	 */
	public MessageHeader(int msgVersion) {
		// Originator is left null when this constructor is used.
		this.msgVersion = msgVersion;
	}

	/**
	 * Initialize with mandatory message version field, plus optional originator
	 * field.
	 * 
	 * @param msgVersion
	 *            The version of the message.
	 * @param originator
	 *            The originator of the message.
	 */
	public MessageHeader(int msgVersion, String originator) {
		this.msgVersion = msgVersion;
		// A null originator is allowed because the field is marked not required.
		this.originator = originator;
	}

	// Message Version.
	@Element(name = "MessageVersion")
	private int msgVersion;

	// Originator of message (optional).
	@Element(required = false)
	private String originator;

	/**
	 * Return the message version.
	 * 
	 * @return The message version.
	 */
	public int getMsgVersion() {
		return msgVersion;
	}

	/**
	 * Return the message originator.
	 * 
	 * @return The message originator.
	 */
	public String getOriginator() {
		return originator;
	}
}
