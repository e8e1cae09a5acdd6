/*
 * Dismisses the dialog and opens the system app-details settings screen for this app. The fragment
 * held by the microphone permission callback is used both to read the package name and to start
 * the activity.
 */
package app.dallalin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class OpenAppSettingsListener implements DialogInterface.OnClickListener {
  public final MicPermissionResultCallback host;

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
    androidx.fragment.app.Fragment fragment = this.host.fragment;
    Intent intent = new Intent();
    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Activity requireActivity = this.host.fragment.requireActivity();
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
    // The data URI has the form package:<package name>, which tells the settings screen which app
    // to show.
    intent.setData(Uri.fromParts("package", requireActivity.getPackageName(), null));
    fragment.startActivity(intent);
  }

  public OpenAppSettingsListener(MicPermissionResultCallback micPermissionResultCallback) {
    this.host = micPermissionResultCallback;
  }
}
