/*
 * Stand-in for the billing plugin's product types: one-time products and subscriptions.
 */
package billing;

public enum ProductType {
  INAPP,
  SUBS
}
