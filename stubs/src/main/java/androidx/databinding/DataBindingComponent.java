// Stand-in for the interface the Android Gradle plugin generates for data binding (no plugin here): the app has no
// binding adapters, so it declares none.
package androidx.databinding;

public interface DataBindingComponent {
}
