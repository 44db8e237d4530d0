/*
 * Stand-in for android.databinding.DataBindingComponent, which the Android Gradle plugin generates
 * (empty when the app declares no instance binding adapters, as here).
 */
package android.databinding;

public interface DataBindingComponent {
}
