/*
 * A RecyclerView adapter that shows a list of settings rows, each with a title and an optional
 * description, and adds a switch only to the row whose id is 3. Row taps go to the click listener
 * given to the constructor, which each ViewHolder keeps. Switch toggles go to a separate listener
 * set later through setOnCheckedChangedListener.
 */
package com.quatalor.embedded.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.core.R;

import java.util.ArrayList;

import net.nordedex.preferences.AuthenticationStore;
import net.nordedex.preferences.AuthenticationStore_;

public class PinSettingsAdapter extends RecyclerView.Adapter<PinSettingsAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list reference itself, so later
     * edits to that list appear only after the adapter is notified.
     */
    ArrayList<SettingsListItem> menuItems = new ArrayList<>();
    SettingsListItemClicked mMenuListClickedlistener;

    AuthenticationStore store;
    OnCheckChangedListener onCheckChangedListener;

    public interface SettingsListItemClicked {
        void onMenuItemClicked(View vInflatedView);
    }

    public interface OnCheckChangedListener {
        void onChecked(CompoundButton buttonView, boolean isChecked);
    }

    /**
     * The list is a raw type, so each element must be a SettingsListItem, or getItem and binding
     * throw ClassCastException.
     */
    public PinSettingsAdapter(Context context, ArrayList menuItems, SettingsListItemClicked listener) {
        this.menuItems = menuItems;
        mMenuListClickedlistener = listener;
        store = AuthenticationStore_.getInstance_(context);
    }

    public SettingsListItem getItem(int pos) {
        return menuItems.get(pos);
    }


    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * Bound switches read this field only when toggled, so a listener set or replaced after
     * binding still takes effect; while it is null, toggles are dropped.
     */
    public void setOnCheckedChangedListener(OnCheckChangedListener listener) {
        onCheckChangedListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        SettingsListItem menuItem = menuItems.get(position);
        // A title that is only whitespace, such as "  ", trims to length 0 and is hidden with
        // GONE, so it takes no space in the row.
        if (menuItem.title != null && menuItem.title.trim().length() > 0) {
            holder.mTextTitle.setText(menuItem.title);
            holder.mTextTitle.setVisibility(View.VISIBLE);
        } else {
            holder.mTextTitle.setVisibility(View.GONE);
        }

        if (menuItem.desc != null && menuItem.desc.trim().length() > 0) {
            holder.mTextDesc.setText(menuItem.desc);
            holder.mTextDesc.setVisibility(View.VISIBLE);
        } else {
            holder.mTextDesc.setVisibility(View.GONE);
        }

        // Only the PIN item (id 3) shows a switch
        if (menuItem.id == 3) {
            // Cleared first, so setting the bound state is not reported as a toggle.
            holder.switchCompat.setOnCheckedChangeListener(null);
            // Toggling the switch does not write back to the item, so a rebind shows the item's
            // stored isChecked again unless the caller updates it.
            holder.switchCompat.setChecked(menuItem.isChecked);
            holder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (onCheckChangedListener != null) {
                        onCheckChangedListener.onChecked(buttonView, isChecked);
                    }
                }
            });
            holder.switchCompat.setVisibility(View.VISIBLE);
        } else {
            // Holders are recycled, so the switch must be hidden here explicitly, or a row that
            // earlier showed the PIN item would keep its switch.
            holder.switchCompat.setVisibility(View.GONE);
        }

        // The click callback receives only the View, so the position stored here lets it look the
        // row up with getItem.
        holder.mView.setTag(position);

    }

    @Override
    public PinSettingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fe_menu_item_row, parent, false);


        // The holder class is static and cannot read the adapter's fields, so each holder is given
        // the click listener when it is created.
        ViewHolder viewHolder = new ViewHolder(view, mMenuListClickedlistener);
        return viewHolder;
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextTitle;
        public TextView mTextDesc;
        public SwitchCompat switchCompat;
        public View mView;

        /**
         * The listener is not null-checked, so a null listener throws when the row is tapped.
         */
        public ViewHolder(View vInflatedView, SettingsListItemClicked listener) {
            super(vInflatedView);
            mTextTitle = vInflatedView.findViewById(R.id.fe_txt_title);
            mTextDesc = vInflatedView.findViewById(R.id.fe_txt_desc);

            switchCompat = vInflatedView.findViewById(R.id.switchPin);

            mView = vInflatedView;
            vInflatedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuItemClicked(v);
                }
            });
        }


    }

    /**
     * Plain data for one row, where id 3 marks the row that gets the PIN switch.
     */
    public static class SettingsListItem {
        boolean isChecked = false;
        String title;
        String desc;
        int id;

        public SettingsListItem(int id, String title, String desc, boolean isChecked) {
            this.title = title;
            this.desc = desc;
            this.id = id;
            this.isChecked = isChecked;
        }

        public int getId() {
            return id;
        }

        public boolean isChecked() {
            return isChecked;
        }

    }
}
