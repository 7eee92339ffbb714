/*
 * Pairs a type label with a payload string. The array constructor fixes the type to inmodo and
 * joins the given codes into one comma-separated payload.
 */
package com.albedor.android.wemlin.tickets.service.ticket;

import java.io.Serializable;

/**
 * Holds the validation code for a ticket including it's type and contents.
 * 
 */
public class ValidationCode implements Serializable {

	// -------------------------------------------------------------------------
	// Validation Parameter
	// -------------------------------------------------------------------------
	
	public final String type;
	public final String payload;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------
	
	public ValidationCode(String type, String payload) {
		this.type = type;
		this.payload = payload;
	}
	
	public ValidationCode(String[] inmodoCodes) {
		this.type = "inmodo";
		StringBuilder sb = new StringBuilder();
		String[] codes = new String[inmodoCodes.length];
		// A comma goes before every element except the first, so the input a, b, c gives the
		// payload a,b,c, and an empty array gives an empty payload.
		for (int i = 0; i < codes.length; i++) {
			codes[i] = inmodoCodes[i];
			if (i != 0) {
				sb.append(",");
			}
			sb.append(codes[i]);
		}
		this.payload = sb.toString();
	}	
	
	@Override
	public String toString() {
		return "[type=" + type + ", payload=" + payload;
	}

}
