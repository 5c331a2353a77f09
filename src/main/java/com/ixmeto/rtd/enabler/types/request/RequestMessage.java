/*
 * Wraps a message header and one or more requests in a RequestMessage element and turns them into
 * XML. generateXML is the sending path: it writes through a shared serializer that applies the
 * camel-case format and the Param converter registry, and it wraps any serialization error in a
 * RuntimeException. toString writes with a plain serializer instead.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.types.MessageHeader;

import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.stream.CamelCaseStyle;
import org.simpleframework.xml.stream.Format;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

@Root(name = "RequestMessage")
@Namespace(reference = "http://www.vendor.example/2011/10/rtds/thirdpartytoisas")
public class RequestMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Created once in the static block and shared by every generateXML call.
	 */
	private static final Registry registry;
	private static final Serializer serializer;
	/**
	 * Element names are the field names with a capital first letter (requestId is written as
	 * RequestId); ResponseMessage reads the server's reply with the same format.
	 */
	public static final Format FORMAT = new Format(new CamelCaseStyle());
	@Element(name = "MessageHeader")
	private MessageHeader header;
	/**
	 * Each request is written inline as its own element, named by its class's Root annotation, so
	 * a query appears directly as a Status element inside the message.
	 */
	@ElementListUnion({
			@ElementList(inline = true, type = LoadProductRequest.class),
			@ElementList(inline = true, type = ValidateProductRequest.class),
			@ElementList(inline = true, type = AddSTRRequest.class),
			@ElementList(inline = true, type = DeductSTRRequest.class),
			@ElementList(inline = true, type = AddStoredUseRequest.class),
			@ElementList(inline = true, type = DeductStoredUseRequest.class),
			@ElementList(inline = true, type = DeleteProductRequest.class),
			@ElementList(inline = true, type = UpdatePassExpiryDateRequest.class),
			@ElementList(inline = true, type = CancelRequest.class),
			@ElementList(inline = true, type = QueryRequest.class) })
	private List<Request> reqs;

	/**
	 * Arrays.asList gives a fixed-size list backed by the varargs array, so no requests can be
	 * added to it afterwards.
	 */
	protected RequestMessage(int id, String source, Request... requests) {
		this.header = new MessageHeader(id, source);
		this.reqs = Arrays.asList(requests);
	}

	public static String generateXML(int id, String source, Request... requests) {
		StringWriter writer = new StringWriter();

		String xml;
		try {
			// The binding must be in place before write so that Param objects go through
			// ProductParamsConverter and come out as elements named by their keys.
			registry.bind(Param.class, ProductParamsConverter.class);
			serializer.write(new RequestMessage(id, source, requests), writer);
			xml = writer.toString();
		} catch (Exception e) {
			throw new RuntimeException("Exception while generating XML for request", e);
		}

		return xml;
	}

	@Override
	public String toString() {
		StringWriter writer = new StringWriter();

		try {
			// A plain Persister uses neither the registry nor the camel-case format, so this
			// output differs from generateXML's; on failure it prints the stack trace and returns
			// whatever was written, possibly nothing.
			Serializer plainSerializer = new Persister();
			plainSerializer.write(this, writer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String xml = writer.toString();
		return xml;
	}

	static {
		registry = new Registry();
		serializer = new Persister(new RegistryStrategy(registry), FORMAT);
	}
}
