package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.common.proxy.ActivityHelper;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;

/**
 * Overridden class for installing a Proxy on the call backs passed to the framework.
 *
 */
final class ProxiedITSOFramework extends ITSOFramework {

    @Override
    public final void detectCard(final IDetectCardCallback callback,
            final boolean returnPartiallySupportedProducts, String... readerNames) {
        // Wrap the call back in a proxy, unless none was given.
        final IDetectCardCallback callBackProxy;
        // A null callback is passed on as null instead of being wrapped in a proxy.
        if ((callback == null) == true) {

            callBackProxy = null;
        } else {
            // Wraps the callback in a proxy of IDetectCardCallback before handing it to the
            // superclass, so that it is never called directly by the framework.
            callBackProxy = ActivityHelper.getProxy(IDetectCardCallback.class, callback);
        }

        final IDetectCardCallback newCallback = callBackProxy;
        super.detectCard(newCallback, returnPartiallySupportedProducts, readerNames);
    }

    @Override
    public final void getProducts(final IITSOFrameworkCallback callback, final DirEntry... pDirEntries) {
        // Wrap the call back in a proxy.
        final IITSOFrameworkCallback callBackProxy =
                ActivityHelper.getProxy(IITSOFrameworkCallback.class, callback);
        super.getProducts(callBackProxy, pDirEntries);
    }

    @Override
    public final void searchProducts(final IITSOFrameworkCallback callback, final int[] assetFilter,
            final int[] productFilter, final int[] serviceFilter) {
        // Wrap the call back in a proxy.
        final IITSOFrameworkCallback callBackProxy =
                ActivityHelper.getProxy(IITSOFrameworkCallback.class, callback);
        // Each filter array is passed to the superclass unchanged. Only the callback is wrapped.
        super.searchProducts(callBackProxy, assetFilter, productFilter, serviceFilter);
    }
}
