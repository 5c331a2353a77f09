package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;

import java.util.logging.Logger;

/**
 * All cards are abstracted using this class
 * Lifecycle of this class&mdash;&mdash;
 * Is created when a supported card is detected
 * Is closed and discarded
 * <ul>
 *     <li>manually via {@link #close()}
 *     <li>if card is removed during detection, before processing
 *     <li>appropriate subclass detects card is no longer present ({@link #isConnected()} == false)
 * </ul>
 *
 */
public abstract class CardConnection {
    private static final Logger log = Logger.getLogger(CardConnection.class.getName());
    private final APDUHelper apduHelper;
    private final String readerId;
    private final CardType cardType;
    /**
     * Stays null until the first sendAPDUs call, so getResponses throws NullPointerException if it
     * is called before any batch is sent.
     */
    private APDUResponse[] responses = null;

    /**
     * Starts out true and is set to false once the card has been reset via {@link #refreshCard()}
     */
    boolean invalidated = true;

    protected CardConnection(APDUHelper apduHelper, CardType cardType, String readerId) {
        this.apduHelper = apduHelper;
        this.cardType = cardType;
        this.readerId = readerId;
    }

    protected abstract void reset() throws RTDEException;

    /**
     * Closes the card connection and internal resources
     */
    public void close() {
        // Removal goes through the detector rather than closing the helper here, so the detector's
        // card list and this connection stay in step.
        CardDetector.getInstance().removeCard(this);
    }

    /**
     * Generates a START message to be sent with default profile indicating ANY processor to handle request
     *
     * @return start message
     */
    public final String generateStartMessage(int clientTransactionNumber) throws RTDEException {
        return generateStartMessage(clientTransactionNumber, "ANY", "ANY");
    }

    /**
     * Generates a START message with given profile
     *
     * @param protocolNumber     Indicates the current protocol session. Use to correlate response
     * @param primaryApProfile   primary profile name
     * @param secondaryApProfile secondary profile name
     * @return start message
     */
    public String generateStartMessage(int protocolNumber, String primaryApProfile, String secondaryApProfile) throws RTDEException {
        // The support check runs before the connection check, so an unsupported card reports not
        // supported even when it has already been removed.
        if (!isSupportedByRTD()) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_RTD_CARD_NOT_SUPPORTED), "Card not supported by RTD");
        }
        final StringBuilder sb = new StringBuilder();

        // If connection to card is broken after check above, don't create a message
        if (!isConnected()) throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Can't create start message, card removed");
        // Fields are comma separated and each one, including the last, is followed by a comma,
        // e.g. "START,7,<type>,ANY,ANY,". Profile names are not escaped, so a comma inside one
        // adds an extra field.
        sb.append("START").append(",");
        sb.append(protocolNumber).append(",");
        sb.append(getType()).append(",");
        sb.append(primaryApProfile).append(",");
        sb.append(secondaryApProfile).append(",");

        return sb.toString();
    }

    /**
     * Optionally implemented by subclass.
     *
     * @return RTD ID for checking against RTD. If isSupportedByRTD returns true for this card, override this to return RTD ID
     */
    public String getRTDId() {
        if (!isSupportedByRTD()) {
            throw new IllegalStateException("Can't get RTD ID, " + getClass() + " not supported by RTD");
        }
        // Reached only when isSupportedByRTD is true and no subclass has supplied the ID.
        throw new IllegalStateException(getClass() + " supports RTD but hasn't overriden getRTDId() method");
    }

    /**
     * Get the reader id from which the card was detected
     *
     * @return reader id
     */
    public final String getReaderId() {
        return readerId;
    }

    /**
     * Get responses from last {@link #sendAPDUs(byte[]...)} call
     *
     * @return Array of APDU responses
     */
    public final synchronized APDUResponse[] getResponses() {
        // Returns a copy, so callers can't swap the stored entries. The APDUResponse objects
        // themselves are still shared.
        return responses.clone();
    }

    /**
     * @return card type of this card
     */
    public final CardType getType() {
        return cardType;
    }

    /**
     * @return true if card is still connected to chip, ie. chip not removed from phone
     *         {@link #close()} will be called if this returns false
     */
    public final boolean isConnected() {
        // check for carrier status
        if (!apduHelper.isConnected()) {
            // A dropped carrier triggers close as a side effect, so callers don't need to close
            // the card after a false result.
            close();
            return false;
        }
        return true;
    }

    public boolean isInvalidated() {
        return invalidated;
    }

    /**
     * If card is supported by RTD, the {@link #getRTDId()} method must return a non-null RTDID to check against
     *
     * @return true if card is supported by RTD
     * @see {@link #getRTDId()}
     */
    public abstract boolean isSupportedByRTD();

    /**
     * Reset underlying card; holds the card's lock, so no product is read while the card resets.
     */
    public final synchronized void refreshCard() throws RTDEException {
        reset();
        // Set only after reset returns, so if reset throws the card stays invalidated.
        invalidated = false;
    }

    /** Wrapper for apduHelper.sendAPDU to make this call thread safe **/
    public synchronized APDUResponse sendAPDU(byte[] bytes) throws RTDEException {
        return apduHelper.sendAPDU(bytes);
    }

    /**
     * Sends APDU commands and receives response
     * Calls {@link CardConnection#sendAPDUs(byte[]...)} internally
     * @param apduCommands APDU commands to send
     * @return APDU responses
     */
    public final APDUResponse[] sendAPDUs(final String... apduCommands) throws RTDEException {
        // Locks the whole batch so no other thread's APDU is sent between these commands. The
        // nested byte[] overload takes the same reentrant lock.
        synchronized (this) {
            final byte[][] commands = new byte[apduCommands.length][];
            for (int i = 0; i < apduCommands.length; i++) {
                commands[i] = ByteUtils.stringToByteArray(apduCommands[i]);
            }
            return sendAPDUs(commands);
        }
    }

    /**
     * Updates "responses" based on commands provided
     * Also returns the updated responses for user's convenience
     * Each command MUST receive a corresponding response
     * @param apduCommands APDU commands to send
     * @return APDU responses
     */
    public final APDUResponse[] sendAPDUs(final byte[]... apduCommands) throws RTDEException {
        synchronized (this) {
            // Replaced before any command is sent, so if a send throws, the array keeps nulls for
            // the commands after it.
            responses = new APDUResponse[apduCommands.length];
            log.info("Processing " + apduCommands.length + " APDU(s)...");

            for (int i = 0; i < apduCommands.length; i++) {
                responses[i] = sendAPDU(apduCommands[i]);
            }
            log.info("Finished sending APDU(s)");
            // Returns a copy, so a later batch can't change an array that a caller is still
            // holding.
            return getResponses();
        }
    }

    /**
     * By default, only check the success response
     * Override this method for implementing custom verification
     *
     * @param response the response to validate
     * @return boolean indicating if they passed this step
     */
    public boolean validateResponse(final APDUResponse response) {
        // Compares the status word bytes only; any response data is ignored.
        return APDUResponse.RESP_OK.equals(response.swBytes);
    }

    /**
     * Checks if all responses are valid by calling  {@link #validateResponse(APDUResponse)} on each
     *
     * @param responses the responses to check for validity
     * @return boolean indicating if all APDUResponses were valid
     * @throws NullPointerException thrown if a null response was provided
     */
    public final boolean validateResponses(final APDUResponse... responses) {
        if (responses != null) {
            for (APDUResponse response : responses) {
                // Stops at the first failing response. A null element reaches validateResponse and
                // throws there.
                if (!validateResponse(response)) return false;
            }
        } else {
            // A null array counts as invalid, but an empty array passes.
            return false;
        }
        return true;
    }
}
