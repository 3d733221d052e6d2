package bulksms365.com.view;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.Menu;

import java.lang.reflect.Field;

/**
 * The design BottomNavigationView with the switches ClientsFragment uses: icons hidden, no item
 * animation, every label shown, and the selected tab read and set by its index.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    /** Item transition length of the support library's menu view, in milliseconds. */
    private static final long ITEM_ANIMATION_DURATION = 115L;

    private int mIconSize;

    public BottomNavigationViewEx(Context context) {
        super(context);
        mIconSize = getItemIconSize();
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIconSize = getItemIconSize();
    }

    public void setIconVisibility(boolean visible) {
        setItemIconSize(visible ? mIconSize : 0);
    }

    /**
     * The menu view animates a selection with a transition it keeps to itself; its duration is set
     * to 0 to turn the animation off.
     */
    public void enableAnimation(boolean enable) {
        try {
            Field field = BottomNavigationMenuView.class.getDeclaredField("set");
            field.setAccessible(true);
            TransitionSet set = (TransitionSet) field.get(getChildAt(0));
            set.setDuration(enable ? ITEM_ANIMATION_DURATION : 0L);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setTextVisibility(boolean visible) {
        setLabelVisibilityMode(visible ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    /**
     * Index of the selected item. Inside the item selected listener this is still the previous
     * item, because the view checks the new item only after the listener returns.
     */
    public int getCurrentItem() {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == getSelectedItemId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Checks the item at index without calling the item selected listener.
     */
    public void setCurrentItem(int index) {
        getMenu().getItem(index).setChecked(true);
    }
}
