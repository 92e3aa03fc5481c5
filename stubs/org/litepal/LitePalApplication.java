// Stand-in for org.litepal.LitePalApplication (the LitePal ORM, served by no registry here): gives
// the application context that LitePal.initialize was given.
package org.litepal;

import android.content.Context;

public class LitePalApplication {
    public static Context getContext() {
        // Returns the field as it is, with no null check, unlike LitePal, which throws a
        // GlobalException when no context was set.
        return LitePal.context;
    }
}
