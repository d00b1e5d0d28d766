/*
 * Returns 1 plus each divisor of n tried from 2 up to below n/2, in increasing order.
 */
package torrerio.util;

public class Divisors {

public static IntegerVector factorize(int n) {
    IntegerVector factors = new IntegerVector();
    factors.addElement(1);
    for (int factor = 2; factor < n / 2; factor++) {
        if (n % factor == 0) {
            factors.addElement(factor);
        }
    }
    return factors;
}

}
