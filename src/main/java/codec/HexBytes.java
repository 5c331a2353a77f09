package codec;

/**
 * Bytes written as hexadecimal text, two digits a byte.
 */
public final class HexBytes {

	private final byte[] bytes;

	private HexBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * @param hex hexadecimal digits, upper or lower case, an even number of them
	 * @return the bytes the digits stand for
	 */
	public static HexBytes fromHex(String hex) {
		// An empty string passes this check and gives an empty array.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Not a hex digit in: " + hex);
			}
			// The first digit fills the top four bits: "a7" gives 0xa7, stored as the signed byte
			// -89.
			bytes[i] = (byte) (high << 4 | low);
		}
		return new HexBytes(bytes);
	}

	public byte[] toByteArray() {
		// Returns a copy, so callers cannot change the held bytes.
		return bytes.clone();
	}
}
