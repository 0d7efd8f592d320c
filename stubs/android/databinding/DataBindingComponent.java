/*
 * Stand-in for the data-binding runtime's DataBindingComponent (the library is not served). The
 * build generates this interface with one getter per class that holds binding adapters; the
 * layouts here use none, so it has no members and only travels through the binding calls.
 */
package android.databinding;

public interface DataBindingComponent {
}
