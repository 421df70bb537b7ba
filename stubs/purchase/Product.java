/*
 * Stand-in for the Play billing library's product of a user's alternative-billing choice.
 */
package purchase;

public final class Product {
  public final String id;
  public final String offerToken;
  public final String type;

  public Product(String id, String offerToken, String type) {
    this.id = id;
    this.offerToken = offerToken;
    this.type = type;
  }
}
