/*
 * Models the pending requests held for one card, with the same fields and getters as
 * DownloadStatusResponse but read from a PendingRequests root element. The per-product lists hold
 * load, delete, pass-expiry, STR and stored-use entries. Single getters give the first of each
 * kind, list getters give read-only views, and getId picks the request id or falls back to the
 * card id.
 */
package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.CardType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Root( name = "PendingRequests" )
public class PendingRequests implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable across builds as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1;

    @Element( required = false )
    private String requestId;

    @Element( required = false )
    private CardType cardType;

    @Element( required = false )
    private String cardId;

    /**
     * Repeated inline child elements of each product kind collect here, one list per kind.
     */
    @ElementList( required = false, inline = true )
    private List<LoadProductResponse> loadResps = new ArrayList<>();

    @ElementList( required = false, inline = true )
    private List<DeleteProductResponse> deleteResps = new ArrayList<>();

    @ElementList( required = false, inline = true )
    private List<UpdatePassExpiryDateResponse> passExpiryResps = new ArrayList<>();

    @ElementList( required = false, inline = true )
    private List<STRResponse> strResps = new ArrayList<>();

    @ElementList( required = false, inline = true )
    private List<StoredUseResponse> storedUseResps = new ArrayList<>();

    public CardType getCardType() {
        CardType ret = this.cardType;
        return ret;
    }

    /**
     * size() <= 0 is just the empty case, which returns null; otherwise only the first entry is
     * returned.
     */
    public DeleteProductResponse getDeleteProductResponse() {
        if( this.deleteResps.size() <= 0 ) {
            return null;
        }
        return this.deleteResps.get( 0 );
    }

    public List<DeleteProductResponse> getDeleteProductResponses() {
        List<DeleteProductResponse> ret = Collections.unmodifiableList( this.deleteResps );
        return ret;
    }

    /**
     * Prefers a non-null, non-empty requestId and otherwise returns cardId, which may be null; a
     * requestId of " " is not empty and is returned as is.
     */
    public String getId() {
        if( this.requestId != null ) {
            if( this.requestId.equals( "" ) == false ) {
                String ret = this.requestId;
                return ret;
            }
        }
        return this.cardId;
    }

    public LoadProductResponse getLoadProductResponse() {
        if( this.loadResps.size() > 0 ) {
            return this.loadResps.get( 0 );
        } else {
            return null;
        }
    }

    public List<LoadProductResponse> getLoadProductResponses() {
        List<LoadProductResponse> ret = Collections.unmodifiableList( this.loadResps );
        return ret;
    }

    /**
     * Returns the first STR entry or null; use getSTRResponses for the rest.
     */
    public STRResponse getSTRResponse() {
        if( this.strResps.size() <= 0 ) {
            return null;
        }
        STRResponse ret = this.strResps.get( 0 );
        return ret;
    }

    public List<STRResponse> getSTRResponses() {
        List<STRResponse> ret = Collections.unmodifiableList( this.strResps );
        return ret;
    }

    public StoredUseResponse getStoredUseResponse() {
        if( this.storedUseResps.size() <= 0 ) {
            return null;
        }
        return this.storedUseResps.get( 0 );
    }

    public List<StoredUseResponse> getStoredUseResponses() {
        List<StoredUseResponse> ret = Collections.unmodifiableList( this.storedUseResps );
        return ret;
    }

    public UpdatePassExpiryDateResponse getUpdatePassExpiryDateResponse() {
        if( this.passExpiryResps.size() <= 0 ) {
            return null;
        }
        return this.passExpiryResps.get( 0 );
    }

    /**
     * The read-only view is backed by passExpiryResps, so it tracks later changes but rejects add
     * and remove.
     */
    public List<UpdatePassExpiryDateResponse> getUpdatePassExpiryDateResponses() {
        List<UpdatePassExpiryDateResponse> ret = Collections.unmodifiableList( this.passExpiryResps );
        return ret;
    }
}
