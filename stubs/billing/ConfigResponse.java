/*
 * Stand-in for the billing plugin's answer to a billing-config request: the billing result and
 * the user's country code.
 */
package billing;

import java.util.Map;

public final class ConfigResponse {
  public final Map<String, Object> billingResult;
  public final String countryCode;

  public ConfigResponse(Map<String, Object> billingResult, String countryCode) {
    this.billingResult = billingResult;
    this.countryCode = countryCode;
  }
}
