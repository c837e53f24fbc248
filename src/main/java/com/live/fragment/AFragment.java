/*
 * Base fragment that caches the host activity in onActivityCreated and offers typed casts of it
 * plus a generic view lookup.
 */
package com.live.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.live.activity.CalculationActivity;
import com.live.activity.MainActivity;

public class AFragment extends Fragment {

    public Context activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    public MainActivity getMainActivity() {
        // Throws ClassCastException when the host is another activity type, and returns null
        // before onActivityCreated has run.
        return (MainActivity) activity;
    }

    public CalculationActivity getCalculationActivity() {
        return (CalculationActivity) activity;
    }

    public <T extends View> T findView(int id)
    {
        // Needs onCreateView to have returned a view, since getView is read here.
        return this.getView().findViewById(id);
    }
}
