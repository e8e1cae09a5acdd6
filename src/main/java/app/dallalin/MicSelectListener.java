/*
 * Handles a click on the microphone selector of a HomeFragment: id 0 only shows a toast, and id 1
 * toggles the fragment's micSelection between the earphone and phone microphone. Switching to the
 * phone microphone always proceeds. Switching to the earphone microphone first requires a wired or
 * Bluetooth headset; without one an alert is shown and nothing changes. On each switch the
 * selector label is updated, the field is set, and selectMic is asked to apply it, with a toast
 * when it returns false.
 */
package app.dallalin;

import app.login.ResourceIds;
import app.hearing.common.MicType;
import app.util.AudioUtils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvelio.hearingaid.R;

import me.grantland.widget.AutofitTextView;

public final class MicSelectListener implements View.OnClickListener {
    // 0: microphone selection unsupported, 1: toggle between phone and earphone microphone.
    public final int id;

    /**
     * Cast to HomeFragment on every use in onClick, so it must be one.
     */
    public final Object target;

    public MicSelectListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int id = this.id;
        if (id != 0) {
            if (id != 1) {
                throw null;
            } else if (((HomeFragment) this.target).micSelection == MicType.EARPHONE_MIC) {
                MicType phoneMic = MicType.PHONE_MIC;
                TextView textView = (AutofitTextView) ((HomeFragment) this.target).requireView().findViewById(ResourceIds.selectMic);
                textView.setText(((HomeFragment) this.target).getText(R.string.selectPhoneMic));
                HomeFragment homeFragment = (HomeFragment) this.target;
                // micSelection is set before selectMic runs, so it keeps the new type even when
                // selectMic returns false and the toast appears.
                homeFragment.micSelection = phoneMic;
                if (!homeFragment.selectMic(phoneMic)) {
                    Toast.makeText(((HomeFragment) this.target).requireContext(), ((HomeFragment) this.target).getString(R.string.micSelectionEarphoneFailure), Toast.LENGTH_SHORT).show();
                }
            } else {
                Context requireContext = ((HomeFragment) this.target).requireContext();
                // Either kind of headset is enough. Only when both checks fail does the alert
                // show, and the click returns with the label and selection unchanged.
                if (!AudioUtils.isWiredHeadsetConnected(requireContext)) {
                    Context requireContext2 = ((HomeFragment) this.target).requireContext();
                    if (!AudioUtils.isBluetoothHeadsetConnected(requireContext2)) {
                        Context requireContext3 = ((HomeFragment) this.target).requireContext();
                        String string = ((HomeFragment) this.target).getString(R.string.errorConnectHeadphonesTitle);
                        String string2 = ((HomeFragment) this.target).getString(R.string.errorConnectHeadphonesMsg);
                        AudioUtils.showAlert(requireContext3, string, string2);
                        return;
                    }
                }
                MicType earPhoneMic = MicType.EARPHONE_MIC;
                TextView textView2 = (AutofitTextView) ((HomeFragment) this.target).requireView().findViewById(ResourceIds.selectMic);
                textView2.setText(((HomeFragment) this.target).getText(R.string.selectEarphoneMic));
                HomeFragment homeFragment2 = (HomeFragment) this.target;
                homeFragment2.micSelection = earPhoneMic;
                if (!homeFragment2.selectMic(earPhoneMic)) {
                    Toast.makeText(((HomeFragment) this.target).requireContext(), ((HomeFragment) this.target).getString(R.string.micSelectionEarphoneFailure), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(((HomeFragment) this.target).requireContext(), ((HomeFragment) this.target).getString(R.string.micSelectionAndroidVersionTooLow), Toast.LENGTH_SHORT).show();
        }
    }
}
