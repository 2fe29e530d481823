/*
 * Builds the main screen's ViewPager of seven pages. Positions 0 to 5 are DetailFragments whose
 * type is the position, and 6 is the SettingsFragment. Titles come from the page_titles array,
 * which needs at least PAGE_COUNT entries. getFragment lets AppUtils.refreshUi reach the pages the
 * pager has already made.
 */
package com.dallavan.musicplayer.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

/**
 * The main screen's pages: the song lists (page 5 is the History), then Settings.
 */
public class PlayerFragment extends Fragment {

    /**
     * Page 5 is DetailFragment.TYPE_HISTORY, so the two values must agree.
     */
    public static final int PAGE_COUNT = 7;
    public static final int PAGE_SETTINGS = 6;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager) inflater.inflate(R.layout.fragment_player, container, false);
        final String[] titles = getResources().getStringArray(R.array.page_titles);
        // Every page is kept alive, so getFragment finds each of them.
        viewPager.setOffscreenPageLimit(PAGE_COUNT - 1);
        // The child fragment manager ties the pages to this fragment's lifecycle and restores them
        // with it.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The position doubles as the DetailFragment type; for example, position 4 gives
                // all songs sorted newest first.
                return position == PAGE_SETTINGS ? SettingsFragment.newInstance() : DetailFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        return viewPager;
    }

    /**
     * The page's fragment, or null while the pager has not made it yet.
     */
    public Fragment getFragment(int position) {
        // FragmentPagerAdapter tags each page it adds with the pager's id and the position.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }
}
