/*
 * Runs a welcome walkthrough in a ViewPager, with a text row of dots marking the current page.
 * Pages change by swipe or through goToNextPage and goToPreviousPage, which callers reach via
 * WelcomeNavigation. Each page change redraws the dots through the page-change listener, and Back
 * steps back one page or closes the activity on the first page.
 */
package com.evvonia.torrentium;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.TorrentiumUtils;
import unnamed.WelcomeFirstFragment;
import unnamed.WelcomeFourthFragment;
import unnamed.WelcomeNavigation;
import unnamed.WelcomeSecondFragment;
import unnamed.WelcomeThirdFragment;

public class welcomeActivity extends AppCompatActivity implements WelcomeNavigation
{
    /**
     * Sets both the pager's page count and the number of dots; getItem has only four distinct
     * fragments, so positions 4 and 5 show the first one again.
     */
    public final int pageCount = 6;

    public ViewPager viewPager;

    public WelcomePagerAdapter pagerAdapter;

    public TextView dotIndicator;

    private void selectPage(int pos)
    {
        updateDots(pos);
    }

    @Override public void goToNextPage()
    {
        int curPos = viewPager.getCurrentItem();
        TorrentiumUtils.printDisabledLogBanner("NEXT " + curPos);
        // ViewPager clamps the index to its page range, so this call on the last page leaves the
        // page unchanged, and goToPreviousPage on page 0 does the same.
        viewPager.setCurrentItem(curPos + 1, true);
    }

    public void goToPreviousPage()
    {
        int curPos = viewPager.getCurrentItem();
        TorrentiumUtils.printDisabledLogBanner("PREVIOUS " + curPos);
        viewPager.setCurrentItem(curPos - 1, true);
    }

    /**
     * Builds one symbol per page, filled at pos and hollow elsewhere, then trims the trailing
     * space; pos 2 gives "○ ○ ● ○ ○ ○".
     */
    public final void updateDots(int pos)
    {
        String text = "";
        for(int i = 0; i < pageCount; i++)
        {
            if(i == pos) text += "● ";
            else         text += "○ ";
        }
        text = text.trim();
        dotIndicator.setText(text);
    }

    @Override public void onBackPressed()
    {
        if(viewPager.getCurrentItem() == 0)
            finish();
        else
            goToPreviousPage();
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        //Pagination
        viewPager = findViewById(R.id.pager0);
        pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Clearing first leaves the listener added below as the only one driving the dots.
        viewPager.clearOnPageChangeListeners();
        //Pagination indicator
        dotIndicator = findViewById(R.id.pageDot);
        // Draws the starting page explicitly, since the listener is attached only after the
        // adapter has already shown page 0.
        updateDots(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override public void onPageScrollStateChanged(int state) {}

            @Override public void onPageSelected(int position) { selectPage(position); }
        });
    }

    public class WelcomePagerAdapter extends FragmentPagerAdapter
    {

        public WelcomePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override public Fragment getItem(int position)
        {
            TorrentiumUtils.printDisabledLogBanner("PAGER POS > " + position);
            // Positions 0 to 3 map to the four welcome fragments; any other position falls to the
            // default and gets WelcomeFirstFragment.
            switch (position)
            {
                case 0:
                    return WelcomeFirstFragment.newInstance();
                case 1:
                    return WelcomeSecondFragment.newInstance();
                case 2:
                    return WelcomeThirdFragment.newInstance();
                case 3:
                    return WelcomeFourthFragment.newInstance();
                default:
                    return WelcomeFirstFragment.newInstance();
            }
        }

        /**
         * The dot row has pageCount dots too, so the two stay the same length.
         */
        @Override public int getCount()
        {
            return pageCount;
        }

        /**
         * Delegates to the default, which reports every page as unchanged, so existing pages are
         * kept when notifyDataSetChanged is called.
         */
        @Override public int getItemPosition(Object object) { return super.getItemPosition(object); };
    }
}
