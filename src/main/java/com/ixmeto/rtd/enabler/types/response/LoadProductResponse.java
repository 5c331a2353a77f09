/*
 * Names the load-product result element; all its fields come from BaseResponse.
 */
package com.ixmeto.rtd.enabler.types.response;

import org.simpleframework.xml.Root;

@Root( name = "LoadProductResponse" )
public class LoadProductResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
