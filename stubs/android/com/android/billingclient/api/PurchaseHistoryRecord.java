// Stand-in for Play billing's PurchaseHistoryRecord; the stand-in's history is always empty.
package com.android.billingclient.api;

/**
 * An empty class: none of the library record's fields or getters exist in this stub.
 */
public class PurchaseHistoryRecord {
}
