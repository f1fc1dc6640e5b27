/*
 * Holds one activity and runs the navigation-menu actions on it, almost all by starting intents
 * from that activity. These actions are sharing the app, rating it and sending a direct chat
 * through wa.me. Others show the direct-chat dialog, open the scraping screen and compose support
 * emails. The rating path asks the Play Core review library first and falls back to the store
 * intents. contactUs builds the email that reportTranslationError also uses, and getAppLink
 * supplies the web store link to both sharing and rating.
 */
package com.taldelia.waagent.NavigationItems;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.taldelia.waagent.BuildConfig;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.MyLogClass;
import com.taldelia.waagent.ProfilePictureScrapping.ScrappingActivity;
import com.taldelia.waagent.R;

public class NavigationItemsActions {
    /**
     * The activity that every action starts its intents from; showDirectChatDialog also uses its
     * fragment manager.
     */
    private AppCompatActivity activity;

    public NavigationItemsActions(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Shares a short intro plus the store link from getAppLink as plain text through a chooser.
     * Any exception is caught and dropped, so a failure shows nothing.
     */
    public void shareApp() {
        try {
            Intent waIntent = new Intent();
            waIntent.setAction(Intent.ACTION_SEND);
            waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            waIntent.setType("text/plain");
            waIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(GeneralUtilsParent.getAppNameRes()));
            String preIntro = "\n" + activity.getString(R.string.share_body_msg) + "\n";
            String downloadAppLink = preIntro + getAppLink() + "\n\n";
            waIntent.putExtra(Intent.EXTRA_TEXT, downloadAppLink);
            activity.startActivity(Intent.createChooser(waIntent, activity.getString(R.string.send_to)));
        } catch (Exception e) {
        }
    }

    private void log(String msg) {
        MyLogClass.log("nav_act", msg);
    }

    /**
     * Requests a ReviewInfo asynchronously and launches the review flow on mActivity only when
     * that request succeeds. On failure it opens the store page through rateUs, which uses the
     * constructor's activity rather than mActivity.
     */
    public void rateUsInApp(Activity mActivity) {
        ReviewManager manager = ReviewManagerFactory.create(mActivity);
        Task<ReviewInfo> task = manager.requestReviewFlow();
        task.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    log("task is success");
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            log("on complete done");
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                        }
                    });
                } else {
                    // fall back to the store page
                    rateUs();
                }
            }
        });
    }

    /**
     * Runs the same request and launch as rateUsInApp, but its failure listeners only log and it
     * has no store fallback; an exception while creating the manager or the request is caught and
     * logged.
     */
    public void testInAppRate(AppCompatActivity mActivity) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(mActivity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                    log("review manager on complete");
                    if (task.isSuccessful()) {
                        log("task is succ");
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                        flow.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                log("review flow failure");
                            }
                        });
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                log("review flow on complete");
                            }
                        });
                    }

                }
            });
            request.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    log("review manager failure");
                }
            });
        } catch (Exception e) {
            log("exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Tries the market: scheme first; if no app handles it, the ActivityNotFoundException switches
     * to the web link. An exception from that second startActivity is not caught here.
     */
    public void rateUs() {
        final String appPackageName = activity.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAppLink()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }


    /**
     * Joins the app_link_prefix string and the package name with no separator, so the prefix must
     * end where the package name begins.
     */
    private String getAppLink() {
        return activity.getString(R.string.app_link_prefix) + activity.getPackageName();
    }

    /**
     * The number is written as plain digits, and the message is appended as given, so it must
     * already be URI-encoded; an empty message still leaves a trailing "?text=". setPackage limits
     * the intent to com.whatsapp, so if that app is missing, startActivity throws and the error
     * toast is shown.
     */
    public void sendByWhatsApp(long number, String message) {
        Uri uri = Uri.parse("https://wa.me/" + number + "?text=" + message);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        sendIntent.setPackage("com.whatsapp");
        try {
            activity.startActivity(sendIntent);
        } catch (Exception e) {
            GeneralUtilsParent.toastLong(activity, R.string.direct_chat_error_msg);
        }
    }

    public void showDirectChatDialog() {
        // Removing any dialog still under the tag keeps only one instance; show commits this
        // transaction, and addToBackStack lets Back pop it.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("directChatDi");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DirectChatDialog directChatDi = DirectChatDialog.getInstance();
        directChatDi.show(ft, "directChatDi");
    }

    public void goToScrappingActivity() {
        activity.startActivity(new Intent(activity, ScrappingActivity.class));
    }

    public void contactUs(@Nullable String emailSubject) {
        final String appName = activity.getString(GeneralUtilsParent.getAppNameRes());
        final String appVersion = BuildConfig.VERSION_NAME;
        final String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        // contact_us_email_subject serves as the format string for the body, filled with the app
        // name, the version name and the SDK level, for example "33".
        final String emailBody = activity.getString(R.string.contact_us_email_subject, appName, appVersion, osVersion);
        final String emailReceiver = activity.getString(R.string.contact_email);
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; EXTRA_EMAIL
        // takes the recipient as an array.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailReceiver});
        if (emailSubject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_mail)));
        } catch (ActivityNotFoundException ex) {
            GeneralUtilsParent.toastLong(activity, R.string.no_email_apps);
        }
    }

    /**
     * Sends the same support email as contactUs, with a fixed subject from resources.
     */
    public void reportTranslationError() {
        contactUs(activity.getString(R.string.email_subject_translation_error));
    }
}
