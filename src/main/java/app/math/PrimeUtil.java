package app.math;

import java.math.BigInteger;

/**
 * Prime number tests for BigNum values.
 */
public class PrimeUtil {

    /** Certainty of the probable prime tests: error below 2^-100. */
    static final int CERTAINTY = 100;

    /**
     * Returns the smallest prime greater than n.
     */
    public static BigNum nextPrime(BigNum n) {
        return fromBigInteger(toBigInteger(n).nextProbablePrime());
    }

    public static boolean isPrime(BigNum n) {
        return toBigInteger(n).isProbablePrime(CERTAINTY);
    }

    static BigInteger toBigInteger(BigNum n) {
        return new BigInteger(n.toString());
    }

    static BigNum fromBigInteger(BigInteger value) {
        int[] words = new int[Math.max(1, (value.bitLength() + BigNum.BITS_PER_WORD - 1) / BigNum.BITS_PER_WORD)];
        for (int i = 0; i < words.length; i++) {
            words[i] = value.shiftRight(i * BigNum.BITS_PER_WORD).intValue();
        }
        return new BigNum(words);
    }
}
