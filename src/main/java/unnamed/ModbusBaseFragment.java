package unnamed;

/**
 * Adds nothing to BaseFragment.
 */
public abstract class ModbusBaseFragment extends BaseFragment {
}
