// Stand-in for the billing helper's purchase record; the stand-in helper never makes one.
package com.valtalia.bobsworldclock.util;

public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
