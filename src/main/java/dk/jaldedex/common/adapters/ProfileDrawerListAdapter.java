/*
 * Extends the base drawer list by inserting a profile row at position 1, between the drawer header
 * at position 0 and the entries the base adapter handles. getCount and getViewTypeCount each add
 * one for that row. getItemViewType maps positions 0 and 1 itself and delegates the rest. getView
 * binds the header icon and the profile row, then hands the other row types to the base. The
 * profile comes from the constructor and is replaced by reload together with the drawer data.
 */
package dk.jaldedex.common.adapters;

import dk.jaldedex.common.R;
import app.util.StringUtils;



import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Group;
import app.model.Profile;
import app.model.Waypoint;

import dk.jaldedex.common.data.App;

public class ProfileDrawerListAdapter extends DrawerListAdapter {

    public final class ProfileHolder {
        public ImageView avatar;
        public TextView fullName;
        public TextView initials;
        public TextView status;
    }

    /**
     * Must stay below getViewTypeCount(), because ListView requires every view type to lie between
     * 0 and the count minus one.
     */
    protected final static int TYPE_DRAWER_PROFILE = 3;

    private Profile mProfile;

    public ProfileDrawerListAdapter(Context context, Group drawerData, Profile profile) {
        super(context, drawerData);

        mProfile = profile;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }


    @Override
    public int getItemViewType(int position) {

        if(position == 0) {
            return 0;

        } else if(position == 1) {
            return TYPE_DRAWER_PROFILE;

        }

        // Positions from 2 onward reach the base unchanged, so the base decides their type for
        // that same position value.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are shifted by two so the first entry after the profile row gets id 0; the header
        // gets -2 and the profile row gets -1.
        return position - 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int rowType = getItemViewType(position);
        View rowView = convertView;

        switch (rowType) {

            // Drawer header
            case 0:
                DrawerHeaderHolder root = null;

                if (rowView == null) {

                    root = new DrawerHeaderHolder();
                    rowView = mInflater.inflate(R.layout.item_navigation_root, parent, false);

                    root.icon = (ImageView)rowView.findViewById(R.id.icon);

                    rowView.setTag(root);

                } else {
                    root = (DrawerHeaderHolder)rowView.getTag();
                }

                // With a config event, the logo is resolved from its description through
                // App.getDrawableId, and any exception from the lookup or from setImageResource
                // hides the icon. Without a config event, the app icon is shown. Both paths first
                // make the icon visible because a recycled header may have hidden it.
                if (mConfigEvent != null) {

                    try {
                        root.icon.setVisibility(View.VISIBLE);
                        int logoId = App.getDrawableId(mConfigEvent.description);
                        root.icon.setImageResource(logoId);

                    } catch (Exception e) {
                        root.icon.setVisibility(View.GONE);
                    }

                } else {
                    root.icon.setVisibility(View.VISIBLE);
                    root.icon.setImageResource(R.drawable.app_icon);
                }

                // The base then binds the rest of the header on this same view, which already
                // carries the DrawerHeaderHolder tag.
                rowView = super.getView(position, rowView, parent);

                break;

            case TYPE_DRAWER_PROFILE:
                ProfileHolder holder = null;

                if (rowView == null) {
                    holder = new ProfileHolder();
                    rowView  = mInflater.inflate(R.layout.item_drawer_user, parent, false);

                    holder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
                    holder.fullName = (TextView) rowView.findViewById(R.id.full_name);
                    holder.initials = (TextView) rowView.findViewById(R.id.initials);
                    holder.status = (TextView) rowView.findViewById(R.id.status);

                    rowView.setTag(holder);

                } else {
                    holder = (ProfileHolder) rowView.getTag();
                }

                // The profile counts as incomplete when its type is 0 or when StringUtils.isEmpty
                // holds for any of firstName, zip, state, street or city. It then shows the guest
                // label, hides the initials and shows the default icon. mProfile must not be null.
                if(mProfile.type == 0 || StringUtils.isEmpty(mProfile.firstName) || StringUtils.isEmpty(mProfile.zip) || StringUtils.isEmpty(mProfile.state) || StringUtils.isEmpty(mProfile.street) || StringUtils.isEmpty(mProfile.city)) {
                    holder.status.setText(R.string.status_incomplete);
                    holder.fullName.setText(R.string.lbl_guest);
                    holder.initials.setVisibility(View.GONE);
                    holder.avatar.setImageResource(R.drawable.user_icon);

                } else {

                    // This branch runs only when street and city both pass the check above as
                    // non-empty, so only the first case of each chain below can run. That case
                    // joins street, a space and city into the name, and takes the first character
                    // of each as the initials.
                    holder.status.setText(R.string.status_complete);

                    String fullName = "";

                    if(!StringUtils.isEmpty(mProfile.street) && !StringUtils.isEmpty(mProfile.city)) {
                        fullName = StringUtils.concat(mProfile.street, " ", mProfile.city);

                    } else if(StringUtils.isEmpty(mProfile.street)) {
                        fullName = mProfile.street;

                    } else if(StringUtils.isEmpty(mProfile.city)) {
                        fullName = mProfile.city;
                    }

                    holder.fullName.setText(fullName);

                    String initials = "";

                    if(!StringUtils.isEmpty(mProfile.street) && !StringUtils.isEmpty(mProfile.city)) {
                        initials = StringUtils.concat(mProfile.street.substring(0,1), mProfile.city.substring(0,1));

                    } else if(StringUtils.isEmpty(mProfile.street)) {
                        initials = mProfile.street.substring(0,1);

                    } else if(StringUtils.isEmpty(mProfile.city)) {
                        initials = mProfile.city.substring(0,1);
                    }

                    holder.initials.setText(initials);
                    holder.avatar.setImageResource(R.drawable.user_icon);
                }

                break;

            case 1:
            case 2:
                // Types 1 and 2 are bound entirely by the base. Any other type the base reports
                // falls through the switch, and its convertView is returned unchanged.
                rowView = super.getView(position, convertView, parent);
                break;
        }

        return rowView;
    }

    /**
     * The profile is replaced before the base reload receives the drawer data and the config
     * event.
     */
    public void reload(Group dataRow, Waypoint configEvent, Profile profile) {

        mProfile = profile;
        super.reload(dataRow, configEvent);
    }
}
