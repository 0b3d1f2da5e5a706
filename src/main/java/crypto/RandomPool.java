/*
 * Mixes inputs into a state by hashing the old state with each input and replacing it; seed stirs
 * in the time and 128 ThreadRandom bytes, and nextByte hashes the state with a counter without
 * changing the state.
 */
package crypto;

import java.util.Date;

public class RandomPool extends RandomSource {
    byte[] state = new byte[16];
    int counter = 0;
    public synchronized void addEntropy(byte[] randomData) {
        Md5 newData = new Md5();
        newData.update(state);
        newData.update(randomData);
        newData.finish();
        state = newData.digest;
    }

    public synchronized void mixObject(Object o) {
        Md5 newData = new Md5();
        newData.update(state);
        newData.update(o.hashCode());
        newData.update(o.toString());
        newData.finish();
        state = newData.digest;
    }

    public synchronized void seed() {
        mixObject(new Date());
        ThreadRandom tr = new ThreadRandom();
        byte[] b = new byte[1];
        for (int i = 0; i < 128; i++) {
            b[0] = tr.nextByte();
            addEntropy(b);
        }
    }

    public synchronized byte nextByte() {
        Md5 newData = new Md5();
        newData.update(state);
        // The counter advances on each call, so successive bytes differ even while the state stays
        // fixed.
        newData.update(counter++);
        newData.finish();
        return newData.digest[0];
    }
}
