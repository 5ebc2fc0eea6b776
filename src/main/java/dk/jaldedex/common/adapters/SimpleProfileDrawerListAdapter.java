/*
 * Extends the drawer list with a profile row at position 1, just below the drawer header at
 * position 0, showing either the signed-in user's first name or a guest login prompt. getCount
 * adds that row, getItemViewType returns TYPE_DRAWER_PROFILE for it, and getViewTypeCount grows by
 * one to make room for the new type. The header row is bound here and then passed to the parent's
 * getView, while view types 1 and 2 go straight to the parent. reload stores the new profile and
 * hands the group and waypoint to the parent.
 */
package dk.jaldedex.common.adapters;

import dk.jaldedex.common.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.jaldedex.common.data.App;

import app.model.Group;
import app.model.UserProfile;
import app.model.Waypoint;

public class SimpleProfileDrawerListAdapter extends DrawerListAdapter {

    /**
     * Used as a view type, so getViewTypeCount must stay above 3.
     */
    protected static final int TYPE_DRAWER_PROFILE = 3;

    private UserProfile mProfileData;

    public SimpleProfileDrawerListAdapter(Context context, Group data, UserProfile profileData) {
        super(context, data);
        mProfileData = profileData;
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public long getItemId(final int position) {
        // Shifts ids so position 2, the first row after the header and profile, gets id 0; the
        // header gets -2 and the profile -1.
        return position - 2;
    }

    @Override
    public int getItemViewType(final int position) {

        if (position == 0) {
            return 0;
        }

        if (position == 1) {
            return TYPE_DRAWER_PROFILE;
        }

        // Other positions keep the parent's type for the same, unshifted position.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                final DrawerHeaderHolder holder;
                if (convertView == null) {
                    holder = new DrawerHeaderHolder();
                    convertView = mInflater.inflate(R.layout.list_item_header, parent, false);
                    holder.icon = (ImageView) convertView.findViewById(R.id.drawer_header_icon);
                    convertView.setTag(holder);
                } else {
                    holder = (DrawerHeaderHolder) convertView.getTag();
                }
                if (mConfigEvent != null) {
                    try {
                        holder.icon.setVisibility(View.VISIBLE);

                        // The header icon is the drawable named by mConfigEvent.description; any
                        // exception from the lookup hides the icon instead.
                        int resourceId = App.getDrawableId(mConfigEvent.description);
                        holder.icon.setImageResource(resourceId);
                    } catch (Exception e) {
                        holder.icon.setVisibility(View.GONE);
                    }
                } else {
                    // Without an event config, a fixed drawable is shown.
                    holder.icon.setImageResource(R.drawable.write);
                }

                // The bound view is then passed to the parent's getView, whose returned view
                // becomes the row.
                convertView = super.getView(position, convertView, parent);
                break;
            case TYPE_DRAWER_PROFILE:
                final ProfileHolder profileHolder;
                if (convertView == null) {
                    profileHolder = new ProfileHolder();
                    convertView = mInflater.inflate(R.layout.list_item_profile, parent, false);
                    profileHolder.icon = (ImageView) convertView.findViewById(R.id.profile_icon);
                    profileHolder.nameText = (TextView) convertView.findViewById(R.id.profile_name);
                    profileHolder.subtitle = (TextView) convertView.findViewById(R.id.profile_subtitle);
                    profileHolder.actionText = (TextView) convertView.findViewById(R.id.profile_action);

                    convertView.setTag(profileHolder);
                } else {
                    profileHolder = (ProfileHolder) convertView.getTag();
                }

                // Role 2 shows the first name, a greeting with [NAME] replaced by it and a
                // show-profile action; any other role shows the guest texts and a login action.
                if (mProfileData.role == 2) {
                    profileHolder.nameText.setText(mProfileData.firstName);
                    profileHolder.subtitle.setText(App.getStringResource(R.string.label_profile_hello_name).replace("[NAME]", mProfileData.firstName));
                    profileHolder.actionText.setText(R.string.button_show_profile);
                    profileHolder.icon.setImageResource(R.drawable.ic_account_circle_white);
                } else {
                    profileHolder.nameText.setText(R.string.label_guest);
                    profileHolder.subtitle.setText(R.string.label_login_prompt);
                    profileHolder.actionText.setText(R.string.button_login_profile);
                    profileHolder.icon.setImageResource(R.drawable.ic_not_logged_in);
                }
                break;
            case 1:
            case 2:
                convertView = super.getView(position, convertView, parent);
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One extra slot for TYPE_DRAWER_PROFILE.
        return super.getViewTypeCount() + 1;
    }

    public void reload(Group data, Waypoint info, UserProfile profileData) {

        // The profile is stored before super.reload so it is already in place for any redraw that
        // call starts.
        mProfileData = profileData;

        super.reload(data, info);
    }

    /**
     * Caches the profile row's icon and texts in the view tag.
     */
    public final class ProfileHolder {

        public TextView nameText;
        public TextView subtitle;
        public TextView actionText;
        public ImageView icon;
    }
}
