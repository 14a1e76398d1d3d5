package com.quatalor.browsersdk.model;

import java.util.Objects;

/**
 * The last mapping notified for a web view. The same form counts again (a refill) on a manual
 * refill, or once after the user clicked in the page.
 */
public class FillrCachedMapping {

    private FillrMapping mapping;
    private boolean clickedSinceFill;

    public FillrCachedMapping(FillrMapping mapping) {
        this.mapping = mapping;
    }

    public FillrMapping getFillrMapping() {
        return mapping;
    }

    /**
     * Takes the field flags (visibility) of a newer report of the same form.
     */
    public void refreshFlags(FillrMapping newer) {
        if (newer.equals(mapping)) {
            mapping = newer;
        }
    }

    public void recordClick() {
        clickedSinceFill = true;
    }

    public boolean canRefill(boolean isManualRefill) {
        return isManualRefill || clickedSinceFill;
    }

    /**
     * Uses up the click that allowed this refill.
     */
    public void refill() {
        clickedSinceFill = false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FillrCachedMapping && Objects.equals(mapping, ((FillrCachedMapping) o).mapping);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mapping);
    }
}
