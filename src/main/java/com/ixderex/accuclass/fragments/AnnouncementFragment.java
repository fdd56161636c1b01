/*
 * Shows the details of one announcement: its date, title and message. newInstance keeps the
 * announcement both in a field and serialized in the arguments bundle. getAnnouncement returns the
 * field, or restores it from the bundle when the field is null, as on a fragment rebuilt by the
 * framework. onViewCreated fills three text views and shows an italic placeholder when the message
 * text is empty.
 */
package com.ixderex.accuclass.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.services.entities.Announcement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Fragment for showing an announcement details
 */
public class AnnouncementFragment extends MainActivity.FragmentBase
{
    /**
     * Bundle parameters
     */
    private static final String ANNOUNCEMENT = "ANNOUNCEMENT";


    private Announcement announcement;


    /**
     * Returns new instance of the fragment with given arguments
     *
     * @param announcement a Announcement object
     */
    public static AnnouncementFragment newInstance(Announcement announcement)
    {
        AnnouncementFragment fragment = new AnnouncementFragment();

        Bundle args = new Bundle();
        // The serialized copy lets an instance created without newInstance, whose field is null,
        // still recover the announcement.
        args.putSerializable(ANNOUNCEMENT, announcement);
        fragment.setArguments(args);
        fragment.announcement = announcement;

        return fragment;
    }


    @Override
    public String title()
    {
        return getString(R.string.announcement_title);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.announcement_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view)
    {
        TextView date = view.findViewById(R.id.date);
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);

        // The date is formatted with a long date style and a short time style in the device's
        // default locale.
        date.setText(SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
                                     .format(getAnnouncement().getDate()));
        title.setText(getAnnouncement().getTitle());

        // TextUtils.isEmpty is true for both null and an empty string, so both get the
        // placeholder.
        if (TextUtils.isEmpty(getAnnouncement().getText()))
        {
            // Html.fromHtml renders the wrapping <i> tags as italics.
            message.setText(Html.fromHtml(String.format("<i>%s</i>", getString(R.string.no_aditional_information))));
        }
        else
        {
            message.setText(getAnnouncement().getText());
        }

    }


    /**
     * Returns an Announcement instance associated with this fragment
     */
    private Announcement getAnnouncement()
    {
        // Restored lazily on first use and cached; this needs the fragment to have arguments
        // holding the ANNOUNCEMENT key.
        if (announcement == null) announcement = (Announcement) getArguments().getSerializable(ANNOUNCEMENT);
        return announcement;
    }
}
