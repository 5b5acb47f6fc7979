/*
 * Shows the virtual radar web page from the shared configuration inside an embedded WebView and
 * keeps navigation inside the app. JavaScript, storage, zoom and cache-first loading are turned
 * on, and the back button pops this fragment off the activity's back stack.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.tools.Controller;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.radar_virtuale_fragment)
public class RadarVirtualeFragment extends BaseFragment {

    @ViewById(R.id.radar_virtuale_web)
    WebView web;

    @Click(R.id.back)
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @AfterViews
    void viewInjected() {
        web.loadUrl(Controller.getInstance().getConfig().getRadarVirtuale().getUrl());
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links keep loading inside this WebView rather than opening an external browser;
                // true tells the WebView that the load was already started here.
                view.loadUrl(url);
                return true;
            }
        });
        // Wipes the WebView cache, disk files included, before the cache-first mode is set below.
        web.clearCache(true);
        final WebSettings ws = web.getSettings();
        // 200 is a percentage, so the page opens at twice its normal size.
        web.setInitialScale(200);
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        // Serves any cached copy, even an expired one, and goes to the network only when nothing
        // is cached.
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
    }

}
