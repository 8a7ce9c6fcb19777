/*
 * Holds a mutable inclusive integer interval whose two bounds move together: shift adds an amount
 * to both ends, shiftBack subtracts it, and contains tests min <= n <= max.
 */
package unnamed;

public class IntRange {

    private int min;
    private int max;

    public IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public void shift(int amount) {
        this.min += amount;
        this.max += amount;
    }

    public void shiftBack(int amount) {
        this.min -= amount;
        this.max -= amount;
    }

    public int getMin() {
        return this.min;
    }

    public int getMax() {
        return this.max;
    }

    public boolean contains(int number) {
        return number >= min && number <= max;
    }
}
