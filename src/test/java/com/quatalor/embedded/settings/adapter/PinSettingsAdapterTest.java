/*
 * Robolectric test of PinSettingsAdapter: it builds one holder and binds it first to a full row,
 * then to a blank one, to check that title, description and switch are shown for the first and
 * hidden for the second. It also checks that a switch toggle reaches the checked-change listener,
 * and that a row click passes a view whose tag is the bound position, which getItem maps back to
 * the item id.
 */
package com.quatalor.embedded.settings.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.quatalor.embedded.settings.adapter.PinSettingsAdapter.SettingsListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinSettingsAdapterTest {

    @Test
    public void bindsRowsResetsRecycledHoldersAndReportsClickedPosition() {
        // The AppCompat theme lets the row layout's AppCompat views inflate.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        // Row 0 has id 3 with title, description and switch on; row 1 has id 1 with a blank title
        // and a null description.
        ArrayList<SettingsListItem> items = new ArrayList<>(Arrays.asList(
                new SettingsListItem(3, "PIN", "Ask for a PIN", true),
                new SettingsListItem(1, " ", null, true)));
        List<View> clicked = new ArrayList<>();
        PinSettingsAdapter adapter = new PinSettingsAdapter(context, items, clicked::add);
        PinSettingsAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        List<Boolean> toggled = new ArrayList<>();
        adapter.setOnCheckedChangedListener((button, isChecked) -> toggled.add(isChecked));

        adapter.onBindViewHolder(holder, 0);
        assertEquals("PIN", holder.mTextTitle.getText().toString());
        assertEquals("Ask for a PIN", holder.mTextDesc.getText().toString());
        assertEquals(View.VISIBLE, holder.switchCompat.getVisibility());
        assertTrue(holder.switchCompat.isChecked());
        // Clicking a checked switch turns it off, and the listener receives false.
        holder.switchCompat.performClick();
        assertEquals(Arrays.asList(false), toggled);

        // The holder recycled for a blank row of another id
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.mTextTitle.getVisibility());
        assertEquals(View.GONE, holder.mTextDesc.getVisibility());
        assertEquals(View.GONE, holder.switchCompat.getVisibility());

        // The row click sends the row view, whose tag holds position 1; that item's id is 1.
        holder.mView.performClick();
        assertEquals(1, clicked.size());
        assertEquals(1, adapter.getItem((Integer) clicked.get(0).getTag()).getId());
    }
}
