package androidx.databinding;

/**
 * The binding component, as the data-binding compiler generates it: the app's layouts use no
 * binding adapters with instance methods, so it has no getters.
 */
public interface DataBindingComponent {
}
