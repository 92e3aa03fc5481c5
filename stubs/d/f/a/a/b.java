// Stand-in for the app updater library's download configuration (d.f.a.a.b, not served):
// what DownloadService is told to fetch. Only the members UpdateService uses.
package d.f.a.a;

import java.io.Serializable;

public class b implements Serializable {
    /** Address of the file to download. */
    public String b;
    /** Folder to save into; empty means the app's own files folder. */
    public String c = "";
    /** Whether a notification tells when the download is done. */
    public boolean e = true;
}
