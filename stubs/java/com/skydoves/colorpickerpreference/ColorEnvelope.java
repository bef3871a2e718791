// Stand-in for com.skydoves.colorpickerpreference.ColorEnvelope of ColorPickerPreference 1.0 (the
// served 2.x moved this API).
package com.skydoves.colorpickerpreference;

/**
 * A picked colour.
 */
public class ColorEnvelope {
    private final int color;

    public ColorEnvelope(int color) {
        this.color = color;
    }

    /** The picked ARGB colour. */
    public int getColor() {
        return color;
    }
}
