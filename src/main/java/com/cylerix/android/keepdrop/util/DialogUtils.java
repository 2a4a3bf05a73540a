/*
 * Builds dialogs on a custom layout through CustomDialog.Builder, each one unshown and handed back
 * from builder.create(). Every public method first gets a fresh builder from one of two private
 * factories. The normal factory serves most overloads, while the vertical one serves only
 * getCustomDlgThreeVerticalBtn. The method then sets title, message, optional custom view and one
 * to three buttons on that builder. Overloads taking a string resource ID for the message resolve
 * it with context.getString and then delegate, so several calls reach the same builder code. A
 * title ID of 0 means "no title resource" throughout.
 */
package com.cylerix.android.keepdrop.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.CustomDialog;

public class DialogUtils {

  public static Dialog getCustomDialog(Context context, final int message,
      int title, int btnConfirm,
      int btnCancel, DialogInterface.OnClickListener
      onClickListener, DialogInterface.OnClickListener cancelListener) {
    // The message ID is resolved here so the title and button resolution can be shared with the
    // String-message overload.
    String msgText = context.getString(message);
    return getCustomDialog(context, msgText, title, btnConfirm, btnCancel,
        onClickListener, cancelListener);
  }

  public static Dialog getCustomDialog(Context context, String message, int title,
      int btnConfirm,
      int btnCancel, DialogInterface.OnClickListener
      onClickListener, DialogInterface.OnClickListener cancelListener) {
    // A title of 0 cannot go to getString, so it becomes an empty title string and the title is
    // still set. Compare the View-based overloads, which skip setTitle entirely for 0.
    if (title == 0) {
      return getCustomDialog(context, message, "", btnConfirm, btnCancel,
          onClickListener, cancelListener);
    } else {
      // For example, with title=R.string.x, the text is looked up now and the call lands in the
      // String-title overload below.
      return getCustomDialog(context, message, context.getString(title), btnConfirm, btnCancel,
          onClickListener, cancelListener);
    }

  }

  public static Dialog getCustomDialog(Context context, String message, String title,
      int btnConfirm, int btnCancel,
      DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener
      cancelListener) {
    // Terminal overload for the int-message and int-title chains, so both chains get the same
    // title, message and two-button setup.
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(btnConfirm, onClickListener);
    builder.setNegativeButton(btnCancel, cancelListener);
    return builder.create();
  }

  /**
   * Delegates with title 0, so a call here goes through the overload above, gets an empty title,
   * and then builds via the String-title overload.
   */
  public static Dialog getCustomDialog(Context context, final int message, int btnConfirm,
      int btnCancel,
      DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener
      cancelListener) {
    String msgText = context.getString(message);
    return getCustomDialog(context, msgText, 0, btnConfirm, btnCancel,
        onClickListener, cancelListener);
  }

  /**
   * Passes null as the cancel text, so no negative label is supplied, although cancelListener is
   * still registered as the negative button's listener.
   */
  public static Dialog getCustomDialog(Context context, String message, String title,
      String btnConfirm,
      DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener
      cancelListener) {
    return getCustomDialog(context, message, title, btnConfirm, null, onClickListener,
        cancelListener);
  }

  /**
   * Unlike the int-message overload, setTitle is never called here, so the title is whatever the
   * builder defaults to rather than an empty string.
   */
  public static Dialog getCustomDialog(Context context, String message, int btnConfirm,
      int btnCancel,
      DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener
      cancelListener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setMessage(message);
    builder.setPositiveButton(btnConfirm, onClickListener);
    builder.setNegativeButton(btnCancel, cancelListener);
    return builder.create();
  }

  public static Dialog getCustomDialog(Context context, String message, String title,
      String btnConfirm, String btnCancel,
      DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener
      cancelListener) {

    // All-String variant: labels are used as given, with no resource lookup. This is the target of
    // the three-String-argument overload above.
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setMessage(message);
    builder.setTitle(title);
    builder.setPositiveButton(btnConfirm, onClickListener);
    builder.setNegativeButton(btnCancel, cancelListener);
    return builder.create();

  }

  /**
   * Shared factory that pins the standard dialog layout. Every public method except
   * getCustomDlgThreeVerticalBtn starts here, so changing this layout changes nearly every dialog.
   */
  private static CustomDialog.Builder getCustomDialogBuilder(Context context) {
    CustomDialog.Builder builder = new CustomDialog.Builder(context);
    builder.setContentView(R.layout.dialog_custom_normal);
    return builder;
  }

  /**
   * Same as the normal factory but with the vertical layout, used only by
   * getCustomDlgThreeVerticalBtn.
   */
  private static CustomDialog.Builder getCustomDialogBuilderVertical(Context context) {
    CustomDialog.Builder builder = new CustomDialog.Builder(context);
    builder.setContentView(R.layout.dialog_custom_normal_vertical);
    return builder;
  }

  /**
   * Single-button variants set only a positive button and never call setNegativeButton.
   */
  public static Dialog getCustomDialogWithSingleButton(Context context, int message,
      int btnText, DialogInterface.OnClickListener
      onClickListener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setMessage(message);
    builder.setPositiveButton(btnText, onClickListener);
    return builder.create();
  }

  /**
   * Combines a caller-supplied view with a message and title. The view is set after the message
   * and title, and what the builder does with both depends on CustomDialog.
   */
  public static Dialog getCustomDialogWithSingleButton(Context context, View layoutView,
      String message, String title, int btnText,
      DialogInterface.OnClickListener
          onClickListener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setMessage(message);
    builder.setTitle(title);
    builder.setView(layoutView);
    builder.setPositiveButton(btnText, onClickListener);
    return builder.create();
  }

  public static Dialog getCustomDialogWithSingleButton(Context context, String message,
      int btnText, DialogInterface.OnClickListener
      onClickListener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setMessage(message);
    builder.setPositiveButton(btnText, onClickListener);
    return builder.create();
  }

  /**
   * The title is passed as a resource ID straight to the builder, with no check for 0 here.
   */
  public static Dialog getCustomDialogWithSingleButton(Context context, int message, int title,
      int btnText, DialogInterface.OnClickListener
      onClickListener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(btnText, onClickListener);
    return builder.create();
  }

  public static Dialog getCustomDialogWithSingleButton(Context context, String message,
      String title, int btnText, DialogInterface.OnClickListener
      onClickListener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(btnText, onClickListener);
    return builder.create();
  }

  public static Dialog getCustomDialogWithSingleButton(Context context, String message,
      String title, String btnText, DialogInterface.OnClickListener
      onClickListener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(btnText, onClickListener);
    return builder.create();
  }

  /**
   * Same as the String-labelled single-button overload plus the builder's min-padding flag, set
   * last before create().
   */
  public static Dialog getCustomDialogWithSingleButton(Context context, String message,
      String title, String btnText, boolean isMinPadding,
      DialogInterface.OnClickListener onClickListener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(btnText, onClickListener);
    builder.setIsMinPadding(isMinPadding);
    return builder.create();
  }

  /**
   * The second label and listener go to the neutral slot and the third to the negative slot. For
   * example, btn2Text becomes the neutral button and btn3Text the negative one, even though the
   * negative button is set first.
   */
  public static Dialog getCustomDlgThreeVerticalBtn(Context context, String message,
      String title, int btnText, int btn2Text, int btn3Text,
      DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener
      onClick2Listener, DialogInterface.OnClickListener onClick3Listener) {
    CustomDialog.Builder builder = getCustomDialogBuilderVertical(context);
    builder.setMessage(message);
    builder.setTitle(title);
    builder.setPositiveButton(btnText, onClickListener);
    builder.setNegativeButton(btn3Text, onClick3Listener);
    builder.setNeutralButton(btn2Text, onClick2Listener);
    return builder.create();
  }

  /**
   * Same button mapping as the vertical variant, positive/neutral/negative from the
   * first/second/third arguments, but on the normal layout.
   */
  public static Dialog getCustomDlgThreeBtn(Context context, String message, String title,
      int btnText, int btn2Text, int btn3Text,
      DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener
      onClick2Listener, DialogInterface.OnClickListener onClick3Listener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setMessage(message);
    builder.setTitle(title);
    builder.setPositiveButton(btnText, onClickListener);
    builder.setNegativeButton(btn3Text, onClick3Listener);
    builder.setNeutralButton(btn2Text, onClick2Listener);
    return builder.create();
  }

  public static Dialog getCustomDialog(Context context, String message, String title,
      View customView, int btnConfirm, int btnCancel,
      DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener
      cancelListener) {
    // Two-button dialog that carries a message, a title and a custom view together.
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setMessage(message);
    builder.setTitle(title);
    builder.setView(customView);
    builder.setPositiveButton(btnConfirm, onClickListener);
    builder.setNegativeButton(btnCancel, cancelListener);
    return builder.create();
  }

  /**
   * setTitle is skipped when title is 0, leaving the builder's default, so a caller can show only
   * the custom view and buttons.
   */
  public static Dialog getCustomDialog(Context context, int title, View customView,
      int btnConfirm, int btnCancel,
      DialogInterface.OnClickListener
          onClickListener, DialogInterface.OnClickListener cancelListener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setView(customView);
    if (title != 0) {
      builder.setTitle(title);
    }
    builder.setPositiveButton(btnConfirm, onClickListener);
    builder.setNegativeButton(btnCancel, cancelListener);
    return builder.create();
  }

  public static Dialog getCustomDialog(Context context, String title, View customView,
      int btnConfirm, int btnCancel,
      DialogInterface.OnClickListener
          onClickListener, DialogInterface.OnClickListener cancelListener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setView(customView);
    // TextUtils.isEmpty treats both null and "" as no title, so either skips setTitle.
    if (!TextUtils.isEmpty(title)) {
      builder.setTitle(title);
    }
    builder.setPositiveButton(btnConfirm, onClickListener);
    builder.setNegativeButton(btnCancel, cancelListener);
    return builder.create();
  }

  /**
   * Single-button form of the view overload: same title-0 rule, with a positive button only.
   */
  public static Dialog getCustomDialog(Context context, int title, View customView,
      int btnConfirm,
      DialogInterface.OnClickListener
          onClickListener) {
    CustomDialog.Builder builder = getCustomDialogBuilder(context);
    builder.setView(customView);
    if (title != 0) {
      builder.setTitle(title);
    }
    builder.setPositiveButton(btnConfirm, onClickListener);
    return builder.create();
  }


  /**
   * True only when the manufacturer string matches "samsung" ignoring case and the SDK level lies
   * in the LOLLIPOP..LOLLIPOP_MR1 range.
   */
  private static boolean isBrokenSamsungDevice() {
    return (Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
        isBetweenAndroidVersions(
            Build.VERSION_CODES.LOLLIPOP,
            Build.VERSION_CODES.LOLLIPOP_MR1));
  }

  /**
   * Both bounds are inclusive. For example, with min=LOLLIPOP and max=LOLLIPOP_MR1, a device on
   * either of those two levels returns true.
   */
  private static boolean isBetweenAndroidVersions(int min, int max) {
    return Build.VERSION.SDK_INT >= min &&
        Build.VERSION.SDK_INT <= max;
  }
}
