/*
 * Param holding a fixed string value and reporting ParamType.String.
 */
package hl.productor.fxlib;

public class StringParam extends Param {
	String value = "";

	public StringParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public ParamType getType() {
		return ParamType.String;
	}

}
