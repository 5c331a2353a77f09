/*
 * Sends change, cancel and query requests to the ticketing server as XML through send and post. It
 * also runs download sessions that pass the server's card commands to the current card. modify and
 * performPending both end in download, which takes the current card from CardDetector and loops:
 * each post's comma-split answer chooses the next message, until a RESULT answer is mapped through
 * the Result switch to an Outcome. Change and cancel answers go through the other toOutcome, whose
 * null means the server accepted the change and the card still needs it. Network and server
 * failures come up as RTDEException; the callers turn them into its outcome, except queryStatus,
 * which passes them on.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.HttpUtils;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.request.CancelRequest;
import com.ixmeto.rtd.enabler.types.request.ModifyRequest;
import com.ixmeto.rtd.enabler.types.request.QueryRequest;
import com.ixmeto.rtd.enabler.types.request.Request;
import com.ixmeto.rtd.enabler.types.request.RequestHelper;
import com.ixmeto.rtd.enabler.types.request.RequestMessage;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;
import com.ixmeto.rtd.enabler.types.response.UpdateRequestResponse;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The engine behind {@link TransactionController}: sends each request to the ticketing server as a
 * RequestMessage, and carries out the change on the current card in a download session.
 * <p>
 * The session is a series of comma-separated text messages posted to the download interface, each
 * answered by the server: the card's START message; "ID,n,rtdId," when the server answers
 * "IDENTIFY,"; "RESPONSE,n,hex,...," with the card's responses when it answers "APDU,hex,...,";
 * until it answers "RESULT,name," naming a {@link Result}.
 */
final class CardOperation {
	private static final Logger LOG = Logger.getLogger(CardOperation.class.getName());

	/** How the server says a download session ended. */
	enum Result {
		CARD_BLOCKED,
		CARD_CORRUPT,
		CARD_EXPIRED,
		CARD_NOT_SUPPORTED,
		COMPLETE,
		ISAM_ALLOCATION_ERROR,
		ISAM_ERROR,
		NOT_ALL_REQUESTS_PERFORMED,
		NO_TRANSACTION,
		REPRESENT,
		REQUEST_DETAILS_REQUIRED,
		/**
		 * Also stands for any RESULT name that is not one of these constants; download maps it to
		 * ERROR_RTD_UNSPECIFIED.
		 */
		UNSPECIFIED
	}

	/** Numbers the download sessions. */
	private final AtomicInteger transactionNumber = new AtomicInteger();

	/**
	 * Sends a change request to the server and, once the server accepts it, downloads it to the
	 * current card.
	 */
	Outcome modify(DownloadMode mode, ITransactionControllerCallback callback, ModifyRequest request) {
		// A validation failure is returned before anything is sent, so an invalid request never
		// reaches the server and never gets a request id.
		Outcome outcome = request.validate();
		if(outcome != null) {
			return outcome;
		}
		// A missing id is filled in on the request object itself, so sending the same object again
		// keeps the id it got the first time.
		if(request.getRequestId() == null) {
			request.setRequestId(RequestHelper.generateRequestId());
		}
		try {
			// A non-null outcome ends the call without touching the card:
			// REQUEST_ACCEPTED_COMPLETE gives SUCCESS and a denial gives its DENIED code. Only
			// REQUEST_ACCEPTED_IN_PROGRESS gives null and goes on to the download.
			outcome = toOutcome(send(request));
			if(outcome != null) {
				return outcome;
			}
			// The table gives DOWNLOAD_ANY case 1 and DOWNLOAD_SPECIFIC case 2. Only
			// DOWNLOAD_SPECIFIC passes the request's card id, which makes download refuse any
			// other card. Both modes use any profile.
			switch(SwitchMaps.$SwitchMap$com$ixmeto$rtd$enabler$DownloadMode[mode.ordinal()]) {
			case 2:
				return download(request.getCardId(), null);
			default:
				return download(null, null);
			}
		} catch(RTDEException e) {
			// Network and server failures, from either the send or the download, end here as the
			// exception's outcome instead of being thrown to the caller.
			LOG.warning(OtherUtils.getStackTrace(e));
			return e.getOutcome();
		}
	}

	/**
	 * Asks the server to cancel a request.
	 */
	Outcome cancelRequest(ITransactionControllerCallback callback, String requestId) {
		CancelRequest request = new CancelRequest(requestId);
		// Unlike modify, no request id is generated here; the given id goes into the request as it
		// is.
		Outcome outcome = request.validate();
		if(outcome != null) {
			return outcome;
		}
		try {
			outcome = toOutcome(send(request));
			// An in-progress acceptance, null from toOutcome, counts as success here, since a
			// cancel needs no card download.
			return outcome == null ? new Outcome(Outcome.State.REQUEST, Outcome.Code.SUCCESS) : outcome;
		} catch(RTDEException e) {
			return e.getOutcome();
		}
	}

	/**
	 * Asks the server where a request, or the requests of a card, stand.
	 */
	ResponseMessage queryStatus(String id, QueryMode mode, ITransactionControllerCallback callback) throws RTDEException {
		QueryRequest request = new QueryRequest(mode, id);
		Outcome outcome = request.validate();
		if(outcome != null) {
			// A validation failure is reported by throwing, with the outcome inside, rather than
			// being returned as modify and cancelRequest do.
			throw new RTDEException(outcome, outcome.getMessage());
		}
		return send(request);
	}

	/**
	 * Downloads the requests the server holds for the current card, which must be the given one
	 * when a card id is given. The filter names the server's profile for the session.
	 */
	Outcome performPending(ITransactionControllerCallback callback, String cardId, CardType cardType, String filter) {
		try {
			// A null cardId lets any present card take the pending requests, and a null filter
			// becomes the profile ANY in the START message.
			return download(cardId, filter);
		} catch(RTDEException e) {
			LOG.warning(OtherUtils.getStackTrace(e));
			return e.getOutcome();
		}
	}

	/**
	 * Maps the server's answer to a change or cancel request: null when it was accepted and still
	 * needs downloading, else the outcome.
	 */
	private static Outcome toOutcome(ResponseMessage response) {
		// Only the first update response is looked at; an empty list is a server error, not an
		// acceptance.
		List<UpdateRequestResponse> responses = response.getUpdateRequestResponses();
		if(responses.isEmpty()) {
			return new Outcome(Outcome.State.REQUEST, Outcome.Code.ERROR_RTD_SERVER, "No update response");
		}
		UpdateRequestResponse update = responses.get(0);
		Outcome.Code code;
		// Case numbers come from the UpdateOutcome table in SwitchMaps: 1 is
		// REQUEST_ACCEPTED_COMPLETE, 2 is REQUEST_ACCEPTED_IN_PROGRESS, and 3 to 13 are the
		// denials in order. UNKNOWN (14), or any entry left at 0, falls to ERROR_RTD_SERVER.
		switch(SwitchMaps.$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[update.getOutcome().ordinal()]) {
		case 1:
			code = Outcome.Code.SUCCESS;
			break;
		case 2:
			// The request was accepted but not yet carried out; null tells modify to start the
			// download.
			return null;
		case 3:
			code = Outcome.Code.DENIED_ISRN_INVALID;
			break;
		case 4:
			code = Outcome.Code.DENIED_PRODUCT_INVALID;
			break;
		case 5:
			code = Outcome.Code.DENIED_BLOCKED_ORIGINATOR;
			break;
		case 6:
			code = Outcome.Code.DENIED_UNKNOWN_ORIGINATOR;
			break;
		case 7:
			code = Outcome.Code.DENIED_VGXREF_REQUIRED;
			break;
		case 8:
			code = Outcome.Code.DENIED_XML_INVALID;
			break;
		case 9:
			code = Outcome.Code.DENIED_PRODUCT_UNSUITABLE_FOR_CM;
			break;
		case 10:
			code = Outcome.Code.DENIED_PRODUCT_UNKNOWN;
			break;
		case 11:
			code = Outcome.Code.DENIED_ALREADY_CARRIED_OUT;
			break;
		case 12:
			code = Outcome.Code.DENIED_REQUEST_ID_INVALID;
			break;
		case 13:
			code = Outcome.Code.DENIED_DUPLICATE_REQUEST_ID;
			break;
		default:
			code = Outcome.Code.ERROR_RTD_SERVER;
			break;
		}
		// The server's failure reason becomes the outcome message, for SUCCESS as well.
		return new Outcome(Outcome.State.REQUEST, code, update.getFailureReason());
	}

	/**
	 * Maps a session result to a DOWNLOAD outcome. For example, RESULT,COMPLETE, gives
	 * Result.COMPLETE, whose table entry is 5, so the code is SUCCESS. Each other named result has
	 * the ERROR_RTD_ code of the same name, and UNSPECIFIED (12) takes the default.
	 */
	private static Outcome toOutcome(Result result) {
		Outcome.Code code;
		switch(SwitchMaps.$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[result.ordinal()]) {
		case 1:
			code = Outcome.Code.ERROR_RTD_CARD_BLOCKED;
			break;
		case 2:
			code = Outcome.Code.ERROR_RTD_CARD_CORRUPT;
			break;
		case 3:
			code = Outcome.Code.ERROR_RTD_CARD_EXPIRED;
			break;
		case 4:
			code = Outcome.Code.ERROR_RTD_CARD_NOT_SUPPORTED;
			break;
		case 5:
			code = Outcome.Code.SUCCESS;
			break;
		case 6:
			code = Outcome.Code.ERROR_RTD_ISAM_ALLOCATION_ERROR;
			break;
		case 7:
			code = Outcome.Code.ERROR_RTD_ISAM_ERROR;
			break;
		case 8:
			code = Outcome.Code.ERROR_RTD_NOT_ALL_REQUESTS_PERFORMED;
			break;
		case 9:
			code = Outcome.Code.ERROR_RTD_NO_TRANSACTION;
			break;
		case 10:
			code = Outcome.Code.ERROR_RTD_REPRESENT;
			break;
		case 11:
			code = Outcome.Code.ERROR_RTD_REQUEST_DETAILS_REQUIRED;
			break;
		default:
			code = Outcome.Code.ERROR_RTD_UNSPECIFIED;
			break;
		}
		return new Outcome(Outcome.State.DOWNLOAD, code);
	}

	/**
	 * Runs a download session with the current card.
	 *
	 * @param cardId The card the session is for, or null for any card.
	 * @param profile The primary profile named in START, or null for any.
	 */
	private Outcome download(String cardId, String profile) throws RTDEException {
		// The card is whatever CardDetector holds as current when the session starts, and this one
		// connection answers every command of the session.
		CardConnection card = CardDetector.getInstance().getCurrentCard();
		if(card == null) {
			return new Outcome(Outcome.State.DOWNLOAD, Outcome.Code.ERROR_CM_NOT_PRESENT, "No card present");
		}
		// A null cardId skips this check, so any present card is used.
		if(cardId != null && !cardId.equals(card.getRTDId())) {
			return new Outcome(Outcome.State.DOWNLOAD, Outcome.Code.ERROR_CM_WRONG_CARD, "Card " + cardId + " not present");
		}
		// Each session gets a new number, starting at 1, which all of its messages carry. The
		// atomic counter keeps the numbers distinct when sessions run on several threads.
		int number = transactionNumber.incrementAndGet();
		// The profile, or ANY when none is given, goes into the start message, with ANY as the
		// last argument.
		String message = card.generateStartMessage(number, profile == null ? "ANY" : profile, "ANY");
		// The loop ends only through a return or an exception: a RESULT answer, an unexpected
		// answer, or a failure from post or the card.
		while(true) {
			// String.split drops trailing empty fields, so RESULT,COMPLETE, splits into RESULT and
			// COMPLETE. The download interface URL is read from the config on every round.
			String[] answer = post(ConfigManager.getInstance().getDownloadInterfaceURL(), HttpUtils.CONTENT_TYPE_TEXT_PLAIN, message).split(",");
			if(answer[0].equals("IDENTIFY")) {
				// The reply carries the session number and the card's RTD id, ending with a comma
				// like every other message.
				message = "ID," + number + "," + card.getRTDId() + ",";
			} else if(answer[0].equals("APDU")) {
				StringBuilder sb = new StringBuilder("RESPONSE,").append(number).append(",");
				// Every field after APDU is one command, so APDU,a,b, sends a and then b to the
				// card. Each full response, as hex text, is added to the reply followed by its own
				// comma.
				for(APDUResponse response : card.sendAPDUs(Arrays.copyOfRange(answer, 1, answer.length))) {
					sb.append(ByteUtils.byteArrayToString(response.getFullResponse())).append(",");
				}
				message = sb.toString();
			} else if(answer[0].equals("RESULT") && answer.length > 1) {
				// The session may have changed the card: it is read again before it is next handed out.
				card.invalidated = true;
				LOG.info("Download session " + number + " ended with " + answer[1]);
				// valueOf throws IllegalArgumentException for a name that is not a Result
				// constant, so an unknown result becomes UNSPECIFIED. A bare RESULT with no name
				// falls to the unexpected-answer branch instead.
				try {
					return toOutcome(Result.valueOf(answer[1]));
				} catch(IllegalArgumentException e) {
					return toOutcome(Result.UNSPECIFIED);
				}
			} else {
				// An empty answer splits into one empty field and also ends here.
				return new Outcome(Outcome.State.DOWNLOAD, Outcome.Code.ERROR_RTD_SERVER, "Unexpected answer " + answer[0]);
			}
		}
	}

	/** Posts a request to the server's request interface and reads its answer. */
	private static ResponseMessage send(Request request) throws RTDEException {
		// The message version and originator are read from the config for each request, so a new
		// initialise applies from the next send on.
		ConfigManager config = ConfigManager.getInstance();
		String xml = RequestMessage.generateXML(config.getMessageVersion(), config.getOriginator(), request);
		// The answer is parsed as XML only after post has returned; an HTTP or IO failure leaves
		// as RTDEException before any parsing.
		return ResponseMessage.parseXML(post(config.getRequestURL(), HttpUtils.CONTENT_TYPE_TEXT_XML, xml));
	}

	/**
	 * Posts the body with the given content type through the shared client from ConfigManager. The
	 * basic authentication, the download-interface cookies and any client certificate set there
	 * therefore apply to every call.
	 */
	private static String post(URL url, String contentType, String body) throws RTDEException {
		okhttp3.Request httpRequest = new okhttp3.Request.Builder().url(url)
				.post(RequestBody.create(MediaType.parse(contentType), body)).build();
		// Try-with-resources closes the response on every path once its text has been read.
		try(Response response = ConfigManager.getInstance().getHttpClient().newCall(httpRequest).execute()) {
			HttpUtils.checkValidAndThrow(response);
			return response.body().string();
		} catch(IOException e) {
			// An IO failure becomes an RTDEException with REQUEST state and ERROR_RTD_SERVER, even
			// when it happens inside a download session.
			throw new RTDEException(new Outcome(Outcome.State.REQUEST, Outcome.Code.ERROR_RTD_SERVER, e.getMessage()), e);
		}
	}

	/**
	 * Lookup tables mapping enum constants to switch case indices.
	 */
	private static final class SwitchMaps {
		/**
		 * Indexed by UpdateOutcome ordinal; toOutcome(ResponseMessage) switches on the case number
		 * stored there.
		 */
		static final int[] $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome;
		static final int[] $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result;
		static final int[] $SwitchMap$com$ixmeto$rtd$enabler$DownloadMode;

		static {
			// Each table is sized to its enum, so every ordinal has an entry; an entry left at 0
			// matches no case and reaches the default branch.
			$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome = new int[ResponseMessage.UpdateOutcome.values().length];
			try {
				// A constant that cannot be found at run time throws NoSuchFieldError. It is
				// swallowed so the rest of the table is still filled.
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_ACCEPTED_COMPLETE.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_ACCEPTED_IN_PROGRESS.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_ISRN_INVALID.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_PRODUCT_INVALID.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_BLOCKED_ORIGINATOR.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_UNKNOWN_ORIGINATOR.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_VGXREF_REQUIRED.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_XML_INVALID.ordinal()] = 8;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_PRODUCT_UNSUITABLE_FOR_CM.ordinal()] = 9;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_PRODUCT_UNKNOWN.ordinal()] = 10;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_ALREADY_CARRIED_OUT.ordinal()] = 11;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_REQUEST_ID_INVALID.ordinal()] = 12;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_DUPLICATE_REQUEST_ID.ordinal()] = 13;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.UNKNOWN.ordinal()] = 14;
			} catch (NoSuchFieldError e) {
			}
			// Result constants get 1 to 12 in declaration order, the numbers toOutcome(Result)
			// switches on.
			$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result = new int[CardOperation.Result.values().length];
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.CARD_BLOCKED.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.CARD_CORRUPT.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.CARD_EXPIRED.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.CARD_NOT_SUPPORTED.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.COMPLETE.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.ISAM_ALLOCATION_ERROR.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.ISAM_ERROR.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.NOT_ALL_REQUESTS_PERFORMED.ordinal()] = 8;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.NO_TRANSACTION.ordinal()] = 9;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.REPRESENT.ordinal()] = 10;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.REQUEST_DETAILS_REQUIRED.ordinal()] = 11;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.UNSPECIFIED.ordinal()] = 12;
			} catch (NoSuchFieldError e) {
			}
			// modify has a case only for DOWNLOAD_SPECIFIC's 2; DOWNLOAD_ANY's 1 reaches its
			// default branch like any other value.
			$SwitchMap$com$ixmeto$rtd$enabler$DownloadMode = new int[DownloadMode.values().length];
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$DownloadMode[DownloadMode.DOWNLOAD_ANY.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				$SwitchMap$com$ixmeto$rtd$enabler$DownloadMode[DownloadMode.DOWNLOAD_SPECIFIC.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
		}
	}
}
