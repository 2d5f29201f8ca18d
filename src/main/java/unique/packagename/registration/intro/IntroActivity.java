/*
 * Shows the onboarding pager and then hands off to Main, recording that the intro was seen.
 * onCreate attaches IntroPagerAdapter to the ViewPager. The adapter picks either the native or the
 * web fragment set from the WEB_INTRO parameter. onCreate also routes every touch on the pager
 * through a gesture detector, and a left fling on the last page schedules skipIntro. Back,
 * setNextPage past the end and the fragments' skip buttons all reach skipIntro, which saves the
 * "was_intro" flag, starts Main and finishes this activity.
 */
package unique.packagename.registration.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.voipswitch.util.Log;

import unique.packagename.Main;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.VippieFragmentActivity;
import unique.packagename.registration.intro.first.FreeCallFragment;
import unique.packagename.registration.intro.first.InviteFragment;
import unique.packagename.registration.intro.first.RateFragment;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.version.VParametersManager;

public class IntroActivity extends VippieFragmentActivity {
	
	/**
	 * Caps the pager, since getCount takes the smaller of this and the array length; with 1, only
	 * the first fragment is shown and it is also the last page.
	 */
	public static final int NUMBER_OF_PAGES = 1;
	
	private IntroPagerAdapter mIntroPagerAdapter;
	private ViewPager mViewPager;
	
	/**
	 * Fling thresholds in pixels from the MotionEvent coordinates. Horizontal travel must exceed
	 * 120, vertical drift must stay within 250, and horizontal speed must exceed 200 pixels per
	 * second.
	 */
	final int SWIPE_MIN_DISTANCE = 120;
	final int SWIPE_MAX_OFF_PATH = 250;
	final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * Created with the activity, so delayed runnables posted here run on that thread.
	 */
	private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.intro_main);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mIntroPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());

		mViewPager.setAdapter(mIntroPagerAdapter);
		
		
		final GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
              return super.onDoubleTap(e);
            }
            public void onLongPress(MotionEvent e) {
              super.onLongPress(e);
            }
            public boolean onSingleTapConfirmed(MotionEvent e) {
              return super.onSingleTapConfirmed(e);
            }
            // Returning true lets onTouch consume the down event, so the rest of the gesture keeps
            // reaching this view and a fling can be detected.
            public boolean onDown(MotionEvent e) {
              return true;
            }


            // A left swipe on the last page leaves the intro.
            @Override
            public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    try {
                            // Example: e1 at (500,300) and e2 at (300,320) give a vertical drift
                            // of 20 (under 250) and a leftward travel of 200 (over 120), so the
                            // fling counts when the speed exceeds 200.
                            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                                    return false;
                            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            	
                            	Log.d("current Item: " + mViewPager.getCurrentItem() + "childCount: " + mViewPager.getChildCount());
                            	// Only the last page triggers leaving; with a count of 1, that is
                            	// item 0.
                            	if(mViewPager.getCurrentItem() + 1 == mIntroPagerAdapter.getCount()) {
                            		// skipIntro runs 200 ms later, from the handler, rather than
                            		// inside the touch callback.
                            		mHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											skipIntro();
										}
									}, 200);
                            	}
                            } 
                    } catch (Exception e) {
                    	// Any exception while reading the events or the pager is logged, and the
                    	// fling is treated as unhandled.
                    	Log.e("Intro Fling exception: ", e);
                    }
                    // Returns false even after scheduling the skip.
                    return false;
            }
		});
		
		
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The detector's result becomes the listener's result, which decides whether the
				// pager's own touch handling also runs.
				return gesture.onTouchEvent(event);
			}
        });
    }
    
    @Override
    public void onBackPressed() {
    	// Back moves on to Main through skipIntro instead of the default finish.
    	skipIntro();
    }
    
    class IntroPagerAdapter extends FragmentPagerAdapter {
    	/**
    	 * Both arrays are built when the adapter is constructed; each holds three fragments.
    	 */
    	Fragment[] pages = { new FreeCallFragment(), new InviteFragment(), new RateFragment()};
    	Fragment[] pagesWeb = { new unique.packagename.registration.intro.web.FreeCallFragment(),  new unique.packagename.registration.intro.web.InviteFragment(), new unique.packagename.registration.intro.web.RateFragment()};

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // getPages is read again on every call, so i indexes whichever set the parameter
            // selects at that moment; i stays below getCount, which is at most 3.
            return getPages()[i];
        }

        @Override
        public int getCount() {
            return Math.min(pages.length, NUMBER_OF_PAGES);
        }
        
        private Fragment[] getPages() {
        	if(VParametersManager.getBooleanParameter(VParametersManager.VParameter.WEB_INTRO, null)) {
        		return pagesWeb;
        	} else {
        		return pages;
        	}
        }
    }
    
	/**
	 * Advances one page with animation, or leaves once on the last page; with a count of 1 and
	 * current item 0, 0+1 < 1 fails and skipIntro runs.
	 */
	public void setNextPage() {
		if(mViewPager.getCurrentItem() + 1 < mIntroPagerAdapter.getCount()) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
		} else {
			skipIntro();
		}
	}
	
	public void skipIntro() {
		// A second fling or back while leaving starts Main only once.
		if (isFinishing()) {
			return;
		}
		// The flag is saved before Main starts.
		setIntroShowed();
		startActivity(new Intent(this, Main.class));
		finish();
	}
	
	private void setIntroShowed() {	
		// The value change takes effect only through the commit that follows.
		SettingsEditor se = VippieApplication.getSettings().getEditor();
		se.get("was_intro").setValue(true);
		se.commit();
	}
}
