/*
 * Hosts the app's main screen. It is a drawer activity whose main_content container swaps
 * fragments, while a shared toolbar, two background images and a bottom ad container adapt to
 * whichever fragment is showing. After view injection it pads the layout for the system bars and
 * registers back-stack and drawer listeners. It then waits for the first layout pass to record the
 * content height before choosing the first fragment: the home fragment when Controller already
 * holds a current locality, otherwise the first-start locality search. Fragments call the public
 * set and add methods to navigate, and call updateHome and updateBackground to refresh toolbar
 * text and images. Storage and camera permission requests start here, and their results are routed
 * to a ChooseFotoFragment in main_content.
 */
package it.peldatra.meteogiuliacci;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.peldatra.meteogiuliacci.fragment.BaseFragment;
import it.peldatra.meteogiuliacci.fragment.CercaComunePrimoAvvioFragment_;
import it.peldatra.meteogiuliacci.fragment.ChooseFotoFragment;
import it.peldatra.meteogiuliacci.fragment.DettaglioSettimanaFragment_;
import it.peldatra.meteogiuliacci.fragment.HomeFragment;
import it.peldatra.meteogiuliacci.fragment.HomeFragment_;
import it.peldatra.meteogiuliacci.fragment.MenuListFragment;
import it.peldatra.meteogiuliacci.fragment.VisualizzaMappaPagerFragment;
import it.peldatra.meteogiuliacci.fragment.VisualizzaSatelliteFragment;
import it.peldatra.meteogiuliacci.retrofit.MeteoBase;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.image.BitmapWorkerTask;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_home)
public class Home extends AppCompatActivity {

    /**
     * Image whose visibility and opacity applyAlpha controls; a BitmapWorkerTask fills it from the
     * same drawable that background shows.
     */
    @ViewById(R.id.blurred_background)
    ImageView blurred;

    @ViewById(R.id.background)
    ImageView background;

    @ViewById(R.id.drawer_layout)
    DrawerLayout drawer;

    @ViewById(R.id.home_nome_comune)
    TextView nomeComuneCorrente;

    @ViewById(R.id.cambia_giorno)
    TextView cambiaGiorno;

    @ViewById(R.id.home_data)
    TextView dataCorrente;

    /**
     * Toolbar strip that the navigation methods enable, disable, show or hide to suit the target
     * fragment.
     */
    @ViewById(R.id.home_toolbar)
    LinearLayout homeToolbar;

    /**
     * Holds the banner view added by initBanner; the back-stack listener hides it for map and
     * satellite screens.
     */
    @ViewById(R.id.home_ad_container)
    LinearLayout adContainer;

    @Click(R.id.menu_button)
    void openMenu(){
        openDrawer();
    }

    @Click(R.id.cambia_giorno)
    void cambiaGiorno(){
        // Opens the week detail as a top-level screen through setOtherFragment, so the drawer and
        // toolbar follow that fragment's own settings.
        setOtherFragment(DettaglioSettimanaFragment_.builder().build());

    }

    /**
     * Looks up the platform dimen status_bar_height by name; when the framework does not define
     * it, the id is 0 and the method returns 0, so the padding below is simply none.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
            // Get the height of the navigation bar
        int navBarHeight = 0;
        // A missing resource gives id 0, which leaves the height at 0 instead of calling
        // getDimensionPixelSize with an invalid id.
        if (resourceId > 0) {
            navBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navBarHeight;
    }

    /**
     * Prefers the framework's config_showNavigationBar boolean. On devices without it, an
     * on-screen bar is inferred only when there is neither a permanent menu key nor a hardware
     * back key.
     */
    private boolean hasNavBar(){
        Resources resources = getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {    // Check for keys
            boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Example: a device with a hardware back key but no menu key yields false here.
            return !hasMenuKey && !hasBackKey;
        }
    }

    @AfterViews
    void viewInjected(){
        // From KitKat on, FLAG_LAYOUT_NO_LIMITS lets the window draw under the system bars, so the
        // toolbar, content and menu are padded by the bar heights to keep them clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if(hasNavBar()){
                findViewById(R.id.toolbar).setPadding(0, getStatusBarHeight(), 0, 0);
                // Only the content-with-ad container gets bottom padding, which keeps the banner
                // above an on-screen navigation bar.
                findViewById(R.id.container_with_adv).setPadding(0, getStatusBarHeight(), 0, getNavigationBarHeight());
                findViewById(R.id.menu_fragment).setPadding(0,getStatusBarHeight(),0,0);
            }else{
                findViewById(R.id.toolbar).setPadding(0, getStatusBarHeight(), 0, 0);
                findViewById(R.id.container_with_adv).setPadding(0, getStatusBarHeight(), 0, 0);
                findViewById(R.id.menu_fragment).setPadding(0,getStatusBarHeight(),0,0);
            }
        }
        // Runs after every back-stack change, including the pops made by the navigation methods.
        // It resyncs the drawer, toolbar, blurred view opacity and ad visibility with whatever
        // fragment now sits in main_content.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        // Hides the soft keyboard on each navigation so it does not stay open over
                        // the new screen.
                        Controller.getInstance().closeKeyboard(Home.this,getCurrentFocus());
                        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_content);
                        // Home screen: drawer unlocked, toolbar shown and enabled, and the blurred
                        // view fully transparent; every other fragment gets it fully opaque.
                        if(f instanceof HomeFragment){
                            lockUnlockDrawer(DrawerLayout.LOCK_MODE_UNLOCKED);
                            homeToolbar.setEnabled(true);
                            homeToolbar.setVisibility(View.VISIBLE);
                            applyAlpha(0.0f);
                        }else{
                            applyAlpha(1.0f);
                        }
                        // Map and satellite screens hide the ad container; on any other screen
                        // this listener makes it visible.
                        if(f instanceof VisualizzaMappaPagerFragment || f instanceof VisualizzaSatelliteFragment){
                            adContainer.setVisibility(View.GONE);
                        }else{
                            adContainer.setVisibility(View.VISIBLE);

                        }

                    }
                });
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // STATE_SETTLING is reported as the drawer starts animating, so the menu refreshes
                // before it is seen; the cast expects menu_fragment to hold a MenuListFragment.
                if(newState == DrawerLayout.STATE_SETTLING){
                    MenuListFragment myFragment = (MenuListFragment)getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
                    myFragment.update();
                }

            }
        });

        // The content height is known only after layout. This one-shot listener stores the height
        // in Controller and unregisters itself before picking the first fragment; without the
        // removal it would rerun on every layout pass and replace the fragment each time.
        findViewById(R.id.main_content).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Controller.getInstance().setAltezza(findViewById(R.id.main_content).getHeight());
                findViewById(R.id.main_content).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(Controller.getInstance().getCurrentLocalita() != null){
                    setHomeFragment(HomeFragment_.builder().build());
                    // The banner is created only on this branch, so the first-start search path
                    // leaves adContainer without an ad view.
                    initBanner();
                }else{
                    setOtherFragment(CercaComunePrimoAvvioFragment_.builder().build());
                }
            }
        });
        // Shows the default sky drawable on both images and in the menu until updateBackground
        // supplies one for the forecast.
        BitmapWorkerTask taskb = new BitmapWorkerTask(blurred);
        taskb.execute(R.drawable.sky);
        background.setImageResource(R.drawable.sky);
        MenuListFragment myFragment = (MenuListFragment)getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        myFragment.updateBackground(R.drawable.sky);
    }

    /**
     * Makes the blurred view visible again, since updateBackground sets it GONE, and then sets its
     * opacity from 0 (transparent) to 1 (opaque).
     */
    public void applyAlpha(float alpha){
        blurred.setVisibility(View.VISIBLE);
        ViewCompat.setAlpha(blurred, alpha);
    }

    /**
     * Builds a BANNER-size ad view using the ad unit id from Controller's config; the view is
     * attached and the request sent only when that config marks the banner visible.
     */
    private void initBanner(){
        PublisherAdView mPublisherAdView = new PublisherAdView(this);
        mPublisherAdView.setAdSizes(AdSize.BANNER);
        mPublisherAdView.setAdUnitId(Controller.getInstance().getConfig().getBottomBanner().getId());
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

        if(Controller.getInstance().getConfig().getBottomBanner().isVisible()){
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(mPublisherAdView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mPublisherAdView.loadAd(adRequest);
        }else{
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces main_content with a root screen. It unlocks the drawer, shows and enables the
     * toolbar, and clears the whole back stack, so Back then leaves the activity instead of
     * returning to an earlier screen.
     */
    public void setHomeFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_content, fragment);
        lockUnlockDrawer(DrawerLayout.LOCK_MODE_UNLOCKED);
        homeToolbar.setEnabled(true);
        homeToolbar.setVisibility(View.VISIBLE);
        if(fm.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; popBackStack is enqueued
            // rather than run at once.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        homeToolbar.setEnabled(true);
        // The commit is skipped once the activity is finishing. Any exception it throws, such as
        // one after state has been saved, is only printed, and the current fragment stays in
        // place.
        try{
            if (!isFinishing()) {
                ft.commit();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it reach the default
     * handling, which pops the fragment back stack or finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if(drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Shows a top-level non-home screen. The fragment supplies the drawer lock mode and whether
     * the toolbar is enabled, and the toolbar is made invisible while it is shown.
     */
    public void setOtherFragment(BaseFragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        if(fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        lockUnlockDrawer(fragment.getDrawerLockMode());
        ft.replace(R.id.main_content, fragment);
        homeToolbar.setEnabled(fragment.getToolBarEnabled());
        homeToolbar.setVisibility(View.INVISIBLE);
        try{
            if (!isFinishing()) {
                ft.commit();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Pushes a screen over the current one and records it on the back stack, so Back returns to
     * the replaced fragment. Unlike setOtherFragment, it keeps the existing stack and leaves
     * toolbar visibility unchanged.
     */
    public void setSecondLevelFragment(BaseFragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        lockUnlockDrawer(fragment.getDrawerLockMode());
        ft.replace(R.id.main_content, fragment);
        homeToolbar.setEnabled(fragment.getToolBarEnabled());
        try{
            if (!isFinishing()) {
                ft.commit();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works like setSecondLevelFragment but adds the fragment instead of replacing, so the
     * previous fragment's view stays in main_content underneath until Back removes the added one.
     */
    public void addSecondLevelFragment(BaseFragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        lockUnlockDrawer(fragment.getDrawerLockMode());
        ft.add(R.id.main_content, fragment);
        homeToolbar.setEnabled(fragment.getToolBarEnabled());
        try{
            if (!isFinishing()) {
                ft.commit();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Gravity.LEFT is hardcoded, hence the lint suppression; fragments can close the drawer, while
     * opening is reached only from the menu button.
     */
    @SuppressLint({"RtlHardcoded"})
    public void closeDrawer(){
        drawer.closeDrawer(Gravity.LEFT);
    }

    @SuppressLint({"RtlHardcoded"})
    private void openDrawer(){
        drawer.openDrawer(Gravity.LEFT);
    }

    private void lockUnlockDrawer(int lockMode){
        drawer.setDrawerLockMode(lockMode);
    }

    /**
     * Requires Controller to hold a current locality; its name and Controller's home date text
     * fill the toolbar.
     */
    public void updateHome(){
        nomeComuneCorrente.setText(Controller.getInstance().getCurrentLocalita().getNome());
        dataCorrente.setText(Controller.getInstance().getCurrentDateHome());
    }

    /**
     * Looks up a drawable named by the forecast's chiaveSfondo key, falling back to the sky
     * drawable when getIdentifier returns 0 for an unknown name. The chosen id goes to the
     * background, to the menu fragment, and to a BitmapWorkerTask for the blurred view, which
     * stays hidden until applyAlpha shows it.
     */
    public void updateBackground( MeteoBase m){
        blurred.setVisibility(View.GONE);
        String chiaveSfondo = m.getChiaveSfondo();
        int res = getResources().getIdentifier(chiaveSfondo, "drawable", getPackageName());

        if (res == 0){
            BitmapWorkerTask task = new BitmapWorkerTask(blurred);
            task.execute(R.drawable.sky);
            background.setImageResource(R.drawable.sky);
            MenuListFragment myFragment = (MenuListFragment)getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
            myFragment.updateBackground(R.drawable.sky);
        }else{
            BitmapWorkerTask task = new BitmapWorkerTask(blurred);
            task.execute(res);
            background.setImageResource(res);
            MenuListFragment myFragment = (MenuListFragment)getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
            myFragment.updateBackground(res);
        }
    }

    /**
     * Request codes returned to onRequestPermissionsResult so it can tell the requests apart.
     */
    private static final int MY_PERMISSIONS_CAMERA = 124;
    private static final int MY_PERMISSIONS_EXTERNAL_STORAGE = 125;
    private static final int MY_PERMISSIONS_MULTIPLE = 130;

    /**
     * Returns true only when storage write access is already granted; otherwise it starts a
     * request and returns false, and the outcome arrives in onRequestPermissionsResult. The second
     * array slot carries the caller's action name, which the result handler reads back from
     * permissions[1] to choose choosePhoto or takePhoto.
     */
    public boolean checkForPermissionExternalStorage(String called) {
        boolean unlockFunction = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String[] permissionsRequest = new String[2];
                permissionsRequest[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permissionsRequest[1] = called;
                ActivityCompat.requestPermissions(this, permissionsRequest, MY_PERMISSIONS_EXTERNAL_STORAGE);
            }else {
                String[] permissionsRequest = new String[2];
                permissionsRequest[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permissionsRequest[1] = called;
                ActivityCompat.requestPermissions(this, permissionsRequest, MY_PERMISSIONS_EXTERNAL_STORAGE);

            }
        }else {
            unlockFunction = true;
        }
        return unlockFunction;
    }

    /**
     * Checks storage and camera together and requests only the missing ones under
     * MY_PERMISSIONS_MULTIPLE, returning true when nothing is missing. Example: with storage
     * granted and camera denied, only CAMERA is requested and false is returned.
     */
    public boolean checkForPermissionCamera(String called) {
        boolean unlockFunction = false;
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissions[1] = Manifest.permission.CAMERA;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }

        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_MULTIPLE);
        } else {
            unlockFunction = true;
        }
        return unlockFunction;
    }

    /**
     * Dispatches by request code. A grant triggers the matching action on the ChooseFotoFragment
     * in main_content, if that fragment is still shown, and a denial or cancellation shows an
     * error dialog instead.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[]  grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_CAMERA: {
                //if request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_content);
                    if (permissions[1].equalsIgnoreCase(ChooseFotoFragment.TAKE_FOTO)) {
                        if (frag instanceof ChooseFotoFragment) {
                            ((ChooseFotoFragment) frag).takePhoto();
                        }
                    }
                } else {
                    new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.app_icon_round)
                            .setTitle("Permission Error")
                            .setMessage("Non puoi inviare foto in quanto hai negato il permesso")
                            .setPositiveButton(android.R.string.ok, null).create().show();

                }
                return;
            }
            // Only the first result is checked, which belongs to the storage permission placed
            // first in the request.
            case MY_PERMISSIONS_EXTERNAL_STORAGE: {
                //if request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_content);
                    if (permissions[1].equalsIgnoreCase(ChooseFotoFragment.CHOOSE_FOTO)) {
                        if (frag instanceof ChooseFotoFragment) {
                            ((ChooseFotoFragment) frag).choosePhoto();
                        }
                    } else if (permissions[1].equalsIgnoreCase(ChooseFotoFragment.TAKE_FOTO)) {
                        if (frag instanceof ChooseFotoFragment) {
                            ((ChooseFotoFragment) frag).takePhoto();
                        }
                    }

                } else {

                    new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.app_icon_round)
                            .setIcon(R.mipmap.app_icon_round)
                            .setTitle("Permission Error")
                            .setMessage("Non puoi inviare foto in quanto hai negato il permesso")
                            .setPositiveButton(android.R.string.ok, null).create().show();

                }
                return;
            }
            case MY_PERMISSIONS_MULTIPLE: {
                //if request is cancelled, the result arrays are empty. The request may carry both
                // storage and camera, and the photo needs every one of them.
                boolean allGranted = grantResults.length > 0;
                // Example: results {GRANTED, DENIED} leave allGranted false; an empty array from a
                // cancelled request starts false and stays false.
                for (int grantResult : grantResults) {
                    allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (allGranted) {
                    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_content);
                    if (frag instanceof ChooseFotoFragment) {
                        ((ChooseFotoFragment) frag).takePhoto();
                    }
                } else {

                    new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.app_icon_round)
                            .setTitle("Permission Error")
                            .setMessage("Non puoi inviare foto in quanto hai negato il permesso")
                            .setPositiveButton(android.R.string.ok, null).create().show();

                }
                return;
            }
            default:
                break;
        }
    }
}
