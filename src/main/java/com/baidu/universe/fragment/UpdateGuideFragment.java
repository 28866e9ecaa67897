package com.baidu.universe.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.duUniverse.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateGuideFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The "updateguide" flag in the "update" preferences is set as soon as the view is
        // created, before the user has paged through anything; apply() writes it asynchronously.
        SharedPreferences.Editor editor = getContext().getSharedPreferences("update",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("updateguide", true);
        editor.apply();

        View view = inflater.inflate(R.layout.fragment_update_guide, container, false);
        ViewPager pager = view.findViewById(R.id.vp);
        pager.setAdapter(new GuideAdapter());
        return view;
    }

    private class GuideAdapter extends PagerAdapter {
        /**
         * Holds one view per image for the adapter's lifetime; instantiateItem and destroyItem
         * attach and detach these same instances.
         */
        private List<View> pages = new ArrayList<>();

        public GuideAdapter() {
            int[] guideImgs = new int[]{R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};

            for (int i = 0; i < guideImgs.length; i++) {
                // Inflated with no parent, so each page is attached to the pager only in
                // instantiateItem.
                View guideContent = LayoutInflater.from(getContext()).inflate(R.layout.update_guide, null);
                ImageView img = guideContent.findViewById(R.id.img);
                img.setImageResource(guideImgs[i]);
                pages.add(guideContent);
            }

        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            View view = pages.get(index);
            // Only the final page (index 2 for three images) gets the click handler that closes
            // the guide.
            if (index == pages.size() - 1) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFragmentInteraction(Uri.parse("updateguide://closebtn"));
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Compares by identity, because instantiateItem returns the page view itself as the
            // key.
            return view == object;
        }
    }
}
