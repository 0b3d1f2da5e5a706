package crypto;

public class CryptoException2 extends Exception {
    public CryptoException2() { }
    public CryptoException2(String s) { super(s); }
}
