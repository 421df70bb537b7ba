/*
 * Stand-in for the billing plugin's message of one product of an alternative-billing choice.
 */
package billing;

public final class ChoiceProduct {
  public final String id;
  public final String offerToken;
  public final ProductType type;

  public ChoiceProduct(String id, String offerToken, ProductType type) {
    this.id = id;
    this.offerToken = offerToken;
    this.type = type;
  }
}
