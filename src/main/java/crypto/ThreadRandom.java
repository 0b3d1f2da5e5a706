package crypto;

public class ThreadRandom extends RandomSource implements Runnable {

  int counter;

  public synchronized void addEntropy (byte[] h) {

    /* Does nothing */;
  }

  public synchronized byte nextByte () {

    // This is not the way to go here...

    Thread t = new Thread (this);

    t.start ();

    try {
      Thread.sleep (10);
    } catch (InterruptedException e) {};

    t.stop ();

    return ((byte) counter);
  }

  /* Counts as fast as the scheduler allows; the low byte of the count
     after a short sleep is used as the random byte. */

  public void run () {

    counter = 0;

    while (true) {

      counter++;

      Thread.yield ();
    }
  }
}
