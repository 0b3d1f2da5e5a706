/*
 * Arbitrary-precision signed integers are stored as a sign flag plus a little-endian array of
 * 31-bit magnitude words, with length counting the words in use and capacity tracking the array
 * size. The instance operators (add, subtract, multiply, divide, remainder, shifts) overwrite the
 * receiver, while the static counterparts build a fresh result. Both kinds hand the digit work to
 * the package-level word routines near the end, which take raw arrays and lengths and return the
 * new length. Sign handling stays in the object methods: mixed-sign add and subtract switch to the
 * other operation by flipping a sign for the duration of the call. toRadix, modPow, gcd and
 * modInverse are built on divRem and multiply.
 */
package app.math;

import java.util.Random;

/**
 * BigNum implements arbitrary precision arithmetic
 */
public class BigNum {

    // Precision of digits (31 bit words!)
    static final boolean DEBUG = false;
    /**
     * 31 bits per word keeps every word a nonnegative int and lets a word product plus carries fit
     * in a signed long; two words hold values below 2^62.
     */
    static final int BITS_PER_WORD = 31;
    /**
     * 0x7fffffff, used to cut a 32-bit intermediate back to one word after an add, subtract or
     * shift.
     */
    static final int WORD_MASK = (1 << BITS_PER_WORD) - 1;
    /**
     * Magnitude, least significant word first; word i is worth 2^(31*i).
     */
    int[] words; // bignum digits
    /**
     * Words in use; the top one is nonzero unless the value is zero, which is length 1 with
     * words[0] == 0. compareMagnitude, bitLength and isZero depend on this form.
     */
    int length;  // digits in number
    int capacity;// for resize management
    boolean negative; // sign

    public BigNum () {
        this.capacity = 2;
        this.words = new int[this.capacity];
        this.length = 1;
    }

    public BigNum (int value) {
        this.capacity = 2;
        this.words = new int[this.capacity];
        this.length = 1;
        // The assignment sets the sign and tests it in one step; the stored magnitude is positive.
        if (this.negative = (value < 0)) this.words[0] = -value;
        else this.words[0] = value;
    }

    /**
     * Takes the words least significant first, each masked to 31 bits; the sign is positive and
     * leading zero words are kept, since length is not trimmed.
     */
    public BigNum (int[] value) {
        this.length = value.length;
        this.capacity = this.length + 1;
        this.words = new int[capacity];
        for (int i = 0; i < length; ++i) this.words[i] = value[i] & WORD_MASK;
    }

    /**
     * A one-word value with room for length words already allocated; the static operations use it
     * to size their results.
     */
    BigNum (int value, int length) {
        this.capacity = length;
        this.words = new int[capacity];
        this.length = 1;
        if (this.negative = (value < 0)) this.words[0] = -value;
        else this.words[0] = value;
    }

    public BigNum(BigNum bignum) {
        copyFrom(bignum);
    }

    /**
     * resize the word array to n words
     */
    protected void resize(int n) {
        // Keeps the low min(capacity, n) words; length is not adjusted here.
        int[] digits = new int[n];
        int toCopy = Math.min(this.capacity, n);
        for (int i = 0; i < toCopy; i++) digits[i] = this.words[i];
        this.words = digits;
        this.capacity = n;
    }

    protected void ensureCapacity(int cap) {
        if (cap > this.capacity) resize(cap);
    }

    /**
     * The new array is allocated before b.words is read, so if b is this object the copy reads the
     * fresh zeroed array; modPow passes a copy of t as dividend for this reason.
     */
    public BigNum copyFrom(BigNum b) {
        this.capacity = b.length + 1;
        this.words = new int[this.capacity];
        System.arraycopy(b.words, 0, this.words, 0, b.length);
        this.length = b.length;
        this.negative = b.negative;
        return this;
    }

    public static BigNum random(int bit, Random rand) {
        // For bit = 64: wordCount = 63/31 + 1 = 3 and modBits = 64 % 31 = 2, so the top word keeps
        // 2 bits and the value stays below 2^64.
        int wordCount = ((bit - 1) / BITS_PER_WORD) + 1;
        int modBits = (bit % BITS_PER_WORD);
        BigNum n = new BigNum(0, wordCount);
        for (int i = 0; i < wordCount; i++) {
            int d = rand.nextInt() & WORD_MASK;
            n.words[i] = d;
        }
        // a bit count that is a multiple of the word size keeps the whole top word
        if (modBits != 0) n.words[wordCount - 1] &= (1 << modBits) - 1;
        // Drops leading zero words but keeps at least one, so an all-zero draw becomes length 1.
        int j = wordCount - 1;
        while (j > 0 && n.words[j] == 0) j--; 
        n.length = j + 1;
        return n;	
    }

    /**
     * Bits in the top word plus 31 per lower word: length 2 with top word 5 gives 3 + 31 = 34, and
     * zero gives 0.
     */
    public int bitLength() {
        return bitLength(this.words[this.length - 1]) + (this.length -1) * BITS_PER_WORD;
    }

    /**
     * helpers for print
     */
    static String toHex(int n, boolean inner) {
        // Emits the 32-bit value as up to 8 hex digits, high byte first. While inner is true,
        // leading zero nibbles are skipped; the first nonzero nibble clears it so later zeros
        // print, and k == 0 forces the last digit, so 0 yields "0". print sets inner only for the
        // top word, so a top word 0x1f over a word 5 prints as 1f;00000005.
        StringBuffer sb = new StringBuffer(8);

        String xDigits = "0123456789abcdef";
        // do each byte
        for (int k = 3; k >= 0; k--) {
            int b = n >> (8 * k); // get 8 bits
            // do high nibble
            int i = (b >> 4) & 0xf;
            if (i != 0 || !inner) {
                sb.append(xDigits.charAt(i));
                inner = false;
            }
            // do low nibble
            i = b & 0xf;
            if (i != 0 || !inner || k == 0) {
                sb.append(xDigits.charAt(i));
                inner = false;
            }
        }
        return sb.toString();
    }

    /**
     * Prints length, capacity and array size, then the words from high to low in hex, separated by
     * semicolons.
     */
    public void print (String tag) {
        System.out.println(tag+";len="+this.length+",words="+this.capacity+"(="+this.words.length+")"+" bits="+this.bitLength());
        if (this.negative) System.out.print("  -0x"); else System.out.print("  0x");
        for (int i= this.length -1; i >=0; i--) {
            System.out.print(toHex(this.words[i], (i == this.length -1))+((i== 0)?"":";"));
        }
        System.out.println();
    }

    /**
     * Value accessors
     */
    public int intValue() {
        // Only the low word is used, so any higher words are ignored.
        return (this.negative)? -this.words[0] : this.words[0];
    }

    public int lowWord() {
        return this.words[0];
    }

    public boolean isEven() {
        return ((this.words[0] & 1) == 0)? true:false;
    }

    public boolean isOdd() {
        return ((this.words[0] & 1) == 0)? false:true;
    }

    public boolean isZero() {
        // Depends on the normalized form: a zero with untrimmed zero words is not reported as
        // zero.
        return (this.length == 1 && this.words[0] == 0)? true:false;
    }

    /**
     * Divides a copy by radix with divRem; each remainder is the next lower digit and is
     * prepended, with values 10 and above mapped to 'a' upward. For 26 in radix 16: 26/16 = 1 rem
     * 10 gives 'a', then 1/16 = 0 rem 1 gives '1', so the result is "0x1a". The do-while makes
     * zero print as "0".
     */
    public String toRadix(int radix) {
        StringBuffer b = new StringBuffer();
        BigNum n = new BigNum(this);
        BigNum div = new BigNum(radix);
        do {
             BigNum modulus = new BigNum();
             n = divRem(n, div, modulus);
             int mod = modulus.lowWord();
             b.insert(0, (char)(mod > 9 ? 'a' + mod - 10 : '0' + mod));
        } while (!n.isZero());

        // Only radix 16 gets a prefix; the minus sign is placed ahead of it.
        if (radix == 16) b.insert(0, "0x");
        return ((this.negative)? "-" : "") + b.toString();
    }

    public String toString() {
        return toRadix(10);
    }

    /**
     * in place operators
     */
    public BigNum add (BigNum b) { // this+= b
        // Mixed signs: flipping this makes the signs match, subtract then gives (-this) - b, and
        // flipping back yields this + b.
        if (this.negative ^ b.negative) { // diff sign
            this.negative = !this.negative;
            subtract(b);
            this.negative = !this.negative;
            return this;
        }
        int n = Math.max(this.length, b.length);
        // One extra word for a final carry.
        ensureCapacity(n+1);
        for (int i = this.length; i < n; i++) this.words[i] = 0; // clear stale words above length
        // this.words is both x and result; addWords needs ylen <= xlen, which n = max(...)
        // ensures, and reads x up to n, which is why the words above the old length were zeroed.
        this.length = BigNum.addWords(this.words, this.words, n, b.words, b.length);
        return this;
    }

    public BigNum subtract (BigNum b) { // this-= b
        // Mixed signs: the same sign trick as add, computed through add.
        if (this.negative ^ b.negative) { // diff sign
            this.negative = !this.negative;
            add(b);
            this.negative = !this.negative;
            return this;
        }
        // Same signs: the smaller magnitude is taken from the larger. For this = 3, b = 5: 5 - 3 =
        // 2 is written over this.words and the sign flips, giving -2. subtractWords reads each x
        // and y word before writing result, so this.words can be input and output at once.
        if (BigNum.compareMagnitude(this, b) < 0) {
            this.ensureCapacity(b.length); // result needs as many words as b
            this.length = BigNum.subtractWords(this.words, b.words, b.length, this.words, this.length);
            this.negative = !this.negative;
        } else this.length = BigNum.subtractWords(this.words, this.words, this.length, b.words, b.length);
        return this;
    }

    public BigNum multiply(BigNum b) { // this = this * b
        // Equal values share a sign, so square's nonnegative result is right for them.
        if (this == b || BigNum.compare(this, b) == 0) return square(); // square if squaring itself
        int n = this.length + b.length;
        // The old value is copied out because the product is built in a new zeroed array;
        // multiplyWords adds into its result and needs it zeroed.
        BigNum m = new BigNum(this);
        this.capacity = n+1;
        this.words = new int[capacity];
        this.length = BigNum.multiplyWords(this.words, m.words, m.length, b.words, b.length);
        this.negative ^= b.negative;
        return this;
    }

    /**
     * Same pattern as multiply with the copy squared; the result is never negative.
     */
    public BigNum square() {
        int n = this.length * 2;
        BigNum m = new BigNum(this);
        this.capacity = n+1;
        this.words = new int[capacity];
        this.length = BigNum.squareWords(this.words, m.words, m.length);
        this.negative = false;
        return this;
    }

    public BigNum divide(BigNum b) { // this= this / b
        if (BigNum.compareMagnitude(this, b) < 0) return this.copyFrom(new BigNum(0)); // |this| < |b| , this = 0
        // The quotient needs at most this.length - b.length + 1 words.
        BigNum result= new BigNum(0, this.length - b.length +1);
        result.negative = this.negative ^ b.negative; // numbers of different sign
        if (b.length == 1) { // single digit
            // The quotient goes to result and the remainder to this.words[0]; copyFrom then
            // replaces this with the quotient, so the remainder is dropped.
            result.length = divideWordByInt(result.words, this.words, this.length, b.words[0], this.words); // this: dividend and remainder
            this.copyFrom(result);
            return this;
        }
        int[] remLen = new int[1];
        remLen[0] = this.length; // dividend length
        // divideWords shifts the dividend left by up to 30 bits to normalize and can write one
        // word above its length.
        this.ensureCapacity(this.length+1); // ensure overflow
        result.length = BigNum.divideWords(result.words, this.words, remLen, b.words, b.length); // this: dividend and remainder
        // copy back result
        this.copyFrom(result);
        return this;
    }

    public BigNum remainder(BigNum b) { // this= this mod b
        // A smaller magnitude is already the remainder. In every path the remainder keeps the
        // dividend's sign, since only the magnitude words change.
        if (BigNum.compareMagnitude(this, b) < 0) return this; //  return this
        BigNum result= new BigNum(0, this.length - b.length +1);
        if (b.length == 1) { // single digit
            divideWordByInt(result.words, this.words, this.length, b.words[0], this.words); // this: dividend and remainder
            this.length = 1; // reset length only
            return this;
        }
        int[] remLen = new int[1];
        remLen[0] = this.length; // dividend length
        this.ensureCapacity(this.length+1); // ensure overflow
        BigNum.divideWords(result.words, this.words, remLen, b.words, b.length); // this: dividend and remainder
        this.length = remLen[0]; // length of remainder stored in dividend
        return this;
    }

    public BigNum shiftRight(int n) { // this>>= n
        // For n = 33: wordShift 1 and bitShift 2, so the low word is dropped by moving the rest
        // down, then the remaining words shift 2 bits. n must stay below 31 * length, otherwise
        // arraycopy gets a negative length and throws.
        int wordShift= n / BITS_PER_WORD;
        int bitShift= n % BITS_PER_WORD;
        System.arraycopy(this.words, wordShift, this.words, 0, this.length - wordShift);
        this.length -= wordShift;
        BigNum.shiftRightWords(this.words, this.words, this.length, bitShift);
        // A shift under 31 bits can empty at most the top word, so one trim is enough.
        if (this.length > 1 && this.words[this.length -1] == 0) this.length--;
        return this;
    }

    /**
     * Whole words move up through temp, with zeros in the low wordShift words; shiftLeftWords then
     * moves the bits from temp into this.words and puts any carry at words[length].
     */
    public BigNum shiftLeft(int n) { // this <<= n
        int wordShift= n / BITS_PER_WORD;
        int bitShift= n % BITS_PER_WORD;
        // Room for the new words plus one carry word.
        this.ensureCapacity(this.length + wordShift + 1);
        this.length += wordShift;
        int[] temp;
        if (wordShift == 0) {
            temp = this.words;
        } else {
            temp = new int[length];
            System.arraycopy(this.words, 0, temp, wordShift, this.length - wordShift);
        }
        BigNum.shiftLeftWords(this.words, temp, length, bitShift);
        if (this.words[this.length] != 0)   this.length++;
        return this;
    }

    /**
     * Static Operations (add and sub doesn't destroy)
     */
    public static BigNum add (BigNum a, BigNum b) {
        // a's sign is flipped for the call to subtract and restored before returning, so a is
        // briefly modified; a + b = -((-a) - b).
        if (a.negative ^ b.negative) { // diff sign
            a.negative = !a.negative;
            BigNum c = BigNum.subtract(a, b);
            a.negative = !a.negative;
            c.negative = !c.negative;
            return c;
        }

        BigNum result;
        // The longer operand goes in as x because addWords needs ylen <= xlen; the extra result
        // word holds the carry.
        if (a.length < b.length) {
            result = new BigNum(0, b.length+1);
            result.length = BigNum.addWords(result.words, b.words, b.length, a.words, a.length);
        } else {
            result = new BigNum(0, a.length+1);
            result.length = BigNum.addWords(result.words, a.words, a.length, b.words, b.length);
        }
        result.negative = a.negative;
        return result;
    }

    public static BigNum subtract (BigNum a, BigNum b) {
        if (a.negative ^ b.negative) { // diff sign
            a.negative = !a.negative;
            BigNum c = BigNum.add(a, b);
            a.negative = !a.negative;
            c.negative = !c.negative;
            return c;
        }
        BigNum result;

        // For a = 3, b = 5 with the same sign: computes 5 - 3 = 2 and gives it the opposite of a's
        // sign, so -2.
        if (BigNum.compareMagnitude(a, b) < 0) {
            result = new BigNum(0, b.length);
            result.length = BigNum.subtractWords(result.words, b.words, b.length, a.words, a.length);
            result.negative = !a.negative;
        } else {
            result = new BigNum(0, a.length);
            result.length = BigNum.subtractWords(result.words, a.words, a.length, b.words, b.length);
            result.negative = a.negative;
        }
        return result;
    }

    public static BigNum multiply(BigNum a, BigNum b) {
        if (a == b || BigNum.compare(a, b) == 0) return square(a); // use square if identical
        // A new array starts zeroed, as multiplyWords requires.
        BigNum result =  new BigNum(0, a.length + b.length);
        result.length = BigNum.multiplyWords(result.words, a.words, a.length, b.words, b.length);
        result.negative = a.negative ^ b.negative;
        return result;
    }

    public static BigNum square(BigNum a) {
        // The sign stays positive from the constructor.
        BigNum result =  new BigNum(0, a.length * 2);
        result.length = BigNum.squareWords(result.words, a.words, a.length);
        return result;
    }

    /**
     * Returns the truncated quotient a / b. The remainder takes a's sign, since it starts as a
     * copy of a and only its words change.
     */
    public static BigNum divRem(BigNum a, BigNum b, BigNum remainder) {
        // a is dividend
        // b is divisor
        // remainder receives the remainder, may be null if not needed.
        if (remainder == null) remainder = new BigNum(a);
        else remainder.copyFrom(a);
        // Quotient 0; the remainder already equals a.
        if (BigNum.compareMagnitude(a, b) < 0) return new BigNum(0);
        BigNum result= new BigNum(0, a.length - b.length +1);
        if (b.length == 1) { // single precision divisor
            // The remainder goes to remainder.words[0]; a.words is only read.
            result.length = divideWordByInt(result.words, a.words, a.length, b.words[0], remainder.words); // dividend and remainder
            remainder.length = 1; // remainder is single digit
            result.negative = a.negative ^ b.negative; // fix sign
            return result;
        }
        // Extra word for the normalizing shift inside divideWords.
        remainder.ensureCapacity(remainder.length+1);
        int[] remLen = new int[1];
        remLen[0] = remainder.length; // dividend length
        remainder.ensureCapacity(remainder.length+1);
        result.length = BigNum.divideWords(result.words, remainder.words, remLen, b.words, b.length); // dividend and remainder
        result.negative = a.negative ^ b.negative;
        remainder.length = remLen[0]; // length of remainder stored in remLen.
        return result;
    }

    /**
     * Lengths are compared first, which is valid only for normalized values, then words from the
     * top down; signs are ignored.
     */
    public static int compareMagnitude(BigNum cmpa, BigNum cmpb) {
        if (cmpa.length > cmpb.length) return 1;
        if (cmpa.length < cmpb.length) return -1;
        for (int i = cmpa.length -1; i >= 0; i--) {
            if (cmpa.words[i] > cmpb.words[i]) return 1;
            if (cmpa.words[i] < cmpb.words[i]) return -1;
        }
        return 0;
    }

    public static int compare(BigNum cmpa, BigNum cmpb) {
        if (cmpa.negative) {
            // Both negative: the larger magnitude is the smaller value, so the arguments are
            // swapped.
            if (cmpb.negative) return BigNum.compareMagnitude(cmpb, cmpa);
            else return -1; // <
        } else {
            if (cmpb.negative) return 1; // >
            else return BigNum.compareMagnitude(cmpa, cmpb);
        }
    }

    public static BigNum shiftRight(BigNum a, int n) {
        int wordShift= n / BITS_PER_WORD;
        int bitShift= n % BITS_PER_WORD;
        // Same steps as the instance shiftRight, on a new value of a.length - wordShift words,
        // leaving a unchanged.
        BigNum c = new BigNum(0, a.length - wordShift);
        System.arraycopy(a.words, wordShift, c.words, 0, a.length - wordShift);
        c.length = (a.length - wordShift);
        BigNum.shiftRightWords(c.words, c.words, c.length, bitShift);
        if (c.length > 1 && c.words[c.length -1] == 0) c.length--;
        return c;
    }

    public static BigNum shiftLeft(BigNum a, int n) { // a<<n
        int wordShift= n / BITS_PER_WORD;
        int bitShift= n % BITS_PER_WORD;
        // Room for a.length + wordShift words plus a carry word; the low wordShift words stay
        // zero.
        BigNum c = new BigNum(0, a.length+wordShift+1);
        System.arraycopy(a.words, 0, c.words, wordShift, a.length);
        c.length = a.length + wordShift;
        // Shifting in place works because shiftLeftWords reads x[i] before writing result[i],
        // going upward.
        BigNum.shiftLeftWords(c.words, c.words, c.length, bitShift);
        if (c.words[c.length] != 0) c.length++;
        return c;
    }

    /**
     * returns 2^n
     */
    public static BigNum powerOfTwo(int n) {
        // For n = 62: wordShift 2 and bitShift 0, so a 3-word value with words[2] = 1, worth
        // 2^(31*2).
        int wordShift= n / BITS_PER_WORD;
        int bitShift= n % BITS_PER_WORD;
        int N = wordShift+1;
        BigNum c = new BigNum(0, N+1);
        c.length = N;
        c.words[N-1] = 1 << bitShift;
        return c;
    }

    /**
     * Computes b^e mod m by successive squaring, reducing after each step.
     */
    public static BigNum modPow(BigNum b, BigNum e, BigNum m) {
        // t = b^e mod m
        BigNum t = new BigNum(1);
        // Scans e's bits from the top: bi is the top bit index, wi its word and mask its bit. Each
        // step squares t and multiplies by b when the bit is set, reducing mod m after each. For e
        // = 5 (binary 101), t goes 1, b, b^2, b^4, b^5.
        int bi= e.bitLength()-1;
        int wi= bi / BITS_PER_WORD;
        int mask= 1 << (bi % BITS_PER_WORD);
        while (wi >= 0) {
            t = multiply(t, t);
            // divRem first copies its dividend into the remainder; with t as both, copyFrom would
            // replace t's array before reading it, so a copy of t is the dividend.
            divRem(new BigNum(t), m, t); // remainder stored in temp
            if ((e.words[wi] & mask) != 0) { 
                t = multiply(t, b);
                divRem(new BigNum(t), m, t); // remainder stored in temp
            }
            // After bit 0, the mask resets to bit 30, the top bit of the next lower word.
            if ((mask >>>= 1) == 0) {
                mask= 1 << BITS_PER_WORD-1;
                wi--;
            }
        }
        return t;
    }

    public static BigNum modPowAlt(BigNum b, BigNum e, BigNum m) {
        // s = b^e mod m, working on preallocated word arrays
        if (m.length == 1) return modPow(b, e, m); // divideWords needs a divisor of two words or more
        // t holds a product of up to 2 * m.length words plus one word for the normalizing shift in
        // divideWords.
        BigNum t = new BigNum(1, 2*m.length + 1); // temp square
        BigNum remainder = new BigNum(0, m.length+1); // remainder
        BigNum s = new BigNum(1, m.length+1); // read square
        int[] modLen = new int[1];
        int bi= e.bitLength()-1;
        int wi= bi / BITS_PER_WORD;
        int mask= 1 << (bi % BITS_PER_WORD);
        while (wi >= 0) {
            // squareWords and multiplyWords add into their result, so t is cleared first.
            for (int i=0; i< (m.length*2); i++) t.words[i] = 0;
            t.length = BigNum.squareWords(t.words, s.words, s.length);
            modLen[0] = t.length;
            // The quotient lands in remainder.words and is not read; the remainder stays in
            // t.words with length modLen[0] and is copied into s.
            divideWords(remainder.words, t.words, modLen, m.words, m.length);
            System.arraycopy(t.words, 0, s.words, 0, modLen[0]); // s= t%m
            s.length = modLen[0];
            if ((e.words[wi] & mask) != 0) { 
                for (int i=0; i< (m.length*2); i++) t.words[i] = 0;
                t.length = BigNum.multiplyWords(t.words, s.words, s.length, b.words, b.length); // b*s
                modLen[0] = t.length;
                divideWords(remainder.words, t.words, modLen, m.words, m.length); // t%m
                System.arraycopy(t.words, 0, s.words, 0, modLen[0]); // s= t%m
                s.length = modLen[0];
            }
            if ((mask >>>= 1) == 0) {
                mask= 1 << BITS_PER_WORD-1;
                wi--;
            }
        }
        return s;
    }

    // compute exp via successive squaring
    public static BigNum pow(BigNum b, BigNum e) {
        // t = b^e
        BigNum t = new BigNum(1);
        // Same bit walk as modPow without reduction; t.multiply(t) takes the square path since
        // both are the same object.
        int bi= e.bitLength()-1;
        int wi= bi / BITS_PER_WORD;
        int mask= 1 << (bi % BITS_PER_WORD);
        while (wi >= 0) {
            t.multiply(t);
            if ((e.words[wi] & mask) != 0)  t.multiply(b);
            if ((mask >>>= 1) == 0) {
                mask= 1 << BITS_PER_WORD-1;
                wi--;
            }
        }
        return t;
    }

    public static BigNum gcd(BigNum a, BigNum b) {
        BigNum x,y;
        // The larger signed value becomes x. The loop replaces (x, y) with (y, x mod y) until y is
        // zero: for 18 and 12 the remainders are 6 then 0, giving 6.
        if (BigNum.compare(a, b)>0) {
            x = a;
            y = b;
        } else {
            x = b;
            y = a;
        }
        while (y.length != 1 || y.words[0] != 0) {
            BigNum remainder= new BigNum();
            divRem(x, y, remainder);
            x = y;
            y = remainder;
        }
        // The result can be an argument object itself; for positive a, gcd(a, 0) returns a, so
        // changing the result changes that argument.
        return x;
    }

    /**
     * r0 and qr carry the remainder sequence from a and m, while u, q0 and q1, r2 carry the
     * coefficients of a and of m. At the end r0 is the gcd and u * a ≡ r0 (mod m), so u is the
     * inverse only when that gcd is 1. For a = 3, m = 7 the quotients 0, 2, 3 leave u = -2, lifted
     * to 5 below, and 3 * 5 = 15 ≡ 1.
     */
    public static BigNum modInverse(BigNum a, BigNum m) {
        BigNum q,r,temp;
        BigNum u = new BigNum(1);
        BigNum q1 = new BigNum(0);
        BigNum r0 = a;
        BigNum qr = m;
        BigNum q0 = new BigNum(0);
        BigNum r2 = new BigNum(1);
        while (qr.length != 1 || qr.words[0] != 0) {
            temp = new BigNum();
            q= divRem(r0, qr, temp);
            r=temp;
            temp= BigNum.subtract(u, BigNum.multiply(q, q0));
            u=q0;
            q0=temp;
            temp= BigNum.subtract(q1, BigNum.multiply(q, r2));
            q1=r2;
            r2=temp;
            r0=qr;
            qr=r;
        }
        // A negative coefficient gets m added once.
        if (u.negative) u.add(m);
        return u;
    }


    /**
     * Private and Helper Operations
     */
    static int addWords(int[] result, int[] x, int xlen, int[] y, int ylen) {
        // Adds y to x into result, which may be x itself; needs ylen <= xlen and room for xlen + 1
        // words. Returns xlen, or xlen + 1 after a final carry.
        int k = 0;
        int carry= 0;
        int rlen = xlen + 1;
        for (k= 0; k < ylen; k++) {
            int xd;
            int r = (xd = x[k]) + y[k] + ((carry != 0)? 1 : 0);
            r &= WORD_MASK;
            // With 31-bit words, a carry out shows as a masked sum below xd, or equal to xd when y
            // plus the carry in is 2^31. For xd = 0x7fffffff, y = 1: the sum masks to 0 < xd, so
            // carry = 1.
            carry = ((r == xd&& carry!=0)||(r < xd))? 1: 0;
            result[k] = r;
        }
        for  (; k< xlen; k++) {
            int r =  x[k] + ((carry != 0)? 1 : 0);
            r &= WORD_MASK;
            // Past y's end, a carry continues only while x + 1 wraps to zero.
            carry = ((r == 0)&&(carry != 0))? 1: 0;
            result[k] = r;
        }
        if (carry != 0) { 
            result[k] = 1;
            return rlen; // +overflow
        }
        return rlen-1; // no overflow
    }

    /**
     * Computes x - y for |x| >= |y| and ylen <= xlen; result may alias x or y, since each step
     * reads before it writes. Returns the length without leading zero words, at least 1.
     */
    static int subtractWords(int[] result, int[] x, int xlen, int[] y, int ylen) { // x-y
        int k = 0;
        int borrow= 0;
        for (k= 0; k < ylen; k++) {
            int xd,yd;
            int r = (xd = x[k]) - (yd = y[k]) - ((borrow != 0)? 1 : 0);
            r &= WORD_MASK;
            // Borrow out when xd < yd, or when xd == yd with a borrow in. For xd = 5, yd = 7: r
            // masks -2 to 0x7ffffffe and borrow = 1.
            borrow = ((xd == yd&& borrow!=0)||(xd < yd))? 1: 0;
            result[k] = r;
        }
        for  (; k< xlen; k++) {
            int xd;
            int r =  (xd=x[k]) - ((borrow != 0)? 1 : 0);
            r &= WORD_MASK;
            borrow = ((xd == 0)&&(borrow != 0))? 1: 0;
            result[k] = r;
        }
        for (; result[k-1] == 0 && k >1; k--); // adjust leading 0's
        return k;
    }

    /**
     * Schoolbook product: row k adds x * y[k] into result from index k. result must be zeroed and
     * hold xlen + ylen words. Each r is at most 2^62 - 1, so the carry c fits one word, and
     * result[k + xlen] is still zero when row k stores its carry there.
     */
    static int multiplyWords(int[] result, int[] x, int xlen, int[] y, int ylen) {
        int rlen = xlen+ ylen;
        /* multiply each digit in x by y */
        for (int k = 0; k < ylen; k++) {
            long c=0;
            long yd = y[k];
            int i=0, j=k; // step to align partial sums
            for (; i < xlen; i++, j++) {
                long r = (result[j] + (x[i] * yd + c));
                c = (r >>> BITS_PER_WORD);
                r &= WORD_MASK;
                result[j] = (int)r;
            }
            if (c != 0) result[j] = (int)c;
        }
        // Values with nonzero top words have a product of xlen + ylen - 1 or xlen + ylen words, so
        // one trim is enough.
        if (result[rlen-1] == 0) rlen--;
        return rlen;
    }

    /**
     * Row k adds x[k]^2 at index 2k, then the cross terms 2 * x[i] * x[k] for i > k from index 2k
     * + 1, so each pair is computed once and doubled. result must be zeroed and hold 2 * xlen
     * words.
     */
    static int squareWords(int[] result, int[] x, int xlen) {
        int rlen = 2 * xlen;
        for (int k = 0; k < xlen; k++) { // square each digit 
            int xi = x[k];
            long r = (result[2*k] + (long)xi*(long)xi);
            long carry = (r >>> BITS_PER_WORD);
            result[2*k] = (int)(r & WORD_MASK);
            int i=k+1, j=k+i; // 2*k+1
            for (; i < xlen; i++, j++) { // multiply left (*2)
                r = (result[j] + ((long)x[i] * (long)xi * 2 + carry));
                carry = (r >>> BITS_PER_WORD);
                result[j] = (int)(r & WORD_MASK);
            }
            // The doubling lets the carry exceed 31 bits, so it is added to result[j] and any
            // overflow goes to result[j + 1].
            if (carry != 0) {
                r = (result[j] + carry);
                result[j] = (int)r & WORD_MASK;
                carry = (r >>> BITS_PER_WORD);
                if (carry != 0) result[j+1] = (int)carry;
            }
        }
        if (result[rlen-1] == 0) rlen--;
        return rlen;
    }

    /**
     * Shifts n words left by bits (0 to 30), low word first, carrying the bits pushed out of each
     * word into the next. A nonzero final carry goes to result[n], so result needs n + 1 words.
     * For bits = 3 and xi = 0x7fffffff: word 0x7ffffff8, carry 7; with bits = 0 the carry xi >>>
     * 31 is 0.
     */
    static  void shiftLeftWords(int[] result, int[] x, int n, int bits) { 
        int c = 0;
        for (int i = 0; i < n; i++) {
            int xi = x[i];
            result[i] = ((xi << bits) | c) & WORD_MASK;
            c = xi >>> (BITS_PER_WORD- bits);
        }
        if (c != 0) result[n] = c;
    }

    /**
     * Works from the top word down, moving the low bits of each word to the top of the next lower
     * one. For bits = 1 and x = [0, 1], the result is [2^30, 0].
     */
    static void shiftRightWords(int[] result, int[] x, int n, int bits) { 
        int c = 0;
        for (int i = n-1; i >= 0; i--) {
            int xi = x[i];
            result[i] =  (xi >>> bits) | c;
            c = (xi << (BITS_PER_WORD- bits)) & WORD_MASK;
        }
    }

    /**
     * Index of the highest set bit plus one: 5 gives 3, and 0 gives 0.
     */
    static int bitLength(int w) {
        int r=0;
        while (w != 0) {
            w >>>= 1;
            r++;
        }
        return r;
    }

    /**
     * Long division by a divisor of at least two words, since div[t-1] is read. The quotient goes
     * to result and has n = remLen[0] - divLen words, counted after the adjustments below. rem
     * needs room for one word above the dividend.
     */
    static int divideWords(int[] result, int[] rem, int[] remLen, int[] div, int divLen) {
        // rem holds the dividend on entry and the remainder on exit, remLen[0] its length
        // div holds the divisor of divLen words
        int t = divLen -1;  // index of the top divisor word
        // The normalization shift lifts the divisor's top word until bit 30 is set; a top word of
        // 5 (3 bits) gives s = 28. Shifting both operands by s leaves the quotient unchanged and
        // scales the remainder by 2^s, which is undone at the end.
        int s = BITS_PER_WORD - BigNum.bitLength(div[t]);
        if (s != 0) {
            //  normalize divisor and dividend
            int[] t1 = new int[divLen];
            BigNum.shiftLeftWords(t1, div, divLen, s);
            // The shifted divisor goes to a new array, so the caller's div is untouched, while rem
            // is shifted in place.
            div = t1;
            BigNum.shiftLeftWords(rem, rem, remLen[0], s);
            if (rem[remLen[0]] != 0) remLen[0]++;
        }
        // When the top dividend word is at least the top divisor word, the length grows by one so
        // that the word above becomes the top of the first partial remainder.
        if (rem[remLen[0]-1] >= div[divLen-1]) remLen[0]++;
        int bt = div[t];
        int bnt = div[t-1];
        int n= remLen[0] - divLen; // result length
        // Main loop
        for (int j = n - 1; j >= 0; j--) {
            // Estimates the next quotient digit from the top two partial-remainder words over bt,
            // then lowers it while bnt * qt exceeds the three-word estimate; when rmj equals bt
            // the estimate is the largest digit, 0x7fffffff.
            int rmj = rem[j+divLen];
            int qt;
            if (rmj != bt) {
                long rj = (((long)rmj) <<  BITS_PER_WORD| rem[j+t]);
                qt = (int)(rj / (long)bt);
                rj -=  (long)(qt)  * (long)bt; // rj - qt * bt
                rj = (rj << BITS_PER_WORD) | rem[j+t-1];
                while ( ((long)bnt * (long)qt) > rj) { 
                    qt--;
                    rj += ((long)bt << BITS_PER_WORD);
                }
            } else {
                qt= WORD_MASK;
            }

            // Subtracts qt * div from rem[j .. j + divLen]; k carries the high part of each
            // product, plus one borrow when the low part exceeds the remainder word.
            int  k = 0;

            for (int i=0; i < divLen; i++) {
                int bd = div[i];
                int r = rem[j+i];

                long qbd = (bd * (long)qt) + k;
                k = (int)(qbd >>> BITS_PER_WORD);
                int ib =  (int)qbd & WORD_MASK;
                if (ib > r) k++; 
                r -= ib;
                rem[j+i] = r & WORD_MASK;
            }
            int r = rem[j+divLen];
            rem[j+divLen] = (r - k) & WORD_MASK;
            result[j] = qt;
            // A borrow larger than the top word means qt * div exceeded the partial remainder, so
            // qt drops by one and div is added back, with the final carry going into the top word.
            if (k > r) { 
                result[j] = (qt-1) & WORD_MASK; // estimate was one too large
                // Add divisor back
                int c = 0;
                int i = 0;
                for  (; i < divLen; i++) {
                    int xd;
                    r = rem[j+i];
                    r = (xd = r) + div[i] + ((c != 0)? 1 : 0);
                    r &= WORD_MASK;
                    c = ((r == xd&&c!=0)||(r < xd))? 1: 0;
                    rem[j+i] = r;
                }
                if (c != 0) { 			
                    r = rem[j+i];
                    r++;
                    rem[j+i] = r & WORD_MASK;
                }
            }
        }
        // Undoes the normalization so rem holds the true remainder, then drops its leading zero
        // words, keeping at least one.
        if (s!= 0)
            BigNum.shiftRightWords(rem, rem, remLen[0], s);
        // adjust remainder leading words
        for (; rem[remLen[0]-1] == 0 && remLen[0] >1; remLen[0]--);
        return n; // result length
    }

    /**
     * Divides by the single word b from the top down; each step joins the running remainder with
     * the next word into a long, so w / b fits one word, and the remainder is stored in rem[0]
     * after the loop. For x = [1, 1] (2^31 + 1) and b = 3: quotient words [715827883, 0],
     * remainder 0, length 1.
     */
    static int divideWordByInt(int[] result, int[] x, int n, int b, int[] rem) {
        int r = 0;
        for (int i = n -1; i >= 0; i--) {
            long w= (long)r <<  BITS_PER_WORD | x[i];
            result[i] = (int)(w /b);
            r = (int)(w % b);
        }
        rem[0] = r;
        // The top quotient word is zero only when x's top word is below b, so at most one word is
        // dropped.
        return ((result[n-1] == 0)? n-1 : n);
    }

    /**
     * Comparison and sign accessors
     */
    public boolean sameValue(BigNum v) {
        // Needs normalized lengths; matches sign, length and each word.
        if (negative != v.negative || this.length != v.length) {
            return false;
        }
        for (int i = 0; i < this.length; i++)
            if (this.words[i] != v.words[i])
                return false;
        return true;
    }

    public void negate() {
        negative = !negative;
    }

    public boolean isNegative() {
        return negative;
    }
}
