package com.quatalor.browsersdk;

/**
 * The autofill toolbar's state in HEADFULL mode: it shows while the host lets it, a field has
 * focus and the mapping service found fillable fields on the page. A new URL starts over.
 */
public class FillrToolbarManager {

    private boolean toolbarVisible = true;
    private boolean fieldFocused;
    private boolean fillableFields;

    public void urlChanged(String url) {
        fieldFocused = false;
        fillableFields = false;
    }

    public void setToolbarVisible(boolean visible) {
        toolbarVisible = visible;
    }

    public void fieldFocused() {
        fieldFocused = true;
    }

    public void setFillableFieldsFlag(boolean hasFillableFields) {
        fillableFields = hasFillableFields;
    }

    public boolean isToolbarShown() {
        return toolbarVisible && fieldFocused && fillableFields;
    }
}
