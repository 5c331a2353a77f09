/*
 * Detects ITSO cards and reads their products on top of CardDetector. detectCard installs a
 * DetectionCallback, which filters events by reader and makes the last matching ITSO card current.
 * It also records whether corrupt or unsupported products are returned. getProducts and
 * searchProducts each start a new thread running a FrameworkOperation. That operation reads the
 * current card's directory entries and collects products through addProduct. It then reports the
 * list, or the error, to the caller's callback from that thread.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.ipe.CorruptIPE;
import com.ixmeto.rtd.enabler.types.itso.ipe.UnsupportedIPE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import lombok.SneakyThrows;

/**
 * Implementation of the {@link IITSOFramework} interface: detects cards through the
 * {@link CardDetector} and reads the products of the current card off the caller's thread.
 */
public class ITSOFramework implements IITSOFramework {
	private static final Logger LOG = Logger.getLogger(ITSOFramework.class.getName());

	/** Whether corrupt and unsupported IPEs are handed out, as the last detectCard asked. */
	private volatile boolean returnPartiallySupportedProducts;

	/**
	 * Retrieve the instance the enabler was initialised with.
	 */
	public static IITSOFramework getInstance() {
		// Throws IllegalStateException if the enabler has not been initialised.
		return ConfigManager.getInstance().getITSOFrameworkInstance();
	}

	/**
	 * An operation that reads products in a thread of its own and hands them, or the error, to its
	 * callback.
	 */
	abstract class FrameworkOperation implements Runnable {
		private final IITSOFrameworkCallback callback;

		FrameworkOperation(IITSOFrameworkCallback callback) {
			this.callback = callback;
		}

		public abstract List<Product> doOperation() throws RTDEException;

		@Override
		public final void run() {
			List<Product> products;
			try {
				// Only an RTDEException reaches onError; any other exception ends the thread with
				// no callback.
				products = doOperation();
			} catch(RTDEException e) {
				LOG.warning(OtherUtils.getStackTrace(e));
				callback.onError(e.getOutcome());
				return;
			}
			// The callback runs on the operation's own thread, not on the caller's.
			callback.onProductsRetrieved(products);
		}
	}

	/** Reads the products of chosen directory entries. */
	final class GetProductsOperation extends FrameworkOperation {
		private final DirEntry[] dirEntries;

		GetProductsOperation(IITSOFrameworkCallback callback, DirEntry[] dirEntries) {
			super(callback);
			this.dirEntries = dirEntries;
		}

		@Override
		public List<Product> doOperation() throws RTDEException {
			ITSOCard card = getCurrentCard();
			// An empty array, which getProducts passes when called with no entries, means every
			// entry in the card's directory file.
			List<DirEntry> entries = dirEntries.length == 0 ? card.getDirFile().getDirEntries() : Arrays.asList(dirEntries);
			List<Product> products = new ArrayList<Product>();
			for(DirEntry entry : entries) {
				// Each product is read by its entry's index; a null product, or one dropped by
				// addProduct, leaves no trace in the list.
				addProduct(products, card.readProduct(entry.getIndex()));
			}
			return products;
		}
	}

	private static final class SearchProductsOperation extends FrameworkOperation {
		private int[] assetFilter;
		private int[] productFilter;
		private int[] serviceFilter;
		private ITSOFramework framework;

		SearchProductsOperation(ITSOFramework framework, IITSOFrameworkCallback callback, int[] assetFilter, int[] productFilter, int[] serviceFilter)

		{
			// FrameworkOperation is an inner class, so this static class names its enclosing
			// ITSOFramework through a qualified super call.
			framework.super(callback);
			this.framework = framework;
			this.assetFilter = assetFilter;
			this.productFilter = productFilter;
			this.serviceFilter = serviceFilter;
		}

		@Override
		public final List<Product> doOperation() {
			List<Product> returnValue;
			// searchProducts is @SneakyThrows, so an RTDEException from it escapes undeclared here
			// and is still caught by run, which calls onError.
			returnValue = framework.searchProducts(this.assetFilter, this.productFilter, this.serviceFilter);
			return returnValue;
		}
	}

	/**
	 * Passes detection events on to the caller's callback, for cards of the chosen readers, and
	 * makes a detected card the current one.
	 */
	static final class DetectionCallback implements IDetectCardCallback {
		private final IDetectCardCallback callback;
		private final String[] readerNames;

		DetectionCallback(IDetectCardCallback callback, String[] readerNames) {
			this.callback = callback;
			this.readerNames = readerNames;
		}

		private boolean isListed(CardInformation cardInformation) {
			// An empty reader list accepts cards from every reader.
			return readerNames.length == 0 || Arrays.asList(readerNames).contains(cardInformation.getReaderId());
		}

		@Override
		public void onCardDetected(CardInformation cardInformation) {
			if(!isListed(cardInformation)) {
				return;
			}
			CardDetector detector = CardDetector.getInstance();
			List<ITSOCard> cards = detector.getCardsOfType(ITSOCard.class, readerNames.length > 0, readerNames);
			// The last ITSO card in the detector's list becomes current; when there is none, the
			// current card is left as it was.
			if(!cards.isEmpty()) {
				detector.setCurrentCard(cards.get(cards.size() - 1));
			}
			// A null caller callback is allowed, and the current card is still updated.
			if(callback != null) {
				callback.onCardDetected(cardInformation);
			}
		}

		@Override
		public void onCardRemoved(CardInformation cardInformation) {
			if(callback != null && isListed(cardInformation)) {
				callback.onCardRemoved(cardInformation);
			}
		}

		@Override
		public void onCardDetectionError(Outcome.Code code) {
			if(callback != null) {
				callback.onCardDetectionError(code);
			}
		}
	}

	@Override
	public void detectCard(IDetectCardCallback callback, boolean returnPartiallySupportedProducts, String... readerNames) {
		// Volatile, so product reads already running on other threads see the new value; it holds
		// until the next detectCard.
		this.returnPartiallySupportedProducts = returnPartiallySupportedProducts;
		CardDetector.getInstance().setCallback(new DetectionCallback(callback, readerNames));
	}

	@Override
	public void getProducts(IITSOFrameworkCallback callback, DirEntry... dirEntries) {
		// Returns at once, and a fresh thread does the card reading.
		new Thread(new GetProductsOperation(callback, dirEntries)).start();
	}

	@Override
	public void searchProducts(IITSOFrameworkCallback callback, int[] assetFilter, int[] productFilter, int[] serviceFilter) {
		new Thread(new SearchProductsOperation(this, callback, assetFilter, productFilter, serviceFilter)).start();
	}

	/**
	 * Reads the products of the current card whose TYP is in the asset filter, PTYP in the product
	 * filter and OID in the service filter; the last two apply to IPEs only.
	 */
	@SneakyThrows
	List<Product> searchProducts(int[] assetFilter, int[] productFilter, int[] serviceFilter) {
		ITSOCard card = getCurrentCard();
		List<Product> products = new ArrayList<Product>();
		for(DirEntry entry : card.getDirFile().getDirEntries()) {
			// For example, with the asset filter {2}, an entry whose TYP is 2 passes this test. A
			// non-IPE entry then skips the product and service filters and is read at once.
			if(!matches(assetFilter, entry.getTYP())) {
				continue;
			}
			if(entry instanceof IPEDirEntry) {
				IPEDirEntry ipeEntry = (IPEDirEntry) entry;
				if(!matches(productFilter, ipeEntry.getPTYP()) || !matches(serviceFilter, ipeEntry.getOID())) {
					continue;
				}
			}
			addProduct(products, card.readProduct(entry.getIndex()));
		}
		return products;
	}

	private static boolean matches(int[] filter, int value) {
		// A null or empty filter lets every value through.
		if(filter == null || filter.length == 0) {
			return true;
		}
		for(int allowed : filter) {
			if(allowed == value) {
				return true;
			}
		}
		return false;
	}

	private void addProduct(List<Product> products, Product product) {
		if(product == null) {
			return;
		}
		// Corrupt and unsupported IPEs are dropped unless the last detectCard asked for partially
		// supported products; before any detectCard the flag is false.
		if(!returnPartiallySupportedProducts && (product instanceof CorruptIPE || product instanceof UnsupportedIPE)) {
			return;
		}
		products.add(product);
	}

	private static ITSOCard getCurrentCard() throws RTDEException {
		CardConnection card = CardDetector.getInstance().getCurrentCard();
		if(!(card instanceof ITSOCard)) {
			// A missing card and a non-ITSO card both give ERROR_CM_NOT_PRESENT, with no state
			// set.
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "No card present");
		}
		return (ITSOCard) card;
	}
}
