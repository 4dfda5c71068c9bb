/*
 * Checks the rules of shared utility classes under Robolectric. It covers where GlobalConstant
 * puts the app's directories, how icloudutil.FileUtils saves licences and text, the path and
 * file-name checks in both FileUtils classes and in CheckFileUtils, and how LanguageUtils switches
 * and saves the language through SPUtils. It also checks how JsonUtil handles bad input and how
 * Base64Helper encodes. Files go into the shared app directory under names made unique with
 * System.nanoTime, or into a TemporaryFolder. A test that changes the default Locale has it
 * restored after it runs.
 */
package com.huawei.idcservice.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.res.Resources;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.Base64Helper;
import com.huawei.idcservice.ui.base.MyApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Rules of the shared core classes: storage paths and file names, language switching, JSON,
 * Base64 and the file path checks.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * JUnit makes a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so this holds the default Locale from before that
     * test.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Needed because following the system language changes Locale.getDefault, which a later
        // test would otherwise see.
        Locale.setDefault(defaultLocale);
    }

    // ---------------------------------------------------------------- paths and file names

    @Test
    public void directoriesLieUnderTheAppDataPath() {
        // GlobalConstant is read once per class loader, so it keeps the path of the first
        // application the sandbox made; each test gets a fresh application directory.
        String root = GlobalConstant.appRootDir;
        assertTrue(root, root.endsWith(File.separator + "iDCService"));
        assertTrue(MyApplication.getInstance().getAppDataPath().endsWith(File.separator + "iDCService"));
        // Every directory is the root plus File.separator plus a fixed name, for example root/08
        // fault data/UPS5000 for the UPS fault data; the battery path also keeps a trailing
        // separator.
        assertEquals(root + File.separator + "idc-ia", GlobalConstant.sdtrpLicenseDir);
        assertEquals(root + File.separator + "database", GlobalConstant.dbDir);
        assertEquals(root + File.separator + "08 fault data" + File.separator + "UPS5000",
                GlobalConstant.upsFaultDataDir);
        assertEquals(root + File.separator + "projects_config" + File.separator + "projects_config.json",
                GlobalConstant.LOCAL_PROJECTS_CONFIG_PATH);
        assertEquals(root + File.separator + "battery" + File.separator, GlobalConstant.batteryAppDir);
    }

    @Test
    public void savedLicenceIsFoundByProjectIdAndKeepsItsBytes() {
        // GlobalConstant keeps one directory for all tests, so a unique id keeps a licence saved
        // earlier from making the lookup true.
        String projectId = "P" + System.nanoTime();
        assertFalse(com.huawei.idcservice.icloudutil.FileUtils.isProjectFileExists(projectId));
        // A null project id is reported as not found.
        assertFalse(com.huawei.idcservice.icloudutil.FileUtils.isProjectFileExists(null));

        byte[] body = "licence-body".getBytes(StandardCharsets.UTF_8);
        Result result = new Result();
        // Result carries the download body as an input stream, which saveLicenseFile writes out.
        result.setFileInputStream(new ByteArrayInputStream(body));
        // The saved file lies in the given directory under the given name, and the project lookup
        // then finds it from the id that is part of that name.
        File saved = com.huawei.idcservice.icloudutil.FileUtils.saveLicenseFile(
                "LICENSE_" + projectId + ".lic", result, GlobalConstant.sdtrpLicenseDir);

        assertNotNull(saved);
        assertEquals(new File(GlobalConstant.sdtrpLicenseDir, "LICENSE_" + projectId + ".lic"), saved);
        assertTrue(com.huawei.idcservice.icloudutil.FileUtils.isProjectFileExists(projectId));
        assertArrayEquals(body, com.huawei.idcservice.icloudutil.FileUtils.readBytes(saved));
    }

    @Test
    public void downloadOverOneMebibyteIsDropped() {
        String projectId = "Big" + System.nanoTime();
        Result result = new Result();
        // 1048577 bytes is 1 MiB (1048576) plus one, so the download is one byte over the limit:
        // nothing is saved and null is returned.
        result.setFileInputStream(new ByteArrayInputStream(new byte[1048577]));

        assertNull(com.huawei.idcservice.icloudutil.FileUtils.saveLicenseFile(
                "LICENSE_" + projectId + ".lic", result, GlobalConstant.sdtrpLicenseDir));
        assertFalse(com.huawei.idcservice.icloudutil.FileUtils.isProjectFileExists(projectId));
    }

    @Test
    public void writtenTextReadsBackWithoutCarriageReturns() {
        // The config directory may already exist from an earlier test, so it is made only when
        // missing.
        File dir = new File(GlobalConstant.appRootDir, "config");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, "core_" + System.nanoTime() + ".json");

        // The text has a CRLF line break and non-ASCII characters.
        com.huawei.idcservice.icloudutil.FileUtils.writeFile("{\"a\":1}\r\n中文", file);

        // readFile returns the text without '\r', while readBytes gives back the exact UTF-8 bytes
        // with CRLF, so the '\r' is dropped when reading; a missing file makes readBytes return
        // null.
        assertEquals("{\"a\":1}\n中文", com.huawei.idcservice.icloudutil.FileUtils.readFile(file));
        assertArrayEquals("{\"a\":1}\r\n中文".getBytes(StandardCharsets.UTF_8),
                com.huawei.idcservice.icloudutil.FileUtils.readBytes(file));
        assertNull(com.huawei.idcservice.icloudutil.FileUtils.readBytes(new File(dir, "missing.json")));
    }

    @Test
    public void cloudPathCheckRefusesDotSegments() {
        // Rejects "." and ".." segments with either separator, and also ".." inside a name such as
        // "a..b.txt"; isUnsafePath is the opposite answer each time.
        for (String bad : Arrays.asList(".", "..", "../x", "/data/../x", "./x", "/data/./x", "a..b.txt", "a\\..\\b")) {
            assertFalse(bad, com.huawei.idcservice.icloudutil.FileUtils.isSafePath(bad));
            assertTrue(bad, com.huawei.idcservice.icloudutil.FileUtils.isUnsafePath(bad));
        }
        // A single leading dot, as in "/data/.hidden", passes this check, while CheckFileUtils
        // rejects such a name.
        for (String good : Arrays.asList("/data/idc-ia/LICENSE_P1.lic", "report.pdf", "/data/.hidden")) {
            assertTrue(good, com.huawei.idcservice.icloudutil.FileUtils.isSafePath(good));
        }
    }

    @Test
    public void plainFileNamesOnly() {
        // util.FileUtils, not the icloudutil class: names may hold letters, digits, '_', '-' and
        // one dot, while null, empty, separators, spaces and ".." are refused.
        assertTrue(FileUtils.isValidFileName("LICENSE_P-1.lic"));
        for (String bad : Arrays.asList(null, "", ".", "..", "../x", "a/b", "a\\b", "a b", "a..b")) {
            assertFalse(String.valueOf(bad), FileUtils.isValidFileName(bad));
        }
    }

    // ---------------------------------------------------------------- language

    @Test
    public void switchingLanguageSavesTheChoiceAndSetsTheLocale() {
        // setup() takes the activity through its full start-up, so it has resources whose
        // configuration can change.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Chinese is saved as "zh-rCN" and set on the activity and the application resources,
        // making index and code 1 and resolving strings to Chinese.
        LanguageUtils.switchLanguage(activity, LanguageUtils.LANGUAGE_ZH);
        assertEquals("zh-rCN", SPUtils.getString(LanguageUtils.KEY_LANGUAGE, ""));
        assertEquals(Locale.SIMPLIFIED_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(Locale.SIMPLIFIED_CHINESE,
                activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0));
        assertEquals(1, LanguageUtils.getLanguageIndex());
        assertEquals(1, LanguageUtils.getLanguageCode());
        assertTrue(LanguageUtils.isChinese());
        assertEquals("语言", activity.getString(R.string.language));

        // changeLanguage saves "en" and sets English, which turns the index back to 0.
        LanguageUtils.changeLanguage(activity, LanguageUtils.LANGUAGE_EN);
        assertEquals("en", SPUtils.getString(LanguageUtils.KEY_LANGUAGE, ""));
        assertEquals(Locale.ENGLISH, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(0, LanguageUtils.getLanguageIndex());
        assertFalse(LanguageUtils.isChinese());
        assertEquals("Language", activity.getString(R.string.language));
    }

    @Test
    public void followSystemTakesTheDeviceLocale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Read before switching, so the later checks compare against the device's locale and not
        // the Chinese set next.
        Locale system = Resources.getSystem().getConfiguration().getLocales().get(0);
        LanguageUtils.switchLanguage(activity, LanguageUtils.LANGUAGE_ZH);

        // Saves "follow_system", sets the device locale on the resources and also makes it the JVM
        // default.
        LanguageUtils.switchLanguage(activity, LanguageUtils.FOLLOW_SYSTEM);

        assertEquals("follow_system", SPUtils.getString(LanguageUtils.KEY_LANGUAGE, ""));
        assertEquals(system, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(system, Locale.getDefault());
    }

    @Test
    public void savedChoiceIsAppliedToEachAddedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SPUtils is initialised on this activity before the choice is stored.
        SPUtils.init(activity);
        SPUtils.putString(LanguageUtils.KEY_LANGUAGE, LanguageUtils.LANGUAGE_ZH);

        // Adding the activity to the pool applies the saved Chinese choice, and the finally block
        // removes it so that later tests do not find it in the pool.
        ActivitysPool.addActivity(activity);
        try {
            assertEquals(Locale.SIMPLIFIED_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
        } finally {
            ActivitysPool.removeActivity(activity);
        }
    }

    @Test
    public void stringForLocaleIgnoresTheAppLanguage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanguageUtils.switchLanguage(activity, LanguageUtils.LANGUAGE_EN);

        // Even while the app is in English, the requested language and country choose the
        // resource; English takes an empty country.
        assertEquals("语言", LanguageUtils.getStringForLocale(activity, R.string.language, "zh", "CN"));
        assertEquals("Language", LanguageUtils.getStringForLocale(activity, R.string.language, "en", ""));
    }

    // ---------------------------------------------------------------- JSON

    static class Item {
        /**
         * Package-private fields that the assertions read directly after the JSON round trip.
         */
        String name;
        int count;

        Item() {
        }

        Item(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    @Test
    public void objectAndListRoundTrip() {
        // An object written by toJson reads back with the same field values.
        Item back = JsonUtil.fromJson(JsonUtil.toJson(new Item("ups", 3)), Item.class);
        assertEquals("ups", back.name);
        assertEquals(3, back.count);

        // The element class decides the type of each list entry, and the order is kept.
        List<Item> list = JsonUtil.fromJsonList(
                JsonUtil.toJson(Arrays.asList(new Item("a", 1), new Item("b", 2))), Item.class);
        assertEquals(2, list.size());
        assertEquals("b", list.get(1).name);
        assertEquals(2, list.get(1).count);
    }

    @Test
    public void badOrEmptyJsonGivesNullOrEmptyList() {
        // Null, empty or cut-off text gives null instead of an exception, and so does parseObject
        // on a cut-off array.
        assertNull(JsonUtil.fromJson(null, Item.class));
        assertNull(JsonUtil.fromJson("", Item.class));
        assertNull(JsonUtil.fromJson("{\"name\":", Item.class));
        assertNull(JsonUtil.parseObject("[1,2", Item.class));

        // The list forms never return null: null, empty, cut-off or non-array text gives an empty
        // list, and one unreadable element empties the whole result.
        assertTrue(JsonUtil.fromJsonList(null, Item.class).isEmpty());
        assertTrue(JsonUtil.fromJsonList("", Item.class).isEmpty());
        assertTrue(JsonUtil.fromJsonList("[{\"name\":", Item.class).isEmpty());
        assertTrue(JsonUtil.fromJsonList("{\"name\":\"a\"}", Item.class).isEmpty());
        assertTrue(JsonUtil.parseList("[{\"name\":\"a\"},\"x\"]", Item.class).isEmpty());
    }

    // ---------------------------------------------------------------- Base64

    @Test
    public void base64RoundTripsAgainstAKnownValue() {
        assertEquals("aGVsbG8gd29ybGQ=", Base64Helper.encode("hello world".getBytes(StandardCharsets.UTF_8)));
        // Decoding skips the embedded newline.
        assertEquals("hello world",
                new String(Base64Helper.decode("aGVsbG8g\nd29ybGQ="), StandardCharsets.UTF_8));

        // The bytes run 0 to 199, with values above 127 wrapping to negative; 200 bytes make 67
        // groups of four, 268 characters, yet the text has no line break.
        byte[] longData = new byte[200];
        for (int i = 0; i < longData.length; i++) {
            longData[i] = (byte) i;
        }
        String text = Base64Helper.encode(longData);
        assertFalse(text.contains("\n"));
        assertArrayEquals(longData, Base64Helper.decode(text));

        // Null input gives an empty string or an empty array, not null.
        assertEquals("", Base64Helper.encode(null));
        assertEquals(0, Base64Helper.decode(null).length);
    }

    // ---------------------------------------------------------------- CheckFileUtils

    @Test
    public void canonicalAbsolutePathIsAccepted() throws Exception {
        // A real file, given by its canonical path, so the path passes the canonical comparison.
        File file = tmp.newFile("report_1.pdf");
        String path = file.getCanonicalPath();

        // An accepted path comes back unchanged from validateFile and normalizePath, and non-ASCII
        // directory names are also valid.
        assertEquals(path, CheckFileUtils.validateFile(path).getPath());
        assertTrue(CheckFileUtils.isValidPath(path));
        assertEquals(path, CheckFileUtils.normalizePath(path));
        assertTrue(CheckFileUtils.isValidPath("/data/站点/a.txt"));
    }

    @Test
    public void traversalAndOddPathsAreRejected() throws Exception {
        // The base is canonical, so only the part appended to it causes each rejection.
        String base = tmp.getRoot().getCanonicalPath();
        List<String> bad = Arrays.asList(
                base + "/../etc/passwd",
                base + "/a/./b",
                base + "/.hidden",
                base + "/\uFF0E\uFF0E/x",   // full-width dots fold to ".." under NFKC
                ".",
                "a/b.txt",                  // relative: canonical path differs
                base + "/a\\b",             // backslash is not allowed
                base + "/a\tb",
                "");
        // validateFile rejects by throwing FileNotFoundException; if it returns, fail ends the
        // test, and any other exception fails it as well.
        for (String path : bad) {
            try {
                CheckFileUtils.validateFile(path);
                fail("accepted " + path);
            } catch (FileNotFoundException expected) {
                // rejected
            }
        }
        // The boolean forms answer false and normalizeSafe returns null, rather than throwing as
        // validateFile does.
        assertFalse(CheckFileUtils.isValidPath(null));
        assertFalse(CheckFileUtils.isValidPath(base + "/../x"));
        assertFalse(CheckFileUtils.isSafePath("..\\x"));
        assertNull(CheckFileUtils.normalizeSafe(""));
    }
}
