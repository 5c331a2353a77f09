package com.ixmeto.rtd.enabler.xml;

import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.itso.Product;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * Corresponds to a card with its shell and products.
 * 
 * 
 */
@Root(name = "card")
public class CardElement
{
	/** The Constant TAG. */
	public static final String TAG = "com.ixmeto.rtd.enabler.xml.d";

	/** The card type. */
	@Attribute
	private String cardType;

	/** The products. */
	@ElementList(inline = true)
	private List<ProductElement> products;

	/** The shell. */
	@Element
	private ItsoShellElement shell;

	/**
	 * Instantiates a new card element.
	 * 
	 * @param cardInformation
	 *            the card information
	 * @param products
	 *            the products
	 */
	public CardElement(CardInformation cardInformation, List<Product> products)
	{
		// getCardType and getShellHeader must not return null, since a null card type fails on
		// name().
		cardType = cardInformation.getCardType().name();

		shell = new ItsoShellElement(cardInformation.getShellHeader());

		// Products are copied in list order into new elements, and an empty list produces a card
		// with no product entries.
		this.products = new ArrayList<ProductElement>();
		for (Product product : products)
		{
			this.products.add(new ProductElement(product));
		}
	}
}
