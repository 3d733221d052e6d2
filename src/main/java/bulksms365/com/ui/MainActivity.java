/*
 * Runs the app's main screen: a ViewPager of campaign, phonebook, optional clients and summary
 * pages, a circular-reveal arc menu that jumps between them, and a background sync that pulls
 * server data through ApisClass into Prefs and UserService. onCreate looks up the views through
 * init, picks page positions and adapter contents from the stored user type, where type "3" gets
 * no clients page, may start the PIN screen, and then calls performSync. The sync's AsyncTask
 * calls the fetch methods one after another off the UI thread, and each parses its response and
 * stores it. onPostExecute then reloads the pages already built through refreshShownPages. The
 * open state of the menu lives in the reveal button's selected flag, which onRevealClick toggles
 * and onBackPressed reuses to close the menu.
 */
package bulksms365.com.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import bulksms365.com.R;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.ClientListDto;
import bulksms365.com.dtos.PhonebookDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;
import bulksms365.com.util.AnimatorUtils;
import bulksms365.com.util.CustomPinActivity;
import bulksms365.com.view.ClipRevealFrame;

import com.github.omadahealth.lollipin.lib.PinCompatActivity;
import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.ogaclejapan.arclayout.ArcLayout;
import com.splunk.mint.Mint;
import com.viewpagerindicator.CirclePageIndicator;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends PinCompatActivity  implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    View mRootLayout;
    View mCenterItem;
    ImageButton revealButton;
    ArcLayout mArcLayout;
    ClipRevealFrame mMenuLayout;
    CirclePageIndicator titleIndicator;
    ViewPager pager;
    MyPagerAdapter adapter;
    View refreshLayout;
    LinearLayout summaryButton;
    LinearLayout clientButton;
    LinearLayout campaignButton;
    LinearLayout phonebookButton;
    Context context ;
    /**
     * Pager indexes of each page, set once in onCreate from the user type. CLIENT_PAGE_POSITION is
     * -1 when there is no clients page, and clientButton is GONE in that case.
     */
    int SUMMARY_PAGE_POSITION;
    int CLIENT_PAGE_POSITION;
    int PHONEBOOK_PAGE_POSITION;
    int CAMPAIGN_PAGE_POSITION;
    /**
     * A grant needs no action here. A denial from the check in askPermissions opens
     * showPermissionDialog.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

        }
        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            showPermissionDialog();
        }

    };

    /**
     * Holds the latest sync task, so performSync can tell whether one is still running and
     * onDestroy can cancel it. It stays null until the first sync.
     */
    AsyncTask<Void, Void, Void> asyncTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView. The result arrives later through permissionlistener, so the
        // rest of onCreate does not wait for it.
        askPermissions();

        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        Mint.setUserIdentifier(Prefs.getName(this));
        setContentView(R.layout.activity_main);
        context = this;
        // init must run before the user-type block below, because that block sets the visibility
        // of clientButton, which init looks up.
        init();


        // These positions must match the page order in MyPagerAdapter.getItem. For example, for
        // type "3" the summary page moves from index 3 to index 2 because the clients page is left
        // out.
        if (!Prefs.getUserType(context).equals("3"))
        {
            SUMMARY_PAGE_POSITION = 3;
            CLIENT_PAGE_POSITION = 2;
            PHONEBOOK_PAGE_POSITION = 1;
            CAMPAIGN_PAGE_POSITION = 0;
            clientButton.setVisibility(View.VISIBLE);

        }
        else
        {
            SUMMARY_PAGE_POSITION = 2;
            CLIENT_PAGE_POSITION =-1;
            PHONEBOOK_PAGE_POSITION = 1;
            CAMPAIGN_PAGE_POSITION = 0;
            clientButton.setVisibility(View.GONE);

        }
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        titleIndicator.setRadius(8);
        titleIndicator.setViewPager(pager);
        // The indicator is shown while pages scroll and hidden on every scroll-state change, and
        // onResume shows it again. Both callbacks colour the dot by page. While scrolling over
        // index 2 they use the pressed client colour, and once that page is selected they use the
        // plain one.
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                titleIndicator.setVisibility(View.VISIBLE);
                // Position here is the index of the first page currently displayed, so while
                // dragging from page 1 toward page 2 the colour stays that of page 1.
                if (!Prefs.getUserType(context).equals("3"))
                {
                    switch (position)
                    {
                        case 0:
                            titleIndicator.setFillColor(getResources().getColor(R.color.campaign_color));
                            break;
                        case 1:
                            titleIndicator.setFillColor(getResources().getColor(R.color.phonebook_color));
                            break;
                        case 2:
                            titleIndicator.setFillColor(getResources().getColor(R.color.client_color_pressed));
                            break;
                        case 3:
                            titleIndicator.setFillColor(getResources().getColor(R.color.summary_color));
                            break;
                    }
                }
                else
                {
                    switch (position)
                    {
                        case 0:
                            titleIndicator.setFillColor(getResources().getColor(R.color.campaign_color));
                            break;
                        case 1:
                            titleIndicator.setFillColor(getResources().getColor(R.color.phonebook_color));
                            break;
                        case 2:
                            titleIndicator.setFillColor(getResources().getColor(R.color.summary_color));
                            break;

                    }
                }
            }
            @Override
            public void onPageSelected(int position)
            {
                if (!Prefs.getUserType(context).equals("3"))
                {
                    switch (position)
                    {
                        case 0:
                            titleIndicator.setFillColor(getResources().getColor(R.color.campaign_color));
                            break;
                        case 1:
                            titleIndicator.setFillColor(getResources().getColor(R.color.phonebook_color));
                            break;
                        case 2:
                            titleIndicator.setFillColor(getResources().getColor(R.color.client_color));
                            break;
                        case 3:
                            titleIndicator.setFillColor(getResources().getColor(R.color.summary_color));
                            break;
                    }
                }
                else
                {
                    switch (position)
                    {
                        case 0:
                            titleIndicator.setFillColor(getResources().getColor(R.color.campaign_color));
                            break;
                        case 1:
                            titleIndicator.setFillColor(getResources().getColor(R.color.phonebook_color));
                            break;
                        case 2:
                            titleIndicator.setFillColor(getResources().getColor(R.color.summary_color));
                            break;

                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                titleIndicator.setVisibility(View.GONE);
            }
        });
        if (Prefs.getPinCheck(context))
        {
            Intent intent = new Intent(MainActivity.this, CustomPinActivity.class);
            // The pin screen unlocks when a passcode already exists, and otherwise sets one up.
            if(LockManager.getInstance().getAppLock().isPasscodeSet())
            {
                intent.putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
                startActivity(intent);
            }
            else
            {
                intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
                startActivity(intent);
            }
        }
        // Starts the first background sync right away. It does not wait for the PIN screen started
        // above.
        performSync();
        revealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRevealClick(v);
            }
        });

        // monitor() records this launch. The rate dialog is offered only after at least 7 install
        // days and 3 launches, with a 2-day remind interval and no later button.
        AppRate.with(this)
                .setInstallDays(7)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        // Only logs which rating button was pressed.
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Only the first result is checked. When it is granted, the refresh toast is
                // shown.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showRefreshLayout();
        }
    }
    /**
     * Starts a sync only when the network is up and no sync task is running, so repeated calls
     * never overlap. A fresh AsyncTask is built each time because one instance can execute only
     * once.
     */
    public void performSync()
    {
        if (CommonClass.isNetworkAvailable(context))
        {
            if (asyncTask == null)
            {
                showRefreshLayout();

                asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids)
                    {
                        // Clients are fetched only for users whose type is not "3", matching the
                        // pages that exist. The fetches run in sequence on the background thread,
                        // and each writes its own Prefs keys or UserService tables.
                        if (!Prefs.getUserType(context).equals("3"))
                        {
                            fetchClientList();
                        }

                        fetchPhoneBook();
                        fetchUserDetails();
                        fetchUserBalance();
                        fetchSenderIdSettings();
                        fetchExecutiveSummary();
                        fetchDeliveryReports();

                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void aVoid)
                    {
                        // onPostExecute runs on the UI thread, so the pages can be reloaded here.
                        // It is not called for a task that onDestroy cancelled.
                        super.onPostExecute(aVoid);
                        refreshShownPages();
                    }
                };
                asyncTask.execute();
            }
            else
            {
                // A RUNNING task makes this call a no-op. Because execute follows creation
                // immediately, the task replaced here is one that has finished.
                if (asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                    showRefreshLayout();
                    // Same fetches as the first task, except that the balance is fetched before
                    // the user details.
                    asyncTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            if (!Prefs.getUserType(context).equals("3")) {
                                fetchClientList();
                            }
                            fetchPhoneBook();
                            fetchUserBalance();
                            fetchUserDetails();
                            fetchSenderIdSettings();
                            fetchExecutiveSummary();
                            fetchDeliveryReports();

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            refreshShownPages();
                        }
                    };
                    asyncTask.execute();
                }
            }
        }
        else
        {
            // Offline, the stored data is left as it is and only a toast is shown.
            CommonClass.showSuperToast(context,"Offline mode");
        }
    }

    /**
     * Reloads the clients and phonebook pages whose views exist, so they show what a sync stored.
     */
    void refreshShownPages()
    {
        for (android.support.v4.app.Fragment fragment : getSupportFragmentManager().getFragments())
        {
            // && binds tighter than ||, so each fragment type is paired with its own view check. A
            // non-null field means that fragment's views were built, and only then is onResume
            // called directly.
            if (fragment instanceof ClientsFragment && ((ClientsFragment) fragment).clientList != null
                    || fragment instanceof PhonebookFragment && ((PhonebookFragment) fragment).groupRecyclerView != null)
            {
                fragment.onResume();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // cancel(true) may interrupt the background thread. A cancelled task gets onCancelled
        // instead of onPostExecute, so refreshShownPages does not run after the activity is
        // destroyed.
        if(asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            asyncTask.cancel(true);
        }
        super.onDestroy();
    }

    void init()
    {
        mRootLayout = findViewById(R.id.root_layout);
        mCenterItem = findViewById(R.id.center_item);
        titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
        // The starting colour is the campaign colour because page 0 is the campaign page for both
        // user types.
        titleIndicator.setFillColor(getResources().getColor(R.color.campaign_color));
        titleIndicator.setStrokeColor(getResources().getColor(R.color.black_light_alpha));
        mMenuLayout = (ClipRevealFrame) findViewById(R.id.menu_layout);
        revealButton = (ImageButton) findViewById(R.id.reveal_button);
        mArcLayout = (ArcLayout) findViewById(R.id.arc_layout);
        pager = (ViewPager) findViewById(R.id.pager);
        // Inflated without a parent, this single view is reused as the custom view of every
        // refresh toast in showRefreshLayout.
        refreshLayout = View.inflate(this, R.layout.refresh_toast_layout, null);
        summaryButton = (LinearLayout) findViewById(R.id.summary_button);
        clientButton = (LinearLayout) findViewById(R.id.client_button);
        campaignButton = (LinearLayout) findViewById(R.id.campaign_button);
        phonebookButton = (LinearLayout) findViewById(R.id.phonebook_button);

        // Each menu entry first makes the arc items unclickable and then clicks the reveal button.
        // Since the button is selected while the menu is open, onRevealClick closes the menu, and
        // the pager then jumps to the entry's page.
        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableChilds();
                revealButton.performClick();
                pager.setCurrentItem(SUMMARY_PAGE_POSITION);
            }
        });

        // For user type "3" this button is GONE, so the -1 position is not reached through it.
        clientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableChilds();
                revealButton.performClick();
                pager.setCurrentItem(CLIENT_PAGE_POSITION);
            }
        });

        phonebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableChilds();
                revealButton.performClick();
                pager.setCurrentItem(PHONEBOOK_PAGE_POSITION);
            }
        });

        campaignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableChilds();
                revealButton.performClick();
                pager.setCurrentItem(CAMPAIGN_PAGE_POSITION);
            }
        });
    }

    /**
     * Clickability of the arc items follows the menu state. They are made clickable only when
     * onRevealClick opens the menu, and unclickable when it closes or an entry is chosen.
     */
    void disableChilds()
    {
        for (int i = 0; i < mArcLayout.getChildCount(); i++)
        {
            mArcLayout.getChildAt(i).setClickable(false);
        }
    }
    void enableChilds()
    {
        for (int i = 0; i < mArcLayout.getChildCount(); i++)
        {
            mArcLayout.getChildAt(i).setClickable(true);
        }
    }
    void onRevealClick(View v)
    {
        // Centre of the button in its parent's coordinates, used as the circle centre for both
        // opening and closing.
        int cx = (v.getLeft() + v.getRight()) / 2;
        int cy = (v.getTop() + v.getBottom()) / 2;

        // The two radii are named opposite to their use. finalRadius is the button's half width,
        // and initRadius is the distance to the farthest root corner. For example, a 1080x1920
        // root with the button centred at (540, 1800) and 100 wide gives 50 and hypot(540, 1800),
        // about 1879. Opening grows from 50 to 1879, and closing shrinks back.
        final float finalRadius = 1.0f * v.getWidth() / 2;
        final float initRadius = (float) Math.hypot(Math.max(cx, mRootLayout.getWidth() - cx),
                Math.max(cy, mRootLayout.getHeight() - cy));

        // The branch reads the selected flag as it was before this click, and the flag is flipped
        // only after the animation has started.
        if (!v.isSelected()) {
            enableChilds();
            showMenu(cx, cy, finalRadius, initRadius);
            revealButton.setImageResource(R.drawable.ic_close_black);
        } else {
            disableChilds();
            hideMenu(cx, cy, initRadius, finalRadius);
            // Resource 0 clears the image, so the button shows no icon while the menu is closed.
            revealButton.setImageResource(0);
        }
        v.setSelected(!v.isSelected());
    }

    /**
     * The animations play in sequence: the 200 ms circle first, then the centre item, then each
     * arc child in index order at 50 ms each. With four arc children, opening takes about 450 ms.
     */
    private void showMenu(int cx, int cy, float initRadius, float finalRadius) {

        // Made visible before the reveal starts so the growing circle has content to clip.
        // hideMenu sets it INVISIBLE again at the end.
        mMenuLayout.setVisibility(View.VISIBLE);

        List<Animator> animList = new ArrayList<>();

        Animator revealAnim =
                createCircularReveal(mMenuLayout, cx, cy, initRadius, finalRadius);

        revealAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        revealAnim.setDuration(200);
        animList.add(revealAnim);

        animList.add(createShowItemAnimator(mCenterItem));

        for (int i = 0, len = mArcLayout.getChildCount(); i < len; i++) {
            animList.add(createShowItemAnimator(mArcLayout.getChildAt(i)));
        }

        AnimatorSet animSet = new AnimatorSet();
        // Sequential play starts each animator only when the previous one ends, which gives the
        // items their one-by-one pop-out.
        animSet.playSequentially(animList);
        animSet.start();
    }
    /**
     * Reverse of showMenu: arc children collapse from last to first, then the centre item, and
     * only then does the 100 ms circle shrink. The items are gone before the frame is clipped
     * away.
     */
    private void hideMenu(int cx, int cy, float initRadius, float finalRadius) {

        List<Animator> animList = new ArrayList<>();

        for (int i = mArcLayout.getChildCount() - 1; i >= 0; i--) {
            animList.add(createHideItemAnimator(mArcLayout.getChildAt(i)));
        }
        animList.add(createHideItemAnimator(mCenterItem));

        Animator revealAnim = createCircularReveal(mMenuLayout, cx, cy, initRadius, finalRadius);

        revealAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        revealAnim.setDuration(100);
        // INVISIBLE is set only after the shrink finishes, so the frame stays drawn while the
        // circle closes and then stops taking touches.
        revealAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                mMenuLayout.setVisibility(View.INVISIBLE);
            }
        });
        animList.add(revealAnim);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(animList);
        animSet.start();
    }

    private Animator createShowItemAnimator(View item)
    {

        // getX includes translation, and the hide animation resets translation to 0, so these
        // offsets run from the item's laid-out spot to the centre item.
        float dx = mCenterItem.getX() - item.getX();
        float dy = mCenterItem.getY() - item.getY();

        // Set at once rather than when the animator starts, so items still waiting in the sequence
        // stay invisible at the centre instead of showing at full size.
        item.setScaleX(0f);
        item.setScaleY(0f);
        item.setTranslationX(dx);
        item.setTranslationY(dy);

        PropertyValuesHolder scaleX = AnimatorUtils.scaleX(0f, 1f);
        PropertyValuesHolder scaleY = AnimatorUtils.scaleY(0f, 1f);
        PropertyValuesHolder x = AnimatorUtils.translationX(dx, 0f);
        PropertyValuesHolder y = AnimatorUtils.translationY(dy, 0f);

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(item, scaleX, scaleY, x, y);

        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(50);
        return anim;
    }

    private Animator createHideItemAnimator(final View item)
    {
        float dx = mCenterItem.getX() - item.getX();
        float dy = mCenterItem.getY() - item.getY();

        PropertyValuesHolder scaleX = AnimatorUtils.scaleX(1f, 0f);
        PropertyValuesHolder scaleY = AnimatorUtils.scaleY(1f, 0f);
        PropertyValuesHolder x = AnimatorUtils.translationX(0f, dx);
        PropertyValuesHolder y = AnimatorUtils.translationY(0f, dy);

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(item, scaleX, scaleY, x, y);

        anim.setInterpolator(new DecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Scale stays 0, so the item remains invisible. The reset translation lets the
                // next createShowItemAnimator measure from the laid-out position.
                item.setTranslationX(0f);
                item.setTranslationY(0f);
            }
        });
        anim.setDuration(50);
        return anim;
    }

    private Animator createCircularReveal(final ClipRevealFrame view,
                                          int x, int y, float startRadius, float endRadius)
    {

        Animator revealAnim;

        // From Lollipop onward the platform reveal is used. Earlier versions animate the clip
        // circle of ClipRevealFrame instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            revealAnim = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
        }
        else
        {
            view.setClipOutLines(true);
            view.setClipCenter(x, y);
            // ObjectAnimator finds the setter from the property name, so this drives the frame's
            // setClipRadius method from startRadius to endRadius.
            revealAnim = ObjectAnimator.ofFloat(view, "ClipRadius", startRadius, endRadius);
            revealAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Clipping is switched off once the radius animation ends, so an opened menu
                    // is drawn whole. A closing menu is also made INVISIBLE by hideMenu's own
                    // listener.
                    view.setClipOutLines(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        return revealAnim;
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost thing first. On page 1 it hides a layout shown by
        // PhonebookFragment, then it closes an open menu, and then it returns from any page other
        // than 0 to page 0. Only on page 0 does the default back run.
        if (pager.getCurrentItem() == 1)
        {
            if (PhonebookFragment.getLayoutVisibility())
            {
                PhonebookFragment.hideLayout();
            }
            else if (mMenuLayout.getVisibility() == View.VISIBLE)
            {
                onRevealClick(revealButton);
            }
            else
            {
                if (pager.getCurrentItem() != 0) {
                    pager.setCurrentItem(0);
                } else
                {
                    super.onBackPressed();
                }
            }
        }
        else if (mMenuLayout.getVisibility() == View.VISIBLE)
        {
            onRevealClick(revealButton);
        }
        else {
            if (pager.getCurrentItem() != 0)
            {
                pager.setCurrentItem(0);
            }
            else
            {
                super.onBackPressed();
            }
        }
    }

    /**
     * Each call reads the stored user type, so after notifyDataSetChanged getCount reflects a
     * changed type. The default getItemPosition keeps pages that were already built.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter
    {
        public MyPagerAdapter(android.support.v4.app.FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position)
        {
            if (!Prefs.getUserType(context).equals("3")) {
                switch (position) {
                    case 0:
                        return new SMSFragment();
                    case 1:
                        return new PhonebookFragment();
                    case 2:
                        return new ClientsFragment();
                    case 3:
                        return new SummaryFragment();
                    default:
                        break;
                }
            }
            else
            {
                switch (position) {
                    case 0:
                        return new SMSFragment();
                    case 1:
                        return new PhonebookFragment();
                    case 2:
                        return new SummaryFragment();

                    default:
                        break;
                }
            }
            // Positions outside the known cases fall back to a new page from
            // SMSFragment.newInstance.
            return SMSFragment.newInstance();
        }

        @Override
        public int getCount() {
            int count = 0;
            if (!Prefs.getUserType(context).equals("3")) {
                count = 4;
            }
            else
            {
                count = 3;
            }

            return count;
        }
        @Override
        public CharSequence getPageTitle(int position)
        {
         if (!Prefs.getUserType(context).equals("3")) {
             switch (position)
             {
                 case 0:
                     return getString(R.string.campaign);
                 case 1:
                     return getString(R.string.phonebook);
                 case 2:
                     return getString(R.string.clients);
                 case 3:
                     return getString(R.string.summary);
                 default:
                     break;
             }
         }
         else
         {
             switch (position)
             {
                 case 0:
                     return getString(R.string.campaign);
                 case 1:
                     return getString(R.string.phonebook);
                 case 2:
                     return getString(R.string.summary);
                 default:
                     break;
             }
         }
            // Positions outside the count have no title.
            return null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Shows the indicator again, since onPageScrollStateChanged may have hidden it.
        titleIndicator.setVisibility(View.VISIBLE);
    }

    void fetchExecutiveSummary()
    {
        // Joda's time-zone data must be set up before LocalDate.now. This runs on every sync.
        JodaTimeAndroid.init(context);
        LocalDate todayDate = LocalDate.now();
        LocalDate previousDate = todayDate.minusDays(1);
        LocalDate dateBefore7Days = todayDate.minusDays(7);
        LocalDate dateBefore30Days = todayDate.minusDays(30);
        // Four requests cover today, yesterday, the last 7 days and the last 30 days as from/to
        // pairs in ISO yyyy-MM-dd form. Each start is today minus 0, 1, 7 or 30 days, and each end
        // is today except for yesterday's pair.
        String response1 = ApisClass.getInstance(context).executiveSummary(todayDate.toString(), todayDate.toString());
        String response2 = ApisClass.getInstance(context).executiveSummary(previousDate.toString(), previousDate.toString());
        String response3 = ApisClass.getInstance(context).executiveSummary(dateBefore7Days.toString(), todayDate.toString());
        String response4 = ApisClass.getInstance(context).executiveSummary(dateBefore30Days.toString(), todayDate.toString());
        // A null response keeps the summary stored earlier for that range.
        if (response1 != null)
        {
            Prefs.setTodaySummary(context,response1);
        }
        if (response2 != null)
        {
            Prefs.setYesterdaySummary(context,response2);
        }
        if (response3 != null)
        {
            Prefs.setWeekSummary(context,response3);
        }
        if (response4 != null)
        {
            Prefs.setMonthSummary(context,response4);
        }
    }

    void fetchDeliveryReports()
    {
        // Each key of the stored collection maps to one report's counts. Entries are updated in
        // place, and the whole collection is saved after each successful report.
        HashMap<String,HashMap<String,String>> reportCollection = new HashMap<>();

        if (Prefs.getDeliveryReport(context) != null)
        {
            reportCollection = Prefs.getDeliveryReport(context);
        }
        if (reportCollection != null) {
            if (reportCollection.size() > 0) {
                for (String key : reportCollection.keySet()) {
                    HashMap<String, String> hMap = reportCollection.get(key);
                    // Skips reports that need no request. These are reports whose Delivered text
                    // equals total, such as "50" and "50", reports marked failedApi, and reports
                    // holding NDNC Number plus only one other key.
                    if (hMap.containsKey("Delivered"))
                    {
                        if (hMap.get("total").equals(hMap.get("Delivered")))
                        {
                            Log.d("key: " + key," report already complete");
                            continue;
                        }
                    }
                    if (hMap.containsKey("failedApi")) {
                        Log.d("key: " + key,   " " + hMap.get(key));
                        continue;
                    }
                    if (hMap.containsKey("NDNC Number"))
                    {
                        if (hMap.keySet().size() == 2)
                        {
                            Log.d("key: " + key,   " " + hMap.get(key));
                            continue;
                        }
                    }

                    // Every response key except failedApi is copied into hMap as an integer
                    // string, adding or replacing counts. A non-numeric value makes getInt throw,
                    // and the catch then skips saving this report.
                    String response = ApisClass.getInstance(context).getMessageReport(key);
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Iterator<String> keysIterator = jsonObject.keys();
                            while (keysIterator.hasNext())
                            {
                                String keyStr = keysIterator.next();
                                if (!keyStr.equals("failedApi"))
                                {
                                    String value = String.valueOf(jsonObject.getInt(keyStr));
                                    hMap.put(keyStr,value);
                                }
                            }
                            // Replacing the value of an existing key is not a structural change to
                            // a HashMap, so the keySet loop keeps running.
                            reportCollection.put(key,hMap);
                            Prefs.setDeliveryReport(context,reportCollection);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    public void fetchClientList()
    {
        // Old clients are deleted only after the response parses as a JSON array, so an
        // unparseable response keeps the stored list. An error inside the loop stops the import,
        // and the clients added so far are kept.
        String response =  ApisClass.getInstance(context).getClientList();
        if (response != null)
        {
            ClientListDto clientListDto;
            try {
                JSONArray jsonArray = new JSONArray(response);
                UserService.getUserServiceInstance(context).deleteAllClients();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Defaults for absent fields: empty names, contact details and user name, null
                    // type and date, and "0" for both balances.
                    String firstName ="", lastName = "", userName = "", phoneNumber = "",
                            email = "",clientType = null, registrationDate = null, promoBalance = "0",
                            transBalance = "0";
                    if (object.has("user_fname"))
                    {
                        firstName = object.getString("user_fname");
                    }
                    if (object.has("user_lname"))
                    {
                        lastName = object.getString("user_lname");
                    }
                    if (object.has("user_uname"))
                    {
                        userName = object.getString("user_uname");
                    }
                    if (object.has("user_mobno"))
                    {
                        phoneNumber = object.getString("user_mobno");
                    }
                    if (object.has("user_email"))
                    {
                        email = object.getString("user_email");
                    }
                    if (object.has("user_type"))
                    {
                        clientType = object.getString("user_type");
                    }
                    if (object.has("user_date"))
                    {
                        registrationDate = object.getString("user_date");
                    }
                    if (object.has("1_bal"))
                    {
                        promoBalance = object.getString("1_bal");
                        // Cuts at the last dot, dropping the fraction without rounding. For
                        // example, "1250.75" becomes "1250", and a value without a dot is kept as
                        // is.
                        int index = promoBalance.lastIndexOf(".");
                        if (index != -1)
                        {
                            promoBalance = promoBalance.substring(0,index);
                        }
                    }
                    if (object.has("4_bal"))
                    {
                        transBalance = object.getString("4_bal");
                        int index = transBalance.lastIndexOf(".");
                        if (index != -1)
                        {
                            transBalance = transBalance.substring(0,index);
                        }
                    }
                    // These two fields are read without a has check, so a record lacking either
                    // one throws and ends the loop.
                    String pid = object.getString("user_pid");
                    String status = object.getString("user_status");
                    // company, industry, address and country each keep their own value, " " when absent
                    String company = " ", industry = " ", address = " ", country = " ";
                    if (object.has("user_company"))
                    {
                        company = object.getString("user_company");
                    }
                    if (object.has("user_industry"))
                    {
                        industry = object.getString("user_industry");
                    }
                    if (object.has("user_address"))
                    {
                        address = object.getString("user_address");
                    }
                    if (object.has("user_country"))
                    {
                        country = object.getString("user_country");
                    }
                    // Clients with no last_login field are stored with this text.
                    String lastLogin = "Never logged in";
                    if (object.has("last_login"))
                    {
                        lastLogin = object.getString("last_login");
                    }

                    clientListDto = new ClientListDto(pid,firstName,lastName,userName,phoneNumber,company,industry,address,country,null,
                            email,clientType,registrationDate,status,promoBalance,transBalance,lastLogin);
                    UserService.getUserServiceInstance(context).addClient(clientListDto);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void fetchPhoneBook()
    {
        // All contacts are replaced once the group list parses. Each group then needs its own
        // contact-list request, made here on the sync thread.
        String response = ApisClass.getInstance(context).getGroupList();
        if (response != null)
        {
            try {
                JSONArray jsonArray = new JSONArray(response);
                UserService.getUserServiceInstance(context).deleteAllContacts();
                for (int i = 0 ;i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // name, id and count are required for each group. A missing one throws to the
                    // outer catch and stops the remaining groups.
                    String groupName = jsonObject.getString("name");
                    String groupId = jsonObject.getString("id");
                    // The count is turned into text, which is why the empty check below compares
                    // against "0".
                    String groupCount = String.valueOf(jsonObject.getInt("count"));
                    // The request is made even for empty groups. If it returns null, the group
                    // gets no stored row at all, not even the placeholder below.
                    String response1 = ApisClass.getInstance(context).getContactList(jsonObject.getString("id"), "20");
                    if (response1 != null)
                    {
                        // An empty group is stored as one row with null contact fields that still
                        // carries the group's id, name and count.
                        if (groupCount.equals("0"))
                        {
                            PhonebookDto phonebookDto = new PhonebookDto(null, null, null, groupId, groupName, groupCount);
                            UserService.getUserServiceInstance(context).addContact(phonebookDto);
                        }
                        else
                        {
                            try {
                                JSONArray jsonArray1 = new JSONArray(response1);
                                // The loop index is pushed to the array length once j passes 20,
                                // so at most the first 22 entries (0 to 21) of a group are stored.
                                // An entry without "number" ends only this group's loop, because
                                // of the inner catch. The number is read as text, so a leading
                                // zero is kept.
                                for (int j = 0; j < jsonArray1.length(); j++)
                                {
                                    JSONObject numberObject = jsonArray1.getJSONObject(j);
                                    // Entries without a name are skipped but still count toward
                                    // the limit below.
                                    if (numberObject.has("name"))
                                    {
                                        String name = numberObject.getString("name");
                                        String number = numberObject.getString("number");
                                        String contactId = numberObject.getString("contactid");
                                        PhonebookDto phonebookDto1 = new PhonebookDto(contactId,name,number,groupId,groupName,groupCount);
                                        UserService.getUserServiceInstance(context).addContact(phonebookDto1);
                                    }
                                    // stop after the first entries of the group
                                    if (j > 20)
                                    {
                                        j = jsonArray1.length();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void fetchSenderIdSettings()
    {
        // Route settings are stored as JSON text for routes "1" and "4". A route missing from the
        // response keeps its earlier stored value.
        String response = ApisClass.getInstance(context).fetchSenderIdSettings();
        if (response != null)
        {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("1"))
                {
                    // getJSONObject throws if the value is not an object, and that also skips the
                    // route "4" check.
                    JSONObject route1Object = jsonObject.getJSONObject("1");
                    Prefs.setRoute1Settings(context,route1Object.toString());
                }
                if (jsonObject.has("4"))
                {
                    JSONObject route4Object = jsonObject.getJSONObject("4");
                    Prefs.setRoute4Settings(context,route4Object.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchUserBalance()
    {
        ApisClass.getInstance(context).getUserBalance();
    }

    public void fetchUserDetails()
    {
        // Fields are read in order and each is stored at once, so a missing required key throws
        // and leaves only the earlier fields updated.
        String response = ApisClass.getInstance(context).getUserDetails();
        if (response != null)
        {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Prefs.setUserFullName(context,jsonObject.getString("user_fname") + " "+jsonObject.getString("user_lname"));
                // User and reseller numbers get a leading "+". The account manager number is
                // stored as received.
                Prefs.setUserNumber(context,"+"+jsonObject.getString("user_mobno"));
                Prefs.setUserEmail(context,jsonObject.getString("user_email"));
                JSONArray routesArray = jsonObject.getJSONArray("routes");
                for (int i = 0; i <routesArray.length(); i++)
                {
                    JSONObject object = routesArray.getJSONObject(i);
                    // Only route "1" with time_settings "1" updates the stored start and end
                    // times. Otherwise the earlier times stay.
                    if (object.getString("id").equals("1") && object.getString("time_settings").equals("1"))
                    {
                        Prefs.setRoute1StartTime(context,object.getString("start_time"));
                        Prefs.setRoute1EndTime(context,object.getString("end_time"));
                    }
                }
                Prefs.setResellerFullName(context,jsonObject.getString("resName"));
                Prefs.setResellerNumber(context,"+"+jsonObject.getString("resMobileNo"));
                Prefs.setResellerEmail(context,jsonObject.getString("resEmail"));
                // The account manager block is optional, but once accMngName is present, its
                // number and email are required.
                if (jsonObject.has("accMngName")) {
                    Prefs.setAccountManagerFullName(context, jsonObject.getString("accMngName"));
                    Prefs.setAccountManagerNumber(context, jsonObject.getString("accMngMobileNo"));
                    Prefs.setAccountManagerEmail(context, jsonObject.getString("accMngEmail"));
                }
                // The user type is saved before the adapter is notified, so getCount and getItem
                // read the new type.
                Prefs.setUserType(context,jsonObject.getString("user_type"));
                Prefs.setLastLogin(context,jsonObject.getString("lastLogin"));
                // This method runs on the sync thread, so the adapter is notified through the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only logged, and no request code is handled here.
        Log.e("", "onActivityResult: " + requestCode+"----"+resultCode+"-----"+data );
    }





    private void askPermissions()
    {



        // TedPermission checks the listed permissions and reports the outcome through
        // permissionlistener.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.GET_ACCOUNTS,Manifest.permission.WAKE_LOCK,Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS,Manifest.permission.READ_SYNC_STATS,Manifest.permission.READ_SYNC_SETTINGS,Manifest.permission.WRITE_SYNC_SETTINGS,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.VIBRATE)
                .check();
    }


    private void showPermissionDialog()
    {
        // The dialog has only an OK button that dismisses it, and it takes no further action.
        new AlertDialog.Builder(this)
                .setMessage("This app needs the denied permissions to work. Please allow them in the app settings.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
    void showRefreshLayout()
    {
        // A new Toast is made on each call, and every one shares the single refreshLayout view
        // from init.
        Toast toast = new Toast(this);
        toast.setView(refreshLayout);
        toast.show();
    }
}
