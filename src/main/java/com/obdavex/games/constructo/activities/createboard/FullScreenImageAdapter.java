/*
 * Supplies ViewPager pages for choosing a board: each page shows one drawable from the id array,
 * with the previous and next arrows hidden at the ends. Tapping the image calls
 * activity.selectBoard with that page's index. Pages are inflated and added in instantiateItem and
 * removed in destroyItem, and the inflated layout itself serves as the page key.
 */
package com.obdavex.games.constructo.activities.createboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.R;

public class FullScreenImageAdapter extends PagerAdapter {

    private CreateBoardActivity activity;
    /**
     * Resource ids in page order; the array length is the page count.
     */
    private int[] imageResourceId;
    private LayoutInflater inflater;

    public FullScreenImageAdapter(CreateBoardActivity activity, int[] imageResourceId) {
        this.activity = activity;
        this.imageResourceId = imageResourceId;
    }

    @Override
    public int getCount() {
        return this.imageResourceId.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated layout itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imgDisplay;
        ImageView prev;
        ImageView next;

        // The inflater is fetched again on every call and stored in the field.
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
                container, false);

        imgDisplay = (ImageView) viewLayout.findViewById(R.id.gm_pager_imgDisplay);
        // Decoded again for each page that is instantiated, using resources from Core.activity.
        Bitmap bitmap = BitmapFactory.decodeResource(Core.activity.getResources(),
                imageResourceId[position]);
        imgDisplay.setImageBitmap(bitmap);

        prev = (ImageView) viewLayout.findViewById(R.id.gm_pager_prev);
        next = (ImageView) viewLayout.findViewById(R.id.gm_pager_next);

        prev.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);

        // With a single page both checks match, so both arrows end up hidden.
        if (position == 0) {
            prev.setVisibility(View.GONE);
        }
        if (position == this.getCount() - 1) {
            next.setVisibility(View.GONE);
        }

        // position is final, so each listener reports the index of its own page.
        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.selectBoard(position);
            }
        });

        // The page must be added to the container here; destroyItem later removes this same view.
        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
