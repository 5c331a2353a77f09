/*
 * Models a download-status reply for one card: its request id, card type and card id, plus any
 * number of per-product results, each kind kept in its own list of repeated child elements. Each
 * kind has a getter for the first entry and another for a read-only view of all entries, and getId
 * chooses between the request id and the card id.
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

@Root( name = "DownloadStatusResponse" )
public class DownloadStatusResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    @Element( required = false )
    private String requestId;

    @Element( required = false )
    private CardType cardType;

    @Element( required = false )
    private String cardId;

    /**
     * inline = true means each LoadProductResponse appears directly as a child element with no
     * wrapping list element; the same holds for the four lists below.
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
     * Returns only the first entry, or null when none were received; later entries are reachable
     * only through getDeleteProductResponses.
     */
    public DeleteProductResponse getDeleteProductResponse() {
        if( this.deleteResps.size() > 0 ) {
            return this.deleteResps.get(0);
        } else {
            return null;
        }
    }

    /**
     * The view is backed by the field, so callers can read but not add or remove entries, and it
     * reflects any later change to the list.
     */
    public List<DeleteProductResponse> getDeleteProductResponses() {
        List<DeleteProductResponse> ret = Collections.unmodifiableList(this.deleteResps);
        return ret;
    }

    /**
     * A non-null, non-empty requestId wins; otherwise cardId is returned, which may itself be
     * null. For example, requestId "" and cardId "C1" give "C1".
     */
    public String getId() {
        if( this.requestId != null ) {
            if( !this.requestId.equals("") ) {
                return this.requestId;
            }
        }
        return this.cardId;
    }

    public LoadProductResponse getLoadProductResponse() {
        if( this.loadResps.size() > 0 ) {
            return this.loadResps.get(0);
        } else {
            return null;
        }
    }

    public List<LoadProductResponse> getLoadProductResponses() {
        List<LoadProductResponse> ret = Collections.unmodifiableList(this.loadResps);
        return ret;
    }

    public STRResponse getSTRResponse() {
        if( this.strResps.size() > 0 ) {
            return this.strResps.get(0);
        } else {
            return null;
        }
    }

    public List<STRResponse> getSTRResponses() {
        List<STRResponse> ret = Collections.unmodifiableList(this.strResps);
        return ret;
    }

    public StoredUseResponse getStoredUseResponse() {
        if( this.storedUseResps.size() > 0 ) {
            return this.storedUseResps.get(0);
        } else {
            return null;
        }
    }

    public List<StoredUseResponse> getStoredUseResponses() {
        List<StoredUseResponse> ret = Collections.unmodifiableList(this.storedUseResps);
        return ret;
    }

    public UpdatePassExpiryDateResponse getUpdatePassExpiryDateResponse() {
        if( this.passExpiryResps.size() > 0 ) {
            return this.passExpiryResps.get(0);
        } else {
            return null;
        }
    }

    public List<UpdatePassExpiryDateResponse> getUpdatePassExpiryDateResponses() {
        List<UpdatePassExpiryDateResponse> ret = Collections.unmodifiableList(this.passExpiryResps);
        return ret;
    }
}
