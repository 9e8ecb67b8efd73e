/*
 * Inflates the help layout and gives its four text views the zeronero.ttf font from the app's
 * assets. VideoListActivity shows it under the tag "help" when the third drawer row is tapped.
 */
package com.galdavan.app.freemain;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HelpFragment extends Fragment{

    View rootView;
    Typeface typeface;
    TextView startText, subStartText, stopText, subStopText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.help_fragment,container, false);

        // The font is loaded from assets each time the view is created. getActivity is attached
        // while onCreateView runs.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "zeronero.ttf");

        startText = (TextView) rootView.findViewById(R.id.start);
        subStartText = (TextView) rootView.findViewById(R.id.substart);
        stopText = (TextView) rootView.findViewById(R.id.stop);
        subStopText = (TextView) rootView.findViewById(R.id.substop);

        startText.setTypeface(typeface);
        subStartText.setTypeface(typeface);
        stopText.setTypeface(typeface);
        subStopText.setTypeface(typeface);


        return rootView;
    }
}
