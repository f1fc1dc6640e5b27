/*
 * Gathers static helpers used across screens and services: theme choice and recreation, toasts,
 * service start, file sharing through the FileProvider, image and duration conversion, and link
 * spans. It also declares four abstract hooks that each flavour's subclass fills in. Activities
 * pair getActiveTheme in onCreate with updateActivityTheme in onResume, both reading the
 * dark-theme flag from GeneralSharedPreferences. startNotificationServiceAndRestartApp ties these
 * together by storing the listener switch, asking the flavour's GeneralUtils to start the service,
 * and relaunching the app.
 */
package com.taldelia.waagent.Global;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldelia.waagent.BuildConfig;
import com.taldelia.waagent.R;
import com.taldelia.waagent.pro.Global.GeneralUtils;
import com.taldelia.waagent.pro.NavigationItems.PrivacyPolicyActivity;

import org.apache.commons.io.FilenameUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Helpers shared by every screen and service: themes, toasts, services, files and the flavour
 * checks. The flavour supplies which features run and how the subscription screen opens.
 */
public abstract class GeneralUtilsParent {

    /**
     * Built from the application id, so a build with its own id gets its own authority. The
     * manifest's FileProvider must declare this same string, or getUriForFile throws.
     */
    public static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";

    public abstract boolean isAppLockRunning(Context context);

    public abstract boolean isRemovedFeatureRunning(Context context);

    public abstract void runNotificationServiceIfAllApplied(Context context);

    public abstract void openSubActivity(Activity activity);

    /**
     * Walks the list ActivityManager returns, asked for up to Integer.MAX_VALUE entries, and
     * matches on the fully qualified class name. It returns true as soon as one entry has exactly
     * this class.
     */
    public boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Foreground start on O and later; the service must call startForeground within seconds.
     */
    public static void startService(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * One preferences file per class, named by the package and the class, so it is the same on
     * every run.
     */
    public static String createSharedPrefsID(Context context, Class<?> cls) {
        // For a package p and the class GeneralSharedPreferences, the name is
        // "p.GeneralSharedPreferences".
        return context.getPackageName() + "." + cls.getSimpleName();
    }

    @StringRes
    public static int getAppNameRes() {
        return R.string.app_name;
    }

    @StyleRes
    public static int getActiveTheme(Context context) {
        // Resolved from the stored flag on every call, so a theme switch saved elsewhere is seen
        // the next time any activity asks.
        return new GeneralSharedPreferences(context).isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme_Light;
    }

    /**
     * Recreates the activity when the stored theme changed since it applied its theme.
     */
    public static void updateActivityTheme(Activity activity, int themeAppliedInOnCreate) {
        // Compares style resource ids. recreate() reruns onCreate, which then applies the style
        // the flag now gives.
        if (getActiveTheme(activity) != themeAppliedInOnCreate) {
            activity.recreate();
        }
    }

    public static void toastShort(Context context, @StringRes int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, @StringRes int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    /**
     * Shown only in debug builds; in release builds the text is dropped without any output.
     */
    public static void toastDebug(Activity activity, String text) {
        if (BuildConfig.DEBUG) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Margins in the order left, right, top, bottom.
     */
    public static void setMargin(View view, int left, int right, int top, int bottom) {
        // Precondition: the view's parent must give it margin layout params, because any other
        // params type makes this cast throw ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // setMargins takes left, top, right, bottom, so this method's left, right, top, bottom
        // arguments are reordered to match.
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    private static String getMimeType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                FilenameUtils.getExtension(file.getName()).toLowerCase());
        return type == null ? "*/*" : type;
    }

    public static void shareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        // The file is sent as a content URI from the FileProvider, and the read-grant flag lets
        // the receiving app open it. The file must lie under a path the provider's configuration
        // exposes.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.send_to));
        // Starting an activity from a context that is not an activity needs NEW_TASK, so a service
        // or application context also works here.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void openAnyFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file), getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Unlike shareFile, a missing handler is caught here and reported with a toast instead of
        // crashing.
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.open_file_text)));
        } catch (ActivityNotFoundException e) {
            toastLong(activity, R.string.no_app_found_to_open_file);
        }
    }

    public static boolean isProVersion() {
        // The build flavour string decides this; only the flavour named "paid" counts as pro.
        return "paid".equals(BuildConfig.FLAVOR);
    }

    /**
     * True when the pro features are allowed.
     */
    public static boolean eligibleForProFeatures(Context context) {
        return isProVersion();
    }

    /**
     * A null activity returns without logging. A null analytics instance is fetched for this call
     * only and is not handed back to the caller.
     */
    public static void setScreenNameForFirebase(Activity activity, FirebaseAnalytics firebaseAnalytics, Class<?> cls) {
        if (activity == null) {
            return;
        }
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }
        firebaseAnalytics.setCurrentScreen(activity, cls.getSimpleName(), null);
    }

    public static String convertBitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. DEFAULT Base64 flags insert line
        // breaks, and getBitmapFromString decodes with the same flags.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap getBitmapFromString(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Malformed Base64 throws IllegalArgumentException and yields null. Bytes that decode but
        // are not an image also give null, from decodeByteArray.
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Minutes and seconds, or hours, minutes and seconds from one hour on; a negative duration
     * reads as zero.
     */
    public static String getDurationFromMilliSeconds(Context context, long millis) {
        // For example, 3,725,000 ms gives 3725 s, which is 1 hour, (3725 % 3600) / 60 = 2 minutes
        // and 5 seconds, so the hours format is used. 65,000 ms gives 0 hours, 1 minute and 5
        // seconds. Integer division drops leftover milliseconds.
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return context.getString(R.string.file_duration_hours_minutes_seconds, hours, minutes, seconds);
        }
        return context.getString(R.string.file_duration_minutes_seconds, minutes, seconds);
    }

    public static Drawable getDrawableFromAttrs(Context context, int attr) {
        // Resolves the attribute against the context's current theme, so one attribute can yield
        // different drawables in the light and dark themes. The array is recycled after the single
        // read.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attr});
        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return drawable;
    }

    /**
     * Makes linkPart of the full text a link; with no listener it is only styled as one.
     */
    public static SpannableString hyperLinkPartOfText(Activity activity, String full, String linkPart, final View.OnClickListener listener) {
        SpannableString spannableString = new SpannableString(full);
        // Only the first occurrence of linkPart is linked; when it is absent, the text is returned
        // without any span.
        int start = full.indexOf(linkPart);
        if (start >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }
            }, start, start + linkPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * The switch is saved before the service start, so anything reading isUserActivatedService
     * afterwards sees it on. NEW_TASK with CLEAR_TASK then clears the current task and opens the
     * launcher activity fresh.
     */
    public static void startNotificationServiceAndRestartApp(Activity activity) {
        new GeneralSharedPreferences(activity).setNotificationServiceWorking(true);
        new GeneralUtils().runNotificationServiceIfAllApplied(activity.getApplicationContext());
        Intent restart = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (restart != null) {
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(restart);
        }
    }

    public static void openPrivacyPolicyCustomTab(Activity activity) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        // Marks this launch with a boolean extra whose key is a string resource, so the policy
        // screen can tell where it was opened from.
        intent.putExtra(activity.getString(R.string.intent_extra_key_from_about_dialog), true);
        activity.startActivity(intent);
    }
}
