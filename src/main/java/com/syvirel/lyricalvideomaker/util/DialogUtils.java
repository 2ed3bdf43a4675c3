/*
 * Builds the app's dialogs from three layouts: a tip layout with title, message, OK and Cancel,
 * plus hidden slots for an input field, a list and radio options; a duration layout with a seek
 * bar; and a settings layout. Every builder goes through build, which wires the title, message,
 * buttons and cancel behaviour, and then turns on the extra slots its kind needs. tip, input and
 * show display the dialog. duration and menu return it unshown, so each public method decides
 * whether to show it before returning. The only shared state is the isAdShowing flag, which this
 * class itself never reads.
 */
package com.syvirel.lyricalvideomaker.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;

/**
 * The app's dialogs: a title, a message, an OK and a Cancel button, and, per kind, an input
 * field, a list of options or the duration controls. Each builder shows the dialog it returns,
 * except createDurationDialog, createExportModeShareDialog and showProTipDialog, whose callers
 * show it themselves.
 */
public class DialogUtils {

    /** Set while an ad is on screen, so a dialog is not put over it. */
    public static boolean isAdShowing = false;

    /**
     * Central builder used by every method except showResolutionDialog. OK and Cancel each run the
     * caller's listener first and then dismiss, so a null listener turns either button into a
     * plain close. okOnly hides Cancel, and keyListener is attached only when it is non-null.
     */
    private static Dialog build(Context context, int layout, String title, String message,
                                boolean cancelable, boolean okOnly,
                                final View.OnClickListener okListener,
                                final View.OnClickListener cancelListener,
                                DialogInterface.OnKeyListener keyListener) {
        final Dialog dialog = new Dialog(context);
        // The title feature has to be removed before setContentView, because Android rejects
        // window feature requests after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Touching outside follows the same flag as the back key here; options changes only the
        // touch-outside part afterwards.
        dialog.setCanceledOnTouchOutside(cancelable);
        TextView titleView = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        if (titleView != null) {
            titleView.setText(title);
            // A null or empty title hides the title row instead of leaving a blank gap; the
            // message below follows the same rule.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        TextView messageView = (TextView) dialog.findViewById(R.id.tv_dialog_content);
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        Button ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs while the dialog is still showing, so it can read the
                // dialog's views, such as an EditText, before dismiss is called.
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        // With okOnly the dialog has just one button; Cancel's listener is still attached but
        // cannot be reached.
        cancel.setVisibility(okOnly ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    /**
     * Shows the dialog and returns it, so the builders can show and return in one expression.
     */
    private static Dialog show(Dialog dialog) {
        dialog.show();
        return dialog;
    }

    /**
     * Every plain tip uses the tip layout and is already showing when it is returned.
     */
    private static Dialog tip(Context context, String title, String message, boolean cancelable,
                              boolean okOnly, View.OnClickListener ok, View.OnClickListener cancel,
                              DialogInterface.OnKeyListener key) {
        return show(build(context, R.layout.dialog_tip, title, message, cancelable, okOnly,
                ok, cancel, key));
    }

    private static Dialog options(Context context, String title, String message, boolean cancelable,
                                  boolean okOnly, View.OnClickListener ok,
                                  View.OnClickListener cancel, DialogInterface.OnKeyListener key,
                                  boolean touchOutside) {
        // The dialog is already on screen when the touch-outside rule is changed, so this
        // overrides the value build set from cancelable.
        Dialog dialog = tip(context, title, message, cancelable, okOnly, ok, cancel, key);
        dialog.setCanceledOnTouchOutside(touchOutside);
        return dialog;
    }

    private static Dialog input(Context context, String title, String text,
                                View.OnClickListener ok, View.OnClickListener cancel) {
        // Input dialogs are always cancelable with both buttons visible, and the message is null,
        // so the content row is hidden and the edit field takes its place.
        Dialog dialog = build(context, R.layout.dialog_tip, title, null, true, false, ok,
                cancel, null);
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_edit);
        edit.setVisibility(View.VISIBLE);
        // A null text leaves the field with whatever the layout gives it; any other value,
        // including an empty string, is set.
        if (text != null) {
            edit.setText(text);
        }
        return show(dialog);
    }

    /**
     * Returned unshown, so callers that adjust the seek bar or title can do so before the dialog
     * appears.
     */
    private static Dialog duration(Context context, View.OnClickListener ok,
                                   View.OnClickListener cancel) {
        return build(context, R.layout.dialog_duration, null, null, true, false, ok, cancel,
                null);
    }

    /** Adds one radio button per option, with ids rb_0, rb_1, rb_2 in order. */
    private static RadioGroup fillOptions(Dialog dialog, String[] items, int checked) {
        // Only three radio ids exist, so at most three options are shown; for five items, the last
        // two are dropped.
        int[] ids = {R.id.rb_0, R.id.rb_1, R.id.rb_2};
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);
        group.setVisibility(View.VISIBLE);
        for (int i = 0; i < items.length && i < ids.length; i++) {
            RadioButton button = new RadioButton(dialog.getContext());
            button.setId(ids[i]);
            button.setText(items[i]);
            group.addView(button);
        }
        // An out-of-range checked index, such as -1 or 3, leaves every button unchecked.
        if (checked >= 0 && checked < items.length && checked < ids.length) {
            group.check(ids[checked]);
        }
        return group;
    }

    /** The options as a list; a tap hands the tapped row to the listener as the view's tag. */
    private static Dialog menu(Context context, String[] items, final View.OnClickListener listener,
                               final View.OnClickListener second) {
        // Built with okOnly and no OK listener, so by default only OK is visible and it just
        // closes the dialog. A row tap does not dismiss the dialog, and the listener decides
        // whether to close it.
        final Dialog dialog = build(context, R.layout.dialog_tip, null, null, true, true, null,
                second, null);
        ListView list = (ListView) dialog.findViewById(R.id.lv_dialog_items);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(new android.widget.ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed by storing it as the row view's tag, since the
                // listener receives only a View.
                view.setTag(position);
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        // When a second listener is given, Cancel is shown again and runs that listener before
        // closing.
        if (second != null) {
            Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
            cancel.setVisibility(View.VISIBLE);
        }
        return dialog;
    }

    public static Dialog showTipDialog(Context context, String title, String message,
                                       boolean cancelable, View.OnClickListener ok) {
        // Shows OK and Cancel. Cancel has no listener and only closes, and the same holds for the
        // confirm variants below that take no cancel listener.
        return tip(context, title, message, cancelable, false, ok, null, null);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message,
                                           boolean cancelable, View.OnClickListener ok) {
        return tip(context, title, message, cancelable, false, ok, null, null);
    }

    public static Dialog showConfirmDialog(Context context, String message, boolean cancelable,
                                           View.OnClickListener ok) {
        return tip(context, null, message, cancelable, false, ok, null, null);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message,
                                           boolean cancelable, View.OnClickListener ok,
                                           View.OnClickListener cancel) {
        return tip(context, title, message, cancelable, false, ok, cancel, null);
    }

    public static Dialog showVerticalTipDialog(Context context, String title, String message,
                                               boolean cancelable, View.OnClickListener ok,
                                               View.OnClickListener cancel) {
        return tip(context, title, message, cancelable, false, ok, cancel, null);
    }

    public static Dialog showSimpleTipDialog(Context context, String message, boolean cancelable) {
        // This overload has a single OK button with no listener, while the overload below shows
        // Cancel as well.
        return tip(context, null, message, cancelable, true, null, null, null);
    }

    public static Dialog showSimpleTipDialog(Context context, String message, boolean cancelable,
                                             View.OnClickListener ok) {
        return tip(context, null, message, cancelable, false, ok, null, null);
    }

    public static Dialog showTipDialogWithOk(Context context, String message, boolean cancelable,
                                             View.OnClickListener ok) {
        return tip(context, null, message, cancelable, false, ok, null, null);
    }

    public static Dialog showTipDialogWithKey(Context context, String message,
                                              DialogInterface.OnKeyListener key) {
        // Not cancelable, so the back key and outside touches do not close it; only OK or the
        // caller's key listener can.
        return tip(context, null, message, false, true, null, null, key);
    }

    public static Dialog showTipDialogWithButtons(Context context, String message,
                                                  View.OnClickListener ok,
                                                  View.OnClickListener cancel) {
        return tip(context, null, message, true, false, ok, cancel, null);
    }

    public static Dialog showTipDialogWithCancel(Context context, String title, String message,
                                                 boolean cancelable, boolean okOnly,
                                                 View.OnClickListener ok,
                                                 View.OnClickListener cancel) {
        return tip(context, title, message, cancelable, okOnly, ok, cancel, null);
    }

    public static Dialog showInfoDialog(Context context, String title, String message,
                                        boolean cancelable, boolean okOnly,
                                        View.OnClickListener ok, View.OnClickListener cancel) {
        return tip(context, title, message, cancelable, okOnly, ok, cancel, null);
    }

    public static Dialog showPurchaseDialog(Context context, String title, String message,
                                            boolean cancelable, boolean okOnly,
                                            View.OnClickListener ok, View.OnClickListener cancel) {
        return tip(context, title, message, cancelable, okOnly, ok, cancel, null);
    }

    public static Dialog showTipDialogOptions(Context context, String title, String message,
                                              boolean cancelable, boolean okOnly,
                                              View.OnClickListener ok, View.OnClickListener cancel,
                                              DialogInterface.OnKeyListener key,
                                              boolean touchOutside) {
        // This and the three methods after it are identical and pass every setting straight to
        // options.
        return options(context, title, message, cancelable, okOnly, ok, cancel, key, touchOutside);
    }

    public static Dialog showEditorTipDialog(Context context, String title, String message,
                                             boolean cancelable, boolean okOnly,
                                             View.OnClickListener ok, View.OnClickListener cancel,
                                             DialogInterface.OnKeyListener key,
                                             boolean touchOutside) {
        return options(context, title, message, cancelable, okOnly, ok, cancel, key, touchOutside);
    }

    public static Dialog showDialog(Context context, String title, String message,
                                    boolean cancelable, boolean okOnly, View.OnClickListener ok,
                                    View.OnClickListener cancel, DialogInterface.OnKeyListener key,
                                    boolean touchOutside) {
        return options(context, title, message, cancelable, okOnly, ok, cancel, key, touchOutside);
    }

    public static Dialog showConfirmCancelDialog(Context context, String title, String message,
                                                 boolean cancelable, boolean okOnly,
                                                 View.OnClickListener ok,
                                                 View.OnClickListener cancel,
                                                 DialogInterface.OnKeyListener key,
                                                 boolean touchOutside) {
        return options(context, title, message, cancelable, okOnly, ok, cancel, key, touchOutside);
    }

    /** A tip whose message is followed by a smaller note. */
    public static Dialog showGrayTipDialog(Context context, String title, String message,
                                           String note, boolean cancelable, boolean okOnly,
                                           View.OnClickListener ok, View.OnClickListener cancel,
                                           DialogInterface.OnKeyListener key,
                                           boolean touchOutside) {
        // The note is joined on its own line. Message "A" with note "B" gives "A\nB", and a null
        // or empty note leaves the message alone.
        String text = TextUtils.isEmpty(note) ? message : message + "\n" + note;
        return options(context, title, text, cancelable, okOnly, ok, cancel, key, touchOutside);
    }

    /** A tip with an action button of the caller's text. */
    public static Dialog showActionDialog(Context context, String title, String message,
                                          String okText, String cancelText,
                                          View.OnClickListener ok, View.OnClickListener cancel,
                                          DialogInterface.OnKeyListener key, boolean cancelable) {
        Dialog dialog = tip(context, title, message, cancelable, false, ok, cancel, key);
        // A null button text keeps the layout's own label for that button.
        if (okText != null) {
            ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(okText);
        }
        if (cancelText != null) {
            ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setText(cancelText);
        }
        return dialog;
    }

    /** A tip whose OK button carries the caller's text; the listener opens the link. */
    public static Dialog showLinkDialog(Context context, int titleId, int messageId, int okTextId,
                                        String url, View.OnClickListener ok) {
        Dialog dialog = tip(context, context.getString(titleId), context.getString(messageId),
                true, false, ok, null, null);
        Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okButton.setText(okTextId);
        // The link travels as the OK button's tag, so the caller's listener reads it from
        // v.getTag() before the dialog is dismissed.
        okButton.setTag(url);
        return dialog;
    }

    public static Dialog showNoSpaceDialog(Context context, String message,
                                           View.OnClickListener ok) {
        // Single-button notices: OK runs the listener and closes. showSdCardNotEnoughDialog below
        // builds the same dialog.
        return tip(context, null, message, true, true, ok, null, null);
    }

    public static Dialog showSdCardNotEnoughDialog(Context context, String message,
                                                   View.OnClickListener ok) {
        return tip(context, null, message, true, true, ok, null, null);
    }

    /** The tip shown for a material or feature of the paid version; the caller shows it. */
    public static Dialog showProTipDialog(Context context, int type, int index) {
        // Built and returned without being shown; the message is the OK string and only OK is
        // visible.
        return build(context, R.layout.dialog_tip, null, context.getString(R.string.ok),
                true, true, null, null, null);
    }

    public static Dialog showRateDialog(Context context, View.OnClickListener ok,
                                        View.OnClickListener cancel) {
        return tip(context, null, null, true, false, ok, cancel, null);
    }

    public static Dialog showWeixinShareDialog(Context context, View.OnClickListener ok, int type) {
        // The title comes from the watermark string and there is no message, so only the title and
        // the two buttons show.
        return tip(context, context.getString(R.string.editor_watermark), null, true, false, ok, null, null);
    }

    public static Dialog showInputDialog(Context context, View.OnClickListener ok,
                                         View.OnClickListener cancel) {
        return input(context, null, null, ok, cancel);
    }

    public static Dialog showInputDialog(Context context, String title, String text,
                                         View.OnClickListener ok, View.OnClickListener cancel) {
        return input(context, title, text, ok, cancel);
    }

    public static Dialog showInputWithTitleDialog(Context context, String title, String text,
                                                  View.OnClickListener ok,
                                                  View.OnClickListener cancel) {
        return input(context, title, text, ok, cancel);
    }

    /**
     * Two lines of theme title input, the title's and the tail's; a null text leaves its line out.
     * OK hands {title, tail, titleOn, tailOn} to its listener as the button's tag.
     */
    public static Dialog showThemeTitleInputDialog(Context context, final View.OnClickListener ok,
                                                   View.OnClickListener cancel, String title,
                                                   String tail, final boolean titleOn,
                                                   final boolean tailOn) {
        // input has already shown the dialog and put the title text in the first field. The
        // changes below apply to a dialog that is already visible.
        final Dialog dialog = input(context, null, title, null, cancel);
        final EditText titleEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
        final EditText tailEdit = (EditText) dialog.findViewById(R.id.dialog_edit_tail);
        titleEdit.setVisibility(title != null ? View.VISIBLE : View.GONE);
        tailEdit.setVisibility(tail != null ? View.VISIBLE : View.GONE);
        tailEdit.setText(tail);
        // Replaces the OK listener that build installed, so the tag is filled in before the
        // caller's listener runs and the dialog still closes afterwards.
        dialog.findViewById(R.id.bt_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the two field texts followed by the two flags exactly as they were
                // passed in, so a hidden field still contributes its text.
                v.setTag(new Object[]{titleEdit.getText().toString(),
                        tailEdit.getText().toString(), titleOn, tailOn});
                if (ok != null) {
                    ok.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static Dialog createDurationDialog(Context context, View.OnClickListener ok) {
        // Same dialog as showBatchDurationDialog below, but returned unshown.
        return duration(context, ok, null);
    }

    public static Dialog showBatchDurationDialog(Context context, View.OnClickListener ok) {
        return show(duration(context, ok, null));
    }

    /** Shown here: the editor asks for the length from the duration dialog and shows nothing itself. */
    public static Dialog createCustomDurationDialog(Context context, View.OnClickListener ok,
                                                    View.OnClickListener cancel) {
        return show(duration(context, ok, cancel));
    }

    public static Dialog showDurationInputDialog(Context context, View.OnClickListener ok,
                                                 View.OnClickListener cancel) {
        return show(duration(context, ok, cancel));
    }

    /**
     * The trim time dialog: the title shows the whole duration, the seek bar the current position
     * between the trim start and end, in steps of the given size.
     */
    public static Dialog showTrimDurationDialog(Context context, View.OnClickListener ok,
                                                View.OnClickListener cancel, int duration,
                                                int position, int trimStart, int trimEnd,
                                                int step) {
        Dialog dialog = duration(context, ok, cancel);
        ((TextView) dialog.findViewById(R.id.tv_dialog_duration_title))
                .setText(String.valueOf(duration));
        android.widget.SeekBar seekBar =
                (android.widget.SeekBar) dialog.findViewById(R.id.seekbar_duration_bottom);
        // The seek bar counts steps rather than milliseconds. trimStart 1000, trimEnd 5000 and
        // step 100 give a maximum of 40, and a step of 0 or less is treated as 1 so the division
        // cannot fail.
        seekBar.setMax(Math.max(0, (trimEnd - trimStart) / Math.max(1, step)));
        // Continuing that example, position 2500 gives progress (2500 - 1000) / 100 = 15. A
        // position before trimStart clamps to 0.
        seekBar.setProgress(Math.max(0, (position - trimStart) / Math.max(1, step)));
        return show(dialog);
    }

    public static Dialog showResolutionDialog(Context context) {
        // Does not use build, so no title, message or buttons are wired here; the settings
        // layout's own views are left to the caller.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_mode);
        return show(dialog);
    }

    public static Dialog showBackgroundColorDialog(Context context, int checkedType,
                                                   ListAdapter adapter,
                                                   AdapterView.OnItemClickListener itemListener,
                                                   View.OnClickListener ok,
                                                   View.OnClickListener radioListener) {
        // The radio listener tells the options by the view id in each tag; OK (any other tag)
        // applies the colour picked in the list.
        Dialog dialog = build(context, R.layout.dialog_tip, null, null, true, true,
                ok != null ? ok : radioListener, null, null);
        // Tagging OK with its own id lets a shared listener tell OK apart from the radio buttons,
        // which are tagged with their radio ids.
        dialog.findViewById(R.id.bt_dialog_ok).setTag(R.id.bt_dialog_ok);
        ListView list = (ListView) dialog.findViewById(R.id.lv_dialog_items);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemListener);
        RadioGroup group = fillOptions(dialog, new String[]{context.getString(R.string.bg_blur),
                context.getString(R.string.bg_white), context.getString(R.string.bg_black)}, checkedType);
        // Every radio button gets the radio listener and its own id as its tag, in the order blur,
        // white, black.
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setTag(group.getChildAt(i).getId());
            group.getChildAt(i).setOnClickListener(radioListener);
        }
        return show(dialog);
    }

    public static Dialog showSingleOptionDialog(Context context, String title, String[] items,
                                                int checked,
                                                final RadioGroup.OnCheckedChangeListener listener) {
        final Dialog dialog = build(context, R.layout.dialog_tip, title, null, true, true, null,
                null, null);
        RadioGroup group = fillOptions(dialog, items, checked);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The dialog closes before the listener runs, so choosing an option both selects
                // it and closes the dialog in one tap.
                dialog.dismiss();
                listener.onCheckedChanged(group, checkedId);
            }
        });
        // OK is hidden and Cancel is hidden by okOnly, so picking an option, pressing back or
        // touching outside are the only ways to close.
        dialog.findViewById(R.id.bt_dialog_ok).setVisibility(View.GONE);
        return show(dialog);
    }

    /** Options with an OK button; OK's tag holds the id of the checked option. */
    public static Dialog showSingleOptionConfirmDialog(Context context, String title,
                                                       String message, String[] items,
                                                       int checked,
                                                       View.OnClickListener cancel,
                                                       View.OnClickListener ok,
                                                       Boolean cancelable) {
        Dialog dialog = build(context, R.layout.dialog_tip, title, message,
                cancelable != null && cancelable, false, ok, cancel, null);
        final Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        RadioGroup group = fillOptions(dialog, items, checked);
        // The tag starts as the initially checked id, or as -1, RadioGroup's value for none, when
        // checked was out of range; each change overwrites it.
        okButton.setTag(group.getCheckedRadioButtonId());
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                okButton.setTag(checkedId);
            }
        });
        return show(dialog);
    }

    public static Dialog createExportModeDialog(Context context, String[] items,
                                                View.OnClickListener listener) {
        return show(exportModes(context, items, listener, null));
    }

    public static Dialog createExportModeShareDialog(Context context, String[] items,
                                                     View.OnClickListener listener,
                                                     View.OnClickListener shareListener) {
        return exportModes(context, items, listener, shareListener);
    }

    public static Dialog showShareExportTypeDialog(Context context, String[] items,
                                                   View.OnClickListener listener) {
        return show(exportModes(context, items, listener, null));
    }

    /**
     * The export modes ("1080_pro", "fast", "hd"; an empty one is left out) as a list of their names;
     * a tap hands the listener the row with the id of its mode, as the callers switch on.
     */
    private static Dialog exportModes(Context context, String[] modes,
                                      final View.OnClickListener listener,
                                      View.OnClickListener second) {
        // shown keeps the non-empty modes in the same order as the display names, so a row
        // position maps back to its mode. For {"", "fast", "hd"}, row 1 is "hd".
        final java.util.List<String> shown = new java.util.ArrayList<String>();
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (String mode : modes) {
            if (!TextUtils.isEmpty(mode)) {
                shown.add(mode);
                // Any non-empty mode other than "fast" or "hd" is labelled with the 1080 name.
                names.add(context.getString("fast".equals(mode) ? R.string.export_mode_fast
                        : "hd".equals(mode) ? R.string.export_mode_hd : R.string.compress_p1080));
            }
        }
        return menu(context, names.toArray(new String[0]), new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                // The row id is rewritten to the layout id of the matching mode before the
                // listener runs, so callers can switch on v.getId(). Modes other than fast and hd
                // get the 1080 pro id.
                String mode = shown.get((Integer) row.getTag());
                row.setId("fast".equals(mode) ? R.id.ll_fast_mode
                        : "hd".equals(mode) ? R.id.ll_HD_mode : R.id.ll_1080HD_mode_pro);
                listener.onClick(row);
            }
        }, second);
    }

    /**
     * Moves a clip's span [start, end] within [min, max]: the seek bar sets the start, the span
     * keeps its length; OK hands {start, end} to its listener as the button's tag.
     */
    public static Dialog showTimeRangeDialog(Context context, final View.OnClickListener ok,
                                             View.OnClickListener cancel, final int min,
                                             final int max, int current, final int start,
                                             final int end, boolean keepLength, int duration,
                                             int type) {
        // The span's length is fixed from the given start and end; only its start moves.
        final int length = end - start;
        final android.widget.SeekBar seekBar;
        Dialog dialog = build(context, R.layout.dialog_duration, null, null, true, false,
                null, cancel, null);
        seekBar = (android.widget.SeekBar) dialog.findViewById(R.id.seekbar_duration_bottom);
        // The seek bar runs over the positions where the whole span still fits. With min 0, max
        // 10000, start 2000 and end 5000, length is 3000, the maximum is 7000 and progress starts
        // at 2000.
        seekBar.setMax(Math.max(0, max - min - length));
        seekBar.setProgress(Math.max(0, start - min));
        ((TextView) dialog.findViewById(R.id.tv_dialog_duration_title))
                .setText(String.valueOf(duration));
        final Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        final Dialog shown = dialog;
        // Replaces build's OK handler, which had no listener, with one that computes the range
        // from the seek bar before calling ok and closing.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int from = min + seekBar.getProgress();
                // Continuing the example, progress 4000 gives the tag {4000, 7000}, so the end
                // never passes max.
                v.setTag(new int[]{from, from + length});
                if (ok != null) {
                    ok.onClick(v);
                }
                shown.dismiss();
            }
        });
        return show(dialog);
    }
}
