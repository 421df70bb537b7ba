/*
 * Stand-in for the Play billing library's details of a user's alternative-billing choice: the JSON
 * that the store hands over and the products listed in it.
 */
package channel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import purchase.Product;

public final class ChoiceDetails {
  public final JSONObject json;
  public final ArrayList<Product> products = new ArrayList<>();

  public ChoiceDetails(String originalJson) throws JSONException {
    json = new JSONObject(originalJson);
    JSONArray array = json.optJSONArray("products");
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject product = array.getJSONObject(i);
      products.add(new Product(product.getString("id"), product.optString("offerToken"), product.getString("type")));
    }
  }
}
