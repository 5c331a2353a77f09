package com.ixmeto.rtd.enabler.xml;

import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.itso.Product;

import g.a.a.a.a_2;
import g.a.a.b.Ta;
import g.a.a.o;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

/**
 * Converts CardInformation object to XML format.
 * 
 */
public class XmlConverter
{
	/** The excluded method names. */
	public static final String EXCLUTED_METHODS[] = { "getClass", "getSectors", "getDeclaringClass",
			"getClassCode" };

	/** The products. */
	private List<Product> products;

	/** The card information. */
	private CardInformation cardInformation;

	/** The card element. */
	private CardElement cardElement;


	/**
	 * Instantiates a new xML converter.
	 * 
	 * @param information
	 *            the information
	 * @param products
	 *            the products
	 */
	public XmlConverter(CardInformation information, List<Product> products)
	{
		this.cardInformation = information;
		this.products = products;
	}

	/**
	 * @return XML String
	 */
	public String generateCardXml()
	{
		String result;
		// The card element is rebuilt and kept on each call, and saveXmlToFile writes whatever
		// element the last call built.
		cardElement = new CardElement(cardInformation, products);
		o serializer = new Ta(new a_2());
		StringWriter xml = new StringWriter();
		serializer.a(cardElement, xml);
		result = xml.toString();
		return result;
	}

	/**
	 * Save xml to file.
	 *
	 * @param path the path
	 * @param prefix the file name
	 * @return the file
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public File saveXmlToFile(File path, String prefix) throws IOException
	{
		o serializer = new Ta(new a_2());
		File result = new File(path, prefix);
		// The directories are created before the write so that a missing target folder does not
		// make the write fail.
		path.mkdirs();
		// If generateCardXml has not been called yet, cardElement is still null when it is passed
		// here.
		serializer.a(cardElement, result);
		return result;
	}
}
