package lanvilia.google.util;

/**
 * A Google Play purchase. Receipt validation takes it as a parameter; the Amazon store passes
 * none, so it has no members yet.
 */
public class Purchase
{
}
