/*
 * Computes SHA-1 hashes incrementally: bytes passed to update are gathered in a 64-byte buffer,
 * and each full block is turned into sixteen big-endian words by processBlock and folded into the
 * five-word running hash by compress. A 64-bit bit count is kept in the shared CipherState as two
 * ints, length the high word and position the low word, and the low bits of position also tell how
 * many bytes sit in the buffer. reset must have set up state before update or finish read it.
 * finish pads the buffered tail, appends the bit count, compresses the last one or two blocks,
 * writes the 20-byte digest, then puts back a clone of state taken before padding.
 */
package crypto;

/**
 * <p>
 * A SHA-1 message digest producing a 20-byte hash.
 */
public class Sha1Digest extends MessageDigest {
	/* Digest Constants */
	public static int digestLength = 20;
	/**
	 * Together with digestLength these size the arrays built in reset: 20 bytes is five hash words
	 * and a 64-byte block is sixteen words.
	 */
	public static int blockLength = 64;
	
	/* Cipher State */
	CipherState state;

	/* Algorithm Constants */
	protected static int roundConstant1 = 0x5a827999;
	/**
	 * Each round constant is added in one run of twenty of compress's eighty steps, paired with
	 * ch, parity, maj and parityAlt in that order.
	 */
	protected static int roundConstant2 = 0x6ed9eba1;
	protected static int roundConstant3 = 0x8f1bbcdc;
	protected static int roundConstant4 = 0xca62c1d6;
	
	/* Initial Digest Values */
	protected static int initialHash0 = 0x67452301;
	/**
	 * These five words are what reset loads into state.schedule, the running hash, before any
	 * block is compressed.
	 */
	protected static int initialHash1 = 0xefcdab89;
	protected static int initialHash2 = 0x98badcfe;
	protected static int initialHash3 = 0x10325476;
	protected static int initialHash4 = 0xc3d2e1f0;
	

	/**
	 * Bitwise choose: where x has a 1 the bit of y is taken, elsewhere the bit of z; for x=1100,
	 * y=1010, z=0110 the result is 1010, high half from y and low half from z.
	 */
	protected int ch(int x, int y, int z) {
		return z ^ (x & (y ^ z));
	}

	/**
	 * Plain XOR of the three words, used for steps 20 to 39.
	 */
	protected int parity(int x, int y, int z) {
		return x ^ y ^ z;
	}

	/**
	 * Each result bit is the majority of the three input bits: x=1100, y=1010, z=0110 gives 1110.
	 */
	protected int maj(int x, int y, int z) {
		return (x & y) | (z & (x | y));
	}

	/**
	 * Same XOR as parity; compress uses it for steps 60 to 79.
	 */
	protected int parityAlt(int x, int y, int z) {
		return x ^ y ^ z;
	}

	/**
	 * Rotates x left n bits.
	 */
	protected int rotl(int n, int x) {
		// Meant for n from 1 to 31; rotl(1, 0x80000001) is 0x00000003, and rotl(30, x) is a right
		// rotation by two.
		return (x << n) | (x >>> (32 - n));
	}

	/**
	 * Computes the message schedule word for the given index in place in
	 * the 16-word circular buffer. Assumes index >= 16.
	 */
	protected int expandWord(int[] words, int index) {
		// Sixteen slots suffice because word i only needs words i-3, i-8, i-14 and i-16; index &
		// 0xf maps them into the buffer, and slot index & 0xf still holds word i-16 until this
		// write replaces it. For index 16 it reads slots 0, 2, 8 and 13.
		int result = rotl(1, words[index & 0xf] ^ words[(index - 14) & 0xf]
			^ words[(index - 8) & 0xf] ^ words[(index - 3) & 0xf]);
		words[index & 0xf] = result;
		return result;
	}

	/**
	 * Calculates a round term by summing the input words.
	 */
	protected int roundSum(int x, int e, int f, int g, int h) {
		// Java int addition wraps, so this is the sum modulo 2^32; x is the newest working value,
		// e the oldest, f the round function result, g the constant and h the schedule word.
		return e + rotl(5, x) + f + g + h;
	}

	public void reset() {
		// construct state
		state = new CipherState();
		// schedule holds the five-word running hash and registers the sixteen words of the block
		// being compressed.
		state.schedule = new int[digestLength / 4];
		state.registers = new int[blockLength / 4];
		state.buffer = new byte[blockLength];
		// set initial digest
		state.schedule[0] = initialHash0;
		state.schedule[1] = initialHash1;
		state.schedule[2] = initialHash2;
		state.schedule[3] = initialHash3;
		state.schedule[4] = initialHash4;
		// set position and length to 0
		state.length = state.position = 0;
		// flag showing that we haven't completed a digest yet
		showDigest = false;
	}

	/**
	 * <p>
	 * Applies the SHA-1 compression function to the 16-word block
	 * starting at the given offset and adds the result into the
	 * running hash state.
	 */
	protected void compress(int[] state, int[] block, int offset) {
		// Working on a copy keeps the caller's block array unchanged by the in-place expansion
		// done in expandWord.
		int[] words = new int[blockLength / 4];
		/* Declarations */
		int[] h = new int[5];
		int temp, temp2;
		int x1, x2, x3, x4, x5;
		/* Copy the passed blocks into local state */
		System.arraycopy(block, offset, words, 0, blockLength / 4);

		/* Initialize h with the passed hash */
		h[0] = state[0];
		h[1] = state[1];
		h[2] = state[2];
		h[3] = state[3];
		h[4] = state[4];

		/* Run the main algorithm */
		temp = roundSum(h[0], h[4], ch(h[1], h[2], h[3]), roundConstant1, words[0]);
		// Instead of shifting five variables each step, the new value goes into whichever slot
		// held the oldest value and only the value that becomes the third input is rotated by 30
		// in place, so the roles move through h[0..4], temp and temp2 from step to step.
		h[1] = rotl(30, h[1]);
		temp2 = roundSum(temp, h[3], ch(h[0], h[1], h[2]), roundConstant1, words[1]);
		h[0] = rotl(30, h[0]);
		h[4] = roundSum(temp2, h[2], ch(temp, h[0], h[1]), roundConstant1, words[2]);
		temp = rotl(30, temp);
		h[3] = roundSum(h[4], h[1], ch(temp2, temp, h[0]), roundConstant1, words[3]);
		temp2 = rotl(30, temp2);
		h[2] = roundSum(h[3], h[0], ch(h[4], temp2, temp), roundConstant1, words[4]);
		h[4] = rotl(30, h[4]);
		h[1] = roundSum(h[2], temp, ch(h[3], h[4], temp2), roundConstant1, words[5]);
		h[3] = rotl(30, h[3]);
		h[0] = roundSum(h[1], temp2, ch(h[2], h[3], h[4]), roundConstant1, words[6]);
		h[2] = rotl(30, h[2]);
		temp = roundSum(h[0], h[4], ch(h[1], h[2], h[3]), roundConstant1, words[7]);
		h[1] = rotl(30, h[1]);
		temp2 = roundSum(temp, h[3], ch(h[0], h[1], h[2]), roundConstant1, words[8]);
		h[0] = rotl(30, h[0]);
		h[4] = roundSum(temp2, h[2], ch(temp, h[0], h[1]), roundConstant1, words[9]);
		temp = rotl(30, temp);
		h[3] = roundSum(h[4], h[1], ch(temp2, temp, h[0]), roundConstant1, words[10]);
		temp2 = rotl(30, temp2);
		h[2] = roundSum(h[3], h[0], ch(h[4], temp2, temp), roundConstant1, words[11]);
		h[4] = rotl(30, h[4]);
		h[1] = roundSum(h[2], temp, ch(h[3], h[4], temp2), roundConstant1, words[12]);
		h[3] = rotl(30, h[3]);
		h[0] = roundSum(h[1], temp2, ch(h[2], h[3], h[4]), roundConstant1, words[13]);
		h[2] = rotl(30, h[2]);
		temp = roundSum(h[0], h[4], ch(h[1], h[2], h[3]), roundConstant1, words[14]);
		h[1] = rotl(30, h[1]);
		temp2 = roundSum(temp, h[3], ch(h[0], h[1], h[2]), roundConstant1, words[15]);
		h[0] = rotl(30, h[0]);
		// From step 16 on, each schedule word comes from expandWord; x1 to x5 only hold it for the
		// next roundSum.
		x5 = expandWord(words, 16);
		h[4] = roundSum(temp2, h[2], ch(temp, h[0], h[1]), roundConstant1, x5);
		temp = rotl(30, temp);
		x4 = expandWord(words, 17);
		h[3] = roundSum(h[4], h[1], ch(temp2, temp, h[0]), roundConstant1, x4);
		temp2 = rotl(30, temp2);
		x3 = expandWord(words, 18);
		h[2] = roundSum(h[3], h[0], ch(h[4], temp2, temp), roundConstant1, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 19);
		h[1] = roundSum(h[2], temp, ch(h[3], h[4], temp2), roundConstant1, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 20);
		// Steps 20 to 39 use parity with roundConstant2; this is the last step to read temp2, and
		// afterwards each new value overwrites the slot of its own e input, which is not needed
		// again.
		h[0] = roundSum(h[1], temp2, parity(h[2], h[3], h[4]), roundConstant2, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 21);
		h[4] = roundSum(h[0], h[4], parity(h[1], h[2], h[3]), roundConstant2, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 22);
		h[3] = roundSum(h[4], h[3], parity(h[0], h[1], h[2]), roundConstant2, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 23);
		h[2] = roundSum(h[3], h[2], parity(h[4], h[0], h[1]), roundConstant2, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 24);
		h[1] = roundSum(h[2], h[1], parity(h[3], h[4], h[0]), roundConstant2, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 25);
		h[0] = roundSum(h[1], h[0], parity(h[2], h[3], h[4]), roundConstant2, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 26);
		h[4] = roundSum(h[0], h[4], parity(h[1], h[2], h[3]), roundConstant2, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 27);
		h[3] = roundSum(h[4], h[3], parity(h[0], h[1], h[2]), roundConstant2, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 28);
		h[2] = roundSum(h[3], h[2], parity(h[4], h[0], h[1]), roundConstant2, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 29);
		h[1] = roundSum(h[2], h[1], parity(h[3], h[4], h[0]), roundConstant2, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 30);
		h[0] = roundSum(h[1], h[0], parity(h[2], h[3], h[4]), roundConstant2, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 31);
		h[4] = roundSum(h[0], h[4], parity(h[1], h[2], h[3]), roundConstant2, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 32);
		h[3] = roundSum(h[4], h[3], parity(h[0], h[1], h[2]), roundConstant2, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 33);
		h[2] = roundSum(h[3], h[2], parity(h[4], h[0], h[1]), roundConstant2, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 34);
		h[1] = roundSum(h[2], h[1], parity(h[3], h[4], h[0]), roundConstant2, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 35);
		h[0] = roundSum(h[1], h[0], parity(h[2], h[3], h[4]), roundConstant2, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 36);
		h[4] = roundSum(h[0], h[4], parity(h[1], h[2], h[3]), roundConstant2, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 37);
		h[3] = roundSum(h[4], h[3], parity(h[0], h[1], h[2]), roundConstant2, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 38);
		h[2] = roundSum(h[3], h[2], parity(h[4], h[0], h[1]), roundConstant2, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 39);
		h[1] = roundSum(h[2], h[1], parity(h[3], h[4], h[0]), roundConstant2, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 40);
		// Steps 40 to 59 use maj with roundConstant3.
		h[0] = roundSum(h[1], h[0], maj(h[2], h[3], h[4]), roundConstant3, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 41);
		h[4] = roundSum(h[0], h[4], maj(h[1], h[2], h[3]), roundConstant3, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 42);
		h[3] = roundSum(h[4], h[3], maj(h[0], h[1], h[2]), roundConstant3, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 43);
		h[2] = roundSum(h[3], h[2], maj(h[4], h[0], h[1]), roundConstant3, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 44);
		h[1] = roundSum(h[2], h[1], maj(h[3], h[4], h[0]), roundConstant3, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 45);
		h[0] = roundSum(h[1], h[0], maj(h[2], h[3], h[4]), roundConstant3, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 46);
		h[4] = roundSum(h[0], h[4], maj(h[1], h[2], h[3]), roundConstant3, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 47);
		h[3] = roundSum(h[4], h[3], maj(h[0], h[1], h[2]), roundConstant3, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 48);
		h[2] = roundSum(h[3], h[2], maj(h[4], h[0], h[1]), roundConstant3, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 49);
		h[1] = roundSum(h[2], h[1], maj(h[3], h[4], h[0]), roundConstant3, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 50);
		h[0] = roundSum(h[1], h[0], maj(h[2], h[3], h[4]), roundConstant3, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 51);
		h[4] = roundSum(h[0], h[4], maj(h[1], h[2], h[3]), roundConstant3, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 52);
		h[3] = roundSum(h[4], h[3], maj(h[0], h[1], h[2]), roundConstant3, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 53);
		h[2] = roundSum(h[3], h[2], maj(h[4], h[0], h[1]), roundConstant3, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 54);
		h[1] = roundSum(h[2], h[1], maj(h[3], h[4], h[0]), roundConstant3, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 55);
		h[0] = roundSum(h[1], h[0], maj(h[2], h[3], h[4]), roundConstant3, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 56);
		h[4] = roundSum(h[0], h[4], maj(h[1], h[2], h[3]), roundConstant3, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 57);
		h[3] = roundSum(h[4], h[3], maj(h[0], h[1], h[2]), roundConstant3, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 58);
		h[2] = roundSum(h[3], h[2], maj(h[4], h[0], h[1]), roundConstant3, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 59);
		h[1] = roundSum(h[2], h[1], maj(h[3], h[4], h[0]), roundConstant3, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 60);
		// Steps 60 to 79 use parityAlt with roundConstant4.
		h[0] = roundSum(h[1], h[0], parityAlt(h[2], h[3], h[4]), roundConstant4, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 61);
		h[4] = roundSum(h[0], h[4], parityAlt(h[1], h[2], h[3]), roundConstant4, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 62);
		h[3] = roundSum(h[4], h[3], parityAlt(h[0], h[1], h[2]), roundConstant4, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 63);
		h[2] = roundSum(h[3], h[2], parityAlt(h[4], h[0], h[1]), roundConstant4, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 64);
		h[1] = roundSum(h[2], h[1], parityAlt(h[3], h[4], h[0]), roundConstant4, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 65);
		h[0] = roundSum(h[1], h[0], parityAlt(h[2], h[3], h[4]), roundConstant4, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 66);
		h[4] = roundSum(h[0], h[4], parityAlt(h[1], h[2], h[3]), roundConstant4, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 67);
		h[3] = roundSum(h[4], h[3], parityAlt(h[0], h[1], h[2]), roundConstant4, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 68);
		h[2] = roundSum(h[3], h[2], parityAlt(h[4], h[0], h[1]), roundConstant4, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 69);
		h[1] = roundSum(h[2], h[1], parityAlt(h[3], h[4], h[0]), roundConstant4, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 70);
		h[0] = roundSum(h[1], h[0], parityAlt(h[2], h[3], h[4]), roundConstant4, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 71);
		h[4] = roundSum(h[0], h[4], parityAlt(h[1], h[2], h[3]), roundConstant4, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 72);
		h[3] = roundSum(h[4], h[3], parityAlt(h[0], h[1], h[2]), roundConstant4, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 73);
		h[2] = roundSum(h[3], h[2], parityAlt(h[4], h[0], h[1]), roundConstant4, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 74);
		h[1] = roundSum(h[2], h[1], parityAlt(h[3], h[4], h[0]), roundConstant4, x2);
		h[3] = rotl(30, h[3]);
		x1 = expandWord(words, 75);
		h[0] = roundSum(h[1], h[0], parityAlt(h[2], h[3], h[4]), roundConstant4, x1);
		h[2] = rotl(30, h[2]);
		x5 = expandWord(words, 76);
		h[4] = roundSum(h[0], h[4], parityAlt(h[1], h[2], h[3]), roundConstant4, x5);
		h[1] = rotl(30, h[1]);
		x4 = expandWord(words, 77);
		h[3] = roundSum(h[4], h[3], parityAlt(h[0], h[1], h[2]), roundConstant4, x4);
		h[0] = rotl(30, h[0]);
		x3 = expandWord(words, 78);
		h[2] = roundSum(h[3], h[2], parityAlt(h[4], h[0], h[1]), roundConstant4, x3);
		h[4] = rotl(30, h[4]);
		x2 = expandWord(words, 79);
		h[1] = roundSum(h[2], h[1], parityAlt(h[3], h[4], h[0]), roundConstant4, x2);
		h[3] = rotl(30, h[3]);

		/* Add this block's hash */
		state[0] += h[1];
		// Together with the add into state[0] above: after step 79 the newest value is in h[1],
		// the one before in h[2], then h[3], h[4] and h[0], so this order lines up with hash words
		// 0 to 4; each add wraps modulo 2^32.
		state[1] += h[2];
		state[2] += h[3];
		state[3] += h[4];
		state[4] += h[0];
	}

	/**
	 * Converts 64 bytes from offset into the sixteen-word registers array and compresses them into
	 * schedule; bytes must hold at least offset + 64 bytes.
	 */
	protected void processBlock(byte[] bytes, int offset) {
		// convert bytes to ints
		bytesToInts(bytes, offset, state.registers, 0, blockLength);
		// compress the block into the running hash
		compress(state.schedule, state.registers, 0);
		}

	/**
	 * Adds len*8 to the 64-bit bit count, tops up a partly filled buffer, compresses whole 64-byte
	 * blocks straight from bytes and buffers the remaining len mod 64 bytes.
	 */
	public synchronized void update(byte[] bytes, int off, int len) {
		int index;
		// update the 64-bit message length
		int pos = state.position;
		// unsigned comparison detects the carry into the high word
		if (((state.position = pos + (len << 3)) ^ Integer.MIN_VALUE) < (pos ^ Integer.MIN_VALUE))
			state.length++;
		// len << 3 keeps only the low 32 bits of the added bit count, so len >>> 29 carries its
		// top three bits into the high word. In the carry test above, pos 0xFFFFFFF8 plus len 2
		// gives position 8, which is unsigned-smaller, so length grows by one.
		state.length += len >>> 29;
		// Taken from the old position, so it counts bytes already buffered: 70 bytes so far is 560
		// bits, and (560 >>> 3) & 0x3f is 6.
		index = (pos >>> 3) & 0x3f;
		// check if we have something in the buffer
		if (index != 0) {
			// check if we can fill up the buffer
			if ((index + len) < blockLength) {
				// Strictly less keeps a partial block buffered; when index + len is exactly 64 the
				// else branch fills and compresses it.
				System.arraycopy(bytes, off, state.buffer, index, len);
				return;
			} else {
				// With 60 bytes buffered and len 10, four bytes complete the block, it is
				// compressed, and the other six continue from off + 4 with an empty buffer.
				System.arraycopy(bytes, off, state.buffer, index,
						blockLength - index);
				processBlock(state.buffer, 0);
				off += (blockLength - index);
				len -= (blockLength - index);
				index = 0;
			}
		}
		// process as many 64-byte chunks as possible
		if (len >= blockLength) {
			// Whole blocks are read directly from the caller's array; after the loop fewer than 64
			// bytes remain and go to the start of the buffer, which is empty at that point.
			do {
				processBlock(bytes, off);
				off += blockLength;
				len -= blockLength;
			} while (len >= blockLength);
		}
		// buffer anything that remains
		System.arraycopy(bytes, off, state.buffer, 0, len);
		}

	/**
	 * Wraps the byte in a one-element array and passes it to the single-argument update overload.
	 */
	public void update(byte b) {
		byte[] bs = new byte[1];
		bs[0] = b;
		update(bs);
	}

	public void finish() {
		// Keeps a clone of state from before padding; the last assignment in this method puts it
		// back in place of the padded state.
		CipherState temp = (CipherState) state.clone();
		// append the padding bit
		int index = ((state.position >>> 3) & 0x3f);
		int pos = index;
		state.buffer[pos++] = (byte) 0x80;

		// padLen counts the bytes after the marker in this block. Under 8 there is no room for the
		// 8-byte bit count: index 58 leaves 5, so the block is zero-filled and compressed, and a
		// second block of 56 zeros then takes the count. At index 55 padLen is exactly 8 and the
		// count fits.
		int padLen = blockLength - 1 - index;
		if (padLen < 8) {
			fillBytes(state.buffer, pos, padLen, (byte) 0x00);
			processBlock(state.buffer, 0);
			fillBytes(state.buffer, 0, (blockLength - 8), (byte) 0x00);
		} else {
			fillBytes(state.buffer, pos, padLen - 8, (byte) 0x00);
		}
		// Bytes 56 to 63 of the buffer are not cleared; their words are overwritten in registers
		// 14 and 15 by the count, high word then low, matching big-endian byte order.
		bytesToInts(state.buffer, 0, state.registers, 0, blockLength);
		state.registers[14] = state.length;
		state.registers[15] = state.position;
		compress(state.schedule, state.registers, 0);
		// The running hash words are written out most significant byte first, five words giving 20
		// bytes.
		digest = new byte[digestLength];
		intsToBytes(state.schedule, 0, digest, 0, digestLength);
		state = temp;
		showDigest = true;
	}

	/**
	 * Returns the fixed name "SHA", not "SHA-1".
	 */
	public String getName() {
		return "SHA";
	}

	/**
	 * Builds a new Sha1Digest and gives it a clone of state and its own 20-byte copy of digest.
	 */
	public Object clone() {
		Sha1Digest d = new Sha1Digest();
		d.state = (CipherState) state.clone();
		d.digest = new byte[20];
		System.arraycopy(digest, 0, d.digest, 0, 20);
		return d;
	}

	/**
	 * Packs each group of four bytes big-endian into one int, len bytes giving len/4 ints; & 0xFF
	 * stops sign extension, so 0x80 0x00 0x00 0x01 becomes 0x80000001. len should be a multiple of
	 * 4, since each pass reads up to n + 3.
	 */
	protected static void bytesToInts(byte[] bytes, int inOff, int[] dst,
			int dstOff, int len) {
		int idx = dstOff;
		for (int n = inOff; n < (inOff + len); n += 4) {
			dst[idx++] = (bytes[n] & 0xFF) << 24 | (bytes[n + 1] & 0xFF) << 16
					| (bytes[n + 2] & 0xFF) << 8 | bytes[n + 3] & 0xFF;
		}
	}

	/**
	 * Reverse of bytesToInts: dst is the source here, and len >> 2 words are written most
	 * significant byte first; if len is not divisible by 4, the leftover bytes are not written.
	 */
	protected static void intsToBytes(int[] dst, int dstOff, byte[] bytes,
			int outOff, int len) {
		int nwords = len >> 2;
		int off = outOff;
		for (int n = 0; n < nwords; n++) {
			int temp = dst[dstOff + n];
			bytes[off++] = (byte) (temp >> 24);
			bytes[off++] = (byte) (temp >> 16);
			bytes[off++] = (byte) (temp >> 8);
			bytes[off++] = (byte) temp;
		}
	}

	/**
	 * Writes value into len bytes from off; a len of zero writes nothing, which finish relies on
	 * when index is 63 or 55.
	 */
	protected static void fillBytes(byte[] bytes, int off, int len, byte value) {
		for (int n = off; n < (off + len); n++)
			bytes[n] = value;
	}

}
