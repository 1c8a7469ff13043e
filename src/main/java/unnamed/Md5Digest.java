/*
 * Supplies MD5's 32-bit word operations: wrapping addition, the shared add-rotate-add step under
 * the four round mixers, and hex output of a word, low byte first.
 */
package unnamed;

public final class Md5Digest {

	private String hexDigits = "0123456789abcdef";

	/**
	 * Emits each byte, lowest first, as two lowercase hex digits, high nibble before low;
	 * 0x01020304 gives "04030201".
	 */
	public String toHex(int number) {
		String s = "";
		for (int i = 0; i <= 3; i++) {
			s = new StringBuffer(String.valueOf(s)).append(hexDigits.charAt(number >> i * 8 + 4 & 0xf)).append(hexDigits.charAt(number >> i * 8 & 0xf)).toString();
		}

		return s;
	}

	/**
	 * Sums the low 31 bits and XORs in both sign bits, which equals ordinary wrapping int
	 * addition.
	 */
	public static int addUnsigned(int i, int j) {
		return (i & 0x7fffffff) + (j & 0x7fffffff) ^ i & 0x80000000 ^ j & 0x80000000;
	}

	private int md5Step(int f, int a, int b, int x, int s, int t) {
		a = addUnsigned(addUnsigned(a, f), addUnsigned(x, t));
		return addUnsigned(a << s | a >>> 32 - s, b);
	}

	public int md5F(int a, int b, int c, int d, int x, int s, int t) {
		return md5Step(b & c | ~b & d, a, b, x, s, t);
	}

	public int md5G(int a, int b, int c, int d, int x, int s, int t) {
		return md5Step(b & d | c & ~d, a, b, x, s, t);
	}

	public int md5H(int a, int b, int c, int d, int x, int s, int t) {
		return md5Step(b ^ c ^ d, a, b, x, s, t);
	}

	public int md5I(int a, int b, int c, int d, int x, int s, int t) {
		return md5Step(c ^ (b | ~d), a, b, x, s, t);
	}
}
