/*
 * Declares an empty support fragment with no view of its own.
 */
package bulksms365.com.ui;

import android.support.v4.app.Fragment;

public class TransectionPurchase extends Fragment {
}
