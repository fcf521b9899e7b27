package com.gardebex.prtripsland_android.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.utils.PrefManager;

/**
 * First-run intro shown over MainActivity: one page per tab. It closes at once when the intro was
 * already seen, and Skip or Done marks it as seen.
 */
public class ActivityWelcome extends AppCompatActivity {

    private ViewPager viewPager;
    private Button btnSkip, btnNext;
    private PrefManager prefManager;
    private String[] titles, texts;
    private int[] colors = {R.color.flag_color, R.color.tag_color, R.color.bag_color, R.color.drag_color};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MainActivity starts this screen on every creation, so it only shows on the first launch.
        prefManager = new PrefManager(this);
        if (!prefManager.isFirstTimeLaunch()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_welcome);

        titles = getResources().getStringArray(R.array.welcome_titles);
        texts = getResources().getStringArray(R.array.welcome_texts);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        btnSkip = (Button) findViewById(R.id.btnSkip);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnSkip.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        btnNext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));

        viewPager.setAdapter(new WelcomePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last page turns Next into Done and hides Skip.
                boolean last = position == titles.length - 1;
                btnNext.setText(last ? R.string.welcome_done : R.string.welcome_next);
                btnSkip.setVisibility(last ? View.GONE : View.VISIBLE);
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHome();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int next = viewPager.getCurrentItem() + 1;
                if (next < titles.length) {
                    viewPager.setCurrentItem(next);
                } else {
                    launchHome();
                }
            }
        });
    }

    private void launchHome() {
        prefManager.setFirstTimeLaunch(false);
        finish();
    }

    private class WelcomePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.item_welcome_slide, container, false);
            view.setBackgroundResource(colors[position]);

            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
            tvTitle.setText(titles[position]);

            TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvMessage.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
            tvMessage.setText(texts[position]);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
