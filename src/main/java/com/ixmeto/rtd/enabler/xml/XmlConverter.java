package com.ixmeto.rtd.enabler.xml;

import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.itso.Product;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.Serializer;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import lombok.SneakyThrows;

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
	@SneakyThrows
	public String generateCardXml()
	{
		String result;
		// The card element is rebuilt and kept on each call, and saveXmlToFile writes whatever
		// element the last call built.
		cardElement = new CardElement(cardInformation, products);
		Serializer serializer = new Persister(new AnnotationStrategy());
		StringWriter xml = new StringWriter();
		serializer.write(cardElement, xml);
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
	@SneakyThrows
	public File saveXmlToFile(File path, String prefix) throws IOException
	{
		Serializer serializer = new Persister(new AnnotationStrategy());
		File result = new File(path, prefix);
		// The directories are created before the write so that a missing target folder does not
		// make the write fail.
		path.mkdirs();
		// If generateCardXml has not been called yet, the card element is built here.
		if (cardElement == null)
		{
			cardElement = new CardElement(cardInformation, products);
		}
		serializer.write(cardElement, result);
		return result;
	}
}
