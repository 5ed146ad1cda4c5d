package tv.fun.master;

/**
 * Placeholder
 */
public final class Placeholder {
}
