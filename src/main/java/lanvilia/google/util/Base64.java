package lanvilia.google.util;

/**
 * Base64 text of binary data (standard alphabet, with padding).
 */
public class Base64
{
	public static String encode(byte[] source)
	{
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
