/*
 * Shows the phone layout for one place: a toolbar titled with the place name, three tabs (info,
 * reviews, map) bound to a ViewPager, a distance label, and call, website and directions buttons.
 * The place name and distance come from the fragment arguments. Phone, website and coordinates
 * arrive later through setPlaceInfo, which also starts a background geocoder lookup of the postal
 * code. The buttons use these stored values to dial, open the site or start navigation, and each
 * click is logged with trackEvent. The instance is retained when the activity is re-created, so
 * the stored values survive a rotation.
 */
package com.EvmeBex.WAMLibrary.ui.feature.placedetails;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.adapter.PlaceDetailsPagerAdapter;
import com.EvmeBex.WAMLibrary.ui.base.BaseFragment;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import unnamed.IntentUtils;

public class PlaceDetailsFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * With three pages, keeping up to two alive on each side of the current page means all three
     * stay created while swiping.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 2;

    private View rootView;
    private String phoneNumber;
    private String website;
    private String postalCode;
    private String placeName;
    private Double latitude;
    private Double longitude;
    private Geocoder geocoder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the values from setPlaceInfo, when the activity is
        // re-created.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.place_details_fragment_pager, container, false);
        Bundle bundle = getArguments();
        placeName = bundle.getString("place_name");
        // -1 when the arguments hold no distance.
        int placeDistance = bundle.getInt("place_distance", -1);
        // Runs after placeName is read, because it uses the name as the toolbar title.
        setupToolbar();

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.info)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.reviews)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.map)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The adapter gets the same arguments bundle and the tab count, which is three here.
        PlaceDetailsPagerAdapter adapter = new PlaceDetailsPagerAdapter(getActivity(), getFragmentManager(),
                bundle, tabLayout.getTabCount());
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        RelativeLayout mCall = (RelativeLayout) rootView.findViewById(R.id.placeDetailsCallButton);
        RelativeLayout mWebsite = (RelativeLayout) rootView.findViewById(R.id.placeDetailsWebsiteButton);
        RelativeLayout mDirections = (RelativeLayout) rootView.findViewById(R.id.placeDetailsDirectionButton);

        TextView mDistance = (TextView) rootView.findViewById(R.id.placeDetailsDistance);
        String distanceUnit = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("prefDistanceUnit", getString(R.string.kilometres));
        // Any unit preference whose text contains the miles string gives "mi"; every other value,
        // including the default kilometres string, gives "km".
        mDistance.setText(formatDistance(placeDistance, distanceUnit.contains(getString(R.string.miles)) ? "mi" : "km"));

        mCall.setOnClickListener(this);
        mWebsite.setOnClickListener(this);
        mDirections.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.placeDetailsCallButton:
                callPlace(); break;
            case R.id.placeDetailsWebsiteButton:
                openWebsite(); break;
            case R.id.placeDetailsDirectionButton:
                openDirections(); break;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.placeDetailsToolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(placeName);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Called by the activity once the details are known; until then the button handlers see null
     * fields.
     */
    public void setPlaceInfo(String phoneNumber, String website, Double latitude, Double longitude) {
        this.phoneNumber = phoneNumber;
        this.website = website;
        this.latitude = latitude;
        this.longitude = longitude;
        // Runs in the background, so postalCode may still be unset when directions are first
        // tapped.
        lookupPostalCode(latitude, longitude);
    }

    private void callPlace() {
        IntentUtils.dialNumber(getActivity(), phoneNumber);
        // The label joins name and number with " * "; a number that is still null appears as
        // "null".
        trackEvent("details click", "call", placeName + " * " + phoneNumber);
    }

    private void openWebsite() {
        // A null or empty website shows a toast instead; the click is logged in both cases.
        if (website != null && !website.contentEquals("")) {
            if (!website.startsWith("http://") && !website.startsWith("https://")) {
                website = "http://" + website;
            }
            IntentUtils.openWebsiteInCustomTab(getActivity(), website);
        }
        else Toast.makeText(getActivity(),
                getResources().getString(R.string.websiteNotAvailable), Toast.LENGTH_SHORT).show();
        trackEvent("details click", "website", placeName + " * " + website);
    }

    private void openDirections() {
        // String.valueOf gives "null" for a coordinate that has not been set yet.
        IntentUtils.navigateTo(getActivity(), String.valueOf(latitude), String.valueOf(longitude));
        // postalCode stays null until the lookup finishes, and also when the lookup fails or finds
        // no address.
        trackEvent("details click", "directions", placeName + " * " + postalCode);
    }

    private void lookupPostalCode(Double latitude, Double longitude) {
        // Created once and reused for later lookups, with results in the English locale.
        if (geocoder == null) {
            geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
        }

        // The lookup blocks, so it runs on its own thread.
        new Thread(() -> {
            try {
                // Asks for at most one address and keeps only its postal code, which may itself be
                // null.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    postalCode = addresses.get(0).getPostalCode();
                }
            } catch (IOException e) {
                // An I/O failure is only printed, and postalCode keeps its previous value.
                e.printStackTrace();
            }
        }).start();
    }
}
