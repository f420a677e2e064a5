/*
 * Launcher activity that shows the reports list by adding an ActivitiesFragment as its whole
 * content view, but only on a fresh start.
 */
package sk.obdevik.pad.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import sk.obdevik.pad.fragments.ActivitiesFragment;

/**
 * The launcher activity: shows the reports list.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the fragment manager restores the earlier fragment
        // itself, so adding another here would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActivitiesFragment()).commit();
        }
    }
}
