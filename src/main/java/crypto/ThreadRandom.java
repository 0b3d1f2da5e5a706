package crypto;

import java.security.SecureRandom;

public class ThreadRandom extends RandomSource implements Runnable {

  int counter;

  SecureRandom random = new SecureRandom ();

  public synchronized void addEntropy (byte[] h) {

    /* Does nothing */;
  }

  /* The byte comes from the platform's secure generator, not from the
     scheduler's timing of the counting thread. */

  public synchronized byte nextByte () {

    // Only the low 8 bits of nextInt are kept.
    return ((byte) random.nextInt ());
  }

  /* Counts as fast as the scheduler allows. */

  public void run () {

    counter = 0;

    while (true) {

      counter++;

      Thread.yield ();
    }
  }
}
