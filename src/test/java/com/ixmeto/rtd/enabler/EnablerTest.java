/*
 * Robolectric tests that drive the enabler through its public entry points: configuration from the
 * manifest and from text, the device key alias, TransactionController requests against a local
 * TicketingServer, card detection by tag intent and by reader mode, and products read back after
 * each change. One Recorder implements all three callback interfaces and puts everything it
 * receives on the results queue, and next() pumps the main looper until an item arrives. serve()
 * must run before any controller call so requests reach this test's server. present() registers
 * for card events before it dispatches the tag. The server is stopped after each test.
 */
package com.ixmeto.rtd.enabler;

import static com.ixmeto.rtd.enabler.testcard.ItsoImage.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.testcard.ShadowStandInIsoDep;
import com.ixmeto.rtd.enabler.testcard.StandInCard;
import com.ixmeto.rtd.enabler.testserver.TicketingServer;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type2;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type22;
import com.ixmeto.rtd.enabler.types.request.AddSTRRequest;
import com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeductSTRRequest;
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeleteProductRequest;
import com.ixmeto.rtd.enabler.types.request.LoadProductRequest;
import com.ixmeto.rtd.enabler.types.request.UpdatePassExpiryDateRequest;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;
import com.virgintrains.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.X509KeyManager;

/**
 * IsoDep is shadowed so that tags built by StandInCard answer card commands from their in-memory
 * image, and the key chain shadow returns whatever its static alias, key and chain fields hold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowStandInIsoDep.class, ShadowDeviceKeyChain.class })
public class EnablerTest {

    // The card number the server is built with and that valid requests name; a request for "999"
    // is denied as an invalid ISRN.
    private static final String ISRN = "633597123400000427";
    // Base64 of a PKCS#8 private key, decoded with an EC KeyFactory in aliasReachesTheDeviceKey.
    private static final String KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgdazT/o8uwTZHbWqIkYIJxgOgIjblRJ6OLoP/9seF25qh"
            + "RANCAATdnZ7xJxbk1MfnpCXIHEmhQxrsdSByz7TdhRtoUHSgzt3kPPD3GknAU4vcUdMhyQgMxkMLHTp9a8meWLju/gfr";
    // Base64 of a DER X.509 certificate, parsed into the one-element chain the key chain shadow
    // returns.
    private static final String CERT = "MIIBejCCASGgAwIBAgIUbLajdTdwoBQ2sxVD5W3CfJ+lcBMwCgYIKoZIzj0EAwIwEjEQMA4GA1UEAwwHaGFuZHNldDAg"
            + "Fw0yNjEyMTIxNjI2MjVaGA8yMTI2MTExODE2MjYyNVowEjEQMA4GA1UEAwwHaGFuZHNldDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABN2dnvEnFuTUx+ek"
            + "JcgcSaFDGux1IHLPtN2FG2hQdKDO3eQ88PcaScBTi9xR0yHJCAzGQwsdOn1ryZ5YuO7+B+ujUzBRMB0GA1UdDgQWBBS9qXoX8+GpxkUP7zKuYKXA0jp9TjAf"
            + "BgNVHSMEGDAWgBS9qXoX8+GpxkUP7zKuYKXA0jp9TjAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0cAMEQCIDV9FBhaPijrsN487RofmXFdFktSXlzq"
            + "gwbFRO9PneHjAiAaq89mXopwa4XgE0fIIeJuG9KDCLSXSUMeicePPqpmPA==";

    private final Application app = RuntimeEnvironment.getApplication();
    // Unbounded and thread-safe, so callbacks on any thread can add to it while next() polls.
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
    // Set only by serve(), so tests that never call it leave it null; stopServer checks for that.
    private TicketingServer server;

    /** Hands each outcome, response, product list and card event to the results queue. */
    private final class Recorder implements ITransactionControllerCallback, IDetectCardCallback, IITSOFrameworkCallback {
        public void onComplete(Outcome outcome) { results.add(outcome); }
        public void onQueryComplete(ResponseMessage response) { results.add(response); }
        /**
         * Card events are queued as "detected <reader id>" strings so tests can compare them with
         * literal reader names, and nextCode skips past them.
         */
        public void onCardDetected(CardInformation info) { results.add("detected " + info.getReaderId()); }
        public void onCardRemoved(CardInformation info) { results.add("removed " + info.getReaderId()); }
        /**
         * Queued as a bare Code, not an Outcome, so nextCode would skip it; the reader-mode test
         * reads it with next() instead.
         */
        public void onCardDetectionError(Outcome.Code code) { results.add(code); }
        public void onProductsRetrieved(List<Product> products) { results.add(products); }
        public void onError(Outcome outcome) { results.add(outcome); }
    }

    // The same instance is passed as every kind of callback, so all results land in one queue in
    // arrival order.
    private final Recorder recorder = new Recorder();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Waits for the next result, running the main looper that the proxied callbacks post to. */
    private Object next() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, before the test fails. Idling the main
        // looper first runs any callbacks posted to it, which would otherwise never reach the
        // queue.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result");
    }

    /** The next outcome's code, past card events. */
    private Outcome.Code nextCode() throws InterruptedException {
        Object result = next();
        // Recurses past anything that is not an Outcome (strings, lists, bare codes) and fails
        // through next() once nothing more arrives.
        return result instanceof Outcome ? ((Outcome) result).getCode() : nextCode();
    }

    /** Starts the server stand-in and points the enabler at it. */
    private void serve(String password) throws Exception {
        // The server checks the username and password it is given here, so serve("wrong") makes
        // the next request fail with ERROR_RTD_SERVER.
        server = new TicketingServer("enabler", "enabler-secret", ISRN);
        // Product ids mapped to IPE type numbers: "Anytime" loads a Type22 and "Purse" a Type2,
        // which is what the tests later read back.
        server.products.put("Anytime", 22);
        server.products.put("Purse", 2);
        Map<String, String> config = new HashMap<>();
        config.put("REQUEST_URL", server.url() + "request");
        config.put("DOWNLOAD_INTERFACE_URL", server.url() + "download");
        config.put("USERNAME", "enabler");
        config.put("PASSWORD", password);
        config.put("DEVICE_ID", "handset1");
        config.put("ORIGINATOR", "RailTicketsApp");
        // Replaces the ConfigManager the controller uses, so the request and download URLs point
        // at this server. Calling serve again mid-test switches to the new server and password.
        AndroidConfigManager.initialise(app, config, false);
    }

    /** Presents a card to the reader as Android's tag dispatch does. */
    private StandInCard present() throws Exception {
        StandInCard card = CardReadingTest.image(96, 32, 8, false).cmd2(7);
        // Registered before the intent is handled, so the detection that follows is reported to
        // the recorder.
        ITSOFramework.getInstance().detectCard(recorder, false);
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, card.tag());
        // This name becomes the reader id, which is why the detection event reads "detected nfc".
        intent.putExtra(NfcDetector.READER_NAME_KEY, "nfc");
        NfcDetector.handleTagIntent(intent);
        // Waiting for detection here means the controller calls that follow already have a card
        // present.
        assertEquals("detected nfc", next());
        return card;
    }

    @Test
    public void startsFromTheManifestMapAndText() {
        // Robolectric builds the application class named in the manifest, and its startup produces
        // the configuration checked below.
        assertTrue(app instanceof MainApplication);
        ConfigManager config = ConfigManager.getInstance();
        assertEquals("http://127.0.0.1:8080/rtd/request", config.getRequestURL().toString());
        assertEquals("VT-handset1", config.getDeviceId());
        assertEquals("Android", config.getPlatform());

        // Text configuration, one KEY=VALUE per line. With TEST_MODE=true, TEST_REQUEST_URL (port
        // 2) wins over REQUEST_URL (port 1). With a DEVICE_ID_PREFIX and no DEVICE_ID, the id is
        // the prefix followed by Build.SERIAL.
        AndroidConfigManager.initialise(app, "DEVICE_ID_PREFIX=X-\nREQUEST_URL=http://127.0.0.1:1/a\n"
                + "TEST_REQUEST_URL=http://127.0.0.1:2/b\nTEST_MODE=true\n");
        // Initialising again builds a new singleton, so a reference taken earlier still sees the
        // old settings.
        assertNotSame(config, ConfigManager.getInstance());
        assertEquals("http://127.0.0.1:2/b", ConfigManager.getInstance().getRequestURL().toString());
        assertEquals("X-" + Build.SERIAL, ConfigManager.getInstance().getDeviceId());
    }

    @Test
    public void aliasReachesTheDeviceKey() throws Exception {
        // The shadow hands these exact objects back for the alias, so the assertSame checks below
        // prove the key manager passes them through uncopied.
        ShadowDeviceKeyChain.alias = "handset";
        ShadowDeviceKeyChain.key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY)));
        ShadowDeviceKeyChain.chain = new X509Certificate[] { (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERT))) };
        AndroidConfigManager config = (AndroidConfigManager) ConfigManager.getInstance();
        X509KeyManager keyManager = config.getKeyManager("handset");
        assertSame(ShadowDeviceKeyChain.key, keyManager.getPrivateKey("handset"));
        assertSame(ShadowDeviceKeyChain.chain, keyManager.getCertificateChain("handset"));
        // Socket factories are compared by identity: alias() must rebuild the HTTP client's TLS
        // setup for the new key.
        Object before = config.getHttpClient().sslSocketFactory();
        config.alias("handset");
        assertNotSame(before, config.getHttpClient().sslSocketFactory());
        // An alias the key chain does not know makes getKeyManager throw CertificateException.
        try {
            config.getKeyManager("other");
            fail();
        } catch (java.security.cert.CertificateException expected) {
        }
    }

    @Test
    public void loadCompletesThenQueryCancelAndPendingAnswerFromTheRecords() throws Exception {
        serve("enabler-secret");
        present();
        ITransactionController controller = TransactionController.getInstance();
        LoadProductRequest load = new LoadProductRequest(ISRN, CardType.ITSO, "Anytime");
        // An explicit request id lets the test look up the server's record and later query and
        // cancel it.
        load.setRequestId("R1");
        controller.loadProduct(load, DownloadMode.DOWNLOAD_SPECIFIC, recorder);
        // The controller runs one operation at a time: a second call while the load is still
        // running throws at once, and the load still finishes with SUCCESS.
        try {
            controller.performPendingRequests(recorder);
            fail("second operation while one runs");
        } catch (IllegalStateException expected) {
        }
        assertEquals(Outcome.Code.SUCCESS, nextCode());
        assertEquals("COMPLETE", server.records.get("R1").state);
        // "Anytime" maps to type 22, so the first product on the card after the load is a Type22.
        ITSOFramework.getInstance().getProducts(recorder);
        assertTrue(((List<?>) next()).get(0) instanceof Type22);

        // A status query reports through onQueryComplete, so its result is a ResponseMessage, not
        // an Outcome.
        controller.queryStatus("R1", QueryMode.REQUEST, recorder);
        ResponseMessage status = (ResponseMessage) next();
        assertEquals(ResponseMessage.RequestOutcome.COMPLETE, status.getStatusResponses().get(0).getOutcome());
        // A request the server already marks COMPLETE cannot be cancelled.
        controller.cancelRequest("R1", recorder);
        assertEquals(Outcome.Code.DENIED_ALREADY_CARRIED_OUT, nextCode());
        // With R1 done, nothing is left pending for this ISRN, so there is no transaction to
        // perform.
        controller.performPendingRequests(ISRN, CardType.ITSO, recorder);
        assertEquals(Outcome.Code.ERROR_RTD_NO_TRANSACTION, nextCode());
    }

    @Test
    public void deniedRequestsFailedValidationAndWrongCredentials() throws Exception {
        serve("enabler-secret");
        ITransactionController controller = TransactionController.getInstance();
        // A null ISRN fails validation before any card or server check; no card is presented in
        // this test.
        controller.loadProduct(new LoadProductRequest(null, CardType.ITSO, "Anytime"), DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.DENIED_PARAMETER_VALIDATION, nextCode());
        controller.deleteProduct(new DeleteProductRequest("999", CardType.ITSO, "ISAM9", "42"), DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.DENIED_ISRN_INVALID, nextCode());
        controller.cancelRequest("R9", recorder);
        assertEquals(Outcome.Code.DENIED_REQUEST_ID_INVALID, nextCode());

        DeleteProductRequest delete = new DeleteProductRequest(ISRN, CardType.ITSO, "ISAM9", "42");
        delete.setRequestId("R2");
        // A valid request with no card present reports ERROR_CM_NOT_PRESENT, but the server keeps
        // R2. That is why repeating the id is a duplicate, the first cancel succeeds and the
        // second finds it already carried out.
        controller.deleteProduct(delete, DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, nextCode());
        controller.deleteProduct(delete, DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.DENIED_DUPLICATE_REQUEST_ID, nextCode());
        controller.cancelRequest("R2", recorder);
        assertEquals(Outcome.Code.SUCCESS, nextCode());
        controller.cancelRequest("R2", recorder);
        assertEquals(Outcome.Code.DENIED_ALREADY_CARRIED_OUT, nextCode());

        // A fresh server and configuration with a wrong password: the cancel is refused by the
        // server and reported as ERROR_RTD_SERVER.
        serve("wrong");
        TransactionController.getInstance().cancelRequest("R2", recorder);
        assertEquals(Outcome.Code.ERROR_RTD_SERVER, nextCode());
    }

    @Test
    public void cardRemovedMidSession() throws Exception {
        serve("enabler-secret");
        StandInCard card = present();
        LoadProductRequest load = new LoadProductRequest(ISRN, CardType.ITSO, "Anytime");
        // The card is detected first and then taken away, so the load finds it missing only when
        // it tries to use it.
        card.remove();
        TransactionController.getInstance().loadProduct(load, DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, nextCode());
        // The request was created on the server but never carried out, so its single record stays
        // PENDING.
        assertEquals("PENDING", server.records.values().iterator().next().state);
    }

    @Test
    public void readerModeDetectsRemovesAndRejectsTags() throws Exception {
        // Declaring the NFC feature gives the app a default adapter, and setting up an activity
        // puts that adapter into reader mode, as the next assertion checks.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        Robolectric.buildActivity(Activity.class).setup();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(app));
        assertTrue(adapter.isInReaderMode());
        ITSOFramework.getInstance().detectCard(recorder, false);
        // Tags from reader mode are reported under the reader id "AndroidExternalReader".
        adapter.dispatchTagDiscovered(CardReadingTest.image(96, 32, 8, false).cmd2(7).tag());
        assertEquals("detected AndroidExternalReader", next());
        // A second tag that offers only NFC-A and echoes every command: the card from the first
        // tag is reported removed, then the new tag is rejected as unsupported.
        adapter.dispatchTagDiscovered(new StandInCard(new byte[0]) {
            protected byte[] answer(byte[] command) {
                return command;
            }

            public android.nfc.Tag tag() {
                return tag(new byte[] { 1, 2, 3, 4 }, new int[] { android.nfc.tech.TagTechnology.NFC_A }, new Bundle[] { nfcA(0, 4) });
            }
        }.tag());
        assertEquals("removed AndroidExternalReader", next());
        assertEquals(Outcome.Code.ERROR_CM_UNSUPPORTED, next());
    }

    /** Searches the current card's products of this server's owner, of the given types. */
    @SuppressWarnings("unchecked")
    private <T extends Product> T product(Class<T> type) throws InterruptedException {
        // Returns the first product of the requested class, or null if none matches; the last test
        // relies on null to show the purse was deleted.
        ITSOFramework.getInstance().searchProducts(recorder, new int[] { 2, 22 }, new int[] { 0 }, new int[] { 4321 });
        for (Product product : (List<Product>) next()) {
            if (type.isInstance(product)) {
                return (T) product;
            }
        }
        return null;
    }

    @Test
    public void eachChangeShowsWhenTheCardIsReadAgain() throws Exception {
        serve("enabler-secret");
        ITransactionController controller = TransactionController.getInstance();
        // Loaded before any card is present, so the outcome is ERROR_CM_NOT_PRESENT and the load
        // waits on the server with its Adults parameter.
        controller.loadProduct(new LoadProductRequest(ISRN, CardType.ITSO, "Anytime").addParam("Adults", 2), DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, nextCode());
        // DOWNLOAD_CM mode queries by ISRN and lists the pending load, whose product id is
        // checked.
        controller.queryStatus(ISRN, QueryMode.DOWNLOAD_CM, recorder);
        assertEquals("Anytime", ((ResponseMessage) next()).getPendingRequests().getLoadProductResponse().getProductId());
        present();
        // Once the card is presented, the pending load is carried out from the server's records.
        controller.performPendingRequests(ISRN, CardType.ITSO, recorder);
        assertEquals(Outcome.Code.SUCCESS, nextCode());
        controller.loadProduct(new LoadProductRequest(ISRN, CardType.ITSO, "Purse"), DownloadMode.DOWNLOAD_SPECIFIC, recorder);
        assertEquals(Outcome.Code.SUCCESS, nextCode());
        controller.addStrValue(new AddSTRRequest(ISRN, CardType.ITSO, "Purse", 500), DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.SUCCESS, nextCode());
        controller.deductStrValue(new DeductSTRRequest(ISRN, CardType.ITSO, "Purse", 200), DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.SUCCESS, nextCode());
        // The purse was topped up by 500 and then had 200 deducted, so its newest value record
        // holds 300.
        Type2 purse = product(Type2.class);
        assertEquals(300, purse.getNewestVR_2().getValue());
        Type22 pass = product(Type22.class);
        assertEquals(2, pass.getNumAdults());

        // The ISAM sequence number identifies the pass in the stored-use and expiry requests; the
        // delete uses the purse's own number instead.
        String seq = pass.getIPEInstanceID().getISAMSeqNum();
        controller.addStoredUse(new AddStoredUseRequest(ISRN, CardType.ITSO, seq, "Anytime", 10), DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.SUCCESS, nextCode());
        controller.deductStoredUse(new DeductStoredUseRequest(ISRN, CardType.ITSO, seq, "Anytime", 1), DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.SUCCESS, nextCode());
        controller.updatePassExpiryDate(new UpdatePassExpiryDateRequest(ISRN, CardType.ITSO, TicketingServer.ISAM, seq,
                new GregorianCalendar(2030, Calendar.JUNE, 1)), DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.SUCCESS, nextCode());
        controller.deleteProduct(new DeleteProductRequest(ISRN, CardType.ITSO, TicketingServer.ISAM,
                purse.getIPEInstanceID().getISAMSeqNum()), DownloadMode.DOWNLOAD_ANY, recorder);
        assertEquals(Outcome.Code.SUCCESS, nextCode());

        // A fresh read of the card: 10 stored uses added and 1 deducted leave 9 passes, and the
        // new expiry date is on the directory entry.
        ITSOFramework.getInstance().getProducts(recorder);
        List<?> products = (List<?>) next();
        assertEquals(2, products.size());
        pass = (Type22) products.get(0);
        assertEquals(9, pass.getNewestVRType22().getNumRemainingPasses());
        assertEquals(new GregorianCalendar(2030, Calendar.JUNE, 1).getTime(), pass.getIPEDirEntry().getExpiryDate().getTime());
        // The deleted purse no longer turns up in a search by type.
        assertEquals(null, product(Type2.class));
    }
}
