package crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * 消息摘要是一种哈希函数，它将任意长度的数据块映射为固定长度的摘要。
 * 给定相同的数据，消息摘要的值总是相同的。好的摘要还具有这样的性质
 * 很容易计算，但是无法根据来计算原始数据
 * 抽象类消息摘要为那些MessageDigest算法。
 */
public abstract class MessageDigest {
    /**
     * 算法的当前摘要，如找到{@link #digest digest}方法无效。
     */
    public byte[] digest;
    /**
     * 上使用toString showDigest方法。如果是真的,摘要显示更新和摘要。
     *
     */
    public boolean showDigest;
    /**
     * 初始化算法的 MessageDigest<code>null</code> 摘要.
     *
     */
    public MessageDigest() {
        reset();
    }

    /**
     * 声明初始化MessageDigest方法，
     * 抽象方法
     */
    public abstract void reset();

    /**
     * 摘要更新algorithm with the contents of a byte.
     *
     * @param v byte, 要更新的值
     */
    public abstract void update(byte v);
    /**
     * 用一个布尔值更新摘要算法。
     *
     * @param v 值
     */
    public synchronized void update(boolean v) {
        if (v)
            update((byte)1);
        else
            update((byte)0);
    }
    /**
     * 用short值更新摘要算法。
     *
     * @param v 值
     */
    public synchronized void update(short v) {
        update(ByteUtils.shortToBytes(v));
    }

    /**
     * 用整数值更新摘要算法。
     *
     * @param v 值
     */
    public synchronized void update(int v) {
        update(ByteUtils.intToBytes(v));
    }

    /**
     * 使用long值更新摘要算法。
     *
     * @param v 值
     */
    public synchronized void update(long v) {
        update(ByteUtils.longToBytes(v));
    }

    /**
     * 用字节数组的子数组更新摘要算法。
     *
     * @param b byte[],字节数组的子数组中的输入值
     *
     */
    public synchronized void update (byte[] b, int start, int size) {
        for (int i = start; i < start + size; i++) {
            update (b [i]);
        }
    }

    /**
     * 更新摘要算法字节数组
     *
     * @param b byte[], 输入字节数组
     */
    public synchronized void update (byte[] b) {
        update (b, 0, b.length);
    }

  /**
   * 用short值的数组更新 digest 算法.
   *
   * @param v short[] values
   */
    public synchronized void update(short[] v) {
        byte[] tmp = new byte[(v.length << 1)];
        ByteUtils.shortsToBytes(v, tmp);
        update(tmp);
    }
    /**
     * 用整数值更新摘要算法。
     *
     * @param v int[], values
     */
    public synchronized void update(int[] v) {
        byte[] tmp = new byte[(v.length << 2)];
        ByteUtils.intsToBytes(v, tmp);
        update(tmp);
    }
    /**
     * 用long值更新摘要算法。
     *
     * @param v long[], values
     */
    public synchronized void update(long[] v) {
        byte[] tmp = new byte[(v.length << 3)];
        ByteUtils.longsToBytes(v, tmp);
        update(tmp);
    }
    /**
     * 使用字符串按Unicode更新摘要算法。
     *
     * @param s [], input string 输入字符串
     */
    public void update (String s) {
        char[] c = new char[s.length()];
        byte[] b = new byte[c.length << 1];
        s.getChars(0, c.length, c, 0);
        ByteUtils.charsToBytes(c, b);
        update(b);
    }

    /**
     * 使用字符串中的值更新摘要算法。
     * 具有字符串中字符值的字节数组。否则
     * 等价于Unicode表示形式{@link #update(String) update}.
     *
     * @param s , 输入字符串
     */
    public void updateBytes (String s) {
        byte[] b = new byte[s.length()];
        s.getBytes(0, b.length, b, 0);
        update(b);
    }

    /**
     * 在整个流中用读取的字节更新摘要算法。
     *
     * @param in InputStream, 输入流
     * @exception IOException 如果发生I/O错误。
     */
    public void updateFromStream (InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        int read;
        while ((read = in.read(buf)) != -1) {
            update(buf, 0, read);
        }
    }

    /**
     * Method that should be called once the digest is being read.
     */
    public abstract void finish();

    /**
     * 计算给定的字节数组的摘要值。相当于
     * 重置，更新和完成，并调用它之后不需要重置。
     *
     * @param msg byte[], 这里是数组
     *
     */
    public void digest(byte[] msg) {
        reset();
        update(msg);
        finish();
    }

    /**
     * 以两位十六进制数打印一个字节.
     *
     * @param out PrintStream, 输出流
     * @param b byte, hex 表达 byte.
     */
    public static void printHexByte (PrintStream out, byte b) {
        String digits = "0123456789abcdef";
        out.print(digits.charAt((b & 0xff) >> 4));
        out.print(digits.charAt(b & 0xf));
    }

    /**
     * 比较两个字节数组
     *
     * @return true   否则停止  - false.
     */
    public static boolean bytesEqual (byte[] a, byte[] b) {
        if (a.length != b.length) return false;
        int diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff |= a[i] ^ b[i];
        }
        return diff == 0;
    }

    /**
     * 将stored摘要值与提供的摘要值进行比较
     * @param v这是值
     * @return 如果匹配则为true，否则为false。
     */
    public boolean verify(byte[] v) {
        return bytesEqual(digest, v);
    }

    /**
     * 获取这个MessageDigest。抽象的方法，
     */
    public abstract String getName();

    /**
     * 输出消息摘要
     *
     * @return String 返回
     */
    public String toString() {
        return getName() +
               (showDigest ? " " + ByteUtils.toHex(digest) : "");
    }

    /**
     * 抽象的克隆方法，返回当前对象新的备份
     */
    public abstract Object clone();
}
