/*
 * Sets up the main screen once, passes a notification's text to MainFragment through its
 * arguments, and opens an optional web address. MainFragment calls back through NavigationListener
 * to stack the favorites screen on top. Both fragments share the R.id.fragment_main container.
 */
package com.solvonex.translator.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.solvonex.translator.R;
import com.solvonex.translator.customtabs.CustomTabsFallback;
import com.solvonex.translator.customtabs.CustomTabsHelper;
import com.solvonex.translator.ui.fragment.FavoritesFragment;
import com.solvonex.translator.ui.fragment.MainFragment;

/**
 * Launcher screen: holds MainFragment in R.id.fragment_main. Extras: "action" "local_notification"
 * with "message" opens the text page with that text, and "web_url" opens the address in a custom
 * tab.
 */
public class MainActivity extends AppCompatActivity implements MainFragment.NavigationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This runs only on a fresh start. After recreation, the FragmentManager restores
        // MainFragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle args = new Bundle();
            if ("local_notification".equals(intent.getStringExtra("action"))) {
                // Without that action the bundle stays empty, so MainFragment gets no "copyText"
                // argument.
                args.putString("copyText", intent.getStringExtra("message"));
            }
            MainFragment mainFragment = new MainFragment();
            mainFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_main, mainFragment, "main")
                    .commit();
        }
        // Runs on every onCreate with the launching intent, outside the fresh-start check above.
        openWebUrl(getIntent());
    }

    private void openWebUrl(Intent intent) {
        String url = intent.getStringExtra("web_url");
        // A missing or empty "web_url" opens nothing.
        if (!TextUtils.isEmpty(url)) {
            CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder().build();
            CustomTabsHelper.open(this, tabsIntent, Uri.parse(url), new CustomTabsFallback());
        }
    }

    /**
     * Each call adds a new FavoritesFragment above MainFragment. commitAllowingStateLoss lets the
     * commit go through even after the activity has saved its state, but then the change is not
     * kept if that state is restored.
     */
    @Override
    public void onNavigationClick() {
        // FavoritesFragment closes itself by removing the fragment under this tag.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_main, new FavoritesFragment(), "favorites")
                .commitAllowingStateLoss();
    }
}
