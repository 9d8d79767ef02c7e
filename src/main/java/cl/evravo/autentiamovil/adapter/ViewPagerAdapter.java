/*
 * Shows a list of bitmaps as pages in a ViewPager, inflating one slide layout per position and
 * putting that position's bitmap in its image view. Each page's root view is also the key object
 * returned to the pager, which is why destroyItem removes it directly and isViewFromObject
 * compares by identity. moveHands plays a one-shot demo: 1.5 s after the call it scrolls to page 0
 * and hides the left arrow, then 1 s later scrolls to page 1 and hides the right arrow.
 */
package cl.evravo.autentiamovil.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.ui.activity.VerificationActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<Bitmap> bmpList;
    private final ViewPager viewPager;

    public ViewPagerAdapter(Context mContext, List<Bitmap> images, ViewPager viewPager) {
        this.bmpList = images;
        this.mContext = mContext;
        this.viewPager = viewPager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View layout = inflater.inflate(R.layout.image_slide_layout, null);

        ImageView hand = layout.findViewById(R.id.hand_image);
        // The pager only asks for positions below getCount, so the position is always a valid
        // index into bmpList.
        hand.setImageBitmap(bmpList.get(position));

        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return bmpList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    public void moveHands(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the page change is posted to
                // the ViewPager's UI thread.
                viewPager.post(() -> viewPager.setCurrentItem(0, true));
                ((VerificationActivity)mContext).hideLeftArrow();

                TimerTask task2 = new TimerTask() {
                    @Override
                    public void run() {
                        viewPager.post(() -> viewPager.setCurrentItem(1, true));
                        ((VerificationActivity)mContext).hideRightArrow();
                    }
                };

                // This uses the same Timer, so task2 runs 1000 ms after the first task, which is
                // 2.5 s after moveHands was called.
                timer.schedule(task2, 1000);
            }
        }, 1500);
    }

}
