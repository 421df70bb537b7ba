/*
 * Stand-in for the billing plugin's message of a user's alternative-billing choice to the Dart side.
 */
package billing;

import java.util.List;

public final class ChoiceDetailsMessage {
  public final String originalExternalTransactionId;
  public final String externalTransactionToken;
  public final List<ChoiceProduct> products;

  public ChoiceDetailsMessage(String originalExternalTransactionId, String externalTransactionToken, List<ChoiceProduct> products) {
    this.originalExternalTransactionId = originalExternalTransactionId;
    this.externalTransactionToken = externalTransactionToken;
    this.products = products;
  }
}
