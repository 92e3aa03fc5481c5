/*
 * A background IntentService that checks a remote JSON endpoint for a newer app version and starts
 * the download. Each request runs on the service's worker thread. The server address is read from
 * ConfigStore by locale. The endpoint may move itself to a new address, which is saved only after
 * verifyServer confirms that the new address names itself. An update is accepted only inside the
 * server's hour window, or when it was manually requested, and only when the offered version is
 * newer. The outcome is broadcast as "updateBit". A found update then opens Updatedialog or starts
 * DownloadService, depending on CalcSettings.autoUpdate. All HTTPS calls go through
 * buildHttpClient, which trusts the certificate bundled in service.crt.
 */
package com.example.simplecalculate;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import c.b.k.AppHelpers;

import com.example.calculate.R;
import com.king.app.updater.service.DownloadService;

import app.calc.CalcSettings;
import app.prefs.ConfigStore;
import d.f.a.a.b;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

public class UpdateService extends IntentService {
    /**
     * Set from the "server" field of the latest reply before verifyServer is called, because
     * verifyServer compares the probed reply against this field.
     */
    public String serverAddress;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_FOO.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionFoo();
            } else if (ACTION_BAZ.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionBaz();
            }
            // Stored addresses are keyed "ID0" and "ID1", and the key is chosen by locale.
            Map<String,String> prefs = ConfigStore.ConfigHolder.INSTANCE.loadValues(this);
            String serverAddress = (AppHelpers.isChinese(this))?prefs.get("ID0"):prefs.get("ID1");
            boolean result = false;
            String downloadLink = "";
            try {
                // A second copy of the stored values that is edited and written back only when the
                // server address changes.
                Map<String,String> config = ConfigStore.ConfigHolder.INSTANCE.loadValues(this);
                OkHttpClient httpClient = buildHttpClient();
                Request.Builder request = new Request.Builder();
                request.url(serverAddress);
                Call call = httpClient.newCall(request.build());
                try {
                    Response response = call.execute();
                    if (response.body() != null) {
                        // Only the first element of the JSON array is read. A missing key throws
                        // and is caught below, so no broadcast is sent in that case.
                        JSONArray result0 = new JSONArray(Objects.requireNonNull(response.body()).string());
                        JSONObject resObj = result0.getJSONObject(0);
                        String ID = resObj.getString("id");
                        this.serverAddress = resObj.getString("server");
                        String version = resObj.getString("version");
                        String name = resObj.getString("name");
                        String type = resObj.getString("type");
                        String log = resObj.getString("log");
                        // A new address is considered only when both id and server are non-empty
                        // and the id is one of the two known keys.
                        if (AppHelpers.allNotEmpty(ID,this.serverAddress)) {
                            if (ID.equals("ID0") || ID.equals("ID1")) {
                                // The new address must answer with a reply whose "server" equals
                                // itself before it replaces the stored entry together with log,
                                // name and version.
                                if (verifyServer(this.serverAddress)) {
                                    config.put(ID,this.serverAddress);
                                    config.put("log",log);
                                    config.put("name",name);
                                    config.put("version",version);
                                    ConfigStore.ConfigHolder.INSTANCE.saveValues(config);
                                    // After that, the local address is the accepted one, so the
                                    // download link below is built from the new server.
                                    serverAddress = this.serverAddress;
                                }
                            }
                        }
                        int startTime = resObj.getInt("startTime");
                        int endTime = resObj.getInt("endTime");
                        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        // Updates are offered only inside the server's hour window, unless requested manually
                        Boolean check = ((startTime <= 24 && endTime <= 24 && startTime >= 0 && endTime >= 0)?((startTime < endTime)?(hour >= startTime && hour < endTime):(hour <= endTime || hour >= startTime)):false) || CalcSettings.manualUpdate;
                        if (check) {
                            if (resObj.getBoolean("update")) {
                                // Needs the server's update flag and an installed version that is
                                // strictly older. A missing installed version throws, is caught
                                // below, and then no broadcast is sent.
                                if (compareVersions(Objects.requireNonNull(AppHelpers.getVersionName(this)), version) < 0) {
                                    result = true;
                                }
                            }
                        }
                        // Reached once the reply is fully parsed, so AboutActivity hears about
                        // every completed check, positive or not.
                        Intent localIntent = new Intent(BROADCAST_ACTION);
                        localIntent.putExtra("updateBit", result);
                        sendBroadcast(localIntent);
                        if (result) {
                            // The last path segment of the address is replaced by name + version +
                            // type. For example, a/b/check.json with name calc, version 2.1 and
                            // type .apk gives a/b/calc2.1.apk.
                            downloadLink = serverAddress.substring(0, serverAddress.lastIndexOf("/")+1) + name + version + type;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no link found, autoUpdate is reset to false, so any earlier setting does not
            // carry into the next check.
            if (!downloadLink.isEmpty()) {
                synchronized (this) {
                    // A Service context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
                    // required to start the Updatedialog activity.
                    if (CalcSettings.autoUpdate) {
                        Intent activityIntent = new Intent(this, Updatedialog.class);
                        startActivity(activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                if (!CalcSettings.autoUpdate) {
                    Context context = LitePalApplication.getContext();
                    b config = new b();
                    // The built download link is stored in config.b, and config is then passed
                    // whole to DownloadService.
                    config.b = downloadLink;
                    if (TextUtils.isEmpty(downloadLink))
                        throw new NullPointerException("Url = null");
                    // The storage and phone-state permission request, with request code 102, is
                    // attempted only when the context is an Activity and config.c is non-empty.
                    if (context instanceof Activity && !TextUtils.isEmpty(config.c)) {
                        int r = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                        int w = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int phone = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.READ_PHONE_STATE);
                        if (r != PackageManager.PERMISSION_GRANTED ||
                                w != PackageManager.PERMISSION_GRANTED ||
                                phone != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                    ((Activity)context),
                                    d.f.a.a.e.a.a,
                                    102);
                        }
                    }
                    // When config.e is set, the code checks whether the app may post
                    // notifications. The result is only used to log a warning and never stops the
                    // download.
                    if (config.e) {
                        boolean ec;
                        // From Android O on, an importance of IMPORTANCE_NONE already means
                        // notifications are off, so the app-ops lookup is skipped.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getImportance()
                                != NotificationManager.IMPORTANCE_NONE) {
                            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                            ApplicationInfo appInfo = context.getApplicationInfo();
                            String pkg = context.getApplicationContext().getPackageName();
                            int uid = appInfo.uid;
                            try {
                                // checkOpNoThrow and OP_POST_NOTIFICATION are not public API, so
                                // they are looked up by reflection. Any lookup or call failure
                                // counts as not allowed.
                                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                                        Integer.TYPE, Integer.TYPE, String.class);
                                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                                int value = (Integer) opPostNotificationValue.get(Integer.class);
                                ec = ((Integer) checkOpNoThrowMethod.invoke(appOps,
                                        value, uid, pkg)) == AppOpsManager.MODE_ALLOWED;
                            } catch (Exception e) {
                                e.printStackTrace();
                                ec = false;
                            }
                        } else {
                            ec = false;
                        }
                        if(!ec) {
                            Log.w("AppUpdater",
                                    "Notification permission not enabled.");
                        }
                    }
                    // The config object travels under the "app_update_config" extra.
                    Intent downloadIntent = new Intent(context, DownloadService.class);
                    downloadIntent.putExtra("app_update_config", config);
                    context.startService(downloadIntent);
                    // Clears the manual request, so the next check honours the hour window again.
                    CalcSettings.manualUpdate = false;
                    final CharSequence hint = getString(R.string.downloadHint);
                    // onHandleIntent runs on a worker thread without a Looper, so the toast is
                    // posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(UpdateService.this,hint,Toast.LENGTH_SHORT).show());
                }
            } else {
                CalcSettings.autoUpdate = false;
            }
        }
    }

    private final static String ACTION_FOO = "com.example.simplecalculate.action.FOO";
    private final static String ACTION_BAZ = "com.example.simplecalculate.action.BAZ";

    private final static String EXTRA_PARAM1 = "com.example.simplecalculate.extra.PARAM1";
    private final static String EXTRA_PARAM2 = "com.example.simplecalculate.extra.PARAM2";
    /**
     * Action the AboutActivity receiver filters on, with a boolean "updateBit" extra.
     */
    public final static String BROADCAST_ACTION = "com.example.simplecalculate.UPDATE_BROADCAST";

    @SuppressWarnings("unused")
    public final void handleActionFoo() {
        //todo document your custom actoin code
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @SuppressWarnings("unused")
    public final void handleActionBaz() {
        //todo document your custom actoin code
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // The host name must be one the certificate names; the certificate itself is pinned to service.crt
    public static boolean verifyHostname(String hostname, SSLSession session) {
        // Delegates to OkHttp's standard check that the host matches a name in the server
        // certificate.
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }

    // Compares dotted versions part by part, so 1.10 is newer than 1.9 and older than 2.0.
    public static int compareVersions(String installed, String offered) {
        // Parts missing on one side count as 0, so 1.2 equals 1.2.0 and the result is 0. A
        // non-numeric part throws NumberFormatException. A negative result means the installed
        // version is older.
        String[] a = installed.split("\\."), b = offered.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * Returns a client whose TLS trust comes only from the certificate in the service.crt asset,
     * with OkHttp's hostname check.
     */
    public OkHttpClient buildHttpClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        try {
            // Loading CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream cert = getAssets().open("service.crt");
            Certificate ca;
            ca = cf.generateCertificate(cert);
            //Creating a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // An empty in-memory store must be initialized with load(null, null) before entries
            // can be added, or setCertificateEntry throws.
            keyStore.load(null, null);
            // The bundled certificate is the store's only entry, under the alias "0".
            keyStore.setCertificateEntry(Integer.toString(0), ca);

            //Creating an SSLSocketFactory that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            sslContext.init(null, trustManagers, new SecureRandom());
            // OkHttp's sslSocketFactory needs the matching X509TrustManager, so exactly one of
            // that type is required.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager x509 = (X509TrustManager) trustManagers[0];

            client.sslSocketFactory(sslContext.getSocketFactory(), x509);
            HostnameVerifier hostnameVerifier = UpdateService::verifyHostname;
            client.hostnameVerifier(hostnameVerifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client.build();
    }

    /**
     * Asks the proposed address for its own record and accepts it only when that record's "server"
     * equals this.serverAddress, which onHandleIntent sets first.
     */
    public final boolean verifyServer(String address) {
        // Stays false on any request, parse or comparison failure, so the stored address is then
        // left unchanged.
        boolean result = false;
        OkHttpClient httpClient = buildHttpClient();
        Call call;
        Response response;
        Request.Builder request = new Request.Builder();
        request.url(address);
        try {
            call = httpClient.newCall(request.build());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            response = call.execute();
            if (response.body() != null) {
                JSONArray result0 = new JSONArray(Objects.requireNonNull(response.body()).string());
                JSONObject resObj = result0.getJSONObject(0);
                if (resObj.getString("server").equals(this.serverAddress)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
