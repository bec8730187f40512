/*
 * Plain holder for count, limit and offset integers with getters and setters; count and ratio are
 * also public fields, and ratio has no accessors.
 */
package sollelin.smart.tools.activity;

public class AdCounters {
    public int count;
    int limit;
    int offset;
    public double ratio;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
