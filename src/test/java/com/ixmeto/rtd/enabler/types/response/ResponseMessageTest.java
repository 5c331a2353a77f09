/*
 * Tests ResponseMessage.parseXML and the response types it fills. One shared document, XML,
 * carries each response kind at least once, and some entries hold values that neither the enums
 * nor the date parser can read. One test checks the readable values, one checks the fallbacks, and
 * another parses a document with elements left out. A last test reads ValidateProductResponse
 * directly, through a Persister built on RequestMessage.FORMAT.
 */
package com.ixmeto.rtd.enabler.types.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.request.RequestMessage;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage.DownloadFailureReason;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage.LastDownloadOutcome;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage.RequestOutcome;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage.UpdateOutcome;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

import java.util.Calendar;

public class ResponseMessageTest {

	/**
	 * Element order varies between responses; for example, StatusResponse gives Outcome before
	 * RequestId. R2 carries an outcome name, an STR download outcome and a Dts that match no known
	 * value. The StoredUseResponse holds only a RequestId.
	 */
	private static final String XML = "<ResponseMessage xmlns=\"http://www.vendor.example/2011/10/rtds/isastothirdparty\">"
			+ "<MessageHeader><MessageVersion>3</MessageVersion></MessageHeader>"
			+ "<UpdateRequestResponse><RequestId>R1</RequestId><Outcome>REQUEST_DENIED_XML_INVALID</Outcome>"
			+ "<FailureReason>bad</FailureReason></UpdateRequestResponse>"
			+ "<UpdateRequestResponse><RequestId>R2</RequestId><Outcome>NEW_OUTCOME</Outcome></UpdateRequestResponse>"
			+ "<StatusResponse><Outcome>PENDING</Outcome><RequestId>R1</RequestId></StatusResponse>"
			+ "<DownloadStatusResponse><RequestId>R1</RequestId><CardType>ITSO</CardType><CardId>C1</CardId>"
			+ "<LoadProductResponse><RequestId>R1</RequestId><Outcome>COMPLETE</Outcome>"
			+ "<CreatingIsamId>ISAM9</CreatingIsamId><CreatingIsamSeqNum>42</CreatingIsamSeqNum>"
			+ "<DownloadOutcome>FAILED</DownloadOutcome><Reason>CARD_REMOVED</Reason><ProductId>P1</ProductId>"
			+ "<Dts>2024-03-05T10:20:30</Dts><RequestOriginator>APP</RequestOriginator></LoadProductResponse>"
			+ "<STRResponse><RequestId>R2</RequestId><DownloadOutcome>NEW_ONE</DownloadOutcome><Reason>OTHER</Reason>"
			+ "<Dts>later</Dts></STRResponse>"
			+ "<StoredUseResponse><RequestId>R4</RequestId></StoredUseResponse>"
			+ "<DeleteProductResponse><RequestId>R6</RequestId></DeleteProductResponse>"
			+ "<UpdatePassExpiryDateResponse><RequestId>R7</RequestId><Identifier>ID7</Identifier>"
			+ "<ExpiryDateCurrent>2024-03-05</ExpiryDateCurrent></UpdatePassExpiryDateResponse>"
			+ "</DownloadStatusResponse>"
			+ "<PendingRequests><CardId>C1</CardId><CardType>ITSO</CardType>"
			+ "<LoadProductResponse><RequestId>R9</RequestId><Outcome>PENDING</Outcome></LoadProductResponse>"
			+ "</PendingRequests></ResponseMessage>";

	@Test
	public void readsEachResponseType() {
		ResponseMessage message = ResponseMessage.parseXML(XML);

		// Lists keep document order, so index 0 is the R1 update response and index 1 is the R2
		// one.
		UpdateRequestResponse update = message.getUpdateRequestResponses().get(0);
		assertEquals("R1", update.getRequestId());
		assertEquals(UpdateOutcome.REQUEST_DENIED_XML_INVALID, update.getOutcome());
		assertEquals("bad", update.getFailureReason());
		assertEquals(RequestOutcome.PENDING, message.getStatusResponses().get(0).getOutcome());
		assertEquals("R1", message.getStatusResponses().get(0).getRequestId());

		DownloadStatusResponse status = message.getDownloadStatusResponses().get(0);
		// For a DownloadStatusResponse, getId returns the RequestId. For PendingRequests further
		// down, it returns the CardId.
		assertEquals("R1", status.getId());
		assertEquals(CardType.ITSO, status.getCardType());
		LoadProductResponse load = status.getLoadProductResponse();
		assertEquals("R1", load.getRequestId());
		assertEquals(RequestOutcome.COMPLETE, load.getOutcome());
		assertEquals("ISAM9", load.getCreatingIsamId());
		assertEquals("42", load.getCreatingIsamSeqNum());
		assertEquals(LastDownloadOutcome.FAILED, load.getLastDownloadOutcome());
		assertEquals(DownloadFailureReason.CARD_REMOVED, load.getLastDownloadFailureReason());
		assertEquals("P1", load.getProductId());
		assertEquals("APP", load.getRequestOriginator());
		// The Dts timestamp is read into a Calendar, and the hour of 10 comes straight from its
		// time part.
		assertEquals(10, load.getDateTime().get(Calendar.HOUR_OF_DAY));
		assertEquals("R2", status.getSTRResponse().getRequestId());
		assertEquals("R4", status.getStoredUseResponse().getRequestId());
		assertEquals("R6", status.getDeleteProductResponse().getRequestId());
		UpdatePassExpiryDateResponse expiry = status.getUpdatePassExpiryDateResponse();
		assertEquals("ID7", expiry.getIdentifier());
		// Calendar months count from zero, so the third month in ExpiryDateCurrent reads as 2.
		assertEquals(2, expiry.getExpiryDateCurrent().get(Calendar.MONTH));

		PendingRequests pending = message.getPendingRequests();
		assertEquals("C1", pending.getId());
		assertEquals(RequestOutcome.PENDING, pending.getLoadProductResponses().get(0).getOutcome());
	}

	@Test
	public void unknownNamesAndDatesFallBack() {
		ResponseMessage message = ResponseMessage.parseXML(XML);
		// Enum names that are not recognised become UNKNOWN instead of failing the whole parse.
		assertEquals(UpdateOutcome.UNKNOWN, message.getUpdateRequestResponses().get(1).getOutcome());
		STRResponse str = message.getDownloadStatusResponses().get(0).getSTRResponse();
		assertEquals(LastDownloadOutcome.UNKNOWN, str.getLastDownloadOutcome());
		assertEquals(DownloadFailureReason.UNKNOWN, str.getLastDownloadFailureReason());
		// A Dts that does not parse as a timestamp leaves the date null.
		assertNull(str.getDateTime());
		// This StoredUseResponse has no Reason element at all, yet its failure reason still reads
		// UNKNOWN, so a missing element and an unknown name end the same way.
		assertEquals(DownloadFailureReason.UNKNOWN,
				message.getDownloadStatusResponses().get(0).getStoredUseResponse().getLastDownloadFailureReason());
	}

	@Test
	public void absentElementsGiveNullEmptyOrUnknown() {
		// This document has no namespace, no message header, no outcome on the update response and
		// no responses under PendingRequests, and parsing still succeeds.
		ResponseMessage message = ResponseMessage.parseXML("<ResponseMessage><UpdateRequestResponse><RequestId>R1</RequestId>"
				+ "</UpdateRequestResponse><DownloadStatusResponse><RequestId>R1</RequestId><CardType>ITSO</CardType>"
				+ "<LoadProductResponse><DownloadOutcome>COMPLETE</DownloadOutcome></LoadProductResponse></DownloadStatusResponse>"
				+ "<PendingRequests><CardType>ITSO</CardType></PendingRequests></ResponseMessage>");
		// A missing Outcome element also reads UNKNOWN.
		assertEquals(UpdateOutcome.UNKNOWN, message.getUpdateRequestResponses().get(0).getOutcome());
		DownloadStatusResponse status = message.getDownloadStatusResponses().get(0);
		// When no element of a kind is present, the single getters return null and the list
		// getters return an empty list.
		assertNull(status.getDeleteProductResponse());
		assertTrue(status.getDeleteProductResponses().isEmpty());
		assertNull(message.getPendingRequests().getDeleteProductResponse());
		assertTrue(message.getPendingRequests().getLoadProductResponses().isEmpty());
	}

	@Test
	public void readsValidateProductResponse() throws Exception {
		// Reads one response element on its own. The third argument, false, turns off strict
		// matching in the Simple XML Persister.
		ValidateProductResponse validate = new Persister(RequestMessage.FORMAT).read(ValidateProductResponse.class,
				"<ValidateProductResponse><RequestId>R1</RequestId><Outcome>COMPLETE</Outcome></ValidateProductResponse>", false);
		assertEquals("R1", validate.getRequestId());
		assertEquals(RequestOutcome.COMPLETE, validate.getOutcome());
		// Values absent from the document come back null.
		assertNull(validate.getPartySizeAdult());
		assertNull(validate.getProductTyp());
		assertNull(validate.getRemainingJourneys());
	}
}
