/*
 * Stand-in for the billing plugin's answer to a request for alternative-billing reporting details:
 * the billing result and the external transaction token.
 */
package billing;

import java.util.Map;

public final class ReportingDetailsResponse {
  public final Map<String, Object> billingResult;
  public final String externalTransactionToken;

  public ReportingDetailsResponse(Map<String, Object> billingResult, String externalTransactionToken) {
    this.billingResult = billingResult;
    this.externalTransactionToken = externalTransactionToken;
  }
}
