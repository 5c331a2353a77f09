package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

/**
 * Keeps track of the detected cards and informs the registered callback about added, removed and
 * failed cards.
 */
abstract class CardDetector {
    /**
     * Process-wide detector; set and read only through the synchronized static accessors, so every
     * caller sees one shared instance.
     */
    private static CardDetector instance;
    /**
     * Atomic holders let the callback and current card be swapped as single references; compound
     * steps still rely on the synchronized methods.
     */
    private final AtomicReference<IDetectCardCallback> callback = new AtomicReference<>();
    private final AtomicReference<CardConnection> card = new AtomicReference<>();
    /**
     * Synchronized list guards single calls only; iteration must hold its monitor or work on a
     * copy, as copyCards does.
     */
    private final List<CardConnection> cards = Collections.synchronizedList(new ArrayList<>());
    private final Logger logger = Logger.getLogger(CardDetector.class.getName());

    protected CardDetector() {
    }

    /**
     * Sets the instance for this class. A previously set instance is cleared first.
     *
     * @param instance The instance. Can be null to remove instance.
     */
    static synchronized void setInstance(CardDetector instance) {
        if (CardDetector.instance != null) {
            CardDetector.instance.clear();
        }
        // Any previous instance is cleared before being replaced, so its cards and callback are
        // dropped first; passing null just leaves no instance.
        CardDetector.instance = instance;
    }

    /**
     * @return A copy of all cards added to this instance of CardDetector. Can be modified, will not
     * affect the original list.
     */
    private List<CardConnection> copyCards() {
        // The snapshot is taken under the list's own lock so a concurrent add or remove cannot
        // cause a ConcurrentModificationException while copying.
        List<CardConnection> ret;
        synchronized (cards) {
            ret = new ArrayList<>(cards);
        }
        return ret;
    }

    /**
     * @return the instance
     * @throws IllegalStateException If no instance was set.
     */
    protected static synchronized CardDetector getInstance() {
        if (instance != null) {
            CardDetector ci = instance;
            return ci;
        } else {
            // Callers must call setInstance before any lookup; a null instance is reported here
            // instead of surfacing later as a NullPointerException.
            throw new IllegalStateException("Card factory not initialised");
        }
    }

    /**
     * @return the current card or null if no connected card is present.
     */
    final synchronized CardConnection getCurrentCard() throws RTDEException {
        int i = 46;
        // Read once into a local so the connected check and the return refer to the same object
        // even if another thread swaps the card.
        CardConnection c = card.get();
        if (c != null && c.isConnected()) {
            // An invalidated card is refreshed before being handed out so callers see current
            // data.
            if (c.isInvalidated()) {
                i = 'B';
            }
            if (i == 'B') {
                try {
                    c.refreshCard();
                } catch (RTDEException e) {
                    // A card that has gone away during the refresh is tolerated and still
                    // returned; any other refresh failure propagates to the caller.
                    if (e.getOutcome().getCode() != Outcome.Code.ERROR_CM_NOT_PRESENT) {
                        throw e;
                    }
                }
            }
            return c;
        }
        // Null covers both "no card set" and "card set but no longer connected".
        return null;
    }

    /**
     * Returns the connected cards.
     *
     * @param listed  Whether the reader names are whitelist ({@code true}) or blacklist ({@code
     *                false}).
     * @param readers The white- or blacklisted reader names.
     * @return the connected cards.
     */
    protected final List<CardConnection> getConnectedCards(boolean listed, String... readers) {
        List<CardConnection> result = new ArrayList<>();
        // With an empty reader list, whitelist mode returns nothing and blacklist mode returns
        // every connected card.
        List<String> readerList = Arrays.asList(readers);
        // Iterates a snapshot, so cards added or removed meanwhile do not affect this pass.
        for (CardConnection c2 : copyCards()) {
            if (!c2.isConnected()) {
                continue;
            }
            if (listed) {
                // Matching uses equals on the reader id; duplicate names in the list make no
                // difference.
                if (!readerList.contains(c2.getReaderId())) {
                    continue;
                }
            } else {
                if (readerList.contains(c2.getReaderId())) {
                    continue;
                }
            }
            result.add(c2);
        }
        return result;
    }

    /**
     * Set an instance that provides a card connection.
     *
     * @param card The CardConnection instance.
     */
    protected final synchronized void setCurrentCard(CardConnection card) {
        this.card.set(card);
        logger.fine("Detected card set to " + card);
    }

    /**
     * Called if there was an error while trying to initialise the card. Logs the error and reports
     * it to the callback, if one is set.
     */
    final synchronized void handleError(RTDEException e) {
        IDetectCardCallback cb;
        logger.severe("Error while connecting with card");
        logger.severe(OtherUtils.getStackTrace(e));
        cb = callback.get();
        if (cb == null) {
            return;
        }
        cb.onCardDetectionError(e.getOutcome().getCode());
    }

    /**
     * Retrieve all cards of a certain type from the currently connected cards.
     *
     * @param type    The type of card you want to get.
     * @param listed  Whether the reader names are whitelist ({@code true}) or blacklist ({@code
     *                false}).
     * @param readers The white- or blacklisted reader names.
     * @param <T>     The type of card to return.
     * @return A list of cards of the specified type.
     */
    protected final <T extends CardConnection> List<T> getCardsOfType(Class<T> type, boolean listed, String... readers) {
        // Filtering by reader and connection happens first, then by type, so a card must pass both
        // to be returned.
        List<CardConnection> cards = getConnectedCards(listed, readers);
        List<T> typedCards = new ArrayList<>(cards.size());
        for (CardConnection card : cards) {
            // Subclasses of the requested type are included, since isInstance accepts them.
            if (type.isInstance(card)) {
                typedCards.add(type.cast(card));
            }
        }
        return typedCards;
    }

    /**
     * Remove a card from list and inform user if needed.
     *
     * @param connection The card to remove.
     */
    final synchronized void removeCard(CardConnection connection) {
        // The current card is cleared only if it is this exact connection, so removing some other
        // card leaves it in place.
        card.compareAndSet(connection, null);
        // Callback and log run only when the card was actually listed; removing an unknown or
        // already removed card is a silent no-op.
        if (cards.remove(connection)) {
            logger.info("removed " + connection + " (reader \"" + connection.getReaderId() + "\") from " + this);
            // The callback is read from the shared instance, not from this object, so removals on
            // a non-current detector still notify it.
            IDetectCardCallback cb = getInstance().callback.get();
            // Only ITSO cards are reported; other connection types are removed without notice.
            if (connection instanceof ITSOCard && cb != null) {
                cb.onCardRemoved(((ITSOCard) connection).getCardInformation());
            }
        }
    }

    /**
     * Clears all cards.
     */
    void clear() {
        synchronized (this) {
            // A copy is iterated because removeCard modifies the list it would otherwise be
            // walking.
            Iterator<CardConnection> it = new ArrayList<>(cards).iterator();
            while (it.hasNext()) {
                // Each card goes through removeCard so the callback hears about every removal
                // before it is unset below.
                removeCard(it.next());
            }
            cards.clear();
            card.set(null);
            // The callback is dropped last, after all removals have been reported.
            callback.set(null);
        }
    }

    /**
     * Sets the callback that will be called about changes (e.g. detecting a card).
     *
     * @param callback The callback implementation.
     */
    final synchronized void setCallback(IDetectCardCallback callback) {
        this.callback.set(callback);
    }

    /**
     * Add a card and inform user if needed.
     *
     * @param card The card to add
     */
    protected final synchronized void addCard(CardConnection card) {
        // Duplicates are not checked; adding the same connection twice lists it twice and fires
        // the callback each time.
        cards.add(card);
        logger.info("added " + card + " (reader \"" + card.getReaderId() + "\") to " + this);
        IDetectCardCallback cb = callback.get();
        // Only ITSO cards are reported, as on removal.
        if (card instanceof ITSOCard && cb != null) {
            cb.onCardDetected(((ITSOCard) card).getCardInformation());
        }
    }
}
