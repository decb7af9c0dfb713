package unnamed;

/** The MD5 sum that the challenge sign-in hashes the password with. */
public final class Cipher {
	public final byte[] encrypt(byte[] data) {
		Digest digest = new Digest();
		digest.update(data);
		return digest.getBytes();
	}
}
