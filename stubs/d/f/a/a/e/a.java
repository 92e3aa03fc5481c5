// Stand-in for the app updater library's permission list (d.f.a.a.e.a.a, not served):
// the permissions asked for before downloading into a folder outside the app.
package d.f.a.a.e;

public class a {
    public static final String[] a = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };
}
