/*
 * Shows a swipeable, endlessly looping strip of game banners that advances by itself. The game
 * list feeds a pager adapter that adds one extra page at each end. When scrolling stops on an end
 * page, the pager jumps silently to the matching real page. A posted runnable pages right every
 * five seconds; it is re-posted each time scrolling settles and removed while the user drags. Page
 * changes animate over a fixed 1.5 seconds through a scroller swapped in by reflection.
 */
package com.welberex.marketing.moregames;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.welberex.marketing.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BannerListView extends ViewPager {
    private final String TAG = getClass().getSimpleName();

    private final int SCROLLER_DURATION = 1500;

    private final int AUTO_SCROLL_PERIOD = 5000;

    private ArrayList<GameDescription> mGames = new ArrayList<>();

    /**
     * For n games there are n + 2 pages. Page 0 repeats the last game, pages 1 to n show games 0
     * to n-1, and page n + 1 repeats the first game.
     */
    private class CircularPagerAdapter extends PagerAdapter {
        CircularPagerAdapter() {
            // The listener is added when the adapter is built. AddGame and AddGames create an
            // adapter only when none is set, so through them it is registered once.
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        setPosition(getCurrentItem());
                        scheduleAutoScroll();
                    } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        cancelAutoScroll();
                    }
                }

                // With three games the count is 5. Resting on page 4 (the copy of game 0) jumps to
                // page 1, and resting on page 0 (the copy of game 2) jumps to page 3. Neither jump
                // animates, so the same image stays on screen.
                void setPosition(int position) {
                    final int size = getCount();
                    if (position == 0) {
                        setCurrentItem(size - 2, false);
                    } else if (position == (size - 1)) {
                        setCurrentItem(1, false);
                    }
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // An empty list yields no pages, so instantiateItem never indexes into an empty list.
            return mGames.isEmpty() ? 0 : mGames.size() + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final GameDescription game;
            if (position == 0) {
                game = mGames.get(mGames.size() - 1);
            } else if (position == mGames.size() + 1) {
                game = mGames.get(0);
            } else {
                game = mGames.get(position - 1);
            }


            final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_view, null);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    game.ShowInStore(container.getContext());
                }
            });

            // If the image cannot be fetched, only a log line is written and the wait view stays
            // visible.
            ImageHolder.getInstance().getImage(game.getImageURL(), new ImageHolder.OnImageReadyCallback() {
                @Override
                public void onReady(Bitmap bitmap) {
                    ImageView image = view.findViewById(R.id.image);
                    image.setImageBitmap(bitmap);
                    image.setVisibility(VISIBLE);
                    view.findViewById(R.id.wait).setVisibility(GONE);
                }

                @Override
                public void OnFail() {
                    Log.d(TAG, "Failed to get banner " + game.getImageURL());
                }
            });

            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Every page is rebuilt when the games change, so pages already built show the new list.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Ignores any duration ViewPager passes and always uses the one given at construction.
     */
    public class FixedDurationScroller extends Scroller {

        private int mDuration = 250;

        public FixedDurationScroller(Context context, int duration) {
            super(context);
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    public BannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scheduleAutoScroll();
        initScroller();
    }

    public BannerListView(Context context) {
        super(context);

        scheduleAutoScroll();
        initScroller();
    }

    private void cancelAutoScroll() {
        removeCallbacks(mAutoScroll);
    }

    private void initScroller() {
        try {
            // Replaces ViewPager's private scroller field. If the field is missing or
            // inaccessible, the exception is ignored and the default scroll speed remains.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(getContext(), SCROLLER_DURATION));
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ignore) {
        }
    }

    private Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            // Moves one page right. This runnable does not re-post itself; scheduleAutoScroll runs
            // again when the page settles.
            arrowScroll(FOCUS_RIGHT);
        }
    };

    private void scheduleAutoScroll() {
        // Removing first keeps at most one auto-scroll post pending.
        cancelAutoScroll();
        postDelayed(mAutoScroll, AUTO_SCROLL_PERIOD);
    }

    public void AddGame(GameDescription game) {
        mGames.add(game);

        if (getAdapter() == null) {
            setAdapter(new CircularPagerAdapter());
        } else {
            getAdapter().notifyDataSetChanged();
        }

        // Page 1 is the first real game, past the leading copy.
        setCurrentItem(1);
    }

    public void AddGames(ArrayList<GameDescription> games) {
        // Keeps the caller's list object itself and drops any games added before.
        mGames = games;

        if (getAdapter() == null) {
            setAdapter(new CircularPagerAdapter());
        } else {
            getAdapter().notifyDataSetChanged();
        }

        setCurrentItem(1);
    }
}
