/*
 * Holds schedule, register and byte-buffer arrays plus position and length counters for a running
 * computation, and can copy them as a whole.
 */
package crypto;

class CipherState {

  public Object clone () {

    CipherState n = new CipherState ();

    n.position = position;
    n.length = length;
    // Fresh arrays of the same lengths are allocated, so the copy and the original never share
    // storage; a null array here makes clone throw NullPointerException.
    n.registers = new int [registers.length];
    n.buffer = new byte [buffer.length];
    n.schedule = new int [schedule.length];

    System.arraycopy (registers, 0, n.registers, 0, registers.length);
    System.arraycopy (buffer, 0, n.buffer, 0, buffer.length);
    System.arraycopy (schedule, 0, n.schedule, 0, schedule.length);

    return (n);
  }

  int[] schedule;
  int[] registers;
  byte[] buffer;
  int position;
  int length;
}
