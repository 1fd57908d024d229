/*
 * Shows a main menu of four image buttons. Three of them store their index in the static
 * selectedIndex and then start their activity; the donate button starts its activity without
 * changing the index. When any button gains focus, its content description goes to the host
 * activity through MenuCallback. Each time the view is created, a log banner with the download pin
 * is printed.
 */
package com.evvonia.torrentium.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evvonia.torrentium.BilladsActivity;
import com.evvonia.torrentium.DebridActivity;
import com.evvonia.torrentium.LibraryActivity;
import com.evvonia.torrentium.R;
import com.evvonia.torrentium.SettingsActivity;

import unnamed.AppExitHelper;
import unnamed.TorrentiumUtils;

public class MainMenuFragment extends Fragment
{
    /**
     * Static, so every instance shares it and it outlives this fragment's recreation: the click
     * handlers below set 0 for library, 1 for debrid and 2 for settings, and donate leaves it
     * unchanged.
     */
    public static int selectedIndex = 0;

    /**
     * The host activity must implement this to receive focus text, because notifyFocused casts
     * getActivity() to it.
     */
    public interface MenuCallback
    {
        void onMenuSelected(String description);
    }

    public LinearLayout menuLayout;
    public ImageButton libraryButton, settingsButton, realDebridButton, donateButton;
    public MainMenuFragment() { }

    public void showDownloadPin() { logDownloadPin(); }

    /**
     * Prints the pin from AppExitHelper through printDisabledLogBanner; showDownloadPin above only
     * forwards here.
     */
    public void logDownloadPin()
    { TorrentiumUtils.printDisabledLogBanner("DOWNLOAD PIN " + AppExitHelper.getPin()); }

    /**
     * Casts the host to MenuCallback on every call; a host that does not implement it raises
     * ClassCastException, which is only printed, so the focus text then reaches nobody.
     */
    public void  notifyFocused(String desc)
    {
        try {
            ((MainMenuFragment.MenuCallback)getActivity()).onMenuSelected(desc);
        }
        catch(ClassCastException e)
        {
            e.printStackTrace();
        }
    }

    @Override public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        return view;
    }

    @Override public void onDetach()
    { super.onDetach(); }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One listener serves all four buttons and acts only on gaining focus, so moving focus
        // from one button to another reports just the newly focused button's description.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    notifyFocused(v.getContentDescription().toString());
            }
        };

        //View Part
        menuLayout = view.findViewById(R.id.menuLayout8);
        libraryButton = view.findViewById(R.id.button_library8);
        settingsButton = view.findViewById(R.id.button_settings8);
        realDebridButton = view.findViewById(R.id.button_realdebrid8);
        donateButton = view.findViewById(R.id.button_donate0);
        //Logic Part
        libraryButton.setOnFocusChangeListener(focusChangeListener);
        settingsButton.setOnFocusChangeListener(focusChangeListener);
        realDebridButton.setOnFocusChangeListener(focusChangeListener);
        donateButton.setOnFocusChangeListener(focusChangeListener);
        // Each handler sets selectedIndex before startActivity, so the new value is already stored
        // when the target activity starts.
        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectedIndex = 0;
                Intent i = new Intent(getActivity(), LibraryActivity.class);
                startActivity(i);
            }
        });
        realDebridButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectedIndex = 1;
                Intent i = new Intent(getActivity(), DebridActivity.class);
                startActivity(i);
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectedIndex = 2;
                Intent i = new Intent(getActivity(), SettingsActivity.class);
                startActivity(i);
            }
        });
        donateButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = new Intent(getActivity(), BilladsActivity.class);
                startActivity(i);
            }
        });

        // Runs after every listener is wired, so the pin is logged once per view creation.
        showDownloadPin();
    }
}
