package crypto;

import java.security.SecureRandom;
import java.util.Random;

/**
 * An example implementation of the random source.
 * 随机数的生成
 */
public class JavaRandomSource extends RandomSource {
    Random r;

    public JavaRandomSource() {
        r = new SecureRandom();
    }

    //
    // (Inherits doc.)
    //
    public synchronized void addEntropy(byte[] dat) {
        // Only dat[0] reaches the generator, and an empty array throws.
        r.setSeed(dat[0]);
    }

    //
    // (Inherits doc.)
    //
    public synchronized byte nextByte() {
        // Keeps only the low 8 bits of the random int.
        return (byte)r.nextInt();
    }
}
