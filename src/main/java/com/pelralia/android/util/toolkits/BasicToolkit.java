package com.pelralia.android.util.toolkits;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class BasicToolkit {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        // Matches on the fully qualified class name; on newer Android versions getRunningServices
        // reports only the caller's own services, so this is reliable only for this app's
        // services.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getString(int id) {
        return Playd.context().getString(id);
    }

    public static int getColor(@ColorRes int color) {
        // Context.getColor exists from API 23; older devices fall back to the Resources overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Playd.context().getColor(color);
        }
        return Playd.context().getResources().getColor(color);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(Playd.context(), id);
    }

    public static int getDimen(@DimenRes int dimenId) {
        // getDimension returns pixels as a float and the cast truncates, so 10.7px becomes 10.
        return (int) Playd.context().getResources().getDimension(dimenId);
    }

    public static float getDimenAsFloat(@DimenRes int dimenId) {
        return Playd.context().getResources().getDimension(dimenId);
    }

    public static boolean isPlaydDeeplink(String deeplink) {
        // A link counts if it starts with either the current or the deprecated scheme prefix from
        // resources; a null link throws.
        return deeplink.startsWith(BasicToolkit.getString(R.string.deeplink_syntax)) || deeplink.startsWith(BasicToolkit.getString(R.string.deeplink_syntax_deprecated));
    }

    public static boolean isPlaydInternalLink(String link) {
        return link.startsWith(BasicToolkit.getString(R.string.deeplink_syntax_path));
    }

    public static String getCountryImageUrl(String countryCode) {
        // The format resource takes the lowercased code, so "DE" is inserted as "de".
        return String.format(getString(R.string.link_countrycode_hq), countryCode.toLowerCase());
    }

    /**
     * Parameters are longitude then latitude, but the Geocoder takes latitude first, so the order
     * is swapped on the next lines; every failure path returns the device locale's country
     * instead.
     */
    public static String getCurrentCountryCodeByLocation(double longitude, double latitude) {
        try {
            Geocoder gcd = new Geocoder(Playd.context(), Locale.getDefault());
            // Asks for at most one result and blocks on the geocoder backend.
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses.isEmpty()) {
                return Locale.getDefault().getCountry();
            }
            // A missing address or address locale is treated like no result.
            if (addresses.get(0) != null && addresses.get(0).getLocale() != null) {
                String countryCode = addresses.get(0).getCountryCode();
                return countryCode == null ? Locale.getDefault().getCountry() : countryCode;
            } else {
                return Locale.getDefault().getCountry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return Locale.getDefault().getCountry();
        }
    }

    public static String getCountryNameFromCountryCode(String countryCode) {
        if(countryCode == null) {return "";}
        // An empty language makes the display name come from the default locale, so "DE" shows as
        // "Germany" on an English device; null gives "".
        return new Locale("", countryCode).getDisplayCountry();
    }

    public static String getLanguageNameFromLanguageCode(String languageCode) {
        if(languageCode == null) {return "";}
        return Locale.forLanguageTag(languageCode).getDisplayLanguage();
    }

    public static String getSmallCountryImageUrlFromLanguageCode(String languageCode) {
        // Only the region part of the tag is used: "en-US" yields "us", while plain "en" has no
        // region and inserts an empty code.
        Locale loc = Locale.forLanguageTag(languageCode);
        String localCode = loc.getCountry();
        return String.format(getString(R.string.link_countrycode_lq), localCode.toLowerCase());
    }

    public static void vibrate() {
        Vibrator v = (Vibrator) Playd.context().getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26; both branches vibrate once for 50 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(50);
        }
    }

    /**
     * A null path logs and returns false instead of building a File.
     */
    public static boolean deleteFileFromInternalStorageByPath(String path){
        if(path == null) {
            System.out.println("Path is null - File not Deleted :" + path);
            return false;
        }
        return deleteFileFromInternalStorageByFile(new File(path));
    }

    /**
     * Returns true only when the file existed and delete succeeded; a missing file and a failed
     * delete both return false after logging.
     */
    public static boolean deleteFileFromInternalStorageByFile(File file){
        if(!file.exists())  {
            System.out.println("File does not exist:" + file.getPath());
        }else {
            if(file.delete()) {
                System.out.println("File Deleted :"+ file.getPath());
                return true;
            } else {
                System.out.println("File not Deleted :"+ file.getPath());
            }
        }
        return false;
    }

    public static boolean isHighEndDevice() {
        ActivityManager am = (ActivityManager) Playd.context().getSystemService(Context.ACTIVITY_SERVICE);
        // All three conditions must hold: not flagged low-RAM, at least 4 cores and a per-app heap
        // class of at least 128 MB; 8 cores with 96 MB returns false.
        return am != null && (!am.isLowRamDevice() && Runtime.getRuntime().availableProcessors() >= 4 && am.getMemoryClass() >= 128);
    }

    public static boolean isPlaydRadioAccount(String accountName) {
        // Exact, case-sensitive comparison against five fixed account names, each ending in an
        // emoji; a null name throws.
        return accountName.equals("focus & mind \uD83E\uDDD8")
            || accountName.equals("old but gold \uD83C\uDFC6")
            || accountName.equals("playd artists & newcomers \u2B50")
            || accountName.equals("kickback \uD83C\uDF89")
            || accountName.equals("go get 'em \uD83C\uDFAF");
    }

    /**
     * Each character is drawn independently from 36 uppercase letters and digits, so length 8
     * gives 8 such characters and length 0 gives "".
     */
    public static String createRandomString(int length) {
        Random rng = new SecureRandom();
        final String characters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(characters.charAt(rng.nextInt(characters.length())));
        return sb.toString();
    }

    /**
     * provides the base64 encoded salt and the base64 encoded salt + password string
     * @param pwString the original password
     * @return [0] base64 encoded salt
     * [1] base64 encoded salt followed by the password
     */
    public static String[] getPasswordValues(String pwString) {
        // The 8 salt characters are ASCII, so the salt is 8 UTF-8 bytes and its Base64 form is 12
        // characters; NO_WRAP keeps both values free of line breaks.
        final String salt = BasicToolkit.createRandomString(8);
        // The second value is plain Base64 of the salt followed by the password, with no digest
        // applied, so it decodes back to both.
        String hashedPassword = Base64.encodeToString((salt + pwString).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        final String base64EncodedSalt = Base64.encodeToString(salt.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return new String [] {base64EncodedSalt, hashedPassword};
    }

    public static InputFilter getPasswordFilter() {
        // Returning "" drops the whole inserted chunk, so pasting "ab c" rejects all four
        // characters; returning null keeps the input unchanged.
        return (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                // Surrogate halves reject emoji outside the basic plane and OTHER_SYMBOL rejects
                // symbols such as ©.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
                if(Character.isWhitespace(source.charAt(i))) { //no whitespace allowed
                    return "";
                }
            }
            return null;
        };
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getStoreUrl() {
        // A missing package manager or unknown installer falls back to the Play listing URL.
        PackageManager packageManager = Playd.context().getPackageManager();
        if(packageManager == null) {return "https://play.google.com/store/apps/details?id=com.pelralia.android";}
        String installerPackageName = packageManager.getInstallerPackageName(Playd.context().getPackageName());
        if(installerPackageName == null) {
            return "https://play.google.com/store/apps/details?id=com.pelralia.android";
        }
        switch(installerPackageName) {
            case "ADD_MORE": return "ADD_MORE";
            case "com.android.vending": return "https://play.google.com/store/apps/details?id=com.pelralia.android";
            case "com.amazon.venezia": return "ADD_AMAZON"; //amazon app store
            default: return "https://play.google.com/store/apps/details?id=com.pelralia.android";
        }
    }

    public static boolean isInstallerGooglePlay() {
        PackageManager packageManager = Playd.context().getPackageManager();
        if(packageManager == null) {return false;}
        // True only when the installer package is the Play Store; sideloaded installs report a
        // null installer and give false.
        return "com.android.vending".equals(packageManager.getInstallerPackageName(Playd.context().getPackageName()));
    }

    public static boolean isLotteryStillValid() {
        // Compares the app's current time in epoch milliseconds with a fixed cutoff; equality
        // already counts as expired.
        return Playd.now() < 1606773599000L;
    }

    public static boolean isWhatsAppInstalled() {return isAppInstalledOnDevice("com.whatsapp");}
    public static boolean isInstagramInstalled() {return isAppInstalledOnDevice("com.instagram.android");}
    public static boolean isSnapchatInstalled() {return isAppInstalledOnDevice("com.snapchat.android");}

    /**
     * Shared by the three app checks; NameNotFoundException is the only signal that the package is
     * absent.
     */
    private static boolean isAppInstalledOnDevice(String packageUri) {
        PackageManager pm = Playd.context().getPackageManager();
        boolean app_installed;
        try
        {
            pm.getPackageInfo(packageUri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    public static String obfuscateString(String input) { //not fool proof
        final StringBuilder sb = new StringBuilder("");
        // Walks the input backwards and puts one random lowercase character after each, so "abc"
        // becomes c?b?a? with output twice the input length.
        for (int i = input.length() - 1; i >= 0; i--) {
            String randomLetter = BasicToolkit.randomAlphanumeric(1).toLowerCase();
            sb.append(input.charAt(i));
            sb.append(randomLetter);
        }
        return sb.toString();
    }
    private static String randomAlphanumeric(int length) {
        // Digits appear twice in the table, so a digit is more likely than a letter; the index
        // comes from nextInt(45).
        final String characters = "0123456789abcdefghijklmnopqrstuvwxyz0123456789";
        Random rng = new SecureRandom();
        final StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < length; i++)
            sb.append(characters.charAt(rng.nextInt(45)));
        return sb.toString();
    }
}
