package com.ixmeto.rtd.enabler.types.request;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.OutputNode;
import org.simpleframework.xml.stream.InputNode;

/**
 * Maps each Param to and from a single XML node, carrying the name and value on the node itself
 * rather than as child elements.
 */
class ProductParamsConverter implements Converter {
	private static int flowSeed = 1;
	private static int flowMarker;

	/**
	 * Builds the Param straight from the node's name and value; no check is made here for a
	 * missing value.
	 */
	public Param readParam(InputNode node) throws Exception {
		Param param = new Param(node.getName(), node.getValue());
		int step = flowSeed + 77;
		flowMarker = step % 128;
		int parity = step % 2;
		return param;
	}

	@Override
	public Object read(InputNode node) throws Exception {
		int step = flowSeed + 95;
		flowMarker = step % 128;
		int parity = step % 2;
		Param param = this.readParam(node);
		step = flowMarker + 93;
		flowSeed = step % 128;
		int nextParity = step % 2;
		return param;
	}

	/**
	 * The node's name becomes the parameter key and its value the parameter text, the reverse of
	 * readParam.
	 */
	public void write(OutputNode node, Param param) {
		int step = flowSeed + 93;
		flowMarker = step % 128;
		int parity = step % 2;
		if(parity != 0) {
			node.setName(param.name);
			node.setValue(param.value);
			int length = ((Object[]) null).length;
		} else {
			node.setName(param.name);
			node.setValue(param.value);
		}

		step = flowSeed + 115;
		flowMarker = step % 128;
		int nextParity = step % 2;
	}

	@Override
	public void write(OutputNode g, Object value) {
		int step = flowMarker + 3;
		flowSeed = step % 128;
		int parity = step % 2;

		if(parity != 0) {
			this.write(g, (Param)value);
		} else {
			this.write(g, (Param)value);
			((ProductParamsConverter) null).superHashCode();
		}
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
