/*
 * Tests the request side of the message types in three ways. RequestMessage.generateXML must write
 * a header and then each request in argument order. validate() on each request type must name the
 * field that is missing. addParam must refuse markup. The XML test builds every request type once
 * and compares the output with a single expected string.
 */
package com.ixmeto.rtd.enabler.types.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.QueryMode;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.junit.Test;

import java.util.GregorianCalendar;

public class RequestMessageTest {

	/**
	 * ModifyRequest types take their request ID through a setter. This helper sets the ID and
	 * returns the same object under its own type, so it can sit inline in the varargs list.
	 */
	private static <T extends ModifyRequest> T withId(T request, String id) {
		request.setRequestId(id);
		return request;
	}

	@Test
	public void generateXmlWritesEveryRequestInItsOrder() {
		// Message version 3 and originator APP go into the header. The IDs R1 to R8 let each
		// output element be matched to its request.
		String xml = RequestMessage.generateXML(3, "APP",
				withId(new LoadProductRequest("C1", CardType.ITSO, "Anytime").addParam("Adults", 2).addParam("Route", "X"), "R1"),
				withId(new AddSTRRequest("C1", CardType.ITSO, "Purse", 500), "R2"),
				withId(new DeductSTRRequest("C1", CardType.ITSO, "Purse", 200), "R3"),
				withId(new AddStoredUseRequest("C1", CardType.ITSO, "ID7", "Carnet", 10), "R4"),
				withId(new DeductStoredUseRequest("C1", CardType.ITSO, "ID7", "Carnet", 1), "R5"),
				withId(new DeleteProductRequest("C1", CardType.ITSO, "ISAM9", "42"), "R6"),
				withId(new UpdatePassExpiryDateRequest("C1", CardType.ITSO, "ISAM9", "42", new GregorianCalendar(2024, 2, 5)), "R7"),
				withId(new ValidateProductRequest("C1", CardType.ITSO, "Anytime").addParam("Adults", 1), "R8"),
				new CancelRequest("R1", "R2"),
				new QueryRequest(QueryMode.DOWNLOAD_CM, "C1"));
		// This prefix is shared by the message's own namespace and by the product namespace, which
		// only LoadProduct's Product element carries.
		String ns = "http://www.vendor.example/2011/";
		String card = "<CardId>C1</CardId><CardType>ITSO</CardType>";
		String isam = "<CreatingIsamId>ISAM9</CreatingIsamId><CreatingIsamSeqNum>42</CreatingIsamSeqNum>";
		// Element order differs by type: ValidateProduct writes its params before ProductName,
		// while LoadProduct writes them after it. The DOWNLOAD_CM query is expected as a Status
		// element whose mode reads DOWNLOAD. R7's date shows month 03 because GregorianCalendar
		// counts months from zero, so month 2 is the third. Whitespace between tags is collapsed
		// and the ends are trimmed, so indentation in the generated XML cannot affect the
		// comparison.
		assertEquals("<RequestMessage xmlns=\"" + ns + "10/rtds/thirdpartytoisas\">"
				+ "<MessageHeader><MessageVersion>3</MessageVersion><Originator>APP</Originator></MessageHeader>"
				+ "<LoadProduct><RequestId>R1</RequestId>" + card + "<Product xmlns=\"" + ns + "11/ipebuilder/product\">"
				+ "<ProductName>Anytime</ProductName><Adults>2</Adults><Route>X</Route></Product></LoadProduct>"
				+ "<AddSTRValue><RequestId>R2</RequestId>" + card
				+ "<Product><ProductName>Purse</ProductName><Value>500</Value></Product></AddSTRValue>"
				+ "<DeductSTRValue><RequestId>R3</RequestId>" + card
				+ "<Product><ProductName>Purse</ProductName><Value>200</Value></Product></DeductSTRValue>"
				+ "<AddStoredUse><RequestId>R4</RequestId>" + card + "<Product><ProductName>Carnet</ProductName>"
				+ "<Identifier>ID7</Identifier><StoredUses>10</StoredUses></Product></AddStoredUse>"
				+ "<DeductStoredUse><RequestId>R5</RequestId>" + card + "<Product><ProductName>Carnet</ProductName>"
				+ "<Identifier>ID7</Identifier><StoredUses>1</StoredUses></Product></DeductStoredUse>"
				+ "<DeleteProduct><RequestId>R6</RequestId>" + card + isam + "</DeleteProduct>"
				+ "<UpdatePassExpiryDate><RequestId>R7</RequestId>" + card + isam
				+ "<ExpiryDate>2024-03-05</ExpiryDate></UpdatePassExpiryDate>"
				+ "<ValidateProduct><RequestId>R8</RequestId>" + card
				+ "<Adults>1</Adults><ProductName>Anytime</ProductName></ValidateProduct>"
				+ "<Cancel><String>R1</String><String>R2</String></Cancel>"
				+ "<Status mode=\"DOWNLOAD\">" + card + "</Status></RequestMessage>",
				xml.replaceAll(">\\s+<", "><").trim());
	}

	/**
	 * A denial is an Outcome with code DENIED_PARAMETER_VALIDATION and a message naming the
	 * missing field. A request that passes returns null instead of an Outcome.
	 */
	private static void assertDenied(String message, Request request) {
		Outcome outcome = request.validate();
		assertEquals(Outcome.Code.DENIED_PARAMETER_VALIDATION, outcome.getCode());
		assertEquals(message, outcome.getMessage());
	}

	@Test
	public void validateDeniesWhatIsMissing() {
		// Each case leaves exactly one field null, so card ID, card type and product name are each
		// shown to be checked on their own.
		assertDenied("Card ID null", new LoadProductRequest(null, CardType.ITSO, "Anytime"));
		assertDenied("Card type null", new LoadProductRequest("C1", null, "Anytime"));
		assertDenied("Product name null", new LoadProductRequest("C1", CardType.ITSO, null));
		assertNull(new LoadProductRequest("C1", CardType.ITSO, "Anytime").validate());
		// This request is built through the no-argument constructor and setters, with neither a
		// value nor a card type set, yet the expected message is the one about the value.
		assertDenied("Value null", new AddSTRRequest().setCardId("C1").setProductName("Purse"));
		assertDenied("Product name null", new DeductSTRRequest("C1", CardType.ITSO, null, 5));
		assertDenied("Number of stored uses null", new AddStoredUseRequest().setCardId("C1").setProductName("Carnet"));
		assertDenied("Product Identifier null", new DeductStoredUseRequest("C1", CardType.ITSO, null, "Carnet", 1));
		assertDenied("ISAM ID null", new DeleteProductRequest("C1", CardType.ITSO, null, "42"));
		assertDenied("ISAM sequence number null", new DeleteProductRequest("C1", CardType.ITSO, "ISAM9", null));
		assertDenied("Expiry date null", new UpdatePassExpiryDateRequest("C1", CardType.ITSO, "ISAM9", "42", null));
		assertNull(new UpdatePassExpiryDateRequest("C1", CardType.ITSO, "ISAM9", "42", new GregorianCalendar()).validate());
		assertDenied("Product name null", new ValidateProductRequest("C1", CardType.ITSO, null));
		// A null among the IDs to cancel is denied even when an earlier ID is present.
		assertDenied("Request ID null", new CancelRequest("R1", null));
		// A query needs an ID whatever its mode; once it has one, REQUEST_CM passes.
		assertDenied("Query ID null", new QueryRequest(QueryMode.REQUEST, null));
		assertNull(new QueryRequest(QueryMode.REQUEST_CM, "C1").validate());
	}

	@Test(expected = IllegalArgumentException.class)
	public void paramRejectsMarkup() {
		new LoadProductRequest("C1", CardType.ITSO, "Anytime").addParam("Route", "<X>");
	}
}
