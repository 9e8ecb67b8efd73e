package com.galdavan.app.freemain;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the app's store page, the address that VideoListActivity.shareApp shares, in a WebView.
 */
public class StoreFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl("https://play.google.com/store/apps/details?id=com.galdavan.app.freemain");
        return webView;
    }
}
