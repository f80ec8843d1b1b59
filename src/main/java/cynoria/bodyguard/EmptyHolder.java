/*
 * Empty final class with no fields or methods.
 */
package cynoria.bodyguard;

public final class EmptyHolder {

}
