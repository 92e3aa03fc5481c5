/*
 * Tests the app's update check against a local HTTPS server (StubHttpsServer) that serves files
 * the tests write into a temporary folder. setUp starts the server on a free port and makes the
 * JVM's HTTPS connections trust the certificate from the app's service.crt asset. It also points
 * the stored ID0 and ID1 addresses at this run's update.json. Each test writes a one-entry JSON
 * answer with serve, then runs UpdateService synchronously through Robolectric and reads the
 * updateBit of the last broadcast it sent. The static CalcSettings.autoUpdate and manualUpdate
 * flags are shared with the app: setUp clears both, tests raise them as needed, and tearDown sets
 * autoUpdate back to true.
 */
package com.example.simplecalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;
import app.calc.CalcSettings;
import app.prefs.ConfigStore;
import com.example.calculate.R;
import com.king.app.updater.service.DownloadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubHttpsServer;

/** The update check against the HTTPS stand-in server serving a folder made here. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File www;
    private StubHttpsServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Registering the keystore provider must come before the ConfigStore calls below in this
        // method.
        AndroidKeyStoreProvider.register();
        www = tmp.newFolder("www");
        // Port 0 lets the system choose a free port; base is then built from the actual port, so
        // the address is only known after start.
        server = StubHttpsServer.start(0, www);
        base = "https://localhost:" + server.getPort() + "/";
        // The device trusts the update server for the download (the JVM's part here).
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty PKCS12 store, which then holds only the one
        // certificate read from the assets.
        trusted.load(null, null);
        trusted.setCertificateEntry("service", java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(app.getAssets().open("service.crt")));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        // This replaces the JVM-wide default for HttpsURLConnections made afterwards, so the app's
        // connections trust only service.crt. Each setUp installs it again.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // The stored server addresses point at this run's port.
        Map<String, String> config = ConfigStore.ConfigHolder.INSTANCE.loadValues(app);
        // Both stored ids get the same address, so the check reaches this server whichever id it
        // asks.
        config.put("ID0", base + "update.json");
        config.put("ID1", base + "update.json");
        ConfigStore.ConfigHolder.INSTANCE.saveValues(config);
        CalcSettings.autoUpdate = false;
        CalcSettings.manualUpdate = false;
    }

    @After
    public void tearDown() {
        server.close();
        CalcSettings.autoUpdate = true;
        CalcSettings.manualUpdate = false;
    }

    /**
     * The file always holds a JSON array with one object whose id is ID1. mkdirs creates
     * subfolders such as v2 for nested paths, and Files.write replaces any earlier answer at the
     * same path.
     */
    private void serve(String path, String server, String version, int start, int end, boolean update, String log) throws Exception {
        JSONObject o = new JSONObject().put("id", "ID1").put("server", server).put("version", version)
                .put("name", "calc").put("type", ".apk").put("log", log)
                .put("startTime", start).put("endTime", end).put("update", update);
        File file = new File(www, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new JSONArray().put(o).toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serve(String version, int start, int end, boolean update) throws Exception {
        // This short form names the default address as the server and uses "log " plus the version
        // as the log, e.g. "log 1.0.1".
        serve("update.json", base + "update.json", version, start, end, update, "log " + version);
    }

    /** Runs the next service the app started (an IntentService, as the device would) and returns its intent. */
    private Intent runStartedService(Class<?> type) {
        // getNextStartedService consumes the recorded intent. The class-name assertion rejects any
        // type other than the one asked for, so the else branch is only reached for
        // DownloadService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (type == UpdateService.class) {
            // handleIntent runs the service's work on the test thread, so the service finishes
            // before the looper is idled for the broadcasts and toasts it posted.
            Robolectric.buildIntentService(UpdateService.class, intent).create().handleIntent();
        } else {
            Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    /** Runs one check and returns its updateBit broadcast (null: none sent). */
    private Boolean check() {
        // Clearing first means only this check's broadcasts are seen. If there are several, the
        // last decides, and a broadcast without the extra counts as false.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildIntentService(UpdateService.class, new Intent(app, UpdateService.class)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getBooleanExtra("updateBit", false);
    }

    private AboutActivity clickUpdate() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.button_update).performClick();
        // 400 polls of 25 ms allow up to 10 s, more than the ping's 5 s, before the assertion
        // reports that the check never started.
        for (int i = 0; i < 400 && !CalcSettings.manualUpdate; i++) { // the button pings first (at most 5 s)
            Thread.sleep(25);
        }
        assertTrue("the update button did not start the check", CalcSettings.manualUpdate);
        // Broadcasts are cleared again so that get(0) in the tests is the broadcast of the check
        // run next.
        shadowOf(app).clearBroadcastIntents();
        runStartedService(UpdateService.class);
        return about;
    }

    @Test
    public void aboutUpdateButtonDownloadsNewerVersion() throws Exception {
        serve("1.0.1", 0, 24, true);
        // The file name is name plus version plus type from the answer: "calc" + "1.0.1" + ".apk".
        Files.write(new File(www, "calc1.0.1.apk").toPath(), "new app".getBytes(StandardCharsets.UTF_8));
        clickUpdate();
        // The broadcast must carry true, and the DownloadService run next then copies the served
        // bytes into the app's files folder.
        assertTrue(shadowOf(app).getBroadcastIntents().get(0).getBooleanExtra("updateBit", false));
        runStartedService(DownloadService.class);
        File apk = new File(app.getFilesDir(), "calc1.0.1.apk");
        assertEquals("new app", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void lowerVersionBroadcastsFalseAndAboutToasts() throws Exception {
        serve("0.9.9", 0, 24, true);
        clickUpdate();
        // The default here is true, so the assertion only passes if the extra is present and
        // actually false.
        assertFalse(shadowOf(app).getBroadcastIntents().get(0).getBooleanExtra("updateBit", true));
        assertEquals(app.getString(R.string.updateMessage), ShadowToast.getTextOfLatestToast());
        // No service may be pending: a lower version must not start a download.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void automaticCheckAfterEqualsOpensDialogWhoseOkDownloads() throws Exception {
        CalcSettings.autoUpdate = true;
        serve("update.json", base + "update.json", "1.0.1", 0, 24, true, "Faster keys");
        Files.write(new File(www, "calc1.0.1.apk").toPath(), "new app".getBytes(StandardCharsets.UTF_8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ; // the first-run guide
        // The keys are clicked without idling the looper; the update check they trigger is found
        // as a started service right after.
        for (int id : new int[]{R.id.button041_1, R.id.button044_a, R.id.button042_2, R.id.button054_q}) {
            main.findViewById(id).performClick();
        }
        runStartedService(UpdateService.class);
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(Updatedialog.class.getName(), dialogIntent.getComponent().getClassName());

        // Cancel must finish the dialog without starting any service.
        Updatedialog cancelled = Robolectric.buildActivity(Updatedialog.class, dialogIntent).setup().get();
        cancelled.findViewById(R.id.ButtonCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        // The flag is set to true again so that the second dialog, built from the same intent,
        // starts under the same setting as the first.
        CalcSettings.autoUpdate = true;
        Updatedialog dialog = Robolectric.buildActivity(Updatedialog.class, dialogIntent).setup().get();
        assertEquals("Faster keys", ((TextView) dialog.findViewById(R.id.update_msg_Tv)).getText().toString());
        dialog.findViewById(R.id.ButtonOk).performClick();
        assertTrue(dialog.isFinishing());
        // OK first starts another UpdateService run and then the download, in this order; each
        // runStartedService asserts which service comes next.
        runStartedService(UpdateService.class);
        runStartedService(DownloadService.class);
        assertTrue(new File(app.getFilesDir(), "calc1.0.1.apk").isFile());
    }

    @Test
    public void newServerAddressIsSavedOnlyWhenItConfirmsItself() throws Exception {
        // Named on a server with another certificate: refused, the stored address stays.
        File otherKey = new File(tmp.getRoot(), "other.p12");
        // keytool creates a fresh RSA key and a self-signed certificate for CN=localhost, valid
        // for 2 days, which the TLS context from setUp does not trust.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "other", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-keystore", otherKey.getPath(), "-storetype", "PKCS12", "-storepass", "calculator")
                .redirectErrorStream(true).start();
        // Exit code 0 is required; because the error stream is merged into the output, a failing
        // keytool would show only through this code.
        assertEquals(0, keytool.waitFor());
        StubHttpsServer other = StubHttpsServer.start(0, www, otherKey);
        String otherAddress = "https://localhost:" + other.getPort() + "/v2/update.json";
        try {
            serve("v2/update.json", otherAddress, "1.0.0", 0, 24, true, "");
            serve("update.json", otherAddress, "1.0.0", 0, 24, true, "");
            // The trusted update.json only names the untrusted server, and its own version 1.0.0
            // is not newer, hence false. ID1 stays at the old address because the named server
            // could not be reached to confirm itself.
            assertFalse(check());
            assertEquals(base + "update.json", ConfigStore.ConfigHolder.INSTANCE.loadValues(app).get("ID1"));

            // The stored address itself on the other certificate: no answer at all.
            Map<String, String> config = ConfigStore.ConfigHolder.INSTANCE.loadValues(app);
            config.put("ID1", otherAddress);
            ConfigStore.ConfigHolder.INSTANCE.saveValues(config);
            // With ID1 itself on the untrusted certificate the connection fails before any answer,
            // so no updateBit is broadcast and check returns null.
            assertNull(check());
            // The trusted server by an address its certificate does not name: no answer either.
            config.put("ID1", "https://127.0.0.1:" + server.getPort() + "/update.json");
            ConfigStore.ConfigHolder.INSTANCE.saveValues(config);
            serve("1.0.1", 0, 24, true);
            assertNull(check());
            // The default address is restored before the other server closes, so the checks below
            // start from the setUp state.
            config.put("ID1", base + "update.json");
            ConfigStore.ConfigHolder.INSTANCE.saveValues(config);
        } finally {
            other.close();
        }

        // Named on the trusted server and confirmed by its own answer: saved, and asked next time.
        String v2 = base + "v2/update.json";
        serve("v2/update.json", v2, "1.0.1", 0, 24, true, "from v2");
        serve("update.json", v2, "1.0.0", 0, 24, true, "");
        // The first check still answers from update.json (1.0.0), hence false, but stores v2
        // because v2's own answer names v2.
        assertFalse(check());
        assertEquals(v2, ConfigStore.ConfigHolder.INSTANCE.loadValues(app).get("ID1"));
        // With update.json gone, true can only come from asking v2, whose 1.0.1 is newer; its log
        // "from v2" is then stored under log.
        new File(www, "update.json").delete();
        assertTrue(check());
        assertEquals("from v2", ConfigStore.ConfigHolder.INSTANCE.loadValues(app).get("log"));
    }

    @Test
    public void hourWindowAppliesUnlessTheCheckIsManual() throws Exception {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The window [h, h + 1) contains the current hour; at h = 23 the end is 24.
        serve("1.0.1", h, h + 1, true);
        assertTrue("inside [start, end)", check());
        // Both ends are taken mod 24, e.g. h = 23 gives 0 to 1, which leaves the current hour
        // outside.
        serve("1.0.1", (h + 1) % 24, (h + 2) % 24, true);
        assertFalse("outside the window", check());
        // For h ≥ 12 the window runs from h through midnight to 1, e.g. 15 to 1; for h < 12 it
        // starts at 20 and ends at h.
        serve("1.0.1", h >= 12 ? h : 20, h >= 12 ? 1 : h, true);
        assertTrue("window across midnight", check());
        // An end hour of 25 fails for every current hour.
        serve("1.0.1", 0, 25, true);
        assertFalse("hours beyond 24", check());
        // The same window that failed at 496 passes once manualUpdate is set.
        CalcSettings.manualUpdate = true;
        serve("1.0.1", (h + 1) % 24, (h + 2) % 24, true);
        assertTrue("a manual check ignores the window", check());
    }

    @Test
    public void versionRules() throws Exception {
        serve("1.0.1", 0, 24, true);
        assertTrue("newer", check());
        // Going by these results, the app's own version is 1.0.0, so an equal version gives false.
        serve("1.0.0", 0, 24, true);
        assertFalse("same as the app's", check());
        serve("2.0.0", 0, 24, false);
        assertFalse("newer but update=false", check());
        // "2.0" against 1.0.0: the first parts 2 and 1 decide, so the different number of parts
        // does not matter.
        serve("2.0", 0, 24, true);
        assertTrue("compared part by part", check());
    }
}
