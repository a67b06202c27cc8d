/*
 * A contract for any object that can supply a ViewModelStore.
 */
package unnamed;

public interface ViewModelStoreProvider {
    ViewModelStore getViewModelStore();
}
