package com.ixmeto.rtd.enabler.types.response;

import org.simpleframework.xml.Root;

/**
 * The server's result of a DeleteProduct request for one product;
 * the fields are those of BaseResponse.
 */
@Root( name = "DeleteProductResponse" )
public class DeleteProductResponse extends BaseResponse {
    /**
     * Changing this value makes earlier serialised instances unreadable.
     */
    private static final long serialVersionUID = 1L;
}
