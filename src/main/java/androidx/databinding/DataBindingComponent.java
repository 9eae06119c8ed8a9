package androidx.databinding;

/**
 * The app's binding component, which the data-binding compiler would generate: it hands out
 * instances of binding adapters that are not static. All of this app's adapters are static, so
 * it holds none.
 */
public interface DataBindingComponent {
}
