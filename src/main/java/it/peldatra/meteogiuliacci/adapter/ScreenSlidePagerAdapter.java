/*
 * A pager adapter that builds one image fragment per link, passing the link through the generated
 * ImageFragment_ builder; the page count is the number of links.
 */
package it.peldatra.meteogiuliacci.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import it.peldatra.meteogiuliacci.fragment.ImageFragment_;

import java.util.LinkedList;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    private LinkedList<String> links = new LinkedList<>();

    public ScreenSlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment_.builder().link(links.get(position)).build();
    }

    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged to refresh pages
     * already shown.
     */
    public void setLinks(LinkedList<String> links) {
        this.links = links;
    }

    @Override
    public int getCount() {
        return links.size();
    }
}
