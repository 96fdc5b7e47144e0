/*
 * Checks the lower-level helpers the screens rest on, one rule per test under Robolectric:
 * password and phone-number rules, the contact and signature caches, the send-code countdown, QR
 * generation, signature image sizing, the file downloader and the update prompt. Each test calls
 * the real class and asserts what it returns or what appears, with Robolectric's main looper,
 * toasts and dialogs standing in for the device. The caches come from getInstance, so tests that
 * fill them also empty them at the end. The downloader test runs a loopback HTTP server, and the
 * updater test resets the static DownloadState.downloadId before and after.
 */
package com.cysatec.kinggrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.cysatec.kinggrid.db.dao.SignatureDao;
import com.cysatec.kinggrid.download.DownloadListener;
import com.cysatec.kinggrid.download.DownloadRequest;
import com.cysatec.kinggrid.download.FileDownloader;
import com.cysatec.kinggrid.camera.QrCodeGenerator;
import com.cysatec.kinggrid.entity.ContactUserBean;
import com.cysatec.kinggrid.entity.SignatureBean;
import com.cysatec.kinggrid.entity.UserBean;
import com.cysatec.kinggrid.updataAppUtils.util.AppUpdater;
import com.cysatec.kinggrid.updataAppUtils.util.DownloadState;
import com.cysatec.kinggrid.user.ContactUserCacheManager;
import com.cysatec.kinggrid.user.SignatureCacheManager;
import com.cysatec.kinggrid.utils.AppPaths;
import com.cysatec.kinggrid.utils.BitmapUtils;
import com.cysatec.kinggrid.utils.CountDownHelper;
import com.cysatec.kinggrid.utils.PhoneUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * Rules of the layer below the screens that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void passwordMustBe6To16LettersAndDigitsMixed() {
        // Both bounds are inclusive: 6 and 16 characters pass while 4 and 17 fail. A letter and a
        // digit must both appear, and a space or a symbol fails even when the length and mix are
        // right.
        assertTrue(StringUtils.pswLegal("abc123"));
        assertTrue(StringUtils.pswLegal("A1b2C3d4E5f6G7h8"));
        assertFalse(StringUtils.pswLegal("abcdef"));
        assertFalse(StringUtils.pswLegal("123456"));
        assertFalse(StringUtils.pswLegal("ab12"));
        assertFalse(StringUtils.pswLegal("A1b2C3d4E5f6G7h8i"));
        assertFalse(StringUtils.pswLegal("abc 123"));
        assertFalse(StringUtils.pswLegal("abc12!"));
        // isEmpty counts null and the empty string as empty but not a lone space, so it does no
        // trimming.
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty(" "));
    }

    @Test
    public void contactNumbersAreTrimmedToElevenDigits() {
        // Separators, brackets and a leading 86 country code, with or without the plus sign, are
        // all stripped to leave eleven digits. A landline with its area code in brackets also
        // comes out as eleven digits.
        assertEquals("13800138000", PhoneUtils.trimTelNum("+86 138-0013-8000"));
        assertEquals("13800138000", PhoneUtils.trimTelNum("138 0013 8000"));
        assertEquals("13800138000", PhoneUtils.trimTelNum("8613800138000"));
        assertEquals("01012345678", PhoneUtils.trimTelNum("(010) 1234-5678"));
    }

    @Test
    public void contactCacheKeepsTheServerListAndDeletesByPhone() {
        ContactUserCacheManager cache = ContactUserCacheManager.getInstance();
        // The cache must start empty for the order assertions below to hold.
        assertTrue(cache.queryAll().isEmpty());

        cache.insertUsers(Arrays.asList(contact(1, "张三", "13800000001"), contact(2, "李四", "13800000002")));
        cache.insertUser(contact(3, "王五", "13800000003"));
        // A batch insert followed by a single insert keeps insertion order, as the phone list
        // shows.
        assertEquals(Arrays.asList("13800000001", "13800000002", "13800000003"), phones(cache.queryAll()));

        // deleteUser returns the number of rows removed, one here since only one contact has that
        // phone, and the rest keep their order.
        assertEquals(1, cache.deleteUser("13800000002"));
        assertEquals(Arrays.asList("13800000001", "13800000003"), phones(cache.queryAll()));

        // Clearing at the end leaves the shared instance empty for any later test.
        cache.deleteAllUser();
        assertTrue(cache.queryAll().isEmpty());
    }

    @Test
    public void deletedUserBeanRemovesTheListedContactWithItsPhone() {
        // The list is copied into an ArrayList because a list from Arrays.asList does not support
        // remove.
        List<ContactUserBean> contacts = new ArrayList<>(Arrays.asList(contact(1, "张三", "13800000001"), contact(2, "李四", "13800000002")));
        UserBean deleted = new UserBean();
        deleted.setId(2);
        deleted.setPhone("13800000002");

        // List.remove relies on equals: a UserBean with the same id and phone counts as equal to
        // the listed ContactUserBean, so it is removed. A UserBean with an unknown phone matches
        // nothing, and remove returns false.
        assertTrue(contacts.remove(deleted));
        assertEquals(Arrays.asList("13800000001"), phones(contacts));
        UserBean other = new UserBean();
        other.setPhone("13900000000");
        assertFalse(contacts.remove(other));
    }

    @Test
    public void signatureCacheUpdatesDefaultAndDeletesById() {
        SignatureCacheManager cache = SignatureCacheManager.getInstance();
        SignatureBean first = signature("s1", "N");
        // Both signatures start as not default, and only the first is then flipped to Y.
        cache.insertSignatures(Arrays.asList(first, signature("s2", "N")));

        first.setIsDefault("Y");
        // updateSignature returns the rows changed, one for a stored id, and -1 for a null bean
        // instead of throwing.
        assertEquals(1, cache.updateSignature(first));
        // MySignatureActivity passes null when the server names no known signature.
        assertEquals(-1, cache.updateSignature(null));
        assertEquals(1, cache.deleteSignatureById("s2"));

        // Reading through SignatureDao rather than the cache confirms that the update and the
        // deletion reached the stored table.
        List<SignatureBean> stored = new SignatureDao(XQApplication.getAppContext()).queryAll();
        assertEquals(1, stored.size());
        assertEquals("s1", stored.get(0).getSignatureId());
        assertEquals("Y", stored.get(0).getIsDefault());
        // Only s1 is left, so one row is deleted; this also empties the table for other tests.
        assertEquals(1, cache.deleteAllSignature());
    }

    @Test
    public void countDownBlocksTheSendButtonForItsTimeAndResets() {
        TextView sendCode = new TextView(XQApplication.getAppContext());
        sendCode.setText("获取验证码");
        // The countdown runs for 60 000 ms. Halfway through, at 30 s, the view is disabled and its
        // text ends with the remaining-seconds suffix.
        CountDownHelper countDown = new CountDownHelper(sendCode).setCountDownMillis(60000L)
                .setCountDownColor(android.R.color.black, android.R.color.black).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(sendCode.isEnabled());
        assertTrue(sendCode.getText().toString().endsWith("秒后重发"));

        // Another 31 s brings the total to 61 s, past the 60 s limit, so the finish step has
        // restored the original label and enabled the view again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(sendCode.isEnabled());
        assertEquals("获取验证码", sendCode.getText().toString());

        // Calling reset right after a fresh start must restore the label and the enabled state at
        // once, with no looper time passing.
        countDown.start();
        countDown.reset();
        assertTrue(sendCode.isEnabled());
        assertEquals("获取验证码", sendCode.getText().toString());
    }

    @Test
    public void generatedQrCodeReadsBackItsText() throws Exception {
        String text = "https://www.signing.example//share?contact_id=13800000001&contact_name=张三";
        // The bitmap is read back with ZXing's own reader. Its ARGB pixels become a luminance
        // source, HybridBinarizer thresholds them, and the decoded text must equal the input,
        // including the non-ASCII name.
        Bitmap bitmap = QrCodeGenerator.createBitmap(text, 230, 230);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(text, new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void signatureImagesAreMeasuredAndFittedToFiveCentimetres() throws Exception {
        File file = new File(AppPaths.getDirPhotoPath(), "sign.png");
        // A blank 1200 by 600 PNG is written into the app's photo folder so BitmapUtils reads it
        // from a real path.
        ImageIO.write(new BufferedImage(1200, 600, BufferedImage.TYPE_INT_ARGB), "png", file);
        String path = file.getPath();
        // 300 dpi: 1200 px is 10.16 cm.
        assertEquals(10.16f, BitmapUtils.getBitmapWidth(path), 0.01f);
        // At the same density, 600 px is 5.08 cm.
        assertEquals(5.08f, BitmapUtils.getBitmapHeigh(path), 0.01f);
        // fitBitmap scales the width to 5 cm and keeps the 2:1 ratio. At 300 dpi, 5 cm is about
        // 590.55 px, asserted as 591, and the height comes to 295.
        Bitmap fitted = BitmapUtils.fitBitmap(BitmapUtils.getBitmapFromPath(path));
        assertEquals(591, fitted.getWidth());
        assertEquals(295, fitted.getHeight());
        // The handled sizes measure the fitted image, 5 by 2.5 cm, not the 10.16 by 5.08 cm
        // source.
        assertEquals(5.0f, BitmapUtils.getHandleBitmapWidth(path), 0.001f);
        assertEquals(2.5f, BitmapUtils.getHandleBitmapHeigh(path), 0.001f);
    }

    @Test
    public void downloaderPostsWithHeadersAndSavesOrFails() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        // Port 0 lets the system pick a free loopback port. The handler records the method and
        // both header values so the test can check what the downloader sent.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file.pdf", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("ts_s_")
                    + " " + exchange.getRequestHeaders().getFirst("ts_client_type"));
            byte[] body = "%PDF-1.4".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing.pdf", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Each download gets its own numbered folder under the app's file path.
            File dir = new File(AppPaths.getDirFilePath(), "42");

            String[] result = download(base + "/file.pdf", dir);
            // The request went out as POST and carried both headers that download added.
            assertEquals("POST token-1 android", seen.get());
            assertEquals("success", result[0]);
            assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(dir, "test.pdf").toPath()), StandardCharsets.UTF_8));

            // A 404 must end in onFailure, and the folder meant for that file must not be left
            // behind.
            assertEquals("failure", download(base + "/missing.pdf", new File(AppPaths.getDirFilePath(), "43"))[0]);
            assertFalse(new File(AppPaths.getDirFilePath(), "43").exists());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void updaterOffersOnlyANewerVersionAndDownloadsOnConfirm() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        // downloadId is static, and -1 means no download has started, so it is reset before and
        // after to keep tests independent.
        DownloadState.downloadId = -1L;

        // With the installed version code and isAboutSign true, the updater only toasts that the
        // app is up to date and shows no dialog.
        updater(activity, versionCode, true).update();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // A code one higher shows the update dialog. Tapping its confirm button closes the dialog
        // and starts a download, which sets downloadId.
        updater(activity, versionCode + 1, false).update();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_dialog_sure).performClick();
        assertFalse(dialog.isShowing());
        assertNotEquals(-1L, DownloadState.downloadId);
        DownloadState.downloadId = -1L;
    }

    /**
     * Builds an updater with fixed ids and a loopback apk path. Only the server version code and
     * the about-sign flag differ between the two cases.
     */
    private static AppUpdater updater(Activity activity, int serverVersionCode, boolean aboutSign) {
        return AppUpdater.from(activity).checkBy(1002).serverVersionName("9.9").serverVersionCode(serverVersionCode)
                .downloadBy(1003).apkPath("http://127.0.0.1:18080/app.apk").updateInfo("修复问题")
                .isForce(false).isAboutSign(aboutSign);
    }

    private static String[] download(String url, File dir) throws InterruptedException {
        // A one-element array lets the anonymous listener hand its result back to this method.
        final String[] result = new String[1];
        // The latch turns the asynchronous download into a blocking call. The ten-second await
        // fails the test rather than hanging it if no callback comes.
        final CountDownLatch done = new CountDownLatch(1);
        DownloadRequest request = new DownloadRequest();
        request.setPost(true);
        request.addHeader("ts_s_", "token-1");
        request.addHeader("ts_client_type", "android");
        request.url = url;
        FileDownloader.instance().donwloadFile(dir.getPath(), request, "test.pdf", new DownloadListener() {
            @Override
            public void onProgress(long totalByteCount, long sumByteCount, boolean done) {
            }

            @Override
            public void onSuccess(File file) {
                result[0] = "success";
                done.countDown();
            }

            @Override
            public void onFailure() {
                result[0] = "failure";
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    /**
     * Builds a contact with only its id, name and phone set.
     */
    private static ContactUserBean contact(int id, String name, String phone) {
        ContactUserBean bean = new ContactUserBean();
        bean.setId(id);
        bean.setName(name);
        bean.setPhone(phone);
        return bean;
    }

    /**
     * Maps contacts to their phones in list order, so equality checks cover both content and
     * order.
     */
    private static List<String> phones(List<ContactUserBean> contacts) {
        List<String> phones = new ArrayList<>();
        for (ContactUserBean contact : contacts) {
            phones.add(contact.getPhone());
        }
        return phones;
    }

    /**
     * Each signature's name is built from its id.
     */
    private static SignatureBean signature(String id, String isDefault) {
        SignatureBean bean = new SignatureBean();
        bean.setSignatureId(id);
        bean.setSignatureName("name-" + id);
        bean.setIsDefault(isDefault);
        return bean;
    }
}
