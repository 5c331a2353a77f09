package com.ixmeto.rtd.enabler;

/**
 * The kinds of smart card the enabler handles; requests name one so the server knows the card's
 * scheme.
 */
public enum CardType {
	/**
	 * ITSO is the only card type, and the framework classes here read only ITSOCard.
	 */
	ITSO
}
