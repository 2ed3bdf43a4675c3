/*
 * Receives a finished video's path and a numeric share channel through its launching Intent, then
 * at once builds and starts an ACTION_SEND Intent for the matching target, with no interaction of
 * its own. onCreate copies the extras into fields and calls shareByChannel, which branches on the
 * channel number. Most branches attach a file Uri. Two paths first register the file in the
 * MediaStore and fall back to findVideoUri to get a content Uri. When the user returns from the
 * target app, onRestart finishes the activity and clears the editor's shared project.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.EditorStateHolder;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.ShareHelper;
import com.syvirel.lyricalvideomaker.util.DialogUtils;

import java.io.File;

import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Has no user interaction; its layout only shows while the target app opens on top of it.
 */
public class ShareBackgroundActivity extends BaseActivity {

    public static boolean shareInProgress = false;
    private String videoPath;
    private MediaDatabase mediaDatabase;
    private Context context;
    /**
     * Chooses the branch in shareByChannel; values that match no branch send nothing.
     */
    private int shareChannel;
    /**
     * Stays -1 when the "exporttype" extra is absent, otherwise holds the parsed integer.
     */
    private int exportType = -1;
    private String editorType = "";

    /**
     * Used only by channel 16. On failure it shows a tip dialog through context, which onCreate
     * sets before any share starts; the empty click handler means the dialog only informs.
     */
    private ShareHelper.ShareCallback shareListener = new ShareHelper.ShareCallback() {
        @Override
        public void onShareFailed() {
            DialogUtils.showTipDialog(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_wei_xin_friend_maseege), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_messenager_background);

        // Must be assigned before shareByChannel runs, because the listener and the MediaStore
        // branches read it.
        context = this;

        // The default of 1 matches no branch, so an Intent without this extra leaves the activity
        // open with nothing shared.
        shareChannel = this.getIntent().getIntExtra("shareChannel", 1);
        videoPath = this.getIntent().getStringExtra("path");
        // A serialized MediaDatabase arrives under the extra key "date".
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("date");

        String exportTypeStr = getIntent().getStringExtra("exporttype");
        if (exportTypeStr != null) {
            // Integer.valueOf throws NumberFormatException for non-numeric text, and nothing here
            // catches it.
            exportType = Integer.valueOf(exportTypeStr);
        }

        editorType = getIntent().getStringExtra("editorType");

        // Keeps editorType non-null for any later use.
        if (editorType == null) {
            editorType = "";
        }

        // Sharing starts inside onCreate, so every launch of this activity immediately hands the
        // video off.
        shareByChannel();
    }

    /**
     * Each branch builds its own Intent. Channels 3, 4, 5, 6, 7 and 11 address the activity named
     * by the ResolveInfo in the "paramResolveInfo" extra. Channels 2, 8 and 9 address fixed
     * package and class names. Channels 10 and 13 leave the target to the system, 15 closes at
     * once, and 16 delegates to ShareHelper.
     */
    private void shareByChannel() {
        // Channel 15 closes the activity without sharing anything.
        if (shareChannel == 15) {
            finish();
        } else if (shareChannel == 2) {
            // An explicit component skips the system chooser; if that package is not installed,
            // startActivity throws ActivityNotFoundException.
            ComponentName localComponentName = new ComponentName(
                    "com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            Intent wechatIntent = new Intent();
            wechatIntent.setComponent(localComponentName);
            wechatIntent.setAction("android.intent.action.SEND");
            wechatIntent.setType("video/*");
            // NEW_TASK starts the target in its own task; returning from it triggers onRestart
            // here, which finishes this activity.
            wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File videoFile = new File(videoPath);
            // The share starts only when the path names an existing regular file. Otherwise
            // nothing is sent and the activity stays open.
            if (videoFile != null && videoFile.exists() && videoFile.isFile()) {
                wechatIntent.setType("video/*");
                Uri u = Uri.fromFile(videoFile);
                wechatIntent.putExtra(Intent.EXTRA_STREAM, u);

                startActivity(wechatIntent);
            }

        } else if (shareChannel == 16) {
            // Hands this activity's launching Intent to ShareHelper's intent handler with a null
            // second argument, then shares the path. Failures are reported through shareListener.
            ShareHelper.getInstance().intentHandler.handleIntent(getIntent(), null);
            ShareHelper.shareVideo(this, shareListener, videoPath);
        } else if (shareChannel == 3) {
            // The "paramResolveInfo" extra is required; without it the cast yields null and
            // reading activityInfo throws NullPointerException.
            ActivityInfo activityInfo = ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
            ComponentName localComponentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
            Intent wechatIntent = new Intent("android.intent.action.SEND");
            wechatIntent.setType("video/*");
            wechatIntent.setComponent(localComponentName);
            wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File videoFile = new File(videoPath);
            if (videoFile != null && videoFile.exists() && videoFile.isFile()) {
                wechatIntent.setType("video/*");
                Uri u = Uri.fromFile(videoFile);
                wechatIntent.putExtra(Intent.EXTRA_STREAM, u);

                startActivity(wechatIntent);
            }
        } else if (shareChannel == 4) {
            // Builds the same Intent as channel 3, and likewise sends only when the file exists.
            ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");

            Intent sharingIntent = new Intent();
            ComponentName comp = new ComponentName(localResolveInfo.activityInfo.applicationInfo.packageName, localResolveInfo.activityInfo.name);
            sharingIntent.setComponent(comp);
            sharingIntent.setAction("android.intent.action.SEND");
            sharingIntent.setType("video/*");
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File videoFile = new File(videoPath);
            if (videoFile != null && videoFile.exists() && videoFile.isFile()) {
                sharingIntent.setType("video/*");
                Uri u = Uri.fromFile(videoFile);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, u);

                startActivity(sharingIntent);
            }
        } else if (shareChannel == 5) {

            // Channel 5 does not check that the file exists before sending, and it adds title,
            // subject and tag text extras.
            ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            Uri uri = Uri.fromFile(new File(videoPath));
            ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
            ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name);
            Intent wechatIntent = new Intent("android.intent.action.SEND");
            wechatIntent.setType("video/*");
            wechatIntent.setComponent(localComponentName);
            wechatIntent.putExtra(Intent.EXTRA_TITLE, "Title");
            wechatIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            wechatIntent.putExtra(Intent.EXTRA_TEXT, "#clipstudio made with @clipstudio");
            wechatIntent.putExtra(Intent.EXTRA_STREAM, uri);
            wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(wechatIntent);
        } else if (shareChannel == 6) {
            // Register the file in the media store so the target app gets a content Uri
            ContentValues v = new ContentValues(4);
            // DATE_ADDED is stored in seconds, so the milliseconds are divided by 1000; for
            // example, 5,250 ms becomes 5.
            v.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            v.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            DebugLog.logInfo("share", "share path = " + videoPath);
            // The raw "_data" column points the new row at the existing file on disk.
            v.put("_data", videoPath);
            // A null result is handled below by looking up an existing row with the same path.
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
            if (uri == null) {
                String videoUriStr = findVideoUri(context, videoPath);
                if (videoUriStr == null) {
                    // With no Uri from either route, the user gets a long toast and the method
                    // returns without sending anything; the activity stays open.
                    ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                    DebugLog.logInfo("share", "SHARE_VIA_YOUTUBE_FAIL");
                    return;
                }
                uri = Uri.parse(videoUriStr);
            }
            // This extra is read only after a Uri has been obtained, so the failure return above
            // never touches it.
            ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
            ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name);
            Intent wechatIntent = new Intent("android.intent.action.SEND");
            wechatIntent.setType("video/*");
            wechatIntent.setComponent(localComponentName);
            wechatIntent.putExtra(Intent.EXTRA_TITLE, "Title");
            // Unlike channel 5, the subject carries a fixed promotional string rather than
            // "Subject".
            wechatIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by ClipStudio:http://clipstudio.example/free");
            wechatIntent.putExtra(Intent.EXTRA_TEXT, "#clipstudio made with @clipstudio");
            wechatIntent.putExtra(Intent.EXTRA_STREAM, uri);
            wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(wechatIntent);
        } else if (shareChannel == 8) {

            // Channels 8 and 9 target fixed components and send a file Uri without checking that
            // the file exists.
            Uri uri = Uri.fromFile(new File(videoPath));
            String pkName = "jp.naver.line.android";
            String cls = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
            ComponentName localComponentName = new ComponentName(pkName, cls);
            Intent wechatIntent = new Intent("android.intent.action.SEND");
            wechatIntent.setType("video/*");
            wechatIntent.setComponent(localComponentName);
            wechatIntent.putExtra(Intent.EXTRA_TITLE, "Title");
            wechatIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            wechatIntent.putExtra(Intent.EXTRA_TEXT, "#clipstudio made with @clipstudio");
            wechatIntent.putExtra(Intent.EXTRA_STREAM, uri);
            wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(wechatIntent);

        } else if (shareChannel == 9) {
            Uri uri = Uri.fromFile(new File(videoPath));
            String pkName = "com.whatsapp";
            String cls = "com.whatsapp.ContactPicker";
            ComponentName localComponentName = new ComponentName(pkName, cls);
            Intent wechatIntent = new Intent("android.intent.action.SEND");
            wechatIntent.setType("video/*");
            wechatIntent.setComponent(localComponentName);
            wechatIntent.putExtra(Intent.EXTRA_TITLE, "Title");
            wechatIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            wechatIntent.putExtra(Intent.EXTRA_TEXT, "#clipstudio made with @clipstudio");
            wechatIntent.putExtra(Intent.EXTRA_STREAM, uri);
            wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(wechatIntent);
        } else if (shareChannel == 10) {
            File videoFile = new File(videoPath);

            // No component is set, so the system resolves the receiver from the action and type.
            // The "subject" and "body" extras carry the file name and a localized message.
            Intent wechatIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
            wechatIntent.putExtra("subject", videoFile.getName());
            wechatIntent.setType("video/*");
            wechatIntent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
            wechatIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
            wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(wechatIntent);
        } else if (shareChannel == 11) {
            // Channel 11 sends only the tag text with the stream, with no title or subject.
            ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            Uri uri = Uri.fromFile(new File(videoPath));
            ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
            ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name);
            Intent wechatIntent = new Intent("android.intent.action.SEND");
            wechatIntent.setType("video/*");
            wechatIntent.setComponent(localComponentName);
            wechatIntent.putExtra(Intent.EXTRA_TEXT, "#clipstudio made with @clipstudio");
            wechatIntent.putExtra(Intent.EXTRA_STREAM, uri);
            wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(wechatIntent);
        } else if (shareChannel == 13) {
            File videoFile = new File(videoPath);

            // Same as channel 10 but without the "smsto:" data Uri.
            Intent wechatIntent = new Intent(Intent.ACTION_SEND);
            wechatIntent.putExtra("subject", videoFile.getName());
            wechatIntent.setType("video/*");
            wechatIntent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
            wechatIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
            wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(wechatIntent);
        } else if (shareChannel == 7) {
            ResolveInfo localResolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            Uri uri = Uri.fromFile(new File(videoPath));

            // For every package but the one named here, a plain file Uri is shared. That one
            // package goes through the MediaStore route below, the same as channel 6.
            if (!localResolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                DebugLog.logDebug("shareDefault", "packageName" + localResolveInfo.activityInfo.packageName + "name" + localResolveInfo.activityInfo.name);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "#clipstudio made with @clipstudio");
                shareIntent.setComponent(new ComponentName(localResolveInfo.activityInfo.packageName, localResolveInfo.activityInfo.name));
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);
            } else {
                // YouTube needs a media store Uri instead of a file Uri
                ContentValues v = new ContentValues(4);
                v.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                v.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                DebugLog.logInfo("share", "share path = " + videoPath);
                v.put("_data", videoPath);
                Uri videoUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
                if (videoUri == null) {
                    // Reaching this lookup means the insert returned null; a null lookup result
                    // ends the share with a toast.
                    String videoUriStr = findVideoUri(context, videoPath);
                    if (videoUriStr == null) {
                        ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                        DebugLog.logInfo("share", "SHARE_VIA_YOUTUBE_FAIL");
                        return;
                    }
                    videoUri = Uri.parse(videoUriStr);
                }
                ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
                ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name);
                Intent wechatIntent = new Intent("android.intent.action.SEND");
                wechatIntent.setType("video/*");
                wechatIntent.setComponent(localComponentName);
                wechatIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                wechatIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                wechatIntent.putExtra(Intent.EXTRA_TEXT, "#clipstudio made with @clipstudio");
                wechatIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(wechatIntent);
            }
        }

    }

    /**
     * Queries the external video table for the _ID of a row whose DATA column matches videoPath,
     * and builds the content Uri as the base Uri plus "/" plus that id. For example, id 42 gives
     * the base Uri followed by "/42". Returns null when no row matches or when anything throws.
     */
    public static String findVideoUri(Context paramContext, String videoPath) {
        ContentResolver cr = paramContext.getContentResolver();
        String videoUriStr = null;
        try {
            Uri extUri = MediaStore.Video.Media.getContentUri("external");
            String[] sourceColumn = new String[]{MediaStore.Video.Media._ID};
            String whereClause = MediaStore.Video.Media.DATA + " LIKE ?";
            // The path is bound as a LIKE argument, so any '%' or '_' characters in it act as
            // wildcards; only the first matching row is used.
            Cursor currCursor = cr.query(extUri, sourceColumn, whereClause, new String[]{videoPath}, null);
            currCursor.moveToFirst();
            int columnIndex = currCursor.getColumnIndex(sourceColumn[0]);
            DebugLog.logDebug("share", "columnIndex=" + columnIndex);
            // moveToFirst has already run; an empty result returns null here.
            if (currCursor.getCount() == 0) {
                return null;
            }
            long id = currCursor.getLong(columnIndex);
            currCursor.close();
            // A non -1 id is appended to the base Uri; for id -1, videoUriStr stays null.
            if (id != -1) {
                videoUriStr = extUri.toString() + "/" + id;
            }
            DebugLog.logInfo("share", "videoUriStr=" + videoUriStr);
        } catch (Exception e) {
            ResourceToastHelper.showWithDuration(paramContext.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
            DebugLog.logInfoWithContext("share", paramContext, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }

    @Override
    protected void onRestart() {
        // Runs when the user comes back from the target app. The activity finishes and drops the
        // static project reference held in EditorStateHolder.
        super.onRestart();

        this.finish();
        EditorStateHolder.project = null;
    }

}
