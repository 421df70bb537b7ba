/*
 * Holds one document pick request: a write flag, an edition, an owner, the password characters and
 * the channel result to answer. equals, hashCode and toString work field by field in declaration
 * order.
 */
package app.update;

import java.util.Arrays;

import results.MethodResult;
import app.text.Strings;

public final class PickRequest {
  public final boolean write;
  public final String edition;
  public final String owner;
  /**
   * The array is stored exactly as passed, without a copy, so later changes by the caller show
   * through.
   */
  public final char[] password;
  public final MethodResult result;

  public PickRequest(boolean write, String edition, String owner, char[] password, MethodResult result) {
    this.write = write;
    this.edition = edition;
    this.owner = owner;
    this.password = password;
    this.result = result;
  }

  @Override
  public final boolean equals(Object object) {
    if (this != object) {
      if (object instanceof PickRequest) {
        PickRequest other = (PickRequest) object;
        // Every field of this object but the password must be non-null, or the equals calls here
        // throw a NullPointerException.
        return this.write == other.write && this.edition.equals(other.edition) && this.owner.equals(other.owner) && Arrays.equals(this.password, other.password) && this.result.equals(other.result);
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Combines the fields with multiplier 31, starting from write. Arrays.hashCode hashes the
    // password by its contents.
    return this.result.hashCode() + (Arrays.hashCode(this.password) + (this.owner.hashCode() + (this.edition.hashCode() + Boolean.hashCode(this.write) * 31) * 31) * 31) * 31;
  }

  @Override
  public final String toString() {
    String password = Arrays.toString(this.password);
    StringBuilder sb = new StringBuilder("Pick(write=");
    sb.append(this.write);
    sb.append(", edition=");
    sb.append(this.edition);
    sb.append(", owner=");
    Strings.appendAll(sb, this.owner, ", password=", password, ", result=");
    sb.append(this.result);
    sb.append(")");
    return sb.toString();
  }
}
