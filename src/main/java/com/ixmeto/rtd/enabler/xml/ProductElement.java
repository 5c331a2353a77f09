package com.ixmeto.rtd.enabler.xml;

import com.ixmeto.rtd.enabler.ReflectiveTag;
import com.ixmeto.rtd.enabler.types.itso.Product;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 *  Corresponds to a product on a card.
 *  
 *
 */
@Root(name = "product")
public class ProductElement
{
	/** The Constant LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(ProductElement.class.getName());

	/** The product type. */
	@Attribute
	private String productType;

	/** The fields. */
	@ElementListUnion({ @ElementList(entry = "field", type = XmlField.class, inline = true),
			@ElementList(entry = "composite", type = XmlCompositeField.class, inline = true) })
	private List<XmlNode> fields = new ArrayList<XmlNode>();

	/**
	 * Instantiates a new product element.
	 *
	 * @param product the product
	 */
	public ProductElement(Product product)
	{
		// The runtime class name is used, so each Product subclass appears under its own type
		// name.
		this.productType = product.getClass().getSimpleName();

		// Values are read once through the product's getters when this element is built.
		ReflectiveTag.collectGetterValues(product, fields);
	}
}
