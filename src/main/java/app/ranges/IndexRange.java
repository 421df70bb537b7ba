/*
 * The ints from start up to, but not including, end.
 */
package app.ranges;

public final class IndexRange implements Iterable<Integer> {
  public final int start;
  public final int end;

  public IndexRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  @Override
  public IndexIterator iterator() {
    return new IndexIterator(this.start, this.end);
  }
}
