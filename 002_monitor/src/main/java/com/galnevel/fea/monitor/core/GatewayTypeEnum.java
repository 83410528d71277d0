/*
 * Names the two gateway types, MDGW and TDGW, which Gson reads and writes by name; legalType
 * accepts exactly these two case-sensitive strings.
 */
package com.galnevel.fea.monitor.core;

import com.google.gson.annotations.SerializedName;

public enum GatewayTypeEnum {
	@SerializedName(value = "MDGW")
	MDGW("MDGW"),

	@SerializedName(value = "TDGW")
	TDGW("TDGW");

	private final String type;

	GatewayTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public static boolean legalType(String type){
		return MDGW.getType().equals(type) || TDGW.getType().equals(type);
	}
}
