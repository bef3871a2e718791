// Stand-in for com.skydoves.colorpickerpreference.ColorListener of ColorPickerPreference 1.0 (the
// served 2.x moved this API).
package com.skydoves.colorpickerpreference;

/**
 * Told the colour that a touch on the palette picked.
 */
public interface ColorListener {
    void onColorSelected(ColorEnvelope colorEnvelope);
}
