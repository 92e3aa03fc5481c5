/*
 * Marker interface with no methods, implemented by types that supply randomness.
 */
package app.security.random;

public interface RandomSource {
}
