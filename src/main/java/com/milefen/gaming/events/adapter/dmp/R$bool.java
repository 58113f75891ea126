/*
 * Holds no fields or methods; the private constructor blocks instantiation.
 */
package com.milefen.gaming.events.adapter.dmp;

public final class R$bool {
	private R$bool() {
	}
}
