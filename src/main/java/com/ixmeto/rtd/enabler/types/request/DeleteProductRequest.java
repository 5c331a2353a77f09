package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialised by Simple XML as the DeleteProduct element. The product to delete is the one that the
 * ISAM id and sequence number of {@link SpecificProductRequest} name.
 */
@Root(name = "DeleteProduct")
public class DeleteProductRequest extends SpecificProductRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Inline list, so each Param is written directly under DeleteProduct.
	 */
	@ElementList(inline = true, required = false)
	private List<Param> params = new ArrayList<>();

	public DeleteProductRequest(String cardId, CardType cardType, String creatingIsamId,
			String creatingIsamSeqNum) {
		// These four fields belong to SpecificProductRequest; nothing is checked here.
		this.cardId = cardId;
		this.cardType = cardType;
		this.creatingIsamId = creatingIsamId;
		this.creatingIsamSeqNum = creatingIsamSeqNum;
	}

	/**
	 * Stores value.toString(), so a null value throws a NullPointerException.
	 */
	@Override
	public DeleteProductRequest addParam(String name, Object value) {
		// Params are written in the order added; adding the same name twice writes it twice.
		this.params.add(new Param(name, value.toString()));
		// Returns this so that calls can be chained.
		return this;
	}
}
