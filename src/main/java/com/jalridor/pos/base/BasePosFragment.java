/*
 * Base fragment that reapplies the saved POS language each time it resumes. It provides the same
 * two-view weight helper as the base activity, with lookups scoped to a given root view. It also
 * has a text-field hook whose default returns null.
 */
package com.jalridor.pos.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;

public class BasePosFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        //每个Fragment都需要进行的：设置系统语言
        try {
            CommonUtils.setPOSLanguage(getActivity(), CommonFileds.currentLanguage);
        } catch (Exception e) {
        }
    }

    /**
     * The views are looked up under v, so they must lie inside the fragment's own view tree.
     */
    protected void setWeight(View v, int resId1, int resId2, float[] weights) {
        View view1 = v.findViewById(resId1);
        View view2 = v.findViewById(resId2);
        if (null != view1 && null != view2 && 2 == weights.length) {
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) view1.getLayoutParams();
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) view2.getLayoutParams();

            lp1.weight = weights[0];
            lp2.weight = weights[1];
        }
    }

    /**
     * The text fields of this page whose keyboard ManageActivity hides on a touch outside them;
     * pages with such fields override it.
     */
    public EditText[] getEditTexts() {
        // Null means the page has no such fields.
        return null;
    }
}
