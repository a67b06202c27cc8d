/*
 * Reacts to a choice in one of the Modbus screen's two spinners, with the kind given at
 * construction telling which: the function spinner hands its position to updateButtonState, and
 * the data type spinner fills the value count field.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Kind 0, the function: switches between the read and the write layout. Kind 1, the data type:
 * shows how many registers one value of that type takes.
 */
public final class ModbusSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ModbusRequestFragment fragment;
    public final int kind;

    public ModbusSpinnerListener(ModbusRequestFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 0) {
            fragment.updateButtonState(position);
        } else {
            // HEX takes as many registers as groups of four digits; the 32-bit types take two.
            fragment.valueCountInput.setText(position == 0 ? "" : position >= 5 ? "2" : "1");
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
