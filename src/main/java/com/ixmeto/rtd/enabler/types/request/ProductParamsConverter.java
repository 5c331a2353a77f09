/*
 * Maps each Param to and from one XML element whose tag is the parameter's name and whose text is
 * its value, so a Param named zone with value 2 is written as a zone element holding 2.
 */
package com.ixmeto.rtd.enabler.types.request;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.OutputNode;
import org.simpleframework.xml.stream.InputNode;

class ProductParamsConverter implements Converter {
	public Param readParam(InputNode node) throws Exception {
		Param param = new Param(node.getName(), node.getValue());
		return param;
	}

	@Override
	public Object read(InputNode node) throws Exception {
		Param param = this.readParam(node);
		return param;
	}

	public void write(OutputNode node, Param param) {
		node.setName(param.name);
		node.setValue(param.value);
	}

	@Override
	public void write(OutputNode node, Object value) {
		// The cast throws ClassCastException for anything other than a Param.
		this.write(node, (Param)value);
	}
}
