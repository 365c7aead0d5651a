/*
 * Two identical wrappers around a public mutable int, letting a callee change an int that the
 * caller still holds.
 */
package melvilor.relaxandsleep.whitenoise.holder;

public class IntHolders {
    public static class IntHolder {
        public int value;
        public IntHolder(int value) {
            this.value = value;
        }
    }

    public static class IntBox {
        public int value;
        public IntBox(int value) {
            this.value = value;
        }
    }
}
