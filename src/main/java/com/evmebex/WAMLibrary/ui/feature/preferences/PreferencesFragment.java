/*
 * Builds the settings screen from the preferencesfragment XML and attaches a click listener to
 * each entry: feature-request email, legal pages in a custom tab, the licences screen, clearing
 * search history, social links, a beta-tester link for the Lite package, and log-out. The log-out
 * category is removed when FirebaseAuth has no current user. Most listeners report the click
 * through trackEvent, which sends an analytics event through the application's default tracker.
 * Log-out signs out of Firebase, and of the Facebook SDK when Facebook was a provider, then sets
 * an OK result on the host activity carrying an isGoogleLogin extra.
 */
package com.EvmeBex.WAMLibrary.ui.feature.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.Application.WamLibraryApplication;
import com.EvmeBex.WAMLibrary.data.provider.WamLiteSuggestionsProvider;
import com.EvmeBex.WAMLibrary.data.provider.WamSuggestionsProvider;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.auth.FirebaseAuth;

import unnamed.IntentUtils;
import unnamed.Log;

public class PreferencesFragment extends PreferenceFragment {

    /**
     * Opened by the privacyPolicy listener; termsOfServiceUrl below is opened by the eula
     * listener.
     */
    static private final String privacyPolicyUrl = "http://app.example/legal/privacy/";
    static private final String termsOfServiceUrl = "http://app.example/legal/terms-of-service/";
    /**
     * Fetched in onCreate and read again when log-out is tapped, so that listener sees the sign-in
     * state at click time.
     */
    private FirebaseAuth firebaseAuth;

    /**
     * Chooses a page link by whether the Facebook app package is installed. getPackageInfo throws
     * when it is missing, and any exception falls back to the web URL. The intent is returned, not
     * started.
     */
    public static Intent getFacebookIntent(final Context context) {
        Intent browseIntent;
        try {
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana",
                            0);
            browseIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/YOUR_FACEBOOK_PAGE_ID"));
        } catch (final Exception ex) {
            browseIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/YOUR_FACEBOOK_PAGE_ID"));
        }
        return browseIntent;
    }

    /**
     * True when at least one activity resolves for the intent with the given query flags. Callers
     * check this before startActivity so that an intent with no handler is not launched.
     */
    public static boolean canHandleIntent(final Context context, final Intent intent) {
        return context.getPackageManager()
                .queryIntentActivities(intent, 0x00010000)
                .size() > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before any findPreference call. findPreference returns null for a key missing
        // from the XML, and the listener setup below would then throw.
        this.addPreferencesFromResource(R.xml.preferencesfragment);

        final Preference requestFeature = this.findPreference("requestFeature");
        final Preference privacyPolicy = this.findPreference("privacyPolicy");
        final Preference eula = this.findPreference("eula");
        final Preference openSource = this.findPreference("openSource");
        final Preference searchHistory = this.findPreference("search_history");
        final Preference facebook = this.findPreference("facebook");
        final Preference twitter = this.findPreference("twitter");
        final Preference googlePlus = this.findPreference("googleplus");
        final Preference instagram = this.findPreference("instagram");
        final Preference logOut = this.findPreference("logOut");


        firebaseAuth = FirebaseAuth.getInstance();

        // Without a signed-in user, the whole log-out category is removed from the root screen.
        // The logOut object found above still gets its listener.
        if (!(firebaseAuth.getCurrentUser() != null)) {
            final PreferenceScreen preferenceScreen = (PreferenceScreen) this.findPreference("preferenceScreen");
            final PreferenceCategory preferenceCategory = (PreferenceCategory) this.findPreference("logOutCategory");

            preferenceScreen.removePreference(preferenceCategory);
        }

        // Only the Lite package wires betaTester. In other packages that entry gets no handler
        // here.
        if (this.getActivity().getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite"))
            this.addBetaTesterPreference();

        requestFeature.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // A mailto SENDTO intent limits the chooser to email apps. The body carries the
                // app name, the version string resource, and device and OS details from Build.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "info@company.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        PreferencesFragment.this.getResources().
                                getString(R.string.mailFeatureRequest));
                emailIntent.putExtra(Intent.EXTRA_TEXT, String
                        .format("Hello World Around Me,\n\nI'm using %s version %s on %s %s " +
                                        "(%s) running Android %s.",
                                PreferencesFragment.this.getString(R.string.app_name),
                                PreferencesFragment.this.getString(R.string.appVersionCode),
                                Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.VERSION.RELEASE));
                // When no email app resolves, a toast is shown instead of starting the chooser.
                if (PreferencesFragment.canHandleIntent(PreferencesFragment.this.getActivity(),
                        emailIntent)) {
                    PreferencesFragment.this.startActivity(Intent.
                            createChooser(emailIntent, "Send Email"));
                } else {
                    Toast.makeText(PreferencesFragment.this.getActivity(),
                            PreferencesFragment.this.getResources().getString(R.string.
                                    emailClientNotAvailable), Toast.LENGTH_LONG).show();
                }
                PreferencesFragment.this.trackEvent("Settings Screen", "Click", " Suggestions");
                return true;
            }
        });

        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Both legal entries go through IntentUtils to open the page in a custom tab.
                IntentUtils.openWebsiteInCustomTab(PreferencesFragment.this.getActivity(), privacyPolicyUrl);
                PreferencesFragment.this.trackEvent("Settings Screen", "Click", "Privacy Policy");
                return true;
            }
        });

        eula.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {

                IntentUtils.openWebsiteInCustomTab(PreferencesFragment.this.getActivity(), termsOfServiceUrl);
                PreferencesFragment.this.trackEvent("Settings Screen", "Click", "EULA");
                return true;
            }
        });

        openSource.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Opens the licences screen without sending an analytics event.
                PreferencesFragment.this.startActivity(new Intent(PreferencesFragment.this.getActivity(),
                        OpenSourceLicencesActivity.class));
                return true;
            }
        });

        searchHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Nothing is cleared until the user confirms in the dialog.
                PreferencesFragment.this.showClearHistoryDialog();
                return true;
            }
        });

        facebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                PreferencesFragment.this.startActivity(getFacebookIntent(PreferencesFragment.this.getActivity()));
                PreferencesFragment.this.trackEvent("Settings Screen", "Click", "Facebook");
                return true;
            }
        });

        twitter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Tries the app-scheme profile link first. startActivity throws when nothing
                // handles that scheme, and the catch then opens the web profile.
                try {
                    PreferencesFragment.this.startActivity(new Intent(Intent.ACTION_VIEW
                            , Uri.parse("twitter://user?screen_name=example_account")));
                } catch (final Exception exception) {
                    PreferencesFragment.this.startActivity(new Intent(Intent.ACTION_VIEW
                            , Uri.parse("https://twitter.com/#!/example_account")));
                }
                PreferencesFragment.this.trackEvent("Settings Screen", "Click", "Twitter");
                return true;
            }
        });

        googlePlus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                PreferencesFragment.this.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://plus.google.com/YOUR_GOOGLE_PLUS_ID/posts")));
                PreferencesFragment.this.trackEvent("Settings Screen", "Click", "Google Plus");
                return true;
            }
        });

        instagram.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Pinning the intent to the app package and checking canHandleIntent opens the
                // profile in the app when it is installed. Otherwise a plain web intent is
                // started.
                final Uri uri = Uri.parse("http://instagram.com/_u/example_account");
                final Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                likeIng.setPackage("com.instagram.android");
                if (canHandleIntent(PreferencesFragment.this.getActivity(), likeIng)) {
                    PreferencesFragment.this.startActivity(likeIng);
                } else {
                    PreferencesFragment.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/example_account")));
                }
                PreferencesFragment.this.trackEvent("Settings Screen", "Click", "Instagram");
                return true;
            }
        });

        logOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // With nobody signed in, the tap is consumed and nothing else happens.
                if (firebaseAuth.getCurrentUser() == null)
                    return true;

                // Providers are read before signOut, because afterwards getCurrentUser no longer
                // returns this user. A user linked to both providers sets both flags.
                boolean googleLogin = false;
                boolean facebookLogin = false;
                for (String provider : firebaseAuth.getCurrentUser().getProviders()) {
                    Log.debug("provider " + provider);
                    if (provider.contentEquals("google.com"))
                        googleLogin = true;
                    if (provider.contentEquals("facebook.com"))
                        facebookLogin = true;
                }

                firebaseAuth.signOut();

                Log.debug("User logout");

                // The Facebook SDK keeps its own login session, so it is logged out separately.
                // For Google, only the isGoogleLogin flag is passed back to the host.
                if (facebookLogin) {
                    Log.debug("Facebook logout");
                    LoginManager.getInstance().logOut();
                }


                Toast.makeText(getActivity(), getString(R.string.logOutMessage), Toast.LENGTH_LONG).show();

                Intent loginIntent = new Intent();
                loginIntent.putExtra("isGoogleLogin", googleLogin);

                // Only the result is set. The activity is not finished here, so its caller
                // receives the result once the settings screen closes.
                getActivity().setResult(Activity.RESULT_OK, loginIntent);


                PreferencesFragment.this.trackEvent("login click", "log out", "");

                return true;
            }
        });
    }

    /**
     * Asks for confirmation before clearing. The positive button picks the Lite or full
     * suggestions provider's authority and mode by package name, clears the recent search queries,
     * then shows a toast. The negative button just cancels the dialog.
     */
    private void showClearHistoryDialog() {

        final AlertDialog.Builder clearHistoryBuilder = new AlertDialog.Builder(this.getActivity());
        clearHistoryBuilder.setTitle(this.getResources().getString(R.string.prefClearSearch))
                .setMessage(this.getResources().getString(R.string.clearSearchHistoryMessage))
                .setCancelable(true)
                .setPositiveButton(this.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                SearchRecentSuggestions suggestions = null;
                                if (PreferencesFragment.this.getActivity().getPackageName().
                                        equals("app.EvmeBex.WorldAroundMeLite")) {
                                    suggestions =
                                            new SearchRecentSuggestions(PreferencesFragment.this.getActivity(),
                                                    WamLiteSuggestionsProvider.AUTHORITY,
                                                    WamLiteSuggestionsProvider.MODE);
                                } else if (PreferencesFragment.this.getActivity().
                                        getPackageName().equals("app.EvmeBex.WorldAroundMe")) {
                                    suggestions =
                                            new SearchRecentSuggestions(PreferencesFragment.this.getActivity(),
                                                    WamSuggestionsProvider.AUTHORITY,
                                                    WamSuggestionsProvider.MODE);
                                }
                                suggestions.clearHistory();
                                Toast.makeText(PreferencesFragment.this.getActivity(),
                                        PreferencesFragment.this.getResources().getString(R.string.historyClearedToast),
                                        Toast.LENGTH_SHORT).show();
                            }
                        })
                .setNegativeButton(this.getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        clearHistoryBuilder.create().show();
    }

    /**
     * Called only for the Lite package. It opens the store's testing opt-in page for that package
     * and expects a betaTester entry in the XML.
     */
    private void addBetaTesterPreference() {
        Preference betaTester = this.findPreference("betaTester");
        betaTester.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PreferencesFragment.this.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/apps/testing/app.EvmeBex.WorldAroundMeLite")));
                PreferencesFragment.this.trackEvent("Settings Screen", "Click", "Become a tester");
                return true;
            }
        });
    }

    /**
     * Shows a one-button dialog saying a promo code was redeemed. It only displays the dialog and
     * changes no state.
     */
    private void showPromoCodeDialog() {
        final AlertDialog.Builder promoCodeRedeemedBuilder = new AlertDialog.Builder(this.getActivity());
        promoCodeRedeemedBuilder.setTitle(this.getString(R.string.prefPromoCodeHurray))
                .setMessage("The promo code has been successfully redeemed. All PRO-Features are now available.")
                .setCancelable(true)
                .setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });
        promoCodeRedeemedBuilder.create().show();
    }

    /**
     * Needs an attached activity whose application is WamLibraryApplication. Otherwise the cast or
     * getActivity fails.
     */
    public void trackEvent(String category, String action, String label) {
        ((WamLibraryApplication) this.getActivity().getApplication()).getDefaultTracker().send(
                new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Sends a screen-view hit carrying one custom dimension index and value through the same
     * tracker. Like trackEvent, it needs an attached activity whose application is
     * WamLibraryApplication.
     */
    public void trackCustomDimension(int dimension, String message) {
        ((WamLibraryApplication) this.getActivity().getApplication()).getDefaultTracker().send(
                new HitBuilders.AppViewBuilder()
                        .setCustomDimension(dimension, message)
                        .build()
        );
    }
}
