package unnamed;

public final class Md5Digest {

	private String hexDigits = "0123456789abcdef";

	public String toHex(int number) {
		String s = "";
		for (int i = 0; i <= 3; i++) {
			s = new StringBuffer(String.valueOf(s)).append(hexDigits.charAt(number >> i * 8 + 4 & 0xf)).append(hexDigits.charAt(number >> i * 8 & 0xf)).toString();
		}

		return s;
	}

	public static int addUnsigned(int i, int j) {
		return (i & 0x7fffffff) + (j & 0x7fffffff) ^ i & 0x80000000 ^ j & 0x80000000;
	}

	private int md5Step(int i, int j, int k, int l, int i1, int j1) {
		j = addUnsigned(addUnsigned(j, i), addUnsigned(l, j1));
		return addUnsigned(j << i1 | j >>> 32 - i1, k);
	}

	public int md5F(int i, int j, int k, int l, int i1, int j1, int k1) {
		return md5Step(j & k | ~j & l, i, j, i1, j1, k1);
	}

	public int md5G(int i, int j, int k, int l, int i1, int j1, int k1) {
		return md5Step(j & l | k & ~l, i, j, i1, j1, k1);
	}

	public int md5H(int i, int j, int k, int l, int i1, int j1, int k1) {
		return md5Step(j ^ k ^ l, i, j, i1, j1, k1);
	}

	public int md5I(int i, int j, int k, int l, int i1, int j1, int k1) {
		return md5Step(k ^ (j | ~l), i, j, i1, j1, k1);
	}
}
