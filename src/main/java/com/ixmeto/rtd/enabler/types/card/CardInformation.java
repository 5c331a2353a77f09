/*
 * Takes a serializable snapshot of an ITSO card's directory entries, reader id, shell header and
 * card type at construction. Equality and hashing cover all four fields and tolerate nulls in
 * each. The getters return the stored references unchanged.
 */
package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardType;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;

import java.io.Serializable;
import java.util.List;

public class CardInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<DirEntry> dirEntries;
    private final String readerId;
    private final ITSOShell shellHeader;
    private final ITSOCardType cardType;

    public CardInformation(ITSOCard card) {
        // The card's directory must already be available, because a null from getDirFile() makes
        // this line throw NullPointerException.
        dirEntries = card.getDirFile().getDirEntries();
        readerId = card.getReaderId();
        shellHeader = card.getShellHeader();
        cardType = card.getCardType();
    }

    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each null field adds 0, so snapshots whose fields are all null still hash alike.
		result = prime * result + ((cardType == null) ? 0 : cardType.hashCode());
		result = prime * result + ((dirEntries == null) ? 0 : dirEntries.hashCode());
		result = prime * result + ((readerId == null) ? 0 : readerId.hashCode());
		result = prime * result + ((shellHeader == null) ? 0 : shellHeader.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CardInformation))
			return false;
		CardInformation other = (CardInformation) obj;
		// Card type is compared by reference with !=, while the other three fields use equals.
		if (cardType != other.cardType)
			return false;
		if (dirEntries == null) {
			if (other.dirEntries != null)
				return false;
		} else if (!dirEntries.equals(other.dirEntries))
			return false;
		if (readerId == null) {
			if (other.readerId != null)
				return false;
		} else if (!readerId.equals(other.readerId))
			return false;
		if (shellHeader == null) {
			if (other.shellHeader != null)
				return false;
		} else if (!shellHeader.equals(other.shellHeader))
			return false;
		return true;
	}

	/**
	 * This returns the list stored from the directory itself, so changes made through it show up
	 * in this snapshot and its hash.
	 */
	public List<DirEntry> getIPEHeaderList() {
        return dirEntries;
    }

    public String getReaderId() {
        return readerId;
    }

    public ITSOShell getShellHeader() {
		return shellHeader;
    }

    public ITSOCardType getCardType() {
    	return cardType;
    }

    @Override
	public String toString() {
		return "CardInformation [IPEHeaderList=" + getIPEHeaderList() + ", ReaderId=" + getReaderId()
		+ ", ShellHeader=" + getShellHeader() + ", CardType=" + getCardType() + "]";
	}
}
