/*
 * Stand-in for the billing plugin's answer to a purchases query: the billing result and the
 * purchases found.
 */
package billing;

import java.util.List;
import java.util.Map;

public final class PurchasesResponse {
  public final Map<String, Object> billingResult;
  public final List<Object> purchases;

  public PurchasesResponse(Map<String, Object> billingResult, List<Object> purchases) {
    this.billingResult = billingResult;
    this.purchases = purchases;
  }
}
