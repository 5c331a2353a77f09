package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.types.itso.Product;

import java.util.List;

/**
 * Defers a product search until the framework runs this operation. The three arrays are held by
 * reference, so later changes to them by the caller are seen.
 */
final class ITSOFramework$4 extends ITSOFramework.FrameworkOperation {
    private int[] first;
    private int[] second;
    private int[] third;
    private ITSOFramework framework;

    ITSOFramework$4(ITSOFramework framework, IITSOFrameworkCallback callback, int[] first, int[] second, int[] third)

    {
        // Qualified super call: the FrameworkOperation superclass is an inner class and needs the
        // enclosing framework instance.
        framework.super(callback);
        this.framework = framework;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final List<Product> doOperation() {
        List<Product> returnValue;
        returnValue = framework.searchProducts(this.first, this.second, this.third);
        return returnValue;
    }
}
